/*
 * Empty base tying fetch command descriptors to the base context type.
 */
package com.zalralix.client.common.framework.data;

import com.zalralix.requestrunner.request.MiDataFetchCommandDescriptor;

public abstract class McAbstractDataFetchCommandDescriptor implements MiDataFetchCommandDescriptor.MiBaseContext {

}
