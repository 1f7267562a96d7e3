/*
 * Base for payment-platform plugins. Subclasses implement pay() and getPlatformName(), read their
 * settings through getParam(), and report outcomes with sendPayResult(). sendPayResult() packs the
 * platform name, code and message into a local broadcast that PaymentManager's receiver decodes.
 * Settings load on the first getParam() call: parsePayXml() reads assets/Pay.xml and keeps the
 * attributes of the element whose tag equals getPlatformName(), and the map is then cached for the
 * instance. onActivityResult() and onDestroy() are no-op hooks that subclasses may override.
 */
package com.belribex.pins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 支付平台基类
 */
public abstract class BasePayPlatform {
    /**
     * Used for asset access in parsePayXml() and as the context for the local broadcast. It is
     * kept for the plugin's lifetime.
     */
    private Context context;
    /**
     * Null until the first getParam() call. After that it holds this platform's Pay.xml attributes
     * and is never reloaded.
     */
    private Map<String, String> payParams;

    public BasePayPlatform(Context context) {
        this.context = context;
    }
    

    /**
     * Returns false so that PaymentManager.onActivityResult() offers the result to the next cached
     * platform. An override returns true to claim it.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * 发起支付
     */
    public abstract void pay(Activity activity, String orderInfo);


    public void onDestroy() {
    
    }

    /**
     * 获取支付平台名称
     */
    public abstract String getPlatformName();

    /**
     * 将支付结果广播给PaymentManager处理
     * @see PaymentManager
     *
     * @param resultCode 支付结果码
     */
    protected final void sendPayResult(int resultCode, String resultMsg) {
        new StringBuilder().append(getPlatformName()).append(" sendPayResult: ").append(resultCode).append(", ").append(resultMsg);
        // The platform name travels as a string extra. PaymentManager maps it back to an int
        // constant and throws if it is not one of its four names.
        Intent intent = new Intent(PaymentManager.ACTION);
        intent.putExtra(PaymentManager.EXTRA_PLATFORM, getPlatformName());
        intent.putExtra(PaymentManager.EXTRA_RESULT_CODE, resultCode);
        intent.putExtra(PaymentManager.EXTRA_RESULT_MSG, resultMsg);
        // Delivered via LocalBroadcastHelper to the receiver that PaymentManager.register()
        // installs. If no listener is set, that receiver returns without reporting anything.
        LocalBroadcastHelper.getInstance(context).sendBroadcast(intent);
    }


    protected final String getParam(String key) {
        // An empty map means the XML parsed but had no attributes on an element named after this
        // platform. Every failure is rethrown unchecked, so a plugin constructor that calls
        // getParam() fails outright on bad configuration.
        if (payParams == null) {
            try {
                payParams = parsePayXml();
                if (payParams == null) {
                    throw new RuntimeException("Can not parse assets/Pay.xml");
                }
                if (payParams.isEmpty()) {
                    throw new RuntimeException("Can not find platform: " + getPlatformName());
                }
            } catch (Exception e) {
                // This also wraps the two RuntimeExceptions thrown above, so callers see them as
                // the cause of an outer RuntimeException.
                throw new RuntimeException(e);
            }
        }
        String value = payParams.get(key);
        if (value == null) {
            throw new RuntimeException("Can not find param: " + key);
        } else if ("".equals(value)) {
            throw new RuntimeException("Can not use empty param: " + key);
        }
        return value;
    }
    

    private Map<String, String> parsePayXml() throws Exception {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser xmlPullParser = factory.newPullParser();
        // open() throws IOException if the asset does not exist, and getParam() turns that into a
        // RuntimeException.
        InputStream inputStream = context.getAssets().open("Pay.xml");
        xmlPullParser.setInput(inputStream, "UTF-8");
        int eventType = xmlPullParser.getEventType();
        Map<String, String> map = null;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    // The map is created only here. The pull parser reports START_DOCUMENT before
                    // any START_TAG, so the map exists by the time attributes are stored.
                    map = new HashMap<>();
                    break;
                case XmlPullParser.START_TAG:
                    String name = xmlPullParser.getName();
                    // Matches every element with this tag anywhere in the document. If the tag
                    // repeats, later attributes overwrite earlier ones of the same name. For
                    // example, <QPay app_id="x"/> yields {app_id=x} for QPayPlatform.
                    if (getPlatformName().equals(name)) {
                        int attributeCount = xmlPullParser.getAttributeCount();
                        for (int i = 0; i < attributeCount; i++) {
                            String key = xmlPullParser.getAttributeName(i);
                            String value = xmlPullParser.getAttributeValue(i);
                            map.put(key, value);
                            new StringBuilder().append(name).append("[").append(key).append("]: ").append(value);
                        }
                    }
                    break;
            }
            eventType = xmlPullParser.next();
        }
        inputStream.close();
        return map;
    }


    /**
     * Appends a zero-padded six-digit random number to the millisecond time, then drops the first
     * three characters. For example, 1234567890123 and 42 give "1234567890123000042", which is
     * returned as "4567890123000042" (16 characters).
     */
    protected static String generateNonce() {
        long timestamp = System.currentTimeMillis();
        int rand = new Random().nextInt(1000000);
        return (timestamp + String.format(Locale.getDefault(), "%06d", rand)).substring(3);
    }
}
