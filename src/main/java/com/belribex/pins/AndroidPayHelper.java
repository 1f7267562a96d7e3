/*
 * Connects a payment platform base class to the Android in-app billing service (API version 3)
 * through a bound AIDL service. pay() and querySkuDetails() store a purchase request or queue a
 * query, then run it at once if the connection is ready or start binding through connectService.
 * When binding succeeds, the connection callback checks inapp and subs support and then runs the
 * stored request and the queued queries. Binder work mostly runs on new threads, SKU listeners are
 * posted to the main looper, and purchase outcomes go out through finishPurchase, which clears the
 * stored request. An integer state, changed by the synchronized setState, tracks idle, binding,
 * connected, ready and failed. Each purchase the store returns is checked with an RSA signature
 * against the app key.
 */
package com.belribex.pins;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds a single in-flight purchase at a time. Reads and writes of state mostly happen under the
 * instance lock, while the pending lists are also changed from worker threads.
 */
public final class AndroidPayHelper extends BasePayPlatform {
    /**
     * Purchase-history queries waiting for the connection. pay() refuses to start while this list
     * is non-empty, and deliverPurchases removes entries from it.
     */
    List<PurchasesQuery> pendingPurchases;
    /**
     * SKU queries waiting for a result. Each is added under the lock, then removed by the worker
     * thread in deliverSkuDetails or cleared by clearPending.
     */
    List<SkuQuery> pendingSkuQueries;
    /**
     * This app's package, sent with every billing call.
     */
    String packageName;
    /**
     * Bound to the main looper, so posted listener callbacks run on the UI thread even though the
     * billing calls run on worker threads.
     */
    Handler handler;
    /**
     * Null until onServiceConnected fills it, and set back to null by setState(0). Every billing
     * call goes through it, so those calls may only run once state is at least 2.
     */
    IInAppBillingService service;
    /**
     * The one purchase in progress. While it is non-null, parsePayXml rejects a different
     * purchase. finishPurchase clears it.
     */
    PurchaseRequest purchaseRequest;
    private Context context2;
    // billing states: 0 idle, 1 binding, 2 connected, 3 ready, 4 setup failed
    private int state = 0;
    /**
     * Base64 text of an X.509-encoded RSA public key, read from the platform parameters once when
     * the object is built. It is only decoded later, on the first signature check.
     */
    private String appKey = getParam("app_key");
    /**
     * Stamped into every PurchaseRequest this object makes, so onActivityResult can ignore results
     * for requests that another helper instance made.
     */
    private int requestCode;
    private ServiceConnection serviceConnection;
    /**
     * The activity that launches the buy intent. getBuyIntent drops the reference after the launch
     * succeeds.
     */
    private Activity activity;
    /**
     * Built lazily from appKey by verifySignature and reused for every later check.
     */
    private PublicKey publicKey;

    public AndroidPayHelper(Context context) {
        super(context);
        context2 = context;
        packageName = context.getPackageName();
        handler = new Handler(Looper.getMainLooper());
        requestCode = hashCode();
    }

