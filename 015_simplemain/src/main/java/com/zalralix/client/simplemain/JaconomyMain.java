/*
 * Entry point that passes its command-line arguments unchanged to Jaconomy.main.
 */
package com.zalralix.client.simplemain;

import com.zalralix.client.Jaconomy;

public class JaconomyMain {

  public static void main(final String[] args) {
    Jaconomy.main(args);
  }
}
