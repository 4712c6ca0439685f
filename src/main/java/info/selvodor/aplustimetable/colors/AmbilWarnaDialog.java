package info.selvodor.aplustimetable.colors;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import info.selvodor.aplustimetable.R;

/**
 * Colour picker for a text colour and a background colour. The radio buttons choose which of the
 * two is being set; the hue bar sets its hue and the square its saturation (left to right) and
 * value (top to bottom). The preview shows the text colour on the background colour.
 */
public class AmbilWarnaDialog {
	public interface OnAmbilWarnaListener {
		void onOk(AmbilWarnaDialog dialog, int color, int color2);

		void onCancel(AmbilWarnaDialog dialog);
	}

	private static final int TEXT = 0;
	private static final int BACK = 1;

	private final AlertDialog dialog;
	private final OnAmbilWarnaListener listener;
	private final View viewSquare;
	private final TextView viewPreview;
	/** colors[TEXT] and colors[BACK] as picked so far; saved holds them as last confirmed. */
	private final int[] colors = new int[2];
	private final int[] saved = new int[2];
	private final float[] hsv = new float[3];
	private int which = TEXT;

	public AmbilWarnaDialog(Context context, int color, int color2, OnAmbilWarnaListener listener) {
		this.listener = listener;
		colors[TEXT] = saved[TEXT] = color;
		colors[BACK] = saved[BACK] = color2;

		View view = View.inflate(context, R.layout.ambilwarna_dialog, null);
		viewSquare = view.findViewById(R.id.ambilwarna_square);
		View viewHue = view.findViewById(R.id.ambilwarna_hue);
		viewPreview = (TextView) view.findViewById(R.id.ambilwarna_preview);
		RadioGroup group = (RadioGroup) view.findViewById(R.id.ambilwarna_which);

		// Top to bottom: hue 0 to 360.
		viewHue.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xFFFF0000,
				0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF, 0xFF0000FF, 0xFFFF00FF, 0xFFFF0000 }));

		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				select(checkedId == R.id.ambilwarna_back ? BACK : TEXT);
			}
		});

		viewHue.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				hsv[0] = 360f * fraction(event.getY(), v.getHeight());
				updateColor();
				updateSquare();
				return true;
			}
		});

		viewSquare.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				hsv[1] = fraction(event.getX(), v.getWidth());
				hsv[2] = 1f - fraction(event.getY(), v.getHeight());
				updateColor();
				return true;
			}
		});

		select(TEXT);
		updatePreview();

		dialog = new AlertDialog.Builder(context).setView(view)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int id) {
						saved[TEXT] = colors[TEXT];
						saved[BACK] = colors[BACK];
						AmbilWarnaDialog.this.listener.onOk(AmbilWarnaDialog.this, colors[TEXT], colors[BACK]);
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int id) {
						cancel();
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface d) {
						cancel();
					}
				}).create();
	}

	public AlertDialog getDialog() {
		return dialog;
	}

	/** Position along a side of the given length, as 0 to 1. */
	private static float fraction(float pos, int length) {
		return Math.max(0f, Math.min(pos, length)) / length;
	}

	/** Makes the text or background colour the one being set, starting from its current HSV. */
	private void select(int w) {
		which = w;
		Color.colorToHSV(colors[which], hsv);
		updateSquare();
	}

	private void cancel() {
		colors[TEXT] = saved[TEXT];
		colors[BACK] = saved[BACK];
		select(which);
		updatePreview();
		listener.onCancel(this);
	}

	private void updateColor() {
		colors[which] = Color.HSVToColor(hsv);
		updatePreview();
	}

	/** White to the pure hue left to right, darkened to black top to bottom. */
	private void updateSquare() {
		int pure = Color.HSVToColor(new float[] { hsv[0], 1f, 1f });
		viewSquare.setBackgroundDrawable(new LayerDrawable(new Drawable[] {
				new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] { 0xFFFFFFFF, pure }),
				new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0x00000000, 0xFF000000 }) }));
	}

	private void updatePreview() {
		viewPreview.setTextColor(colors[TEXT]);
		viewPreview.setBackgroundColor(colors[BACK]);
	}
}
