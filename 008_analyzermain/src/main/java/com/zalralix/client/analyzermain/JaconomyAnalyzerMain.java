package com.zalralix.client.analyzermain;

import com.zalralix.client.Jaconomy;

import java.awt.Toolkit;

public class JaconomyAnalyzerMain {

  // Initialize the default AWT toolkit when the class is loaded.
  static {
    // Static init runs before main, so the toolkit loads before Jaconomy starts.
    Toolkit.getDefaultToolkit();
  }

  public static void main(final String[] args) {
    Jaconomy.main(args);
  }

}
