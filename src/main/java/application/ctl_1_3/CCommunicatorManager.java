/*
 * Routes JSON messages from the game to the native screen, ad, purchase and notification managers,
 * and sends replies back through MainActivity.sendMessage. manageMessage reads the "action" field
 * and runs one case. Actions that show an ad or start a purchase first send a pause message and
 * register a callback. That callback later reports the result and sends the unpause. sendSafeArea
 * and sendPause build small JSON objects from double-brace HashMaps. _szCurGameName, set by the
 * init action, is the only mutable state kept between messages.
 */
package application.ctl_1_3;

import android.graphics.Rect;
import android.util.DisplayMetrics;

import application.MainActivity;
import application.ctl_1_3.ads.CAdsManager;
import application.ctl_1_3.screen.CScreenManager;
import application.ctl_1_3.utils.CLogManager;
import application.ctl_1_3.utils.ICustomEventListener;
import application.ctl_1_3.utils.ctl_utils;

import java.util.HashMap;

import org.json.JSONObject;

public class CCommunicatorManager {
    private static CCommunicatorManager instance = null;

    private CCommunicatorManager(){}

    /**
     * Creates the single instance on first call and returns that same object afterwards; the
     * private constructor leaves this as the only way to get one.
     */
    public static CCommunicatorManager getInstance() {
        if (instance == null) {
            instance = new CCommunicatorManager();
        }
        return instance;
    }

    /**
     * Action names the game puts in a message's "action" field; being final with literal values
     * makes them constants, which lets manageMessage use them as case labels.
     */
    final String API_ACTION_INIT = "game_init";
    final String API_ACTION_READY = "game_ready";
    final String API_ACTION_INTERLEVELAD = "show_interlevel_ad";
    final String API_ACTION_REWARDEDAD = "show_rewarded_ad";
    final String API_ACTION_CODETHISLABLINK = "codethislablink";
    final String API_ACTION_OPENLINK = "openlink";
    final String API_ACTION_REMOVEADS = "removeads";
    final String API_ACTION_SUBSCRIBE = "subscribe";
    final String API_ACTION_SHOWLEADERBOARD = "showleaderboard";
    final String API_ACTION_CLOSEAPP = "close_app";
    final String API_ACTION_JSERROR = "javascript_error";
    final String API_ACTION_JSTRACE = "trace";
    final String API_ACTION_SHOWBANNER = "show_banner";
    final String API_ACTION_REWARDED_LOADED = "is_rewarded_loaded";
    final String API_ACTION_PROMPT_USER = "prompt_user";

    /**
     * Message names passed as the first argument of MainActivity.sendMessage when the app talks to
     * the game.
     */
    final String FROM_APP_STARTPRELOADER = "start_preloader";
    final String FROM_APP_STARTGAME = "start_game";
    final String FROM_APP_PAUSE = "pause";
    final String FROM_APP_SETLANGUAGE = "set_language";
    final String FROM_APP_ONINTERSTITIALEND = "on_interstitial_end";
    final String FROM_APP_ONREWARDEND = "on_reward_end";
    final String FROM_APP_ONADSREMOVED = "on_ads_removed";
    final String FROM_APP_SETSAFEAREA = "set_safearea";
    final String FROM_APP_REWARDEDLOADED = "rewarded_loaded";

    /**
     * Filled from params.gamename by the init action.
     */
    String _szCurGameName;

    /**
     * Does nothing; manageMessage needs no setup before use.
     */
    public void init(){

    }

