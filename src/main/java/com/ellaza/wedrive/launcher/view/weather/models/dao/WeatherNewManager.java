/*
 * Singleton that fetches current weather for the latest location with OkHttp. It keeps the result
 * in memory and in a JSON cache file, and sends it to registered callbacks on the main thread.
 * checkLocationAndNet must run first: it binds the context, sets the device id and checks
 * permission and network. After that, each update(Location) may start a request. A request runs
 * only when none is in flight and either the device moved over 10 km from the last request point
 * or nextRequestTime has passed. Success pushes that time an hour ahead; failure or no network
 * pushes it 60 seconds ahead.
 */
package com.ellaza.wedrive.launcher.view.weather.models.dao;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.ellaza.wedrive.launcher.GlobalConfig;
import com.ellaza.wedrive.launcher.LogManager;
import com.ellaza.wedrive.launcher.util.CommonUtil;
import com.ellaza.wedrive.launcher.util.newsTool;
import com.ellaza.wedrive.launcher.view.weather.models.api.WeatherCallback;
import com.ellaza.wedrive.launcher.view.weather.models.bean.WeatherBean;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 新天气模块：按定位请求天气（请求用 WeatherSign 签名），缓存到本地，并在主线程通知注册的回调。
 * 一小时内、移动不超过 10 公里时使用已有的天气；失败后 60 秒内不再请求。
 */
public class WeatherNewManager {

    private static final String TAG = "weather";
    private static final String ERROR_NO_LOCATION = "weather_no_location";
    private static final String ERROR_NO_NETWORK = "weather_no_network";
    private static final String ERROR_REQUEST_FAIL = "weather_request_fail";
    /**
     * Passed with the URL and device id to WeatherSign for every request.
     */
    private static final String API_KEY = "YOUR_WEATHER_API_KEY";
    /** 天气的有效期 */
    private static final long UPDATE_INTERVAL = 60 * 60 * 1000;
    /** 失败后的重试间隔 */
    private static final long RETRY_INTERVAL = 60 * 1000;
    /** 移动超过这个距离（米）就重新请求 */
    private static final float UPDATE_DISTANCE = 10 * 1000;
    /** 缓存文件（files 目录下） */
    private static final String CACHE_FILE = "weatherNew";

    private static WeatherNewManager sInstance;

    /**
     * Notifications iterate a copy, so callbacks may register or clear callbacks while being
     * called.
     */
    private final List<WeatherCallback> callbacks = new ArrayList<WeatherCallback>();
    private final OkHttpClient client;
    private Context context;
    /**
     * Volatile because checkLocationAndNet writes it on the caller's thread while the interceptor
     * reads it on OkHttp's threads.
     */
    private volatile String deviceId;
    /** 最近的定位 */
    private Location location;
    /** 最近的天气 */
    private WeatherBean.DataBean lastInfo;
    /** 最近一次请求（或缓存的天气）的位置：经度、纬度 */
    private double[] requestPoint;
    /** 在这之前不再请求 */
    private long nextRequestTime;
    /**
     * Set when a call starts and cleared in onResult on the main thread; it blocks overlapping
     * requests.
     */
    private boolean requesting;

