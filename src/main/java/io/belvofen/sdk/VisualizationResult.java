/*
 * Wraps a native visualization result, reading its confidence, bubble-animation flag and
 * originating leser name once at construction into final fields. The nested factory builds this
 * wrapper from a raw native pointer.
 */
package io.belvofen.sdk;

class VisualizationResult extends LeserResult {

    protected VisualizationResult(long ptr) {
        super(ptr);
        // The values are read once here, so the fields keep what the native object held at
        // construction.
        final long cptr = NativeBridge.getCPtr(this);

        this.confidence = VisualizationResult_confidence(cptr);
        this.bubbleAnimation = VisualizationResult_bubbleAnimation(cptr);
        this.originatingLeserName = VisualizationResult_originatingLeserName(cptr);
    }

    public final float confidence;
    public final boolean bubbleAnimation;
    public final String originatingLeserName;

    private static native float VisualizationResult_confidence(long cptr);

    private static native boolean VisualizationResult_bubbleAnimation(long cptr);

    private static native String VisualizationResult_originatingLeserName(long cptr);

    static class VisualizationResultFactory implements LeserResultFactory.LeserResultFactoryInterface {
        @Override
        public VisualizationResult newJavaLeserResult(long cPtr) {
            // Each call creates a new wrapper for the given pointer.
            return new VisualizationResult(cPtr);
        }
    }
}
