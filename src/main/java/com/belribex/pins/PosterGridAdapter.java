/*
 * Shows downloadable posters in a two-column staggered grid, sizing each card from the poster's
 * own width and height. Each bind lays out the card, loads the cover with Glide, and sets the
 * progress mask and the download icon from the bean's progress, its downloading flag and whether a
 * matching file exists on disk. Taps on the cover go to PosterListener: onPosterUse when the
 * poster's file passes the MD5 check, onPosterDownload when it is neither downloaded nor
 * downloading. The unlocked flag holds the PaymentValidator result and is rechecked on request.
 */
package com.belribex.pins;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cameras.pintucam.R;
import com.belribex.pins.api.entity.PinsPosterResult;
import com.belribex.pins.widget.LoadingMask;
import com.belribex.pins.widget.RoundFrameLayout;

import java.io.File;
import java.util.List;
import com.bumptech.glide.Glide;

public class PosterGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "awc";
    /**
     * Set by the owner; taps are ignored while it is null.
     */
    public PosterListener listener;
    private Context context;
    private int screenWidth;
    private List<PinsPosterResult.PosterBean> posters;
    public boolean unlocked;

    public interface PosterListener {
        void onPosterDownload(PinsPosterResult.PosterBean posterBean);

        void onPosterUse(PinsPosterResult.PosterBean posterBean);
    }

    final class PosterHolder extends RecyclerView.ViewHolder {
        FrameLayout container;
        ImageView cover;
        ImageView downloadIcon;
        LoadingMask loadingMask;
        RoundFrameLayout frame;

        PosterHolder(View view) {
            super(view);
            this.container = (FrameLayout) view.findViewById(R.id.ei);
            this.frame = (RoundFrameLayout) view.findViewById(R.id.e6);
            this.cover = (ImageView) view.findViewById(R.id.ds);
            this.downloadIcon = (ImageView) view.findViewById(R.id.d_);
            this.loadingMask = (LoadingMask) view.findViewById(R.id.f4);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new PosterHolder(LayoutInflater.from(this.context).inflate(R.layout.br, viewGroup, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // A null list, a position past the end or a null bean leaves the recycled holder
        // untouched.
        if (this.posters != null && this.posters.size() > position) {
            final PinsPosterResult.PosterBean posterBean = this.posters.get(position);
            if (posterBean != null) {
                int width = posterBean.getWidth();
                // Height over width of the source poster, which keeps the poster's shape in the
                // card.
                float aspectRatio = ((float) posterBean.getHeight()) / ((float) width);
                int margin = DensityUtil.dpToPx(this.context, 5.0f);
                // For example, a 1080-pixel screen with a 15-pixel margin and a 600x900 poster
                // gives width 540 - 15 = 525 and height (int)(525 * 1.5) - 15 = 772.
                int itemWidth = (this.screenWidth / 2) - margin;
                int itemHeight = ((int) (itemWidth * aspectRatio)) - margin;
                PosterHolder posterHolder = (PosterHolder) viewHolder;
                StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) posterHolder.container.getLayoutParams();
                layoutParams.width = itemWidth;
                layoutParams.height = itemHeight;
                posterHolder.container.setLayoutParams(layoutParams);
                FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) posterHolder.frame.getLayoutParams();
                frameParams.width = itemWidth;
                frameParams.height = itemHeight;
                posterHolder.frame.setLayoutParams(frameParams);
                FrameLayout.LayoutParams coverParams = (FrameLayout.LayoutParams) posterHolder.cover.getLayoutParams();
                coverParams.width = itemWidth;
                coverParams.height = itemHeight;
                posterHolder.cover.setLayoutParams(coverParams);
                FrameLayout.LayoutParams iconParams = (FrameLayout.LayoutParams) posterHolder.downloadIcon.getLayoutParams();
                // Puts the icon 39.5 dp in from the card's right edge and 40 dp up from its
                // bottom, using margins measured from the top-left.
                iconParams.leftMargin = itemWidth - DensityUtil.dpToPx(this.context, 39.5f);
                iconParams.topMargin = itemHeight - DensityUtil.dpToPx(this.context, 40.0f);
                posterHolder.downloadIcon.setLayoutParams(iconParams);
                String image = posterBean.getImage();
                if (image != null) {
                    Glide.with(this.context).load(image).centerCrop().dontAnimate().placeholder(new ColorDrawable(-2431758)).into(posterHolder.cover);
                }
                int progress = posterBean.getProgress();
                // Progress below 100 shows the mask with that value; at 100 or more the mask is
                // hidden.
                if (progress < 100) {
                    posterHolder.loadingMask.setVisibility(View.VISIBLE);
                    posterHolder.loadingMask.setProgress(progress);
                } else {
                    posterHolder.loadingMask.setVisibility(View.GONE);
                }
                // A bean that is not downloading always hides the mask, whatever the progress, and
                // shows the icon only when no verified file exists; while a download runs, the
                // icon keeps the recycled holder's visibility.
                if (!posterBean.isDownloading()) {
                    posterHolder.loadingMask.setVisibility(View.GONE);
                    if (isDownloaded(posterBean)) {
                        posterHolder.downloadIcon.setVisibility(View.GONE);
                    } else {
                        posterHolder.downloadIcon.setVisibility(View.VISIBLE);
                    }
                }
                // A new listener is set on each bind and captures this bean, so a recycled cover
                // acts on the poster last bound to it; a tap while a download runs and no verified
                // file exists does nothing.
                posterHolder.cover.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        if (PosterGridAdapter.this.listener != null) {
                            if (PosterGridAdapter.this.isDownloaded(posterBean)) {
                                PosterGridAdapter.this.listener.onPosterUse(posterBean);
                            } else if (!posterBean.isDownloading()) {
                                PosterGridAdapter.this.listener.onPosterDownload(posterBean);
                            }
                        }
                    }
                });
            }
        }
    }

    public PosterGridAdapter(Context context, List<PinsPosterResult.PosterBean> list) {
        this.context = context;
        this.posters = list;
        // Display width in pixels, read once; each column gets half of it.
        this.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        this.unlocked = PaymentValidator.verify(this.context, PinsStrings.titleText, PinsStrings.descriptionText);
    }

    public final void refreshUnlockState() {
        boolean validate = PaymentValidator.verify(this.context, PinsStrings.titleText, PinsStrings.descriptionText);
        // A rebind happens only when the verified state differs from the stored one.
        if (this.unlocked != validate) {
            this.unlocked = validate;
            notifyDataSetChanged();
        }
    }

    @Override
    public final int getItemCount() {
        if (this.posters == null) {
            return 0;
        }
        return this.posters.size();
    }

    // A poster counts as downloaded when its local file matches the expected MD5
    private boolean isDownloaded(PinsPosterResult.PosterBean posterBean) {
        String url = posterBean.getUrl();
        String md5 = posterBean.getMd5();
        if (!(url == null || md5 == null)) {
            // The file name is the URL from its last slash on, slash included, appended to the
            // poster directory: a URL ending in /a.png maps to that directory plus /a.png. A URL
            // with no slash, or with its only slash at index 0, gives false.
            int lastIndexOf = url.lastIndexOf("/");
            if (lastIndexOf > 0 && lastIndexOf < url.length()) {
                String substring = url.substring(lastIndexOf, url.length());
                String absolutePath = AppDirs.getPosterDir(this.context).getAbsolutePath();
                File file = new File(absolutePath);
                // If the poster directory is missing and cannot be created, the poster counts as
                // not downloaded.
                if (!(file.exists() || file.mkdirs())) {
                    return false;
                }
                File posterFile = new File(absolutePath + substring);
                if (posterFile.exists()) {
                    String fileMd5 = CryptoHelper.md5(posterFile);
                    // The hashes are compared exactly, so a hash that differs only in letter case
                    // counts as a mismatch; a missing file or a null hash gives false.
                    if (fileMd5 != null && fileMd5.equals(md5)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