    @Override
    public final void pay(Activity activity, String order) {
        // The activity is stored before the failure check, so a later buy from the connection
        // callback has an activity to launch from.
        this.activity = activity;
        synchronized (this) {
            // Once setup has failed, the order is not parsed at all and the caller gets result 3.
            if (state == 4) {
                finishPurchase(3, "AndroidPay setup failed");
                return;
            }
        }
        try {
            JSONObject json = new JSONObject(order);
            String sku = json.optString("sku");
            String type = json.optString("type");
            String payload = json.optString("payload");
            boolean consumable = json.optBoolean("consumable");
            // A valid order needs a non-empty sku and a type of exactly "inapp" or "subs". For
            // example, {"sku":"gem","type":"item"} is rejected with result 1.
            if (TextUtils.isEmpty(sku) || !("inapp".equals(type) || "subs".equals(type))) {
                Log.e("AndroidPay", "AndroidPay order is invalid: " + order);
                finishPurchase(1, order);
                return;
            }
            // An order identical in all four fields to the stored request is ignored: no new
            // request is made and no result is sent. A different order goes on, and parsePayXml
            // throws IllegalStateException if a request is still stored. That exception is not
            // caught here, unlike JSONException.
            if (purchaseRequest == null
                    || !purchaseRequest.sku.equals(sku)
                    || !purchaseRequest.type.equals(type)
                    || !purchaseRequest.payload.equals(payload)
                    || purchaseRequest.consumable != consumable) {
                synchronized (this) {
                    parsePayXml();
                    // Throws if purchase-history queries are still pending, so a purchase never
                    // starts while one is outstanding.
                    checkNotQuerying();
                    purchaseRequest = new PurchaseRequest(sku, type, payload, consumable, requestCode);
                    // When ready, buy runs on the caller's thread. Otherwise binding starts with
                    // pay=true, so a failure to connect ends this purchase instead of failing the
                    // queued queries.
                    if (state == 3) {
                        buy(purchaseRequest);
                    } else {
                        connectService(true);
                    }
                }
            }
        } catch (JSONException e) {
            Log.e("AndroidPay", "AndroidPay parse order failed: " + order, e);
            finishPurchase(1, order);
        }
    }

