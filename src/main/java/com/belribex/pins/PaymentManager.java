/*
 * Routes payments to platform plugins and routes their results back to a single listener.
 * getPlatform() builds each plugin on first use and caches it by its int constant in a
 * SparseArray. pay() checks its arguments and delegates to that plugin, and onActivityResult()
 * offers activity results to the cached plugins until one claims them. Plugins report through a
 * local broadcast: register() installs PaymentResultReceiver and sets the listener, and the
 * receiver maps the broadcast's platform name back to an int before calling the listener.
 * unregister() removes the receiver, clears the listener and calls onDestroy() on every cached
 * plugin, but leaves them in the cache.
 */
package com.belribex.pins;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.SparseArray;

/**
 * 支付管理器
 * <ul>
 *     <li>调用{@code getPlatform()}获取支付平台插件</li>
 *     <li>调用{@code register()}注册支付回调，用于接收支付回调结果</li>
 *     <li>调用{@code unregister()}取消回调，并让支付平台插件销毁资源</li>
 *     <li>在Activity的{@code onActivityResult()}中调用{@code onActivityResult()}将结果分发给支付平台插件</li>
 * </ul>
 *
 */
public final class PaymentManager {
    /**
     * platform is one of the four int constants. resultCode is the value the plugin passed to
     * sendPayResult() and is never -1, because the receiver throws on -1.
     */
    public interface PaymentListener {
        void onPaymentResult(int platform, int resultCode, String resultMsg);
    }

