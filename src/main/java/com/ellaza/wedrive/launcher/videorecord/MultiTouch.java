/*
 * Tracks touch points from the car unit, keyed by pointer id and kept in first-down order,
 * together with the phone encoding size and the car video size used for scaling. Each batch of
 * commands feeds addPoint, reads getAll, and then removeUp drops the lifted points before the next
 * batch.
 */
package com.ellaza.wedrive.launcher.videorecord;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 多点触摸：记录车机发来的各个触点（按触点 id），并保存手机编码尺寸和车机视频尺寸，
 * 调用方用 x * wPhone / wDevice 换算坐标。
 */
public class MultiTouch {
    /** 手机端编码尺寸（setWH 选定的尺寸） */
    public int wPhone = 1280;
    /**
     * Both sides default to 1280 by 720, so coordinates pass unchanged until a size is set. With
     * phone width 1920 and device width 1280, x 640 becomes 640 * 1920 / 1280 = 960.
     */
    public int hPhone = 720;
    /** 车机端视频尺寸 */
    public int wDevice = 1280;
    public int hDevice = 720;

    /** 正在跟踪的触点，按按下的先后排列；值为 {x, y, action} */
    public final LinkedHashMap<Integer, int[]> tp = new LinkedHashMap<Integer, int[]>();

    public void setPhoneWH(int width, int height) {
        wPhone = width;
        hPhone = height;
    }

    public void setDeviceWH(int width, int height) {
        wDevice = width;
        hDevice = height;
    }

    /**
     * 记录或更新一个触点
     *
     * @param action 0 按下，1 抬起，2 移动
     */
    public void addPoint(int id, int action, int x, int y) {
        int[] point = tp.get(id);
        if (point == null) {
            // A new id is appended at the end. An existing id keeps its place in the order and has
            // its array updated in place.
            tp.put(id, new int[]{x, y, action});
        } else {
            point[0] = x;
            point[1] = y;
            point[2] = action;
        }
    }

    /** 所有触点的坐标，最先按下的在 0 位 */
    public TouchPoint getAll() {
        // Both arrays are sized to the current map, so an empty map gives two zero-length arrays.
        int[] xs = new int[tp.size()];
        int[] ys = new int[tp.size()];
        int i = 0;
        for (int[] point : tp.values()) {
            xs[i] = point[0];
            ys[i] = point[1];
            i++;
        }
        return new TouchPoint(xs, ys);
    }

    /** 每批指令处理完后去掉已抬起的触点 */
    public void removeUp() {
        // The iterator's remove drops entries during the walk without a
        // ConcurrentModificationException. Only points whose action is 1 (up) go.
        Iterator<Map.Entry<Integer, int[]>> it = tp.entrySet().iterator();
        while (it.hasNext()) {
            if (it.next().getValue()[2] == 1) {
                it.remove();
            }
        }
    }

    /** 一组触点的坐标 */
    public static class TouchPoint {
        public int[] x;
        public int[] y;

        public TouchPoint(int[] x, int[] y) {
            this.x = x;
            this.y = y;
        }
    }
}
