/*
 * Test harness that plays the game SDK's part for one channel. It creates a local GameServer, a
 * Robolectric Activity and the channel, found by class name through reflection. It then registers
 * itself as the listener and records every callback in heard. Tests call step and settle directly.
 * run instead replays a script file, named by the "input" system property, one line at a time.
 * After each line, settle waits for output to stop changing, then prints new toasts and the
 * intents started for a result.
 */
package com.ey.sdk.google.pay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.android.billingclient.api.FakeBillingClient;
import com.ey.sdk.base.listener.IChannelListener;
import com.ey.sdk.base.model.EasyOrder;
import com.ey.sdk.base.model.EasyParams;
import com.ey.sdk.base.model.UserInfo;
import com.ey.sdk.base.plugin.itf.base.IBChannel;
import com.ey.sdk.server.GameServer;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.SnapshotsClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The example host: does the game SDK's part for one channel class and prints every listener callback,
 * return value, toast and started intent. Run by the README's start command on an input file, one step a line,
 * fields split by '|':
 * channel|GooglePay (or GooglePay1), param|key|value, product|id|inapp or subs|name|description|price|currency,
 * pick|snapshot name (the pick on the saved-games screen), and any job: init, pay|productId|cpOrderID,
 * saveSnapshot|text, shareText|text, startAppStore|package, or one without arguments (queryProducts, onResume, ...).
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost implements IChannelListener {
    /**
     * A CopyOnWriteArrayList, because callbacks may be added from other threads while the test
     * thread reads the list.
     */
    public final List<String> heard = new CopyOnWriteArrayList<>();
    public final EasyParams params = new EasyParams();
    public Activity activity;
    public IBChannel channel;
    public GameServer server;
    /**
     * The request code of the last intent started for a result, seen in settle. "pick" returns it,
     * so the channel sees the code it asked with; before any such intent it is 0.
     */
    private int requestCode;
    /**
     * The count of toasts already printed, so each settle prints only new ones.
     */
    private int toastsSeen;

    @Test
    public void run() throws Exception {
        // Sends log output to stdout, so the SDK's logs appear among the printed steps.
        ShadowLog.stream = System.out;
        try {
            for (String line : Files.readAllLines(Paths.get(System.getProperty("input")))) {
                // Blank lines and lines starting with "#" are skipped.
                if (!line.isBlank() && !line.startsWith("#")) {
                    print("> " + line);
                    // The -1 limit keeps trailing empty fields: "shareText|" passes one empty
                    // argument rather than none, which would select the no-argument method.
                    String[] fields = line.trim().split("\\|", -1);
                    try {
                        step(fields[0], Arrays.copyOfRange(fields, 1, fields.length));
                    } catch (Exception e) {
                        // Exceptions from reflective calls arrive wrapped in
                        // InvocationTargetException, so the cause is printed. The script then
                        // continues with settle and the next line.
                        print("exception: " + (e instanceof InvocationTargetException ? e.getCause() : e));
                    }
                    settle();
                }
            }
        } finally {
            if (server != null) {
                server.stop();
            }
        }
    }

    /** the SDK's part: creates the channel by name, hands it the Activity and the listener, points base_url at the server */
    public void start(String channelName) throws Exception {
        server = new GameServer();
        // base_url is put before any init step, so the channel's init can read the server address
        // from the params.
        params.put("base_url", server.url());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The name is resolved in this package: "GooglePay1" becomes
        // com.ey.sdk.google.pay.GooglePay1. The class needs a public no-argument constructor.
        channel = (IBChannel) Class.forName("com.ey.sdk.google.pay." + channelName).getDeclaredConstructor().newInstance();
        channel.onCreate(activity);
        channel.setChannelListener(this);
    }

    public void step(String name, String... args) throws Exception {
        switch (name) {
            case "channel":
                start(args[0]);
                break;
            case "param":
                params.put(args[0], args[1]);
                break;
            case "product":
                FakeBillingClient.addProduct(args[0], args[1], args[2], args[3], args[4], args[5]);
                break;
            case "pick":
                // The named snapshot is opened without creating it, and getResult is read at once,
                // so this relies on the open task having already completed. Its metadata is then
                // passed on as the saved-games screen would.
                Intent data = new Intent().putExtra(SnapshotsClient.EXTRA_SNAPSHOT_METADATA, PlayGames.getSnapshotsClient(activity)
                        .open(args[0], false, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED).getResult().getData().getMetadata());
                channel.onActivityResult(requestCode, Activity.RESULT_OK, data);
                break;
            case "init":
                channel.init(activity, params);
                break;
            case "pay":
                EasyOrder order = new EasyOrder();
                order.setProductID(args[0]);
                order.setCpOrderID(args[1]);
                channel.pay(order);
                break;
            default:
                // Any other name calls a public channel method taking no arguments or one String.
                // For example, "getProductInfo" prints "return getProductInfo: ..." because that
                // method returns a value.
                Method method = args.length == 0 ? channel.getClass().getMethod(name) : channel.getClass().getMethod(name, String.class);
                // The cast spreads args as the argument list; an empty array means a call with no
                // arguments.
                Object result = method.invoke(channel, (Object[]) args);
                if (method.getReturnType() != void.class) {
                    print("return " + name + ": " + result);
                }
        }
    }

    /** waits until Task listeners on the main looper and answers from the network are done, then prints toasts and intents */
    public void settle() throws InterruptedException {
        int seen = -1;
        // Returns only after 10 rounds in a row, each about 100 ms, in which callbacks plus log
        // lines did not change, so one settle lasts at least about a second.
        for (int quiet = 0; quiet < 10; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
            int now = heard.size() + ShadowLog.getLogs().size();
            quiet = now == seen ? quiet + 1 : 0;
            seen = now;
        }
        // One line for each toast shown since the last settle, with the text of the latest toast.
        for (; toastsSeen < ShadowToast.shownToastCount(); toastsSeen++) {
            print("toast: " + ShadowToast.getTextOfLatestToast());
        }
        ShadowActivity.IntentForResult started;
        // Drains every intent started for a result; requestCode ends up holding the last one's
        // code for a later "pick".
        while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            requestCode = started.requestCode;
            print("intent (requestCode " + started.requestCode + "): " + describe(started.intent));
        }
    }

    private static String describe(Intent intent) {
        StringBuilder text = new StringBuilder(intent.getAction() + " " + intent.getData() + " package=" + intent.getPackage());
        Bundle extras = intent.getExtras();
        // A missing extras bundle gives no extras. An Intent inside an extra, such as a chooser's
        // target, is described recursively in brackets.
        for (String key : extras == null ? new String[0] : extras.keySet().toArray(new String[0])) {
            Object value = extras.get(key);
            text.append(' ').append(key).append('=').append(value instanceof Intent ? "[" + describe((Intent) value) + "]" : value);
        }
        return text.toString();
    }

    /**
     * Records the callback for the tests, then prints it.
     */
    private void hear(String callback) {
        heard.add(callback);
        print("callback " + callback);
    }

    private static void print(String line) {
        System.out.println(line);
    }

    @Override
    public void onLoginResult(UserInfo userInfo) {
        hear("onLoginResult " + userInfo);
    }

    @Override
    public void onQueryResult(String type, boolean success) {
        hear("onQueryResult " + type + " " + success);
    }

    @Override
    public void onPaySuccess(EasyOrder order) {
        hear("onPaySuccess " + order);
    }

    @Override
    public void onPayFailed(EasyOrder order, String message) {
        hear("onPayFailed " + order + " " + message);
    }

    @Override
    public void onLoadSnapshot(String data) {
        hear("onLoadSnapshot " + data);
    }
}
