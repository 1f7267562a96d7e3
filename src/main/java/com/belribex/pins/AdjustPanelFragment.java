/*
 * Turns five seek bars into layout adjustments that are forwarded to a ControlListener. Margin and
 * offset progress is scaled by a pixel maximum, or sent as progress / 100 while that maximum is
 * still zero. Corner radius and both shadow bars pass their raw progress. refreshSeekBars must run
 * after onCreateView has attached the listeners, because it either resends the value from a
 * finished drag or sets default positions whose change callbacks deliver the first values.
 * setLocked swaps three editing panels for two locked panels.
 */
package com.belribex.pins;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.cameras.pintucam.R;

public class AdjustPanelFragment extends BaseFragment {
    /**
     * Receives every change. Each callback checks it for null first, so the bars still work when
     * no listener is set.
     */
    ControlListener listener;
    /**
     * Pixel ceilings for margin and offset. They stay zero until refreshSeekBars sets them, and
     * while zero the change handlers send progress / 100 instead of pixels.
     */
    private int maxMargin = 0;
    private int maxOffset = 0;
    /**
     * Default pixel values, used by refreshSeekBars only to work out the initial bar positions.
     */
    private int marginValue = 0;
    private int offsetValue = 0;
    /**
     * Last value sent to onMarginChanged or onOffsetChanged, which refreshSeekBars replays once
     * the bar has been dragged.
     */
    private float marginRatio = 0.0f;
    private float offsetRatio = 0.0f;
    /**
     * Set when the user releases a bar. From then on refreshSeekBars keeps the user's value
     * instead of restoring the defaults.
     */
    private boolean marginTouched = false;
    private boolean offsetTouched = false;
    private boolean isLocked = false;
    private SeekBar marginSeekBar;
    private SeekBar offsetSeekBar;
    private SeekBar cornerRadiusSeekBar;
    private SeekBar shadowSizeSeekBar;
    private SeekBar shadowAlphaSeekBar;
    private View panelOne;
    private View panelTwo;
    private View panelThree;
    private View lockedPanelOne;
    private View lockedPanelTwo;

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        // Views are looked up before the listeners are attached, because initData dereferences
        // every seek bar field.
        View view = layoutInflater.inflate(R.layout.b2, viewGroup, false);
        initViews(view);
        initData();
        return view;
    }

    @Override
    protected final void initViews(View view) {
        this.panelOne = view.findViewById(R.id.ev);
        this.panelTwo = view.findViewById(R.id.ew);
        this.panelThree = view.findViewById(R.id.eu);
        this.lockedPanelOne = view.findViewById(R.id.es);
        this.lockedPanelTwo = view.findViewById(R.id.ey);
        this.marginSeekBar = (SeekBar) view.findViewById(R.id.gz);
        this.offsetSeekBar = (SeekBar) view.findViewById(R.id.h0);
        this.cornerRadiusSeekBar = (SeekBar) view.findViewById(R.id.gy);
        this.shadowSizeSeekBar = (SeekBar) view.findViewById(R.id.gx);
        this.shadowAlphaSeekBar = (SeekBar) view.findViewById(R.id.h1);
    }

    @Override
    protected final void initData() {
        this.marginSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                float progress = (float) value / 100.0F;
                // Example: with maxMargin 72, progress 25 gives 0.25 and (int)(72 * 0.25) = 18, so
                // the listener receives 18.0. The int cast drops fractional pixels.
                float margin = (int) (AdjustPanelFragment.this.maxMargin * progress);
                // With no maximum yet, the cast above would always give 0, so the fraction itself
                // is sent instead; for example, progress 50 sends 0.5.
                if (AdjustPanelFragment.this.maxMargin == 0) {
                    margin = progress;
                }

                AdjustPanelFragment.this.marginRatio = margin;
                if (AdjustPanelFragment.this.listener != null) {
                    AdjustPanelFragment.this.listener.onMarginChanged(margin);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only a finished user drag reaches this callback, so the seeding done by
                // setProgress in refreshSeekBars never marks the bar as touched.
                AdjustPanelFragment.this.marginTouched = true;
            }
        });
        this.offsetSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                float progress = (float) value / 100.0F;
                // Same scaling as the margin bar: with maxOffset 32, progress 18 gives (int)(32 *
                // 0.18) = (int)5.76 = 5.
                float offset = (int) (AdjustPanelFragment.this.maxOffset * progress);
                if (AdjustPanelFragment.this.maxOffset == 0) {
                    offset = progress;
                }

                AdjustPanelFragment.this.offsetRatio = offset;
                if (AdjustPanelFragment.this.listener != null) {
                    AdjustPanelFragment.this.listener.onOffsetChanged(offset);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                AdjustPanelFragment.this.offsetTouched = true;
            }
        });
        this.cornerRadiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                // Corner radius, shadow size and shadow alpha all send the raw progress value,
                // unscaled.
                if (AdjustPanelFragment.this.listener != null) {
                    AdjustPanelFragment.this.listener.onCornerRadiusChanged(value);
                }

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        this.shadowSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                if (AdjustPanelFragment.this.listener != null) {
                    AdjustPanelFragment.this.listener.onShadowSizeChanged(value);
                }

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        this.shadowAlphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                if (AdjustPanelFragment.this.listener != null) {
                    AdjustPanelFragment.this.listener.onShadowAlphaChanged(value);
                }

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public final void refreshSeekBars() {
        // For a touched bar, the stored value is resent so that the current listener gets the
        // user's choice without the bar moving.
        if (this.marginTouched) {
            if (this.listener != null) {
                this.listener.onMarginChanged(this.marginRatio);
            }
        } else {
            // Worked example at density 2: maxMargin = (int)(72 + 0.5) = 72, marginValue =
            // (int)(72 * 0.26) = 18, and progress = (int)(1800 / 72) = 25. The resulting change
            // callback then sends 18.0.
            this.maxMargin = dpToPx(this.getActivity(), 36.0F);
            this.marginValue = (int) (this.maxMargin * 0.26);
            // setProgress triggers onProgressChanged only when the position actually changes, so
            // nothing is sent if the bar already sits at 25.
            this.marginSeekBar.setProgress((int) ((float) (this.marginValue * 100) / this.maxMargin));
        }

        if (this.offsetTouched) {
            if (this.listener != null) {
                this.listener.onOffsetChanged(this.offsetRatio);
            }
        } else {
            this.maxOffset = dpToPx(this.getActivity(), 16.0F);
            // At density 2: maxOffset = (int)(32 + 0.5) = 32, offsetValue = (int)(32 * 0.2) = 6,
            // and progress = (int)(600 / 32) = 18. The callback then sends (int)(32 * 0.18) = 5,
            // one pixel below offsetValue because of the two truncations.
            this.offsetValue = (int) (this.maxOffset * 0.2);
            this.offsetSeekBar.setProgress((int) ((float) (this.offsetValue * 100) / this.maxOffset));
        }
    }

    /**
     * The panel fields are assigned in initViews, so this must only be called after the view has
     * been created.
     */
    public final void setLocked(boolean lock) {
        this.isLocked = lock;
        if (this.isLocked) {
            this.panelOne.setVisibility(View.GONE);
            this.panelTwo.setVisibility(View.GONE);
            this.panelThree.setVisibility(View.GONE);
            this.lockedPanelOne.setVisibility(View.VISIBLE);
            this.lockedPanelTwo.setVisibility(View.VISIBLE);
        } else {
            this.panelOne.setVisibility(View.VISIBLE);
            this.panelTwo.setVisibility(View.VISIBLE);
            this.panelThree.setVisibility(View.VISIBLE);
            this.lockedPanelOne.setVisibility(View.GONE);
            this.lockedPanelTwo.setVisibility(View.GONE);
        }

    }

    private static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel; for
        // example, 3dp at density 1.5 gives 4.5 + 0.5, cast to 5 rather than 4.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Margin and offset carry either pixels or a 0–1 fraction, as described above. The other three
     * callbacks carry raw progress.
     */
    public interface ControlListener {
        void onMarginChanged(float margin);

        void onShadowSizeChanged(int shadowSize);

        void onOffsetChanged(float offset);

        void onShadowAlphaChanged(int shadowAlpha);

        void onCornerRadiusChanged(float percent);
    }
}
