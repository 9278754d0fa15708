package app.backup2;

/**
 * View display settings; by default visible, clickable and focusable but disabled.
 */
public final class ViewConfig {
	public float alpha = 0.7F;
	public boolean visible = true;
	public boolean enabled = false;
	public boolean clickable = true;
	public boolean focusable = true;
	public boolean animated = true;
	public int marginStart = 0;
	public int marginEnd = 0;
	
	public ViewConfig() {}
	
	/**
	 * Copies the flags and margins from src, which must be non-null.
	 */
	public ViewConfig(final ViewConfig src) {
		this.visible = src.visible;
		this.enabled = src.enabled;
		this.clickable = src.clickable;
		this.focusable = src.focusable;
		this.animated = src.animated;
		this.marginStart = src.marginStart;
		this.marginEnd = src.marginEnd;
	}
}
