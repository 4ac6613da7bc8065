/*
 * Routes JSON messages from the web game layer to native services and sends replies back through
 * MainActivity.sendMessage. manageMessage reads the action field and switches on it. Some actions
 * call the analytics, ads, purchase, Play service, push or consent managers directly. Others pass
 * a listener whose callback later turns the native result into JSON and sends it back under one of
 * the FROM_APP_ names. Ads pause the game with sendPause(true) before showing and unpause in their
 * callback. Purchases register a finish callback after the buy call, and that callback forwards
 * the result and unpauses.
 */
package application.ctl_1_26;

import android.graphics.Rect;
import android.util.DisplayMetrics;

import application.MainActivity;
import application.ctl_1_26.ads.CAdsManager;
import application.ctl_1_26.play_services.CPlayService;
import application.ctl_1_26.screen.CScreenManager;
import application.ctl_1_26.utils.CGDPRManager;
import application.ctl_1_26.utils.CLogManager;
import application.ctl_1_26.utils.ICustomEventListener;
import application.ctl_1_26.utils.ctl_utils;

import java.util.HashMap;

import org.json.JSONObject;

public class CCommunicatorManager {

    private static CCommunicatorManager instance;

    //FROM APP
    final String FROM_APP_STARTPRELOADER = "start_preloader";
    /**
     * Message names sent back to the web layer as the first argument of MainActivity.sendMessage.
     */
    final String FROM_APP_GETAPPDATA = "get_app_data";
    final String FROM_APP_PAUSE = "pause";
    final String FROM_APP_SETLANGUAGE = "set_language";
    final String FROM_APP_ONINTERSTITIALEND = "on_interstitial_end";
    final String FROM_APP_ONREWARDEND = "on_reward_end";
    final String FROM_APP_ONBUYITEMS = "on_buy_items";
    final String FROM_APP_SETSAFEAREA = "set_safearea";
    final String FROM_APP_REWARDEDLOADED = "rewarded_loaded";
    final String FROM_APP_ONACHIEVEMENTS_PROCESS_DONE = "on_achievements_process_done";

    //FROM WEB
    final String API_ACTION_INIT = "game_init";
    /**
     * Values compared against the message's action field in manageMessage; each one has its own
     * case there.
     */
    final String API_ACTION_READY = "game_ready";
    final String API_ACTION_INTERLEVELAD = "show_interlevel_ad";
    final String API_ACTION_REWARDEDAD = "show_rewarded_ad";
    final String API_ACTION_CODETHISLABLINK = "codethislablink";
    final String API_ACTION_OPENLINK = "openlink";
    final String API_ACTION_BUY_INAPP="buy_in_app";
    final String API_ACTION_SUBSCRIBE = "subscribe";
    final String API_ACTION_SHOWLEADERBOARD = "showleaderboard";
    final String API_ACTION_SUBMITSCORE= "submit_score";
    final String API_ACTION_SHOWACHIEVEMENTS = "show_achievemenents";
    final String API_ACTION_GET_ACHIEVEMENTS_STATUS="get_achievements_status";
    final String API_ACTION_UNLOCK_ACHIEVEMENT = "unlock_achievement";
    final String API_ACTION_INCREASE_ACHIEVEMENT = "increase_achievement";
    final String API_ACTION_REFRESHAPP = "refresh_app";
    final String API_ACTION_CLOSEAPP = "close_app";
    final String API_ACTION_JSERROR = "javascript_error";
    final String API_ACTION_JSTRACE = "trace";
    final String API_ACTION_SHOWBANNER = "show_banner";
    final String API_ACTION_REWARDED_LOADED = "is_rewarded_loaded";
    final String API_ACTION_PROMPT_USER = "prompt_user";
    final String API_ACTION_SIGN_IN = "sign_in";
    final String API_ACTION_SAVE_GAME_DATA = "save_game_data";
    final String API_ACTION_SET_ANALYTICS = "set_analytics";
    final String API_ACTION_SEND_ANALYTIC_DATA = "send_analytic_data";
    final String API_ACTION_SHOW_CONSENT_DIALOG = "show_consent_dialog";

    /**
     * Game name taken from the gamename parameter of the init message.
     */
    String _szCurGameName;

    private CCommunicatorManager() {
        super();
    }

    public static CCommunicatorManager getInstance() {
        if (instance == null) {
            instance = new CCommunicatorManager();
        }

        return instance;
    }

    public void init(){

    }

