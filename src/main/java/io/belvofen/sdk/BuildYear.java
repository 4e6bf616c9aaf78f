/*
 * Formats a fixed millisecond timestamp as a four-digit year in GMT and caches the string after
 * the first call; if formatting throws, the error is logged and an empty string is cached instead.
 */
package io.belvofen.sdk;

import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

abstract class BuildYear
{
	private static final String TAG = BuildYear.class.getName();
	private static String buildYear;


	/**
	 * Returns the year (UTC) when the release was built
	 */
	public static String getBuildYear()
	{
		if( buildYear == null )
		{
			try
			{
                DateFormat dateFormat = new SimpleDateFormat( "yyyy", Locale.US);
                dateFormat.setTimeZone(TimeZone.getTimeZone( "gmt" ) );
                buildYear = dateFormat.format( new Date( 1759223994076L ) );
			}
			catch( Exception e )
			{
				Log.e( TAG, "Could not get build time", e );
				buildYear = "";
			}
		}
		return buildYear;
	}
}
