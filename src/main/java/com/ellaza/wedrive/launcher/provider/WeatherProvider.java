/*
 * Requests weather for a longitude and latitude and hands the JSON text to the listener on the
 * main thread under request code 100. getWeatherData builds the URL and enqueues the call on the
 * class-wide client. From OkHttp's callback thread, it calls deliver with resultType 0 and the
 * body, or with 1 and null. The request code is fixed inside deliver, since this class sends only
 * one kind of request.
 */
package com.ellaza.wedrive.launcher.provider;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ellaza.android.model.OnProviderListener;
import com.ellaza.android.model.ProviderResult;
import com.ellaza.wedrive.launcher.GlobalConfig;
import com.ellaza.wedrive.launcher.LogManager;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 旧天气源：按经纬度请求天气（当前、预报及指数、城市、发布时间）。
 * 应答在主线程通过 OnProviderListener 返回：成功时 resultType 0，body 为 JSON；失败时 body 为 null。
 */
public class WeatherProvider {

    private static final String TAG = "WeatherProvider";
    /** 请求码：天气 */
    private static final int REQUEST_WEATHER = 100;
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private volatile OnProviderListener listener;

    public WeatherProvider(Context context) {
    }

    public void setOnProviderListener(OnProviderListener listener) {
        this.listener = listener;
    }

    /**
     * 请求天气
     *
     * @param periodType 预报类型，"daily" 为按天预报
     */
    public void getWeatherData(String periodType, double longitude, double latitude) {
        // Coordinates go through String.valueOf, so 121.47 becomes "121.47", while very small
        // values use exponent form, e.g. 0.0001 becomes "1.0E-4".
        HttpUrl url = HttpUrl.get(GlobalConfig.apiHost("https://api.example") + "/weather/v1/forecast").newBuilder()
                .addQueryParameter("periodType", periodType)
                .addQueryParameter("lon", String.valueOf(longitude))
                .addQueryParameter("lat", String.valueOf(latitude))
                .build();
        LogManager.d(TAG, "getWeatherData " + url);
        // The callbacks run on OkHttp's threads, never on the caller's; nothing reaches the
        // listener until deliver posts it.
        CLIENT.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogManager.e(TAG, "weather request failed: " + e);
                deliver(1, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (ResponseBody body = response.body()) {
                    // A non-2xx code or a missing body is a failure and is delivered as resultType
                    // 1 with null.
                    if (!response.isSuccessful() || body == null) {
                        LogManager.e(TAG, "weather request failed: HTTP " + response.code());
                        deliver(1, null);
                        return;
                    }
                    ProviderResult result = new ProviderResult();
                    // The whole body is read as one string; try-with-resources closes it
                    // afterwards.
                    result.setResponseStr(body.string());
                    deliver(0, result);
                }
            }
        });
    }

    /** 在主线程把应答交给当前的监听 */
    private void deliver(final int resultType, final ProviderResult result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The current listener is read when the task runs; with none set, the weather
                // answer is dropped.
                OnProviderListener l = listener;
                if (l != null) {
                    l.onProviderResponse(REQUEST_WEATHER, resultType, result);
                }
            }
        });
    }
}
