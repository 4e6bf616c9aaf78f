/*
 * Configures the native meter reader with display and OBIS detection switched on, bracket
 * visualization in a light green, a flash on capture and a returned result image. Loading the
 * class registers the factory that builds MeterLeserResult objects under the native config name.
 * updateNativeObject only returns the native pointer, since no Java-side settings need copying.
 */
package io.belvofen.sdk.meterleser;

import android.graphics.Color;

import io.belvofen.sdk.CaptureAnimation;
import io.belvofen.sdk.LeserConfig;
import io.belvofen.sdk.LeserResultFactory;
import io.belvofen.sdk.VisualizationMode;

public final class MeterLeserConfig extends LeserConfig {
    static {
        LeserResultFactory.registerFactoryForType(MeterLeserConfig_name(), new MeterLeserResult.MeterLeserResultFactory());
    }

    public MeterLeserConfig() {
        super(MeterLeserConfig.new_MeterLeserConfig(true, true), true);
        applyDefaultVisualization();
        setReturnResultImage(true);
        name = MeterLeserConfig_name();
    }

    @Override
    public long updateNativeObject() {
        return LeserConfig.pointerOf(this);
    }

    private static native long new_MeterLeserConfig(boolean detectDisplay, boolean detectObis);

    private static native String MeterLeserConfig_name();

    private static native void delete_MeterLeserConfig(long ptrToDelete);

    @Override
    public void nativeDelete(long ptrToDelete) {
        delete_MeterLeserConfig(ptrToDelete);
    }

    private void applyDefaultVisualization() {
        setVisualizationMode(VisualizationMode.EnclosingBrackets);
        setCaptureAnimation(CaptureAnimation.FLASH);
        setVisualizationColor(Color.rgb(193, 221, 78));
    }
}
