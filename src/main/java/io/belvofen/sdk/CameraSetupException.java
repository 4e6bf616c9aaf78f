package io.belvofen.sdk;

/**
 * Abstract checked error for failures while setting up a camera.
 */
abstract class CameraSetupException extends CameraException {
}
