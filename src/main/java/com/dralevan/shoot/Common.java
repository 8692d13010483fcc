package com.dralevan.shoot;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;

/**
 * Values shared between the screens.
 */
public class Common {

    /** The server's base URL: by default the server replacement in stubs/ on this machine. */
    public static String app = "http://localhost:8080";

    /** The level chosen on the home screen, "1" to "7". */
    public static String task;

    /** Form-encodes the object's pairs as key=value joined by &, URL-encoded as UTF-8. */
    public static String getPostDataString(JSONObject params) throws JSONException, UnsupportedEncodingException {
        // No keys give an empty string; {"AdsType": ""} gives "AdsType=", the body the ad test
        // expects.
        StringBuilder result = new StringBuilder();
        Iterator<String> keys = params.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (result.length() > 0) {
                result.append("&");
            }
            // URLEncoder writes a space as + and escapes & and =, so a key or value holding them
            // cannot split a pair.
            result.append(URLEncoder.encode(key, "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(params.getString(key), "UTF-8"));
        }
        return result.toString();
    }
}
