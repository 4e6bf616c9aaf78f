/*
 * Copies the fields of a native meter result into final Java fields once, at construction: the
 * value string, tariff, display type, medium and digit counts. OBIS data is read only for the OBIS
 * tariff and otherwise left null. MeterLeserConfig registers the factory that makes these results.
 */
package io.belvofen.sdk.meterleser;

import io.belvofen.sdk.LeserResult;
import io.belvofen.sdk.LeserResultFactory;

public final class MeterLeserResult extends LeserResult {
    public final String cleanValue;
    public final Tariff tariff;
    public final DisplayType display;
    public final PhysicalMedium physicalMedium;
    public final String obis;
    public final MeterLeserObisResult obisResult;

    public final int integerDigits;
    public final int fractionDigits;

    public MeterLeserResult(int ignored, long pNativePtr) {
        this(pNativePtr);
    }

    /**
     * Each int from native is mapped through fromValue, which throws IllegalArgumentException for
     * a number with no matching constant, so such a value aborts building the result.
     */
    private MeterLeserResult(long pNativePtr) {
        super(pNativePtr);
        long nativePtr = LeserResult.getCPtr(this);
        cleanValue = getCleanValue(nativePtr);
        tariff = Tariff.fromValue(getTariff(nativePtr));
        display = DisplayType.fromValue(getDisplay(nativePtr));
        physicalMedium = PhysicalMedium.fromValue(getPhysicalMedium(nativePtr));

        // OBIS data is only available for OBIS tariffs
        if (tariff == Tariff.OBIS) {
            obis = getObisCode(nativePtr);
            // The native call returns a second pointer, wrapped in its own LeserResult.
            obisResult = new MeterLeserObisResult(getObisResult(nativePtr));
        } else {
            obis = null;
            obisResult = null;
        }

        // Digit counts are read for every tariff, not only OBIS.
        integerDigits = getNumberIntegerDigits(nativePtr);
        fractionDigits = getNumberFractionDigits(nativePtr);
    }

    private static native String getObisCode(long pNativePtr);

    private static native String getCleanValue(long pNativePtr);

    private static native int getTariff(long pNativePtr);

    private static native int getDisplay(long pNativePtr);

    private static native int getPhysicalMedium(long pNativePtr);

    private static native long getObisResult(long pNativePtr);

    private static native int getNumberIntegerDigits(long nativePtr);

    private static native int getNumberFractionDigits(long nativePtr);

    public static class MeterLeserResultFactory implements LeserResultFactory.LeserResultFactoryInterface {

        @Override
        public MeterLeserResult newJavaLeserResult(long pNativePtr) {
            return new MeterLeserResult(0, pNativePtr);
        }
    }
}
