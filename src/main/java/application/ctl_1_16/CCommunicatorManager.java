/*
 * Routes JSON messages between the JavaScript game and the native managers. manageMessage parses
 * each incoming message, reads its action field and dispatches it to ads, purchases, Play
 * services, OneSignal, screen or link handling. Results go back to JavaScript through
 * MainActivity.sendMessage under the FROM_APP_ names, often from asynchronous callbacks. On
 * start-up, game_init applies the orientation and sends start_preloader followed by set_safearea,
 * and game_ready sends set_language before starting MainActivity.initData. Full-screen ads are
 * wrapped in pause true and pause false messages, and purchase results arrive through a callback
 * that is registered after the buy call.
 */
package application.ctl_1_16;

import android.graphics.Rect;
import android.util.DisplayMetrics;

import application.MainActivity;
import application.ctl_1_16.ads.CAdsManager;
import application.ctl_1_16.play_services.CPlayService;
import application.ctl_1_16.screen.CScreenManager;
import application.ctl_1_16.utils.CLogManager;
import application.ctl_1_16.utils.ICustomEventListener;
import application.ctl_1_16.utils.ctl_utils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * COMMUNICATOR DOCUMENTATION – FROM JAVA TO JAVASCRIPT
 *
 *
 * ---- get_app_data
 *      initial game data
 *
 * ---- start_preloader
 *
 * * ----- set_language
 *  {
 *      lang_code: system language code
 *  }
 *
 * * ---- on_interstitial_end
 *      {
 *           success: true/false
 *     }
 *
 * * ---- on_reward_end
 *      rewarded ad result data
 *
 * * ---- on_buy_items
 *      {
 *           label : STR_LABEL
 *           ...
 *      }
 *
 * * ---- on_achievements_process_done
 *      achievements status data
 *
 * * ---- set_safearea
 *      {
 *          screen_left: 0,
 *          screen_top: 0,
 *          screen_right: 0,
 *          screen_bot: 0,
 *          screen_width: 0,
 *          screen_height: 0,
 *          banner_pixel_height: 0
 *      }
 *
 * * ---- pause
 *      {
 *          value: true/false
 *      }
 *
 * * ---- rewarded_loaded
 *      {
 *          value: true/false
 *      }
 */

public class CCommunicatorManager {
private static CCommunicatorManager instance;
    /**
     * Creates the single instance lazily on first call; the constructor is private, so every
     * caller shares this object and its _szCurGameName.
     */
    public static CCommunicatorManager getInstance () {
        if (instance == null) {
            instance = new CCommunicatorManager ();
        }
        return instance;
    }


    // FROM GAME
    final String API_ACTION_INIT                        = "game_init";
    /**
     * These fields are the case labels of the switch in manageMessage, so each must stay a final
     * String initialised with a literal; otherwise it is no longer a constant expression and the
     * switch does not compile.
     */
    final String API_ACTION_READY                       = "game_ready";

    final String API_ACTION_INTERLEVELAD                = "show_interlevel_ad";
    final String API_ACTION_REWARDEDAD                  = "show_rewarded_ad";

    final String API_ACTION_CODETHISLABLINK             = "codethislablink";
    final String API_ACTION_OPENLINK                    = "openlink";
    final String API_ACTION_BUY_INAPP                   = "buy_in_app";
    final String API_ACTION_SUBSCRIBE                   = "subscribe";

    final String API_ACTION_SHOWLEADERBOARD             = "showleaderboard";
    final String API_ACTION_SUBMITSCORE                 = "submit_score";

    final String API_ACTION_SHOWACHIEVEMENTS            = "show_achievemenents";
    final String API_ACTION_GET_ACHIEVEMENTS_STATUS     = "get_achievements_status";
    final String API_ACTION_UNLOCK_ACHIEVEMENT          = "unlock_achievement";
    final String API_ACTION_INCREASE_ACHIEVEMENT        = "increase_achievement";

    final String API_ACTION_CLOSEAPP                    = "close_app";
    final String API_ACTION_JSERROR                     = "javascript_error";
    final String API_ACTION_JSTRACE                     = "trace";
    final String API_ACTION_SHOWBANNER                  = "show_banner";

    final String API_ACTION_REWARDED_LOADED             = "is_rewarded_loaded";

    final String API_ACTION_PROMPT_USER                 = "prompt_user";

