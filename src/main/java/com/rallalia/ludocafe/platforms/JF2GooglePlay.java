/*
 * Connects the Unity game to Google Play Billing and the Play in-app review flow, and works out
 * the platform and agent ids used elsewhere. At start-up a cached platform record is applied, then
 * the BillingClient connects under a timeout with a few delayed retries. Once connected, a known
 * cached id is used as is; otherwise the Play country code and the currency of a fixed product are
 * fetched at the same time, combined through a two-digit state field, and sent to the server,
 * whose reply sets the ids and fills an empty cache. A purchase runs pay, querySkuDetail with type
 * 0, confirmBuyGoogleItem, then the purchases listener and isOkBilling, which sends the receipt to
 * Unity and stores it in static fields that consumeProduct reads later. Results go to Unity
 * through UnitySendMessage, and errors through JavaBridge.backError.
 */
package com.rallalia.ludocafe.platforms;

import static com.rallalia.ludocafe.enums.ErrorMsgType.ERROR_GOOGLE_CONSUME_BILLING_JSON;
import static com.rallalia.ludocafe.enums.ErrorMsgType.ERROR_GOOGLE_CONSUME_JSON;
import static com.rallalia.ludocafe.enums.ErrorMsgType.ERROR_GOOGLE_NO_PURCHASE;
import static com.rallalia.ludocafe.enums.ErrorMsgType.ERROR_GOOGLE_PAY;
import static com.rallalia.ludocafe.enums.ErrorMsgType.ERROR_GOOGLE_PURCHASING;
import static com.rallalia.ludocafe.enums.ErrorMsgType.ERROR_GOOGLE_PURCHASING_STARTUP;
import static com.rallalia.ludocafe.enums.ErrorMsgType.ERROR_GOOGLE_QUERY;
import static com.rallalia.ludocafe.enums.ErrorMsgType.ERROR_GOOGLE_QUERY_MONEY;
import static com.rallalia.ludocafe.enums.ErrorMsgType.ERROR_GOOGLE_QUERY_PURCHASE_DATA;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingConfig;
import com.android.billingclient.api.BillingConfigResponseListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.GetBillingConfigParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.rallalia.ludocafe.JavaBridge;
import com.rallalia.ludocafe.MainActivity;
import com.rallalia.ludocafe.enums.LogType;
import com.rallalia.ludocafe.enums.MsgType;
import com.rallalia.ludocafe.enums.ReturnMsgType;
import com.rallalia.ludocafe.utils.HttpUtil;
import com.rallalia.ludocafe.utils.Tools;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.common.collect.ImmutableList;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance holds the billing connection, the order in progress and the region codes, while the
 * latest receipt is kept in static fields reachable through the static accessors.
 */
public class JF2GooglePlay implements IPlatform {
    /**
     * Built once in googleInit and reused by every reconnect attempt; stays null until
     * initPlatform has run.
     */
    private BillingClient billingClient;

    /**
     * Product id of the purchase in progress, set by pay and compared with each purchase's product
     * ids in isOkBilling; a second pay before the first finishes overwrites it.
     */
    private String SKU = "";
    private String mDeveloperPayload = "";
    /**
     * Price in major units: the pay JSON's price divided by 100.
     */
    private float mAmount = 0;
    private String currency;
    /**
     * Country code from Play's billing config; stays empty if that lookup fails.
     */
    private String mCountryCode = "";
    /**
     * Currency of the probe product, set by onGetLocation; empty when the probe fails.
     */
    private String mPriceCode = "";
    /**
     * Set only when setup reports OK and cleared by onBillingConnectFailed; billing calls check it
     * and report an error instead of calling the client.
     */
    private boolean isGooglePlaySetup = false;
    private ReviewInfo reviewInfo;
    /**
     * Receipt JSON and signature of the latest purchase seen by isOkBilling or queryPurchaseData;
     * consumeProduct rebuilds a Purchase from these two, so one of those must have run first.
     */
    private static String purchaseData = "";
    private static String dataSignature = "";

    public static String getPurchaseData() {
        return purchaseData;
    }

    public static void setPurchaseData(String data) {
        purchaseData = data;
    }

    public static String getDataSignature() {
        return dataSignature;
    }

    public static void setDataSignature(String signature) {
        dataSignature = signature;
    }

    private String TAG = LogType.TAG.getTypeValue();
    // Written by the lookup thread in onGetFinalPlatformId and read on the main thread.
    private volatile int apkPlatformId = 10000;
    /**
     * Both ids keep these starting values until a platform record with ret 0 is applied.
     */
    private volatile int apkAgentId = 10000003;

