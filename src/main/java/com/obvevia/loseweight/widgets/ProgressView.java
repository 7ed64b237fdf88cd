/*
 * Draws workout progress as count equal segments split by 2 dp gaps. Each segment is coloured by
 * whether its index is below, equal to or above current. setCount resets current to 0,
 * increaseProgress and decreaseProgress move it one step between 0 and count - 1, and every change
 * redraws.
 */
package com.obvevia.loseweight.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.obvevia.loseweight.helpers.AppManager;

/**
 * A row of count segments: the exercises done, the current one and those still ahead, each in
 * its own colour. current runs from 0 to count - 1.
 */
public class ProgressView extends View {
    private static final int COLOR_DONE = Color.parseColor("#328b77");
    private static final int COLOR_CURRENT = Color.parseColor("#18bc84");
    private static final int COLOR_AHEAD = Color.parseColor("#dddddd");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count;
    private int current;

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCount(int count) {
        this.count = count;
        current = 0;
        invalidate();
    }

    public int getCurrent() {
        return current;
    }

    public boolean isOnLast() {
        // With count 0 this is already true, since 0 >= -1, so increaseProgress never moves past
        // an empty bar.
        return current >= count - 1;
    }

    public void increaseProgress() {
        if (!isOnLast()) {
            current++;
            invalidate();
        }
    }

    public void decreaseProgress() {
        if (current > 0) {
            current--;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (count == 0) {
            return;
        }
        float gap = AppManager.getInstance().pxFromDp(2);
        // The gaps come off the width first. Example: 300 px wide, 37 segments and gaps of 2 px
        // give (300 - 72) / 37, about 6.16 px per segment.
        float width = (getWidth() - gap * (count - 1)) / count;
        for (int i = 0; i < count; i++) {
            paint.setColor(i < current ? COLOR_DONE : (i == current ? COLOR_CURRENT : COLOR_AHEAD));
            float left = i * (width + gap);
            canvas.drawRect(left, 0, left + width, getHeight(), paint);
        }
    }
}
