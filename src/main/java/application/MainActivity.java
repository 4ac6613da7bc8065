/*
 * Configures the app by overriding the setup hooks of CTLMainActivity. initSettings writes app,
 * push-notification and ad values into the static settings fields, and the achievement and
 * leaderboard hooks are left empty. initPurchasingsInfo registers the purchasable products, which
 * CCommunicatorManager later looks up by label to get a product's server_id.
 */
package application;

import application.ctl_1_16.CPurchaseManager;
import application.ctl_1_16.CTLMainActivity;
import application.ctl_1_16.ads.AdsBannerPosition;
import application.ctl_1_16.settings;

import java.util.HashMap;

// *****************************************************************************
public class MainActivity extends CTLMainActivity {
// *****************************************************************************

    @Override
    public void initSettings () {
        // Add your settings here
        settings.GAME_APP_ID = "com.example.MasterChessMultiplayer";

        settings.ONE_SIGNAL_APP_ID = "YOUR_ONESIGNAL_APP_ID";

        // Admob Settings
        settings.ADMOB_ADS_ENABLED = true;

        settings.BANNER_POS = AdsBannerPosition.Bottom;
        settings.SHOW_BANNER = true;

        // REPLACE THE PUBLISHER IN THE ADMOB IDs
        settings.ADMOB_BANNER_ID = "ca-app-pub-0000000000000000/0000000000";
        settings.ADMOB_INTERSTITIAL_ID = "ca-app-pub-0000000000000000/0000000001";
        settings.ADMOB_OPENAPP_ID = "ca-app-pub-0000000000000000/0000000002";
        settings.ADMOB_REWARDED_ID = "ca-app-pub-0000000000000000/0000000003";
    }

    @Override
    public void initAchievementsID () {
    }

    @Override
    public void initLeaderboardsID () {
    }

    @Override
    public void initPurchasingsInfo () {
        // Each entry is keyed by a settings label that the JavaScript side sends as label in
        // buy_in_app or subscribe. The entry's server_id is the value handed to CPurchaseManager
        // when that label is bought.
        settings.PURCHASINGS_INFO.put(settings.LABEL_REMOVE_ADS_DURABLE, _setProductInfo("adfree2", CPurchaseManager.PRODUCT_TYPE_DURABLE));
        settings.PURCHASINGS_INFO.put(settings.LABEL_REMOVE_ADS_SUBSCRIPTION, _setProductInfo("subscription", CPurchaseManager.PRODUCT_TYPE_SUBSCRIPTION));
    }

    /**
     * Builds one product map from a server id and a product type, with status and history starting
     * as empty strings.
     */
    HashMap<String, Object> _setProductInfo (String szServerID, String szType) {
        return new HashMap<String, Object>() {{
            put("server_id", szServerID);
            put("type", szType); put("status", ""); put("history", "");
        }};
    }
}
