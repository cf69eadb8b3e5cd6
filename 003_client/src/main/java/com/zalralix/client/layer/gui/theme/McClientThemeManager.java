package com.zalralix.client.layer.gui.theme;

import com.zalralix.lib.themes.McThemeManager;

public final class McClientThemeManager extends McThemeManager {  
  private static McClientThemeManager INSTANCE = null;
  
  /**
   * Builds the manager on first call only; synchronized so concurrent first calls cannot create
   * two instances.
   */
  public static synchronized McClientThemeManager getClientInstance() {
    if(INSTANCE == null) {
      INSTANCE = new McClientThemeManager();
    }
    return INSTANCE;
  }
  
  /**
   * Private so getClientInstance is the only way to obtain one.
   */
  private McClientThemeManager() {
  }

  // Hides the base class accessor so callers get the client theme manager.
  public static McThemeManager getInstance(){
	  return getClientInstance();
  }
  
}