    @Override
    public final boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 9981) {
            return false;
        }
        if (purchaseRequest == null) {
            return false;
        } else if (purchaseRequest.requestCode != this.requestCode) {
            return false;
        }

        if (data == null) {
            finishPurchase(1, "AndroidPay handleActivityResult data is null");
            return true;
        }

        // A missing RESPONSE_CODE extra counts as 0 (success), as in getBundleResponseCode.
        int responseCode = getIntentResponseCode(data);
        final String purchase = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");

        // resultCode 0 is Activity.RESULT_CANCELED. A billing response of 1 is the user
        // cancelling, and both map to result 2. resultCode -1 is RESULT_OK.
        if (resultCode == 0 || responseCode == 1) {
            finishPurchase(2, "AndroidPay canceled");
        } else if (resultCode == -1) {
            // 收到结果
            if (responseCode == 0) {
                if (purchase == null) {
                    finishPurchase(1, "AndroidPay purchase is null");
                } else if (signature == null) {
                    finishPurchase(1, "AndroidPay signature is null");
                } else {
                    // Success is reported only after the signed purchase JSON passes the RSA check
                    // against appKey. A bad signature gives result 1.
                    if (verifySignature(purchase, signature)) {
                        // Consumable inapp items are consumed on a new thread before success is
                        // reported, so the item can be bought again. The success result is sent
                        // even if consumePurchase returns a non-zero code.
                        if ("inapp".equals(purchaseRequest.type) && purchaseRequest.consumable) {
                            new StringBuilder("AndroidPay auto consume purchased item: ").append(purchaseRequest.sku);
                            Purchase purchasedData = null;
                            try {
                                purchasedData = new Purchase(purchase);
                            } catch (JSONException e) {
                                Log.e("AndroidPay", "AndroidPay handleActivityResult parse purchase failed");
                            }
                            // If the purchase JSON cannot be parsed, success is still reported but
                            // nothing is consumed.
                            if (purchasedData != null) {
                                final Purchase toConsume = purchasedData;
                                new Thread(new Runnable() {
                                    public final void run() {
                                        consumePurchase(toConsume);
                                        finishPurchase(0, purchase);
                                    }
                                }).start();
                            } else {
                                finishPurchase(0, purchase);
                            }
                        } else {
                            finishPurchase(0, purchase);
                        }
                    } else {
                        finishPurchase(1, "AndroidPay purchase verification failed");
                    }
                }
            } else if (responseCode == 3) {
                finishPurchase(3, "AndroidPay api not support");
            } else if (responseCode == 7) {
                finishPurchase(4, "AndroidPay duplicated");
            } else {
                finishPurchase(1, "AndroidPay failed: " + responseCode);
            }
        } else {
            // Any resultCode other than 0 or -1 counts as a plain failure.
            finishPurchase(1, "AndroidPay failed");
        }
        return true;
    }

    @Override
    public final void onDestroy() {
        // Errors from unbinding are swallowed, for example when the service was never bound or is
        // already unbound.
        if (serviceConnection != null && context2 != null) {
            try {
                context2.unbindService(serviceConnection);
            } catch (Exception e) {
            }
        }
        // Resetting to state 0 drops service and serviceConnection, so the next request binds
        // again from scratch.
        setState(0);
    }

    public final void querySkuDetails(final String itemType,
                                      final ArrayList<String> skus,
                                      final SkuDetailsListener listener) {
        // Only used to build a log-style string that is then discarded.
        String skuName = Arrays.toString(skus.toArray(new String[skus.size()]));
        new StringBuilder("AndroidPay getSkuDetails: ").append(itemType).append(", ").append(skuName);

        synchronized (this) {
            // The failure is posted rather than called directly, so the listener runs on the main
            // thread with result 3 and an empty list.
            if (state == 4) {
                handler.post(new Runnable() {
                    public final void run() {
                        listener.onResult(3, new ArrayList<SkuDetails>());
                    }
                });
                return;
            }
        }
        synchronized (this) {
            if (pendingSkuQueries == null) {
                pendingSkuQueries = new ArrayList<>();
            }
            SkuQuery query = new SkuQuery(itemType, skus, listener);
            // The query is queued before it is dispatched. The worker in deliverSkuDetails removes
            // it, and clearPending fails it if binding fails.
            pendingSkuQueries.add(query);
            if (state == 3) {
                deliverSkuDetails(query);
            } else {
                // pay=false means a connection failure is reported to the queued queries through
                // clearPending, not to the purchase.
                connectService(false);
            }
        }
    }

    /**
     * Clears the request before sending the result, so a listener that calls pay again is not
     * rejected. Results used here are 0 success (extra is the purchase JSON), 1 failure, 2
     * canceled, 3 unavailable or unsupported, and 4 duplicated.
     */
    private void finishPurchase(int result, String extra) {
        purchaseRequest = null;
        sendPayResult(result, extra);
    }

    final void parsePayXml() {
        // Guard that throws IllegalStateException while a purchase request is stored.
        if (purchaseRequest != null) {
            throw new IllegalStateException("AndroidPay is paying");
        }
    }

    final void checkNotQuerying() {
        // Guard that throws IllegalStateException while any purchase-history query is pending.
        if (pendingPurchases != null && !pendingPurchases.isEmpty()) {
            throw new IllegalStateException("AndroidPay is getting purchases");
        }
    }

    /**
     * Synchronized so that changes are seen by the reads inside synchronized(this) blocks in pay
     * and querySkuDetails.
     */
    final synchronized void setState(int newState) {
        state = newState;
        if (newState == 0) {
            service = null;
            serviceConnection = null;
        }
    }

    private void connectService(final boolean pay) {
        // Does nothing while a service is already held or a bind is in progress. The request
        // queued by the caller is then picked up by the running bind's onServiceConnected.
        if (service == null && state != 1) {
            setState(1);
            // Limiting the intent to the store package means only that app's billing service can
            // match.
            Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            intent.setPackage("com.android.vending");

            List<ResolveInfo> resolveInfos = context2.getPackageManager().queryIntentServices(intent, 0);
            // If no service resolves, the state returns to idle rather than failed, so a later
            // call tries again.
            if (resolveInfos == null || resolveInfos.isEmpty()) {
                setState(0);
                Log.e("AndroidPay", "In-app billing service not available!!!");
                if (pay) {
                    finishPurchase(3, "AndroidPay service not available");
                } else {
                    clearPending();
                }
                return;
            }

            // The callbacks arrive on the main thread. This one moves through state 2 (connected)
            // to state 3 (ready) only if both item types are supported.
            serviceConnection = new ServiceConnection() {
                public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                    service = IInAppBillingService.Stub.asInterface(iBinder);
                    setState(2);
                    try {
                        // Both "inapp" and "subs" must be supported at API version 3. If subs is
                        // unsupported, an inapp purchase fails too.
                        int response = service.isBillingSupported(3, packageName, "inapp");
                        if (response != 0) {
                            setState(0);
                            Log.e("AndroidPay", "In-app billing not support <inapp>: " + response);
                            if (pay) {
                                finishPurchase(3, "AndroidPay iab not support inapp");
                            } else {
                                clearPending();
                            }
                            return;
                        }

                        response = service.isBillingSupported(3, packageName, "subs");
                        if (response != 0) {
                            setState(0);
                            Log.e("AndroidPay", "In-app billing not support <subs>: " + response);
                            if (pay) {
                                finishPurchase(3, "AndroidPay iab not support subs");
                            } else {
                                clearPending();
                            }
                            return;
                        }
                        setState(3);
                    } catch (RemoteException e) {
                        Log.e("AndroidPay", "In-app billing isBillingSupported RemoteException");
                        setState(0);
                        if (pay) {
                            finishPurchase(3, "AndroidPay isBillingSupported failed");
                        } else {
                            clearPending();
                        }
                        return;
                    }

                    // Once ready, this runs all waiting work: the stored purchase, then
                    // purchase-history queries, then SKU queries. Here buy runs on the main
                    // thread, so a subs or non-consumable purchase calls getBuyIntent on it.
                    if (purchaseRequest != null) {
                        checkNotQuerying();
                        buy(purchaseRequest);
                    }
                    if (pendingPurchases != null && !pendingPurchases.isEmpty()) {
                        for (PurchasesQuery query : pendingPurchases) {
                            if (query != null) {
                                parsePayXml();
                                deliverPurchases(query);
                            }
                        }
                    }
                    if (pendingSkuQueries != null && !pendingSkuQueries.isEmpty()) {
                        for (SkuQuery query : pendingSkuQueries) {
                            deliverSkuDetails(query);
                        }
                    }
                }

                // After a disconnect the service reference is cleared, and the next pay or query
                // binds again.
                public final void onServiceDisconnected(ComponentName componentName) {
                    Log.e("AndroidPay", "In-app billing service disconnected!!!");
                    setState(0);
                }
            };

            // BIND_AUTO_CREATE starts the billing service if it is not already running.
            context2.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private void clearPending() {
        if (pendingPurchases != null && !pendingPurchases.isEmpty()) {
            for (PurchasesQuery query : pendingPurchases) {
                parsePayXml();
                List<Purchase> purchases = new ArrayList<>();
            }
            pendingPurchases.clear();
        }
        // Every queued SKU listener gets result 3 and an empty list. The call is made on the
        // current thread, not posted through the handler.
        if (pendingSkuQueries != null && !pendingSkuQueries.isEmpty()) {
            for (SkuQuery query : pendingSkuQueries) {
                query.listener.onResult(3, new ArrayList<SkuDetails>());
            }
            pendingSkuQueries.clear();
        }
    }

    /**
     * A missing RESPONSE_CODE counts as 0. Integer and Long are accepted, and a Long is narrowed
     * by cast, so Long 7 gives 7. Any other type throws RuntimeException.
     */
    private static int getBundleResponseCode(Bundle bundle) {
        Object resultCode = bundle.get("RESPONSE_CODE");
        if (resultCode == null) {
            return 0;
        }
        if (resultCode instanceof Integer) {
            return (Integer) resultCode;
        }
        if (resultCode instanceof Long) {
            return (int) ((Long) resultCode).longValue();
        }
        throw new RuntimeException("Unexpected type for IAB bundle response code: " + resultCode.getClass().getName());
    }

    /**
     * Same decoding as getBundleResponseCode, but it reads the extras of the result intent.
     */
    private static int getIntentResponseCode(Intent data) {
        Object code = data.getExtras().get("RESPONSE_CODE");
        if (code == null) {
            return 0;
        }
        if (code instanceof Integer) {
            return (Integer) code;
        }
        if (code instanceof Long) {
            return (int) ((Long) code).longValue();
        }
        throw new RuntimeException("Unexpected type for IAB intent response code: " + code.getClass().getName());
    }

    private boolean verifySignature(String purchase, String signature) {
        // Empty or null data or signature fails the check without touching the key.
        if (TextUtils.isEmpty(purchase) || TextUtils.isEmpty(signature)) {
            Log.e("AndroidPay", "Purchase verification failed: missing data.");
            return false;
        } else {
            if (publicKey == null) {
                publicKey = createPublicKey(appKey);
            }
            try {
                // SHA1withRSA checks the purchase JSON, encoded with the platform default charset,
                // against the Base64 NO_WRAP-decoded signature. A missing algorithm or an unusable
                // key throws instead of returning false.
                Signature sig = Signature.getInstance("SHA1withRSA");
                sig.initVerify(publicKey);
                sig.update(purchase.getBytes());
                if (!sig.verify(Base64.decode(signature, Base64.NO_WRAP))) {
                    Log.e("AndroidPay", "Signature verification failed.");
                    return false;
                }
                return true;
            } catch (NoSuchAlgorithmException e) {
                throw new RuntimeException(e);
            } catch (InvalidKeyException e) {
                throw new IllegalArgumentException(e);
            } catch (SignatureException e) {
                Log.e("AndroidPay", "Signature exception.");
                return false;
            }
        }
    }

    /**
     * Decodes Base64 text into an X.509 SubjectPublicKeyInfo and builds an RSA key from it. An
     * invalid key spec becomes IllegalArgumentException, and Base64.decode also throws
     * IllegalArgumentException on malformed input.
     */
    private static PublicKey createPublicKey(String encodedKey) {
        try {
            byte[] decodedKey = Base64.decode(encodedKey, Base64.NO_WRAP);
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Blocking binder call that consumes by purchaseToken. It returns the billing response code (0
     * on success), or 3 on RemoteException. Callers run it on worker threads.
     */
    final int consumePurchase(Purchase data) {
        new StringBuilder("AndroidPay consumePurchase: ").append(data.productId);
        try {
            int response = service.consumePurchase(3, packageName, data.purchaseToken);
            if (response == 0) {
                new StringBuilder("AndroidPay consumePurchase success: ").append(data.productId);
            } else {
                Log.e("AndroidPay", "AndroidPay consumePurchase failed: " + data.productId + "/" + response);
            }
            return response;
        } catch (RemoteException e) {
            Log.e("AndroidPay", "In-app billing consumePurchase RemoteException");
            return 3;
        }
    }

    /**
     * 购买记录
     */
    public interface PurchasesListener {
    }

    /**
     * 商品信息
     */
    public interface SkuDetailsListener {
        /**
         * result is a billing response code (0 on success) or 3 for service failures. The list is
         * empty on any failure.
         */
        void onResult(int result, List<SkuDetails> skuDetails);
    }

    /**
     * 商品信息
     */
    public static final class SkuDetails {
        public String productId;
        public String price;
        public String title;
        private String json;
        private String type;
        private String priceAmountMicros;
        private String priceCurrencyCode;
        private String subscriptionPeriod;
        private String freeTrialPeriod;
        private String description;

        /**
         * optString turns missing keys into empty strings, so only malformed JSON throws.
         */
        public SkuDetails(String json) throws JSONException {
            this.json = json;
            JSONObject object = new JSONObject(json);
            productId = object.optString("productId");
            type = object.optString("type");
            price = object.optString("price");
            priceAmountMicros = object.optString("price_amount_micros");
            priceCurrencyCode = object.optString("price_currency_code");
            subscriptionPeriod = object.optString("subscriptionPeriod");
            freeTrialPeriod = object.optString("freeTrialPeriod");
            title = object.optString("title");
            description = object.optString("description");
        }

        @Override
        public final String toString() {
            // Returns the raw JSON this object was parsed from.
            return json;
        }
    }

    /**
     * 购买记录
     */
    public static final class Purchase {
        public String orderId;
        public String productId;
        public long purchaseTime;
        String purchaseToken;
        private String json;
        private String packageName;
        private int purchaseState;
        private String developerPayload;
        private boolean autoRenewing;

        /**
         * Missing keys become "", 0 or false. purchaseToken can be empty, and such purchases are
         * still kept by queryPurchases.
         */
        public Purchase(String json) throws JSONException {
            this.json = json;
            JSONObject object = new JSONObject(json);
            orderId = object.optString("orderId");
            packageName = object.optString("packageName");
            productId = object.optString("productId");
            purchaseTime = object.optLong("purchaseTime");
            purchaseState = object.optInt("purchaseState");
            developerPayload = object.optString("developerPayload");
            purchaseToken = object.optString("purchaseToken");
            autoRenewing = object.optBoolean("autoRenewing");
        }

        @Override
        public final String toString() {
            return json;
        }
    }

    /**
     * Runs the history query on a new thread and then removes the query from the pending list.
     */
    final void deliverPurchases(final PurchasesQuery query) {
        if (query == null) {
            return;
        }
        new Thread(new Runnable() {
            public final void run() {
                final Pair<Integer, List<Purchase>> result = queryPurchases(query.type);
                if (pendingPurchases != null) {
                    pendingPurchases.remove(query);
                }
                if (query.listener != null) {
                    handler.post(new Runnable() {
                        public final void run() {
                            result.first.intValue();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Pages through owned purchases by continuation token until none is returned. For example,
     * page one with 2 items and token "t" followed by page two with 1 item and no token gives (0,
     * 3 purchases). On a RemoteException or a null bundle it returns 3, and on an error code it
     * returns that code, in both cases with the purchases gathered so far.
     */
    final Pair<Integer, List<Purchase>> queryPurchases(String itemType) {
        List<Purchase> result = new ArrayList<>();
        Bundle purchaseItems = null;
        String continueToken = null;
        int response;
        while (true) {
            new StringBuilder("AndroidPay getPurchases ").append(itemType).append(", token: ").append(continueToken);
            try {
                purchaseItems = service.getPurchases(3, packageName, itemType, continueToken);
            } catch (RemoteException e) {
                Log.e("AndroidPay", "In-app billing getPurchases RemoteException");
                return new Pair<>(3, result);
            }
            if (purchaseItems == null) {
                return new Pair<>(3, result);
            }
            response = getBundleResponseCode(purchaseItems);
            if (response != 0) {
                return new Pair<>(response, result);
            } else if (!purchaseItems.containsKey("INAPP_PURCHASE_ITEM_LIST")
                    || !purchaseItems.containsKey("INAPP_PURCHASE_DATA_LIST")
                    || !purchaseItems.containsKey("INAPP_DATA_SIGNATURE_LIST")) {
                // A successful response that lacks any of the three lists ends the paging with
                // code 0 and the purchases gathered so far.
                return new Pair<>(response, result);
            } else {
                ArrayList<String> ownedSkus = purchaseItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                ArrayList<String> purchaseDataList = purchaseItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatureList = purchaseItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                if (ownedSkus == null || purchaseDataList == null || signatureList == null) {
                    break;
                }
                // The three lists are read in parallel by index, with the size taken from the data
                // list.
                int size = purchaseDataList.size();
                String skuName = Arrays.toString(ownedSkus.toArray(new String[size]));
                new StringBuilder("Owned ").append(itemType).append(": ").append(skuName);
                for (int i = 0; i < size; i++) {
                    String purchaseData = purchaseDataList.get(i);
                    String signature = signatureList.get(i);
                    String sku = ownedSkus.get(i);
                    // Purchases with a bad signature or unparsable JSON are skipped and logged.
                    // They do not end the query.
                    if (verifySignature(purchaseData, signature)) {
                        try {
                            Purchase purchase = new Purchase(purchaseData);
                            if (TextUtils.isEmpty(purchase.purchaseToken)) {
                                new StringBuilder("Sku empty/null purchaseToken: ").append(itemType).append("/").append(sku);
                            }
                            result.add(purchase);
                        } catch (JSONException e) {
                            Log.e("AndroidPay", "Parse purchase failed. Not adding item.");
                        }
                    } else {
                        Log.e("AndroidPay", "Purchase signature verification failed. Not adding item.");
                    }
                }
                continueToken = purchaseItems.getString("INAPP_CONTINUATION_TOKEN");
                if (continueToken == null) {
                    return new Pair<>(0, result);
                }
            }
        }
        return new Pair<>(response, result);
    }

    /**
     * The SKU lookup runs off the main thread. The query is then removed from the pending list,
     * and the listener is posted back to the main looper.
     */
    final void deliverSkuDetails(final SkuQuery query) {
        new Thread(new Runnable() {
            public final void run() {
                final Pair<Integer, List<SkuDetails>> result = fetchSkuDetails(query.itemType, query.skus);
                if (pendingSkuQueries != null) {
                    pendingSkuQueries.remove(query);
                }
                handler.post(new Runnable() {
                    public final void run() {
                        query.listener.onResult(result.first, result.second);
                    }
                });
            }
        }).start();
    }

    /**
     * Makes one getSkuDetails call with all the given ids under ITEM_ID_LIST. Failure returns 3 or
     * the response code with an empty list. Entries that cannot be parsed are skipped, so the list
     * can be shorter than skus.
     */
    final Pair<Integer, List<SkuDetails>> fetchSkuDetails(String itemType, ArrayList<String> skus) {
        String names = Arrays.toString(skus.toArray(new String[skus.size()]));
        new StringBuilder("AndroidPay getSkuDetails: ").append(itemType).append(", ").append(names);
        List<SkuDetails> skuDetailsList = new ArrayList<>();
        Bundle requestSkus = new Bundle();
        requestSkus.putStringArrayList("ITEM_ID_LIST", skus);
        Bundle result;
        try {
            result = service.getSkuDetails(3, packageName, itemType, requestSkus);
        } catch (RemoteException e) {
            Log.e("AndroidPay", "In-app billing getSkuDetails RemoteException");
            return new Pair<>(3, skuDetailsList);
        }
        if (result == null) {
            return new Pair<>(3, skuDetailsList);
        }
        int response = getBundleResponseCode(result);
        if (response != 0) {
            return new Pair<>(response, skuDetailsList);
        }
        if (!result.containsKey("DETAILS_LIST")) {
            return new Pair<>(response, skuDetailsList);
        }
        ArrayList<String> detailsList = result.getStringArrayList("DETAILS_LIST");
        if (detailsList == null) {
            return new Pair<>(response, skuDetailsList);
        }
        List<String> skuList = new ArrayList<>();
        int len = detailsList.size();
        for (int i = 0; i < len; i++) {
            String sku = detailsList.get(i);
            try {
                SkuDetails details = new SkuDetails(sku);
                skuDetailsList.add(details);
                skuList.add(details.productId);
            } catch (JSONException e) {
                Log.e("AndroidPay", "Parse sku details failed. Not adding item.");
            }
        }
        String detailName = Arrays.toString(skuList.toArray(new String[skuList.size()]));
        new StringBuilder("SkuDetails: ").append(itemType).append(", ").append(detailName);
        return new Pair<>(response, skuDetailsList);
    }

    final void buy(final PurchaseRequest request) {
        // Subscriptions and non-consumables go straight to getBuyIntent on the calling thread.
        if ("subs".equals(request.type) || !request.consumable) {
            getBuyIntent(request);
        } else {
            // For consumable inapp items, a worker thread first consumes an owned copy of the same
            // sku, so the store does not reply 7 (already owned). A failed history query just
            // yields a shorter or empty list, and the purchase still goes ahead.
            new Thread(new Runnable() {
                public final void run() {
                    Pair<Integer, List<Purchase>> result = queryPurchases("inapp");
                    Purchase purchase = null;
                    for (Purchase item : result.second) {
                        if (request.sku.equals(item.productId)) {
                            purchase = item;
                            break;
                        }
                    }
                    if (purchase != null) {
                        new StringBuilder("AndroidPay getBuyIntent auto consume purchase: ").append(request.sku);
                        consumePurchase(purchase);
                    }
                    getBuyIntent(request);
                }
            }).start();
        }
    }

    private void getBuyIntent(PurchaseRequest request) {
        new StringBuilder("AndroidPay getBuyIntent ").append(request.type).append("/").append(request.sku);
        Bundle buyIntentBundle;
        try {
            // The order's payload is passed as the developer payload of the purchase.
            buyIntentBundle = service.getBuyIntent(3,
                    packageName,
                    request.sku,
                    request.type,
                    request.payload);
        } catch (RemoteException e) {
            Log.e("AndroidPay", "In-app billing getBuyIntent RemoteException");
            finishPurchase(1, "AndroidPay getBuyIntent failed");
            return;
        }
        if (buyIntentBundle == null) {
            finishPurchase(1, "AndroidPay getBuyIntent result bundle is null");
            return;
        }
        int response = getBundleResponseCode(buyIntentBundle);
        if (response != 0) {
            // Response 7 (already owned) becomes result 4. Every other error becomes result 1.
            if (response == 7) {
                finishPurchase(4, "AndroidPay duplicated");
            } else {
                finishPurchase(1, "AndroidPay getBuyIntent failed: " + response);
            }
            return;
        }
        PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
        if (pendingIntent == null) {
            finishPurchase(1, "AndroidPay getBuyIntent result PendingIntent is null");
            return;
        }
        new StringBuilder("AndroidPay launching buy intent for ").append(request.type).append("/").append(request.sku);
        try {
            Intent intent = new Intent();
            // Request code 9981 is the one onActivityResult matches. The reference to the activity
            // is dropped only after a successful launch.
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(),
                    9981,
                    intent,
                    0,
                    0,
                    0);
            activity = null;
        } catch (IntentSender.SendIntentException e) {
            finishPurchase(1, "AndroidPay getBuyIntent launching buy intent failed");
            return;
        }
    }

    /**
     * 购买请求
     */
    static final class PurchaseRequest {
        /**
         * Immutable record of one order. pay compares it field by field to detect a repeated
         * order.
         */
        final String sku;
        final String type;
        final String payload;
        final boolean consumable;
        final int requestCode;

        PurchaseRequest(String sku,
                        String type,
                        String payload,
                        boolean consumable,
                        int requestCode) {
            this.sku = sku;
            this.type = type;
            this.payload = payload;
            this.consumable = consumable;
            this.requestCode = requestCode;
        }
    }

    /**
     * 购买记录查询
     */
    static final class PurchasesQuery {
        /**
         * Both fields are set outside the code shown here. deliverPurchases only uses type and
         * checks listener for null.
         */
        PurchasesListener listener;
        String type;
    }

    /**
     * 商品信息查询
     */
    static final class SkuQuery {
        /**
         * Identity matters: ArrayList.remove in deliverSkuDetails uses Object equality, so it
         * removes this exact instance.
         */
        final String itemType;
        final ArrayList<String> skus;
        final SkuDetailsListener listener;

        SkuQuery(String itemType, ArrayList<String> skus, SkuDetailsListener listener) {
            this.itemType = itemType;
            this.skus = skus;
            this.listener = listener;
        }
    }

    /**
     * Immutable tuple. Billing helpers put the response code in first and the results in second.
     */
    static final class Pair<A, B> {
        final A first;
        final B second;

        Pair(A first, B second) {
            this.first = first;
            this.second = second;
        }
    }

    @Override
    public final String getPlatformName() {
        return "AndroidPay";
    }
}
