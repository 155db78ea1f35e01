/*
 * Writes a string to a file and reads it back, both as UTF-8. Failures are logged instead of
 * thrown.
 */
package com.ellaza.wedrive.launcher.util;

import com.ellaza.wedrive.launcher.LogManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * 文件缓存工具：文本写入文件、从文件读出。
 */
public class newsTool {

    private static final String TAG = "newsTool";

    /** 缓存的更新周期（天） */
    public static final long UPDATE_PERIOD = 1;

    /** 把文本写入文件（覆盖），需要时创建目录 */
    public static void toFile(String content, File file) {
        File dir = file.getParentFile();
        // Missing parent directories are created first. If mkdirs fails, the open below fails and
        // that failure is logged.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        // FileOutputStream truncates an existing file, so afterwards the file holds only the new
        // content.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            LogManager.e(TAG, "write " + file + " failed: " + e);
        }
    }

    /** 读出文件的文本；文件不存在或读取失败时返回 "" */
    public static String toString(File file) {
        // A null file, a missing path or a directory all give an empty string, the same result as
        // an empty file.
        if (file == null || !file.isFile()) {
            return "";
        }
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LogManager.e(TAG, "read " + file + " failed: " + e);
            return "";
        }
    }
}