    final String API_ACTION_SIGN_IN                     = "sign_in";
    final String API_ACTION_SAVE_GAME_DATA              = "save_game_data";

    /**
     * Set only by the game_init case, from the gamename parameter.
     */
    String _szCurGameName;
    public void init () {
    }


    // FROM API
    final String FROM_APP_STARTPRELOADER ="start_preloader";
    /**
     * These names are the first argument of MainActivity.sendMessage and identify the message type
     * on the JavaScript side.
     */
    final String FROM_APP_GETAPPDATA ="get_app_data";
    final String FROM_APP_PAUSE = "pause";
    final String FROM_APP_SETLANGUAGE = "set_language";
    final String FROM_APP_ONINTERSTITIALEND = "on_interstitial_end";
    final String FROM_APP_ONREWARDEND = "on_reward_end";
    final String FROM_APP_ONBUYITEMS = "on_buy_items";
    final String FROM_APP_SETSAFEAREA = "set_safearea";
    final String FROM_APP_REWARDEDLOADED = "rewarded_loaded";
    final String FROM_APP_ONACHIEVEMENTS_PROCESS_DONE = "on_achievements_process_done";
    public void manageMessage(String szMessage) {
        // An action that matches no case falls through the switch with no effect, because there is
        // no default branch.
        JSONObject jsonObject = ctl_utils.getJSONObject(szMessage);
        String szAction = ctl_utils.getValueFromJSON(jsonObject, "action");
        switch (szAction) {
            // API FROM APP
            case API_ACTION_REWARDED_LOADED:
                // Send to JS current Ad status
                JSONObject jsonObjectLoaded = ctl_utils.createJSON(new HashMap<String, Object>() {{ put("value", CAdsManager.getInstance().isRewardedLoaded()); }});
                // Answers synchronously with the current rewarded-ad state from CAdsManager,
                // wrapped as {value: true/false}.
                MainActivity.getInstance().sendMessage(FROM_APP_REWARDEDLOADED, jsonObjectLoaded.toString());
            break;

            case API_ACTION_SAVE_GAME_DATA:
                // The data field is passed to CPlayService.saveData as received; it is logged but
                // not validated here.
                String szData = ctl_utils.getValueFromJSON(jsonObject, "data");
                CLogManager.getInstance().showLog("communicator_log", szData);

                CPlayService.getInstance().saveData(szData);
            break;

            case API_ACTION_SIGN_IN:
                // When sign-in completes, the callback result is turned into the initial game data
                // and sent to JavaScript as get_app_data.
                CPlayService.getInstance().trySignIn(new ICustomEventListener() {
                    @Override
                    public void call(Object obj) {
                        JSONObject jsonObject = MainActivity.getInstance().getInitGameData(obj);
                        sendAppData(jsonObject);
                    }
                });
            break;

            case API_ACTION_GET_ACHIEVEMENTS_STATUS:
                CPlayService.getInstance().getAchievementsStatus(new ICustomEventListener() {
                    @Override
                    public void call(Object obj) {
                        // The callback result is cast to a map, so CPlayService must deliver a
                        // HashMap here or the cast throws.
                        HashMap<String, Object> data = (HashMap<String, Object>) obj;

                        JSONObject jsonObject = ctl_utils.createJSON(data);
                        CLogManager.getInstance().showLog("communicator_log", jsonObject.toString());

                        MainActivity.getInstance().sendMessage(FROM_APP_ONACHIEVEMENTS_PROCESS_DONE, jsonObject.toString());
                    }
                });
            break;

            case API_ACTION_PROMPT_USER:
                COneSignalManager.getInstance().promptUser();
            break;

            case API_ACTION_INIT:
                CLogManager.getInstance().showLog("communicator_log", "API_ACTION_INIT");

                // params is read as a string and parsed again, so the game sends the init
                // parameters as nested JSON inside the message.
                JSONObject jsonInitObject = ctl_utils.getJSONObject(ctl_utils.getValueFromJSON(jsonObject, "params"));

                _szCurGameName = ctl_utils.getValueFromJSON(jsonInitObject, "gamename");
                String szOrientation = ctl_utils.getValueFromJSON(jsonInitObject, "orientation");

                CScreenManager.getInstance().setOrientation(szOrientation);

                // Send action to start preloading
                MainActivity.getInstance().sendMessage(FROM_APP_STARTPRELOADER, "");

                // The safe area is sent after the orientation has been applied and after
                // start_preloader has been sent.
                sendSafeArea(CScreenManager.getInstance().getSafeArea(), CScreenManager.getInstance().getMetrics(), CScreenManager.getInstance().getBannerPixelHeight());
            break;

            // CLOSE THE GAME
            case API_ACTION_CLOSEAPP:
                MainActivity.getInstance().closeApp();
            break;

            case API_ACTION_READY:
                CLogManager.getInstance().showLog("communicator_log", "API_ACTION_READY");

                // Set Language
                sendLanguage();

                // The language is sent before initData runs, so set_language goes out ahead of any
                // data initData produces.
                MainActivity.getInstance().initData();
            break;

            case API_ACTION_OPENLINK:
                String szLink = ctl_utils.getValueFromJSON(jsonObject, "link");
                MainActivity.getInstance().openExternalURL(szLink);
            break;

            case API_ACTION_CODETHISLABLINK:
                // Ignores any link in the message and always opens settings.MORE_GAMES_LINK.
                MainActivity.getInstance().openExternalURL(settings.MORE_GAMES_LINK);
            break;

            case API_ACTION_JSTRACE:
                String szMsg = ctl_utils.getValueFromJSON(jsonObject, "message");
            break;

            case API_ACTION_JSERROR:
                String szJSMsg = ctl_utils.getValueFromJSON(jsonObject, "message");
            break;

            case API_ACTION_SHOWBANNER:
                String szShow = ctl_utils.getValueFromJSON(jsonObject, "show");
                // Only the exact string "true" shows the banner; "TRUE", "1" or any other value
                // hides it.
                boolean bShow = false;
                if ("true".equals(szShow)) {
                    bShow = true;
                }
                CLogManager.getInstance().showLog("communicator_log", "bShow:" + bShow);

                // Banner is toggled only when the current orientation is 0
                boolean bBannerOrientation = (CScreenManager.getInstance().getCurOrientation() == 0);
                if (bBannerOrientation) {
                    if (bShow) {
                        CAdsManager.getInstance().enableBanner();
                    } else {
                        CAdsManager.getInstance().disableBanner();
                    }
                }
            break;

            case API_ACTION_BUY_INAPP:
                CLogManager.getInstance().showLog("communicator_log", "API_ACTION_BUY_INAPP");

                // Who need to be purchased?
                String szLabel = ctl_utils.getValueFromJSON(jsonObject, "label");

                try {
                    // A label that is not in PURCHASINGS_INFO gives a null map, so mapData.get
                    // throws; the catch below turns that into a log line and no purchase is
                    // started.
                    HashMap<String, Object> mapData = (HashMap<String, Object>) settings.PURCHASINGS_INFO.get(szLabel);

                    String szServerID = (String) mapData.get("server_id");

                    CPurchaseManager.getInstance().buyInApp(szServerID);
                    // Registers the finish callback that reports the result as on_buy_items and
                    // checks whether ads should be removed.
                    _setPurchaseCompleted();

                } catch (Exception e) {
                    CLogManager.getInstance().showLog("communicator_log", "Purchase not configured in MainActivity.java");
                }
            break;

            case API_ACTION_SUBSCRIBE:
                CLogManager.getInstance().showLog("communicator_log", "API_ACTION_SUBSCRIBE");

                // Who need to be purchased?
                String szSubLabel= ctl_utils.getValueFromJSON(jsonObject, "label");

                try {
                    HashMap<String, Object> mapData = (HashMap<String, Object>) settings.PURCHASINGS_INFO.get(szSubLabel);

                    String szServerID = (String) mapData.get("server_id");

                    // Same lookup as buy_in_app, but the server id goes to buySubscription.
                    CPurchaseManager.getInstance().buySubscription(szServerID);
                    _setPurchaseCompleted();

                } catch (Exception e) {
                    CLogManager.getInstance().showLog("communicator_log", "Purchase not configured in MainActivity.java");
                }
            break;

            case API_ACTION_REWARDEDAD:
                CLogManager.getInstance().showLog("communicator_log", "API_ACTION_REWARDEDAD");

                // The game is paused before the ad opens; the callback sends on_reward_end and
                // then unpauses, so JavaScript gets the reward result before it resumes.
                sendPause(true);
                CAdsManager.getInstance().showRewarded(new ICustomEventListener() {
                    @Override
                    public void call(Object obj) {
                        CLogManager.getInstance().showLog("communicator_log", "CALLBACK");

                        HashMap<String, Object> data = (HashMap<String, Object>) obj;
                        JSONObject jsonObject = ctl_utils.createJSON(data);

                        CLogManager.getInstance().showLog("communicator_log", jsonObject);

                        MainActivity.getInstance().sendMessage(FROM_APP_ONREWARDEND, jsonObject.toString());
                        sendPause(false);
                    }
                });
            break;

            case API_ACTION_INTERLEVELAD:
                CLogManager.getInstance().showLog("communicator_log", "API_ACTION_INTERLEVELAD");

                sendPause(true);
                CAdsManager.getInstance().showInterstitial(new ICustomEventListener() {
                    @Override
                    public void call(Object obj) {
                        CLogManager.getInstance().showLog("communicator_log", "CALLBACK");
                        // A null result counts as failure: a callback with null sends {success:
                        // false}, and one with true sends {success: true}.
                        final boolean bSuccess = (obj != null) ? (boolean)obj : false;

                        JSONObject jsonObject = ctl_utils.createJSON(new HashMap<String, Object>() {{
                            put("success", bSuccess);
                        }});

                        MainActivity.getInstance().sendMessage(FROM_APP_ONINTERSTITIALEND, jsonObject.toString());
                        sendPause(false);
                    }
                });
            break;

            case API_ACTION_SHOWLEADERBOARD:
                String szType = ctl_utils.getValueFromJSON(jsonObject, "type");

                String szShowLabel = ctl_utils.getValueFromJSON(jsonObject, "label");
                String szLeaderboardID = settings.LEADERBOARDS_ID.get(szShowLabel);

                // Only the type LEADERBOARD_TYPE_SPEC shows the one leaderboard mapped from label;
                // any other type opens the list of all leaderboards.
                if (szType.equals(settings.LEADERBOARD_TYPE_SPEC))
                    CPlayService.getInstance().showLeaderboard(szLeaderboardID);
                else
                    CPlayService.getInstance().showAllLeaderboards();
            break;

            case API_ACTION_SUBMITSCORE:
                String szMode = ctl_utils.getValueFromJSON(jsonObject, "mode");
                String szSubmitLabel = ctl_utils.getValueFromJSON(jsonObject, "label");
                // A non-numeric score makes Long.parseLong throw a NumberFormatException, and this
                // case has no try to catch it.
                long lScore = Long.parseLong(ctl_utils.getValueFromJSON(jsonObject, "score"));

                String szLbID = settings.LEADERBOARDS_ID.get(szSubmitLabel);

                // Mode LEADERBOARD_SCOREMODE_INCREASE adds the score to the leaderboard through
                // increaseScore; any other mode sets it outright.
                if (szMode.equals(settings.LEADERBOARD_SCOREMODE_INCREASE))
                    CPlayService.getInstance().increaseScore(szLbID, lScore);
                else
                    CPlayService.getInstance().setScore(szLbID, lScore);
            break;

            case API_ACTION_SHOWACHIEVEMENTS:
                CPlayService.getInstance().showAchievements();
            break;

            case API_ACTION_UNLOCK_ACHIEVEMENT:

                String szAchLabel = ctl_utils.getValueFromJSON(jsonObject, "label");
                // The label is mapped to a Play services id through settings.ACHIEVEMENTS_ID,
                // which initAchievementsID is meant to fill.
                String szAchID = settings.ACHIEVEMENTS_ID.get(szAchLabel);
                CPlayService.getInstance().unlockAchievement(szAchID);

            break;

            case API_ACTION_INCREASE_ACHIEVEMENT:

                String szAchIncrLabel = ctl_utils.getValueFromJSON(jsonObject, "label");
                // qty is parsed as an int, so a non-numeric value throws a NumberFormatException
                // out of manageMessage.
                int iQty = Integer.parseInt(ctl_utils.getValueFromJSON(jsonObject, "qty"));

                String szAchIncrID = settings.ACHIEVEMENTS_ID.get(szAchIncrLabel);
                CPlayService.getInstance().increaseAchievement(szAchIncrID, iQty);
            break;
        }
    }