    private final class PaymentResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts for another action, or arriving with no listener, are dropped quietly. A
            // broadcast for ACTION with a missing extra or an unknown platform name throws
            // instead, so malformed results surface as crashes rather than being lost.
            if (!ACTION.equals(intent.getAction())) {
                return;
            }
            if (listener == null) {
                return;
            }
            if (!intent.hasExtra(EXTRA_PLATFORM)) {
                throw new RuntimeException("Payment result not contains extra_platform");
            }
            if (!intent.hasExtra(EXTRA_RESULT_CODE)) {
                throw new RuntimeException("Payment result not contains extra_result_code");
            }
            if (!intent.hasExtra(EXTRA_RESULT_MSG)) {
                throw new RuntimeException("Payment result not contains extra_result_msg");
            }
            String platformName = intent.getStringExtra(EXTRA_PLATFORM);
            // -1 marks "no match". It cannot collide with the platform constants, which run from 1
            // to 4.
            int platform = -1;
            if (ALIPAY.equals(platformName)) {
                platform = ALI_PAY;
            } else if (QPAY.equals(platformName)) {
                platform = Q_PAY;
            } else if (WXPAY.equals(platformName)) {
                platform = WX_PAY;
            } else if (ANDROIDPAY.equals(platformName)) {
                platform = ANDROID_PAY;
            }
            if (platform == -1) {
                throw new IllegalArgumentException("Payment platform is invalid: " + platformName);
            }
            // -1 is both the default for a missing extra and a rejected value, so a plugin must
            // never send -1 as its result code. The RESULT_ constants 0 to 3 pass.
            int resultCode = intent.getIntExtra(EXTRA_RESULT_CODE, -1);
            if (resultCode == -1) {
                throw new IllegalArgumentException("Payment resultCode is invalid: " + resultCode);
            }
            String resultMsg = intent.getStringExtra(EXTRA_RESULT_MSG);
            if (listener != null) {
                new StringBuilder().append("onPaymentResult: ").append(platform).append(", ").append(resultCode).append(", ").append(resultMsg);
                listener.onPaymentResult(platform, resultCode, resultMsg);
            }
        }
    }

    /**
     * Package-private and set to null by unregister(). onReceive() checks it twice: before
     * validating the intent and again before the call.
     */
    PaymentListener listener;

    private PaymentResultReceiver resultReceiver = new PaymentResultReceiver();
    /**
     * Matches only ACTION. It is filled in by the constructor and reused by every register() call.
     */
    private IntentFilter filter = new IntentFilter();
    private SparseArray<BasePayPlatform> platforms;

    public PaymentManager() {
        filter.addAction(ACTION);
        platforms = new SparseArray<>();
    }


    /**
     * 获得指定支付平台插件实例，没有则新建一个并缓存
     *
     * @param platform  支付平台，{@link #ALI_PAY}、{@link #Q_PAY}、{@link #WX_PAY}、{@link #ANDROID_PAY}
     *
     */
    public final BasePayPlatform getPlatform(Activity context, int platform) {
        // On a cache hit the existing plugin is returned even if a different Activity is passed,
        // so the plugin keeps the context it was first built with.
        BasePayPlatform instance = platforms.get(platform);
        if (instance != null) {
            return instance;
        }
        switch (platform) {
            case ALI_PAY:
                instance = new AliPayPlatform(context);
                break;
            case Q_PAY:
                instance = new QPayPlatform(context);
                break;
            case WX_PAY:
                instance = new WxPayPlatform(context);
                break;
            case ANDROID_PAY:
                instance = new AndroidPayHelper(context);
                break;
            default:
                throw new IllegalArgumentException("platform is invalid: " + platform);

        }
        platforms.put(platform, instance);
        return instance;
    }

    /**
     * 快捷调用支付平台的支付
     *
     * @param activity  上下文
     * @param platform  支付平台，{@link #ALI_PAY}、{@link #Q_PAY}、{@link #WX_PAY}、{@link #ANDROID_PAY}
     * @param orderInfo 订单信息
     *
     * @see #getPlatform(Activity, int) 获得指定支付平台插件
     */
    public final void pay(Activity activity, int platform, String orderInfo) {
        if (activity == null) {
            throw new IllegalArgumentException("activity can not be null");
        }
        // Relies on the constants forming the contiguous range 1..4 with ANDROID_PAY the largest.
        // A new platform needs this bound updated as well as the switch in getPlatform().
        if (platform <= 0 || platform > ANDROID_PAY) {
            throw new IllegalArgumentException("platform is invalid: " + platform);
        }
        if (TextUtils.isEmpty(orderInfo)) {
            throw new IllegalArgumentException("orderInfo can not be null or empty");
        }
        // May construct the plugin here. Plugin constructors throw if their Pay.xml parameters are
        // missing or empty.
        BasePayPlatform plat = getPlatform(activity, platform);
        plat.pay(activity, orderInfo);
    }

    /**
     * 注册支付回调，用于接收支付结果
     *
     * @param context  上下文，用于注册本地广播接收器
     * @param listener 支付结果回调
     */
    public final void register(Context context, PaymentListener listener) {
        // Call this before pay() so that results broadcast by the plugin reach a listener. A
        // second call replaces the stored listener.
        LocalBroadcastHelper.getInstance(context).registerReceiver(resultReceiver, filter);
        this.listener = listener;
    }

    /**
     * 取消注册支付回调，并让支付平台插件销毁资源
     */
    public final void unregister(Context context) {
        LocalBroadcastHelper.getInstance(context).unregisterReceiver(resultReceiver);
        listener = null;
        // The plugins stay in the cache after onDestroy(), so a later getPlatform() returns the
        // same destroyed instance rather than building a new one.
        destroyPlatforms();
    }


    public final boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        int size = platforms.size();
        // Iterates in ascending key order and stops at the first plugin that returns true, so at
        // most one plugin handles a given result.
        for (int i = 0; i < size; i++) {
            int key = platforms.keyAt(i);
            BasePayPlatform platform = platforms.get(key);
            if (platform != null) {
                boolean flag = platform.onActivityResult(requestCode, resultCode, data);
                if (flag) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Calls onDestroy() on each cached plugin without removing it from the SparseArray.
     */
    private void destroyPlatforms() {
        int size = platforms.size();
        for (int i = 0; i < size; i++) {
            int key = platforms.keyAt(i);
            BasePayPlatform platform = platforms.get(key);
            if (platform != null) {
                platform.onDestroy();
            }
        }
    }

    // 微信支付
    public static final int WX_PAY = 3;
    // 支付宝支付
    public static final int ALI_PAY = 1;
    // QQ钱包支付
    public static final int Q_PAY = 2;
    // AndroidPay
    public static final int ANDROID_PAY = 4;

    //action
    public static final String ACTION = "app.intent.action.PAYMENT";
    //extra
    public static final String EXTRA_PLATFORM = "extra_platform";
    /**
     * These extra keys are shared with BasePayPlatform.sendPayResult(). The receiver requires all
     * three.
     */
    public static final String EXTRA_RESULT_CODE = "extra_result_code";
    public static final String EXTRA_RESULT_MSG = "extra_result_msg";
    // 支付结果
    public static final int RESULT_SUCCESS = 0;
    /**
     * Plugins send these codes, 0 to 3, and none of them equals the -1 sentinel the receiver
     * rejects.
     */
    public static final int RESULT_FAILED = 1;
    public static final int RESULT_CANCEL = 2;
    public static final int RESULT_UNKNOWN = 3;
    // 支付平台名称
    static final String ALIPAY = "AliPay";
    /**
     * These names must equal each plugin's getPlatformName() and the element tag in
     * assets/Pay.xml. Both the receiver's mapping and parsePayXml() compare against them.
     */
    static final String QPAY = "QPay";
    static final String WXPAY = "WxPay";
    static final String ANDROIDPAY = "AndroidPay";
}
