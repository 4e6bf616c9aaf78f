package io.belvofen.sdk;

/**
 * Represents a generic result of some module, read from its native counterpart.
 */
public class LeserResult extends NativeBridge
{
    public final float angle;
    /**
     * Related to animation triggering
     */
    final boolean bubbleAnimation;

    final float confidence;
    public final float height;
    public final boolean isEmpty;
    /**
     * Name of the returned value
     */
    final String name;
    public final String internalStats;
    public final String value;

    public final float width;
    /**
     * Coordinates/size of the value's bounding box
     */
    public final float x, y;
    /**
     * This is the base constructor called from subclass implementations
     *
     * @param cSwigPtr native result pointer
     */
    public LeserResult(long cSwigPtr)
    {
        // false: the native side keeps ownership, so delete() clears the pointer but never calls
        // delete_LeserResult.
        super(cSwigPtr, false);

        final long cSwigCptr = NativeBridge.getCPtr(this);
        // Every field is copied once here, so later reads are Java fields and don't touch native
        // memory.
        value = LeserResult.LeserResult_value(cSwigCptr);
        confidence = LeserResult.LeserResult_confidence(cSwigCptr);
        bubbleAnimation = LeserResult.LeserResult_bubbleAnimation(cSwigCptr);
        internalStats = LeserResult.LeserResult_internalStats(cSwigCptr);
        x = LeserResult.LeserResult_x(cSwigCptr);
        y = LeserResult.LeserResult_y(cSwigCptr);
        width = LeserResult.LeserResult_width(cSwigCptr);
        height = LeserResult.LeserResult_height(cSwigCptr);
        angle = LeserResult.LeserResult_angle(cSwigCptr);
        isEmpty = LeserResult.LeserResult_isEmpty(cSwigCptr);
        name = LeserResult.LeserResult_name(cSwigCptr);
    }


    /**
     * Destruction of the object is delegated to the native implementation.
     *
     * @param nativePtr native result pointer
     */
    @Override
    public void nativeDelete(long nativePtr)
    {
        // Only reached for owning wrappers, and the constructor above never creates one.
        LeserResult.delete_LeserResult(nativePtr);
    }

    private static native float LeserResult_angle(long cObjectPtr);

    private static native boolean LeserResult_bubbleAnimation(long cObjectPtr);

    private static native float LeserResult_confidence(long cObjectPtr);

    private static native float LeserResult_height(long cObjectPtr);

    private static native String LeserResult_internalStats(long cObjectPtr);

    private static native boolean LeserResult_isEmpty(long cObjectPtr);

    private static native String LeserResult_name(long cObjectPtr);

    /**
     * Expose C Special Member Functions
     */
    private static native String LeserResult_value(long cObjectPtr);

    private static native float LeserResult_width(long cObjectPtr);

    private static native float LeserResult_x(long cObjectPtr);

    private static native float LeserResult_y(long cObjectPtr);


    /**
     * Expose C Destructor
     */
    private static native void delete_LeserResult(long cObjectPtr);

    /**
     * Expose SWIG Helper too
     */
    public static long getCPtr(NativeBridge obj)
    {
        return NativeBridge.getCPtr(obj);
    }

    /*
     * Factory implementation for LeserResultFactory
     */

    public static class BasicLeserResultFactory implements LeserResultFactory.LeserResultFactoryInterface
    {
        @Override
        public LeserResult newJavaLeserResult(long cSwigPtr)
        {
            return new LeserResult(cSwigPtr);
        }
    }

    /*
     *  MAPPING A RESULT TYPE TO THE BASIC RESULT CLASS
     */
    static
    {
        // This runs when LeserResult is first initialized; LeserResultFactory.create uses the
        // entry as its fallback for unknown type names.
        LeserResultFactory.registerFactoryForType("LeserResult", new BasicLeserResultFactory());
    }
}
