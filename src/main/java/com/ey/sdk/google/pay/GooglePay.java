/*
 * Connects a game to Google Play as a sales channel: in-app and subscription purchases, Play Games
 * sign-in, cloud saves, sharing, store links and in-app review. Product IDs from init go into
 * productIdList, and one shared BillingClient is created lazily. Every billing step goes through
 * checkBillingClient, which either calls its listener at once or queues it until the connection
 * succeeds or gives up. Product details are cached in productDetailsList, and later purchases and
 * billing flows read that cache. Paid purchases, whether from a new flow or found again on resume,
 * pass to handlePurchase, which sends each product to a server check keyed by its type.
 */
package com.ey.sdk.google.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.common.utils.ResourceUtils;
import com.ey.sdk.base.listener.IChannelListener;
import com.ey.sdk.base.model.EasyOrder;
import com.ey.sdk.base.model.EasyParams;
import com.ey.sdk.base.model.UserInfo;
import com.ey.sdk.base.plugin.itf.base.IBChannel;
import com.ey.sdk.google.pay.data.model.ProductEntry;
import com.ey.sdk.google.pay.games.signin.PlayGamesHelper;
import com.ey.sdk.google.pay.data.model.ProductFetchListener;
import com.ey.sdk.google.pay.data.model.SubscriptionRecord;
import com.ey.sdk.google.pay.helper.GoogleClient;
import com.ey.sdk.google.pay.helper.GooglePayApi;
import com.ey.sdk.google.pay.net.NetWorkUtils;
import com.ey.sdk.google.pay.service.itf.ApiServices;
import com.ey.sdk.google.pay.tools.GoogleSaveGame;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.common.collect.ImmutableList;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

/**
 * Receives purchase results itself because checkInternalBillingClient registers this object as the
 * BillingClient's PurchasesUpdatedListener.
 */
public class GooglePay extends IBChannel implements PurchasesUpdatedListener {
    public static final int ZERO_CODE = 0;
    /**
     * Holds the in-app entries first, then the subscription entries, in the order init parsed
     * them; handlePurchase and the product-details query both read it.
     */
    public final ArrayList<ProductEntry> productIdList = new ArrayList<>();
    // 在android中的活動內容
    public Activity activity;
    /**
     * May be null; every callback into it is guarded, so events raised before setChannelListener
     * are dropped.
     */
    public IChannelListener channelListener;
    // 商品資訊快取
    public String productInfoCache;
    // 是否允許存檔
    public boolean saveGameEnabled = false;
    // 是否允許自動存檔
    public boolean autoDataEnabled = false;
    // 是否有訂閱商品
    public boolean hasSubscriptions = false;
    /**
     * Created once by checkInternalBillingClient and set back to null only after repeated
     * connection failures, so it can be rebuilt on the next request.
     */
    public BillingClient billingClient;
    // 商品詳情
    public List<ProductDetails> productDetailsList;
    // 重連
    public int connectRetryCount = 0;
    // 訂閱信息
    public final HashMap subscriptionMap = new HashMap<>();
    // Google Play store is outdated
    public boolean playStoreOutdated;

    // google 登入
    public PlayGamesHelper playGamesHelper;


    /**
     * Returns an empty string while subscriptionMap is empty, and only then starts a subscription
     * purchase query. The answer therefore comes from a later call.
     */
    @Override
    public String getAllSubInfo() {
        Log.i("start getAllSubInfo");
        if (subscriptionMap.isEmpty()) {
            // While the map is empty, containsKey is always false, so the first SUBS entry starts
            // one query and the loop stops.
            for (ProductEntry e : productIdList) {
                if (e.productType.equals(BillingClient.ProductType.SUBS)) {
                    if (!subscriptionMap.containsKey(e.productId)) {
                        // 拉取商品訂閱信息
                        // 查詢訂閱商品已支付的訂單
                        queryPurchasesForSUBS();
                        break;
                    }
                }
            }
            return "";
        } else {
            Gson gson = new Gson();
            Type type = new SubscriptionRecordsType().getType();
            // Serialises only the map's values, as a JSON array of SubscriptionRecord, using the
            // TypeToken subclass declared below.
            return gson.toJson(subscriptionMap.values(), type);
        }
    }

