/*
 * Keyed store of widget templates, plus reverse lookup of a key by view id.
 */
package info.selvodor.aplustimetable.widgets;

public interface WidgetCollector {
	
	public void set(String widgetColorKey, WidgetTemplate wt);
	
	public WidgetTemplate get(String widgetColorKey);
	
	public void remove(String widgetColorKey);
	
	public String getKeyByImgViewId(int viewId);

}
