package io.belvofen.sdk;

/**
 * A signal that LeserView.sendSignal hands to the native side as its int code.
 */
public interface SignalsBase
{
	int asInt();
}
