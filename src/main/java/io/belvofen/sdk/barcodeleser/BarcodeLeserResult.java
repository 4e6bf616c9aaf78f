/*
 * Wraps a native barcode result and, once at construction, turns its native format string into a
 * BarcodeFormat; the factory that BarcodeLeserConfig registers creates instances through the
 * public constructor.
 */
package io.belvofen.sdk.barcodeleser;

import io.belvofen.sdk.LeserResult;
import io.belvofen.sdk.LeserResultFactory;

public final class BarcodeLeserResult extends LeserResult {
    public final BarcodeFormat barcodeFormat;

    public BarcodeLeserResult(int ignored, long pNativePtr) {
        this(pNativePtr);
    }

    /**
     * A format string the enum does not know throws EnumConstantNotPresentException here.
     */
    private BarcodeLeserResult(long pNativePtr) {
        super(pNativePtr);
        barcodeFormat = BarcodeFormat.barcodeFormatFromString(
                getBarcodeFormat(LeserResult.getCPtr(this))
        );
    }

    private static native String getBarcodeFormat(long ptrToResult);

    public static class BarcodeLeserResultFactory implements LeserResultFactory.LeserResultFactoryInterface {

        @Override
        public BarcodeLeserResult newJavaLeserResult(long pNativePtr) {
            return new BarcodeLeserResult(0, pNativePtr);
        }
    }
}
