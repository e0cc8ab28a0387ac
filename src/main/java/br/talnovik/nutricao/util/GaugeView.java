package br.talnovik.nutricao.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The millimetre dial of a skinfold caliper: 0 to 10 round the face, a tick for every tenth and a
 * number for every whole unit, and a needle at the value set.
 */
public class GaugeView extends View {

	/** The value a full turn of the needle stands for. */
	protected float max = 10f;
	private float value = 0f;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GaugeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTargetValue(float value) {
		this.value = value;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		float r = Math.min(cx, cy) * 0.9f;

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(cx, cy, r, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.DKGRAY);
		paint.setStrokeWidth(r * 0.03f);
		canvas.drawCircle(cx, cy, r, paint);

		// 100 ticks round the face; every tenth is longer and numbered, 0 at the top.
		paint.setTextSize(r * 0.16f);
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < 100; i++) {
			canvas.save();
			canvas.rotate(i * 3.6f, cx, cy);
			paint.setStrokeWidth(i % 10 == 0 ? r * 0.025f : r * 0.01f);
			canvas.drawLine(cx, cy - r, cx, cy - r * (i % 10 == 0 ? 0.82f : 0.9f), paint);
			canvas.restore();
			if (i % 10 == 0) {
				double a = Math.toRadians(i * 3.6);
				paint.setStyle(Paint.Style.FILL);
				canvas.drawText(String.valueOf(Math.round(i * max / 100)),
						cx + (float) Math.sin(a) * r * 0.66f,
						cy - (float) Math.cos(a) * r * 0.66f + r * 0.06f, paint);
				paint.setStyle(Paint.Style.STROKE);
			}
		}

		paint.setColor(Color.RED);
		paint.setStrokeWidth(r * 0.03f);
		canvas.save();
		canvas.rotate(value / max * 360f, cx, cy);
		canvas.drawLine(cx, cy + r * 0.15f, cx, cy - r * 0.85f, paint);
		canvas.restore();
		paint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(cx, cy, r * 0.05f, paint);
	}
}
