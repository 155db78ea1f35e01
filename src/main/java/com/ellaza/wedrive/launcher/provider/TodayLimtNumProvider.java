/*
 * Fetches today's restricted tail numbers for a city (code 200) and the list of restricted cities
 * (code 201), using a class-wide OkHttpClient. Each answer is posted to the main thread for the
 * current listener. Both public methods build a URL and share request, which enqueues the call. It
 * maps the outcome to resultType 0 with the body text, or to 1 with a null result. Failures here
 * pass null rather than an empty ProviderResult, so listeners must check resultType before reading
 * the result.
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
 * 限行：今日限行尾号（请求码 200，应答为 "|" 分隔的一行，第 9 项为尾号）和限行城市列表
 * （请求码 201，应答为 LimitCityInfo 的 JSON）。应答在主线程返回，成功时 resultType 0，失败时 1、body 为 null。
 */
public class TodayLimtNumProvider {

    private static final String TAG = "TodayLimtNumProvider";
    /** 请求码：今日限行尾号 */
    private static final int REQUEST_TODAY_LIMIT = 200;
    /** 请求码：限行城市列表 */
    private static final int REQUEST_LIMIT_CITY = 201;
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private volatile OnProviderListener listener;

    public TodayLimtNumProvider(Context context) {
    }

    public void setOnProviderListener(OnProviderListener listener) {
        this.listener = listener;
    }

    /** 获取城市今天的限行尾号 */
    public void getTodayLimtNumData(String city) {
        // city is percent-encoded as a single query value.
        HttpUrl url = HttpUrl.get(GlobalConfig.apiHost("https://api.example") + "/limit/v1/today").newBuilder()
                .addQueryParameter("city", city)
                .build();
        request(REQUEST_TODAY_LIMIT, url);
    }

    /** 获取当前限行城市 */
    public void getLimitCityList() {
        // No parameters: the request is a plain GET on the cities path.
        request(REQUEST_LIMIT_CITY, HttpUrl.get(GlobalConfig.apiHost("https://api.example") + "/limit/v1/cities"));
    }

    private void request(final int requestCode, HttpUrl url) {
        LogManager.d(TAG, "request " + requestCode + " " + url);
        // The callbacks run on OkHttp's threads; deliver moves the outcome to the main thread.
        CLIENT.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Any IOException, such as a network error or timeout, is reported as resultType 1
                // with null.
                LogManager.e(TAG, "request " + requestCode + " failed: " + e);
                deliver(requestCode, 1, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (ResponseBody body = response.body()) {
                    // A non-2xx code or a missing body counts as failure; for example, HTTP 500
                    // gives resultType 1 and null.
                    if (!response.isSuccessful() || body == null) {
                        LogManager.e(TAG, "request " + requestCode + " failed: HTTP " + response.code());
                        deliver(requestCode, 1, null);
                        return;
                    }
                    ProviderResult result = new ProviderResult();
                    // The text is passed on unparsed; interpreting either format is left to the
                    // listener.
                    result.setResponseStr(body.string());
                    deliver(requestCode, 0, result);
                }
            }
        });
    }

    /** 在主线程把应答交给当前的监听 */
    private void deliver(final int requestCode, final int resultType, final ProviderResult result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Read when the task runs, so the listener set at delivery time gets the answer;
                // if none is set, the answer is dropped.
                OnProviderListener l = listener;
                if (l != null) {
                    l.onProviderResponse(requestCode, resultType, result);
                }
            }
        });
    }
}
