package io.belvofen.sdk;

public enum LeserSignals implements SignalsBase
{
	Pause( 0 ),
	Resume;
	
	private final int code;
	
	/**
	 * Static helper class for tracking next available signal number
	 */
	public static abstract class SignalCounter
	{
		/**
		 * The counter lives in a nested class because enum constructors may not read the enum's
		 * own static fields.
		 */
		private static int nextValue = 0;
		
		public static int getNextValue()
		{
			return SignalCounter.nextValue;
		}
		
		public static void setNextValue( int next )
		{
			SignalCounter.nextValue = next;
		}
	}
	
	/**
	 * Construct signal with given code as base value; following signal (if any) automatically gets code + 1
	 */
	private LeserSignals( int code )
	{
		this.code = code;
		SignalCounter.setNextValue( code + 1 );
	}
	
	/**
	 * Construct signal with next available code; following signal (if any) automatically gets code + 1
	 */
	private LeserSignals()
	{
		// Takes the number after the previous constant: Pause is 0, so Resume gets 1.
		this.code = SignalCounter.getNextValue();
		SignalCounter.setNextValue( this.code + 1 );
	}
	
	@Override
	public int asInt()
	{
		return this.code;
	}
}
