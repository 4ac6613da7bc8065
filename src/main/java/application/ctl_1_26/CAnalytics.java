/*
 * Keeps one shared analytics helper that decides whether data collection is on, stores that
 * choice, applies it to Firebase Analytics and Crashlytics, and forwards events and script errors
 * to them. init either forces collection off for an under-age target or reads the stored flag.
 * enableCollection saves the flag and calls activateServices, and the log and crash methods check
 * that flag before sending. init must run first, because the Firebase handles used by the log
 * methods are assigned only in activateServices.
 */
package application.ctl_1_26;

import android.os.Bundle;

import application.ctl_1_26.utils.CLogManager;
import application.ctl_1_26.utils.ctl_utils;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.installations.FirebaseInstallations;

import org.json.JSONObject;

public class CAnalytics {

    static String INIT_APP_EVENT = "init_app";
    static String MORE_GAMES_EVENT = "more_games";
    static String OPT_EVENT = "opt_analytic";

    private static CAnalytics instance;
    private FirebaseCrashlytics _oCrashlytics;
    private FirebaseAnalytics _oFireBase;
    CTLMainActivity _oMainActivity;
    /**
     * Key for the persisted collection choice in CDataManager.
     */
    String _szConfigKey = "collection_enabled";
    boolean _bCollectionEnabled = true;

    private CAnalytics() {
    }

    public static CAnalytics getInstance() {
        if (instance == null) {
            instance = new CAnalytics();
        }

        return instance;
    }

    public void init(final CTLMainActivity oMainActivity){
        _oMainActivity= oMainActivity;
        CLogManager.getInstance().showLog("analytics_log","ANALYTICS_INIT");
        boolean bConfigKeyExist = CDataManager.getInstance().exists(_szConfigKey);
        CLogManager.getInstance().showLog("analytics_log","_szConfigKey exist: "+bConfigKeyExist);
        // An under-age target overrides any stored choice. Otherwise a missing key, as on a first
        // launch, starts with collection enabled.
        if(settings.APP_TARGET_UNDER_AGE){
            enableCollection(false);
        }else{
            if(!bConfigKeyExist){
                enableCollection(true);
            }else{
                enableCollection(CDataManager.getInstance().getBool(_szConfigKey));
            }
        }
    }

    public void enableCollection(boolean bEnabled){
        _bCollectionEnabled=bEnabled;
        CDataManager.getInstance().setBool(_szConfigKey,_bCollectionEnabled);
        CLogManager.getInstance().showLog("analytics_log","enableCollection:"+_bCollectionEnabled);
        activateServices();
    }

    /**
     * Runs on every enableCollection call, so each change of choice re-reads both Firebase
     * instances and registers another installation-ID listener.
     */
    public void activateServices(){
        _oFireBase = FirebaseAnalytics.getInstance(_oMainActivity);
        _oCrashlytics = FirebaseCrashlytics.getInstance();

        // The installation ID arrives through a task; the user ID is set when it succeeds.
        FirebaseInstallations.getInstance().getId().addOnSuccessListener(new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String szUserId) {
                _oFireBase.setUserId(szUserId);
                _oCrashlytics.setUserId(szUserId);
            }
        });

        _oFireBase.setAnalyticsCollectionEnabled(_bCollectionEnabled);
        _oCrashlytics.setCrashlyticsCollectionEnabled(_bCollectionEnabled);
    }

    public void logEvent(String szEvent, JSONObject oData) {
        // Nothing is sent while collection is off. If the JSON conversion throws, the empty Bundle
        // created before the try is sent, so the event name still reaches Firebase.
        if(!_bCollectionEnabled){return;}
        Bundle oBundle = new Bundle();
        try {
            CLogManager.getInstance().showLog("analytics_log", szEvent + " --> " + oData);
            oBundle = ctl_utils.jsonToBundle(oData);
        } catch (Exception e) {
            CLogManager.getInstance().showLog("analytics_log", e);
        }

        _oFireBase.logEvent(szEvent, oBundle);
    }

    public void logEvent(String szEvent, String szData){
        if(!_bCollectionEnabled){return;}
        CLogManager.getInstance().showLog("analytics_log",szEvent + " --> " + szData);
        Bundle bundle = new Bundle();
        // The text goes in a single data parameter, passed through truncateString with a limit of
        // 99.
        bundle.putString("data", ctl_utils.truncateString(szData,99));
        _oFireBase.logEvent(szEvent, bundle);
    }

    public void sendCrashEvent(String szError,String szStackTrace){
        if(!_bCollectionEnabled){return;}
        // The message and stack trace are wrapped in a JavaScriptError, so Crashlytics records
        // them as a non-fatal exception.
        _oCrashlytics.recordException(new JavaScriptError(szError,szStackTrace));
    }

    public boolean isCollectionEnabled(){
        return _bCollectionEnabled;
    }
}
