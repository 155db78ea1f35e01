package com.ellaza.wedrive.launcher.bean;

/**
 * 语音搜索音乐的请求，作为 sendToPage 的数据发给音乐页面（10017 消息 43，10016 消息 35）。
 * songIndex 为本地音乐列表中的位置，负数表示本地没有找到。
 */
public class MusicBean {

    private String singer;
    private String song;
    private String keyword;
    private int songIndex = -1;
    private String instrument;
    private String key;
    private String toptype;
    private String style;
    private String language;
    private String mood;
    private String scene;

    public String getSinger() {
        return singer;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public String getSong() {
        return song;
    }

    public void setSong(String song) {
        this.song = song;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public int getSongIndex() {
        return songIndex;
    }

    public void setSongIndex(int songIndex) {
        this.songIndex = songIndex;
    }

    public String getInstrument() {
        return instrument;
    }

    public void setInstrument(String instrument) {
        this.instrument = instrument;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getToptype() {
        return toptype;
    }

    public void setToptype(String toptype) {
        this.toptype = toptype;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getMood() {
        return mood;
    }

    public void setMood(String mood) {
        this.mood = mood;
    }

    public String getScene() {
        return scene;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    @Override
    public String toString() {
        return "MusicBean{song=" + song + ", singer=" + singer + ", keyword=" + keyword
                + ", songIndex=" + songIndex + "}";
    }
}
