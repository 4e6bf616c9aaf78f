/*
 * Logging entry points with empty bodies, so calls through them produce no output.
 */
package io.belvofen.sdk;

abstract class Logger {
  public static void logDebug(final String tag, final String str) {
  }

  public static void logInfo(final String tag, final String str) {
  }

  public static void logError(final String tag, final String str, final Throwable tr) {
  }
}
