/*
 * Robolectric tests of in-app purchases. They sit in package ctl_1_16 beside CPurchaseManager and
 * call its listener and billingClient directly. A purchase request logs the product and starts a
 * flow. An unpaid flow answers on_buy_items with success false and then unpauses. A paid result
 * passed to the listener removes the ads and acknowledges the token, and the game_ready reply
 * shows the purchase state the page sees.
 */
package application.ctl_1_16;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.FrameLayout;

import application.GamePage;
import application.MainActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.braratra.application.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GamePage.class)
public class PurchaseTest {
    static boolean logged(String szMessage) {
        // Searches the logs of every tag, since these messages are checked by text alone.
        return ShadowLog.getLogs().stream().anyMatch(item -> item.msg.equals(szMessage));
    }

    static JSONObject appData(MainActivity activity) throws Exception {
        // Clears older replies first, so index 1 is the get_app_data reply that follows the
        // language reply.
        GamePage.received();
        GamePage.send(activity, "{\"action\":\"game_ready\"}");
        return new JSONObject(GamePage.received().get(1).substring("get_app_data ".length()));
    }

    @Test
    public void unpaidPurchaseReportsFailureAndKeepsTheAds() throws Exception {
        MainActivity activity = GamePage.start();
        GamePage.send(activity, "{\"action\":\"buy_in_app\",\"label\":\"remove_ads_durable\"}");
        // adfree2 is the product id logged for the remove_ads_durable label.
        assertTrue(logged("adfree2"));
        assertTrue(logged("START PURCHASE FLOW"));
        List<String> received = GamePage.received();
        assertEquals(2, received.size());
        JSONObject result = new JSONObject(received.get(0).substring("on_buy_items ".length()));
        assertEquals("remove_ads_durable", result.getString("label"));
        assertFalse(result.getBoolean("success"));
        // There are only two replies: the failed result, then pause false.
        assertEquals("pause {\"value\":false}", received.get(1));
        assertFalse(CPurchaseManager.getInstance().userRemovedAds());
        // The banner stays in its container.
        assertEquals(1, ((FrameLayout) activity.findViewById(R.id.framelayout)).getChildCount());

        GamePage.send(activity, "{\"action\":\"subscribe\",\"label\":\"remove_ads_subscription\"}");
        assertTrue(logged("subscription"));
        received = GamePage.received();
        result = new JSONObject(received.get(0).substring("on_buy_items ".length()));
        assertEquals("remove_ads_subscription", result.getString("label"));
        assertFalse(result.getBoolean("success"));
        assertEquals("pause {\"value\":false}", received.get(1));
    }

    @Test
    public void unknownLabelOnlyLogs() throws Exception {
        MainActivity activity = GamePage.start();
        GamePage.send(activity, "{\"action\":\"buy_in_app\",\"label\":\"gold\"}");
        // A subscribe with no label is handled like the unknown label gold: it is logged and
        // nothing is sent.
        GamePage.send(activity, "{\"action\":\"subscribe\"}");
        assertEquals(2, ShadowLog.getLogsForTag("communicator_log").stream()
                .filter(item -> item.msg.equals("Purchase not configured in MainActivity.java")).count());
        assertTrue(GamePage.received().isEmpty());
    }

    @Test
    public void paidPurchaseRemovesAdsAndIsAcknowledged() throws Exception {
        MainActivity activity = GamePage.start();
        JSONObject before = appData(activity);
        assertFalse(before.getBoolean("ads_free_purchased"));
        // purchase_info is a JSON string inside the reply. A product not yet bought has an empty
        // status.
        assertEquals("", new JSONObject(before.getString("purchase_info")).getJSONObject("remove_ads_durable").getString("status"));

        GamePage.send(activity, "{\"action\":\"buy_in_app\",\"label\":\"remove_ads_durable\"}");
        GamePage.received();
        String szJson = "{\"productId\":\"adfree2\",\"purchaseToken\":\"token-1\",\"purchaseState\":0}";
        // The listener is called directly with an OK result and one purchase built from szJson, as
        // the store would answer after a paid flow.
        CPurchaseManager.getInstance()._onPurchasesUpdateListener(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(new Purchase(szJson, "signature")));
        // Idling the main looper runs whatever the listener left for the UI thread before the
        // replies are read.
        shadowOf(Looper.getMainLooper()).idle();

        List<String> received = GamePage.received();
        assertTrue(new JSONObject(received.get(0).substring("on_buy_items ".length())).getBoolean("success"));
        assertEquals(0, ((FrameLayout) activity.findViewById(R.id.framelayout)).getChildCount());
        BillingClient billingClient = CPurchaseManager.getInstance().billingClient;
        // The durable item's token is acknowledged once and never consumed.
        assertEquals(Arrays.asList("token-1"), billingClient.acknowledgedTokens);
        assertTrue(billingClient.consumedTokens.isEmpty());

        JSONObject after = appData(activity);
        assertTrue(after.getBoolean("ads_free_purchased"));
        JSONObject info = new JSONObject(after.getString("purchase_info")).getJSONObject("remove_ads_durable");
        assertEquals("purchased", info.getString("status"));
        // The history holds the purchase JSON exactly as it was received.
        assertEquals(szJson, info.getString("history"));
    }
}
