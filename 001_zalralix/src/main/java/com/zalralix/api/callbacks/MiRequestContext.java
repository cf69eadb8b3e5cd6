package com.zalralix.api.callbacks;

import com.zalralix.api.pane.request.MeRequestType;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiOpt;

import java.io.Serializable;

/**
 * Where a server callback comes from: the window, workspace, pane and row of the request that caused it.
 */
public interface MiRequestContext extends Serializable {

	MiOpt<MiIdentifier> getWindowId();

	MiOpt<MiIdentifier> getWorkspaceId();

	MiOpt<MiIdentifier> getWorkspaceRequestId();

	MiOpt<MiIdentifier> getPaneId();

	MiOpt<Integer> getRowNumber();

	MeRequestType getRequestType();
}