    /**
     * Sets the callback that CPurchaseManager runs when a purchase finishes. It checks for ad
     * removal first, then sends the purchase info to JavaScript as on_buy_items, then sends pause
     * false.
     */
    void _setPurchaseCompleted () {
        CPurchaseManager.getInstance().setFinishPurchaseCallback(new ICustomEventListener() {
            @Override
            public void call(Object obj) {
                _checkAdsRemovedPurchased(obj);

                // The purchase info must be a HashMap, as it is in _checkAdsRemovedPurchased.
                JSONObject jsonObject = ctl_utils .createJSON((HashMap<String, Object>)obj);
                MainActivity.getInstance().sendMessage(FROM_APP_ONBUYITEMS, jsonObject.toString());

                sendPause(false);
            }
        });
    }

    /**
     * Removes ads only when both checks hold: the purchased label compares == to one of the two
     * remove-ads labels, and CPurchaseManager.userRemovedAds() returns true. A label match alone
     * does nothing.
     */
    void _checkAdsRemovedPurchased (Object info) {
        String szLabel = (String) ((HashMap<String , Object>) info).get("label");

        boolean bAdsRemoved = (szLabel == settings.LABEL_REMOVE_ADS_DURABLE || szLabel == settings.LABEL_REMOVE_ADS_SUBSCRIPTION);

        if (bAdsRemoved == true && CPurchaseManager.getInstance().userRemovedAds() == true) {
            CLogManager.getInstance().showLog("communicator_log", "_checkAdsRemovedPurchased");
            CAdsManager.getInstance().removeAds();
        }
    }

