/*
 * Switches the app's resource locale between simplified Chinese and English, and adds end ellipsis
 * to text views so longer strings fit. setLanguage records the choice and updates both the
 * application's and the given Context's resources. setViewLanguage updates only the given Context.
 */
package com.ellaza.wedrive.launcher.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellaza.wedrive.launcher.Configs;

import java.util.Locale;

/**
 * 界面语言工具：中文/英文切换（车机 "onControlEnAndCh" 控制，断开时回到中文）。
 */
public class Tools {

    /**
     * 设置应用语言（系统语言）：记录到 Configs.isZh，并更新应用和该 Context 的资源配置。
     */
    public static void setLanguage(Context context, boolean isZh) {
        Configs.isZh = isZh;
        // Both resource objects are updated because a Context such as an activity can hold
        // resources separate from the application's.
        applyLocale(context.getApplicationContext().getResources(), isZh);
        applyLocale(context.getResources(), isZh);
    }

    /** 页面创建前把该 Context 的资源设成当前语言，页面中的文字按此语言加载 */
    public static void setViewLanguage(Context context, boolean isZh) {
        applyLocale(context.getResources(), isZh);
    }

    /**
     * 遍历页面的 View 树，给每个 TextView 加上末尾省略，文字变长（如英文）时不会超出车机布局。
     * 已设置了省略方式的 TextView 不改。
     */
    public static void findTextView(View view) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            if (textView.getEllipsize() == null) {
                textView.setEllipsize(TextUtils.TruncateAt.END);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // The walk is recursive and depth first over every child. A view that is neither a
            // TextView nor a ViewGroup is left alone.
            for (int i = 0; i < group.getChildCount(); i++) {
                findTextView(group.getChildAt(i));
            }
        }
    }

    private static void applyLocale(Resources resources, boolean isZh) {
        Locale locale = isZh ? Locale.SIMPLIFIED_CHINESE : Locale.ENGLISH;
        Configuration config = resources.getConfiguration();
        // Locales are compared with equals, so only an exact match skips the update. A resource
        // set to en_US, for example, is still switched to plain English.
        if (locale.equals(config.locale)) {
            return;
        }
        // The configuration is changed and then passed to updateConfiguration, so strings loaded
        // afterwards come from the new locale.
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
