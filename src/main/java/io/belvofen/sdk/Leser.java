/*
 * Wraps a native reader object that is created from a context and license key and owned by this
 * wrapper, so NativeBridge.delete frees it through nativeDelete. Each public method passes the
 * stored native pointer to a static native method. Typical flow: add module configs, feed
 * CameraFrames to process, then read getResults, overlays, intermediate results or the result
 * bitmap. getResults reuses two instance lists as native output buffers, so all of its calls share
 * that state.
 */
package io.belvofen.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class Leser extends NativeBridge
{
	
	/**
	 * Created lazily by the intermediate and overlay getters, whose results always use the basic
	 * type rather than the type-name registry.
	 */
	private LeserResult.BasicLeserResultFactory resultFactory = null;
	/**
	 * Parallel to resultStrings: entry i of each describes the same result. getResults clears and
	 * refills both lists on every call.
	 */
	private final ArrayList resultHandles = new ArrayList();// native result handles
	private final ArrayList resultStrings = new ArrayList();// result type names
	
	private static final String TAG = Leser.class.getName();
	
	
	
	/**
	 * getNativePointer makes the config rebuild its native object through updateNativeObject
	 * before the pointer is handed over, so settings changed since the last call take effect.
	 */
	public boolean addModule( LeserConfig moduleConfig ) throws CameraSetupException
	{
		return setModule( NativeBridge.getCPtr( this ), moduleConfig.getNativePointer() );
	}
	
	
	/**
	 * Unlike addModule, this passes the config's currently stored pointer without rebuilding its
	 * native object.
	 */
	public void removeModule( LeserConfig config )
	{
		Leser.removeModule( NativeBridge.getCPtr( this ), NativeBridge.getCPtr( config ) );
	}
	
	public String getExpirationDate()
	{
		return Leser.expirationDate( NativeBridge.getCPtr( this ) );
	}
	
	public int getFrameCount()
	{
		return Leser.getFrameCountSinceStart( NativeBridge.getCPtr( this ) );
	}
	
	public List getIntermediateLeserResults()
	{
		long[] intermediateResults = Leser.getIntermediateResults( NativeBridge.getCPtr( this ) );
		ArrayList results = new ArrayList( intermediateResults.length );
		
		if( this.resultFactory == null )
		{
			this.resultFactory = new LeserResult.BasicLeserResultFactory();
		}
		
		// Use our own result factory
		for( long lr : intermediateResults )
		{
			results.add( this.resultFactory.newJavaLeserResult( lr ) );
		}
		
		return results;
	}
	
	/**
	 * @return Time it took to process the last frame in ms
	 */
	public float getLastProcessingTimeMs()
	{
		return Leser.getLastProcessingTimeMs( NativeBridge.getCPtr( this ) );
	}
	
	public List getOverlayResults()
	{
		long[] overlays = Leser.getOverlays( NativeBridge.getCPtr( this ) );
		ArrayList results = new ArrayList( overlays.length );
		
		if( this.resultFactory == null )
		{
			this.resultFactory = new LeserResult.BasicLeserResultFactory();
		}
		
		// Use our own result factory
		for( long overlay : overlays )
		{
			results.add( this.resultFactory.newJavaLeserResult( overlay ) );
		}
		
		return results;
	}
	
	
	/**
	 * @return results from the last processed frame as list or an empty list if there is no result.
	 *         Each element is a LeserResult created by the factory registered for its type name
	 */
	public List getResults()
	{
		this.resultHandles.clear();
		this.resultStrings.clear();
		
		Leser.getResults( NativeBridge.getCPtr( this ), this.resultHandles, this.resultStrings );
		
		// Mismatched lengths mean handles and type names cannot be paired, so nothing is returned
		// rather than a wrong pairing.
		if( this.resultHandles.size() != this.resultStrings.size() )
		{
			Log.e( TAG, "Inconsistent results!" );
			return Collections.EMPTY_LIST;
		}
		
		ArrayList results = new ArrayList( this.resultHandles.size() );
		
		for( int i = 0; i < this.resultHandles.size(); i++ )
		{
			Long handle = (Long) this.resultHandles.get( i );
			String typeident = (String) this.resultStrings.get( i );
			
			// Entries with a zero handle or an empty type name are skipped, so three native
			// entries with one zero handle yield two results.
			if( handle != 0 && !TextUtils.isEmpty( typeident ) )
			{
				// This is a legit result!
				LeserResult res = LeserResultFactory.create( typeident, handle );
				
				results.add( res );
			}
		}
		
		return results;
	}
	
	/**
	 * @return Seconds elapsed since module was initialized
	 */
	public float getSecondsSinceStart()
	{
		return Leser.getSecondsSinceStart( NativeBridge.getCPtr( this ) );
	}
	
	
	public boolean isEvaluationLicense2()
	{
		return Leser.isEvaluationLicense( NativeBridge.getCPtr( this ) );
	}
	
	
	public boolean isLicenseExpired2()
	{
		return Leser.isLicenseExpired( NativeBridge.getCPtr( this ) );
	}
	
	
	public boolean isValidLicense2()
	{
		return Leser.isValidLicense( NativeBridge.getCPtr( this ) );
	}
	
	
	public void process( CameraFrame frame, int[] timings ) throws CameraSetupException
	{
		// Forwards the frame's YV12 buffer, its size and its clockwise rotation; timings is passed
		// to native code as given.
		Leser.process( NativeBridge.getCPtr( this ), frame.getBuffer(), frame.getWidth(), frame.getHeight(), timings, frame.getRotation() );
	}
	
	public Bitmap getResultBitmap()
	{
		final long nativePtr = NativeBridge.getCPtr( this );
		// Native code reports width at index 0 and height at index 1; the bitmap is allocated here
		// and filled by getBitmap.
		int[] imageDimensions = Leser.getImageDimensions( nativePtr );
		
		Bitmap result = Bitmap.createBitmap(imageDimensions[0], imageDimensions[1], Bitmap.Config.ARGB_8888 );
		boolean success = Leser.getBitmap( nativePtr, result );
		
		// A failed fill is only logged and the allocated bitmap is still returned, so callers
		// cannot detect failure from the return value.
		if( !success )
		{
			Log.e( TAG, "Could not get result bitmap!" );
		}
		
		return result;
	}
	
	
	public boolean sendSignal( SignalsBase signal )
	{
		// Signals cross the native boundary as their integer code from asInt.
		return Leser.sendSignal( NativeBridge.getCPtr( this ), signal.asInt() );
	}
	
	public float getAverageFPS()
	{
		return Leser.getAverageFPS( NativeBridge.getCPtr( this ) );
	}
	
	
	// ========= INTERNAL METHODS ==========
	public Leser( Context context, String licenseKey )
	{
		// The native object is created first and wrapped with ownership set, so this wrapper is
		// responsible for deleting it.
		super( Leser.new_Leser( context, licenseKey ), true );
	}
	
	
	private static native long new_Leser( Context context, String licenseKey );
	private static native boolean setModule( long nativePtr, long nativeModuleConfigPtr ) throws CameraSetupException;
	private static native void removeModule( long nativePtr, long nativeConfigPtr );
	private static native String expirationDate( long nativePtr );
	private static native int getFrameCountSinceStart( long nativePtr );
	private static native long[] getIntermediateResults( long nativePtr );
	private static native float getLastProcessingTimeMs( long nativePtr );
	private static native long[] getOverlays( long nativePtr );
	private static native void getResults( long nativePtr, ArrayList<Long> out_jHandles, ArrayList<String> out_jStrings );
	private static native float getSecondsSinceStart( long nativePtr );
	private static native boolean isEvaluationLicense( long nativePtr );
	private static native boolean isLicenseExpired( long nativePtr );
	private static native boolean isValidLicense( long nativePtr );
	private static native void process( long nativePtr, ByteBuffer buffer, int width, int height, int[] timings, int rotation ) throws CameraSetupException;
	private static native int[] getImageDimensions( long nativePtr );
	private static native boolean getBitmap( long nativePtr, Bitmap outputBitmap );
	private static native boolean sendSignal( long nativePtr, int signal );
	private static native float getAverageFPS( long nativePtr );
	
	
	
	
	/**
	 * NativeBridge.delete calls this only while this wrapper owns the memory and the native
	 * library is available.
	 */
	@Override
	public void nativeDelete(long nativePointer)
	{
		Leser.delete_Leser( nativePointer );
	}
	
	private static native void delete_Leser( long nativePointer );
	
	
	
}
