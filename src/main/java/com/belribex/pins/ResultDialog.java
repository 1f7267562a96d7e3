/*
 * Dialog whose layout, styling and buttons depend on the integer mode given to the constructor,
 * with all setup done in onCreate, so the mode is fixed before the dialog first shows. Backgrounds
 * come from DrawableFactory gradient builders and are applied to views found by id. Presses and
 * timers report through the public listener, which is checked for null at each use and can be set
 * any time before then. Modes 3 to 6 also record the payment as done with PaymentValidator as soon
 * as the dialog is created. Mode 4 closes itself after two seconds, and mode 6 closes when an
 * animation that starts two seconds in has finished.
 */
package com.belribex.pins;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cameras.pintucam.R;

public final class ResultDialog extends Dialog {
    public DialogListener listener;
    private Context context;
    /**
     * The default 1 is always replaced, since the only constructor assigns mode.
     */
    private int mode = 1;

    public ResultDialog(Context context, int mode) {
        super(context, R.style.dq);
        this.context = context;
        this.mode = mode;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A mode outside 1 to 6 matches no case, so no content view is set.
        switch (mode) {
            case 1:
                setContentView(R.layout.ag);
                LinearLayout llyDialogRoot = (LinearLayout) findViewById(R.id.eq);
                DrawableFactory.gradientBuilder()
                        .setSolidColor("#ffffff")
                        .setCornerRadius(context, 10).applyTo(llyDialogRoot);

                TextView txtExit = (TextView) findViewById(R.id.iz);
                DrawableFactory.gradientBuilder()
                        .setSolidColor("#ffffff")
                        .setCornerRadius(context, 50)
                        .setStroke(context, 0.5f, "#b7b9bb")
                        .applyTo(txtExit);
                // Here cancel is reported before dismissing; the close button of modes 3 and 5
                // does it the other way round.
                txtExit.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public final void onClick(View view) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                        dismiss();
                    }
                });
                TextView txtBind = (TextView) findViewById(R.id.iw);
                DrawableFactory.gradientBuilder()
                        .setGradient(GradientDrawable.Orientation.LEFT_RIGHT,
                                context.getResources().getColor(R.color.a5),
                                context.getResources().getColor(R.color.a4))
                        .setCornerRadius(context, 50).applyTo(txtBind);
                // Confirm does not dismiss the dialog; closing it is left to the listener.
                txtBind.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        if (listener != null) {
                            listener.onConfirm();
                        }
                    }
                });

                break;
            case 2:
                setContentView(R.layout.ae);
                LinearLayout llyResultRoot = (LinearLayout) findViewById(R.id.eq);
                DrawableFactory.gradientBuilder()
                        .setSolidColor("#ffffff")
                        .setCornerRadius(context, 10).applyTo(llyResultRoot);

                ImageView imgClose = (ImageView) findViewById(R.id.ch);
                DrawableFactory.gradientBuilder()
                        .setSolidColor("#ffffff")
                        .setCornerRadius(context, 50).applyTo(imgClose);
                imgClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                        dismiss();
                    }
                });
                // The two choices report 1 and 2 through onSelect and leave the dialog open.
                findViewById(R.id.ex).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        if (listener != null) {
                            listener.onSelect(1);
                        }
                    }
                });
                findViewById(R.id.f1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        if (listener != null) {
                            listener.onSelect(2);
                        }
                    }
                });

                // The text is replaced only when verification passes and no puid is stored;
                // otherwise the layout's own text stays.
                boolean paymentDone = PaymentValidator.verify(
                        context, PinsStrings.titleText, PinsStrings.descriptionText);
                if (paymentDone && PaymentValidator.getPuid(context).equals(""))
                    ((TextView) findViewById(R.id.ix)).setText(context.getString(R.string.bm));
                break;
            case 3:
            case 5:
                // Recorded before the layout is set, so it is stored even if a later step throws.
                PaymentValidator.markPaymentDone(context);
                setContentView(R.layout.ad);
                LinearLayout llyPayResultRoot = (LinearLayout) findViewById(R.id.eq);
                DrawableFactory.gradientBuilder()
                        .setSolidColor("#ffffff").setCornerRadius(context, 10).applyTo(llyPayResultRoot);
                ImageView payImgClose = (ImageView) findViewById(R.id.ch);
                DrawableFactory.gradientBuilder()
                        .setSolidColor("#ffffff").setCornerRadius(context, 50).applyTo(payImgClose);
                payImgClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        dismiss();
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                });
                findViewById(R.id.ex).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        if (listener != null) {
                            listener.onSelect(1);
                        }
                    }
                });
                findViewById(R.id.f1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        if (listener != null) {
                            listener.onSelect(2);
                        }
                    }
                });

                // Mode 5 shares mode 3's layout and buttons and differs only in this text.
                if (mode == 5)
                    ((TextView) findViewById(R.id.j0))
                            .setText(context.getResources().getString(R.string.bt));
                break;
            case 4:
                PaymentValidator.markPaymentDone(context);
                setContentView(R.layout.ah);
                // Not cancelable, so the back key cannot close it and only the delayed task below
                // does.
                setCancelable(false);
                LinearLayout llyNoAdRoot = (LinearLayout) findViewById(R.id.eq);
                DrawableFactory.gradientBuilder()
                        .setSolidColor("#F6ffffff").setCornerRadius(context, 10).applyTo(llyNoAdRoot);

                // Handler() binds to the looper of the thread running onCreate; after 2000 ms the
                // task dismisses first and then reports onCancel.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        dismiss();
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                }, 2000L);
                break;
            case 6:
                PaymentValidator.markPaymentDone(context);
                setContentView(R.layout.af);

                final View container = findViewById(R.id.a7);
                final View panel = findViewById(R.id.ec);

                DrawableFactory.gradientBuilder()
                        .setSolidColor("#ffffff").setCornerRadius(context, 5).applyTo(panel);

                // The 2000 ms wait starts when this is posted on the panel, but the dialog closes
                // only when the container's animation ends, so the total time is two seconds plus
                // the animation's length.
                panel.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Animation anim = AnimationUtils.loadAnimation(container.getContext(),
                                R.anim.p);
                        anim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                dismiss();
                                if (listener != null) {
                                    listener.onCancel();
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        container.startAnimation(anim);
                    }
                }, 2000L);
                break;
        }
    }

    public interface DialogListener {
        void onConfirm();

        void onCancel();

        void onSelect(int mode);
    }
}
