package com.ellaza.wedrive.launcher.view;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.wedrive.launcher.GlobalConfig;
import com.ellaza.wedrive.launcher.LauncherTestSupport;
import com.ellaza.wedrive.launcher.MainActivity;
import com.ellaza.wedrive.launcher.ReleaseChannel;
import com.ellaza.wedrive.launcher.manager.MyPreferenceManager;
import com.ellaza.wedrive.launcher.manager.UpdateProcessManager;
import com.ellaza.wedrive.launcher.util.OutRecordingManager;
import com.saic.android.launcher.R;
import com.wedrive.android.welink.muapi.WLMuManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/** Settings: the left list and the pager in step, the red dot, the voice item and the jumps. */
@RunWith(RobolectricTestRunner.class)
public class SettingPageTest {

    private MainActivity activity;
    private ListView list;
    private ViewPager pager;

    private void open(int item) {
        OutRecordingManager.goToSettingPage(activity, item, 10014); // as the voice assistant opens it
        idleMainLooper();
        assertEquals(10014, activity.getCurrentPagePosition());
        list = (ListView) activity.getCurrentPageObj().getView().findViewById(R.id.main_leftlist);
        pager = (ViewPager) activity.getCurrentPageObj().getView().findViewById(R.id.vp_main_content);
    }

    /** The names of the left list, the selected one in brackets, then the pager's page and count. */
    private String state() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView name = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.listitem_onetext_content);
            boolean selected = name.getCurrentTextColor() == activity.getResources().getColor(R.color.white);
            s.append(selected ? "[" : "").append(name.getText()).append(selected ? "] " : " ");
        }
        return s + "| " + pager.getCurrentItem() + "/" + pager.getAdapter().getCount();
    }

    private boolean redDot(int row) {
        return list.getAdapter().getView(row, null, list).findViewById(R.id.help_about_new).getVisibility() == View.VISIBLE;
    }

    /** The statistics events sent since the last call. */
    private static String statistics() {
        String s = ShadowLog.getLogsForTag("MapbarMobStat").toString();
        ShadowLog.clear();
        return s;
    }

    private void click(int row) {
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        idleMainLooper();
    }

    @Test
    public void opensInStepWithRedDotVoiceItemJumpsAndBack() throws Exception {
        activity = LauncherTestSupport.launch().get();
        GlobalConfig.fullScreenSupport = false;
        ReleaseChannel.channel = ReleaseChannel.AP31;
        // An earlier run left an unfinished car-update download with the update service.
        Message exit = Message.obtain(null, 1);
        Bundle download = new Bundle();
        download.putString("downloadUrl", "http://127.0.0.1/update.bin");
        exit.setData(download);
        UpdateProcessManager.getInstance(activity).mServiceMessenger.send(exit);
        idleMainLooper();

        statistics();
        open(1); // the filter's tag: message settings
        assertEquals("显示设置 [消息设置] 导航设置 | 1/3", state());
        assertTrue(statistics().contains("Launcher_Setting_MessageSettings"));
        assertTrue("the update service's answer lights the dot", redDot(0));

        statistics();
        click(2);
        assertEquals("显示设置 消息设置 [导航设置] | 2/3", state());
        assertTrue(statistics().contains("Launcher_Setting_NavigationSettings"));
        click(0);
        activity.sendToPage(10014, 303, null);
        assertEquals("显示设置 消息设置 [导航设置] | 2/3", state());
        activity.sendToPage(10014, 304, 1);
        assertEquals("显示设置 [消息设置] 导航设置 | 1/3", state());

        // A car connects while Settings shows: the lists are rebuilt with the voice item (232).
        WLMuManager.getInstance(activity).getListener().onStateChanged(2, "30");
        idleMainLooper();
        assertEquals("[显示设置] 消息设置 导航设置 语音设置 | 0/4", state());
        assertNull("the display page shows", ((SettingPage) activity.getCurrentPageObj().getPage()).getSettingPageNaviView());
        click(3);
        // The car leaves (213): the voice item goes; the list marks the page the pager keeps.
        WLMuManager.getInstance(activity).getListener().onStateChanged(7, null);
        idleMainLooper();
        assertEquals("显示设置 消息设置 [导航设置] | 2/3", state());
        click(0);
        assertEquals("[显示设置] 消息设置 导航设置 | 0/3", state());
        // The reverse camera turns the message voice on while navigation settings show.
        click(2);
        MyPreferenceManager.getInstance(activity).setHintVoiceMode(false);
        for (int rvc = 1; rvc <= 2; rvc++) {
            ShadowLog.clear();
            WLMuManager.getInstance(activity).getListener().onDataReceive(
                    "{\"command\":{\"method\":\"onHuRVCState\",\"extData\":{\"rvcState\":" + rvc + "}}}");
            String navi = ShadowLog.getLogsForTag("OutCallNaviManager").toString();
            assertTrue(navi, navi.contains("naviSound") && navi.contains("enable=" + (rvc == 2)));
        }
        assertTrue(MyPreferenceManager.getInstance(activity).getHintVoiceMode());

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idleMainLooper();
        assertEquals(1, activity.getCurrentPagePosition());
    }

    @Test
    public void fullScreenBuildJumpsAndSurvivesCarConnectingAndLeaving() {
        activity = LauncherTestSupport.launch().get();
        // Full-screen builds have no display item, so the jumps find navigation at position 1.
        open(3);
        assertEquals("消息设置 [导航设置] | 1/2", state());
        click(0);
        activity.sendToPage(10014, 303, null);
        assertEquals("消息设置 [导航设置] | 1/2", state());
        click(0);
        assertEquals("[消息设置] 导航设置 | 0/2", state());
        WLMuManager.getInstance(activity).getListener().onStateChanged(2, "30"); // 232 and 302
        idleMainLooper();
        WLMuManager.getInstance(activity).getListener().onStateChanged(7, null); // 302 and 213
        idleMainLooper();
        assertEquals(10014, activity.getCurrentPagePosition());
        assertEquals("[消息设置] 导航设置 | 0/2", state());

        // Opened while connected it has the voice item, which still opens after the car left.
        WLMuManager.getInstance(activity).getListener().onStateChanged(2, "30");
        idleMainLooper();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idleMainLooper();
        open(3);
        WLMuManager.getInstance(activity).getListener().onStateChanged(7, null);
        idleMainLooper();
        click(2);
        assertEquals("消息设置 导航设置 [语音设置] | 2/3", state());
    }
}
