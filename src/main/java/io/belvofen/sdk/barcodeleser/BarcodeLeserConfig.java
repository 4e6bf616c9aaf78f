/*
 * Configures the native barcode reader. A Java list of formats is filtered against what the native
 * library reports and copied to the native config object each time updateNativeObject runs.
 * Loading the class registers the result factory under the native config name, so results of this
 * type become BarcodeLeserResult objects. Defaults are a red line, no capture animation and no
 * result image.
 */
package io.belvofen.sdk.barcodeleser;

import android.graphics.Color;

import io.belvofen.sdk.CaptureAnimation;
import io.belvofen.sdk.LeserConfig;
import io.belvofen.sdk.LeserResultFactory;
import io.belvofen.sdk.VisualizationMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class BarcodeLeserConfig extends LeserConfig {
    static {
        // Runs once when the class is initialized, before any instance exists.
        LeserResultFactory.registerFactoryForType(BarcodeLeserConfig_name(), new BarcodeLeserResult.BarcodeLeserResultFactory());
    }

    /**
     * Stays empty until setBarcodeFormats is called; while empty, an empty array is pushed to
     * native.
     */
    private final List<BarcodeFormat> barcodeFormats = new ArrayList<>();

    public BarcodeLeserConfig() {
        super(new_BarcodeLeserConfig(), true);
        applyDefaultVisualization();
        setReturnResultImage(false);
        name = BarcodeLeserConfig_name();
    }

    @Override
    public long updateNativeObject() {
        long nativePtr = LeserConfig.pointerOf(this);
        // Formats set in Java reach the native object only here, so changes made after the last
        // call are not seen natively.
        pushBarcodeFormats(nativePtr);
        return nativePtr;
    }

    @Override
    public void nativeDelete(long ptrToDelete) {
        BarcodeLeserConfig.delete_BarcodeLeserConfig(ptrToDelete);
    }

    private void pushBarcodeFormats(long pointer) {
        String[] nativeFormats = new String[barcodeFormats.size()];
        int i = 0;
        for (BarcodeFormat format : barcodeFormats)
            nativeFormats[i++] = format.getStringValue();

        setBarcodeFormats(pointer, nativeFormats);
    }

    /**
     * Throws EnumConstantNotPresentException if the native side lists a format string the enum
     * lacks.
     */
    private static List<BarcodeFormat> parseBarcodeFormats(List<String> barcodeFormats) {
        List<BarcodeFormat> result = new ArrayList<>(barcodeFormats.size());
        for (String source : barcodeFormats) {
            result.add(BarcodeFormat.barcodeFormatFromString(source));
        }
        return result;
    }

    private void applyDefaultVisualization() {
        setVisualizationMode(VisualizationMode.Line);
        setCaptureAnimation(CaptureAnimation.NONE);
        setVisualizationColor(Color.RED);
    }

    public static List<BarcodeFormat> getAvailableBarcodeFormats() {
        return parseBarcodeFormats(native_getAvailableBarcodeFormats());
    }

    public List<BarcodeFormat> getBarcodeFormats() {
        // Read-only view that also reflects later calls to setBarcodeFormats.
        return Collections.unmodifiableList(barcodeFormats);
    }

    /**
     * Keeps only those of the given formats that the native side supports.
     */
    public void setBarcodeFormats(List<BarcodeFormat> formats) {
        // Asks the native side on every call. Going through a HashSet drops duplicates and the
        // given order, e.g. [EAN_13, QR_CODE, EAN_13] is stored as two entries in hash order.
        Set<BarcodeFormat> availableFormats = new HashSet<>(getAvailableBarcodeFormats());
        Set<BarcodeFormat> set = new HashSet<>(formats);

        set.retainAll(availableFormats);

        barcodeFormats.clear();
        barcodeFormats.addAll(set);
    }

    private static native long new_BarcodeLeserConfig();

    private static native String BarcodeLeserConfig_name();

    private static native void delete_BarcodeLeserConfig(long ptrToDelete);

    private static native List<String> native_getAvailableBarcodeFormats();

    private static native void setBarcodeFormats(long ptrToConfig, String[] barcodeFormats);

}
