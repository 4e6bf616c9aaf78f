package io.belvofen.sdk;

import android.content.Context;
import android.graphics.Bitmap;

import io.belvofen.sdk.barcodeleser.BarcodeFormat;
import io.belvofen.sdk.barcodeleser.BarcodeLeserConfig;
import io.belvofen.sdk.barcodeleser.BarcodeLeserResult;
import io.belvofen.sdk.meterleser.MeterLeserConfig;
import io.belvofen.sdk.meterleser.MeterLeserResult;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the SDK's native library (libc++_shared, libneon-checker and libbelvofenSDK), which
 * is the maker's and can't be had. Robolectric binds these shadows to the SDK's native methods
 * (robolectric.properties lists them and instruments io.belvofen.sdk).
 *
 * It converts frames for real, keeps a record per native object (Leser, module configs, results)
 * under a handle, and counts frames and time. It refuses every licence: no module can be set and
 * every processed frame ends in LicenseInvalidException. Recognition is not rebuilt: results exist
 * only as records that a caller puts in with {@link #putResult} and hands out with
 * {@link #handOut}.
 */
public final class NativeLibraryStandIn
{
	/** Module and result type name of the meter module. */
	public static final String METER = "MeterLeser";
	/** Module and result type name of the barcode module. */
	public static final String BARCODE = "BarcodeLeser";

	private static final Map<Long, Object> records = new HashMap<>();
	private static long nextHandle = 1;
	private static long lastLeser = 0;

	private NativeLibraryStandIn()
	{
	}

	/**
	 * A native result: the fields every LeserResult reads, those of a meter or barcode result, and
	 * the type name that LeserResultFactory maps.
	 */
	public static final class ResultRecord
	{
		public final String typeName;
		public String name;
		public String value = "";
		public String internalStats = "";
		public float confidence = 1f;
		public float x, y, width, height, angle;
		public boolean bubbleAnimation;
		public boolean isEmpty;
		public String cleanValue = "";
		public int tariff, display, physicalMedium;
		public String obisCode;
		public long obisResult;
		public int integerDigits, fractionDigits;
		public String barcodeFormat;
		public String originatingLeserName = "";

		/** A result of the module named typeName, which is also its type name. */
		public ResultRecord( String typeName )
		{
			this.typeName = typeName;
			this.name = typeName;
		}
	}

	private static final class LeserRecord
	{
		final String licenseKey;
		final long startNanos = System.nanoTime();
		int frames;
		float lastProcessingMs;
		ByteBuffer lastFrame;
		int frameWidth, frameHeight;
		long[] results = new long[0];
		long[] overlays = new long[0];
		long[] intermediate = new long[0];

		LeserRecord( String licenseKey )
		{
			this.licenseKey = licenseKey;
		}
	}

	private static final class ConfigRecord
	{
		String[] barcodeFormats = new String[0];
	}

	/** Puts a result record in and returns its handle. */
	public static synchronized long putResult( ResultRecord result )
	{
		return put( result );
	}

	/** The handle of the Leser made last, 0 before any. */
	public static synchronized long lastLeser()
	{
		return lastLeser;
	}

	/**
	 * Sets which results the Leser hands out from now on: final results, overlay results and
	 * intermediate results, as handles (0 and unknown handles are handed out as they are).
	 */
	public static synchronized void handOut( long leser, long[] results, long[] overlays, long[] intermediate )
	{
		LeserRecord record = leser( leser );
		record.results = results.clone();
		record.overlays = overlays.clone();
		record.intermediate = intermediate.clone();
	}

	/** How many frames the Leser has processed. */
	public static synchronized int frameCount( long leser )
	{
		return leser( leser ).frames;
	}

	/** The licence key the Leser was made with. */
	public static synchronized String licenseKey( long leser )
	{
		return leser( leser ).licenseKey;
	}

	/** The barcode formats last set on a barcode config. */
	public static synchronized List<String> barcodeFormats( long config )
	{
		return Arrays.asList( ( (ConfigRecord) records.get( config ) ).barcodeFormats );
	}

	private static long put( Object record )
	{
		long handle = nextHandle++;
		records.put( handle, record );
		return handle;
	}

	private static synchronized void free( long handle )
	{
		records.remove( handle );
	}

	private static synchronized LeserRecord leser( long handle )
	{
		return (LeserRecord) records.get( handle );
	}

	private static synchronized ResultRecord result( long handle )
	{
		return (ResultRecord) records.get( handle );
	}

	private static synchronized ConfigRecord config( long handle )
	{
		return (ConfigRecord) records.get( handle );
	}

	private static int clamp( double value )
	{
		return (int) Math.max( 0, Math.min( 255, Math.round( value ) ) );
	}

	/** BT.601 conversion from RGBA bytes to YV12: Y plane, then V and U at quarter size. */
	static void convertRgbaToYv12( ByteBuffer in, int width, int height, ByteBuffer out )
	{
		int ySize = width * height;
		int chromaWidth = width / 2;
		int vStart = ySize;
		int uStart = ySize + chromaWidth * ( height / 2 );
		for( int row = 0; row < height; row++ )
		{
			for( int col = 0; col < width; col++ )
			{
				int p = ( row * width + col ) * 4;
				int r = in.get( p ) & 0xff, g = in.get( p + 1 ) & 0xff, b = in.get( p + 2 ) & 0xff;
				out.put( row * width + col, (byte) clamp( 16 + 0.257 * r + 0.504 * g + 0.098 * b ) );
			}
		}
		for( int row = 0; row < height / 2; row++ )
		{
			for( int col = 0; col < chromaWidth; col++ )
			{
				double r = 0, g = 0, b = 0;
				for( int dy = 0; dy < 2; dy++ )
				{
					for( int dx = 0; dx < 2; dx++ )
					{
						int p = ( ( row * 2 + dy ) * width + col * 2 + dx ) * 4;
						r += ( in.get( p ) & 0xff ) / 4.0;
						g += ( in.get( p + 1 ) & 0xff ) / 4.0;
						b += ( in.get( p + 2 ) & 0xff ) / 4.0;
					}
				}
				int i = row * chromaWidth + col;
				out.put( vStart + i, (byte) clamp( 128 + 0.439 * r - 0.368 * g - 0.071 * b ) );
				out.put( uStart + i, (byte) clamp( 128 - 0.148 * r - 0.291 * g + 0.439 * b ) );
			}
		}
	}

	/** BT.601 conversion from YV12 to RGBA bytes with full alpha. */
	static void convertYv12ToRgba( ByteBuffer in, int width, int height, ByteBuffer out )
	{
		int ySize = width * height;
		int chromaWidth = width / 2;
		int uStart = ySize + chromaWidth * ( height / 2 );
		for( int row = 0; row < height; row++ )
		{
			for( int col = 0; col < width; col++ )
			{
				int i = ( row / 2 ) * chromaWidth + col / 2;
				double c = 1.164 * ( ( in.get( row * width + col ) & 0xff ) - 16 );
				double d = ( in.get( uStart + i ) & 0xff ) - 128;
				double e = ( in.get( ySize + i ) & 0xff ) - 128;
				int p = ( row * width + col ) * 4;
				out.put( p, (byte) clamp( c + 1.596 * e ) );
				out.put( p + 1, (byte) clamp( c - 0.392 * d - 0.813 * e ) );
				out.put( p + 2, (byte) clamp( c + 2.017 * d ) );
				out.put( p + 3, (byte) 255 );
			}
		}
	}

	/** The device's NEON check: the stand-in runs everywhere. */
	@Implements( NativeLibraryHelper.class )
	public static class ShadowNativeLibraryHelper
	{
		@Implementation
		protected static boolean isNeonSupported()
		{
			return true;
		}
	}

	@Implements( CameraFrame.class )
	public static class ShadowCameraFrame
	{
		@Implementation
		protected static void yv12ToRgba( ByteBuffer in, int width, int height, ByteBuffer out )
		{
			convertYv12ToRgba( in, width, height, out );
		}

		@Implementation
		protected static void rgbaToYv12( ByteBuffer in, int width, int height, ByteBuffer out )
		{
			convertRgbaToYv12( in, width, height, out );
		}
	}

	@Implements( Leser.class )
	public static class ShadowLeser
	{
		@Implementation
		protected static long new_Leser( Context context, String licenseKey )
		{
			synchronized( NativeLibraryStandIn.class )
			{
				lastLeser = put( new LeserRecord( licenseKey ) );
				return lastLeser;
			}
		}

		/** The licence is refused, so no module is ever set. */
		@Implementation
		protected static boolean setModule( long leser, long config ) throws CameraSetupException
		{
			throw new NotLicensedException();
		}

		/** No module is ever set, so there is none to remove. */
		@Implementation
		protected static void removeModule( long leser, long config )
		{
		}

		@Implementation
		protected static String expirationDate( long leser )
		{
			return "";
		}

		@Implementation
		protected static int getFrameCountSinceStart( long leser )
		{
			return leser( leser ).frames;
		}

		@Implementation
		protected static long[] getIntermediateResults( long leser )
		{
			return leser( leser ).intermediate.clone();
		}

		@Implementation
		protected static float getLastProcessingTimeMs( long leser )
		{
			return leser( leser ).lastProcessingMs;
		}

		@Implementation
		protected static long[] getOverlays( long leser )
		{
			return leser( leser ).overlays.clone();
		}

		@Implementation
		protected static void getResults( long leser, ArrayList<Long> handles, ArrayList<String> typeNames )
		{
			for( long handle : leser( leser ).results )
			{
				ResultRecord result = result( handle );
				handles.add( handle );
				typeNames.add( result == null ? "" : result.typeName );
			}
		}

		@Implementation
		protected static float getSecondsSinceStart( long leser )
		{
			return ( System.nanoTime() - leser( leser ).startNanos ) / 1e9f;
		}

		@Implementation
		protected static boolean isEvaluationLicense( long leser )
		{
			return false;
		}

		@Implementation
		protected static boolean isLicenseExpired( long leser )
		{
			return false;
		}

		@Implementation
		protected static boolean isValidLicense( long leser )
		{
			return false;
		}

		/** Counts and keeps the frame, then refuses it for want of a valid licence. */
		@Implementation
		protected static void process( long leser, ByteBuffer buffer, int width, int height, int[] timings, int rotation )
				throws CameraSetupException
		{
			long start = System.nanoTime();
			ByteBuffer copy = ByteBuffer.allocate( width * height * 3 / 2 );
			for( int i = 0; i < copy.capacity(); i++ )
			{
				copy.put( i, buffer.get( i ) );
			}
			LeserRecord record = leser( leser );
			synchronized( NativeLibraryStandIn.class )
			{
				record.frames++;
				record.lastFrame = copy;
				record.frameWidth = width;
				record.frameHeight = height;
				record.lastProcessingMs = ( System.nanoTime() - start ) / 1e6f;
			}
			throw new LicenseInvalidException();
		}

		@Implementation
		protected static int[] getImageDimensions( long leser )
		{
			LeserRecord record = leser( leser );
			return new int[]{ record.frameWidth, record.frameHeight };
		}

		/** Draws the last processed frame into the bitmap; false without one. */
		@Implementation
		protected static boolean getBitmap( long leser, Bitmap bitmap )
		{
			LeserRecord record = leser( leser );
			if( record.lastFrame == null )
			{
				return false;
			}
			ByteBuffer rgba = ByteBuffer.allocate( record.frameWidth * record.frameHeight * 4 );
			convertYv12ToRgba( record.lastFrame, record.frameWidth, record.frameHeight, rgba );
			bitmap.copyPixelsFromBuffer( rgba );
			return true;
		}

		@Implementation
		protected static boolean sendSignal( long leser, int signal )
		{
			return false;
		}

		@Implementation
		protected static float getAverageFPS( long leser )
		{
			float seconds = getSecondsSinceStart( leser );
			return seconds > 0 ? leser( leser ).frames / seconds : 0f;
		}

		@Implementation
		protected static void delete_Leser( long leser )
		{
			free( leser );
		}
	}

	@Implements( LeserResult.class )
	public static class ShadowLeserResult
	{
		@Implementation
		protected static float LeserResult_angle( long handle )
		{
			return result( handle ).angle;
		}

		@Implementation
		protected static boolean LeserResult_bubbleAnimation( long handle )
		{
			return result( handle ).bubbleAnimation;
		}

		@Implementation
		protected static float LeserResult_confidence( long handle )
		{
			return result( handle ).confidence;
		}

		@Implementation
		protected static float LeserResult_height( long handle )
		{
			return result( handle ).height;
		}

		@Implementation
		protected static String LeserResult_internalStats( long handle )
		{
			return result( handle ).internalStats;
		}

		@Implementation
		protected static boolean LeserResult_isEmpty( long handle )
		{
			return result( handle ).isEmpty;
		}

		@Implementation
		protected static String LeserResult_name( long handle )
		{
			return result( handle ).name;
		}

		@Implementation
		protected static String LeserResult_value( long handle )
		{
			return result( handle ).value;
		}

		@Implementation
		protected static float LeserResult_width( long handle )
		{
			return result( handle ).width;
		}

		@Implementation
		protected static float LeserResult_x( long handle )
		{
			return result( handle ).x;
		}

		@Implementation
		protected static float LeserResult_y( long handle )
		{
			return result( handle ).y;
		}

		@Implementation
		protected static void delete_LeserResult( long handle )
		{
			free( handle );
		}
	}

	@Implements( VisualizationResult.class )
	public static class ShadowVisualizationResult
	{
		@Implementation
		protected static float VisualizationResult_confidence( long handle )
		{
			return result( handle ).confidence;
		}

		@Implementation
		protected static boolean VisualizationResult_bubbleAnimation( long handle )
		{
			return result( handle ).bubbleAnimation;
		}

		@Implementation
		protected static String VisualizationResult_originatingLeserName( long handle )
		{
			return result( handle ).originatingLeserName;
		}
	}

	@Implements( MeterLeserConfig.class )
	public static class ShadowMeterLeserConfig
	{
		@Implementation
		protected static long new_MeterLeserConfig( boolean detectDisplay, boolean detectObis )
		{
			synchronized( NativeLibraryStandIn.class )
			{
				return put( new ConfigRecord() );
			}
		}

		@Implementation
		protected static String MeterLeserConfig_name()
		{
			return METER;
		}

		@Implementation
		protected static void delete_MeterLeserConfig( long config )
		{
			free( config );
		}
	}

	@Implements( MeterLeserResult.class )
	public static class ShadowMeterLeserResult
	{
		@Implementation
		protected static String getObisCode( long handle )
		{
			return result( handle ).obisCode;
		}

		@Implementation
		protected static String getCleanValue( long handle )
		{
			return result( handle ).cleanValue;
		}

		@Implementation
		protected static int getTariff( long handle )
		{
			return result( handle ).tariff;
		}

		@Implementation
		protected static int getDisplay( long handle )
		{
			return result( handle ).display;
		}

		@Implementation
		protected static int getPhysicalMedium( long handle )
		{
			return result( handle ).physicalMedium;
		}

		@Implementation
		protected static long getObisResult( long handle )
		{
			return result( handle ).obisResult;
		}

		@Implementation
		protected static int getNumberIntegerDigits( long handle )
		{
			return result( handle ).integerDigits;
		}

		@Implementation
		protected static int getNumberFractionDigits( long handle )
		{
			return result( handle ).fractionDigits;
		}
	}

	@Implements( BarcodeLeserConfig.class )
	public static class ShadowBarcodeLeserConfig
	{
		@Implementation
		protected static long new_BarcodeLeserConfig()
		{
			synchronized( NativeLibraryStandIn.class )
			{
				return put( new ConfigRecord() );
			}
		}

		@Implementation
		protected static String BarcodeLeserConfig_name()
		{
			return BARCODE;
		}

		@Implementation
		protected static void delete_BarcodeLeserConfig( long config )
		{
			free( config );
		}

		/** The formats the stand-in knows: the string values of BarcodeFormat. */
		@Implementation
		protected static List<String> native_getAvailableBarcodeFormats()
		{
			List<String> formats = new ArrayList<>();
			for( BarcodeFormat format : BarcodeFormat.values() )
			{
				formats.add( format.getStringValue() );
			}
			return formats;
		}

		@Implementation
		protected static void setBarcodeFormats( long config, String[] formats )
		{
			config( config ).barcodeFormats = formats.clone();
		}
	}

	@Implements( BarcodeLeserResult.class )
	public static class ShadowBarcodeLeserResult
	{
		@Implementation
		protected static String getBarcodeFormat( long handle )
		{
			return result( handle ).barcodeFormat;
		}
	}
}