    private WeatherNewManager() {
        // 签名在 OkHttp 的线程上做：初始化白盒、计算签名都比较耗时
        client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                Map<String, String> headers;
                try {
                    // The signer receives the full URL, including the lon and lat query.
                    headers = WeatherSign.getWeatherSign().getHeaders(request.url().toString(), deviceId, API_KEY);
                } catch (RuntimeException | LinkageError e) {
                    throw new IOException("weather sign failed", e);
                }
                Request.Builder builder = request.newBuilder();
                // header() replaces any earlier header of the same name.
                for (Map.Entry<String, String> e : headers.entrySet()) {
                    builder.header(e.getKey(), e.getValue());
                }
                return chain.proceed(builder.build());
            }
        }).build();
    }

    public static synchronized WeatherNewManager getInstance() {
        if (sInstance == null) {
            sInstance = new WeatherNewManager();
        }
        return sInstance;
    }

    /** 新的定位 */
    public void update(Location location) {
        this.location = location;
        // context is null until checkLocationAndNet, so earlier locations are only kept for that
        // call to use.
        if (context != null) {
            requestIfNeeded();
        }
    }

    /**
     * 默认先清理（注册回调前调用）：清除最近的天气和之前注册的回调，下一次定位重新请求，
     * 这样旧的天气和旧界面的回调都不会再收到通知。
     */
    public void clearLastInfo() {
        // Callers must register again afterwards. A null requestPoint and zero nextRequestTime let
        // the next requestIfNeeded go ahead at once. A request already in flight still delivers to
        // callbacks registered by the time it returns.
        callbacks.clear();
        lastInfo = null;
        requestPoint = null;
        nextRequestTime = 0;
    }

    /** 注册回调；已有天气时立即通知它 */
    public void addWeatherCallback(final WeatherCallback callback) {
        // A duplicate registration is ignored, but the immediate notification below is still
        // posted again.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
        // The snapshot delivers the weather as it was at registration, even if lastInfo changes
        // before the runnable runs.
        final WeatherBean.DataBean info = lastInfo;
        if (info != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onWeatherNotify(info);
                }
            });
        }
    }

    /**
     * 1.检查权限 ，2.获取定位：没有定位权限时通知 "weather_no_location"，没有网络时通知 "weather_no_network"；
     * 已有定位时请求天气，否则等待定位。
     */
    public void checkLocationAndNet(Context context) {
        this.context = context.getApplicationContext();
        // The id is read or generated only once per process.
        if (deviceId == null) {
            deviceId = loadDeviceId(this.context);
        }
        // Either location permission is enough; the error is reported only when both are missing.
        if (this.context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && this.context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            notifyError(ERROR_NO_LOCATION);
            return;
        }
        // Without network, the cache is not read here; getInfoFromLocal reads it regardless of
        // network.
        if (!CommonUtil.isNetworkAvailable(this.context)) {
            notifyError(ERROR_NO_NETWORK);
            return;
        }
        // A fresh cache sets lastInfo, requestPoint and nextRequestTime, so the next check skips
        // the network unless the device moved over 10 km. The cached weather is not pushed to
        // callbacks here.
        loadLocal();
        if (location != null) {
            requestIfNeeded();
        }
    }

    /** 把本地缓存的有效天气交给回调 */
    public void getInfoFromLocal(final WeatherCallback callback) {
        // Returns nothing to the callback when the context is not bound yet or the cache is stale.
        final WeatherBean.DataBean info = loadLocal();
        if (info != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onWeatherNotify(info);
                }
            });
        }
    }

    private void requestIfNeeded() {
        if (requesting || location == null) {
            return;
        }
        long now = System.currentTimeMillis();
        boolean moved = false;
        // With no earlier point, moved stays false and only the time gate decides.
        if (requestPoint != null) {
            float[] distance = new float[1];
            // requestPoint holds longitude first, so the indices are swapped to pass latitude
            // first.
            Location.distanceBetween(requestPoint[1], requestPoint[0], location.getLatitude(), location.getLongitude(), distance);
            // E.g. a point 12 km away gives 12000 > 10000, so a request runs even within the hour
            // or the retry wait.
            moved = distance[0] > UPDATE_DISTANCE;
        }
        if (!moved && now < nextRequestTime) {
            return;
        }
        // Pushing the time 60 s ahead means a stationary device reports no network at most once a
        // minute, however often locations arrive.
        if (!CommonUtil.isNetworkAvailable(context)) {
            nextRequestTime = now + RETRY_INTERVAL;
            notifyError(ERROR_NO_NETWORK);
            return;
        }
        requesting = true;
        final double lon = location.getLongitude();
        final double lat = location.getLatitude();
        // The baseline moves when the request starts, so a failed request still resets the
        // distance check.
        requestPoint = new double[]{lon, lat};
        notifyRequesting();
        HttpUrl url = HttpUrl.get(GlobalConfig.apiHost("https://api.example") + "/weather/v2/now").newBuilder()
                .addQueryParameter("lon", String.valueOf(lon))
                .addQueryParameter("lat", String.valueOf(lat))
                .build();
        LogManager.d(TAG, "request " + url);
        // OkHttp runs these methods on its own thread; onResult moves all state changes and
        // notifications to the main thread.
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogManager.e(TAG, "weather request failed: " + e);
                onResult(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                WeatherBean bean = null;
                // try-with-resources closes the body after string() has read it fully.
                try (ResponseBody body = response.body()) {
                    if (response.isSuccessful() && body != null) {
                        bean = new Gson().fromJson(body.string(), WeatherBean.class);
                    } else {
                        LogManager.e(TAG, "weather request failed: HTTP " + response.code());
                    }
                } catch (RuntimeException e) {
                    LogManager.e(TAG, "bad weather answer: " + e);
                }
                // A successful HTTP reply whose body code is not 200 is logged and treated as a
                // failure.
                if (bean != null && bean.getCode() != 200) {
                    LogManager.e(TAG, "weather answer " + bean.getCode() + " " + bean.getMessage());
                }
                onResult(bean != null && bean.getCode() == 200 ? bean.getData() : null);
            }

            private void onResult(final WeatherBean.DataBean data) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        requesting = false;
                        if (data == null) {
                            // Every failure, whether network, HTTP, parse or body code, leads here
                            // and waits 60 s before the next request unless the device moves over
                            // 10 km.
                            nextRequestTime = System.currentTimeMillis() + RETRY_INTERVAL;
                            notifyError(ERROR_REQUEST_FAIL);
                            return;
                        }
                        lastInfo = data;
                        nextRequestTime = System.currentTimeMillis() + UPDATE_INTERVAL;
                        // The cache stores the coordinates captured when the request started, not
                        // the current location.
                        saveLocal(data, lon, lat);
                        // Iterating a copy avoids ConcurrentModificationException when a callback
                        // registers or clears callbacks.
                        for (WeatherCallback callback : new ArrayList<WeatherCallback>(callbacks)) {
                            callback.onWeatherNotify(data);
                        }
                    }
                });
            }
        });
    }

    /** 缓存：{"time":毫秒,"lon":经度,"lat":纬度,"data":{...}} */
    private void saveLocal(WeatherBean.DataBean data, double lon, double lat) {
        if (context == null) {
            return;
        }
        JsonObject cache = new JsonObject();
        // Age is measured from the time of saving, which loadLocal compares against
        // UPDATE_INTERVAL.
        cache.addProperty("time", System.currentTimeMillis());
        cache.addProperty("lon", lon);
        cache.addProperty("lat", lat);
        cache.add("data", new Gson().toJsonTree(data));
        newsTool.toFile(cache.toString(), new File(context.getFilesDir(), CACHE_FILE));
    }

    /** 读出有效期内的缓存天气，并把它作为最近的天气；没有时返回 null */
    private WeatherBean.DataBean loadLocal() {
        if (context == null) {
            return null;
        }
        String text = newsTool.toString(new File(context.getFilesDir(), CACHE_FILE));
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            JsonObject cache = JsonParser.parseString(text).getAsJsonObject();
            // A missing field yields null from get(), and the resulting NullPointerException is
            // caught below like any bad cache.
            long time = cache.get("time").getAsLong();
            // E.g. a cache saved 59 minutes ago is used; at 60 minutes or more, null is returned.
            if (System.currentTimeMillis() - time >= UPDATE_INTERVAL) {
                return null;
            }
            WeatherBean.DataBean data = new Gson().fromJson(cache.get("data"), WeatherBean.DataBean.class);
            if (data == null) {
                return null;
            }
            // Loading is not read-only: it also replaces the in-memory weather and request gate.
            lastInfo = data;
            requestPoint = new double[]{cache.get("lon").getAsDouble(), cache.get("lat").getAsDouble()};
            // The next request is timed from the save time; e.g. a 20-minute-old cache allows a
            // request after 40 more minutes.
            nextRequestTime = time + UPDATE_INTERVAL;
            return data;
        } catch (RuntimeException e) {
            LogManager.e(TAG, "bad weather cache: " + e);
            return null;
        }
    }

    /** 设备标识（x-cid），首次使用时生成并保存 */
    private static String loadDeviceId(Context context) {
        // Uses its own preferences file, separate from the user settings.
        SharedPreferences sp = context.getSharedPreferences("weather", Context.MODE_PRIVATE);
        String id = sp.getString("cid", null);
        if (id == null) {
            // A random UUID without dashes, 32 hex characters.
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("cid", id).apply();
        }
        return id;
    }

    private void notifyRequesting() {
        post(new Runnable() {
            @Override
            public void run() {
                for (WeatherCallback callback : new ArrayList<WeatherCallback>(callbacks)) {
                    callback.onWeatherRequesting();
                }
            }
        });
    }

    private void notifyError(final String err) {
        post(new Runnable() {
            @Override
            public void run() {
                for (WeatherCallback callback : new ArrayList<WeatherCallback>(callbacks)) {
                    callback.onWeatherError(err);
                }
            }
        });
    }

    private static void post(Runnable runnable) {
        // All notifications run on the main thread in the order they were posted.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
