/*
 * Declares an abstract class whose static run method does nothing.
 */
package com.evromex.rumblestars;

public abstract class StartupHook {

      public static void run() {
      }
}
