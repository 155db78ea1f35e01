package com.ellaza.wedrive.launcher.view.aitalkpage.service;

/**
 * 语音界面状态回调（SoundRecordManager.setAitalkListener）
 * <p>
 * code: 0 开始录音, 4 结束录音, 6 电话本结果(AitalkPhoneContactSearchResult), 90 微信搜索结果(WechatSearchBean),
 * 11 搜索结果为空, 7 错误(null 为没有说话，或失败文字), 9 命令完成/关闭界面, 12 播报开始, 13 播报结束,
 * 14 提示文字(String), 102 提示对话(Dialogue), 17 识别结果(SpeechResult), 18 网络错误/提示音前, 101 列表界面需重置
 */
public interface OnAitalkListener {
    void onRecordChanged(int code, Object data);
}
