package com.ellaza.wedrive.launcher;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.ImageView;

import com.saic.android.launcher.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/** The traffic map on the home page's traffic board, built from GPS fixes. */
@RunWith(RobolectricTestRunner.class)
public class TrafficMapTest {

    private static final double LON = 103.83417;
    private static final double LAT = 36.06138;
    /** About 100 m and 30 m of latitude. */
    private static final double FAR = 0.0009;
    private static final double NEAR = 0.00027;

    private PrintStream out;
    private final ByteArrayOutputStream serverLog = new ByteArrayOutputStream();
    private MainActivity activity;

    @Before
    public void setUp() {
        // the web-API server prints each request it answers; keep a copy
        out = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public synchronized void write(int b) {
                out.write(b);
                serverLog.write(b);
            }
        }, true));
        activity = LauncherTestSupport.launch().get();
    }

    @After
    public void tearDown() {
        System.setOut(out);
    }

    @Test
    public void gpsFixOnTrafficBoardShowsStaticMap() throws Exception {
        activity.snapToScreen(1);
        assertTrue(Configs.isDrawTMC);
        ImageView image = (ImageView) activity.findViewById(R.id.iv_map_traffic);
        assertNull(image.getDrawable());

        fix(LAT, 10f, 100f); // 36 km/h heading east
        waitForMaps(1);
        assertEquals("/client/staticmap02/drive?center=" + LON + "," + LAT
                + "&flag=5&direction=E&speed=36&ak=YOUR_TMC_API_KEY -> 200", maps().get(0));
        for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
            Thread.sleep(50);
            idleMainLooper();
        }
        assertNotNull(image.getDrawable());
    }

    @Test
    public void gpsInfoFromAnotherAppAsksTheMapToo() throws Exception {
        activity.snapToScreen(1);
        activity.sendBroadcast(new Intent("com.wedrive.action.COMMAND_SEND").putExtra("com.wedrive.extra.COMMAND_DATA",
                "{\"command\":{\"method\":\"notifyGpsInfo\",\"extData\":{\"longitude\":" + LON + ",\"latitude\":"
                        + LAT + ",\"time\":" + System.currentTimeMillis() + ",\"speed\":10,\"bearing\":100}}}"));
        idleMainLooper();
        waitForMaps(1);
    }

    @Test
    public void mapIsAskedBySpeedDistanceAndTimeTiers() throws Exception {
        fix(LAT, 5f, 0f); // the navigation screen: no map
        activity.snapToScreen(1);
        fix(LAT + FAR, 5f, 0f); // below 40 km/h and more than 50 m away
        waitForMaps(1);
        fix(LAT + FAR + NEAR, 5f, 0f); // only 30 m on
        fix(LAT + 3 * FAR, 13.9f, 320f); // 50 km/h: distance does not count, 30 s have not passed
        assertMaps(1);
        age(31);
        fix(LAT + 4 * FAR, 13.9f, 320f);
        waitForMaps(2);
        age(31);
        fix(LAT + 5 * FAR, 19.5f, 200f); // 70 km/h needs 60 s
        assertMaps(2);
        age(61);
        fix(LAT + 6 * FAR, 19.5f, 200f);
        waitForMaps(3);
        age(61);
        fix(LAT + 7 * FAR, 25f, 270f); // 90 km/h needs 120 s
        assertMaps(3);
        age(121);
        fix(LAT + 8 * FAR, 25f, 270f);
        waitForMaps(4);
        List<String> maps = maps();
        assertTrue(maps.get(1), maps.get(1).contains("&direction=N&speed=50&"));
        assertTrue(maps.get(2), maps.get(2).contains("&direction=S&speed=70&"));
        assertTrue(maps.get(3), maps.get(3).contains("&direction=W&speed=90&"));

        age(200); // offline: nothing is sent
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        fix(LAT + 9 * FAR, 25f, 270f);
        assertMaps(4);
    }

    /** A GPS fix (with a city in its extras) at the given latitude, speed in m/s and bearing. */
    private void fix(double lat, float speed, float bearing) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLongitude(LON);
        location.setLatitude(lat);
        location.setSpeed(speed);
        location.setBearing(bearing);
        Bundle extras = new Bundle();
        extras.putString("city", "兰州市");
        location.setExtras(extras);
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(1)); // fixes come a second apart
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idleMainLooper();
    }

    /** Moves the time of the last map request back by the given seconds. */
    private void age(int seconds) throws Exception {
        Field field = MainActivity.class.getDeclaredField("getTMCTime");
        field.setAccessible(true);
        field.setLong(activity, field.getLong(activity) - seconds * 1000L);
    }

    /** The static-map requests the server answered, oldest first. */
    private List<String> maps() {
        List<String> list = new ArrayList<String>();
        String log = serverLog.toString();
        for (String line : log.substring(0, log.lastIndexOf('\n') + 1).split("\n")) { // whole lines
            int at = line.indexOf("/client/staticmap02/drive");
            if (at >= 0) {
                list.add(line.substring(at).trim());
            }
        }
        return list;
    }

    private void waitForMaps(int n) throws InterruptedException {
        for (int i = 0; i < 100 && maps().size() < n; i++) {
            Thread.sleep(50);
            idleMainLooper();
        }
        assertEquals(n, maps().size());
    }

    /** No more than n requests, also after a moment for one still on its way. */
    private void assertMaps(int n) throws InterruptedException {
        Thread.sleep(300);
        idleMainLooper();
        assertEquals(maps().toString(), n, maps().size());
    }
}