    @Override
    public void init(Context context, EasyParams params) {
        // The context must be an Activity. The cast runs before the try block, so any other
        // Context throws to the caller instead of being logged.
        activity = (Activity) context;
        Log.i("google pay start init... " + this);
        try {
            NetWorkUtils.baseUrl = params.getString("base_url");
            if (params.contains("productInapp") && !TextUtils.isEmpty(params.getString("productInapp"))) {
                // Only the whole value is trimmed before the split, so IDs must be listed without
                // spaces around the commas or they keep those spaces.
                String[] strAry = params.getString("productInapp").trim().split(",");
                for (String productId : strAry) {
                    ProductEntry productEntry = new ProductEntry();
                    productEntry.productId = productId;
                    productEntry.productType = BillingClient.ProductType.INAPP;
                    productIdList.add(productEntry);
                }
                Log.i("init inappIdList=" + Arrays.toString(strAry));
            }

            if (params.contains("productSub") && !TextUtils.isEmpty(params.getString("productSub"))) {
                String[] strAry = params.getString("productSub").trim().split(",");
                // split always returns at least one element, so this is true whenever productSub
                // is non-empty.
                if (strAry.length > 0) {
                    hasSubscriptions = true;
                }
                for (String productId : strAry) {
                    ProductEntry productEntry = new ProductEntry();
                    productEntry.productId = productId;
                    productEntry.productType = BillingClient.ProductType.SUBS;
                    productIdList.add(productEntry);
                }
                Log.i("init subsIdList=" + Arrays.toString(strAry));
            }

            if (params.contains("save_game")) {
                saveGameEnabled = params.getBoolean("save_game");
            }
            if (params.contains("auto_data")) {
                autoDataEnabled = params.getBoolean("auto_data");
            }

            // Connects right away so that product details and existing subscriptions are loaded
            // before the first pay call needs them.
            checkBillingClient(new GoogleClient.GoogleClientListener() {
                @Override
                public void onConnectSuccess(BillingClient billingClient) {
                    Log.i("启动拉取商品信息和订阅信息 onConnectSuccess");
                    queryProducts();
                    // 查詢訂閱商品已支付的訂單
                    queryPurchasesForSUBS();
                }

                @Override
                public void onConnectFailed() {
                    Log.e("启动拉取商品信息和订阅信息失败 onConnectFailed");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Google Init except!!!");
        }
    }

    /**
     * Always initialises the save-game helper. With saving enabled it signs in through Play Games;
     * otherwise it reports an empty UserInfo at once, so the caller still gets a login result.
     */
    @Override
    public void login() {
        Log.d("login =========================== begin");
        GoogleSaveGame.getInstance().init(activity, autoDataEnabled);
        if (saveGameEnabled) {
            if (playGamesHelper == null) {
                playGamesHelper = new PlayGamesHelper();
            }
            // The helper is reused across calls, so its activity and listener are refreshed every
            // time in case either has changed.
            playGamesHelper.activity = activity;
            playGamesHelper.channelListener = channelListener;

            Log.d("begin to init google play game service sdk...");
            PlayGamesSdk.initialize(activity.getApplicationContext());

            playGamesHelper.gamesSignInClient = PlayGames.getGamesSignInClient(activity);
            playGamesHelper.signIn();
        } else {
            if (channelListener != null) {
                UserInfo userInfo = new UserInfo();
                channelListener.onLoginResult(userInfo);
            }
        }
    }

    /**
     * Runs on every resume, so purchases that finished while the app was in the background are
     * found and sent for checking again.
     */
    @Override
    public void onResume() {
        if (playGamesHelper != null) {
            playGamesHelper.signIn();
        }
        // 查詢商品消耗型项目的购买详情,并自动校验
        queryPurchasesForINAPP();
    }

    /**
     * If product details are cached, the billing flow starts at once. Otherwise they are fetched
     * first, and a failed fetch ends as onPayFailed. Neither path returns a result directly.
     */
    @Override
    public void pay(final EasyOrder order) {
        Log.i(this + " 开始谷歌内购 " + order.toString());
        if (playStoreOutdated) {
            // The toast is posted to the main looper because pay may be called off the UI thread.
            // The purchase attempt still goes on after the warning.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, "Please upgrade Google Play Store to the latest version.", Toast.LENGTH_LONG).show();
                }
            });
        }
        if (productDetailsList != null && !productDetailsList.isEmpty()) {
            // 商品詳情列表不为空，则启动谷歌支付
            checkBillingClient(new LaunchBillingFlowListener(this, order));
        } else {
            ProductFetchListener productFetchListener = new ProductFetchListener() {
                @Override
                public void onFetchProductsInfoResult(boolean success) {
                    if (success) {
                        checkBillingClient(new LaunchBillingFlowListener(GooglePay.this, order));
                    } else {
                        notifyPayFailed("Failed to obtain product information");
                    }
                }
            };
            fetchProductsInfo(productFetchListener);
        }
    }

