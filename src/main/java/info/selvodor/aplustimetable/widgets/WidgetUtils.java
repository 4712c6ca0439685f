/*
 * Builds a shared collector once, holding nine widget templates with one per color key constant,
 * and hands that same instance to every later caller. Each template pairs a full and a small
 * drawable with a layout and a distinct view id, so getKeyByImgViewId can map a view back to its
 * color key.
 */
package info.selvodor.aplustimetable.widgets;

import info.selvodor.aplustimetable.R;

public class WidgetUtils {
	public static final String KEY_YELLOW_W1 = "YELLOW_W1";
	public static final String KEY_PINK_W1 = "PINK_W1";
	public static final String KEY_GREEN_W1 = "GREEN_W1";
	public static final String KEY_ORANGE_W1 = "ORANGE_W1";
	public static final String KEY_PURPLE_W1 = "PURPLE_W1";
	public static final String KEY_BLUE_W1 = "BLUE_W1";
	public static final String KEY_RED_W1 = "RED_W1";
	public static final String KEY_GREY_W1 = "GREY_W1";
	public static final String KEY_TRANSP_W1 = "TRANSP_W1";

	/**
	 * Stays null until the first createColorWidgets call and is never reset, so templates changed
	 * or removed through the returned collector stay that way for later callers.
	 */
	private static WidgetCollectorImpl widcol=null;

	public static WidgetCollector createColorWidgets() {
		WidgetTemplateImpl wid;

		// Only the first call fills the map; later calls go straight to returning the existing
		// instance.
		if(widcol==null){
			widcol = new WidgetCollectorImpl();

			// Each template takes the drawable, small drawable, layout and view id in that
			// constructor order; the view ids run from ImageViewWidget1 to ImageViewWidget9 in key
			// order, yellow first and transparent last.
			wid = new WidgetTemplateImpl(R.drawable.widget_yellow1, R.drawable.widget_yellow1_small,
					R.layout.widget_layout_yellow1,
					R.id.ImageViewWidget1);
			widcol.set(KEY_YELLOW_W1, wid);

			wid = new WidgetTemplateImpl(R.drawable.widget_pink1,  R.drawable.widget_pink1_small,
					R.layout.widget_layout_pink1,
					R.id.ImageViewWidget2);
			widcol.set(KEY_PINK_W1, wid);

			wid = new WidgetTemplateImpl(R.drawable.widget_green1,  R.drawable.widget_green1_small,
					R.layout.widget_layout_green1,
					R.id.ImageViewWidget3);
			widcol.set(KEY_GREEN_W1, wid);

			wid = new WidgetTemplateImpl(R.drawable.widget_orange1,  R.drawable.widget_orange1_small,
					R.layout.widget_layout_orange1,
					R.id.ImageViewWidget4);
			widcol.set(KEY_ORANGE_W1, wid);

			wid = new WidgetTemplateImpl(R.drawable.widget_purple1,  R.drawable.widget_purple1_small,
					R.layout.widget_layout_purple1,
					R.id.ImageViewWidget5);
			widcol.set(KEY_PURPLE_W1, wid);

			wid = new WidgetTemplateImpl(R.drawable.widget_blue1,  R.drawable.widget_blue1_small,
					R.layout.widget_layout_blue1,
					R.id.ImageViewWidget6);
			widcol.set(KEY_BLUE_W1, wid);

			wid = new WidgetTemplateImpl(R.drawable.widget_red1, R.drawable.widget_red1_small,
					R.layout.widget_layout_red1,
					R.id.ImageViewWidget7);
			widcol.set(KEY_RED_W1, wid);

			wid = new WidgetTemplateImpl(R.drawable.widget_grey1,  R.drawable.widget_grey1_small,
					R.layout.widget_layout_grey1,
					R.id.ImageViewWidget8);
			widcol.set(KEY_GREY_W1, wid);

			wid = new WidgetTemplateImpl(R.drawable.widget_transp1,  R.drawable.widget_transp1_small,
					R.layout.widget_layout_transp1,
					R.id.ImageViewWidget9);
			widcol.set(KEY_TRANSP_W1, wid);
		}
		return widcol;
	}

}
