/*
 * Shows a bubble with a SeekBar's current value above its thumb, as a separate window added
 * through WindowManager. showTip creates the window parameters and the TextView when they are
 * missing, places the bubble and grows it in. updateTip moves and retexts it only while the view
 * exists. hideTip fades it out after a delay and removes it, unless a later showTip cancels the
 * fade.
 */
package com.belribex.pins;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * 滑动条顶部气泡
 */
public final class SeekBarTip
{

    /**
     * 内容
     */
    private TextView tipView;

    /**
     * 窗口参数
     */
    private WindowManager windowManager;
    /**
     * Shared by every update: x is recomputed each time, while height and y are set only once,
     * together with location.
     */
    private WindowManager.LayoutParams layoutParams;

    /**
     * 控件位置
     */
    private int[] location;

    /**
     * 隐藏动画
     */
    private AnimatorSet hideAnimator;

    /**
     * 更新
     *
     * @param seekBar seekBar
     * @param value   value
     */
    public void updateTip(SeekBar seekBar, int value)
    {

        // Does nothing until showTip has made the view, which also means windowManager is set.
        if (this.tipView != null)
        {
            //更新布局参数
            this.updateLayoutParams(seekBar, value);
            this.windowManager.updateViewLayout(this.tipView, this.layoutParams);
            //更新值
            this.tipView.setText(String.valueOf(value));
        }
    }

    /**
     * 显示Tip
     *
     * @param seekBar seekBar
     */
    public final void showTip(SeekBar seekBar)
    {

        Context context = seekBar.getContext();
        int value = seekBar.getProgress();

        //init param and view
        if (this.windowManager == null)
        {
            this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            this.layoutParams = new WindowManager.LayoutParams();
            this.layoutParams.flags =
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager
                            .LayoutParams.FLAG_NOT_TOUCH_MODAL;    //允许点击事件击穿
            this.layoutParams.gravity = Gravity.TOP | Gravity.START;
            this.layoutParams.format = PixelFormat.TRANSLUCENT;
            this.layoutParams.windowAnimations = 0;
        }

        //update layoutParams
        this.updateLayoutParams(seekBar, value);

        // A new view is made after removeTip has cleared the old one. It starts transparent at
        // half scale so animateShow can grow it in.
        if (this.tipView == null)
        {

            this.tipView = new TextView(context);
            this.tipView.setTextColor(Color.parseColor("#4b4e5e"));
            this.tipView.setTextSize(13.0f);
            this.tipView.setGravity(Gravity.CENTER);
            this.tipView.setScaleX(0.5f);
            this.tipView.setScaleY(0.5f);
            this.tipView.setAlpha(0f);

            com.belribex.pins.DrawableFactory.GradientDrawableBuilder builder
                    = com.belribex.pins.DrawableFactory.gradientBuilder().setSolidColor("#f2ffffff");
            builder.radius =
                    dpToPx(context, 16.0f);
            builder.setStroke(seekBar.getContext(), 0.2f, "#f2eaeaea").applyTo(this.tipView);
            this.windowManager.addView(this.tipView, this.layoutParams);
        }

        this.tipView.setText(String.valueOf(value));
        this.animateShow();
    }

    /**
     * 更新布局参数
     *
     * @param seekBar seekBar
     * @param value   value
     */
    private void updateLayoutParams(SeekBar seekBar, int value)
    {

        //update view content size and location
        int contentWidth = this.getTipWidth(seekBar);
        // Track width times value over max, plus the left padding, minus half the bubble width
        // centres the bubble on the thumb. With width 400, paddings of 20, max 100, value 50 and a
        // 32 px bubble: 360 * 50 / 100 + 20 - 16 = 184. A getMax() of 0 makes the division throw.
        int contentMargin = (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar
                .getPaddingRight()) * value / seekBar.getMax() + seekBar.getPaddingLeft() -
                contentWidth / 2;

        this.layoutParams.width = contentWidth;
        this.layoutParams.x = contentMargin;

        //update window location(do it once)
        if (this.location == null)
        {

            // A height of 32 dp placed 37 dp above the bar's top leaves a 5 dp gap, and location
            // is never refreshed afterwards.
            this.layoutParams.height = this.dpToPx(seekBar.getContext(), 32.0f);

            this.location = new int[2];
            seekBar.getLocationInWindow(this.location);
            this.layoutParams.y = location[1] - this.dpToPx(seekBar.getContext(), 37.0f);

        }
        // x was reset to the bar-relative offset above, so the bar's window x is added on every
        // call.
        this.layoutParams.x += this.location[0];
    }

