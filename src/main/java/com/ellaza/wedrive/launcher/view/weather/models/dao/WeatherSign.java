/*
 * Builds signed request headers for a weather service using a native whitebox SDK. getHeaders
 * lazily prepares the whitebox key store once per process through the singleton, then merges fixed
 * headers with the URL's query parameters, sorts them into a canonical query string and signs it.
 * Signing hashes the string, hashes the hex form of that hash, and RSA-signs the result under
 * SIGN_ALIAS bound to the stored device id. The isInit flag and deviceId are shared across calls,
 * so the first successful initialisation fixes the signing identity.
 */
package com.ellaza.wedrive.launcher.view.weather.models.dao;

import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.ellaza.wedrive.launcher.LogManager;
import com.sansec.engine.whiteboxsdk.NativeInterface;
import com.sansec.engine.whiteboxsdk.RSAAPI;
import com.sansec.engine.whiteboxsdk.StringInstallUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WeatherSign {

    private static final String SIGN_ALIAS = "SIGN_ALIAS";

    private static final String SECRET_KEY = "YOUR_WHITEBOX_KEY";

    static {
        // Loaded in the static initializer so the native library is present before any
        // NativeInterface or RSAAPI call; a load failure surfaces when the class is first
        // initialised.
        System.loadLibrary("sdk");
    }
    private static WeatherSign weatherSign;
    private boolean isInit = false;
    private String deviceId;

    private WeatherSign() {
    }


    public static synchronized WeatherSign getWeatherSign() {

        if (weatherSign == null) {
            weatherSign = new WeatherSign();
        }
        return weatherSign;
    }

    public Map<String, String> getHeaders(String url, String deviceId, String apiKey) {
        if (!isInit) {
            this.deviceId = deviceId;
            // If initialisation returns false, isInit stays false and the next call retries with
            // that call's deviceId.
            isInit = initSign(this.deviceId, Environment.getExternalStorageDirectory().toString() + "/Test/certificate");
        }


        Map<String, String> map = new HashMap<String, String>();
        map.put("x-apikey", apiKey);
        map.put("x-v", "1.0");
        map.put("x-cid", deviceId);
        map.put("x-ts", formatDateTimeNew(new Date()));
        String reqStr = url.toLowerCase();
        // When the URL has no "?", indexOf gives -1, so the whole lowercased URL is parsed as
        // parameters. Lowercasing also changes values, e.g. "?City=X" becomes "city=x".
        String reqParams = reqStr.substring(reqStr.indexOf("?") + 1);

        Map<String, String> params = new LinkedHashMap<>();
        params.putAll(map);
        // URL parameters are added after the headers, so a query key equal to a header name
        // replaces its value in the signed string but not in the returned map.
        params.putAll(paramsToMap(reqParams));

        String str = sortTreeMapToQueryString(params);
        // signed with the device id the whitebox was initialised with
        String sign = sign(str, this.deviceId);

        map.put("x-sign", sign);

        LogManager.e("weather", "isInit:" + isInit);
        return map;
    }

    public String sha256Hex(String source) {
        byte[] sourceb = source.getBytes();
        byte ret[] = new byte[32];
        NativeInterface mNativeInterface = new NativeInterface();
        mNativeInterface.digest(sourceb, ret);

        // Returns the 32 raw digest bytes decoded with the platform charset, without hex encoding.
        return new String(ret);
    }

    public String sign(String str, String deviceId) {
        byte deviceIDb[] = deviceId.getBytes();
        byte strb[] = str.getBytes();
        byte[] sign = new byte[0];
        NativeInterface mNativeInterface = new NativeInterface();
        RSAAPI rsaapi = new RSAAPI(SIGN_ALIAS, deviceIDb);
        // digest of the body, then digest of its hex form
        byte ret[] = new byte[32];
        mNativeInterface.digest(strb, ret);
        byte hexBytes[] = bytesToHexString(ret).getBytes();

        mNativeInterface.digest(hexBytes, ret);


        try {
            // If signing throws, sign stays an empty array and the Base64 of zero bytes is
            // returned.
            sign = rsaapi.WSS_Sign(ret);
        } catch (IOException e) {
            e.printStackTrace();
        }


        return mNativeInterface.Base64_encode(sign);
    }

    public String sortTreeMapToQueryString(Map<String, String> paramsMap) {

        List<Map.Entry<String, String>> entries = new ArrayList<Map.Entry<String, String>>(paramsMap.entrySet());


        Collections.sort(entries,
                new Comparator<Map.Entry<String, String>>() {

                    @Override
                    public int compare(Map.Entry<String, String> firstMapping,
                                       Map.Entry<String, String> secondMapping) {
                        // Plain String.compareTo ordering, so "city" sorts before "x-apikey", and
                        // uppercase keys sort before lowercase ones.
                        return firstMapping.getKey().compareTo(secondMapping.getKey());
                    }
                });
        String ret = "";
        for (Map.Entry<String, String> item : entries) {
            if (item.getKey() == null && item.getKey() == "") continue;
            String key = item.getKey();
            Object val = item.getValue();

            ret += key;
            ret += "=";
            // A null value is concatenated as the text "null", so a bare "d" parameter becomes
            // "d=null".
            ret += val;
            ret += "&";
        }

        // Drops the trailing "&". An empty map would make this substring(0, -1) and throw, but
        // getHeaders always passes at least the four fixed headers.
        ret = ret.substring(0, ret.length() - 1);

        return ret;
    }

    public Map<String, String> paramsToMap(String params) {
        Map<String, String> paramsMap = new LinkedHashMap<String, String>();
        if (!TextUtils.isEmpty(params)) {
            String[] array = params.split("&");
            for (String entity : array) {
                if (!"=".equals(entity.trim())) {
                    // Only the first two pieces are kept, so "a=b=c" maps a to b. "a=" splits to
                    // one piece because trailing empties are dropped, giving a null value.
                    String[] arrayTemp = entity.split("=");
                    if (arrayTemp.length == 1) {
                        paramsMap.put(Uri.decode(arrayTemp[0]), null);
                    } else {
                        paramsMap.put(Uri.decode(arrayTemp[0]), Uri.decode(arrayTemp[1]));
                    }
                }
            }
        }
        return paramsMap;
    }

    public boolean initSign(String deviceId, String path) {
        byte deviceIdBytes[] = deviceId.getBytes();

        RSAAPI rsaapi = new RSAAPI(SIGN_ALIAS, deviceIdBytes);
        boolean ret = false;


        // An already installed whitebox key needs no file work.
        if (rsaapi.checkWhitebox()) {
            ret = true;
        } else {

            File file = new File(path);
            // An existing regular file at path skips installation and leaves ret false.
            if ((!file.exists()) || file.isDirectory()) {
                if (!file.exists()) {
                    ret = file.mkdirs();

                    if (!ret) return ret;
                }


                NativeInterface mNativeInterface = new NativeInterface();

                mNativeInterface.setPath(path);


                // install the whitebox key into the certificate directory
                StringInstallUtil util = new StringInstallUtil(SIGN_ALIAS, deviceIdBytes);
                try {
                    util.setupWhiteboxString(SECRET_KEY, "");
                    ret = true;
                } catch (IOException e) {
                    ret = false;
                    e.printStackTrace();
                }
            }
        }

        return ret;
    }

    public String formatDateTimeNew(Date date) {
        // Uses the device's default time zone and yields 14 digits, year through seconds.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        return formatter.format(date);
    }

    private static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length);
        for (byte aByte : bytes) {
            // Masking turns signed bytes into 0–255, e.g. -1 becomes "ff"; single-digit results
            // such as "a" for 10 are padded to "0a".
            String temp = Integer.toHexString(aByte & 0xFF);
            if (temp.length() < 2) {
                sb.append(0);
            }
            sb.append(temp);
        }
        return sb.toString();
    }



}
