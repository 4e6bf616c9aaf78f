/*
 * Marker subtype of CameraSetupException; it declares no fields or methods.
 */
package io.belvofen.sdk;

class LicenseInvalidException extends CameraSetupException {
}
