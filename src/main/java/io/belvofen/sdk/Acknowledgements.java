/*
 * Returns the acknowledgements text from a raw resource, loading it on first use and retrying
 * while still empty; a warning string replaces missing text.
 */
package io.belvofen.sdk;

import android.content.Context;

public class Acknowledgements
{
	private static String cachedText = "";
	
	public static String getText( Context context )
	{
		if( cachedText == null || cachedText.isEmpty() )
		{
			cachedText = ResourceLoader.readRawResource(context.getResources(), ResourceIds.raw.acknowledgements);
		} 
		if( cachedText == null || cachedText.isEmpty() )
		{
			return "Warning: Acknowledgements info missing! Please contact Examplesoft regarding this essential information!";
		}
		return cachedText;
	}
}