    /**
     * Parses szMessage into a JSONObject and dispatches on its action; actions without a matching
     * case reach default and are ignored.
     */
    public void manageMessage ( String szMessage ){
        JSONObject oData = ctl_utils.getJSONObject(szMessage);
        String szAction = ctl_utils.getValueFromJSON (oData, "action");

        switch ( szAction ) {
            case API_ACTION_INIT:
                CLogManager.getInstance().showLog("communicator_log", "API_ACTION_INIT");

                // params arrives as a nested JSON string, so it is read as text and parsed a
                // second time to get gamename and orientation.
                String szParams = ctl_utils.getValueFromJSON (oData, "params");
                JSONObject oParams = ctl_utils.getJSONObject(szParams);

                _szCurGameName = ctl_utils.getValueFromJSON (oParams, "gamename");
                String szOrientation = ctl_utils.getValueFromJSON (oParams, "orientation");

                CScreenManager.getInstance().setOrientation(szOrientation);

                // The game is told to start its preloader and then gets the safe area;
                // sendSafeArea picks its axis mapping from getCurOrientation, which is read only
                // after setOrientation has been given the requested orientation.
                MainActivity.getInstance().sendMessage(FROM_APP_STARTPRELOADER, "");

                sendSafeArea(CScreenManager.getInstance().getSafeArea(), CScreenManager.getInstance().getMetrics());
                break;
            case API_ACTION_READY:
                CLogManager.getInstance().showLog("communicator_log", "API_ACTION_READY");

                //send language
                final String szLang = MainActivity.getInstance().getSystemLanguage();
                JSONObject oLangData = ctl_utils.createJSON(new HashMap<String, Object>() {{ put("lang_code", szLang); }});
                MainActivity.getInstance().sendMessage(FROM_APP_SETLANGUAGE, oLangData.toString());
                CLogManager.getInstance().showLog("communicator_log", szLang);

                // The ad-free flag goes into start_game and also decides the banner setup below: a
                // past purchase removes ads, otherwise settings.SHOW_BANNER enables or disables
                // the banner.
                final boolean bAdsFreePurchased = CPurchaseManager.getInstance().userRemovedAds();

                // version, invite_link and fullscreen_active are fixed values sent with every
                // start_game.
                JSONObject oStartGameData = ctl_utils.createJSON(new HashMap<String, Object>() {{
                    put("ads_free_purchased", bAdsFreePurchased);
                    put("version", "3.02");
                    put("invite_link", "https://play.google.com/store/apps/details?id=com.example.boardgame");
                    put("fullscreen_active", false);

                }});
                CLogManager.getInstance().showLog("communicator_log", oStartGameData.toString());
                MainActivity.getInstance().sendMessage(FROM_APP_STARTGAME, oStartGameData.toString());

                if ( bAdsFreePurchased ) {
                    _onAdsRemovedSuccess();
                }else {
                    if ( settings.SHOW_BANNER) {
                        CAdsManager.getInstance().enableBanner();
                    }
                    else CAdsManager.getInstance().disableBanner();
                }

                break;
            case API_ACTION_INTERLEVELAD:
                CLogManager.getInstance().showLog("communicator_log", "API_ACTION_INTERLEVELAD");
                // The game is paused before the interstitial and only unpaused from the callback,
                // after on_interstitial_end has been sent.
                sendPause(true);
                CAdsManager.getInstance().showInterstitial( new ICustomEventListener() {
                    @Override
                    public void call(Object data) {
                        CLogManager.getInstance().showLog("communicator_log", "CALLBACK");
                        // A null result counts as failure. The copy into finalBSuccess is needed
                        // because the double-brace HashMap is an anonymous class and can only
                        // capture an effectively final local, and the reassigned bSuccess is not
                        // one.
                        Boolean bSuccess = false;
                        if ( data != null ) bSuccess = (Boolean) data;
                        boolean finalBSuccess = bSuccess;
                        JSONObject oData = ctl_utils.createJSON(new HashMap<String, Object>() {{ put("success", finalBSuccess); }});
                        MainActivity.getInstance().sendMessage(FROM_APP_ONINTERSTITIALEND, oData.toString());
                        sendPause(false);
                    }
                });
                break;
            case API_ACTION_REWARDEDAD:
                CLogManager.getInstance().showLog("communicator_log", "API_ACTION_REWARDEDAD");
                sendPause(true);
                CAdsManager.getInstance().showRewarded( new ICustomEventListener() {
                    @Override
                    public void call(Object data) {
                        CLogManager.getInstance().showLog("communicator_log", "CALLBACK");
                        HashMap<String, Object> oHashMap = null;
                        // The rewarded result arrives as a map and is forwarded as on_reward_end
                        // with its keys unchanged.
                        if ( data != null) oHashMap = (HashMap<String, Object>) data;
                        JSONObject oData = ctl_utils.createJSON(oHashMap);
                        CLogManager.getInstance().showLog("communicator_log", oData);
                        MainActivity.getInstance().sendMessage(FROM_APP_ONREWARDEND, oData.toString());
                        sendPause(false);
                    }
                });
                break;
            case API_ACTION_REWARDED_LOADED:
                // Answers at once with the current loaded state of the rewarded ad, sent as
                // rewarded_loaded with a value field.
                JSONObject oRewardedLoadedData = ctl_utils.createJSON(new HashMap<String, Object>() {{
                    put("value", CAdsManager.getInstance().isRewardedLoaded());
                }});
                MainActivity.getInstance().sendMessage(FROM_APP_REWARDEDLOADED, oRewardedLoadedData.toString());
                break;
            case API_ACTION_PROMPT_USER:
                COneSignalManager.getInstance().promptUser();
                break;
            // Opens a fixed external URL rather than one taken from the message.
            case API_ACTION_CODETHISLABLINK : {
                String szURL = "https://play.google.com/store/apps/developer?id=Example+Games" ;
                MainActivity.getInstance().openExternalURL(szURL);
            } break;
            case API_ACTION_OPENLINK : {
                // Opens whatever link the message carries.
                String szLink = ctl_utils.getValueFromJSON (oData, "link");
                MainActivity.getInstance().openExternalURL(szLink);
            } break;
            case API_ACTION_REMOVEADS:
                CLogManager.getInstance().showLog("communicator_log", "API_ACTION_REMOVEADS");
                // The finish callback is registered before buyInApp so it is in place when the
                // purchase completes; the pause is lifted inside that callback.
                sendPause(true);
                _manageRemoveAdsCallback();
                CPurchaseManager.getInstance().buyInApp(settings.INAPP_ID_ADFREE);
                break;
            case API_ACTION_SUBSCRIBE:
                CLogManager.getInstance().showLog("communicator_log", "API_ACTION_SUBSCRIBE");
                sendPause(true);
                // Same sequence as removeads, but for the ad-free subscription.
                _manageRemoveAdsCallback();
                CPurchaseManager.getInstance().buySubscription(settings.SUBSCRIPTION_ID_ADFREE);
                break;

            case API_ACTION_SHOWBANNER:
                String szShow = ctl_utils.getValueFromJSON ( oData, "show");
                boolean bShow ;
                // Only the exact text "true" shows the banner; any other value, null included,
                // means hide, since equals is called on the literal.
                if ( "true".equals(szShow) ) bShow = true;
                else bShow = false;

                CLogManager.getInstance().showLog("communicator_log", "bShow:" + bShow);

                // the banner is only toggled while the orientation is 0
                boolean bRun = true;
                if ( CScreenManager.getInstance().getCurOrientation() != 0 ) bRun = false;
                if ( bRun ) {
                    if ( bShow ) CAdsManager.getInstance().showBanner();
                    else CAdsManager.getInstance().hideBanner();
                }

                break;
            case API_ACTION_CLOSEAPP:
                MainActivity.getInstance().closeApp();
                break;
            case API_ACTION_JSERROR:
                String szErrorMessage= ctl_utils.getValueFromJSON (oData, "message");
                break;
            case API_ACTION_JSTRACE:
                String szTraceMessage= ctl_utils.getValueFromJSON (oData, "message");
                break;
            case API_ACTION_SHOWLEADERBOARD:
            default:
                break;
        }
    }

