/*
 * Abstract checked exception that other exceptions in this package extend.
 */
package io.belvofen.sdk;

abstract class CameraException extends Exception {
}
