/*
 * Groups four int settings of one widget: a drawable, a small drawable, a layout and a view id.
 */
package info.selvodor.aplustimetable.widgets;

public interface WidgetTemplate {
	public int getDrawable();

	public int getLayout();

	public int getViewId();

	public void setDrawable(int drawable);

	public void setLayout(int layout);

	public void setViewId(int viewid);
	
	public int getDrawableSmall();
	public void setDrawableSmall(int drawableSmall);

}
