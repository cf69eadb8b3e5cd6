/*
 * Base for the client's single main object. The first constructed subclass registers itself
 * globally, any later construction throws, and getInstance throws until one exists.
 */
package com.zalralix.client.main;

import com.zalralix.util.errorhandling.McError;

public abstract class McClientMain implements MiClientMain {

  private static MiClientMain INSTANCE=null;

  protected McClientMain() {
    if(INSTANCE!=null) {
      throw McError.create("McClientMain: instance already created");
    }
    // This runs before the subclass constructor body, so getInstance already returns this object
    // while that body is still running.
    INSTANCE = this;
  }

  public static MiClientMain getInstance() {
    if(INSTANCE == null) {
      throw McError.createNullPointerException("McClientMain: instance not yet created");
    }
    return INSTANCE;
  }

  public static boolean hasInstance() {
    if(INSTANCE != null) { 
      return true;
    }
    return false;
  }
}
