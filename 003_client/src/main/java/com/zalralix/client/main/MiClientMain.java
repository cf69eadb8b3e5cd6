/*
 * Access point to the client's GUI, state, model and proxy facades, plus its cache handler, log
 * handler and configuration. McClientMain holds the one implementing instance, reachable through
 * its static getInstance.
 */
package com.zalralix.client.main;

import com.zalralix.api.cache.MiCacheHandler;
import com.zalralix.client.client.gui.MiClientGui4Main;
import com.zalralix.client.client.model.MiClientModel4Main;
import com.zalralix.client.client.proxy.MiClientProxy4Main;
import com.zalralix.client.client.state.MiClientState4Main;
import com.zalralix.client.common.logging.MiLogHandler;
import com.zalralix.client.main.local.McClientConfig;

public interface MiClientMain {
  public MiClientGui4Main         getClientGui();
  public MiClientState4Main       getClientState();
  public MiClientModel4Main       getClientModel();
  public MiClientProxy4Main       getClientProxy();
  public MiCacheHandler           getClientCacheHandler();
  public MiLogHandler             getLogHandler();
  public McClientConfig           getClientConfig();
}
