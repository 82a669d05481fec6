package com.ValleLin;

import org.json.JSONObject;

/**
 * Reads fields of the trade server's answer.
 */
public class JsonParser {

    /** The field as a string; "" when the answer was not JSON or lacks the field. */
    public static String getString(JSONObject json, String key) {
        return json == null ? "" : json.optString(key, "");
    }
}
