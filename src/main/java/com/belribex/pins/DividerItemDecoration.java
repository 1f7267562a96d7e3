/*
 * Draws thin dark lines between the items of a RecyclerView. The constructor builds one
 * translucent rectangle drawable and fixes the orientation at vertical. For each item,
 * getItemOffsets reserves space the size of that drawable below the item, and onDraw then paints
 * the drawable into that gap, going through drawVertical or drawHorizontal according to the
 * orientation. Both methods read the same drawable, so changes one makes to its alpha or bounds
 * carry over to later draws.
 */
package com.belribex.pins;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表分割线
 *
 */
public final class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;//分隔线图片
    private int orientation;//列表方向

    public DividerItemDecoration(Context context) {

        // Divider thickness, the result of DensityUtil.dpToPx for 0.5.
        int height = DensityUtil.dpToPx(context, 0.5f);

        DrawableFactory.GradientDrawableBuilder builder = DrawableFactory.gradientBuilder();
        builder.shape = GradientDrawable.RECTANGLE;
        divider = builder
                .setSolidColor("#3f3f42")
                .setSize(1, height)
                .build();

        // Alpha 50 of 255 makes the line faint. drawHorizontal sets 117 on this same drawable, and
        // that value stays for later draws.
        divider.setAlpha(50);

        orientation = LinearLayoutManager.VERTICAL;
    }

    // 来设置我们的列表项的布局偏移量（用矩形重载）
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The item gets an empty band below it the size of the divider, so the line drawn in
        // onDraw lies in that band and does not cover the next item.
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight()); //下、右间距（线条的高度，线条的宽度）
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(canvas, parent);
        } else {
            drawHorizontal(canvas, parent);
        }
    }

    private void drawVertical(android.graphics.Canvas canvas, RecyclerView parent) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();// 得到Item控件的宽度；
        int childCount = parent.getChildCount();// 得到列表项的数目
        // The loop stops one short of childCount, so no divider is drawn under the last attached
        // child; with 5 children, lines go under indices 0 to 3.
        for (int i = 0; i < childCount - 1; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            // The line starts just past the child's bottom margin, which is where the band
            // reserved by getItemOffsets begins.
            int top = child.getBottom() + params.bottomMargin;// 绘图控件的底线high值
            int bottom = top + divider.getIntrinsicHeight();// 分隔线的绘制的高度

            // left is recomputed for each child as the parent's left padding plus the result of
            // dpToPx for 95, replacing the value set above, so the line is indented on the left
            // and runs to the right padding edge.
            left = parent.getPaddingLeft() + DensityUtil.dpToPx(parent.getContext(), 95);
            divider.setBounds(left, top, right, bottom);// 设置分隔线的位置
            divider.draw(canvas);
        }
    }

    private void drawHorizontal(Canvas canvas, RecyclerView parent) {
        int top = parent.getPaddingTop();
        int bottom = parent.getHeight() - parent.getPaddingBottom();
        int childCount = parent.getChildCount();

        // Unlike drawVertical, this loop puts a line after every attached child, the last one
        // included.
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            //每一个列表项设置下一个列表项的布局外边距对象。
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            int left = child.getRight() + params.rightMargin;
            int right = left + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.setAlpha(117);
            divider.draw(canvas);
        }
    }
}
