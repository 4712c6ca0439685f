/*
 * Plain mutable holder for the four int values, filled either by the full constructor or through
 * the setters.
 */
package info.selvodor.aplustimetable.widgets;

public class WidgetTemplateImpl implements WidgetTemplate {
	/**
	 * Package-private fields, so code in this package can read or write them without going through
	 * the accessors.
	 */
	int drawable, drawableSmall, layout, viewid;

	public WidgetTemplateImpl(int drawable, int drawableSmall, int layout, int viewid) {
		this.drawable = drawable;
		this.drawableSmall = drawableSmall;
		this.layout = layout;
		this.viewid = viewid;
	}
	

	/**
	 * Leaves all four values at 0 until the setters are called.
	 */
	public WidgetTemplateImpl() {
	}


	@Override
	public int getDrawable() {
		return this.drawable;
	}

	@Override
	public int getLayout() {
		return this.layout;
	}

	@Override
	public int getViewId() {
		return this.viewid;
	}

	@Override
	public void setDrawable(int drawable) {
		this.drawable = drawable;
	}

	@Override
	public void setLayout(int layout) {
		this.layout = layout;
	}

	@Override
	public void setViewId(int viewid) {
		this.viewid = viewid;
	}


	@Override
	public int getDrawableSmall() {
		return this.drawableSmall;
	}

	@Override
	public void setDrawableSmall(int drawableSmall) {
		this.drawableSmall = drawableSmall;
	}

}
