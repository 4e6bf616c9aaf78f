/*
 * Measures seconds since the last start() using System.nanoTime; getElapsedSeconds reports 0
 * before start and after reset.
 */
package io.belvofen.sdk;

class FocusTimer {
  private long startTime = 0;
  private boolean running = false;

  /**
   * returns 0 if not running */
  public double getElapsedSeconds () {
    if (!isRunning()) {
      return 0.0;
    } else {
      return (System.nanoTime() - startTime) / 1000000000.0;
    }
  }

  public boolean isRunning() {
    return running;
  }

  public void start() {
    startTime = System.nanoTime();
    running = true;
  }

  public void reset() {
    startTime = 0;
    running = false;
  }
}
