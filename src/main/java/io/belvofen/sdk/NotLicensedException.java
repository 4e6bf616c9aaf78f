/*
 * Marker subtype of CameraSetupException that adds no state or behavior.
 */
package io.belvofen.sdk;

class NotLicensedException extends CameraSetupException {
}
