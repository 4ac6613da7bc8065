/*
 * Requests a consent-info update with default parameters and, on success, shows the consent form
 * when one is required. When the form is dismissed, even with an error, or when the update fails,
 * the activity's loadADS is called. The ads therefore start loading on every path once the consent
 * step ends.
 */
package application.ctl_1_16.utils;

import application.ctl_1_16.CTLMainActivity;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Asks for consent through the User Messaging Platform; the ads load once it is settled.
 */
public class CGDPRManager {
    private static CGDPRManager instance;
    public static CGDPRManager getInstance () {
        if (instance == null) {
            instance = new CGDPRManager ();
        }
        return instance;
    }

    /**
     * Kept for the callbacks, which run after init has returned.
     */
    CTLMainActivity _oActivity;
    ConsentInformation _oConsentInformation;

    public void init (final CTLMainActivity oActivity) {
        _oActivity = oActivity;

        ConsentRequestParameters oParams = new ConsentRequestParameters.Builder().build();

        _oConsentInformation = UserMessagingPlatform.getConsentInformation(oActivity);
        _oConsentInformation.requestConsentInfoUpdate(oActivity, oParams,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        // When no form is required, the dismiss listener is called at once with a
                        // null error, so loadADS still runs.
                        UserMessagingPlatform.loadAndShowConsentFormIfRequired(oActivity,
                                new ConsentForm.OnConsentFormDismissedListener() {
                                    @Override
                                    public void onConsentFormDismissed(FormError oFormError) {
                                        if (oFormError != null) {
                                            CLogManager.getInstance().showLog("gdpr_log", oFormError.getMessage());
                                        }
                                        // Runs after a form error as well, once the error has been
                                        // logged.
                                        _oActivity.loadADS();
                                    }
                                });
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError oFormError) {
                        CLogManager.getInstance().showLog("gdpr_log", oFormError.getMessage());
                        // A failed update is logged and the ads still load.
                        _oActivity.loadADS();
                    }
                });
    }

    private CGDPRManager () {
    }
}
