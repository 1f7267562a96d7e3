/*
 * Lets the user pick a background from solid colours, gradients or pattern images, shown in two
 * horizontal lists filled from asset files. Picks arrive as three EventBus event types while the
 * fragment is started. Each handler updates the shared startColor, endColor and selectedImage
 * fields. For a usable pick it passes a Pattern built from all three fields to PatternListener. An
 * empty text or an invalid pair instead switches the colour list between solid and gradient mode
 * and clears the fields that mode does not use, without a callback.
 */
package com.belribex.pins;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cameras.pintucam.R;
import com.belribex.pins.entity.BgColors;
import com.belribex.pins.entity.BgImg;
import com.belribex.pins.entity.Pattern;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

public class PatternPanelFragment extends BaseFragment {
    /**
     * Always false: the only constructor sets it, and nothing here changes it.
     */
    private final boolean enabled;
    RecyclerView colorList;
    RecyclerView imageList;
    BackgroundAdapter imageAdapter;
    PatternListener listener;
    private ColorAdapter colorAdapter;
    private String startColor;
    private String endColor;
    private String selectedImage;
    private final String tag;

    public PatternPanelFragment() {
        this.enabled = false;
        this.tag = PatternPanelFragment.class.getSimpleName();
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        View view = layoutInflater.inflate(com.cameras.pintucam.R.layout.b0, viewGroup, false);
        initViews(view);
        initData();
        return view;
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Events are received only between onStart and onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    public final void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected final void initViews(View view) {
        this.colorList = (RecyclerView) view.findViewById(R.id.g6);
        this.imageList = (RecyclerView) view.findViewById(R.id.g5);
        this.colorAdapter = new ColorAdapter(getActivity());
        this.colorList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        this.colorList.setAdapter(this.colorAdapter);
        this.imageAdapter = new BackgroundAdapter(getActivity());
        this.imageList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        this.imageList.setAdapter(this.imageAdapter);
        // Spacing between image items comes from a dimension resource.
        this.imageList.addItemDecoration(new SpacingItemDecoration(getResources().getDimensionPixelSize(R.dimen.de), 0));
    }

    @Override
    protected final void initData() {
        String stringContent = AssetReader.readAssetText(getActivity(), "patterns/color.json");
        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.create();
        // Gson maps the colour JSON to BgColors. Its pure and gradient lists feed the colour
        // adapter, which starts in solid mode.
        BgColors bgColors = gson.fromJson(stringContent, BgColors.class);
        this.colorAdapter.colors = bgColors.getPureColor();
        this.colorAdapter.gradients = bgColors.getGradualColor();
        this.colorAdapter.setSolidMode(true);
        // The image list is read through AssetDecryptor rather than the plain reader used for the
        // colours.
        String patternsJson = AssetDecryptor.readAssetString(getActivity(), "patterns/patterns.wf");
        // The TypeToken subclass preserves the BgImg element type for Gson.
        List<BgImg> imgList = new GsonBuilder().create().fromJson(patternsJson, new TypeToken<List<BgImg>>() {
        }.getType());
        this.imageAdapter.images = imgList;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TextHolder event) {
        // For a solid colour only startColor changes; endColor and selectedImage keep whatever
        // earlier events set.
        if (!TextUtils.isEmpty(event.text)) {
            this.startColor = event.text;
            if (this.listener != null) {
                this.listener.onPatternSelected(new Pattern(this.startColor, this.endColor, this.selectedImage));
            }
        } else {
            // An empty text switches the list to solid mode and clears the end colour and the
            // image, without notifying the listener.
            this.colorAdapter.setSolidMode(true);
            this.endColor = "";
            this.selectedImage = "";
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ValidatedPair validatedPair) {
        // A valid pair replaces both the start and end colours, while the image stays as before.
        if (validatedPair.isValid()) {
            this.startColor = validatedPair.first;
            this.endColor = validatedPair.second;
            if (this.listener != null) {
                this.listener.onPatternSelected(new Pattern(this.startColor, this.endColor, this.selectedImage));
            }
        } else {
            // An invalid pair switches the list to gradient mode and clears the image, again
            // without a callback.
            this.colorAdapter.setSolidMode(false);
            this.selectedImage = "";
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NameValuePair nameValuePair) {
        // For an image pick, value becomes the start colour and name becomes the image, and the
        // end colour is cleared.
        this.startColor = nameValuePair.value;
        this.endColor = "";
        this.selectedImage = nameValuePair.name;
        if (this.listener != null) {
            this.listener.onPatternSelected(new Pattern(this.startColor, this.endColor, this.selectedImage));
        }
    }

    /**
     * Package-private, so only classes in this package can implement it.
     */
    interface PatternListener {
        void onPatternSelected(Pattern pattern);
    }
}
