/*
 * Each sendRequest starts its own thread. That thread opens the connection through toUrl, writes a
 * form body for POST and reads the whole response as UTF-8. It then posts onResult or onError to a
 * Handler on the main looper. Any status other than 200, and any I/O failure, ends in onError,
 * which carries neither the body nor the reason. ImageLoader also goes through toUrl, so the
 * maps.url override and the pipe escaping apply to image downloads too.
 */
package com.obdania.locationdemonative.Others;

import android.content.Context;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends one HTTP request off the main thread and hands its body, or the failure, to the callback
 * on the main thread.
 */
public class RequestSender {
    public interface ResultCallback {
        void onResult(String result);

        void onError();
    }

    /**
     * These are the method codes for sendRequest. Any value other than POST is sent as a plain
     * GET.
     */
    public static final int GET = 0;
    public static final int POST = 1;
    private static final String MAPS_URL = "https://maps.googleapis.com";
    private final Handler mainHandler;

    public RequestSender(Context context) {
        // The Handler is built on the main looper, so callbacks run on the main thread whichever
        // thread called sendRequest.
        this.mainHandler = new Handler(context.getMainLooper());
    }

    /**
     * The system property maps.url takes the place of the Maps web services' address, and the
     * pipes that separate locations are escaped.
     */
    public static URL toUrl(String url) throws IOException {
        // Only the scheme and host are swapped; the path and query after them are kept. URLs that
        // don't start with the Maps address pass through unchanged apart from the escaping.
        if (url.startsWith(MAPS_URL))
            url = System.getProperty("maps.url", MAPS_URL) + url.substring(MAPS_URL.length());
        // Every pipe anywhere in the URL is replaced, not only those inside query values.
        return new URL(url.replace("|", "%7C"));
    }

    /**
     * method is GET or POST, which sends params form-encoded. The tag is not used.
     */
    public void sendRequest(final String url, final int method, final HashMap<String, String> params, String tag, final ResultCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // GET needs no setup because HttpURLConnection uses it unless told otherwise.
                    HttpURLConnection connection = (HttpURLConnection) toUrl(url).openConnection();
                    if (method == POST) {
                        StringBuilder body = new StringBuilder();
                        // Pairs are joined with & in the map's iteration order, and keys and
                        // values are form-encoded as UTF-8. For example, a=1 and b=x y give
                        // a=1&b=x+y.
                        for (Map.Entry<String, String> param : params.entrySet())
                            body.append(body.length() > 0 ? "&" : "").append(URLEncoder.encode(param.getKey(), "UTF-8"))
                                    .append("=").append(URLEncoder.encode(param.getValue(), "UTF-8"));
                        connection.setRequestMethod("POST");
                        connection.setDoOutput(true);
                        // The body is written and its stream closed before the response code is
                        // read.
                        try (OutputStream out = connection.getOutputStream()) {
                            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                        }
                    }
                    // Redirect and error statuses throw here, so onError covers them along with
                    // connection failures.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                        throw new IOException("HTTP " + connection.getResponseCode());
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    try (InputStream in = connection.getInputStream()) {
                        byte[] buffer = new byte[8192];
                        // Reads in 8 KB chunks until read returns -1 at the end of the stream.
                        for (int n; (n = in.read(buffer)) > 0; )
                            bytes.write(buffer, 0, n);
                    }
                    // The body is decoded as UTF-8 whatever charset the response declares.
                    final String result = bytes.toString("UTF-8");
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(result);
                        }
                    });
                } catch (IOException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError();
                        }
                    });
                }
            }
        }).start();
    }
}
