/*
 * Immutable per-frame record of torch state, zoom factor, seconds since start and frame number,
 * all set once in the constructor.
 */
package io.belvofen.sdk;

public final class Metadata {
    public final boolean torchOn;
    /** Zoom value as factor */
    public final double zoom;
    public final double secondsSinceStart;
    public final int frameNumber;

    public Metadata(boolean torchOn, double zoom, double secondsSinceStart, int frameNumber)
    {
        this.torchOn = torchOn;
        this.zoom = zoom;
        this.secondsSinceStart = secondsSinceStart;
        this.frameNumber = frameNumber;
    }
}
