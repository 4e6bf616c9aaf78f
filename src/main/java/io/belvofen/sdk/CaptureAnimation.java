package io.belvofen.sdk;

/**
 * How LeserView marks a capture: not at all, or by flashing the overlay.
 */
public enum CaptureAnimation
{
	NONE,
	FLASH
}
