/*
 * Draws a ring with one arc per PieData, clockwise from the top. Each arc spans its percentage of
 * the full circle.
 */
package com.fentatia.cw.time.tool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import org.xclcharts.chart.PieData;

import java.util.ArrayList;
import java.util.List;

/**
 * 环形图：每个 PieData 画一段圆弧，弧长为其百分比，颜色为其颜色
 */
public class DountChartView extends View {
	private List<PieData> data = new ArrayList<PieData>();
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();

	public DountChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
	}

	public void resetData(List<PieData> data) {
		this.data = data;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The ring fits the smaller side. For 500x300: size 300, ring 60, oval 130,30 to 370,270.
		// The stroke centred on that oval reaches 300 across.
		float size = Math.min(getWidth(), getHeight());
		float ring = size / 5;
		paint.setStrokeWidth(ring);
		oval.set((getWidth() - size + ring) / 2, (getHeight() - size + ring) / 2,
				(getWidth() + size - ring) / 2, (getHeight() + size - ring) / 2);
		// -90 degrees is the top of the circle.
		float start = -90;
		for (PieData pie : data) {
			// 还没有人投票时百分比为 0，不画
			if (!(pie.getPercentage() > 0)) {
				continue;
			}
			// For example, 25 percent sweeps 90 degrees, and the next arc starts where this one
			// ends.
			float sweep = (float) pie.getPercentage() * 360 / 100;
			paint.setColor(pie.getSliceColor());
			canvas.drawArc(oval, start, sweep, false, paint);
			start += sweep;
		}
	}
}
