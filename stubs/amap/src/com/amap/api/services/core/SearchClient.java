// Part of the stand-in for the AMap search SDK (its cloud service cannot be had here): asks the
// search service that the stub server plays, at the system property amap.searchUrl, on a thread
// of its own, reads the JSON answer with Gson and hands it to the caller on the main thread, as
// the SDK's asynchronous searches do: code 1000 with the result, FAILED with null otherwise.
package com.amap.api.services.core;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public final class SearchClient {
    public static final int SUCCESS = 1000;
    public static final int FAILED = -1;
    static final Gson GSON = new Gson();

    private SearchClient() {
    }

    public interface Callback<T> {
        void onResult(T result, int code);
    }

    /** Asks for path with the query parameters given as name, value, name, value... */
    public static <T> void get(String path, Type type, Callback<T> callback, String... parameters) {
        StringBuilder url = new StringBuilder(System.getProperty("amap.searchUrl", "http://127.0.0.1:18080/amap/"))
                .append(path);
        for (int i = 0; i + 1 < parameters.length; i += 2) {
            url.append(i == 0 ? '?' : '&').append(parameters[i]).append('=')
                    .append(URLEncoder.encode(parameters[i + 1] == null ? "" : parameters[i + 1], StandardCharsets.UTF_8));
        }
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            T result = null;
            int code = FAILED;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                        result = GSON.fromJson(reader, type);
                    }
                    code = result == null ? FAILED : SUCCESS;
                }
                connection.disconnect();
            } catch (Exception e) {
                result = null;
            }
            final T answer = result;
            final int answerCode = code;
            main.post(() -> callback.onResult(answer, answerCode));
        }).start();
    }
}
