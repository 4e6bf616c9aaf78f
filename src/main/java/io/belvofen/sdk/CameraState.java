package io.belvofen.sdk;

/**
 * Outcome of opening a preview source; anything but OK is reported through onError.
 */
public enum CameraState
{
	OK,
	NO_CAMERA,
	INCOMPATIBLE,
	OUT_OF_MEMORY,
	CONNECTION_LOST,
	CANNOT_START_PREVIEW
}
