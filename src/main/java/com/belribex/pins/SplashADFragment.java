/*
 * Shows a full-screen interstitial ad image in a frameless dialog and acts on taps according to
 * the ad's link type. newInstance flattens the ad result into string arguments, onCreate reads
 * them back into fields, and onViewCreated styles the close button and starts loading the image.
 * When the image arrives and statistics are enabled, a show event is reported. A tap on the image
 * reports a click, opens the link by type and dismisses the dialog, while the close button only
 * dismisses.
 */
package com.belribex.pins;

import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cameras.pintucam.R;
import com.belribex.anycam.binding.PaymentActivity;
import com.belribex.pins.api.entity.PinsADResult;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

public class SplashADFragment extends DialogFragment {
    @BindView(R.id.af)
    ImageView close;

    @BindView(R.id.d0)
    ImageView ad;


    private String imageUrl;

    /**
     * 1 turns on stat reporting (see isStatAdEnabled); any other value turns it off.
     */
    private int isStatAd = 0;
    private String imageId;
    private String linkType;
    private String linkId;


    public SplashADFragment() {
        super();
    }

    public static SplashADFragment newInstance(PinsADResult pinsADResult) {
        SplashADFragment fragment = new SplashADFragment();
        // The dialog style has to be in place before the dialog is created, so it is set here on
        // the fresh instance.
        fragment.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.dr);
        Bundle args = new Bundle();
        PinsADResult.InterstitialBean interstitialBean = null;
        if (pinsADResult != null) {
            interstitialBean = pinsADResult.getInterstitial();
        }
        // Every key gets a value even when there is no interstitial: "0" disables stats and the
        // other keys become empty strings. onCreate therefore sees the same keys either way.
        args.putString("is_stat_ad", interstitialBean != null ? interstitialBean.getIsStatAd() : "0");
        args.putString("image_url", interstitialBean != null ? interstitialBean.getImage() : "");
        args.putString("image_id", interstitialBean != null ? interstitialBean.getId() : "");
        args.putString("link_type", interstitialBean != null ? interstitialBean.getLinkType() : "");
        args.putString("link_id", interstitialBean != null ? interstitialBean.getLinkId() : "");
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bb, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadAd();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The flag travels as a string and is parsed here. The "0" fallback from newInstance
            // yields 0, which disables stats.
            isStatAd = Integer.parseInt(getArguments().getString("is_stat_ad", "0"));
            imageUrl = getArguments().getString("image_url", "");
            imageId = getArguments().getString("image_id", "");
            linkId = getArguments().getString("link_id", "");
            linkType = getArguments().getString("link_type", "");
        }
    }

    private static final String TAG = "SplashADFragment";

    /**
     * Runs from onViewCreated, after ButterKnife has bound close and ad.
     */
    private void loadAd() {
        DrawableFactory.GradientDrawableBuilder builder = DrawableFactory.gradientBuilder();
        builder.shape = GradientDrawable.OVAL;
        // Gives the close button a transparent oval with a white outline of width 1.
        builder
                .setSolidColor(Color.TRANSPARENT)
                .setStroke(getActivity(), 1, Color.parseColor("#ffffff"))
                .applyTo(close);


        // Glide loads the image asynchronously, tied to this fragment's lifecycle. The show event
        // is reported only once the drawable is ready, not when loading starts.
        Glide.with(this).load(imageUrl).into(new SimpleTarget<GlideDrawable>() {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> token) {
                setAdDrawable(resource);
            }
        });

    }

    private void setAdDrawable(GlideDrawable resource) {
        ad.setImageDrawable(resource);
        if (isStatAdEnabled()) {
            // The device id is looked up for each event rather than cached. The same constant 1 is
            // passed in the show, click and download reports.
            String did = DeviceIds.getDid(getActivity(), "com.belribex");
            StatsReporter.reportAdShow(1, imageId, did);
        }
    }

    private boolean isStatAdEnabled() {
        return isStatAd == 1;
    }


    @OnClick(R.id.d0)
    public void adClick() {

        if (isStatAdEnabled()) {
            String did = DeviceIds.getDid(getActivity(), "com.belribex");
            StatsReporter.reportAdClick(1, imageId, did);
        }

        // linkType "1" opens linkId in WebActivity, carrying the ad id and stat flag when stats
        // are on. "2" hands linkId as a URI to any app that handles ACTION_VIEW, "3" downloads
        // linkId through DownLoadService after an optional download report, and "4" opens
        // PaymentActivity. Any other value does nothing except the dismiss below.
        switch (linkType) {
            case "1":
                if (isStatAdEnabled()) {
                    WebActivity.startWithAd(getActivity(), linkId, imageId, isStatAd);
                } else {
                    WebActivity.start(getActivity(), linkId);
                }
                break;
            case "2":
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(linkId);
                intent.setData(content_url);
                // resolveActivity returns null when no installed app can view the URI, and
                // startActivity would then throw ActivityNotFoundException. The intent is
                // therefore started only when a handler exists.
                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(intent);
                }
                break;
            case "3":
                if (isStatAdEnabled()) {
                    String did = DeviceIds.getDid(getActivity(), "com.belribex");
                    StatsReporter.reportAdDownload(1, imageId, did);
                }
                DownLoadService.start(getActivity(), linkId, "", false, isStatAd, 1, imageId);
                break;
            case "4":
                PaymentActivity.launch(getActivity(), "从AD");
                break;
        }
        // Runs after whichever branch was taken, so every tap on the ad closes the dialog.
        getDialog().dismiss();
    }

    @OnClick(R.id.af)
    public void closeClick() {
        getDialog().dismiss();
    }
}
