/*
 * Decides once, at class initialization, whether the native SDK can run: it loads a checker
 * library, asks it whether NEON is supported, and only then loads the main library. The outcome is
 * kept in available, which other classes read to choose their non-native fallbacks.
 */
package io.belvofen.sdk;

import android.util.Log;

abstract class NativeLibraryHelper
{
	private static boolean initAttempted = false;
	private static boolean loaded = false;
	private static final String TAG = NativeLibraryHelper.class.getName();
	
	static final boolean available = initialize();
	
	private static boolean initialize()
	{
		if( (initAttempted) )
		{
			return loaded;
		}
		
		initAttempted = true;
		
		boolean isNeonSupported = false;
		try
		{
			System.loadLibrary( "c++_shared" );
			System.loadLibrary( "neon-checker" );
			isNeonSupported = NativeLibraryHelper.isNeonSupported();
		}
		catch( UnsatisfiedLinkError e )
		{
			Log.e( TAG, "belvofen-sdk is not supported on this architecture" );
			Logger.logError( TAG, "belvofen-sdk is not supported on this architecture", e );
		}

		// A link error above leaves this false, so that path also ends here and returns false.
		if( ! isNeonSupported )
		{
			Log.e( TAG, "belvofen-sdk is not supported on this architecture as NEON is not available." );
			return false;
		}

		loaded = false;
		try
		{
			System.loadLibrary( "c++_shared" );
			System.loadLibrary( "belvofenSDK" );
			loaded = true;
		}
		catch( UnsatisfiedLinkError e )
		{
			Log.e( TAG, "belvofen-sdk is not supported on this architecture" );
			Logger.logError( TAG, "belvofen-sdk is not supported on this architecture", e );
		}

		return loaded;
	}
	
	private static native boolean isNeonSupported();
}
