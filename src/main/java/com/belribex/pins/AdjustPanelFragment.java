package com.belribex.pins;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.cameras.pintucam.R;

public class AdjustPanelFragment extends BaseFragment {
    ControlListener listener;
    private int maxRadius = 0;
    private int maxOffset = 0;
    private int radiusValue = 0;
    private int offsetValue = 0;
    private float radiusRatio = 0.0f;
    private float offsetRatio = 0.0f;
    private boolean radiusTouched = false;
    private boolean offsetTouched = false;
    private boolean isLocked = false;
    private SeekBar radiusSeekBar;
    private SeekBar offsetSeekBar;
    private SeekBar opacitySeekBar;
    private SeekBar hueSeekBar;
    private SeekBar saturationSeekBar;
    private View panelOne;
    private View panelTwo;
    private View panelThree;
    private View lockedPanelOne;
    private View lockedPanelTwo;

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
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
        this.radiusSeekBar = (SeekBar) view.findViewById(R.id.gz);
        this.offsetSeekBar = (SeekBar) view.findViewById(R.id.h0);
        this.opacitySeekBar = (SeekBar) view.findViewById(R.id.gy);
        this.hueSeekBar = (SeekBar) view.findViewById(R.id.gx);
        this.saturationSeekBar = (SeekBar) view.findViewById(R.id.h1);
    }

    @Override
    protected final void initData() {
        this.radiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                float progress = (float) value / 100.0F;
                float radius = (float) ((int) ((float) AdjustPanelFragment.this.maxRadius * progress));
                if (AdjustPanelFragment.this.maxRadius == 0) {
                    radius = progress;
                }

                AdjustPanelFragment.this.radiusRatio = radius;
                if (AdjustPanelFragment.this.listener != null) {
                    AdjustPanelFragment.this.listener.onRadiusChanged(radius);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                AdjustPanelFragment.this.radiusTouched = true;
            }
        });
        this.offsetSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                float progress = (float) value / 100.0F;
                float offset = (float) ((int) ((float) AdjustPanelFragment.this.maxOffset * progress));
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
        this.opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                if (AdjustPanelFragment.this.listener != null) {
                    AdjustPanelFragment.this.listener.onOpacityChanged((float) value);
                }

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        this.hueSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                if (AdjustPanelFragment.this.listener != null) {
                    AdjustPanelFragment.this.listener.onHueChanged(value);
                }

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        this.saturationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                if (AdjustPanelFragment.this.listener != null) {
                    AdjustPanelFragment.this.listener.onSaturationChanged(value);
                }

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public final void refreshSeekBars() {
        if (this.radiusTouched) {
            if (this.listener != null) {
                this.listener.onRadiusChanged(this.radiusRatio);
            }
        } else {
            this.maxRadius = dpToPx(this.getActivity(), 36.0F);
            this.radiusValue = (int) (this.maxRadius * 0.26);
            this.radiusSeekBar.setProgress((int) ((float) (this.radiusValue * 100) / (float) this.maxRadius));
        }

        if (this.offsetTouched) {
            if (this.listener != null) {
                this.listener.onOffsetChanged(this.offsetRatio);
            }
        } else {
            this.maxOffset = dpToPx(this.getActivity(), 16.0F);
            this.offsetValue = (int) (this.maxOffset * 0.2);
            this.offsetSeekBar.setProgress((int) ((float) (this.offsetValue * 100) / (float) this.maxOffset));
        }
    }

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
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public interface ControlListener {
        void onRadiusChanged(float radius);

        void onHueChanged(int hue);

        void onOffsetChanged(float offset);

        void onSaturationChanged(int saturation);

        void onOpacityChanged(float opacity);
    }
}
