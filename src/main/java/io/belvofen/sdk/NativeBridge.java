/*
 * Base for Java wrappers around native objects: it stores a raw pointer and an ownership flag, and
 * subclasses supply nativeDelete. delete and finalize release owned memory at most once, and
 * equality and hashing follow the pointer value.
 */
package io.belvofen.sdk;

import android.os.Build;

public abstract class NativeBridge
{
	private static final boolean nativeEnabled = NativeLibraryHelper.available;

	/**
	 * Whether this object owns the native memory (SWIG naming)
	 */
	protected transient boolean swigCMemOwn;
	private transient long nativePointer;
	
	public NativeBridge( long nativePtrToWrap, boolean isCmemOwn )
	{
		this.swigCMemOwn = isCmemOwn;
		this.nativePointer = nativePtrToWrap;
	}
	
	public static long getCPtr( NativeBridge bridge )
	{
		return (bridge == null)? 0 : bridge.nativePointer;
	}
	
	abstract public void nativeDelete( long nativePointer );
	
	/**
	 * Idempotent: clearing the flag and zeroing the pointer make a second call do nothing; a
	 * pointer that is not owned is only zeroed.
	 */
	public synchronized void delete()
	{
		if( this.nativePointer != 0 )
		{
			if( this.swigCMemOwn )
			{
				this.swigCMemOwn = false;
				if( nativeEnabled )
				{
					nativeDelete(nativePointer);
				}
			}
			
			this.nativePointer = 0;
		}
	}
	
	@Override
	public boolean equals( Object o )
	{
		// After delete every wrapper holds pointer 0, so any two deleted wrappers compare equal.
		return (o instanceof NativeBridge) && (((NativeBridge) o).nativePointer == this.nativePointer);
	}
	
	@Override
	public void finalize() throws Throwable
	{
		this.delete();
		super.finalize();
	}
	
	@Override
	public int hashCode()
	{
		if( Build.VERSION.SDK_INT < Build.VERSION_CODES.N )
		{
			// Older SDKs: return truncated native pointer directly
			return (int) this.nativePointer;
		}
		// Example: pointer 0x100000002 gives 1 ^ 2 = 3 here, while the older branch truncates it
		// to 2.
		return (int) (this.nativePointer ^ (this.nativePointer >>> 32));
	}
	
}