    // 重试
    private int tryTimes = 0;

    // 初始化状态：个位为1表示国家码已获取，十位为1表示币种已获取，11表示都已获取
    private int mInitPlatformState = 0;

    // 最大连接等待时间：10秒
    private static final int BILLING_CONNECT_TIMEOUT_MS = 10000;
    // 平台初始化状态等待超时：15秒
    private static final int PLATFORM_STATE_TIMEOUT_MS = 15000;
    /**
     * Kept so that a newer attempt or a finished step can cancel the pending task with
     * removeCallbacks.
     */
    private Runnable mPlatformStateTimeoutRunnable;
    private Runnable mConnectionTimeoutRunnable;

    // 主线程 Handler，用于超时回调
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public JF2GooglePlay() {
    }

    @Override
    public String getPlatformIndexPath() {
        return "static/platform/gp/index.html";
    }

    @Override
    public boolean isPaySetup() {
        return isGooglePlaySetup;
    }

    @Override
    public String getLastOrderId() {
        // This is the caller's order id from the last pay call, not an id issued by Play.
        return mDeveloperPayload;
    }

    @Override
    public float getLastAmountNum() {
        return mAmount;
    }

    @Override
    public String getLastPayCurrency() {
        return currency;
    }

    @Override
    public int getPlatformId() {
        return apkPlatformId;
    }

    @Override
    public int getAgentId() {
        return apkAgentId;
    }

    @Override
    public void initPlatform(MainActivity mainActivity) {
        // 先读本地文件
        String localPlatformInfo = getLocalPlatformInfo();
        // An empty string means no valid cache, so the default ids stay until the server lookup
        // answers.
        if (!localPlatformInfo.equals("")) {
            onGetFinalPlatformId(localPlatformInfo);
        }

        googleInit(mainActivity);
    }

