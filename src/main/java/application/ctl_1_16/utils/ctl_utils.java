package application.ctl_1_16.utils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON helpers for the messages between the game and the app.
 */
public class ctl_utils {

    /**
     * Parses szJSON; text that is not a JSON object gives an empty object.
     */
    public static JSONObject getJSONObject (String szJSON) {
        try {
            return new JSONObject(szJSON);
        } catch (JSONException | NullPointerException e) {
            CLogManager.getInstance().showLog("utils_log", "Not a JSON object: " + szJSON);
            return new JSONObject();
        }
    }

    /**
     * The value under szKey as a String, or null when the key is absent.
     */
    public static String getValueFromJSON (JSONObject jsonObject, String szKey) {
        if (jsonObject == null || !jsonObject.has(szKey)) {
            return null;
        }
        return jsonObject.optString(szKey);
    }

    /**
     * A JSON object with the map's entries; an empty object for a null map.
     */
    public static JSONObject createJSON (HashMap<String, Object> hashData) {
        JSONObject jsonObject = new JSONObject();
        if (hashData == null) {
            return jsonObject;
        }
        try {
            for (String szKey : hashData.keySet()) {
                Object oValue = hashData.get(szKey);
                if (oValue instanceof HashMap) {
                    oValue = createJSON((HashMap<String, Object>) oValue);
                }
                jsonObject.put(szKey, oValue == null ? JSONObject.NULL : oValue);
            }
        } catch (JSONException e) {
            CLogManager.getInstance().showLog("utils_log", e.getMessage());
        }
        return jsonObject;
    }
}
