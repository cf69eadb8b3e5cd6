package com.zalralix.client.main;

import com.zalralix.client.main.local.McDefaultMainFactory;

/**
 * Factory for the MiMainFactory Interface object, the only purpose of this class is to return the instance for the default factory.
 */
public final class McMainFactory {

  /**
   * Created at class load and never reassigned in this class, so every caller shares this one
   * default factory.
   */
  private static MiMainFactory instance = new McDefaultMainFactory();

  /**
   * Main factory can't be instantiated
   */
  private McMainFactory() {}

  /**
   * Get current instance of the factory.
   * 
   * @return The factory instance.
   */
  public static MiMainFactory getInstance() {
    return instance;
  }
}
