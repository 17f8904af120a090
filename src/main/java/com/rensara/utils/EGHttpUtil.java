/*
 * Sends synchronous GET or POST requests through HttpURLConnection and returns the body as a UTF-8
 * string. The result is null for a non-200 status or another I/O failure, and DISCONNECT when the
 * host can't be reached or times out. doPost builds a form-encoded body from a map, skipping null
 * values, and pingGetUrl does the same for a query string without encoding. Each call can block
 * its thread for up to TIMEOUT on connect and again on each read.
 */
package com.rensara.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Blocking HTTP for the SDK. Every request goes through doGet/doPost; when the system property
 * eg.sdk.server is set (for example http://127.0.0.1:43125) the request is sent to that scheme,
 * host and port instead, keeping the URL's path and query.
 */
public class EGHttpUtil {
    private static final String TAG = "EGHttpUtil";
    public static final String SERVER_PROPERTY = "eg.sdk.server";
    /** Answer when the server cannot be reached; the parsers read it as a network error. */
    public static final String DISCONNECT = "Disconnet";
    /**
     * Milliseconds, applied separately to connecting and to reading.
     */
    private static final int TIMEOUT = 15000;

    public enum Method {
        GET, POST
    }

    public static String doGet(String url) {
        return request(url, null);
    }

    /**
     * Keys and values are UTF-8 form-encoded, so {a="x y", b=null} gives the body a=x+y. An empty
     * or all-null map gives an empty body, which still makes a POST because request switches on
     * null, not on empty.
     */
    public static String doPost(String url, Map<String, String> params) {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() == null)
                continue;
            if (body.length() > 0)
                body.append("&");
            body.append(URLEncode(entry.getKey())).append("=").append(URLEncode(entry.getValue()));
        }
        return request(url, body.toString());
    }

    /** Joins the params as key=value pairs after '?', skipping null values; values are not encoded. */
    public static String pingGetUrl(String baseUrl, Map<String, String> params) {
        StringBuilder url = new StringBuilder(baseUrl);
        // Appending with & when the base already has a query keeps its existing parameters.
        String sep = baseUrl.contains("?") ? "&" : "?";
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() == null)
                continue;
            url.append(sep).append(entry.getKey()).append("=").append(entry.getValue());
            sep = "&";
        }
        return url.toString();
    }

    public static String URLEncode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    static String serverUrl(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.length() == 0)
            return url;
        int pathStart = url.indexOf('/', url.indexOf("//") + 2);
        // Trailing slashes on the property are stripped so the joined URL gets no double slash
        // before the path.
        return server.replaceAll("/+$", "") + (pathStart < 0 ? "" : url.substring(pathStart));
    }

    private static String request(String url, String postBody) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(serverUrl(url)).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            if (postBody != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(postBody.getBytes("UTF-8"));
                out.close();
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                EGUtil.log(TAG, "http " + conn.getResponseCode() + " " + url);
                return null;
            }
            return readAll(conn.getInputStream());
        } catch (java.net.ConnectException | java.net.UnknownHostException | java.net.SocketTimeoutException e) {
            EGUtil.log(TAG, "disconnect " + url + " " + e);
            return DISCONNECT;
        } catch (IOException e) {
            EGUtil.log(TAG, "http failed " + url + " " + e);
            return null;
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1)
            buf.write(chunk, 0, n);
        in.close();
        // All bytes are gathered before decoding, so a UTF-8 character split across two 4096-byte
        // chunks still decodes whole.
        return buf.toString("UTF-8");
    }
}
