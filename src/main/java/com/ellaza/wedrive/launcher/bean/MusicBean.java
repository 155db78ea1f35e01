/*
 * Mutable holder for a voice music-search request, filled only through setters and passed on as
 * page data. songIndex starts at -1, so a request built without setSongIndex already reads as not
 * found locally rather than position 0. No getters exist here.
 */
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

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public void setSong(String song) {
        this.song = song;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setSongIndex(int songIndex) {
        this.songIndex = songIndex;
    }

    public void setInstrument(String instrument) {
        this.instrument = instrument;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setToptype(String toptype) {
        this.toptype = toptype;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setMood(String mood) {
        this.mood = mood;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    @Override
    public String toString() {
        // Only four of the eleven fields appear, and null fields print as "null", e.g.
        // MusicBean{song=null, singer=X, keyword=null, songIndex=-1}.
        return "MusicBean{song=" + song + ", singer=" + singer + ", keyword=" + keyword
                + ", songIndex=" + songIndex + "}";
    }
}