    @Override
    public void pay(String json) {
        Log.e(TAG, "googlePay start ============ " + json);
        try {
            JSONObject jsonObject = new JSONObject(json);
            SKU = jsonObject.optString("sku");
            mDeveloperPayload = jsonObject.optString("centerOrderId");
            // The price arrives in minor units, for example "499" gives 4.99; a missing or
            // non-numeric price throws here, the catch reports a GOOGLE_PAY error and no purchase
            // starts.
            mAmount = Float.parseFloat(jsonObject.optString("price")) / 100f;
            currency = jsonObject.optString("currency");
            Log.e(TAG, "googlePay launchPurchaseFlow: " + SKU + "|" + mDeveloperPayload);

            JSONObject sku = new JSONObject();
            sku.put("sku", SKU);
            // The purchase continues asynchronously: the product lookup leads to querySkuSuccess
            // and then confirmBuyGoogleItem.
            querySkuDetail(sku.toString(), 0);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "googlePay Error Exception: " + e.getMessage());
            JavaBridge.backError(MsgType.GOOGLE_PAY, ERROR_GOOGLE_PAY.getMsgType() + e.getMessage());
        }
    }

    @Override
    public void openReview() {
        ReviewManager manager = ReviewManagerFactory.create(MainActivity.getInstance());
        Task<ReviewInfo> request = manager.requestReviewFlow();
        // On success the review screen is launched and Unity gets code 0 straight away, without
        // waiting for the task that launchReviewFlow returns; on failure the store page is opened
        // instead.
        request.addOnCompleteListener((Task<ReviewInfo> task) -> {
            if (task.isSuccessful()) {
                reviewInfo = task.getResult();
                manager.launchReviewFlow(MainActivity.getInstance(), reviewInfo);

                JSONObject returnInfo = new JSONObject();
                JSONObject returnData = new JSONObject();
                String returnFunStr = JavaBridge.getReturnMsgType(MsgType.OPEN_REVIEW);

                // An empty name from getReturnMsgType means nothing is sent to Unity.
                if (!returnFunStr.equals("")) {

                    try {
                        returnInfo.put("returnFunStr", returnFunStr);
                        returnData.put("code", 0);
                        returnInfo.put("data", returnData);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                    UnityPlayer.UnitySendMessage(JavaBridge.receiveObjStr, JavaBridge.receiveCsharpStr,
                            returnInfo.toString());
                }
            } else {
                Log.e(TAG, "Review Connection Failed : JumpToMarket");
                Tools.jumpToMarket();
            }
        });
    }

    @Override
    public String getCurrencyIsoName() {
        return mPriceCode;
    }

    @Override
    public String getCountryIsoName() {
        return mCountryCode;
    }

    // region Google API 调用

    // queryType 0.购买 1.获取价格 2.获取地址码，币种
    @Override
    public void querySkuDetail(String json, int queryType) {
        // Type 2 is the start-up currency probe, so a failure records an empty currency through
        // onGetLocation and lets the region merge go on; types 0 and 1 report an error tagged as a
        // payment or a price query.
        if (billingClient == null || !isGooglePlaySetup) {
            Log.e(TAG, "querySkuDetail: billingClient not ready (null=" + (billingClient==null) + ", setup=" + isGooglePlaySetup + ")");
            if (queryType == 2) {
                onGetLocation(null);
            } else {
                JavaBridge.backError(queryType == 0 ? MsgType.GOOGLE_PAY : MsgType.QUERY_MONEY, ERROR_GOOGLE_QUERY.getMsgType());
            }
            return;
        }
        try {
            JSONObject j = new JSONObject(json);
            // A missing sku key gives an empty id, which Play returns no details for, ending in
            // the no-such-sku branch of querySkuSuccess.
            String id = j.optString("sku");
            //构造查询商品参数
            ImmutableList immutableList = ImmutableList.of(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(id)
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build()
            );
            QueryProductDetailsParams queryParams = QueryProductDetailsParams.newBuilder().setProductList(immutableList).build();
            //执行查询交互
            Log.e(TAG, queryType + "ID:" + id);
            billingClient.isFeatureSupported("fff");
            billingClient.queryProductDetailsAsync(
                    queryParams,
                    new ProductDetailsResponseListener() {
                        @Override
                        public void onProductDetailsResponse(BillingResult result, List<ProductDetails> prodDetailsList) {
                            // A null list counts as failure; an OK result whose list lacks the id
                            // is handled later in querySkuSuccess.
                            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && prodDetailsList != null) {
                                querySkuSuccess(prodDetailsList, id, queryType);
                            } else {
                                Log.e(TAG, "googlePay Error purchasing query: " + result.getDebugMessage());
                                if (queryType == 2) {
                                    onGetLocation(null);
                                } else {
                                    JavaBridge.backError(queryType == 0 ? MsgType.GOOGLE_PAY : MsgType.QUERY_MONEY, ERROR_GOOGLE_QUERY.getMsgType());
                                }
                            }
                        }
                    }
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void queryPurchaseData() {
        // Restores unfinished purchases: only the first returned purchase is reported and stored
        // for consumeProduct, and the result code is not read, so a null or empty list always
        // sends isHaveData "0".
        if (billingClient == null) {
            Log.e(TAG, "queryPurchaseData: billingClient is null, BillingClient not initialized yet");
            JavaBridge.backError(MsgType.GOOGLE_QUERY, ERROR_GOOGLE_QUERY_PURCHASE_DATA.getMsgType() + "BillingClient not initialized");
            return;
        }
        if (!isGooglePlaySetup) {
            Log.e(TAG, "queryPurchaseData: BillingClient not connected yet (isGooglePlaySetup=false)");
            JavaBridge.backError(MsgType.GOOGLE_QUERY, ERROR_GOOGLE_QUERY_PURCHASE_DATA.getMsgType() + "BillingClient not connected");
            return;
        }
        //补单
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                        try {
                            JSONObject returnInfo = new JSONObject();
                            JSONObject returnData = new JSONObject();
                            String returnFunStr = JavaBridge.getReturnMsgType(MsgType.GOOGLE_QUERY);

                            if (!returnFunStr.equals("")) {
                                returnInfo.put("returnFunStr", returnFunStr);

                                // When several purchases come back, only index 0 is sent to Unity
                                // and kept for consuming.
                                if (purchases != null && purchases.size() > 0) {
                                    Log.e(TAG, "googleUpdatePurchaseData result.isSuccess = true " + purchases.size());
                                    returnData.put("isHaveData", "1");//有购买数据
                                    returnData.put("centerOrderNo", purchases.get(0).getAccountIdentifiers().getObfuscatedAccountId());
                                    returnData.put("purchaseData", purchases.get(0).getOriginalJson());
                                    returnData.put("dataSignature", purchases.get(0).getSignature());
                                    returnInfo.put("data", returnData);


                                    setPurchaseData(purchases.get(0).getOriginalJson());
                                    setDataSignature(purchases.get(0).getSignature());

                                    UnityPlayer.UnitySendMessage(JavaBridge.receiveObjStr, JavaBridge.receiveCsharpStr,
                                            returnInfo.toString());

                                } else {
                                    returnData.put("isHaveData", "0");  //没有
                                    returnInfo.put("data", returnData);

                                    UnityPlayer.UnitySendMessage(JavaBridge.receiveObjStr, JavaBridge.receiveCsharpStr,
                                            returnInfo.toString());
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, "googleUpdatePurchaseData Exception " + e.getMessage());
                            JavaBridge.backError(MsgType.GOOGLE_QUERY, ERROR_GOOGLE_QUERY_PURCHASE_DATA.getMsgType() + e.getMessage());
                        }

                    }
                }
        );
    }

    @Override
    public void consumeProduct() {
        if (billingClient == null || !isGooglePlaySetup) {
            Log.e(TAG, "consumeProduct: billingClient not ready (null=" + (billingClient==null) + ", setup=" + isGooglePlaySetup + ")");
            JavaBridge.backError(MsgType.GOOGLE_CONSUME, ERROR_GOOGLE_CONSUME_BILLING_JSON.getMsgType() + "BillingClient not initialized");
            return;
        }
        try {
            // The constructor parses the stored JSON; an empty or invalid receipt throws
            // JSONException, which the catch reports as a consume error.
            Purchase jsonBuyInfo = new Purchase(getPurchaseData(), getDataSignature());
            Log.e(TAG, "getOriginalJson consumeProduct->" + jsonBuyInfo.getOriginalJson());//表示购买的信息
            Log.e(TAG, "getSignature consumeProduct->" + jsonBuyInfo.getSignature());//订单的签名
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(jsonBuyInfo.getPurchaseToken())
                            .build();

            ConsumeResponseListener listener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult result, String purchaseToken) {
                    // Only an OK result reaches Unity; other codes are logged and Unity gets no
                    // reply.
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        consumeProductSuccess(result);
                    } else {
                        Log.e(TAG, result.getDebugMessage() + "googleConsumeProduct Problem setting up In-app Billing Fail_" + result.getResponseCode());
                    }
                }
            };
            billingClient.consumeAsync(consumeParams, listener);
        } catch (JSONException e) {
            Log.e(TAG, "googleConsumeProduct Problem setting up In-app Billing JSONException " + e.getMessage());
            e.printStackTrace();
            JavaBridge.backError(MsgType.GOOGLE_CONSUME, ERROR_GOOGLE_CONSUME_BILLING_JSON.getMsgType() + e.getMessage());
        }
    }

    // endregion

    // region private methods

    // 初始化谷歌支付信息
    private void googleInit(MainActivity mainActivity) {
        Log.e(TAG, "billingClient->" + billingClient);
        // The listener is attached only when the client is first built, so later reconnects keep
        // the same purchase handling.
        if (billingClient == null) {
            PendingPurchasesParams pending = PendingPurchasesParams.newBuilder().enableOneTimeProducts().build();
            billingClient = BillingClient.newBuilder(mainActivity)
                    .setListener(new PurchasesUpdatedListener() {
                        @Override
                        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                            String message = billingResult.getDebugMessage();
                            Log.e(TAG, "googlepay message:" + message);
                            // An empty or null list covers cancels and errors and is reported with
                            // the response code; a non-empty list with a non-OK code is only
                            // logged.
                            if (purchases == null || purchases.size() <= 0) {
                                Log.e(TAG, "googlePay Error purchasing: " + billingResult.getResponseCode());
                                JavaBridge.backError(MsgType.GOOGLE_PAY, ERROR_GOOGLE_PURCHASING.getMsgType() + billingResult.getResponseCode());
                            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                Log.i(TAG, "购买成功，开始消耗商品");
                                // 成功返回购买成功了purchases
                                isOkBilling(purchases);
                            }
                        }
                    }).enablePendingPurchases(pending).build();
        }

        // 连接超时处理
        if (mConnectionTimeoutRunnable != null) {
            // Any earlier timer is cancelled first so a retry has just one live timeout.
            mHandler.removeCallbacks(mConnectionTimeoutRunnable);
        }
        mConnectionTimeoutRunnable = () -> {
            Log.e(TAG, "BillingClient startConnection timeout after " + BILLING_CONNECT_TIMEOUT_MS + "ms");
            onBillingConnectFailed();
        };
        // If no setup callback arrives within 10 seconds, billing is marked unavailable; nothing
        // here stops the attempt, so a later OK callback still runs initGooglePaySuccess.
        mHandler.postDelayed(mConnectionTimeoutRunnable, BILLING_CONNECT_TIMEOUT_MS);

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                mHandler.removeCallbacks(mConnectionTimeoutRunnable);
                Log.i(TAG, "onBillingSetupFinished: " + billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    initGooglePaySuccess();
                } else {
                    // 初始化失败，有本地数据则使用本地数据，否则标记币种未获取
                    String localPlatformInfo = getLocalPlatformInfo();
                    // With no cache an empty currency is recorded; with a cache its ids are
                    // applied, and both paths then report billing unavailable.
                    if (localPlatformInfo.equals("")) {
                        onGetLocation(null);
                    } else {
                        onGetFinalPlatformId(localPlatformInfo);
                    }
                    onBillingConnectFailed();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                mHandler.removeCallbacks(mConnectionTimeoutRunnable);
                // Worked delays: the first disconnect gives tryTimes 1 and 1 << 0 = 1000 ms, the
                // second 1 << 1 = 2000 ms, and the third reaches the limit and reports failure
                // without retrying.
                tryTimes++;
                if (tryTimes >= 3) {
                    onBillingConnectFailed();
                    return;
                }
                // 指数退避重连：1s -> 2s
                long delayMs = (1 << (tryTimes - 1)) * 1000L;
                Log.w(TAG, "BillingClient disconnected, retry #" + tryTimes + " in " + delayMs + "ms");
                mHandler.postDelayed(
                        () -> googleInit(MainActivity.getInstance()),
                        delayMs
                );
            }
        });
    }

    /**
     * Reached from the connect timeout, a failed setup or the retry limit; every call sends its
     * own billing_unavailable notice.
     */
    private void onBillingConnectFailed() {
        isGooglePlaySetup = false;
        Log.e(TAG, "BillingClient permanently failed after " + tryTimes + " attempts");
        notifyBillingUnavailable();
    }

    // 通知 Unity 层计费服务不可用
    private void notifyBillingUnavailable() {
        // 如果主 Lua 环境尚未初始化，延迟重试
        if (!MainActivity.getInstance().isInit()) {
            Log.e(TAG, "lua环境初始化未完成，尝试延迟通知notifyBillingUnavailable");
            mHandler.postDelayed(this::notifyBillingUnavailable, 500);
            return;
        }
        try {
            JSONObject returnInfo = new JSONObject();
            JSONObject returnData = new JSONObject();

            // Unlike the other replies, this uses the fixed normal return function and puts the
            // event name billing_unavailable in data.
            returnInfo.put("returnFunStr", ReturnMsgType.RETURN_FUNCTION_NORMAL.getMsgType());
            returnData.put("msgType", "billing_unavailable");
            returnInfo.put("data", returnData);

            UnityPlayer.UnitySendMessage(
                    JavaBridge.receiveObjStr,
                    JavaBridge.receiveCsharpStr,
                    returnInfo.toString()
            );
        } catch (JSONException e) {
            Log.e(TAG, "Failed to send billing_unavailable to Lua");
        }
    }

    /**
     * For each purchase, a match between any of its product ids and SKU sends the receipt to Unity
     * and stores it; a purchase with no match gets its own no-purchase error, so purchases [A
     * matching, B not] give one success and one error, and with several matches the last one stays
     * stored.
     */
    private void isOkBilling(List<Purchase> purchases) {
        purchaseLoop:
        for (Purchase purchase : purchases) {
            Log.e(TAG, "PurchaseToken->" + purchase.getPurchaseToken() + "SKU->" + SKU);

            ArrayList skus = purchase.getSkus();
            for (int j = 0; j < skus.size(); j++) {
                Log.e(TAG, "skus->" + skus.get(j));
                if (skus.get(j).equals(SKU)) {
                    Log.e(TAG, "GoogleCheck->" + purchase.getAccountIdentifiers().getObfuscatedAccountId() + "|" + purchase.getOriginalJson() + "|" + purchase.getSignature());
                    JSONObject returnInfo = new JSONObject();
                    JSONObject returnData = new JSONObject();
                    String returnFunStr = JavaBridge.getReturnMsgType(MsgType.GOOGLE_PAY);
                    if (!returnFunStr.equals("")) {
                        try {
                            returnInfo.put("returnFunStr", returnFunStr);
                            returnData.put("centerOrderNo", purchase.getAccountIdentifiers().getObfuscatedAccountId());
                            returnData.put("purchaseData", purchase.getOriginalJson());
                            returnData.put("dataSignature", purchase.getSignature());
                            returnInfo.put("data", returnData);

                            setPurchaseData(purchase.getOriginalJson());
                            setDataSignature(purchase.getSignature());

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        UnityPlayer.UnitySendMessage(JavaBridge.receiveObjStr, JavaBridge.receiveCsharpStr, returnInfo.toString());
                    }
                    // The labelled continue skips the error below and moves to the next purchase.
                    continue purchaseLoop;
                }
            }
            JavaBridge.backError(MsgType.GOOGLE_PAY, ERROR_GOOGLE_NO_PURCHASE.getMsgType());
        }
    }

    /**
     * Only called after an OK consume, so the code sent to Unity is always the OK value, 0.
     */
    private void consumeProductSuccess(BillingResult billingResult) {
        JSONObject returnInfo = new JSONObject();
        JSONObject returnData = new JSONObject();
        Log.e(TAG, "googleConsumeProduct Problem setting up In-app Billing: " + billingResult.getResponseCode());
        try {
            String returnFunStr = JavaBridge.getReturnMsgType(MsgType.GOOGLE_CONSUME);
            if (!returnFunStr.equals("")) {
                returnData.put("code", billingResult.getResponseCode());
                returnInfo.put("data", returnData);
                returnInfo.put("returnFunStr", returnFunStr);

                UnityPlayer.UnitySendMessage(JavaBridge.receiveObjStr, JavaBridge.receiveCsharpStr, returnInfo.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            JavaBridge.backError(MsgType.GOOGLE_CONSUME, ERROR_GOOGLE_CONSUME_JSON.getMsgType());
        }
    }

    /**
     * Acts on the first entry whose product id equals id and returns there; type 0 starts the
     * purchase, type 1 replies with the price, and type 2 passes the currency into the region
     * merge.
     */
    private void querySkuSuccess(List<ProductDetails> details, String id, int queryType) {
        Log.e("skude:", details.toString());
        JSONObject returnInfo = new JSONObject();
        JSONObject returnData = new JSONObject();
        for (ProductDetails item : details) {
            if (item.getProductId().equals(id)) {
                if (queryType == 0) {
                    confirmBuyGoogleItem(item);
                } else if (queryType == 1) {
                    ProductDetails.OneTimePurchaseOfferDetails detail = item.getOneTimePurchaseOfferDetails();
                    Log.e(TAG, "querySku|" + detail.getFormattedPrice() + "_" + detail.getPriceCurrencyCode());
                    Log.e(TAG, "SkuDetails->|" + detail.getPriceAmountMicros() + "_" + detail.getPriceCurrencyCode());//价格数量_币种
                    String returnFunStr = JavaBridge.getReturnMsgType(MsgType.QUERY_MONEY);
                    if (!returnFunStr.equals("")) {
                        try {
                            // Play gives prices in micros, for example 1990000 / 1000000 = 1.99.
                            Double price = Double.valueOf(detail.getPriceAmountMicros()) / 1000000;
                            Log.e(TAG, "getPrice->" + price);
                            String currencyCode = detail.getPriceCurrencyCode();//币种
                            returnInfo.put("returnFunStr", returnFunStr);
                            returnData.put("price", price);
                            returnData.put("currencyCode", currencyCode);
                            returnInfo.put("data", returnData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        UnityPlayer.UnitySendMessage(JavaBridge.receiveObjStr, JavaBridge.receiveCsharpStr, returnInfo.toString());
                    }

                } else {
                    // 获取币种码
                    String currencyCode = item.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                    // The only place a found currency enters the merge; the country arrives
                    // separately through onGetCountry.
                    onGetLocation(currencyCode);
                }
                return;
            }
        }
        // No entry matched: type 2 still completes its half of the merge with an empty currency,
        // other types report a price-query error.
        Log.e(TAG, queryType + "googlePay Error purchasing query no such sku:" + id);
        if (queryType == 2) {
            onGetLocation(null);
        } else {
            JavaBridge.backError(queryType == 0 ? MsgType.GOOGLE_PAY : MsgType.QUERY_MONEY, ERROR_GOOGLE_QUERY_MONEY.getMsgType());
        }
    }

    private void confirmBuyGoogleItem(ProductDetails details) {
        MainActivity mainActivity = MainActivity.getInstance();
        // Posts to the UI thread and opens Play's purchase screen for the matched product; the
        // result later arrives through the PurchasesUpdatedListener built in googleInit.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e("mDeveloperPayload:", mDeveloperPayload);
                // 构建 ProductDetailsParams
                ImmutableList productDetailsParamsList = ImmutableList.of(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(details).build()
                );
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .setObfuscatedAccountId(mDeveloperPayload)
                        .build();
                int responseCode = billingClient.launchBillingFlow(MainActivity.getInstance(), billingFlowParams).getResponseCode();
                // 启动成功时等待 PurchasesUpdatedListener 回调
                if (responseCode != BillingClient.BillingResponseCode.OK) {
                    Log.e(TAG, "googlePay Error purchasing startup: " + responseCode);
                    JavaBridge.backError(MsgType.GOOGLE_PAY, ERROR_GOOGLE_PURCHASING_STARTUP.getMsgType() + responseCode);
                }
            }
        });
    }

    /**
     * Same launch as confirmBuyGoogleItem, built from SkuDetails instead of ProductDetails.
     */
    private void confirmBuyGoogleItemOld(SkuDetails details) {
        MainActivity mainActivity = MainActivity.getInstance();
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e("mDeveloperPayload:", mDeveloperPayload);
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(details)
                        .setObfuscatedAccountId(mDeveloperPayload)
                        .build();
                int responseCode = billingClient.launchBillingFlow(MainActivity.getInstance(), billingFlowParams).getResponseCode();
                if (responseCode != BillingClient.BillingResponseCode.OK) {
                    Log.e(TAG, "googlePay Error purchasing startup: " + responseCode);
                    JavaBridge.backError(MsgType.GOOGLE_PAY, ERROR_GOOGLE_PURCHASING_STARTUP.getMsgType() + responseCode);
                }

            }
        });

    }

    /**
     * Marks billing ready and resets the retry counter before any lookups, since the type 2 probe
     * below needs isGooglePlaySetup to be true.
     */
    private void initGooglePaySuccess() {
        isGooglePlaySetup = true;
        tryTimes = 0;

        // 先读本地文件
        String localPlatformInfo = getLocalPlatformInfo();


        // 先获取通道信息
        int id = getCurPlatformId();
        // 0 and 10000 count as unknown ids; 10000 is also the starting value that getCurPlatformId
        // falls back to when there is no usable cache.
        if (id != 0 && id != 10000) {
            // 已知id 跳过再查询区域信息
            onGetFinalPlatformId(localPlatformInfo);
        } else {
            // 未知Id 查询区域信息
            // 获取地址码，币种
            JSONObject j = new JSONObject();
            try {
                j.put("sku", "com.rallalia.ludocafe.coupon10000");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // 平台初始化超时处理：15秒后如果状态仍未完成，强制用当前可用数据初始化
            if (mPlatformStateTimeoutRunnable != null) {
                mHandler.removeCallbacks(mPlatformStateTimeoutRunnable);
            }
            // If the merge has not reached 11 after 15 seconds, initIpLocation runs with whatever
            // codes are present, which can be empty strings.
            mPlatformStateTimeoutRunnable = () -> {
                // 如果状态还未到达 11（两个回调未全部完成），强制初始化
                Log.w(TAG, "Platform state merge timeout (state=" + mInitPlatformState + "), forcing initIpLocation");
                if (mInitPlatformState != 11) {
                    initIpLocation(mPriceCode, mCountryCode);
                }
            };
            mHandler.postDelayed(mPlatformStateTimeoutRunnable, PLATFORM_STATE_TIMEOUT_MS);

            // 国家码
            GetBillingConfigParams billingConfigParams = GetBillingConfigParams.newBuilder().build();
            billingClient.getBillingConfigAsync(billingConfigParams, new BillingConfigResponseListener() {
                @Override
                public void onBillingConfigResponse(BillingResult billingResult, BillingConfig billingConfig) {
                    // On failure mCountryCode keeps its earlier value, but onGetCountry still
                    // marks the country step done so the merge need not wait for the timeout.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && billingConfig != null) {
                        mCountryCode = billingConfig.getCountryCode();
                    }
                    onGetCountry();
                }
            });

            querySkuDetail(j.toString(), 2);
        }
    }

    /**
     * Returns the cached text only when it is longer than 2 characters and parses as a JSON
     * object; a read or parse error returns an empty string, which callers test for.
     */
    private String getLocalPlatformInfo() {
        try {
            String fileInfo = Tools.readSdcard("EgPlatform.txt");
            if (fileInfo != null && fileInfo.length() > 2) {
                //先调用一遍解析下是不是正确的信息
                new JSONObject(fileInfo);
                return fileInfo;
            }
        } catch (Exception e) {
        }
        return "";
    }

    private void setLocalPlatformInfo(String data) {
        try {
            // Write errors are only printed, so the next start simply finds no cache and repeats
            // the server lookup.
            Tools.writeSdcard("EgPlatform.txt", data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the merge state, then sends the URL-encoded codes in a GET on a new thread; the reply
     * is applied on that thread, which is why the ids are volatile, and an exception passes null,
     * whose parse fails so the ids keep their values.
     */
    public void initIpLocation(final String priceCurrencyCode, final String priceCountryCode) {
        mInitPlatformState = 0;// 重置状态
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.i(TAG, "send checkLocation: " + priceCurrencyCode);
                    String params = "packageType=1"
                            + "&JQCode=" + HttpUtil.getEncodeValue(priceCurrencyCode)
                            + "&projectId=1"
                            + "&countryCode=" + HttpUtil.getEncodeValue(priceCountryCode)
                            + "&gaId=" + Tools.gaId;
                    String resp = HttpUtil.httpGet("login/getRegisterPlatformInfo.do?" + params);

                    onGetFinalPlatformId(resp);
                } catch (Exception e) {
                    e.printStackTrace();
                    onGetFinalPlatformId(null);
                }
            }
        }).start();
    }

    /**
     * A cache like {"ret":0,"data":{"platformId":N}} returns N; no cache, a nonzero ret or missing
     * keys fall back to the current apkPlatformId.
     */
    private int getCurPlatformId() {
        String localPlatformInfo = getLocalPlatformInfo();
        if (localPlatformInfo.isEmpty()) {
            return apkPlatformId;
        }

        try {
            JSONObject jsonObj = new JSONObject(localPlatformInfo);
            int ret = jsonObj.getInt("ret");
            if (ret == 0) {
                JSONObject data = jsonObj.getJSONObject("data");
                return data.getInt("platformId");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return apkPlatformId;
    }

    private void onGetFinalPlatformId(String resp) {
        // 可能是之前的，也可能是 查询后最终的
        Log.i(TAG, "resp: " + (resp == null ? "null" : resp));
        try {
            // Handles both the cached record and a fresh server reply; a null or malformed string
            // throws here and changes nothing.
            JSONObject jsonObj = new JSONObject(resp);
            int ret = jsonObj.getInt("ret");
            if (ret != 0) {
                Log.i(TAG, "apkPlatformId: " + apkPlatformId + "apkAgentId:" + apkAgentId);
            } else {
                JSONObject data = jsonObj.getJSONObject("data");
                // The ids are set one after the other, so a reply with platformId but no agentId
                // updates only the platform id before the catch.
                apkPlatformId = data.getInt("platformId");
                apkAgentId = data.getInt("agentId");
                Log.i(TAG, "apkPlatformId: " + apkPlatformId + "apkAgentId:" + apkAgentId);
                // The reply is stored only when no valid cache exists, so an existing cache is
                // never replaced by a later server reply.
                if (getLocalPlatformInfo().equals("")) {
                    setLocalPlatformInfo(resp);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onGetLocation(String currencyCode) {
        // A null currency is stored as an empty string so the later request still gets a value.
        if (currencyCode == null) {
            // 没有查到币种，设空
            mPriceCode = "";
        } else {
            // 成功查到币种，更新
            mPriceCode = currencyCode;
        }

        // Sets the tens digit and keeps the units digit: after the country arrived, 1 % 10 + 10 =
        // 11 and the request fires; before it, 0 becomes 10 and waits; a repeat from 10 stays 10.
        mInitPlatformState = mInitPlatformState % 10 + 10;// 十位置1，保留个位
        // 如果国家已经获取成功了，马上获取平台id
        if (mInitPlatformState == 11) {
            // 两个都拿到，取消超时定时器，立即初始化
            if (mPlatformStateTimeoutRunnable != null) {
                mHandler.removeCallbacks(mPlatformStateTimeoutRunnable);
            }
            // initIpLocation resets the state to 0, so a later pair of callbacks would start the
            // merge again.
            initIpLocation(mPriceCode, mCountryCode);
        }
    }

    private void onGetCountry() {
        // Keeps the tens digit and sets the units digit: after the currency arrived, (10 / 10) *
        // 10 + 1 = 11 and the request fires; before it, 0 becomes 1.
        mInitPlatformState = ((mInitPlatformState / 10) * 10) + 1;// 保留十位，个位置1
        // 如果个位和十位都有值，立即初始化
        if (mInitPlatformState == 11) {
            // 取消超时定时器
            if (mPlatformStateTimeoutRunnable != null) {
                mHandler.removeCallbacks(mPlatformStateTimeoutRunnable);
            }
            initIpLocation(mPriceCode, mCountryCode);
        }
    }

    // endregion
}
