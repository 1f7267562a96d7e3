// Stand-in for magicindicator's line indicator (LinePagerIndicator), under the app's renamed name:
// a 3dp line along the bottom, as wide as the selected title, sliding to the next title while the pager
// scrolls. With several colours, page i uses colour i modulo their count.
package com.belribex.pins;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class LineIndicator extends View implements IndicatorLine {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ArgbEvaluator evaluator = new ArgbEvaluator();
    private final float lineHeight;
    private int[] colors = new int[]{0xff000000};
    private List<Rect> titleBounds = new ArrayList<Rect>();
    private int position;
    private float positionOffset;

    public LineIndicator(Context context) {
        super(context);
        lineHeight = 3 * context.getResources().getDisplayMetrics().density;
    }

    public void setColors(int... colors) {
        this.colors = colors;
        invalidate();
    }

    @Override
    public void setTitleBounds(List<Rect> bounds) {
        titleBounds = bounds;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset) {
        this.position = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (titleBounds.isEmpty()) {
            return;
        }
        int current = Math.min(position, titleBounds.size() - 1);
        int next = Math.min(position + 1, titleBounds.size() - 1);
        Rect from = titleBounds.get(current);
        Rect to = titleBounds.get(next);
        float left = from.left + (to.left - from.left) * positionOffset;
        float right = from.right + (to.right - from.right) * positionOffset;
        int fromColor = colors[current % colors.length];
        int toColor = colors[next % colors.length];
        paint.setColor((Integer) evaluator.evaluate(positionOffset, fromColor, toColor));
        canvas.drawRect(left, getHeight() - lineHeight, right, getHeight(), paint);
    }
}