    /**
     * Sends the initial game data to JavaScript as get_app_data; the sign-in callback builds this
     * data.
     */
    public void sendAppData (JSONObject jsonObject) {
        CLogManager.getInstance().showLog("communicator_log", jsonObject.toString());
        
        // send data to init script
        MainActivity.getInstance().sendMessage(FROM_APP_GETAPPDATA, jsonObject.toString());
    }

    /**
     * Sends the system language as {lang_code: code}, using MainActivity.getSystemLanguage.
     */
    public void sendLanguage () {
        // Send the current language
        String szLang = MainActivity.getInstance().getSystemLanguage();

        JSONObject jsonObject = ctl_utils.createJSON(new HashMap<String, Object>() {{ put("lang_code",szLang); }});

        MainActivity.getInstance().sendMessage(FROM_APP_SETLANGUAGE, jsonObject.toString());

        CLogManager.getInstance().showLog("communicator_log", szLang);
    }

    /**
     * Converts the integer insets and pixel sizes to floats before putting them in the map. For
     * example, insets Rect(0, 80, 0, 48) on a 1080x2340 screen send screen_top 80.0, screen_bot
     * 48.0, screen_width 1080.0 and screen_height 2340.0, along with the banner height.
     */
    public void sendSafeArea (Rect rectSafeAreaInsets, DisplayMetrics metrics, float fBannerPixelHeight) {
        // send screen & safe area measurements to API
        final float fLeft = rectSafeAreaInsets.left;
        final float fTop = rectSafeAreaInsets.top;
        final float fRight = rectSafeAreaInsets.right;
        final float fBottom = rectSafeAreaInsets.bottom;
        final float fWidth = metrics.widthPixels;
        final float fHeight = metrics.heightPixels;

        JSONObject jsonObject = ctl_utils.createJSON(new HashMap<String, Object>() {{
            put("screen_left", fLeft);
            put("screen_top", fTop);
            put("screen_right", fRight);
            put("screen_bot", fBottom);
            put("screen_width", fWidth);
            put("screen_height", fHeight);
            put("banner_pixel_height", fBannerPixelHeight);
        }});

        CLogManager.getInstance().showLog("communicator_log", jsonObject.toString());
        MainActivity.getInstance().sendMessage(FROM_APP_SETSAFEAREA, jsonObject.toString());
    }

    /**
     * Tells JavaScript to pause (true) or resume (false); used around full-screen ads and at the
     * end of a purchase.
     */
    public void sendPause (final boolean bValue) {
        JSONObject jsonObject = ctl_utils.createJSON(new HashMap<String, Object>() {{ put("value", bValue); }});
        MainActivity.getInstance().sendMessage(FROM_APP_PAUSE, jsonObject.toString());
    }

    /**
     * Private so that instances only come from getInstance.
     */
    private CCommunicatorManager() {}
}
