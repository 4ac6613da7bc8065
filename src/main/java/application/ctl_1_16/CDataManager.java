/*
 * Stores and reads int and string values in the activity's private preferences through one shared
 * instance; init must run before any getter or setter, because the preference and editor fields
 * are only assigned there.
 */
package application.ctl_1_16;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class CDataManager {
    //singleton
    private static CDataManager instance = null;
    private CDataManager(){}
    public static CDataManager getInstance() {if (instance == null) {instance = new CDataManager();}return instance;}

    Activity _oActivity;
    SharedPreferences _oSharedPref;
    SharedPreferences.Editor _oEditor;


    public void init(final Activity oActivity){
        _oActivity = oActivity;

        _oSharedPref = oActivity.getPreferences(Context.MODE_PRIVATE);
        _oEditor  = _oSharedPref.edit();
    }

    public void setInt ( final String szParam, final int iValue ){
        _oEditor.putInt(szParam, iValue);
        _oEditor.apply();
    }

    /**
     * A missing key returns -1, so a stored -1 cannot be told apart from no value.
     */
    public int getInt ( final String szParam ){
        return _oSharedPref.getInt(szParam, -1);
    }

    public void setString ( final String szParam, final String szValue ) {
        _oEditor.putString(szParam, szValue);
        _oEditor.apply();
    }

    public String getString ( final String szParam ) {
        return _oSharedPref.getString(szParam, "");
    }
}
