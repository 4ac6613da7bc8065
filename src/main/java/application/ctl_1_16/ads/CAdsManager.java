/*
 * Runs the game's AdMob ads. init keeps the activity, context and container and, only when ads are
 * enabled, starts the SDK and adds a hidden banner at the top or bottom centre of the container.
 * loadADS then requests the banner and starts the interstitial, rewarded and app-open loads, and
 * each load callback stores its ad or null. The show methods take the stored ad, clear its field
 * so that ad shows once, and start a new load after it closes or fails to show. The _bAdsRemoved
 * flag, set by removeAds, is read by the banner, interstitial and app-open paths, and init must
 * run before any other call.
 */
package application.ctl_1_16.ads;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import application.ctl_1_16.CPurchaseManager;
import application.ctl_1_16.CTLMainActivity;
import application.ctl_1_16.settings;
import application.ctl_1_16.utils.CLogManager;
import application.ctl_1_16.utils.ICustomEventListener;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.HashMap;

/**
 * AdMob banner, interstitial, rewarded and app-open ads. Nothing loads before loadADS, which the
 * consent manager calls once consent is settled.
 */
public class CAdsManager {
    /**
     * Created on the first getInstance call; the private constructor keeps this the only instance.
     */
    private static CAdsManager instance;
    public static CAdsManager getInstance () {
        if (instance == null) {
            instance = new CAdsManager ();
        }
        return instance;
    }

    /**
     * Set by init and read by every other method, so nothing here works before init.
     */
    CTLMainActivity _oActivity;
    Context _oContext;
    FrameLayout _oBannerContainer;

    /**
     * Null until a load succeeds. The interstitial and rewarded fields are cleared again when a
     * show takes them, so a non-null value means an ad is ready and not yet shown.
     */
    AdView _oBannerView;
    InterstitialAd _oInterstitialAd;
    RewardedAd _oRewardedAd;

    /**
     * Set by removeAds; checked before banner changes, interstitials and app-open ads.
     */
    boolean _bAdsRemoved = false;
    /**
     * Keeps the app-open ad to one showing, even when loadADS runs again and a second app-open ad
     * loads.
     */
    boolean _bOpenAppShown = false;

