/*
 * Tests the home page's weather line, today's limit number and the spoken notices by launching
 * MainActivity with chosen settings, feeding it network fixes with a city name in their extras,
 * and waiting for the local web-API server's answers to reach the main thread. Results are read
 * from TextViews, dialogs, files the activity writes and log lines: WeatherProvider and
 * TodayLimtNumProvider for requests, weather for page messages and AitalkManager for speech. Some
 * tests skip the network and call the activity's listeners and callback directly with built
 * answers. start() resets statics per test, and several tests wait for pending speech before
 * ending so it is not counted in the next.
 */
package com.ellaza.wedrive.launcher;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.widget.TextView;

import com.ellaza.android.model.ProviderResult;
import com.ellaza.wedrive.launcher.model.WeatherInfo;
import com.saic.android.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/** Weather (legacy and new path), today's limit number and the spoken limit notice. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

    /**
     * Exact sentences expected back for these cities, compared with both the text view and speech.
     */
    private static final String BEIJING = "北京市今天晴，16到28度，当前气温26度，南风3级。";
    private static final String LANZHOU = "兰州市今天晴，10到24度，当前气温20度，西北风3级。";

    @Test
    public void legacyWeatherIsAskedOnceShownAndRenewed() throws Exception {
        MainActivity activity = start(false, true, null);
        fix(activity, 116.40739, 39.90420, "北京市");
        waitFor(() -> BEIJING.equals(text(activity, R.id.tv_map_weather)), "weather on page 1");
        waitFor(() -> spoken().contains(BEIJING), "weather spoken");
        // One getWeatherData line is logged per request, so this counts requests made.
        assertEquals(1, count("WeatherProvider", "getWeatherData"));

        fix(activity, 116.40739, 39.90420, "北京市"); // same city within the hour: no new request
        assertEquals(1, count("WeatherProvider", "getWeatherData"));
        fix(activity, 117.2, 39.13333, "天津市"); // a new city asks again
        waitFor(() -> text(activity, R.id.tv_map_weather).startsWith("天津市今天多云"), "new city's weather");
        assertEquals(2, count("WeatherProvider", "getWeatherData"));

        Field last = MainActivity.class.getDeclaredField("lastUpdateWeather"); // an hour later
        last.setAccessible(true);
        // 61 minutes back puts the last update past the hour, so the same city asks again.
        last.setLong(activity, System.currentTimeMillis() - 61 * 60 * 1000L);
        fix(activity, 117.2, 39.13333, "天津市");
        // Checked without waiting: the request is already logged when fix() returns.
        assertEquals(3, count("WeatherProvider", "getWeatherData"));
        // its answer is spoken here, not in the next test
        waitFor(() -> spoken().stream().filter(s -> s.startsWith("天津市")).count() == 2, "renewed weather spoken");
    }

    @Test
    public void legacyWeatherFailureRetriesAtOnceOrAfterSixtySeconds() throws Exception {
        MainActivity activity = start(false, true, null);
        fix(activity, 109.5, 18.25, "三亚市"); // no weather here: the server answers 404
        // The WeatherProvider log holds "failed" once per failed answer.
        waitFor(() -> count("WeatherProvider", "failed") == 1, "first failure");
        assertEquals("天气获取失败", text(activity, R.id.tv_map_weather));
        fix(activity, 109.5, 18.25, "三亚市"); // no weather yet: the next fix asks at once
        waitFor(() -> count("WeatherProvider", "failed") == 2, "second failure");

        fix(activity, 116.40739, 39.90420, "北京市");
        waitFor(() -> BEIJING.equals(text(activity, R.id.tv_map_weather)), "weather");
        fix(activity, 109.5, 18.25, "三亚市"); // failure with weather shown: held back 60 s
        waitFor(() -> count("WeatherProvider", "failed") == 3, "third failure");
        fix(activity, 116.40739, 39.90420, "北京市");
        // Still four: within 60 s of the third failure this fix makes no request.
        assertEquals(4, count("WeatherProvider", "getWeatherData"));
        // Advancing the main looper 60 s ends the hold, so the next fix makes the fifth request.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(60));
        fix(activity, 116.40739, 39.90420, "北京市");
        assertEquals(5, count("WeatherProvider", "getWeatherData"));
        waitFor(() -> spoken().size() == 3, "renewed weather spoken"); // before the next test starts
    }

    @Test
    public void newWeatherIsSignedCachedShownAndSpoken() throws Exception {
        // New path: the sentence gains an air-quality clause and no legacy request is made.
        MainActivity activity = start(true, true, null);
        fix(activity, 116.40739, 39.90420, "北京市");
        String expected = "北京市今天晴，16到28度，当前气温26度，南风3级，空气质量良。";
        waitFor(() -> expected.equals(text(activity, R.id.tv_map_weather)), "weather on page 1");
        waitFor(() -> spoken().contains(expected), "weather spoken");
        // MainActivity's callback sends 218 (requesting) to page 1, then 1 with the bean
        List<String> states = messages("weather", "onWeather");
        assertTrue(states.toString(), states.get(0).equals("onWeatherRequesting")
                && states.get(1).startsWith("onWeatherNotify"));
        // The new path caches its answer in weatherNew under the app's files directory.
        String cache = new String(Files.readAllBytes(new File(activity.getFilesDir(), "weatherNew").toPath()),
                StandardCharsets.UTF_8);
        assertTrue(cache, cache.contains("北京市"));
        assertEquals(0, count("WeatherProvider", "getWeatherData"));
    }

    @Test
    public void newWeatherErrorsReachHomePage() {
        // without the location permission: 217
        MainActivity noLocation = start(true, false, null);
        assertEquals("无定位信息，暂时无法获取天气", text(noLocation, R.id.tv_map_weather));
        // offline: 219
        Application app = RuntimeEnvironment.getApplication();
        // Set on the shared application before the second start, so only that launch is offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity offline = start(true, true, null);
        assertEquals("天气获取失败", text(offline, R.id.tv_map_weather));
    }

    @Test
    public void limitNumberReachesHomePage() throws Exception {
        MainActivity activity = start(false, true, null);
        fix(activity, 103.83417, 36.06138, "兰州市"); // odd and even days in the data file
        // Odd days expect 单号 and even days 双号.
        String number = LocalDate.now().getDayOfMonth() % 2 == 1 ? "单号" : "双号";
        waitFor(() -> ("今日限行：" + number).equals(text(activity, R.id.tv_map_limit)), "limit number");
    }

    @Test
    public void limitNumberFormats() {
        // These checks call todayLimtNumListener directly, so no fix or server answer is needed.
        MainActivity activity = LauncherTestSupport.launch().get();
        // Nine "|" separated fields; only the ninth varies: "3和8" shows as is, "单" becomes "单号"
        // and "不限行" stays.
        String head = "2026-01-01|星期四|北京市|110100|尾号限行|07:00-20:00|五环|机动车|按星期|";
        String[][] cases = {{head + "3和8", "3和8"}, {head + "单", "单号"}, {head + "不限行", "不限行"}};
        for (String[] c : cases) {
            activity.todayLimtNumListener.onProviderResponse(200, 0, result(c[0]));
            assertEquals("今日限行：" + c[1], text(activity, R.id.tv_map_limit));
        }
        activity.todayLimtNumListener.onProviderResponse(200, 0, result("a|b|c|d|e|f|g|h|4和9")); // field 9 missing
        activity.todayLimtNumListener.onProviderResponse(200, 1, result(head + "4和9")); // failed answer
        // Neither bad answer changes the line, which keeps the last case's value.
        assertEquals("今日限行：不限行", text(activity, R.id.tv_map_limit));
    }

    @Test
    public void limitNoticeIsSpokenAfterWeather() throws Exception {
        MainActivity activity = start(false, true, "token-10001"); // 京A12345
        // Written two days old so the cache is fetched again; afterwards it must hold 兰州市 and a
        // new updatetime.
        File cache = new File(activity.getFilesDir(), "limitCity");
        long stale = System.currentTimeMillis() - 2 * 24 * 3600 * 1000L;
        Files.write(cache.toPath(), ("{\"updatetime\":" + stale + ",\"data\":[]}").getBytes(StandardCharsets.UTF_8));
        fix(activity, 103.83417, 36.06138, "兰州市");
        waitFor(() -> spoken().stream().anyMatch(s -> s.contains("您尾号")), "limit notice");
        // 兰州市 limits odd plates on odd days; the plate ends in 5
        LocalDate today = LocalDate.now();
        // t and m say whether today and tomorrow are odd days. Example: on the 31st the next day
        // is the 1st, both odd, so the wording is 今明两天.
        boolean t = today.getDayOfMonth() % 2 == 1;
        boolean m = today.plusDays(1).getDayOfMonth() % 2 == 1;
        String when = t && m ? "今明两天" : t ? "今天" : "明天";
        // Exactly one utterance: the weather sentence with the limit notice appended.
        assertEquals(Arrays.asList(LANZHOU + "您尾号4 5的爱车" + when + "限行，请您留意"), spoken());
        String saved = new String(Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_8);
        assertTrue(saved, saved.contains("兰州市") && !saved.contains("\"updatetime\":" + stale));
    }

    @Test
    public void limitNoticeFallsBackToDialogOrWeather() throws Exception {
        MainActivity activity = start(false, true, null);
        // Stamped with the current time so the list is used as is; it names three cities with
        // their codes.
        Files.write(new File(activity.getFilesDir(), "limitCity").toPath(), ("{\"updatetime\":"
                + System.currentTimeMillis() + ",\"data\":[{\"cityName\":\"天津市\",\"cityCode\":\"120100\"},"
                + "{\"cityName\":\"北京市\",\"cityCode\":\"110100\"},{\"cityName\":\"成都市\",\"cityCode\":\"510100\"}]}")
                .getBytes(StandardCharsets.UTF_8));
        fix(activity, 103.83417, 36.06138, "兰州市"); // fresh cache without 兰州市: weather alone
        waitFor(() -> spoken().contains(LANZHOU), "weather alone");
        assertEquals(0, count("TodayLimtNumProvider", "request 201"));

        fix(activity, 117.2, 39.13333, "天津市"); // listed, not logged in: car-limit dialog
        // Two weather utterances so far; the dialog comes instead of a limit notice.
        waitFor(() -> spoken().size() == 2, "weather");
        assertCarLimitDialog();
        login("token-10004"); // a user without a car
        fix(activity, 116.40739, 39.90420, "北京市");
        // Waits on the dialog itself before checking its text.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), "dialog");
        assertCarLimitDialog();
        login("token-10003"); // a car without a plate: weather alone
        fix(activity, 104.06476, 30.57020, "成都市");
        waitFor(() -> spoken().size() == 4, "weather");
        assertTrue(spoken().get(3), spoken().get(3).startsWith("成都市今天阴"));
        // No utterance in the whole run holds the limit-notice phrase.
        for (String s : spoken()) {
            assertFalse(s, s.contains("您尾号"));
        }
    }

    @Test
    public void limitLineAnswerWording() throws Exception {
        MainActivity activity = start(false, true, null);
        // Each case is today's value, tomorrow's value and the expected wording; only limited days
        // are named.
        String[][] cases = {{"限行", "限行", "今明两天"}, {"限行", "不限行", "今天"}, {"不限行", "限行", "明天"}};
        for (String[] c : cases) {
            // Called directly with a built response, so no network is used; null stands for the
            // call.
            activity.callback.onResponse(null, answer(200, c[0], c[1]));
            idleMainLooper();
            assertEquals("您尾号4 5的爱车" + c[2] + "限行，请您留意", spoken().get(spoken().size() - 1));
        }
        activity.callback.onResponse(null, answer(200, "不限行", "不限行")); // no weather: nothing
        activity.callback.onResponse(null, answer(403, "限行", "限行"));
        idleMainLooper();
        // Only the three cases spoke; neither the no-limit answer nor status 403 added an
        // utterance.
        assertEquals(3, spoken().size());

        WeatherInfo weather = new WeatherInfo(); // with weather shown, an unusable answer speaks it alone
        weather.setWeatherIcon("晴");
        Field wi = MainActivity.class.getDeclaredField("wi");
        wi.setAccessible(true);
        // Setting the private weather field makes weather count as shown.
        wi.set(activity, weather);
        // An empty info list and a body that isn't JSON, both with HTTP 200 from response().
        for (String body : new String[]{"{\"status\":200,\"info\":[]}", "busy"}) {
            activity.callback.onResponse(null, response(body));
            idleMainLooper();
        }
        assertEquals(Arrays.asList("今天晴。", "今天晴。"), spoken().subList(3, spoken().size()));
    }

    // ------------------------------------------------------------------ helpers

    /** LauncherTestSupport.launch() with the weather path chosen before onCreate and an optional login. */
    private static MainActivity start(boolean newWeather, boolean location, String token) {
        // Same order as LauncherTestSupport.launch(); the flag is set after the reset so it isn't
        // undone, and before the activity is built.
        LauncherTestSupport.resetStatics();
        GlobalConfig.newWeatherSupport = newWeather;
        LauncherTestSupport.startServer();
        ShadowLog.clear();
        Application app = RuntimeEnvironment.getApplication();
        for (String p : LauncherTestSupport.USER_PERMISSIONS) {
            // Every user permission is granted except ACCESS_FINE_LOCATION when location is false.
            if (location || !p.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                shadowOf(app).grantPermissions(p);
            }
        }
        // the first-run guide was seen, so dialogs show at once
        app.getSharedPreferences("wedrive_launcher", Context.MODE_PRIVATE).edit().putBoolean("SharedPreMask", true).commit();
        // The login file exists before the activity is built.
        if (token != null) {
            login(token);
        }
        LauncherTestSupport.registerServices(app);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleMainLooper();
        return activity;
    }

    private static void login(String token) {
        // Overwritten on each call; the user id is token.substring(6), so token-10001 gives 10001.
        File file = new File(Environment.getExternalStorageDirectory(), "WeDrive/wedrive.properties");
        file.getParentFile().mkdirs();
        try {
            Files.write(file.toPath(), ("WeDrive_Login_User_ID=" + token.substring(6) + "\nWeDrive_Login_Token="
                    + token + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A network fix with the city in its extras, delivered by the framework's location manager. */
    private static void fix(MainActivity activity, double lon, double lat, String city) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLongitude(lon);
        location.setLatitude(lat);
        Bundle extras = new Bundle();
        extras.putString("city", city);
        location.setExtras(extras);
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(1)); // fixes come a second apart
        // Stamped after the one-second advance so both times reflect the advanced clock.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        location.setTime(System.currentTimeMillis());
        // Hands the fix to the LocationManager's listeners; the idle runs what they post.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idleMainLooper();
    }

    private static void assertCarLimitDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        // After comparing with pop_car_limit_content the dialog is dismissed, so a later
        // isShowing() check needs a new dialog.
        String content = ((TextView) dialog.findViewById(R.id.tv_pop_content)).getText().toString();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.pop_car_limit_content), content);
        dialog.dismiss();
        idleMainLooper();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<String> messages(String tag, String prefix) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).filter(m -> m.startsWith(prefix))
                .collect(Collectors.toList());
    }

    private static int count(String tag, String part) {
        // Counts lines under tag whose message contains part anywhere.
        return (int) ShadowLog.getLogsForTag(tag).stream().filter(item -> item.msg.contains(part)).count();
    }

    /** What the speech engine was asked to say, oldest first. */
    private static List<String> spoken() {
        // Keeps the text after the first ": " of each speak( line, in log order.
        return messages("AitalkManager", "speak(").stream().map(m -> m.substring(m.indexOf(": ") + 2))
                .collect(Collectors.toList());
    }

    private static ProviderResult result(String body) {
        // Only the body is set; status and error code reach the listener as separate arguments.
        ProviderResult result = new ProviderResult();
        result.setResponseStr(body);
        return result;
    }

    /** A limit-line answer for 京A12345. */
    private static Response answer(int status, String today, String tomorrow) {
        // The JSON status varies per call while the HTTP code from response() is always 200.
        return response("{\"status\":" + status + ",\"info\":[{\"number\":\"京A12345\",\"todayLimit\":\""
                + today + "\",\"tomorrowLimit\":\"" + tomorrow + "\"}]}");
    }

    private static Response response(String body) {
        return new Response.Builder().request(new Request.Builder().url("http://127.0.0.1/").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.get("application/json"), body)).build();
    }

    private static void waitFor(BooleanSupplier condition, String what) throws InterruptedException {
        // Up to 100 polls 50 ms apart, about five seconds, idling the main looper each time so
        // answers from the server thread are delivered.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idleMainLooper();
        }
        // Fails with the given description if the condition never held.
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
        Thread.sleep(50); // what the answer posts to the main thread
        idleMainLooper();
    }
}
