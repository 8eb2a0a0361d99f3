/*
 * Round progress view: setProgress stores a percentage and redraws, and onDraw paints a grey full
 * ring, a coloured arc for the progress, and the number in the middle.
 */
package com.brasavel.userControls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形进度条,中间显示百分比
 */
public class CircleTextProgressBar extends View {
	private int progress = 0;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleTextProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float size = Math.min(getWidth(), getHeight());
		// Sizes scale with the smaller side: for 200 px the ring is 20 px thick and the text is 50
		// px high.
		float stroke = size / 10;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(Color.LTGRAY);
		// The oval is inset by the stroke width so the thick ring stays inside the view.
		RectF oval = new RectF(stroke, stroke, size - stroke, size - stroke);
		canvas.drawArc(oval, 0, 360, false, paint);
		paint.setColor(Color.rgb(0x33, 0x99, 0xff));
		// The arc starts at -90 degrees, the top, and sweeps clockwise, so progress 25 sweeps 90
		// degrees; progress is not clamped.
		canvas.drawArc(oval, -90, 360 * progress / 100f, false, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(size / 4);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(Color.BLACK);
		// The baseline sits size/12 below the centre, which lowers the text so it looks centred.
		canvas.drawText(progress + "%", size / 2, size / 2 + size / 12, paint);
	}
}
