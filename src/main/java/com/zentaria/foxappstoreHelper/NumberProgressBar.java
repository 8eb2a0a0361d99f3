/*
 * Horizontal progress bar drawn in three parts along one line: a coloured bar for the reached
 * share, the percentage text right after it, and a grey bar for the rest. Setters store a value
 * and call invalidate so onDraw repaints, and onMeasure sizes the height to fit the text.
 */
package com.zentaria.foxappstoreHelper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 水平进度条,已下载部分、百分比文字、未下载部分依次绘制
 */
public class NumberProgressBar extends View {

	public enum ProgressTextVisibility {
		Visible, Invisible
	}

	private int progress = 0;
	private int max = 100;
	private int reachedBarColor = Color.rgb(66, 145, 241);
	private int unreachedBarColor = Color.rgb(204, 204, 204);
	private float reachedBarHeight;
	private float unreachedBarHeight;
	private boolean textVisible = true;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public NumberProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Default bar heights and text size are given in dp and converted with the screen density.
		float density = context.getResources().getDisplayMetrics().density;
		reachedBarHeight = 1.5f * density;
		unreachedBarHeight = 1f * density;
		paint.setTextSize(10 * density);
	}

	public void setProgress(int progress) {
		// Out-of-range values are ignored and the previous progress is kept, so progress stays
		// within 0..max.
		if (progress >= 0 && progress <= max) {
			this.progress = progress;
			invalidate();
		}
	}

	public void setMax(int max) {
		// A max of zero or less is ignored, which keeps the divisions in onDraw away from zero.
		if (max > 0) {
			this.max = max;
			invalidate();
		}
	}

	public void setProgressTextVisibility(ProgressTextVisibility visibility) {
		textVisible = visibility == ProgressTextVisibility.Visible;
		invalidate();
	}

	public void setReachedBarColor(int color) {
		reachedBarColor = color;
		invalidate();
	}

	public void setReachedBarHeight(float height) {
		reachedBarHeight = height;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height is the larger of 1.5 times the text size and the bar height, plus padding; at
		// density 2 that is max(30, 3) = 30 px.
		int height = (int) Math.max(paint.getTextSize() * 1.5f, reachedBarHeight) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = getPaddingLeft();
		float right = getWidth() - getPaddingRight();
		float centerY = getHeight() / 2f;
		// The percentage uses integer division, so progress 37 of max 200 shows 18%.
		String text = progress * 100 / max + "%";
		float textWidth = textVisible ? paint.measureText(text) : 0;
		// The text width is taken out before scaling, so the text always fits: with 300 px of
		// width, 30 px of text and half progress, the bar ends at 135 and the text spans 135 to
		// 165.
		float reachedEnd = left + (right - left - textWidth) * progress / max;
		paint.setColor(reachedBarColor);
		canvas.drawRect(left, centerY - reachedBarHeight / 2, reachedEnd, centerY + reachedBarHeight / 2, paint);
		if (textVisible) {
			// The baseline is moved by half of ascent plus descent to centre the text on centerY.
			canvas.drawText(text, reachedEnd, centerY - (paint.descent() + paint.ascent()) / 2, paint);
		}
		paint.setColor(unreachedBarColor);
		// The unreached bar starts after the text, at 165 in the example above.
		canvas.drawRect(reachedEnd + textWidth, centerY - unreachedBarHeight / 2, right, centerY + unreachedBarHeight / 2, paint);
	}
}