    /**
     * Installs the purchase callback shared by removeads and subscribe. A true result removes ads,
     * and a null result counts as false. Every result is sent as on_ads_removed with a success
     * field, and the game is then unpaused.
     */
    void _manageRemoveAdsCallback() {
        CPurchaseManager.getInstance().setFinishPurchaseCallback(new ICustomEventListener() {
            @Override
            public void call(Object data) {
                Boolean bSuccess = false;
                if ( data != null ) bSuccess = (Boolean)data;
                if ( bSuccess )  _onAdsRemovedSuccess();
                boolean finalBSuccess = bSuccess;
                JSONObject oData = ctl_utils.createJSON(new HashMap<String, Object>() {{ put("success", finalBSuccess); }});
                MainActivity.getInstance().sendMessage(FROM_APP_ONADSREMOVED, oData.toString());
                sendPause(false);
            }
        });
    }

    /**
     * Reached both when the ready action finds an earlier ad-free purchase and when a new purchase
     * succeeds.
     */
    void _onAdsRemovedSuccess(){
        CAdsManager.getInstance().removeAds();
    }

    /**
     * In orientation 1 the safe rectangle and screen size go out unchanged; in any other
     * orientation left/top, right/bottom and width/height are swapped. Example: left 0, top 80,
     * right 1080, bottom 2200 on a 1080x2340 screen in orientation 0 gives screen_left 80,
     * screen_top 0, screen_right 2200, screen_bot 1080, screen_width 2340, screen_height 1080.
     */
    public void sendSafeArea ( Rect oSafeArea, DisplayMetrics oMetrics ) {
        float fLeft, fTop, fRight, fBottom, fWidth, fHeight;


        if ( CScreenManager.getInstance().getCurOrientation() == 1 ) {
            fLeft = oSafeArea.left;
            fTop = oSafeArea.top;
            fRight = oSafeArea.right;
            fBottom = oSafeArea.bottom;
            fWidth = oMetrics.widthPixels;
            fHeight = oMetrics.heightPixels;
        }else {
            fLeft = oSafeArea.top;
            fTop = oSafeArea.left;
            fRight = oSafeArea.bottom;
            fBottom = oSafeArea.right;
            fWidth = oMetrics.heightPixels;
            fHeight = oMetrics.widthPixels;
        }

        JSONObject oSafeAreaParams = ctl_utils.createJSON(new HashMap<String, Object>() {{
            put("screen_left", fLeft);
            put("screen_top", fTop);
            put("screen_right", fRight);
            put("screen_bot", fBottom);
            put("screen_width", fWidth);
            put("screen_height", fHeight);
        }});
        MainActivity.getInstance().sendMessage(FROM_APP_SETSAFEAREA, oSafeAreaParams.toString());
    }


    /**
     * Sends pause with a boolean value. True goes out before an ad or purchase starts and false
     * from its result callback, so a pause is only lifted if that callback fires.
     */
    public void sendPause ( final boolean bValue ) {
        JSONObject oObj = ctl_utils.createJSON(new HashMap<String, Object>() {{ put("value", bValue); }});
        MainActivity.getInstance().sendMessage(FROM_APP_PAUSE, oObj.toString());
    }
}
