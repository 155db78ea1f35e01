/*
 * Holds the extra data attached to a scene playback, read when that playback ends. Of the
 * top-level fields, only phoneContact has a setter here; the others have only getters and start at
 * 0 or null. The manager fills phoneContact for a single phone-book match.
 */
package com.ellaza.wedrive.launcher.view.aitalkpage.model;

/**
 * 场景播报附带的数据（SoundRecordManager.playSceneData），播报结束后 dealPlayScene 按场景使用：
 * 导航目的地、要拨打的联系人、模块/条目序号、识别出的命令结果、微信联系人。
 */
public class PlayData {
    /** 导航类型，6 为微信群导航 */
    private int naviType;
    /**
     * The destination, held as a Poi with name, address, latitude and longitude.
     */
    private Poi poi;
    private PhoneContact phoneContact;
    /** 模块页序号或喜马拉雅节目 id */
    private int index;
    /**
     * The manager writes its index, name and nearby values into a broadcast's extData.
     */
    private DriveResult driveResult;
    /**
     * The nested ContactInfo type; in the list from callback code 90 the manager shows only the
     * name.
     */
    private ContactInfo contactInfo;

    public PlayData() {
    }

    public int getNaviType() {
        return naviType;
    }

    public Poi getPoi() {
        return poi;
    }

    public PhoneContact getPhoneContact() {
        return phoneContact;
    }

    public void setPhoneContact(PhoneContact phoneContact) {
        this.phoneContact = phoneContact;
    }

    public int getIndex() {
        return index;
    }

    public DriveResult getDriveResult() {
        return driveResult;
    }

    public ContactInfo getContactInfo() {
        return contactInfo;
    }

    /**
     * 识别出的命令结果：名称（也可以是十进制的序号，如"第1个"的"1"）、命令序号、周边搜索的类别
     */
    public static class DriveResult {
        private String name;
        private int index;
        private String nearby;

        public DriveResult() {
        }

        public DriveResult(String name, int index, String nearby) {
            this.name = name;
            this.index = index;
            this.nearby = nearby;
        }

        public String getName() {
            return name;
        }

        public int getIndex() {
            return index;
        }

        /** 周边搜索类别，如"加油站" */
        public String getNearby() {
            return nearby;
        }
    }

    /**
     * 微信联系人或群：名称和 id
     */
    public static class ContactInfo {
        private String name;
        private String id;

        public ContactInfo() {
        }

        public ContactInfo(String name, String id) {
            this.name = name;
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public String getId() {
            return id;
        }
    }
}