    /**
     * 内容区域宽度
     *
     * @param seekBar seekBar
     * @return content Width
     */
    private static int getTipWidth(SeekBar seekBar)
    {

        // Width grows with the digit count: 27 dp below 10, 32 dp below 100 and 37 dp otherwise.
        // Negative values fall in the first case.
        int value = seekBar.getProgress();
        if (value < 10)
        {
            return dpToPx(seekBar.getContext(), 27.0f);
        }
        else if (value < 100)
        {
            return dpToPx(seekBar.getContext(), 32.0f);
        }
        else
        {
            return dpToPx(seekBar.getContext(), 37.0f);
        }
    }

    /**
     * 单位转化
     *
     * @param context 上下文
     * @param value   dp
     * @return px
     */
    private static int dpToPx(Context context, float value)
    {
        // Adds 0.5 before truncating so the result rounds: 27 dp at density 1.5 gives 41 px.
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 移除TIP
     */
    final void removeTip()
    {

        if (this.tipView != null)
        {

            // Removal errors are swallowed, and tipView is cleared so the next showTip builds a
            // new view.
            this.tipView.setVisibility(View.INVISIBLE);
            try
            {
                this.windowManager.removeView(this.tipView);
            }
            catch (Exception ignored)
            {

            }
            this.tipView = null;
        }
    }

    /**
     * 显示Tip
     */
    private void animateShow()
    {

        if (tipView == null)
        {
            return;
        }

        //取消隐藏动画
        if (this.hideAnimator != null)
        {
            // Cancelling the pending hide stops its listener from removing the view. The show then
            // starts from the current alpha and scale.
            this.hideAnimator.cancel();
        }
        //view动画
        ObjectAnimator alpha = ObjectAnimator.ofFloat(this.tipView, "alpha",
                this.tipView.getAlpha(), 0.95f);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(this.tipView, "scaleX",
                this.tipView.getScaleX(), 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(this.tipView, "scaleY",
                this.tipView.getScaleY(), 1f);
        AnimatorSet showAnimator = new AnimatorSet();
        showAnimator.setDuration(100);
        showAnimator.play(alpha).with(scaleX).with(scaleY);
        showAnimator.start();
    }

    /**
     * 隐藏动画
     */
    public final void hideTip()
    {

        if (this.tipView == null)
        {
            return;
        }

        //view动画
        ObjectAnimator alpha = ObjectAnimator.ofFloat(this.tipView, "alpha",
                this.tipView.getAlpha(), 0f);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(this.tipView, "scaleX",
                this.tipView.getScaleX(), 0.5f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(this.tipView, "scaleY",
                this.tipView.getScaleY(), 0.5f);
        this.hideAnimator = new AnimatorSet();
        this.hideAnimator.setDuration(200L);
        this.hideAnimator.playTogether(alpha, scaleX, scaleY);
        // The bubble stays for 400 ms, then fades to 0 and shrinks to half over 200 ms.
        this.hideAnimator.setStartDelay(400L);
        this.hideAnimator.addListener(new Animator.AnimatorListener()
        {

            // Needed because a cancelled Animator still calls onAnimationEnd after
            // onAnimationCancel. The flag is reset when the set starts.
            private boolean cancelled;

            @Override
            public void onAnimationStart(Animator animation)
            {
                this.cancelled = false;
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                if (!this.cancelled)
                {
                    removeTip();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {
                this.cancelled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {

            }

        });
        this.hideAnimator.start();
    }
}
