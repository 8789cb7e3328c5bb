// Stand-in for the face SDK's HTTP client: requests go out for real through OkHttp as JSON, and
// the callbacks run on the main thread.
package com.webank.mbank.wehttp2;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class WeOkHttp {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private final Config config = new Config();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();

    public Config config() {
        return config;
    }

    public <T> WeReq post(String url, Object body, Class<T> type, WeReq.Callback<T> callback) {
        WeReq req = new WeReq();
        callback.onStart(req);
        config.log("--> POST " + url);
        Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, gson.toJson(body))).build();
        config.client().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                config.log("<-- failed " + url + ": " + e);
                deliver(callback, () -> callback.onFailed(req, WeReq.ErrType.NETWORK, -1, e.getMessage(), e));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String text = response.body().string();
                config.log("<-- " + response.code() + " " + url);
                if (response.isSuccessful()) {
                    T value = gson.fromJson(text, type);
                    deliver(callback, () -> callback.onSuccess(req, value));
                } else {
                    deliver(callback, () -> callback.onFailed(req, WeReq.ErrType.HTTP, response.code(), response.message(), null));
                }
            }
        });
        return req;
    }

    private void deliver(WeReq.Callback<?> callback, Runnable outcome) {
        main.post(() -> {
            outcome.run();
            callback.onFinish();
        });
    }

    public static class Config {
        private final OkHttpClient.Builder builder = new OkHttpClient.Builder();
        private OkHttpClient client;
        private WeLog.Level level;

        public Config timeout(long connectSeconds, long readSeconds, long writeSeconds) {
            builder.connectTimeout(connectSeconds, TimeUnit.SECONDS).readTimeout(readSeconds, TimeUnit.SECONDS)
                    .writeTimeout(writeSeconds, TimeUnit.SECONDS);
            client = null;
            return this;
        }

        public Config log(WeLog.Level level) {
            this.level = level;
            return this;
        }

        private OkHttpClient client() {
            if (client == null) {
                client = builder.build();
            }
            return client;
        }

        private void log(String line) {
            if (level == WeLog.Level.BASIC) {
                Log.d("WeOkHttp", line);
            }
        }
    }
}
