package application.ctl_1_16.utils;

import android.util.Log;

/**
 * Sends the managers' log lines to android.util.Log under their area's tag.
 */
public class CLogManager {
    private static CLogManager instance;
    public static CLogManager getInstance () {
        if (instance == null) {
            instance = new CLogManager ();
        }
        return instance;
    }

    public void showLog (String szTag, Object oMessage) {
        Log.d(szTag, String.valueOf(oMessage));
    }

    private CLogManager () {
    }
}
