/*
 * Sends four kinds of HTTP requests (user detail, phone book search, WeChat search, contact
 * upload) through one static OkHttpClient and reports each answer to a single listener under a
 * request code. Each public method builds a URL from GlobalConfig.apiHost plus a path and hands it
 * to request, which enqueues the call. OkHttp calls back on its own threads, and deliver then
 * posts the result to the main looper. The listener is read when the posted task runs, so
 * whichever listener is set at that moment receives the answer. Only the WeChat call is kept, so
 * that wechatCancel can stop it.
 */
package com.ellaza.wedrive.launcher.provider;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ellaza.android.model.OnProviderListener;
import com.ellaza.android.model.ProviderResult;
import com.ellaza.wedrive.launcher.GlobalConfig;
import com.ellaza.wedrive.launcher.LogManager;
import com.ellaza.wedrive.launcher.view.aitalkpage.model.PhoneContact;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 网络查询：用户车辆信息（请求码 21）、语音电话簿查询、微信联系人查询、上传通讯录。
 * 只有一个监听，每次设置都会替换。应答在主线程返回：成功时 resultType 0，
 * 失败时 resultType 1 且 body 的 getResponseStr() 为 null（body 本身不为 null）。
 */
public class SearchProvider {

    private static final String TAG = "SearchProvider";
    /** 请求码：用户车辆信息 */
    private static final int REQUEST_USER_DETAIL = 21;
    /** 请求码：电话簿查询 */
    private static final int REQUEST_PHONE_BOOK = 22;
    /** 请求码：微信查询 */
    private static final int REQUEST_WECHAT = 23;
    /** 请求码：上传通讯录 */
    private static final int REQUEST_UPLOAD_CONTACT = 24;
    /**
     * Content type of the contact upload; the Gson output is sent as UTF-8 JSON.
     */
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    /**
     * One client per class, shared by every SearchProvider instance, so they reuse its connection
     * pool and threads.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /**
     * Volatile because callers write it on their own thread while the posted tasks read it on the
     * main thread.
     */
    private volatile OnProviderListener listener;
    /** 正在进行的微信查询 */
    private volatile Call wechatCall;

    public SearchProvider(Context context) {
    }

    public void setOnProviderListener(OnProviderListener listener) {
        this.listener = listener;
    }

    /** 用登录 token 获取用户信息（车辆列表） */
    public void getUserDetail(String token, String source) {
        // addQueryParameter percent-encodes each value, so a token or source containing spaces or
        // '&' stays one parameter.
        HttpUrl url = api("/user/v1/detail").newBuilder()
                .addQueryParameter("token", token)
                .addQueryParameter("source", source)
                .build();
        request(REQUEST_USER_DETAIL, new Request.Builder().url(url).build());
    }

    /** 按语音文本查询电话簿中的联系人 */
    public void phoneBookSearchTTSText(String tts) {
        HttpUrl url = api("/aitalk/v1/phonebook/search").newBuilder()
                .addQueryParameter("text", tts)
                .build();
        request(REQUEST_PHONE_BOOK, new Request.Builder().url(url).build());
    }

    /** 查询微信好友或群 */
    public void wechatSearchTTSText(String chatType, String keyword) {
        HttpUrl url = api("/aitalk/v1/wechat/search").newBuilder()
                .addQueryParameter("chatType", chatType)
                .addQueryParameter("keyword", keyword)
                .build();
        // Only the latest WeChat call is stored; a new search overwrites the reference, so
        // wechatCancel then reaches just the newest one.
        wechatCall = request(REQUEST_WECHAT, new Request.Builder().url(url).build());
    }

    /** 接口加载通讯录：上传姓名和号码 */
    public void uploadPhoneContact(List<PhoneContact> records) {
        // Gson turns the list into a JSON array; for example, an empty list becomes "[]".
        RequestBody body = RequestBody.create(JSON, new Gson().toJson(records));
        request(REQUEST_UPLOAD_CONTACT, new Request.Builder().url(api("/aitalk/v1/phonebook/upload")).post(body).build());
    }

    /** 结束微信模块的网络请求，被取消的请求不再回调 */
    public void wechatCancel() {
        // Copied to a local so the null check and cancel act on the same call, even if a new
        // search replaces the field meanwhile.
        Call call = wechatCall;
        if (call != null) {
            call.cancel();
            wechatCall = null;
        }
    }

    private static HttpUrl api(String path) {
        // HttpUrl.get throws IllegalArgumentException if host plus path is not a valid http or
        // https URL.
        return HttpUrl.get(GlobalConfig.apiHost("https://api.example") + path);
    }

    private Call request(final int requestCode, Request request) {
        LogManager.d(TAG, "request " + requestCode + " " + request.url());
        // enqueue returns at once; the callbacks below run on OkHttp's dispatcher threads, not on
        // the caller's thread.
        Call call = CLIENT.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A cancelled call also ends in onFailure; returning here keeps a cancelled WeChat
                // search from reaching the listener as a failure.
                if (call.isCanceled()) {
                    LogManager.d(TAG, "request " + requestCode + " cancelled");
                    return;
                }
                LogManager.e(TAG, "request " + requestCode + " failed: " + e);
                deliver(requestCode, 1, new ProviderResult());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // try-with-resources closes the body on every path, including the HTTP error
                // branch, so the connection is released.
                try (ResponseBody body = response.body()) {
                    ProviderResult result = new ProviderResult();
                    // isSuccessful is true only for codes 200 to 299; for example, a 404 delivers
                    // resultType 1 with an empty ProviderResult.
                    if (!response.isSuccessful() || body == null) {
                        LogManager.e(TAG, "request " + requestCode + " failed: HTTP " + response.code());
                        deliver(requestCode, 1, result);
                        return;
                    }
                    // string() reads the whole body into memory on the callback thread, before
                    // anything is posted.
                    result.setResponseStr(body.string());
                    deliver(requestCode, 0, result);
                }
            }
        });
        return call;
    }

    /** 在主线程把应答交给当前的监听 */
    private void deliver(final int requestCode, final int resultType, final ProviderResult result) {
        // Posting to the main looper moves the listener call onto the UI thread, and results
        // posted this way run in the order they were posted.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Read once; if no listener is set when the task runs, the answer is dropped, not
                // kept for later.
                OnProviderListener l = listener;
                if (l != null) {
                    l.onProviderResponse(requestCode, resultType, result);
                }
            }
        });
    }
}
