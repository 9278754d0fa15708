/*
 * Groups fixed integer attribute identifiers into public static arrays, one per kind of widget:
 * tabs, cards, charts, gauges and legends.
 */
package app.stats.ui;

public abstract class AttrIds {
	public static final int[] tabAttrs =  {
		2130968890,
		2130968891,
		2130968892,
		2130969001,
		2130969003,
		2130969005,
		2130969006
	};

	public static final int[] cardAttrs =  {
		2130969019,
		2130969020
	};

	public static final int[] chartAttrs =  {
		2130969060,
		2130969061,
		2130969062,
		2130969063
	};

	public static final int[] gaugeAttrs =  {
		2130968946,
		2130969465
	};

	public static final int[] legendAttrs =  {
		2130969302,
		2130969304
	};
}
