/*
 * An immutable pair of speaker type and text. The manager's callback code 102 passes one in to add
 * a bubble: REQUEST goes on the right, RESPONSE on the left.
 */
package com.ellaza.wedrive.launcher.view.aitalkpage.base;

/**
 * 语音对话中的一句话：用户说的（REQUEST）或语音助手说的（RESPONSE）
 */
public class Dialogue {

    public enum Type {
        /** 用户说的话（识别结果） */
        REQUEST,
        /** 语音助手的回答/提示 */
        RESPONSE
    }

    private final Type type;
    private final String message;

    public Dialogue(Type type, String message) {
        this.type = type;
        this.message = message;
    }

    public Type getType() {
        return type;
    }

    /** 显示和播报的文字 */
    public String getMessage() {
        return message;
    }
}
