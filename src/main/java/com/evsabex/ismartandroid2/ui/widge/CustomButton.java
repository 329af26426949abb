/*
 * Shows a two-state image through a StateListDrawable, with an optional caption below it. Each
 * constructor runs init, which reads the styled attributes, falls back to the
 * zq_public_switch_btn_c/_d drawables and calls setImageResource(normal, pressed). onMeasure makes
 * room for the caption's line height plus gap, and onDraw fits the image into the area left above
 * it.
 */
package com.evsabex.ismartandroid2.ui.widge;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.evsabex.ismartandroid2.R;

/**
 * Image button with a normal and a pressed image (CustomButton attributes a_normalSrc and
 * b_pressedSrc, or setImageResource(normal, pressed)); the pressed image shows while it is
 * touched. An optional caption (c_name, colour e_textColor) is drawn under the image.
 */
public class CustomButton extends ImageView {
	private int normalResource;
	private int pressResource;
	private String name;
	private Paint textPaint;
	/**
	 * Pixels added to the caption's line height; 0 when not given.
	 */
	private int gap;

	public CustomButton(Context context) {
		super(context);
		init(context, null);
	}

	public CustomButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public CustomButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
				context.getResources().getDisplayMetrics()));
		textPaint.setColor(0xFF555555);
		int normal = R.drawable.zq_public_switch_btn_c;
		int pressed = R.drawable.zq_public_switch_btn_d;
		if (attrs != null) {
			TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.CustomButton);
			normal = t.getResourceId(0, normal);
			// Once a normal image is given, a missing pressed image reuses it instead of the
			// default pressed drawable.
			pressed = t.getResourceId(1, normal == R.drawable.zq_public_switch_btn_c ? pressed : normal);
			name = t.getString(2);
			if (t.hasValue(4)) {
				textPaint.setColor(t.getColor(4, textPaint.getColor()));
			}
			gap = t.getInt(6, 0);
			t.recycle();
		}
		// Without clickable the view never takes the pressed state, so the pressed image would not
		// show.
		setClickable(true);
		setScaleType(ScaleType.FIT_CENTER);
		setImageResource(normal, pressed);
	}

	/**
	 * Images shown normally and while pressed.
	 */
	public void setImageResource(int normalResid, int pressResid) {
		normalResource = normalResid;
		pressResource = pressResid;
		Drawable normal = normalResid != 0 ? getResources().getDrawable(normalResid) : null;
		Drawable pressed = pressResid != 0 ? getResources().getDrawable(pressResid) : normal;
		StateListDrawable states = new StateListDrawable();
		if (pressed != null) {
			// The pressed entry goes first: the empty state set added next matches every state and
			// would otherwise always win.
			states.addState(new int[]{android.R.attr.state_pressed}, pressed);
		}
		if (normal != null) {
			states.addState(new int[]{}, normal);
		}
		setImageDrawable(states);
		invalidate();
	}

	public int getNormalResource() {
		return normalResource;
	}

	public int getPressResource() {
		return pressResource;
	}

	public void setName(String name) {
		this.name = name;
		// The caption changes the measured height, so a layout pass is needed as well as a redraw.
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (name != null && name.length() > 0 && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			Paint.FontMetrics fm = textPaint.getFontMetrics();
			// Example: ascent -13.2 and descent 3.5 give ceil(16.7) = 17, and a gap of 4 makes 21
			// extra pixels, capped by an AT_MOST size.
			int extra = (int) Math.ceil(fm.descent - fm.ascent) + gap;
			int h = getMeasuredHeight() + extra;
			if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
				h = Math.min(h, MeasureSpec.getSize(heightMeasureSpec));
			}
			setMeasuredDimension(getMeasuredWidth(), h);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (name != null && name.length() > 0) {
			Paint.FontMetrics fm = textPaint.getFontMetrics();
			int textHeight = (int) Math.ceil(fm.descent - fm.ascent) + gap;
			canvas.save();
			canvas.clipRect(0, 0, getWidth(), getHeight() - textHeight);
			Drawable d = getDrawable();
			if (d != null) {
				// Finds where ImageView would draw the image, then scales that rectangle, centred,
				// into the area above the caption.
				RectF shown = new RectF(d.getBounds());
				getImageMatrix().mapRect(shown);
				shown.offset(getPaddingLeft(), getPaddingTop());
				Matrix fit = new Matrix();
				fit.setRectToRect(shown, new RectF(getPaddingLeft(), getPaddingTop(),
						getWidth() - getPaddingRight(), getHeight() - textHeight), Matrix.ScaleToFit.CENTER);
				canvas.concat(fit);
			}
			super.onDraw(canvas);
			canvas.restore();
			// The baseline sits one descent above the bottom, so the text's lowest part touches
			// the edge.
			canvas.drawText(name, getWidth() / 2f, getHeight() - fm.descent, textPaint);
		} else {
			super.onDraw(canvas);
		}
	}
}
