/*
 * Plain bean for one upgrade-package download: a getter and setter per field, plus a factory that
 * rebuilds it from a Bundle. The Bundle keys match the field names. fromBundle treats a missing
 * downloadUrl as no task. The setters store any value given, with no range checks between progress
 * and fileLength.
 */
package com.ellaza.wedrive.launcher.download;

import android.os.Bundle;

/**
 * 一个升级包下载任务的信息（车机升级包）。
 * 退出时由 MainActivity 放进 Bundle（键 "id"、"downloadUrl"、"fileName"、"fileSavePath"、"progress"、
 * "fileLength"、"autoResume"、"autoRename"）交给 UpdateService 保存，下次启动再从同样的 Bundle 恢复。
 */
public class DownloadInfo {
    private long id;
    private String downloadUrl;
    private String fileName;
    private String fileSavePath;
    private long progress;
    private long fileLength;
    private boolean autoResume;
    private boolean autoRename;

    /**
     * Used by fromBundle; every field starts at the Java default of 0, null or false.
     */
    public DownloadInfo() {
    }

    /**
     * 从 UpdateService 回传的 Bundle 恢复；没有 "downloadUrl" 时返回 null（没有下载任务）。
     */
    public static DownloadInfo fromBundle(Bundle data) {
        // downloadUrl is the marker key: a Bundle holding progress and fileName but no downloadUrl
        // still yields null.
        if (data == null || data.getString("downloadUrl") == null) {
            return null;
        }
        DownloadInfo info = new DownloadInfo();
        // Missing numeric and boolean keys read as 0 and false through Bundle defaults, and
        // missing strings stay null. For example, a Bundle holding only downloadUrl gives id 0,
        // progress 0, fileLength 0 and autoResume false.
        info.setId(data.getLong("id"));
        info.setDownloadUrl(data.getString("downloadUrl"));
        info.setFileName(data.getString("fileName"));
        info.setFileSavePath(data.getString("fileSavePath"));
        info.setProgress(data.getLong("progress"));
        info.setFileLength(data.getLong("fileLength"));
        info.setAutoResume(data.getBoolean("autoResume"));
        info.setAutoRename(data.getBoolean("autoRename"));
        return info;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileSavePath() {
        return fileSavePath;
    }

    public void setFileSavePath(String fileSavePath) {
        this.fileSavePath = fileSavePath;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public boolean isAutoResume() {
        return autoResume;
    }

    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    public boolean isAutoRename() {
        return autoRename;
    }

    public void setAutoRename(boolean autoRename) {
        this.autoRename = autoRename;
    }
}
