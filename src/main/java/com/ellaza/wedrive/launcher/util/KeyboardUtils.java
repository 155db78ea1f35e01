/*
 * Closes the in-app keyboard and the system input method when a touch starts outside both the
 * focused text field and the keyboard panel. Each hit test compares the touch's raw screen
 * coordinates with a view's rectangle on screen, so the result does not depend on which view the
 * event was delivered to.
 */
package com.ellaza.wedrive.launcher.util;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ellaza.wedrive.launcher.MainActivity;
import com.ellaza.wedrive.launcher.control.MainController;
import com.saic.android.launcher.R;

/**
 * 键盘工具：按下点在输入框和键盘以外时收起键盘。
 */
public class KeyboardUtils {

    /**
     * 在应用内键盘显示时对每个触摸调用。按下点不在获得焦点的输入框上、也不在键盘区域
     * （R.id.rl_keyboard）内时，收起应用内键盘和系统输入法。
     */
    public static void keyboardAutoClose(Activity activity, MotionEvent event) {
        // Only the first finger going down decides. Moves, ups and later pointers pass through, so
        // a drag that started inside a field never closes the keyboard.
        if (event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return;
        }
        View focus = activity.getCurrentFocus();
        if (focus instanceof EditText && isTouchInside(focus, event)) {
            return;
        }
        View keyboard = activity.findViewById(R.id.rl_keyboard);
        if (keyboard != null && keyboard.getVisibility() == View.VISIBLE && isTouchInside(keyboard, event)) {
            return;
        }
        // The in-app keyboard view is hidden through the main controller only when the activity is
        // a MainActivity. Other activities get only the system input method hidden below.
        if (activity instanceof MainActivity) {
            MainController controller = ((MainActivity) activity).mMainController;
            if (controller != null && controller.mInputController != null) {
                controller.mInputController.setInputViewVisible(false);
            }
        }
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
        }
    }

    private static boolean isTouchInside(View view, MotionEvent event) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        float x = event.getRawX();
        float y = event.getRawY();
        // Left and top edges are inclusive, and right and bottom edges are exclusive. A view at
        // screen x 100 with width 50 takes raw x from 100 up to, but not including, 150.
        return x >= location[0] && x < location[0] + view.getWidth()
                && y >= location[1] && y < location[1] + view.getHeight();
    }
}
