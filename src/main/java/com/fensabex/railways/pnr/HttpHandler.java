/*
 * Wraps HTTP access for the app in two styles. makeServiceCall does a plain GET through
 * HttpURLConnection and turns the body into text with convertStreamToString. post, get and upload
 * instead build OkHttp requests that share getHeaders and all run through execute, which builds
 * its client with configureClient. The header and client builders are static and reused, so each
 * call rewrites the same headers and timeouts before building, and the Authorization value is read
 * from shared preferences on every request.
 */
package com.fensabex.railways.pnr;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpHandler {
    private static final String TAG = HttpHandler.class.getSimpleName();
    private static final int TIMEOUT_IN_SECOND = 15;
    private static final MediaType MEDIA_IMAGE = MediaType.parse("image/png");
    private static final MediaType MEDIA_JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Shared by every request; getHeaders uses set(), which replaces any earlier value for a name,
     * so repeated calls do not pile up duplicate headers.
     */
    private static Headers.Builder headersBuilder = new Headers.Builder();
    /**
     * Reused by configureClient, which reapplies the same settings and builds a fresh client for
     * each execute call.
     */
    private static OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();


    public HttpHandler() {
    }

    /**
     * Returns the whole response body as text, or null if anything throws, including a non-2xx
     * status that makes getInputStream fail; each failure is only logged. The connection is
     * disconnected in finally on both paths.
     */
    public String makeServiceCall(String url) {
        String response = null;
        HttpURLConnection httpURLConnection = null;
        try {
            URL url1 = new URL(url);
            httpURLConnection = (HttpURLConnection) url1.openConnection();
            httpURLConnection.setRequestMethod("GET");
            // read the response
            InputStream in = new BufferedInputStream(httpURLConnection.getInputStream());
            response = convertStreamToString(in);
        } catch (MalformedURLException e) {
            Log.e(TAG, "MalformedURLException: " + e.getMessage());
        } catch (ProtocolException e) {
            Log.e(TAG, "ProtocolException: " + e.getMessage());
        } catch (IOException e) {
            Log.e(TAG, "IOException: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        } finally {
            if (httpURLConnection != null)
                httpURLConnection.disconnect();
        }
        return response;

    }

    /**
     * Reads line by line and re-adds a \n after each, so line endings become \n and the result
     * ends with one, e.g. "a\r\nb" becomes "a\nb\n"; an empty stream gives "". The stream is
     * closed here, so the caller must not reuse it.
     */
    public static String convertStreamToString(InputStream is) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        is.close();
        return sb.toString();
    }

    /**
     * True when an active network exists and is connected or connecting; otherwise true only when
     * the device model string equals "google_sdk".
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return Build.MODEL.equals("google_sdk");
    }


    /**
     * Applies a 15 second read, write and connect timeout and retry on connection failure, then
     * builds a new client from the shared builder.
     */
    private static OkHttpClient configureClient() {
        //Set request timeouts in seconds
        httpClientBuilder.readTimeout(TIMEOUT_IN_SECOND, TimeUnit.SECONDS);
        httpClientBuilder.writeTimeout(TIMEOUT_IN_SECOND, TimeUnit.SECONDS);
        httpClientBuilder.connectTimeout(TIMEOUT_IN_SECOND, TimeUnit.SECONDS);
        httpClientBuilder.retryOnConnectionFailure(true);
        return httpClientBuilder.build();
    }

    private static Headers getHeaders(Context context) {
        headersBuilder.set("Accept", "application/json");
        headersBuilder.set("Content-Type", "application/json");
        headersBuilder.set("X-Requested-With", "XMLHttpRequest");
        // The Authorization value comes from the stored auth_header preference, empty when unset;
        // if reading preferences throws, a fixed literal is used instead.
        try {
            headersBuilder.set("Authorization", context.getSharedPreferences("appnextstudio.trainlivelocation",Context.MODE_PRIVATE).getString("auth_header", ""));
        } catch (Exception e) {
            headersBuilder.set("Authorization", "YOUR_AUTH_HEADER");
        }
        return headersBuilder.build();
    }

    /**
     * Turns each map entry into a URL-encoded form field; fields follow the HashMap's iteration
     * order, not insertion order.
     */
    private static RequestBody getparam(HashMap<String, String> hashMap) {
        FormBody.Builder builder = new FormBody.Builder();
        Iterator<String> iterate = hashMap.keySet().iterator();
        while (iterate.hasNext()) {
            String key = iterate.next();
            String value = hashMap.get(key);
            builder.add(key, value);
        }
        return builder.build();
    }


    /**
     * Posts params as a URL-encoded form with the shared headers and returns execute's result: the
     * trimmed body, or "" on failure.
     */
    public static String post(Context context, String url, HashMap<String, String> params) {
        Request request = new Request.Builder()
                .headers(getHeaders(context))
                .url(url)
                .post(getparam(params))
                .build();
        return execute(context, request);
    }

    public static String get(Context context, String url) {
        Request request = new Request.Builder()
                .headers(getHeaders(context))
                .url(url)
                .get()
                .build();
        return execute(context, request);
    }

    /**
     * Reads the file at path + filename with no separator added, so path must end with one, e.g.
     * "/data/pics/" and "a.png" give "/data/pics/a.png"; the file goes into a multipart form part
     * named photo, typed image/png.
     */
    public static String upload(Context context, String url, String path, String filename) {
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("photo", filename, RequestBody.create(MEDIA_IMAGE, new File(path + filename)))
                .build();
        Request request = new Request.Builder()
                .headers(getHeaders(context))
                .url(url)
                .post(body)
                .build();
        return execute(context, request);
    }

    /**
     * Returns the trimmed body only for a 2xx response; a non-success response is closed and any
     * IOException is swallowed, so callers get "" in both cases and cannot tell failure from an
     * empty body.
     */
    private static String execute(Context context, Request request) {
        String responseString = "";
        try {
            Response response = configureClient().newCall(request).execute();
            if (response.isSuccessful()) {
                responseString = response.body().string().trim();
            } else {
                response.close();
            }
        } catch (IOException e) {
        }
        return responseString;
    }
}
