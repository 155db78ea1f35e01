/*
 * Reads one key from a properties file at a fixed path under external storage. The whole file is
 * loaded and decoded as UTF-8 on every call.
 */
package com.ellaza.wedrive.launcher.util;

import android.content.Context;
import android.os.Environment;

import com.ellaza.wedrive.launcher.LogManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * 读取 WeDrive 共享配置（登录用户 ID、登录 token 等）。配置由 WeDrive 登录写在外部存储的
 * WeDrive/wedrive.properties 中，键如 "WeDrive_Login_User_ID"、"WeDrive_Login_Token"。
 */
public class PropertiesUtil {

    private static final String TAG = "PropertiesUtil";
    /** 外部存储下的配置文件 */
    private static final String FILE_NAME = "WeDrive/wedrive.properties";

    /** 返回键对应的值；没有配置文件或没有该键时返回 null */
    public static String getProperties(Context context, String key) {
        File file = new File(Environment.getExternalStorageDirectory(), FILE_NAME);
        // A missing path or a directory gives null without logging, the same answer as a missing
        // key.
        if (!file.isFile()) {
            return null;
        }
        Properties properties = new Properties();
        // Reading through a UTF-8 Reader avoids the ISO-8859-1 decoding that
        // Properties.load(InputStream) applies. Try-with-resources closes the reader on every
        // path.
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            properties.load(reader);
        } catch (IOException e) {
            LogManager.e(TAG, "read " + file + " failed: " + e);
            return null;
        }
        return properties.getProperty(key);
    }
}
