/*
 * Marker subtype of CameraSetupException with no members of its own.
 */
package io.belvofen.sdk;

class LicenseExpiredException extends CameraSetupException {
}