    /**
     * Parses the raw message and dispatches on its action value; an action with no matching case
     * is ignored. Several replies are sent later from listener callbacks, not before this method
     * returns.
     */
    public void manageMessage(String szMessage) {


        JSONObject oJsonMessage = ctl_utils.getJSONObject(szMessage);
        String szAction = ctl_utils.getValueFromJSON(oJsonMessage, "action");
        switch (szAction) {

            /***************************************
             FROM WEB
             ****************************************/

            case API_ACTION_JSERROR:
                // The data field holds a JSON string, so it is parsed a second time before error
                // and stacktrace are read from it. CAnalytics drops the crash when collection is
                // off.
                JSONObject oDataAnalytics = ctl_utils.getJSONObject(ctl_utils.getValueFromJSON(oJsonMessage,"data"));
                Object oErrorRaw = ctl_utils.getValueFromKey(oDataAnalytics, "error");
                Object oStackRaw = ctl_utils.getValueFromKey(oDataAnalytics, "stacktrace");
                CLogManager.getInstance().showLog("communicator_log",oStackRaw.toString());
                String szError = oErrorRaw.toString();
                String szStackTrace = oStackRaw.toString();
                CAnalytics.getInstance().sendCrashEvent(szError,szStackTrace);
                break;
            case API_ACTION_SET_ANALYTICS:
                // Only the exact string true enables collection. The opt-out event is logged
                // before collection is disabled and the opt-in event after it is enabled, because
                // logEvent sends nothing while collection is off. This way both changes get
                // recorded.
                boolean bEnabled = "true".equals(ctl_utils.getValueFromJSON(oJsonMessage, "enabled"));
                if(!bEnabled){
                    CAnalytics.getInstance().logEvent(CAnalytics.OPT_EVENT,"false");
                }
                CAnalytics.getInstance().enableCollection(bEnabled);
                if(bEnabled) {CAnalytics.getInstance().logEvent(CAnalytics.OPT_EVENT,"true");}
                break;
            case API_ACTION_SEND_ANALYTIC_DATA:
                String szEvent = ctl_utils.getValueFromJSON(oJsonMessage, "event");

                Object oData = ctl_utils.getValueFromKey(oJsonMessage, "data");
                CLogManager.getInstance().showLog("communicator_log",oData.toString());
                // Strings and Integers go through the text overload, so data 42 is sent as the
                // string 42 in a data parameter. A JSONObject becomes a Bundle, and any other type
                // is logged with an empty string.
                if(oData instanceof String){
                    CAnalytics.getInstance().logEvent(szEvent, oData.toString());
                }else if(oData instanceof  Integer){
                    CAnalytics.getInstance().logEvent(szEvent, oData.toString());
                }else if(oData instanceof  JSONObject){
                    CAnalytics.getInstance().logEvent(szEvent, (JSONObject)oData);
                }else{
                    CAnalytics.getInstance().logEvent(szEvent, "");
                }

                break;

            case API_ACTION_SHOW_CONSENT_DIALOG:
                CLogManager.getInstance().showLog("main_activity_log","GDRP_LIBRARY_ACTIVE");
                CGDPRManager.getInstance().tryShowDialog();
                break;
            case API_ACTION_PROMPT_USER:

                COneSignalManager.getInstance().promptUser();
                break;
            case API_ACTION_SIGN_IN:

                // When sign-in completes, MainActivity turns the result into init game data, which
                // is sent back as get_app_data.
                CPlayService.getInstance().trySignIn(new ICustomEventListener() {
                    @Override
                    public void call(Object oData) {
                        JSONObject oJsondata = MainActivity.getInstance().getInitGameData(oData);
                        sendAppData(oJsondata);
                    }
                });

                break;
            case API_ACTION_GET_ACHIEVEMENTS_STATUS:
                CPlayService.getInstance().getAchievementsStatus(new ICustomEventListener() {
                    @Override
                    public void call(Object oData) {
                        // The status arrives as a HashMap, is converted to JSON and is returned
                        // under on_achievements_process_done.
                        final HashMap<String,Object> _oData=(HashMap<String,Object>)oData;
                        JSONObject oJSONData = ctl_utils.createJSON(_oData);
                        CLogManager.getInstance().showLog("communicator_log",oJSONData.toString());
                        MainActivity.getInstance().sendMessage(FROM_APP_ONACHIEVEMENTS_PROCESS_DONE,oJSONData.toString());
                    }
                });
                break;

            case API_ACTION_SAVE_GAME_DATA:
                String szGameData= ctl_utils.getValueFromJSON(oJsonMessage, "data");
                CLogManager.getInstance().showLog("communicator_log",szGameData);
                // The data field is handed to the save service as a plain string.
                CPlayService.getInstance().saveData(szGameData);
                break;
            case API_ACTION_JSTRACE:
                ctl_utils.getValueFromJSON(oJsonMessage, "message");
                break;
            case API_ACTION_REFRESHAPP:
                MainActivity.getInstance().onRefreshView();
                break;
            case API_ACTION_CLOSEAPP:
                MainActivity.getInstance().closeApp();
                break;
            case API_ACTION_INIT:

                CLogManager.getInstance().showLog("communicator_log","API_ACTION_INIT");

                // Init reads gamename and orientation from the params object and applies the
                // orientation. It then starts the preloader, sends the safe area read after the
                // orientation change, and logs init_app with the system language.
                JSONObject oParams = ctl_utils.getJSONObject(ctl_utils.getValueFromJSON(oJsonMessage, "params"));
                _szCurGameName = ctl_utils.getValueFromJSON(oParams, "gamename");
                String szOrientation = ctl_utils.getValueFromJSON(oParams, "orientation");
                CScreenManager.getInstance().setOrientation(szOrientation);

                MainActivity.getInstance().sendMessage(FROM_APP_STARTPRELOADER, "");

                sendSafeArea(CScreenManager.getInstance().getSafeArea(), CScreenManager.getInstance().getMetrics(), CScreenManager.getInstance().getBannerPixelHeight());

                final String szLang = MainActivity.getInstance().getSystemLanguage();
                JSONObject oDataInitApp = ctl_utils.createJSON(new HashMap<String, Object>() {{
                    put("lang_code", szLang);
                }});

                CAnalytics.getInstance().logEvent(CAnalytics.INIT_APP_EVENT, oDataInitApp);

                break;
            case API_ACTION_READY:

                CLogManager.getInstance().showLog("communicator_log","API_ACTION_READY");

                // Ready sends the language first, then lets MainActivity load its data.
                sendLanguage();

                MainActivity.getInstance().initData();

                break;
            case API_ACTION_OPENLINK:

                String szURL = ctl_utils.getValueFromJSON(oJsonMessage, "link");
                MainActivity.getInstance().openExternalURL(szURL);
                break;
            case API_ACTION_CODETHISLABLINK:

                MainActivity.getInstance().openExternalURL(settings.MORE_GAMES_LINK);
                // The cast on null picks the JSONObject overload; without it the call would match
                // both logEvent overloads.
                CAnalytics.getInstance().logEvent(CAnalytics.MORE_GAMES_EVENT, (JSONObject) null);

                break;
            case API_ACTION_INTERLEVELAD:

                CLogManager.getInstance().showLog("communicator_log","API_ACTION_INTERLEVELAD");
                // The game is paused before the ad and unpaused only in the callback, after
                // on_interstitial_end has been sent.
                sendPause(true);
                CAdsManager.getInstance().showInterstitial(new ICustomEventListener() {
                    @Override
                    public void call(Object oData) {
                        CLogManager.getInstance().showLog("communicator_log","CALLBACK");
                        // A null result counts as failure; otherwise the Boolean is unboxed into
                        // the success flag.
                        boolean bSuccess = oData != null ? (boolean) oData : false;
                        JSONObject oJSONData = ctl_utils.createJSON(new HashMap<String, Object>() {{
                            put("success", bSuccess);
                        }});

                        MainActivity.getInstance().sendMessage(FROM_APP_ONINTERSTITIALEND, oJSONData.toString());
                        sendPause(false);
                    }
                });
                break;
            case API_ACTION_REWARDEDAD:

                CLogManager.getInstance().showLog("communicator_log","API_ACTION_REWARDEDAD");
                sendPause(true);

                CAdsManager.getInstance().showRewarded(new ICustomEventListener() {
                    @Override
                    public void call(Object oData) {
                        CLogManager.getInstance().showLog("communicator_log","CALLBACK");

                        // The reward result arrives as a HashMap and is forwarded whole as JSON
                        // under on_reward_end.
                        final HashMap<String,Object> _oData=(HashMap<String,Object>)oData;
                        JSONObject oJSONData = ctl_utils.createJSON(_oData);
                        CLogManager.getInstance().showLog("communicator_log",oJSONData);

                        MainActivity.getInstance().sendMessage(FROM_APP_ONREWARDEND,oJSONData.toString());
                        sendPause(false);
                    }
                });
                break;

            case API_ACTION_REWARDED_LOADED:
                JSONObject oDataRewardedVideoLoaded = ctl_utils.createJSON(new HashMap<String,Object>(){{
                    // Answers at once with a value field telling whether a rewarded ad is loaded.
                    put("value",CAdsManager.getInstance().isRewardedLoaded());
                }});
                MainActivity.getInstance().sendMessage(FROM_APP_REWARDEDLOADED,oDataRewardedVideoLoaded.toString());
                break;
            case API_ACTION_SUBSCRIBE:
                CLogManager.getInstance().showLog("communicator_log","API_ACTION_SUBSCRIBE");
                final String szLabelSubscribe = ctl_utils.getValueFromJSON(oJsonMessage, "label");

                try{
                    // The label is looked up in PURCHASINGS_INFO to get its server_id. If the
                    // lookup or casts throw, only the log line runs, and neither the purchase nor
                    // the finish callback is started.
                    String szServerIdSub = (String)((HashMap)settings.PURCHASINGS_INFO.get(szLabelSubscribe)).get("server_id");
                    CPurchaseManager.getInstance().buySubscription(szServerIdSub);
                    _setPurchaseCompleted();
                }catch(Exception e){
                    CLogManager.getInstance().showLog("communicator_log","Purchase not configured in MainActivity.java");
                }
                break;
            case API_ACTION_BUY_INAPP:
                CLogManager.getInstance().showLog("communicator_log","API_ACTION_BUY_INAPP");
                final String szLabelBuyInApp = ctl_utils.getValueFromJSON(oJsonMessage, "label");

                try{
                    // Same lookup as for subscribe, but it starts a one-time purchase.
                    HashMap curPurchaseData = (HashMap)settings.PURCHASINGS_INFO.get(szLabelBuyInApp);
                    String szServerIdInApp = (String)curPurchaseData.get("server_id");
                    CPurchaseManager.getInstance().buyInApp(szServerIdInApp);
                    _setPurchaseCompleted();
                }catch(Exception e){
                    CLogManager.getInstance().showLog("communicator_log","Purchase not configured in MainActivity.java");
                }
                break;
            case API_ACTION_SHOWLEADERBOARD:

                String szScoreModeLeaderboard = ctl_utils.getValueFromJSON(oJsonMessage, "type");
                String szLeaderboardLabel = ctl_utils.getValueFromJSON(oJsonMessage, "label");
                // Only a type equal to LEADERBOARD_TYPE_SPEC opens the single board mapped from
                // the label. Any other type opens the full list, and the looked-up ID goes unused.
                String szLeaderboardId = settings.LEADERBOARDS_ID.get(szLeaderboardLabel);

                if(szScoreModeLeaderboard.equals(settings.LEADERBOARD_TYPE_SPEC)){
                    CPlayService.getInstance().showLeaderboard(szLeaderboardId);
                }else{
                    CPlayService.getInstance().showAllLeaderboards();
                }

                break;
            case API_ACTION_SUBMITSCORE:

                String szScoreMode = ctl_utils.getValueFromJSON(oJsonMessage, "mode");
                String szScoreLabel = ctl_utils.getValueFromJSON(oJsonMessage, "label");
                // The score field is parsed as a long. A mode equal to
                // LEADERBOARD_SCOREMODE_INCREASE calls increaseScore, and any other mode calls
                // setScore.
                long lScoreQty = Long.parseLong(ctl_utils.getValueFromJSON(oJsonMessage, "score"));

                String szScoreId = settings.LEADERBOARDS_ID.get(szScoreLabel);

                if(szScoreMode.equals(settings.LEADERBOARD_SCOREMODE_INCREASE)){

                    CPlayService.getInstance().increaseScore(szScoreId,lScoreQty);
                }else{

                    CPlayService.getInstance().setScore(szScoreId,lScoreQty);
                }

                break;
            case API_ACTION_SHOWACHIEVEMENTS:

                CPlayService.getInstance().showAchievements();

                break;
            case API_ACTION_UNLOCK_ACHIEVEMENT:

                String szAchievementLabel = ctl_utils.getValueFromJSON(oJsonMessage, "label");
                // The label is mapped to an ID through ACHIEVEMENTS_ID before CPlayService is
                // called.
                String szAchievementId = settings.ACHIEVEMENTS_ID.get(szAchievementLabel);

                CPlayService.getInstance().unlockAchievement(szAchievementId);

                break;

            case API_ACTION_INCREASE_ACHIEVEMENT:

                String szIncreaseAchievementLabel = ctl_utils.getValueFromJSON(oJsonMessage, "label");
                // qty is read with Integer.parseInt, so it must be a decimal integer string.
                int nIncreaseAchievementQty = Integer.parseInt(ctl_utils.getValueFromJSON(oJsonMessage, "qty"));
                String szIncreaseAchievementId = settings.ACHIEVEMENTS_ID.get(szIncreaseAchievementLabel);

                CPlayService.getInstance().increaseAchievement(szIncreaseAchievementId,nIncreaseAchievementQty);

                break;
            case API_ACTION_SHOWBANNER:

                // Only the exact string true shows the banner.
                boolean bShowBanner = "true".equals(ctl_utils.getValueFromJSON(oJsonMessage, "show"));

                CLogManager.getInstance().showLog("communicator_log","bShow:"+bShowBanner);

                // The banner is only toggled in orientation 0
                if(CScreenManager.getInstance().getCurOrientation()==0){
                    if (bShowBanner){
                        CAdsManager.getInstance().enableBanner();
                    }else{
                        CAdsManager.getInstance().disableBanner();
                    }
                }

                break;
        }


    }

