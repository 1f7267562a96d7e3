/*
 * Runs canvas rendering jobs on an IntentService worker thread and sends the output path back to
 * the caller. startHdTask puts a reply Messenger, an HdCanvas, FilterData, a null adjustment and a
 * filter tag into an Intent. onHandleIntent takes them out and gives them to HdCanvasRenderer,
 * whose listener sends a Message with the canvas's output path under the "path" key. A missing
 * canvas gets an immediate reply with an empty path.
 */
package com.belribex.hd;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.TextUtils;

import com.belribex.entity.AdjustmentData;
import com.belribex.entity.FilterData;
import com.belribex.entity.HdCanvas;
import com.belribex.pins.HdCanvasRenderer;

/**
 * 传入HdCanvas相关数据并启动,
 * 返回结果为输出图像地址image path.
 * <p/>
 * started tasks for hd.
 */
public class HdService extends IntentService {

    /**
     * The name passed to IntentService is used to name its worker thread.
     */
    public HdService() {
        super("HdService");
    }

    public static final String ACTION_HD = "com.belribex.action.HD";
    public static final String EXTRA_HDCANVAS = "com.belribex.extra.hdcanvas";
    public static final String EXTRA_FILTER = "com.belribex.extra.filter";
    public static final String EXTRA_ADJUST = "com.belribex.extra.adjustment";
    public static final String EXTRA_MESSENGER = "com.belribex.extra.messenger";
    public static final String EXTRA_FILTER_TAG = "com.belribex.extra.filtertag";

    /**
     * msgr must not be null: every reply path calls send on it with no check.
     */
    public static void startHdTask(Context context, Messenger msgr, HdCanvas hdCanvas,
                                   FilterData filterData, String filterTag) {
        Intent intent = new Intent(context, HdService.class);
        intent.setAction(HdService.ACTION_HD);
        intent.putExtra(HdService.EXTRA_MESSENGER, msgr);
        intent.putExtra(HdService.EXTRA_HDCANVAS, hdCanvas);
        intent.putExtra(HdService.EXTRA_FILTER, filterData);
        // The cast picks the putExtra(String, Parcelable) overload, since a bare null would be
        // ambiguous; jobs started here always reach the renderer with null adjustment data.
        intent.putExtra(HdService.EXTRA_ADJUST, (Parcelable) null);
        intent.putExtra(HdService.EXTRA_FILTER_TAG, filterTag);
        context.startService(intent);
    }

    public static void bindHdService(Context context, ServiceConnection sc) {
        Intent intent = new Intent(context, HdService.class);
        // BIND_AUTO_CREATE creates the service if it is not already running, so binding alone is
        // enough to bring it up.
        context.bindService(intent, sc, Context.BIND_AUTO_CREATE);
    }

    /**
     * The Handler attaches to the looper of the thread that creates the service, and it defines no
     * message handling of its own.
     */
    private final Messenger msgr = new Messenger(new Handler());

    @Override
    public IBinder onBind(Intent intent) {
        // Bound clients receive this Messenger's binder instead of IntentService's default null.
        return msgr.getBinder();
    }

    /**
     * Called in background thread
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) return;

        final String action = intent.getAction();
        // Intents with no action, or an empty one, are dropped with no reply.
        if (TextUtils.isEmpty(action)) return;

        if (ACTION_HD.equals(action)) {
            Messenger messenger = intent.getParcelableExtra(EXTRA_MESSENGER);
            HdCanvas canvas = intent.getParcelableExtra(EXTRA_HDCANVAS);
            FilterData filterData = intent.getParcelableExtra(EXTRA_FILTER);
            AdjustmentData adjustmentData = intent.getParcelableExtra(EXTRA_ADJUST);
            String filterTag = intent.getStringExtra(EXTRA_FILTER_TAG);

            // The failure reply has the same shape as a success: what is 0 and "path" is the empty
            // string, so receivers tell the two apart only by the path.
            if (null == canvas) {
                Message msg = Message.obtain(null, 0);
                Bundle data = new Bundle();
                data.putString("path", "");
                msg.setData(data);
                try {
                    messenger.send(msg);
                } catch (RemoteException e) {
                    // ignored
                }
                return;
            }
            runHdProcess(messenger, canvas, filterData, adjustmentData, filterTag);
        }
    }

    private void runHdProcess(final Messenger messenger, final HdCanvas canvas,
                              FilterData filterData, AdjustmentData adjustmentData, String filterTag) {
        HdCanvasRenderer renderer = new HdCanvasRenderer(this, canvas, filterData, adjustmentData, filterTag);
        // The output path is read when the listener fires, not when it is attached.
        renderer.listener = () -> sendResultPath(messenger, canvas.getOutputPath());

        renderer.render();
    }

    /**
     * Send failures are only printed, so the job ends without the caller being told.
     */
    private static void sendResultPath(Messenger messenger, String path) {
        Message msg = Message.obtain(null, 0);
        Bundle data = new Bundle();
        data.putString("path", path);
        msg.setData(data);
        try {
            messenger.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
