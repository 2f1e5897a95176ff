/*
 * Stand-in for the Firebase Functions client (not served): one callable function, reached by
 * posting {"data": ...} as JSON to its URL; the reply's "result" is what the call yields.
 */
package com.google.firebase.functions;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpsCallableReference {
    private final String url;

    HttpsCallableReference(String url) {
        this.url = url;
    }

    /** Calls the function with data on a worker thread; the task completes on the main thread. */
    public Task<HttpsCallableResult> call(final Object data) {
        final TaskCompletionSource<HttpsCallableResult> source = new TaskCompletionSource<HttpsCallableResult>();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Object result = null;
                Exception error = null;
                try {
                    result = post(data);
                } catch (Exception e) {
                    error = e;
                }
                final Object value = result;
                final Exception failure = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure != null)
                            source.setException(failure);
                        else
                            source.setResult(new HttpsCallableResult(value));
                    }
                });
            }
        }).start();
        return source.getTask();
    }

    private Object post(Object data) throws Exception {
        JSONObject body = new JSONObject();
        body.put("data", data instanceof Map ? new JSONObject((Map<?, ?>) data) : data);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IllegalStateException("callable failed: HTTP " + connection.getResponseCode());
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; )
                reply.write(buffer, 0, n);
            return new JSONObject(reply.toString("UTF-8")).opt("result");
        } finally {
            connection.disconnect();
        }
    }
}
