/*
 * Wraps a native OBIS result pointer that MeterLeserResult reads for OBIS tariffs.
 */
package io.belvofen.sdk.meterleser;

import io.belvofen.sdk.LeserResult;

public final class MeterLeserObisResult extends LeserResult {
    public MeterLeserObisResult(long pNativeInstance){
        super(pNativeInstance);
    }
}
