package application.ctl_1_16;

import application.ctl_1_16.ads.AdsBannerPosition;

import java.util.HashMap;

/**
 * The app's settings. MainActivity fills them in its init methods; the managers read them.
 */
public class settings {
    public static String GAME_APP_ID = "";

    // COneSignalManager starts only when this is not ""
    public static String ONE_SIGNAL_APP_ID = "";

    // Admob
    public static boolean ADMOB_ADS_ENABLED = false;
    public static AdsBannerPosition BANNER_POS = AdsBannerPosition.Bottom;
    public static boolean SHOW_BANNER = false;
    public static String ADMOB_BANNER_ID = "";
    public static String ADMOB_INTERSTITIAL_ID = "";
    public static String ADMOB_OPENAPP_ID = "";
    public static String ADMOB_REWARDED_ID = "";

    // Opened by codethislablink
    public static String MORE_GAMES_LINK = "https://play.google.com/store/apps/developer?id=Example+Games";

    // Game label -> Play Games id
    public static HashMap<String, String> LEADERBOARDS_ID = new HashMap<String, String>();
    public static HashMap<String, String> ACHIEVEMENTS_ID = new HashMap<String, String>();

    // Game label -> product info (server_id, type, status, history)
    public static HashMap<String, Object> PURCHASINGS_INFO = new HashMap<String, Object>();

    public static final String LABEL_REMOVE_ADS_DURABLE = "remove_ads_durable";
    public static final String LABEL_REMOVE_ADS_SUBSCRIPTION = "remove_ads_subscription";

    // showleaderboard "type": one leaderboard; any other type shows all of them
    public static final String LEADERBOARD_TYPE_SPEC = "spec";
    // submit_score "mode": adds to the current score; any other mode sets it
    public static final String LEADERBOARD_SCOREMODE_INCREASE = "increase";
}
