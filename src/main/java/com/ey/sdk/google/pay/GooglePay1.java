/*
 * Google Play channel for the SDK, which wires Play Billing, Play Games sign-in, cloud saves and
 * the in-app review prompt into the IBChannel lifecycle. init reads product ids and flags from
 * EasyParams, asks for review info and connects the billing client; once connected it queries
 * in-app products, then subscription products, then purchase history. The query callbacks cache
 * per-product JSON in inappProductInfo and subProductInfo, and getProductInfo merges them into one
 * array. setChannelListener should run before init, because query results are stored and reported
 * only while channelListener is set, and login needs it too.
 */
package com.ey.sdk.google.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.common.utils.ResourceUtils;
import com.ey.sdk.base.common.utils.ToolUtils;
import com.ey.sdk.base.listener.IChannelListener;
import com.ey.sdk.base.model.EasyOrder;
import com.ey.sdk.base.model.EasyParams;
import com.ey.sdk.base.model.UserInfo;
import com.ey.sdk.base.plugin.itf.base.IBChannel;
import com.ey.sdk.google.pay.games.signin.PlayGamesHelper;
import com.ey.sdk.google.pay.helper.GoogleClient;
import com.ey.sdk.google.pay.helper.GooglePayApi;
import com.ey.sdk.google.pay.helper.SubPayments;
import com.ey.sdk.google.pay.helper.SubScription;
import com.ey.sdk.google.pay.net.NetWorkUtils;
import com.ey.sdk.google.pay.service.itf.GoogleQuerySkuDetailListener;
import com.ey.sdk.google.pay.tools.GoogleSaveGame;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class GooglePay1 extends IBChannel {
    /**
     * Replaced on every getAllSubInfo call with whatever GooglePayApi currently returns, so it
     * reflects the last refresh rather than a running total.
     */
    public List<SubScription> subscriptions = new ArrayList<>();

    /**
     * Static and filled asynchronously by the review request made in init; it stays null until
     * that request succeeds, and while it is null showReviewAlert does nothing.
     */
    public static ReviewInfo reviewInfo;    //应用评分信息

    /**
     * Set in init from the context; startAppStore falls back to it for an empty argument, and
     * shareText appends it to the store link.
     */
    public static String packageName;

    /**
     * Assigned twice: in init by casting the context, and again in onCreate; every intent launch,
     * payment and sign-in below uses the latest value.
     */
    public Activity activity;
    public Context context;
    public IChannelListener channelListener;
    /**
     * Rebuilt by queryProducts and querySubStatus before each request, so it only ever holds the
     * listener of the most recent query.
     */
    public GoogleQuerySkuDetailListener skuDetailListener;

    /**
     * JSON object keyed by product id, written only by a successful in-app query while a channel
     * listener is set; it is null before that, and getProductInfo then skips it.
     */
    public String inappProductInfo;
    public String subProductInfo;

    /**
     * Static; after a subscription query it holds the id of the last product in the result list,
     * because the loop overwrites it on each product.
     */
    public static String lastSubProductId;

    /**
     * Split on commas after trimming only the whole string, so spaces around commas stay in the
     * ids, e.g. "a, b" gives ["a", " b"].
     */
    public String[] inappProductIds;
    public String[] subProductIds;

    /**
     * Null until init creates it empty; it is handed to GooglePayApi.processPurchases on every
     * onResume.
     */
    public ArrayList pendingPurchases;
    public ReviewManager reviewManager;
    //************************google play game  参数*************************************************
    public boolean saveGameEnabled = false;  //存档
    /**
     * Both flags stay false unless init finds the matching key in the params.
     */
    public boolean autoDataEnabled = false;
    /**
     * Created lazily by login only when saveGameEnabled is true; the snapshot methods use its null
     * state to choose between a sign-in prompt and a plain toast.
     */
    public PlayGamesHelper gamesSignInHelper;
    //*********************************************************************************************

    @Override
    public void onRestart() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void setChannelListener(IChannelListener listener) {
        // The listener is also forwarded to the GooglePayApi singleton, so payment results go to
        // the same callback as the query and login results here.
        this.channelListener = listener;
        GooglePayApi.getInstance().setChannelListener(this.channelListener);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onResume() {
        // Runs on every resume: pending purchases are reprocessed, and once login has built the
        // helper, Play Games sign-in is retried silently each time.
        GooglePayApi.getInstance().processPurchases(pendingPurchases);
        if (gamesSignInHelper != null) {
            gamesSignInHelper.signIn();
        }
    }

    /**
     * Called after billing connects; it issues two async queries, purchase history and active
     * subscriptions, and both only log what they get back. It does nothing when the billing client
     * is null.
     */
    public void HistoricalOrders() {
        Log.d("HistoricalOrders");
        final BillingClient billingClient = GoogleClient.getInstance().getBillingClient();
        if (billingClient != null) {
            billingClient.queryPurchaseHistoryAsync(
                    QueryPurchaseHistoryParams.newBuilder()
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build(),
                    new PurchaseHistoryResponseListener() {
                        @Override
                        public void onPurchaseHistoryResponse(
                                BillingResult billingResult, List<PurchaseHistoryRecord> purchasesHistoryList) {
                            // A null history list, such as after a failed query, is skipped and no
                            // error is raised.
                            if (purchasesHistoryList != null) {
                                for (PurchaseHistoryRecord purchasesHistory : purchasesHistoryList
                                ) {
                                    Log.d("[HistoricalOrder] \n" +
                                            "sku: " + purchasesHistory.getProducts() + "\n" +
                                            "purchaseTime: " + purchasesHistory.getPurchaseTime());
                                }
                            }
                        }
                    });

            //验证已购订阅回单
            SubPayments.getInstance().querySubPurchases(billingClient,
                    new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                            // Each active subscription is logged with its products and order id;
                            // nothing is stored.
                            if (list != null) {
                                for (Purchase purchase : list
                                ) {
                                    Log.d("active orders: " + purchase.getProducts());
                                    Log.d("orderId: " + purchase.getOrderId());
                                }
                            }
                        }
                    });
        }
    }

    @Override
    public String getAllSubInfo() {
        // Result is a JSON object keyed by productId, e.g. one subscription "vip" gives
        // {"vip":{"expireVaild":...}}; an empty or null list gives "{}".
        JsonObject json = new JsonObject();
        subscriptions = GooglePayApi.getInstance().getSubscriptions();//更新订阅信息
        if (subscriptions != null && !subscriptions.isEmpty()) {
            for (SubScription sc : subscriptions
            ) {
                JsonObject sj = new JsonObject();
                sj.addProperty("expireVaild", sc.isExpireVaild()); //是否有权限
                sj.addProperty("expireTime", sc.getExpireTime()); //到期时间
                sj.addProperty("productId", sc.getProductId()); //商品ID
                sj.addProperty("acknowledgementState", sc.getAcknowledgementState()); //收据确认状态
                sj.addProperty("autoRenewing", sc.isAutoRenewing()); //是否为自动续订
                sj.addProperty("countryCode", sc.getCountryCode()); //国家代码
                sj.addProperty("orderId", sc.getOrderId()); //订单ID
                sj.addProperty("paymentState", sc.getPaymentState()); //付款状态
                sj.addProperty("purchaseType", sc.getPurchaseType());    //购买类型
                sj.addProperty("priceCurrencyCode", sc.getPriceCurrencyCode());  //支付货币代码
                sj.addProperty("startTimeMillis", sc.getStartTimeMillis());    //开始时间（毫秒）
                sj.addProperty("cancelReason", sc.isCancelReason()); //是否已取消
                // JsonObject.add replaces an existing key, so two entries with the same productId
                // leave only the later one.
                json.add(sc.getProductId(), sj);
            }
        }
        String result = json.toString();
        Log.d("getAllSubInfo: " + result);
        return result;
    }

    @Override
    public String getProductInfo() {
        // Converts the two cached id-keyed objects into one flat array of product objects, with
        // the ids kept inside each element.
        Gson gson = new GsonBuilder().create();
        //内购商品
        JsonArray inappArray = new JsonArray();
        if (!TextUtils.isEmpty(inappProductInfo)) {
            try {
                // Only the values are taken; the outer id keys are dropped because each value
                // already carries its own "id".
                for (Map.Entry<String, JsonElement> entry : gson.fromJson(inappProductInfo, JsonObject.class).entrySet()) {
                    inappArray.add(entry.getValue());
                }
            } catch (Exception e) {
                Log.d("解析内购商品信息出错：" + e.getMessage());
            }
        }
        //订阅商品
        JsonArray subArray = new JsonArray();
        if (!TextUtils.isEmpty(subProductInfo)) {
            try {
                for (Map.Entry<String, JsonElement> entry : gson.fromJson(subProductInfo, JsonObject.class).entrySet()) {
                    subArray.add(entry.getValue());
                }
            } catch (Exception e) {
                Log.d("解析订阅商品信息出错：" + e.getMessage());
            }
        }
        JsonArray allArray = new JsonArray();
        // In-app items always come first, then subscriptions; before any query succeeds the result
        // is "[]".
        allArray.addAll(inappArray);
        allArray.addAll(subArray);
        String result = allArray.toString();
        Log.d("getProductInfo: " + result);
        return result;
    }

    @Override
    public void reqEntitledStatus() {
    }

    @Override
    public String queryEntitledStatus() {
        return null;
    }

    @Override
    public void pay(EasyOrder order) {
        // Uses the activity field, so init or onCreate must have run before a payment.
        GooglePayApi.getInstance().pay(activity, order);
    }

    @Override
    public void skipSub() {
        // Opens the Play Store subscription management page through a generic VIEW intent, leaving
        // the choice of handler to the system.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/account/subscriptions"));
        activity.startActivity(intent);
    }

    @Override
    public void startAppStore(String packageUrl) {
        if (TextUtils.isEmpty(packageUrl)) {
            // An empty or null argument means the app's own store page.
            packageUrl = packageName;
        }
        try {
            Log.d("startAppStore:" + packageUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The argument is placed after "id=" as is, so callers pass a package name, not a full
            // URL.
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageUrl));
            // Restricting the intent to the Play Store app means startActivity throws when it is
            // missing; the catch below only logs, so the call then has no visible effect.
            intent.setPackage("com.android.vending");
            activity.startActivity(intent);
        } catch (Exception e) {
            Log.e("startAppStore: false" + e);
        }
    }

    @Override
    public void shareText(String shareInfo) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        //设置分享内容的类型
        shareIntent.setType("text/plain");
        // An empty shareInfo returns without sharing. The text sent is shareInfo followed by the store
        // link built from packageName.
        if (TextUtils.isEmpty(shareInfo)) {
            return;
        }
        //添加分享内容
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareInfo + "\nGoogle Play:\nhttps://play.google.com/store/apps/details?id=" + packageName);
        shareIntent = Intent.createChooser(shareIntent, "Share to");
        // Request code 1 sends any result back through onActivityResult, which passes it on to
        // GoogleSaveGame.
        activity.startActivityForResult(shareIntent, 1);
    }

    @Override
    public void queryProducts() {
        // Rebuilt on each call so the success path writes the current in-app cache and reports
        // "inapp" to the listener.
        skuDetailListener = new GoogleQuerySkuDetailListener() {
            @Override
            public void onSuccess(List<ProductDetails> skuDetailList) {
                // With no channel listener the whole result is ignored, including the update of
                // inappProductInfo.
                if (channelListener != null) {
                    channelListener.onQueryResult("inapp", true);
                    Log.d("查询内购商品数量：" + skuDetailList.size());
                    Gson gson = new Gson();
                    JsonObject data = new JsonObject();
                    String price = "";
                    String description = "";
                    String name = "";
                    String type = "";
                    String priceCurrencyCode = "";
                    for (ProductDetails pd : skuDetailList) {
                        String productId = pd.getProductId();
                        // In-app products carry one-time offer details; the price is the
                        // formatted, localized string, not a number.
                        price = pd.getOneTimePurchaseOfferDetails().getFormattedPrice();
                        description = pd.getDescription();
                        name = pd.getName();
                        type = pd.getProductType();
                        priceCurrencyCode = pd.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("id", productId);   //商品ID
                        jsonObject.addProperty("price", price);    //商品本地化价格
                        jsonObject.addProperty("des", description);  //描述
                        jsonObject.addProperty("name", name); //标题
                        jsonObject.addProperty("type", type); //类型 inapp，subs
                        jsonObject.addProperty("priceCurrencyCode", priceCurrencyCode);  //货币类型
                        // Keyed by product id, so a product returned twice keeps its last entry.
                        data.add(productId, jsonObject);
                    }
                    // Replaces the previous cache completely rather than merging with it.
                    inappProductInfo = gson.toJson(data);
                    Log.d("所有查询到的内购商品信息：" + inappProductInfo);
                }
            }

            @Override
            public void onFailed() {
                if (channelListener != null) {
                    channelListener.onQueryResult("inapp", false);
                }
            }
        };
        // Requests only with at least one id and a network connection; otherwise failure is
        // reported at once and no billing call is made.
        if (inappProductIds != null && inappProductIds.length > 0 && ToolUtils.getIsNetworkAvailable(context)) {
            List<String> productIds = Arrays.asList(inappProductIds); // 内购商品ID
            GooglePayApi.querySKUDetails(GoogleClient.getInstance().getBillingClient(), productIds, skuDetailListener);
        } else {                    /*内购商品ID为空或无网络*/
            if (channelListener != null) {
                channelListener.onQueryResult("inapp", false);
                Log.d("内购查询失败 内购商品ID为空");
            }
        }
    }

    @Override
    public void querySubStatus() {
        // Same shape as the in-app listener, but it reports "sub", writes subProductInfo and reads
        // prices from subscription offers.
        skuDetailListener = new GoogleQuerySkuDetailListener() {
            @Override
            public void onSuccess(List<ProductDetails> skuDetailList) {
                if (channelListener != null) {
                    channelListener.onQueryResult("sub", true);
                    Log.d("查询订阅商品数量：" + skuDetailList.size());
                    Gson gson = new Gson();
                    JsonObject data = new JsonObject();
                    String price = "";
                    String description = "";
                    String name = "";
                    String type = "";
                    String priceCurrencyCode = "";
                    for (ProductDetails pd : skuDetailList) {
                        lastSubProductId = pd.getProductId();
                        // Price and currency come from the first pricing phase of the first offer,
                        // so for an offer that starts with a trial phase they are the trial
                        // phase's values, not the recurring price.
                        price = pd.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
                        description = pd.getDescription();
                        name = pd.getName();
                        type = pd.getProductType();
                        priceCurrencyCode = pd.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode();
                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("id", lastSubProductId);   //商品ID
                        jsonObject.addProperty("price", price);    //商品本地化价格
                        jsonObject.addProperty("des", description);  //描述
                        jsonObject.addProperty("name", name); //标题
                        jsonObject.addProperty("type", type); //类型 inapp，subs
                        jsonObject.addProperty("priceCurrencyCode", priceCurrencyCode);  //货币类型
                        // Keys use the same id stored in lastSubProductId for this iteration.
                        data.add(lastSubProductId, jsonObject);
                    }
                    subProductInfo = gson.toJson(data);
                    Log.d("所有查询到的订阅商品信息：" + subProductInfo);
                }
            }

            @Override
            public void onFailed() {
                if (channelListener != null) {
                    channelListener.onQueryResult("sub", false);
                    Log.d("订阅查询失败");
                }
            }
        };
        // Unlike queryProducts there is no network check; only missing ids lead to an immediate
        // failure report.
        if (subProductIds != null && subProductIds.length > 0) {
            List<String> productIds = Arrays.asList(subProductIds); // 订阅商品ID
            SubPayments.getInstance().querySUBSDetails(GoogleClient.getInstance().getBillingClient(), productIds, skuDetailListener);
        } else {                    /*订阅商品ID为空*/
            if (channelListener != null) {
                channelListener.onQueryResult("sub", false);
                Log.d("订阅查询失败 订阅商品ID为空");
            }
        }
    }

    @Override
    public void init(Context context, EasyParams param) {
        // The context must be an Activity, since the cast below throws ClassCastException
        // otherwise.
        this.context = context;
        activity = (Activity) context;
        //商品ID
        String inapp = param.getString("productInapp");
        if (!TextUtils.isEmpty(inapp)) {
            // The comma split gives one id per entry; a trailing comma adds no empty id because
            // String.split drops trailing empty strings.
            inappProductIds = inapp.trim().split(",");
        }
        if (param.contains("productInapp") && !TextUtils.isEmpty(param.getString("productInapp"))) {
            inappProductIds = param.getString("productInapp").trim().split(",");
        }
        if (param.contains("productSub") && !TextUtils.isEmpty(param.getString("productSub"))) {
            // Subscription ids are set only when "productSub" is present and non-empty, so
            // subProductIds otherwise stays null and querySubStatus reports failure.
            subProductIds = param.getString("productSub").trim().split(",");
        }
        pendingPurchases = new ArrayList();
        // Assigned whether or not the key exists, so whatever getString returns for a missing key
        // is what NetWorkUtils uses.
        NetWorkUtils.baseUrl = param.getString("base_url");
        reviewManager = ReviewManagerFactory.create(context);
        Task<ReviewInfo> request = reviewManager.requestReviewFlow();
        // The review request runs once here; its result lands in the static reviewInfo, which
        // later showReviewAlert calls reuse.
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                //获取到运行API调用所需的ReviewInfo对象,此时应该调用启动函数运行API调用。
                reviewInfo = task.getResult();
                Log.d("showReviewAlertReady");
            } else {
                //流程不成功。此时应该忽略此故障并继续。
                Log.e("showReviewAlertFail");
            }
        });
        packageName = context.getPackageName();
        // Each flag is overwritten only when its key is present, keeping the false default
        // otherwise.
        if (param.contains("save_game")) {
            saveGameEnabled = param.getBoolean("save_game");
        }
        if (param.contains("auto_data")) {
            autoDataEnabled = param.getBoolean("auto_data");
        }
        GoogleClient.getInstance().connectBillingClient(context, new GoogleClient.GoogleClientListener() {
            @Override
            public void onConnectSuccess(BillingClient billingClient) {
                Log.d("Google BillingClient  onSuccess");
                // The three queries start only after a successful connection, because each one
                // reads the billing client from GoogleClient.
                queryProducts();
                querySubStatus();
                HistoricalOrders();
            }

            @Override
            public void onConnectFailed() {
            }

        }, new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
                // Purchase updates from this listener are only logged here.
                Log.d("onPurchasesUpdated: " + billingResult.getResponseCode());
            }
        });
    }

    @Override
    public void onCreate(Activity activity) {
        // Replaces the activity captured in init, so later intents use the activity from the
        // lifecycle callback.
        this.activity = activity;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Every result is forwarded, including the share chooser's request code 1.
        GoogleSaveGame.getInstance().onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void login() {
        Log.d("login =========================== begin");
        // GoogleSaveGame is initialized on every login, before the branch, with the auto-data flag
        // read in init.
        GoogleSaveGame.getInstance().init(activity, autoDataEnabled);
        if (saveGameEnabled) {
            // The helper is reused across logins, but its activity and listener are refreshed each
            // time so they match the current values.
            if (gamesSignInHelper == null) {
                gamesSignInHelper = new PlayGamesHelper();
            }
            gamesSignInHelper.activity = activity;
            gamesSignInHelper.channelListener = channelListener;
            Log.d("begin to init google play game service sdk...");
            // The Play Games SDK is initialized before the sign-in client is fetched, and signIn
            // runs only after both are in place.
            PlayGamesSdk.initialize(activity.getApplicationContext());
            gamesSignInHelper.gamesSignInClient = PlayGames.getGamesSignInClient(activity);
            gamesSignInHelper.signIn();
        } else {
            // Without save games, login succeeds at once with an empty UserInfo; this path needs
            // setChannelListener to have been called first.
            UserInfo info = new UserInfo();
            channelListener.onLoginResult(info);
        }

    }

    @Override
    public void saveSnapshot(String data) {
        // All three snapshot methods share this guard: when not signed in, they prompt through the
        // helper if login built one, or show a toast, and then return without touching the data.
        if (!GoogleSaveGame.getInstance().isSignedIn()) {
            if (gamesSignInHelper != null) {
                GoogleSaveGame.getInstance().showSigninMsg(gamesSignInHelper);
            } else {
                // The string resource is looked up by its name at runtime through ResourceUtils.
                ResourceUtils.showTipStr(context, ResourceUtils.getString(context, "R.string.please_sign_in"));
            }
            return;
        }
        GoogleSaveGame.getInstance().saveSnapshotData(data);
    }

    @Override
    public void loadSnapshot() {
        if (!GoogleSaveGame.getInstance().isSignedIn()) {
            if (gamesSignInHelper != null) {
                GoogleSaveGame.getInstance().showSigninMsg(gamesSignInHelper);
            } else {
                ResourceUtils.showTipStr(context, ResourceUtils.getString(context, "R.string.please_sign_in"));
            }
            return;
        }
        // Loading runs only when signed in; the loaded data is handled inside GoogleSaveGame, not
        // returned here.
        GoogleSaveGame.getInstance().loadSnapshotData();
    }

    @Override
    public void showSnapshot() {
        if (!GoogleSaveGame.getInstance().isSignedIn()) {
            if (gamesSignInHelper != null) {
                GoogleSaveGame.getInstance().showSigninMsg(gamesSignInHelper);
            } else {
                ResourceUtils.showTipStr(context, ResourceUtils.getString(context, "R.string.please_sign_in"));
            }
            return;
        }
        // Opens the saved-games view under the same sign-in rule as saving and loading.
        GoogleSaveGame.getInstance().showSnapshot();
    }

    @Override
    public void showReviewAlert() {
        Log.d("showReviewAlert: try");
        // Before the review request from init completes successfully this is a silent no-op.
        if (reviewInfo != null) {
            Task<Void> flow = reviewManager.launchReviewFlow(activity, reviewInfo);
            flow.addOnCompleteListener(task -> {
                // Logs when the flow completes without checking the task result, so the message
                // does not mean the user left a review.
                Log.d("showReviewAlert success");
            });
        }
    }
}
