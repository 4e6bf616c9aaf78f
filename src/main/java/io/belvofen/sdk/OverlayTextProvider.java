package io.belvofen.sdk;

/**
 * Supplies the text for the corner overlay. It is called on every draw while the overlay is
 * enabled.
 */
interface OverlayTextProvider {
    String buildOverlayText(CameraPreviewView cameraPreviewView);
}