    void _setPurchaseCompleted(){

        // Registers the handler run when CPurchaseManager finishes a purchase. The handler first
        // checks for an ad-removal product, then sends the purchase data as on_buy_items and
        // unpauses the game.
        CPurchaseManager.getInstance().setFinishPurchaseCallback( new ICustomEventListener() {
            @Override
            public void call(Object oData) {
                _checkAdsRemovedPurchased(oData);
                final HashMap<String,Object> _oData=(HashMap<String,Object>)oData;

                JSONObject oDataBuyItems = ctl_utils.createJSON(_oData);

                MainActivity.getInstance().sendMessage(FROM_APP_ONBUYITEMS,oDataBuyItems.toString());

                sendPause(false);
            }
        });

    }

    void _checkAdsRemovedPurchased(Object oPurchaseData){
        // Reads the label from the purchase map. When the label is one of the two remove-ads label
        // constants and CPurchaseManager reports the user removed ads, CAdsManager removes them.
        String szPurchaseLabel = ((HashMap<String,String>)oPurchaseData).get("label");

        boolean bRemovedAdsPurchased =
                szPurchaseLabel==(settings.LABEL_REMOVE_ADS_DURABLE) ||
                szPurchaseLabel==(settings.LABEL_REMOVE_ADS_SUBSCRIPTION);

        if(bRemovedAdsPurchased){
            if(CPurchaseManager.getInstance().userRemovedAds()){
                CLogManager.getInstance().showLog("communicator_log","_checkAdsRemovedPurchased");
                CAdsManager.getInstance().removeAds();
            }
        }
    }

