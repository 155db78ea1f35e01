package com.ellaza.wedrive.launcher.view.morepage.bean;

/**
 * One tile of the More page. A package name marks a third-party app; null marks a built-in
 * module opened by its view position code (10002 around, 10007 rescue, 10001 news, 10100
 * recorder, 10201 more).
 */
public class MoreAppBean {
    private String name;
    private int imageId;
    private int imageUninstalledId;
    private String packageName;
    private int viewPosition;

    public MoreAppBean() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** Icon shown for a built-in module or an installed app. */
    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    /** Icon shown for a third-party app that is not installed. */
    public int getImageUninstalledId() {
        return imageUninstalledId;
    }

    public void setImageUninstalledId(int imageUninstalledId) {
        this.imageUninstalledId = imageUninstalledId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getViewPosition() {
        return viewPosition;
    }

    public void setViewPosition(int viewPosition) {
        this.viewPosition = viewPosition;
    }
}
