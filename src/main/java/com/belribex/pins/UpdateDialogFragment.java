/*
 * Presents an app-update prompt as a non-cancelable dialog showing the new version, the download
 * size and the release notes, with one button to skip and one to start the download. newInstance
 * copies the update result into arguments and onCreate restores them into fields. onCreateView
 * configures the dialog window and inflates the layout, then onViewCreated styles the buttons and
 * adds the description rows. A non-zero forceUpdate changes behavior throughout: the back key is
 * swallowed, the skip button gets other text and finishes the host activity, and tapping update
 * leaves the dialog up while the download starts.
 */
package com.belribex.pins;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cameras.pintucam.R;
import com.belribex.pins.api.entity.AppUpdateInfoResult;

import java.text.DecimalFormat;

public class UpdateDialogFragment extends DialogFragment {
    private final boolean cancelable = true;
    @BindView(R.id.ah)
    Button next;
    @BindView(R.id.al)
    Button update;
    @BindView(R.id.i7)
    RelativeLayout topContainer;
    @BindView(R.id.iq)
    TextView version_update;
    @BindView(R.id.f0)
    LinearLayout updateDescription;
    private final String tag = UpdateDialogFragment.class.getSimpleName();

    private String version = "";
    private String description = "";
    private String url = "";
    private String md5 = "";
    /**
     * Update size in bytes; setupViews divides it by 1024 twice to show megabytes.
     */
    private int size = 0;
    /**
     * 0 means the update is optional; any non-zero value forces it.
     */
    private int forceUpdate = 0;

    public UpdateDialogFragment() {
        super();
    }

