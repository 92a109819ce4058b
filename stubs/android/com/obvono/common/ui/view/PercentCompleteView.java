/* Stand-in for the maker's common library (com.obvono.common), which can't be had. */
package com.obvono.common.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A bar filled to the share of the current value in the maximum, e.g. question 3 of 10. */
public class PercentCompleteView extends View {
    private final Paint track = new Paint();
    private final Paint fill = new Paint();
    private int maxValue;
    private int currentValue;

    public PercentCompleteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        track.setColor(0xFFE0E0E0);
        fill.setColor(0xFF1E88E5);
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public void setCurrentValue(int currentValue) {
        this.currentValue = currentValue;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth(), getHeight(), track);
        if (maxValue > 0) {
            canvas.drawRect(0, 0, getWidth() * Math.min(currentValue, maxValue) / (float) maxValue, getHeight(), fill);
        }
    }
}
