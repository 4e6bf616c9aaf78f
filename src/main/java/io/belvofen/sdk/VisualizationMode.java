package io.belvofen.sdk;

/**
 * The shape VisualizationView.Marker draws around a result.
 */
public enum VisualizationMode
{
	None,
	Rectangle,
	Line,
	Cross,
	Bracket,
	EnclosingBrackets,
	Circle,
	Pixoculus
}
