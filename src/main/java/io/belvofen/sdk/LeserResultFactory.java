package io.belvofen.sdk;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * This is basically a map of C++ type names to Java factories which will create a Java instance of the appropriate C++ types.
 */
public class LeserResultFactory
{
	private static final Map factories = new HashMap();
	private static final String TAG = LeserResultFactory.class.getName();
	
	/**
	 * Creates a Java LeserResult for a native result pointer
	 */
	public static interface LeserResultFactoryInterface
	{
		public LeserResult newJavaLeserResult( long cSwigPtr );
	}
	
	/**
	 * Return factory for given LeserResult type name; returns null if no such factory exists
	 */
	public static LeserResultFactoryInterface getFactory( String type )
	{
		return (LeserResultFactoryInterface) factories.get(type);
	}
	
	/**
	 * Register a new LeserResult type name to map to a specific Java factory; an existing mapping is kept.
	 *
	 * @param typeName Type name of the native result
	 */
	public static void registerFactoryForType( String typeName, LeserResultFactoryInterface factory )
	{
		// The first registration wins; a later call with the same name is ignored rather than
		// overriding it.
		if( factories.containsKey(typeName) )
		{
			return;
		}
		factories.put(typeName, factory);
	}
	
	/*
	 *	Create a new LeserResult object based on the LeserResult typename
	 *  @return Actual LeserResult object which reflects all required interfaces for the corresponding type
	 */
	public static LeserResult create( String typename, long cSwigPtr )
	{
		// Attempt to instantiate the result
		LeserResultFactoryInterface factory = LeserResultFactory.getFactory( typename );
		
		if( factory == null )
		{
			// Registered factory implementation does not exist; fallback to primitive implementation
			Log.w(TAG, "LeserResult type " + typename + " is not known. Falling back to basic LeserResult.");
			// LeserResult must already be initialized so its static block has registered this
			// entry; otherwise factory is still null here.
			factory = LeserResultFactory.getFactory( "LeserResult" );
		}
		
		return factory.newJavaLeserResult( cSwigPtr );
	}
}
