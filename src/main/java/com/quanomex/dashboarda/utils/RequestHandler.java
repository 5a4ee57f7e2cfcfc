/*
 * Sends one HTTP request per call through a single private send method. The public methods differ
 * only in method, content type and body: null means no body, and "" means an empty body. The
 * response body is joined into one string.
 */
package com.quanomex.dashboarda.utils;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Plain HTTP calls for Webservice. Each method returns the response body, or "" when the request
 * fails or the server answers with an error status.
 */
public class RequestHandler {

    /**
     * In milliseconds, so 15 seconds; it applies separately to connecting and to each read.
     */
    private static final int TIMEOUT = 15000;

    public String sendGetRequest(String requestURL) {
        return send(requestURL, "GET", null, null);
    }

    public String sendPostRequest(String requestURL) {
        // Passing "" rather than null makes send open the output stream and post an empty form
        // body.
        return send(requestURL, "POST", "application/x-www-form-urlencoded", "");
    }

    public String sendPostRequest(String requestURL, HashMap<String, String> postDataParams) {
        return send(requestURL, "POST", "application/x-www-form-urlencoded", getPostDataString(postDataParams));
    }

    public String sendJsonObjectRequest(String requestURL, JSONObject jsonObject) {
        return send(requestURL, "POST", "application/json; charset=UTF-8", jsonObject.toString());
    }

    /**
     * A null body skips the output stream entirely, as GET needs; any non-null body is written as
     * UTF-8.
     */
    private String send(String requestURL, String method, String contentType, String body) {
        StringBuilder sb = new StringBuilder();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(requestURL).openConnection();
            conn.setReadTimeout(TIMEOUT);
            conn.setConnectTimeout(TIMEOUT);
            conn.setRequestMethod(method);
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                OutputStream os = conn.getOutputStream();
                os.write(body.getBytes("UTF-8"));
                os.close();
            }
            // Any status other than 200 leaves sb empty, so the call returns "" without reading
            // the error body.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                String line;
                while ((line = br.readLine()) != null) {
                    // Line breaks are dropped while joining, so a body of "a\nb" comes back as
                    // "ab".
                    sb.append(line);
                }
                br.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, such as a timeout, a bad URL or a connection failure, gives "".
            return "";
        } finally {
            // Runs on success and on failure, so each connection is released once the call ends.
            if (conn != null)
                conn.disconnect();
        }
        return sb.toString();
    }

    // k=v&k=v, URL-encoded; a null value is sent as an empty one
    private String getPostDataString(HashMap<String, String> params) {
        StringBuilder result = new StringBuilder();
        try {
            // HashMap has no fixed order, so parameters can appear in any order in the body.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (result.length() > 0)
                    result.append("&");
                result.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=");
                // URLEncoder turns a space into "+" and "&" into "%26", so "a b&c" is sent as
                // "a+b%26c".
                result.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        } catch (Exception e) {
            // If encoding fails part way, the pairs built so far are still returned.
            e.printStackTrace();
        }
        return result.toString();
    }
}
