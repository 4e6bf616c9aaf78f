/*
 * Marker subtype of CameraSetupException; it adds no fields or behavior.
 */
package io.belvofen.sdk;

class ExpiredException extends CameraSetupException
{
	
}
