package io.belvofen.sdk;

/**
 * Camera events of a LeserView, registered with setCameraViewListener.
 */
public interface CameraViewListener
{
	void onCameraReady( LeserView leserView );

	void onCameraError( LeserView leserView );

	void onLayoutChanged( LeserView leserView, boolean changed, int left, int top, int right, int bottom );
}