    public static UpdateDialogFragment newInstance(AppUpdateInfoResult appUpdateInfoResult) {
        UpdateDialogFragment fragment = new UpdateDialogFragment();
        Bundle args = new Bundle();
        args.putString("version", appUpdateInfoResult.getVersion());
        args.putString("description", appUpdateInfoResult.getDescription());
        args.putString("url", appUpdateInfoResult.getUrl());
        args.putString("md5", appUpdateInfoResult.getMd5());
        args.putInt("forceUpdate", appUpdateInfoResult.getForceUpdate());
        // Size is stored as a string here and parsed back to an int in onCreate.
        args.putString("size", appUpdateInfoResult.getSize());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // onCreateDialog has already run by this point, so getDialog() returns the custom dialog.
        // The no-title feature is requested before the content is inflated.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Outside touches and cancel requests do not close the dialog. Only the buttons close it,
        // plus the back key when the update is not forced.
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        View view = inflater.inflate(R.layout.bc, container);
        ButterKnife.bind(this, view);
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            version = getArguments().getString("version");
            description = getArguments().getString("description");
            url = getArguments().getString("url");
            md5 = getArguments().getString("md5");
            forceUpdate = getArguments().getInt("forceUpdate", 0);
            // The size argument must be a decimal integer string; for example "5242880" becomes
            // 5242880.
            size = Integer.valueOf(getArguments().getString("size"));
        }
    }

    /**
     * 强制更新的时候返回键监听
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Subclassing Dialog lets the back key be ignored entirely while forceUpdate is non-zero.
        // When it is 0, the default back behavior closes the dialog.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                if (forceUpdate == 0) {
                    super.onBackPressed();
                }
            }
        };
    }


    /**
     * 设置响应控件
     */
    private void setupViews() {
        // 弹出框背景
        DrawableFactory.GradientDrawableBuilder builder = DrawableFactory.gradientBuilder();
        builder.shape = GradientDrawable.RECTANGLE;
        builder
                .setCornerRadius(getActivity(), 10)
                .setSolidColor("#ffffff")
                .applyTo(topContainer);

        DrawableFactory
                .gradientBuilder()
                .setCornerRadius(getActivity(), 48)
                .setStroke(getActivity(), 0.5f, Color.parseColor("#b7b8bb"))
                .setSolidColor(Color.parseColor("#ffffff"))
                .applyTo(next);

        // 是否强制更新
        if (forceUpdate != 0) {
            // In forced mode the skip button gets different text, and nextClick finishes the
            // activity instead of dismissing the dialog.
            next.setText(getString(R.string.ax));
        }


        DrawableFactory
                .gradientBuilder()
                .setCornerRadius(getActivity(), getActivity().getResources().getInteger(R.integer.t))
                .setGradient(GradientDrawable.Orientation.LEFT_RIGHT, getActivity().getResources().getColor(R.color.cy), getActivity().getResources().getColor(R.color.cx))
                .applyTo(update);


        // Appends the version in parentheses to whatever text the layout gave this label. For
        // example, label text T with version 2.1 becomes "T(2.1)".
        version_update.setText(version_update.getText() + "(" + version + ")");

        // Three rows are appended to updateDescription in order: version, size, then description.
        // Each call to setupViews appends them again, so this relies on running once per created
        // view.
        LinearLayout.LayoutParams versionParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int versionMargin = DensityUtil.dpToPx(getActivity(), 14);
        versionParams.setMargins(versionMargin, 0, versionMargin, 0);
        TextView versionView = new TextView(getActivity());
        versionView.setText(getActivity().getResources().getString(R.string.dr) + " " + version);
        versionView.setTextSize(12);
        versionView.setTextColor(Color.parseColor("#3e3e43"));
        updateDescription.addView(versionView, versionParams);

        LinearLayout.LayoutParams sizeParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int sizeMargin = DensityUtil.dpToPx(getActivity(), 14);
        sizeParams.setMargins(sizeMargin, 0, sizeMargin, 0);
        TextView sizeView = new TextView(getActivity());
        DecimalFormat df = new DecimalFormat("0.00");
        // Converts bytes to megabytes with two decimals: 5242880 / 1024 / 1024 = 5.0, shown as
        // "5.00MB". Dividing by 1024.0 keeps the math in floating point, so a size under 1 MB
        // shows as a fraction instead of 0.
        sizeView.setText(getActivity().getResources().getString(R.string.dq) + " " + df.format(size / 1024.0 / 1024.0) + "MB");
        sizeView.setTextSize(12);
        sizeView.setTextColor(Color.parseColor("#3e3e43"));
        updateDescription.addView(sizeView, sizeParams);

        LinearLayout.LayoutParams descriptionParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int descriptionMargin = DensityUtil.dpToPx(getActivity(), 14);
        // Only the description row gets a top margin, which separates it from the version and size
        // rows above.
        descriptionParams.setMargins(descriptionMargin, DensityUtil.dpToPx(getActivity(), 9.5f), descriptionMargin, 0);
        TextView descriptionView = new TextView(getActivity());
        descriptionView.setText(description);
        descriptionView.setTextSize(12);
        descriptionView.setTextColor(Color.parseColor("#3e3e43"));
        updateDescription.addView(descriptionView, descriptionParams);

    }


    @OnClick(R.id.ah)
    public void nextClick() {
        // Skipping a forced update closes the whole host activity, not just the dialog.
        if (forceUpdate != 0) {
            getActivity().finish();
        } else {
            getDialog().dismiss();
        }
    }


    @OnClick(R.id.al)
    public void updateClick() {
        // Compares simple class names to tell whether the dialog was opened from the settings
        // screen. It reports one label in that case and another otherwise.
        if (getActivity().getClass().getSimpleName().equals(SettingActivity.class.getSimpleName())) {
            AnalyticsHelper.reportEvent(getActivity(), "update_update_click", "手动检测");
        } else {
            AnalyticsHelper.reportEvent(getActivity(), "update_update_click", "自动检测");
        }
        // In forced mode the dialog stays visible while the download runs. In both modes the
        // download starts with the url and md5 taken from the arguments.
        if (forceUpdate == 0) {
            getDialog().dismiss();
        }
        DownLoadService.startUpdate(getActivity(), url, md5);
    }
}