    /***************************************
     FROM APP
     ****************************************/
    public void sendAppData(JSONObject oData) {
        // Sends the given data as get_app_data; the sign-in callback uses it.
        CLogManager.getInstance().showLog("communicator_log",oData.toString());
        MainActivity.getInstance().sendMessage(FROM_APP_GETAPPDATA, oData.toString());
    }

    public void sendLanguage() {
        // Sends the system language in a lang_code field as set_language.
        final String szLang = MainActivity.getInstance().getSystemLanguage();
        JSONObject oData = ctl_utils.createJSON(new HashMap<String, Object>() {{
            put("lang_code", szLang);
        }});

        MainActivity.getInstance().sendMessage(FROM_APP_SETLANGUAGE, oData.toString());
        CLogManager.getInstance().showLog("communicator_log",szLang);
    }

    public void sendSafeArea(Rect oRect, DisplayMetrics oMetrics, float fBannerPixelHeight) {

        // The Rect edges and screen size are widened to floats and sent with the banner height as
        // set_safearea. The keys are screen_left, screen_top, screen_right, screen_bot,
        // screen_width, screen_height and banner_pixel_height.
        final float fLeft = oRect.left;
        final float fTop = oRect.top;
        final float fRight = oRect.right;
        final float fBot = oRect.bottom;
        final float fWidth = oMetrics.widthPixels;
        final float fHeight = oMetrics.heightPixels;

        JSONObject oData = ctl_utils.createJSON(new HashMap<String, Object>() {{
            put("screen_left",fLeft);
            put("screen_top",fTop);
            put("screen_right",fRight);
            put("screen_bot",fBot);

            put("screen_width",fWidth);
            put("screen_height",fHeight);

            put("banner_pixel_height",fBannerPixelHeight);
        }});

        CLogManager.getInstance().showLog("communicator_log",oData.toString());
        MainActivity.getInstance().sendMessage(FROM_APP_SETSAFEAREA, oData.toString());
    }

    public void sendPause(final boolean bValue) {
        // Sends a value flag as pause: true before ads, false when an ad or purchase callback
        // finishes.
        JSONObject oData = ctl_utils.createJSON(new HashMap<String, Object>() {{
            put("value", bValue);
        }});

        MainActivity.getInstance().sendMessage(FROM_APP_PAUSE, oData.toString());
    }

}
