/*
 * Opens the photo picker screen and hosts a PhotoPickerFragment in main_container. It passes the
 * fragment the launch mode and an optional poster, both taken from the intent extras "mode" and
 * "poster". onCreate sets up the fragment first, and onPostCreate hands over the poster
 * afterwards. A result for request 1011 either refreshes the picker layout through onVerified or
 * asks PaymentValidator to verify again.
 */
package com.belribex.pins;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belribex.pins.api.entity.PinsPosterResult;
import com.cameras.pintucam.R;

/**
 * 选图页：承载PhotoPickerFragment
 * <ul>
 *     <li>mode 0：拼图（布局）</li>
 *     <li>mode 2：海报模板</li>
 *     <li>mode 3：长图</li>
 * </ul>
 */
public class MainActivity extends BaseActivity implements PaymentValidator.VerifyCallback {
    private PhotoPickerFragment pickerFragment;

    /**
     * Opens in mode 0 with no poster.
     */
    public static void start(Activity activity) {
        start(activity, 0, null);
    }

    public static void startLongPic(Activity activity) {
        start(activity, 3, null);
    }

    public static void startForPoster(Activity activity, int mode, PinsPosterResult.PosterBean poster) {
        start(activity, mode, poster);
    }

    /**
     * Every public starter goes through here. The poster extra is written even when it is null,
     * and initData then skips it; slideHorizontal is called only after startActivity.
     */
    private static void start(Activity activity, int mode, PinsPosterResult.PosterBean poster) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("mode", mode);
        intent.putExtra("poster", poster);
        activity.startActivity(intent);
        slideHorizontal(activity, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        setTransition(true, 2);
        initViews();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // 海报需要在PhotoPickerFragment的视图创建之后设置
        initData();
    }

    @Override
    protected void initViews() {
        String tag = PhotoPickerFragment.class.getSimpleName();
        // a recreated activity gets its picker back from the saved state
        pickerFragment = (PhotoPickerFragment) findFragment(tag);
        if (pickerFragment == null) {
            pickerFragment = new PhotoPickerFragment();
            getTxnManager().beginTransaction().add(R.id.main_container, pickerFragment, tag).commit();
        }
        // Mode is reassigned on each initViews, including for a fragment restored from saved
        // state, and a missing extra falls back to 0.
        pickerFragment.mode = getIntent().getIntExtra("mode", 0);
    }

    @Override
    protected void initData() {
        PinsPosterResult.PosterBean poster = getIntent().getParcelableExtra("poster");
        if (poster != null) {
            pickerFragment.setPoster(poster);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On RESULT_OK the stored ids are synced before the layout refresh. Any other result
        // restarts verification with the PinsStrings title and description, with this activity as
        // the callback.
        if (requestCode == 1011) {
            if (resultCode == RESULT_OK) {
                PaymentValidator.syncStoredIds(this);
                onVerified();
            } else {
                PaymentValidator.verifyAsync(this, this, PinsStrings.titleText, PinsStrings.descriptionText);
            }
        }
    }

    @Override
    public final void onVerified() {
        // pickerFragment is assigned in initViews during onCreate, so this must not run before
        // that.
        pickerFragment.notifyLayoutChanged();
    }
}
