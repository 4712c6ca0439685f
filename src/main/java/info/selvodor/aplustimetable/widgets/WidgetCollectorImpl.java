/*
 * Backs the collector with a HashMap from key to template: set replaces any earlier template under
 * the same key, and getKeyByImgViewId scans the entries one by one to map a view id back to its
 * key, returning null when nothing matches.
 */
package info.selvodor.aplustimetable.widgets;

import java.util.HashMap;
import java.util.Iterator;

public class WidgetCollectorImpl implements WidgetCollector {

	private HashMap<String, WidgetTemplate> widgetTemplates=null;

	public WidgetCollectorImpl() {
		widgetTemplates=new HashMap<String, WidgetTemplate>();
	}
	
	@Override
	public void set(String widgetColorKey, WidgetTemplate wt) {
		widgetTemplates.put(widgetColorKey, wt);
	}
	
	@Override
	public WidgetTemplate get(String widgetColorKey) {
		return widgetTemplates.get(widgetColorKey);
	}

	@Override
	public void remove(String widgetColorKey) {
		widgetTemplates.remove(widgetColorKey);
	}

	@Override
	public String getKeyByImgViewId(int viewId) {
		//Iterate through HashMap to find matching viewid (value)
		Iterator<String> it=widgetTemplates.keySet().iterator();
		if(it!=null){
			while(it.hasNext()){
				String curKey=it.next();
				if(widgetTemplates.get(curKey)!=null){
					// Entries holding null are skipped; if several templates share a view id, the
					// key the HashMap happens to iterate first wins.
					if(widgetTemplates.get(curKey).getViewId()==viewId){
						return curKey;
					}
				}
			}
		}
		//No Keys left but still no match?
		return null;
	}


}
