package com.dralevan.shoot;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a URL and reads its body as a JSON object.
 */
public class JSONParser {

    /** GETs the URL and parses the body. A failed request or a body that isn't JSON gives an empty object. */
    public JSONObject getJSONFromUrl(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // getInputStream throws IOException for an error status such as 500, so such an answer
            // also ends in the empty object.
            BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
                sb.append(line).append('\n');
            }
            in.close();
            // A body that is not one JSON object, such as an HTML page, throws JSONException here.
            return new JSONObject(sb.toString());
        } catch (IOException | JSONException e) {
            Log.e("JSONParser", "Error reading " + url, e);
            return new JSONObject();
        } finally {
            // Runs after either return as well.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
