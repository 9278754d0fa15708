package app.backup2;

/**
 * Duration text style (see TimeRecordUtils.appendDuration): alpha is the unit labels' relative size,
 * marginStart/marginEnd the spaces before/after a unit label.
 */
public final class ViewConfig {
	public float alpha = 0.7F;
	public boolean styled = true;
	public boolean clearFirst = false;
	public boolean useSharedSpan = true;
	public boolean showSeconds = true;
	public boolean roundUp = true;
	public int marginStart = 0;
	public int marginEnd = 0;
	
	public ViewConfig() {}
	
	/**
	 * Copies alpha, the flags and margins from src, which must be non-null.
	 */
	public ViewConfig(final ViewConfig src) {
		this.alpha = src.alpha;
		this.styled = src.styled;
		this.clearFirst = src.clearFirst;
		this.useSharedSpan = src.useSharedSpan;
		this.showSeconds = src.showSeconds;
		this.roundUp = src.roundUp;
		this.marginStart = src.marginStart;
		this.marginEnd = src.marginEnd;
	}
}
