/*
 * Signal codes the meter reader accepts; ManualCapture is sent as 300 through asInt, and
 * constructing it leaves the counter at 301.
 */
package io.belvofen.sdk.meterleser;

import io.belvofen.sdk.SignalsBase;

public enum MeterLeserSignals implements SignalsBase {
    ManualCapture(300),
    ;

    public static abstract class MeterLeserSignalsCounter {
        private static int counter;

        public static void set(int value) {counter = value;}
    }

    private final int value;

    MeterLeserSignals(int value) {
        this.value = value;
        MeterLeserSignalsCounter.set(value+1);
    }

    @Override
    public int asInt() {
        return value;
    }
}
