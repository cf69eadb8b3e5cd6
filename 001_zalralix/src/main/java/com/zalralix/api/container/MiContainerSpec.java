package com.zalralix.api.container;

import java.io.Serializable;

import com.zalralix.util.McFileResource;

import jaxb.mdsl.structure.XContainer;

/**
 * The specification (MDSL) of a container, as read and as the file it came from.
 */
public interface MiContainerSpec extends Serializable {

	XContainer getXContainer();

	McFileResource getResource();
}