    /**
     * Sends the same success flag for "inapp" and, when subscriptions are configured, for "sub",
     * because one fetch covers both types.
     */
    @Override
    public void queryProducts() {
        Log.i("start queryProducts");
        ProductFetchListener productFetchListener = new ProductFetchListener() {
            @Override
            public void onFetchProductsInfoResult(boolean success) {
                if (channelListener != null) {
                    channelListener.onQueryResult("inapp", success);
                    if (hasSubscriptions) {
                        channelListener.onQueryResult("sub", success);
                    }
                }
            }
        };
        fetchProductsInfo(productFetchListener);
    }

    /**
     * 處理购买结果
     *
     * @param purchase
     */
    public final void handlePurchase(Purchase purchase) {
        // Only PURCHASED purchases are checked; pending or unspecified ones pass through silently.
        // A purchase can hold several products, and each one is checked separately.
        Log.i("handlePurchase: PurchaseState=" + purchase.getPurchaseState() + " "
                + ",getProducts=" + purchase.getProducts());
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) { // 购买成功
            for (String productId : purchase.getProducts()) {
                String productType = null; //商品类型
                // Looks up the type from the configured list. An ID not found there leaves
                // productType null and goes down the in-app branch.
                for (ProductEntry e : productIdList) {
                    if (productId.equals(e.productId)) {
                        productType = e.productType;
                        break;
                    }
                }
                if (BillingClient.ProductType.SUBS.equals(productType)) { // 订阅商品校验
                    ApiServices apiServices = NetWorkUtils.createApiService();
                    Map<String, String> datas = new HashMap<String, String>();
                    datas.put("packageName", activity.getPackageName());
                    datas.put("subscriptionId", productId);
                    datas.put("token", purchase.getPurchaseToken());
                    // The timestamp is put in before the signature, so the signature covers
                    // packageName, subscriptionId, token and timestamp. If signing throws, the
                    // request is still sent without a signature entry.
                    datas.put("timestamp", System.currentTimeMillis() + "");
                    try {
                        datas.put("signature", NetWorkUtils.signature(datas, "YOUR_SIGNATURE_SECRET"));
                        Log.d("订阅 校验数据: " + datas);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Call<Map<String, Object>> call = apiServices.getSubscription(datas);
                    // The callback receives the purchase and product ID, so whatever follows the
                    // server's answer runs asynchronously on the Retrofit callback.
                    call.enqueue(new SubscriptionVerifyCallback(purchase, this, productId));
                } else { // 内购商品校验
                    ApiServices apiServices = NetWorkUtils.createApiService();
                    Map<String, String> datas = new HashMap<String, String>();
                    datas.put("packageName", activity.getPackageName());
                    datas.put("productId", productId);
                    datas.put("token", purchase.getPurchaseToken());
                    datas.put("timestamp", System.currentTimeMillis() + "");
                    try {
                        datas.put("signature", NetWorkUtils.signature(datas, "YOUR_SIGNATURE_SECRET"));
                        Log.d("校验的数据: " + datas);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Call<Map<String, Object>> call = apiServices.getInAppPurchases(datas);
                    // Uses the in-app endpoint and a productId key instead of subscriptionId;
                    // otherwise the request is built the same way as the subscription branch.
                    call.enqueue(new InAppPurchaseVerifyCallback(purchase, this, productId));
                }
            }
        }
    }

    /**
     * 调用channelListener的onPayFailed
     *
     * @param debugMessage
     */
    public final void notifyPayFailed(String debugMessage) {
        // Reports failure with a blank order, because the failing flow may not know which order it
        // was. Listeners cannot tell from it which purchase failed.
        EasyOrder order = new EasyOrder();
        order.setProductID("");
        order.setCpOrderID("");
        Log.i(this + " onInternalPayFailed " + channelListener);
        if (channelListener != null) {
            channelListener.onPayFailed(order, debugMessage);
        }
    }

    /**
     * 检测BillingClient是否初始化
     */
    public void checkBillingClient(GoogleClient.GoogleClientListener googleClientListener) {
        // A ready client calls back at once. Otherwise the listener is queued and at most one
        // connection attempt runs: while the client is CONNECTING, new callers only join the
        // queue.
        if (billingClient != null) {
            Log.i("billingClient isReady=" + billingClient.isReady());
            if (billingClient.isReady()) {
                if (googleClientListener != null) {
                    googleClientListener.onConnectSuccess(billingClient);
                }
                return;
            }
        }
        // Queued listeners are released together by the wrapper in checkInternalBillingClient, on
        // both success and final failure, and the queue is then cleared.
        if (googleClientListener != null) {
            pendingListeners.add(googleClientListener);
        }
        if (billingClient != null && billingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTING) {
            Log.i("正在链接Google商店中。");
            return;
        }
        checkInternalBillingClient();
    }

    /**
     * A HashSet keeps each listener instance once. Callers build a new listener per request, so
     * concurrent requests all stay queued.
     */
    public final HashSet<GoogleClient.GoogleClientListener> pendingListeners = new HashSet<>();

    // 重连
    public void checkInternalBillingClient() {
        // Builds the client only if none exists, then connects through a wrapper listener that
        // holds the retry policy.
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        }
        GoogleClient.GoogleClientListener googleClientListener = new GoogleClient.GoogleClientListener() {
            @Override
            public void onConnectFailed() {
                // Retries up to three attempts in all: failures raise the count to 1 and then 2,
                // and each retries; the third makes it 3, which stops the retries.
                if ((++connectRetryCount) < 3) {
                    checkInternalBillingClient();
                } else {
                    connectRetryCount = 0;
                    // The client is ended and cleared so the next checkBillingClient builds a new
                    // one instead of reusing a client that failed.
                    if (billingClient != null) {
                        billingClient.endConnection();
                        billingClient = null;
                    }
                    for (GoogleClient.GoogleClientListener listener : pendingListeners) {
                        listener.onConnectFailed();
                    }
                    pendingListeners.clear();
                }
            }

            @Override
            public void onConnectSuccess(BillingClient billingClient) {
                // Resetting the count here gives each later disconnect a new budget of three
                // attempts.
                connectRetryCount = 0;
                for (GoogleClient.GoogleClientListener listener : pendingListeners) {
                    listener.onConnectSuccess(billingClient);
                }
                pendingListeners.clear();
            }
        };
        // 检测是否已经连接了
        if (billingClient.isReady()) {
            // Covers the retry path, where the client may have become ready between attempts, so
            // startConnection is not called on a connected client.
            googleClientListener.onConnectSuccess(billingClient);
            return;
        }

        // 连接 Google Play
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.i("checkBillingClient onBillingSetupFinished: responseCode=OK");
                    googleClientListener.onConnectSuccess(billingClient);
                } else {
                    Log.e("checkBillingClient onBillingSetupFinished: responseCode=" + billingResult.getResponseCode() + " ,debugMessage=" + billingResult.getDebugMessage());
                    googleClientListener.onConnectFailed();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.e("checkBillingClient onBillingServiceDisconnected");
                // A later disconnect also goes through the retry logic, so it reconnects on its
                // own and notifies any listeners queued by then.
                googleClientListener.onConnectFailed();
            }
        });
    }

    /**
     * Builds a JSON array from productDetailsList. Each element has id, price, des, name, type and
     * priceCurrencyCode, and price and currency stay empty when no offer data is present.
     */
    @Override
    public String getProductInfo() {
        Log.i("start getProductInfo");
        // Once a non-empty result is cached it is returned without rebuilding from
        // productDetailsList.
        if (productInfoCache != null && !productInfoCache.isEmpty()) {
            Log.d("cache getProductInfo: " + productInfoCache);
            return productInfoCache;
        }

        Gson gson = new Gson();
        JsonArray jsonArray = new JsonArray();
        if (productDetailsList != null && !productDetailsList.isEmpty()) {
            Log.d("查询内购商品数量：" + productDetailsList.size());
            for (ProductDetails productDetails : productDetailsList) {
                String productId = productDetails.getProductId();
                String productPrice = "";
                String productDescription = productDetails.getDescription();
                String productTitle = productDetails.getName();
                String productType = productDetails.getProductType();
                String priceCurrencyCode = "";
                if (productType.equals(BillingClient.ProductType.INAPP)) { // 内购商品
                    ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetails.getOneTimePurchaseOfferDetails();
                    if (offerDetails != null) {
                        productPrice = offerDetails.getFormattedPrice();
                        priceCurrencyCode = offerDetails.getPriceCurrencyCode();
                    }
                } else if (productType.equals(BillingClient.ProductType.SUBS)) { // 订阅商品
                    List<ProductDetails.SubscriptionOfferDetails> list = productDetails.getSubscriptionOfferDetails();
                    if (list != null && !list.isEmpty()) {
                        // For a subscription, the price shown is the first pricing phase of the
                        // first offer, which may be a trial or intro phase and not the recurring
                        // price.
                        List<ProductDetails.PricingPhase> pricingPhaseList = list.get(0).getPricingPhases().getPricingPhaseList();
                        if (!pricingPhaseList.isEmpty()) {
                            final ProductDetails.PricingPhase pricingPhase = pricingPhaseList.get(0);
                            productPrice = pricingPhase.getFormattedPrice();
                            priceCurrencyCode = pricingPhase.getPriceCurrencyCode();
                        }
                    }
                }
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("id", productId);
                jsonObject.addProperty("price", productPrice);
                jsonObject.addProperty("des", productDescription);
                jsonObject.addProperty("name", productTitle);
                jsonObject.addProperty("type", productType);
                jsonObject.addProperty("priceCurrencyCode", priceCurrencyCode);
                jsonArray.add(jsonObject);
            }
        }
        String str = gson.toJson(jsonArray);
        // An empty array serialises to "[]", which is 2 characters, so an empty result is never
        // cached and the next call tries again.
        if (str != null && str.length() > 3) {
            productInfoCache = str;
        }
        Log.d("getProductInfo: " + str);

        return str;
    }

    /**
     * 拉取商品信息
     *
     * @param productFetchListener
     */
    private void fetchProductsInfo(ProductFetchListener productFetchListener) {
        // With no configured IDs the listener gets false at once, so no billing connection is
        // made. This also guarantees at least one query type later on.
        if (productIdList.isEmpty()) {
            Log.e("fetchProductsInfo 没有商品信息");
            productFetchListener.onFetchProductsInfoResult(false);
            return;
        }
        // Cached details are reused as they are and never refreshed, so a later call reports
        // success straight away.
        if (productDetailsList != null && !productDetailsList.isEmpty()) {
            // 存在缓存商品详情信息
            Log.d("fetchProductsInfo 存在缓存的商品详情信息");
            productFetchListener.onFetchProductsInfoResult(true);
        } else {
            checkBillingClient(new ProductDetailsQueryListener(this, productFetchListener));
        }
    }

    /**
     * 查詢消耗型项目的购买详情,并自动校验
     */
    private void queryPurchasesForINAPP() {
        // Each purchase found goes through handlePurchase, the same path used for purchases from a
        // live billing flow.
        Log.i("start queryPurchasesForINAPP");
        checkBillingClient(new InAppPurchasesQueryListener(this));
    }

    /**
     * 查詢SUBS項目的購買詳情,校验订单
     */
    private void queryPurchasesForSUBS() {
        // Called from init, getAllSubInfo and no other place shown here; every active subscription
        // purchase found is checked again.
        checkBillingClient(new SubsPurchasesQueryListener(this));
    }

    @Override
    public void loadSnapshot() {
        // All three save-game entry points use the same guard: without sign-in they prompt through
        // the Play Games helper if one exists, or show a plain tip otherwise.
        boolean isSignedIn = GoogleSaveGame.getInstance().isSignedIn();
        if (!isSignedIn) {
            if (playGamesHelper != null) {
                GoogleSaveGame.getInstance().showSigninMsg(playGamesHelper);
            } else {
                ResourceUtils.showTipStr(activity,
                        ResourceUtils.getString(activity, "R.string.please_sign_in"));
            }
            return;
        }
        GoogleSaveGame.getInstance().loadSnapshotData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // All activity results go to the save-game helper, including the share chooser started
        // with request code 1.
        GoogleSaveGame.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Activity context) {
        this.activity = context;
    }

    /**
     * A result of OK with a null list falls into the final branch and reports failure with the
     * billing debug message.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            Log.i("onPurchasesUpdated: 支付响应成功");
            for (Purchase purchase : list) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Log.e("onPurchasesUpdated: 用户取消购买");
            notifyPayFailed("Cancel payment");
        } else {
            Log.e("onPurchasesUpdated: responseCode=" + responseCode + " ,debugMessage=" + debugMessage);
            notifyPayFailed(debugMessage);
        }
    }

    @Override
    public void querySubStatus() {
        // Does nothing unless subscriptions were configured. It reuses queryProducts, which
        // answers from the cached details when they exist.
        if (hasSubscriptions) {
            queryProducts();
        }
    }

    @Override
    public void saveSnapshot(String str) {
        boolean isSignedIn = GoogleSaveGame.getInstance().isSignedIn();
        if (!isSignedIn) {
            if (playGamesHelper != null) {
                GoogleSaveGame.getInstance().showSigninMsg(playGamesHelper);
            } else {
                ResourceUtils.showTipStr(activity,
                        ResourceUtils.getString(activity, "R.string.please_sign_in"));
            }
            return;
        }
        GoogleSaveGame.getInstance().saveSnapshotData(str);
    }

    @Override
    public void setChannelListener(IChannelListener channelListener) {
        Log.i(this + " GooglePay setChannelListener " + channelListener);
        this.channelListener = channelListener;
    }

    @Override
    public void shareText(String shareInfo) {
        Intent shareFilesIntent = new Intent(Intent.ACTION_SEND);
        shareFilesIntent.setType("text/plain");
        // An empty text ends the call without showing a chooser. The Play Store link for this
        // app's package is added after the text.
        if (TextUtils.isEmpty(shareInfo)) {
            return;
        }
        shareFilesIntent.putExtra(Intent.EXTRA_TEXT, shareInfo + "\nGoogle Play:\nhttps://play.google.com/store/apps/details?id=" + activity.getPackageName());
        activity.startActivityForResult(Intent.createChooser(shareFilesIntent, "Share to"), 1);
    }

    @Override
    public void showReviewAlert() {
        Log.d("showReviewAlert: try");
        ReviewManager manager = ReviewManagerFactory.create(activity);
        // The review dialog can be shown only after a ReviewInfo is requested. The completion log
        // runs whether or not a dialog actually appeared.
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        ReviewInfo reviewInfo = task.getResult();
                        if (reviewInfo != null) {
                            Log.d("showReviewAlertReady");
                            Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                            flow.addOnCompleteListener(task1 -> {
                                Log.d("showReviewAlert success");
                            });
                        }
                    } else {
                        Log.e("showReviewAlertFail");
                    }
                }
        );
    }

    @Override
    public void showSnapshot() {
        boolean isSignedIn = GoogleSaveGame.getInstance().isSignedIn();
        if (!isSignedIn) {
            if (playGamesHelper != null) {
                GoogleSaveGame.getInstance().showSigninMsg(playGamesHelper);
            } else {
                ResourceUtils.showTipStr(activity,
                        ResourceUtils.getString(activity, "R.string.please_sign_in"));
            }
            return;
        }
        GoogleSaveGame.getInstance().showSnapshot();
    }

    @Override
    public void skipSub() {
        // 打开订阅管理页面
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Opens the Play subscription management page through any app that handles the link, not
        // only the Play Store.
        intent.setData(Uri.parse("https://play.google.com/store/account/subscriptions"));
        activity.startActivity(intent);
    }

    @Override
    public void startAppStore(String packageName) {
        // An empty argument falls back to this app's own package.
        if (TextUtils.isEmpty(packageName)) {
            packageName = activity.getPackageName();
        }
        try {
            Log.d("startAppStore:" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            // Limiting the intent to the Play Store app means startActivity throws when that app
            // is missing; the catch below logs it.
            intent.setPackage("com.android.vending");
            activity.startActivity(intent);
        } catch (Exception e) {
            Log.e("startAppStore: false" + e);
        }
    }

    public static void recordPurchasedToken(GooglePay pay, String purchaseToken) {
        // Marks the token as seen in a private preferences file, with the token as key and "1" as
        // value. Writing the same token again only overwrites it.
        SharedPreferences sp = pay.activity.getSharedPreferences("EasyGooglePurchasedTokenTable", Activity.MODE_PRIVATE);
        sp.edit().putString(purchaseToken, "1").apply();
    }

    /**
     * Launches the billing flow for one order once connected. It needs productDetailsList to be
     * filled first, which pay ensures before queuing it.
     */
    static class LaunchBillingFlowListener implements GoogleClient.GoogleClientListener {
        public final GooglePay pay;
        public final EasyOrder order;

        public LaunchBillingFlowListener(GooglePay googlePay, EasyOrder easyOrder) {
            this.pay = googlePay;
            this.order = easyOrder;
        }

        @Override
        public void onConnectFailed() {
            this.pay.notifyPayFailed("Failed to link to Google Store");
        }

        @Override
        public void onConnectSuccess(BillingClient billingClient) {
            ProductDetails productDetails = null;
            // Matches the order to cached details by product ID. The first match wins, and no
            // match leaves productDetails null.
            for (ProductDetails product : this.pay.productDetailsList) {
                if (product.getProductId().equals(this.order.getProductID())) {
                    productDetails = product;
                    break;
                }
            }
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(ImmutableList.of(GooglePayApi.productDetailsParams(productDetails)))
                    .setIsOfferPersonalized(true)
                    .setObfuscatedAccountId(this.order.getCpOrderID())
                    .setObfuscatedProfileId(this.order.getCpOrderID())
                    .build();
            BillingResult billingResult = billingClient.launchBillingFlow(this.pay.activity, billingFlowParams);
            int responseCode = billingResult.getResponseCode();
            String debugMessage = billingResult.getDebugMessage();
            Log.d("launchBillingFlow: responseCode=" + responseCode + " ,debugMessage=" + debugMessage);
            // Only a failure to launch is reported here; the purchase outcome comes later through
            // onPurchasesUpdated.
            if (responseCode != BillingClient.BillingResponseCode.OK) {
                this.pay.notifyPayFailed(debugMessage);
            }
        }
    }

    /**
     * Fetches product details once connected, sending one query per product type and merging the
     * answers before telling the fetch listener.
     */
    static class ProductDetailsQueryListener implements GoogleClient.GoogleClientListener {
        public final GooglePay pay;
        public final ProductFetchListener fetchListener;

        public ProductDetailsQueryListener(GooglePay googlePay, ProductFetchListener productFetchListener) {
            this.pay = googlePay;
            this.fetchListener = productFetchListener;
        }

        @Override
        public void onConnectFailed() {
            Log.e("拉取商品信息失败，链接Google商店失败");
            if (this.fetchListener != null) {
                this.fetchListener.onFetchProductsInfoResult(false);
            }
        }

        @Override
        public void onConnectSuccess(BillingClient billingClient) {
            // 一次查询只能是同一类型: 内购和订阅分开查询, 结果合并
            final HashMap<String, ArrayList<QueryProductDetailsParams.Product>> typeLists = new HashMap<>();
            for (ProductEntry entry : this.pay.productIdList) {
                // Groups IDs by type, so a mixed list becomes at most two queries, one for INAPP
                // and one for SUBS.
                ArrayList<QueryProductDetailsParams.Product> arrayList = typeLists.computeIfAbsent(entry.productType, type -> new ArrayList<>());
                arrayList.add(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(entry.productId)
                        .setProductType(entry.productType)
                        .build());
            }
            ProductDetailsResponseListener responseListener = new ProductDetailsResponseListener() {
                final List<ProductDetails> allDetails = new ArrayList<>();
                // Counts the outstanding answers; this is 1 or 2, and never 0 because
                // fetchProductsInfo rejects an empty list.
                int waiting = typeLists.size();
                BillingResult failure;

                // Synchronized so the two type answers update the counter, list and failure one at
                // a time, whichever thread delivers them.
                @Override
                public synchronized void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                    // Example: in-app returns OK with three products and SUBS fails. The failure
                    // is kept, the whole fetch reports false, and the three in-app details are
                    // discarded.
                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        failure = billingResult;
                    } else {
                        allDetails.addAll(list);
                    }
                    if (--waiting > 0) {
                        return;
                    }
                    billingResult = failure != null ? failure : billingResult;
                    list = allDetails;
                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || list.isEmpty()) {
                        // FEATURE_NOT_SUPPORTED sets the flag that makes pay show its upgrade
                        // toast. Any successful fetch clears it again.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
                            pay.playStoreOutdated = true;
                        }
                        Log.e("onProductDetailsResponse failed responseCode=" + billingResult.getResponseCode() + " ,debugMessage=" + billingResult.getDebugMessage());
                        if (fetchListener != null) {
                            fetchListener.onFetchProductsInfoResult(false);
                        }
                    } else {
                        Log.i("onProductDetailsResponse success");
                        pay.playStoreOutdated = false;
                        // Details are stored only after every query has answered successfully with
                        // at least one product.
                        pay.productDetailsList = list;
                        if (fetchListener != null) {
                            fetchListener.onFetchProductsInfoResult(true);
                        }
                    }
                }
            };
            for (ArrayList<QueryProductDetailsParams.Product> arrayList : typeLists.values()) {
                billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder()
                        .setProductList(arrayList)
                        .build(), responseListener);
            }
        }
    }

    /**
     * A concrete subclass keeps the generic Collection<SubscriptionRecord> type at runtime, so
     * Gson can serialise the map values in getAllSubInfo.
     */
    static class SubscriptionRecordsType extends TypeToken<Collection<SubscriptionRecord>> {
    }

    /**
     * Queries owned in-app purchases once connected and sends each to handlePurchase. A connection
     * failure is only logged, because no caller is waiting on this result.
     */
    static class InAppPurchasesQueryListener implements GoogleClient.GoogleClientListener {
        public final GooglePay pay;

        public InAppPurchasesQueryListener(GooglePay googlePay) {
            this.pay = googlePay;
        }

        @Override
        public void onConnectFailed() {
            Log.e("queryPurchasesForINAPP onConnectFailed");
        }

        @Override
        public void onConnectSuccess(BillingClient billingClient) {
            billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                    // On a non-OK result the list is not read, so a failed query only produces a
                    // log line.
                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        Log.e("queryPurchasesForINAPP onQueryPurchasesResponse: responseCode=" + billingResult.getResponseCode() + " ,debugMessage=" + billingResult.getDebugMessage());
                        return;
                    }
                    Log.i("queryPurchasesForINAPP onQueryPurchasesResponse: responseCode=OK list.size=" + list.size());
                    for (Purchase purchase : list) {
                        pay.handlePurchase(purchase);
                    }
                }
            });
        }
    }

    /**
     * Does the same for subscription purchases. Each purchase found is checked again through the
     * subscription branch of handlePurchase.
     */
    static class SubsPurchasesQueryListener implements GoogleClient.GoogleClientListener {
        public final GooglePay pay;

        public SubsPurchasesQueryListener(GooglePay googlePay) {
            this.pay = googlePay;
        }

        @Override
        public void onConnectFailed() {
            Log.e("queryPurchasesForSUBS onConnectFailed");
        }

        @Override
        public void onConnectSuccess(BillingClient billingClient) {
            billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(), new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        Log.e("queryPurchasesForSUBS onQueryPurchasesResponse: responseCode=" + billingResult.getResponseCode() + " ,debugMessage=" + billingResult.getDebugMessage());
                        return;
                    }
                    Log.i("queryPurchasesForSUBS onQueryPurchasesResponse: responseCode=OK");
                    for (Purchase purchase : list) {
                        pay.handlePurchase(purchase);
                    }
                }
            });
        }
    }
}