    public void init (CTLMainActivity oActivity, Context oContext, FrameLayout oBannerContainer) {
        _oActivity = oActivity;
        _oContext = oContext;
        _oBannerContainer = oBannerContainer;

        // When ads are disabled the SDK is not started and _oBannerView stays null, so
        // _setBannerVisibility and removeAds return early, showInterstitial calls back false and
        // showRewarded calls back success false.
        if (!settings.ADMOB_ADS_ENABLED) return;

        MobileAds.initialize(oContext);

        _oBannerView = new AdView(oContext);
        _oBannerView.setAdUnitId(settings.ADMOB_BANNER_ID);
        _oBannerView.setAdSize(AdSize.BANNER);
        // Loading an ad does not show it; the banner stays hidden until enableBanner.
        _oBannerView.setVisibility(View.GONE);

        // Top gives TOP | CENTER_HORIZONTAL, the top centre of the container; Bottom gives the
        // bottom centre.
        int iGravity = (settings.BANNER_POS == AdsBannerPosition.Top) ? Gravity.TOP : Gravity.BOTTOM;
        _oBannerContainer.addView(_oBannerView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                iGravity | Gravity.CENTER_HORIZONTAL));
    }

    public void loadADS () {
        if (!settings.ADMOB_ADS_ENABLED) return;

        CLogManager.getInstance().showLog("ads_log", "loadADS");
        // The AdView belongs to the UI, so its load and the other loads are posted to the UI
        // thread.
        _oActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _oBannerView.loadAd(new AdRequest.Builder().build());
                _loadInterstitial();
                _loadRewarded();
                _loadOpenApp();
            }
        });
    }

    /**
     * The result arrives later in a callback. Until then _oInterstitialAd keeps its earlier value,
     * which is null after a show.
     */
    void _loadInterstitial () {
        InterstitialAd.load(_oContext, settings.ADMOB_INTERSTITIAL_ID, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd oAd) {
                _oInterstitialAd = oAd;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError oError) {
                CLogManager.getInstance().showLog("ads_log", "Interstitial not loaded: " + oError.getMessage());
                // Null makes showInterstitial call back false until a later load succeeds.
                _oInterstitialAd = null;
            }
        });
    }

    void _loadRewarded () {
        RewardedAd.load(_oContext, settings.ADMOB_REWARDED_ID, new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd oAd) {
                _oRewardedAd = oAd;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError oError) {
                CLogManager.getInstance().showLog("ads_log", "Rewarded not loaded: " + oError.getMessage());
                // Null makes showRewarded call back success false and isRewardedLoaded return
                // false.
                _oRewardedAd = null;
            }
        });
    }

    /**
     * No field keeps the app-open ad: it is shown straight from the load callback. A failed load
     * is only logged and not retried.
     */
    void _loadOpenApp () {
        AppOpenAd.load(_oContext, settings.ADMOB_OPENAPP_ID, new AdRequest.Builder().build(), new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd oAd) {
                // Shown once, as soon as it has loaded, unless ads were removed
                if (_bOpenAppShown || _bAdsRemoved || CPurchaseManager.getInstance().userRemovedAds()) return;
                _bOpenAppShown = true;
                oAd.show(_oActivity);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError oError) {
                CLogManager.getInstance().showLog("ads_log", "App open not loaded: " + oError.getMessage());
            }
        });
    }

    public void enableBanner () {
        _setBannerVisibility(View.VISIBLE);
    }

    public void disableBanner () {
        _setBannerVisibility(View.GONE);
    }

    /**
     * Does nothing when the banner was never made or after removeAds, whose banner view has been
     * destroyed.
     */
    void _setBannerVisibility (final int iVisibility) {
        if (_oBannerView == null || _bAdsRemoved) return;

        _oActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _oBannerView.setVisibility(iVisibility);
            }
        });
    }

    /**
     * The ads-free state: the banner goes and no interstitial or app-open ad shows any more.
     * Rewarded ads stay, since the player asks for them.
     */
    public void removeAds () {
        // Set before the null check, so interstitial and app-open ads are blocked even when there
        // is no banner.
        _bAdsRemoved = true;
        if (_oBannerView == null) return;

        _oActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _oBannerContainer.removeView(_oBannerView);
                _oBannerView.destroy();
            }
        });
    }

    /**
     * Calls back true once the interstitial is closed, false when there is none to show.
     */
    public void showInterstitial (final ICustomEventListener oCallback) {
        // With no ad ready, the callback runs at once on the caller's thread.
        if (_oInterstitialAd == null || _bAdsRemoved) {
            oCallback.call(false);
            return;
        }

        // The ad is taken and the field cleared before the post, so a second call made before the
        // show gets false instead of showing the same ad twice.
        final InterstitialAd oAd = _oInterstitialAd;
        _oInterstitialAd = null;
        _oActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                oAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // The next load starts after the callback, so showInterstitial answers
                        // false until that load completes.
                        oCallback.call(true);
                        _loadInterstitial();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError oError) {
                        oCallback.call(false);
                        _loadInterstitial();
                    }
                });
                oAd.show(_oActivity);
            }
        });
    }

    /**
     * Calls back {success: reward earned} once the rewarded ad is closed.
     */
    public void showRewarded (final ICustomEventListener oCallback) {
        // Both the reward listener and the dismiss callback use this one map, so the caller gets
        // the success value held when the callback runs. It is true only if the reward listener
        // ran first.
        final HashMap<String, Object> hashResult = new HashMap<String, Object>();
        hashResult.put("success", false);

        if (_oRewardedAd == null) {
            oCallback.call(hashResult);
            return;
        }

        final RewardedAd oAd = _oRewardedAd;
        _oRewardedAd = null;
        _oActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                oAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        oCallback.call(hashResult);
                        _loadRewarded();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError oError) {
                        // When the ad fails to show, success is still false.
                        oCallback.call(hashResult);
                        _loadRewarded();
                    }
                });
                oAd.show(_oActivity, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(RewardItem oRewardItem) {
                        hashResult.put("success", true);
                    }
                });
            }
        });
    }

    /**
     * True from a successful load until the next showRewarded takes the ad.
     */
    public boolean isRewardedLoaded () {
        return _oRewardedAd != null;
    }

    private CAdsManager () {
    }
}
