/*
 * Base for module configurations: it keeps visualization, capture animation and result-image
 * settings as plain Java fields, while each subclass builds the matching native object in
 * updateNativeObject. getNativePointer is where that rebuild happens.
 */
package io.belvofen.sdk;

@SuppressWarnings("ALL,UnusedDeclaration")
public abstract class LeserConfig extends NativeBridge
{
	private CaptureAnimation captureAnimation;
	private int visualizationColor;
	private VisualizationMode visualizationMode;
	protected String name;
	private boolean resultImageEnabled;
	
	/**
	 * Subclasses create or refresh their native object in updateNativeObject, reached through
	 * getNativePointer, not from this constructor.
	 */
	public LeserConfig( long cSwigPtr, boolean cMemoryOwn )
	{
		super( cSwigPtr, cMemoryOwn );
		// Cannot call virtual function here! See updateNativeObject()!
	}
	
	/**
	 * All subclasses need to override this method and re-create their native counterparts
	 */
	public abstract long updateNativeObject();
	
	/**
	 * Returns the stored pointer without rebuilding it, or 0 for null.
	 */
	public static long pointerOf( LeserConfig config )
	{
		return NativeBridge.getCPtr( config );
	}
	
	
	public long getNativePointer()
	{
		return this.updateNativeObject();
	}
	
	
	public CaptureAnimation getCaptureAnimation()
	{
		return this.captureAnimation;
	}
	
	public int getVisualizationColor()
	{
		return this.visualizationColor;
	}
	
	public VisualizationMode getVisualizationMode()
	{
		return this.visualizationMode;
	}
	
	public String name()
	{
		return this.name;
	}
	
	
	public boolean returnsResultImage()
	{
		return this.resultImageEnabled;
	}
	
	public void setCaptureAnimation( CaptureAnimation mode )
	{
		this.captureAnimation = mode;
	}
	
	public void setReturnResultImage( boolean enableResultImage )
	{
		this.resultImageEnabled = enableResultImage;
	}
	
	public void setVisualizationColor( int argbColor )
	{
		this.visualizationColor = argbColor;
	}
	
	public void setVisualizationMode( VisualizationMode mode )
	{
		this.visualizationMode = mode;
	}
	
	
}
