/*
 * Stand-in for the web APIs the launcher calls (not the real services): one small HTTP server that
 * answers weather, today's limit number, the limit-city list, the user's cars, the limit-line query,
 * the new signed weather API, the contact upload/searches, and the static traffic map (a plain
 * placeholder PNG drawn in code). Every answer is computed from the request and the data file
 * stubs/webapi/data.json (cities with coordinates, weather, limit rules, users, WeChat contacts).
 *
 * A plain socket server, because the JDK's HttpServer refuses the raw '[' '{' of the limit-line query.
 */
package com.ellaza.webapi;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sansec.engine.whiteboxsdk.StringInstallUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Serves local HTTP answers for weather, traffic limits, a user's cars, a static traffic picture
 * and voice-assistant contact searches, all built from a JSON data file read once in the
 * constructor. A daemon thread accepts loopback connections and hands each one to a pooled daemon
 * thread, where serve reads the request line, the headers and a body of content-length bytes.
 * route then picks a handler by method and path, and a RuntimeException from a handler becomes a
 * 500 reply. The uploaded contacts are the only state that requests change, and every access to
 * them is synchronized on the list. Every reply closes its connection.
 */
public final class WebApiServer {

    /** The data file, relative to the project root (the working directory of builds and runs). */
    public static final String DEFAULT_DATA = "stubs/webapi/data.json";
    /** Nearest city counts within this distance, in metres. */
    private static final double MAX_CITY_DISTANCE = 100 * 1000;
    /** A signed request's x-ts may differ from the server clock by this much. */
    private static final long MAX_TS_SKEW_MINUTES = 10;

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter HOUR = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:00");
    private static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String[] WEEKDAYS = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};

    private final ServerSocket serverSocket;
    private final ExecutorService pool;
    private final JsonObject data;
    /** The uploaded address book: name and phone of each contact. */
    private final List<JsonObject> contacts = Collections.synchronizedList(new ArrayList<JsonObject>());
    private volatile PublicKey signKey;

    private WebApiServer(int port, File dataFile) throws IOException {
        String text = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8);
        data = JsonParser.parseString(text).getAsJsonObject();
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "webapi-conn");
            t.setDaemon(true);
            return t;
        });
        Thread accept = new Thread(this::acceptLoop, "webapi-accept");
        accept.setDaemon(true);
        accept.start();
    }

    /** Starts the server on 127.0.0.1 (port 0: any free port) with the default data file. */
    public static WebApiServer start(int port) throws IOException {
        return start(port, new File(DEFAULT_DATA));
    }

    public static WebApiServer start(int port, File dataFile) throws IOException {
        WebApiServer server = new WebApiServer(port, dataFile);
        log("listening on http://127.0.0.1:" + server.getPort() + " with " + dataFile);
        return server;
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        pool.shutdownNow();
    }

    // ---------------------------------------------------------------- HTTP

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                pool.execute(() -> serve(socket));
            } catch (IOException e) {
                // closed by stop()
            } catch (RuntimeException e) {
                // pool shut down while accepting
            }
        }
    }

    private void serve(Socket s) {
        try (Socket socket = s) {
            socket.setSoTimeout(10000);
            InputStream in = new BufferedInputStream(socket.getInputStream());
            String requestLine = readLine(in);
            if (requestLine == null || requestLine.isEmpty()) {
                return;
            }
            Map<String, String> headers = new HashMap<>();
            String line;
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                int c = line.indexOf(':');
                if (c > 0) {
                    headers.put(line.substring(0, c).trim().toLowerCase(Locale.ROOT), line.substring(c + 1).trim());
                }
            }
            byte[] body = new byte[0];
            if (headers.containsKey("content-length")) {
                body = new byte[Integer.parseInt(headers.get("content-length"))];
                int off = 0;
                while (off < body.length) {
                    int n = in.read(body, off, body.length - off);
                    if (n < 0) {
                        break;
                    }
                    off += n;
                }
            }
            String[] parts = requestLine.split(" ");
            String method = parts[0];
            String target = parts.length > 1 ? parts[1] : "/";
            int q = target.indexOf('?');
            String path = q >= 0 ? target.substring(0, q) : target;
            String rawQuery = q >= 0 ? target.substring(q + 1) : "";
            Reply reply;
            try {
                reply = route(method, path, rawQuery, headers, body);
            } catch (RuntimeException e) {
                reply = json(500, error("code", 500, String.valueOf(e)));
            }
            log(method + " " + target + " -> " + reply.status);
            OutputStream out = socket.getOutputStream();
            String head = "HTTP/1.1 " + reply.status + " " + (reply.status == 200 ? "OK" : "Error") + "\r\n"
                    + "Content-Type: " + reply.type + "\r\n"
                    + "Content-Length: " + reply.body.length + "\r\n"
                    + "Connection: close\r\n\r\n";
            out.write(head.getBytes(StandardCharsets.UTF_8));
            out.write(reply.body);
            out.flush();
        } catch (IOException | RuntimeException e) {
            log("connection failed: " + e);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) >= 0 && b != '\n') {
            if (b != '\r') {
                buf.write(b);
            }
        }
        if (b < 0 && buf.size() == 0) {
            return null;
        }
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }

    private Reply route(String method, String path, String rawQuery, Map<String, String> headers, byte[] body) {
        Map<String, String> params = parseQuery(rawQuery, false);
        if ("POST".equals(method) && "/aitalk/v1/phonebook/upload".equals(path)) {
            return uploadContacts(new String(body, StandardCharsets.UTF_8));
        }
        if (!"GET".equals(method)) {
            return json(405, error("code", 405, "method not allowed"));
        }
        switch (path) {
            case "/weather/v1/forecast":
                return legacyWeather(params);
            case "/weather/v2/now":
                return newWeather(params, rawQuery, headers);
            case "/limit/v1/today":
                return todayLimit(params);
            case "/limit/v1/cities":
                return limitCities();
            case "/user/v1/detail":
                return userDetail(params);
            case "/limitline/p1/getlimitInfoList":
                return limitLine(params);
            case "/client/staticmap02/drive":
                return staticMap(params);
            case "/aitalk/v1/phonebook/search":
                return searchContacts(params);
            case "/aitalk/v1/wechat/search":
                return searchWechat(params);
            default:
                return json(404, error("code", 404, "no such path"));
        }
    }

    // ---------------------------------------------------------------- weather

    /** The legacy weather: current weather, a three-day forecast with indices, location, publish date. */
    private Reply legacyWeather(Map<String, String> p) {
        if (!"daily".equals(p.get("periodType"))) {
            return json(400, error("code", 400, "periodType must be daily"));
        }
        JsonObject city = cityOf(p);
        if (city == null) {
            return json(404, error("code", 404, "no city here"));
        }
        JsonObject w = city.getAsJsonObject("weather");
        LocalDateTime now = LocalDateTime.now();
        JsonObject current = new JsonObject();
        current.addProperty("temperature", str(w, "temperature"));
        current.addProperty("time", now.format(HOUR));
        current.addProperty("weather", str(w, "weather"));
        current.addProperty("windDirection", str(w, "windDirection"));
        current.addProperty("windPower", str(w, "windPower"));
        JsonArray forecast = new JsonArray();
        JsonArray days = w.getAsJsonArray("forecast");
        for (int i = 0; i < days.size(); i++) {
            JsonObject d = days.get(i).getAsJsonObject();
            JsonObject f = new JsonObject();
            f.addProperty("time", now.toLocalDate().plusDays(i).format(DAY));
            f.addProperty("temperature", str(d, "low") + "~" + str(d, "high"));
            f.addProperty("weather", str(d, "weather"));
            f.addProperty("windDirection", str(d, "windDirection"));
            f.addProperty("windPower", str(d, "windPower"));
            f.add("indices", d.has("indices") ? d.get("indices") : new JsonArray());
            forecast.add(f);
        }
        JsonObject location = new JsonObject();
        location.addProperty("adminname", str(city, "name"));
        location.addProperty("adcode", str(city, "code"));
        location.addProperty("lon", city.get("lon").getAsDouble());
        location.addProperty("lat", city.get("lat").getAsDouble());
        JsonObject out = new JsonObject();
        out.add("currentWeather", current);
        out.add("forecast", forecast);
        out.add("location", location);
        out.addProperty("publishDate", now.format(HOUR));
        return json(200, out);
    }

    /** The new weather API: the request must carry a valid whitebox signature (x-sign). */
    private Reply newWeather(Map<String, String> p, String rawQuery, Map<String, String> h) {
        String refused = checkSign(rawQuery, h);
        if (refused != null) {
            return json(401, error("code", 401, refused));
        }
        JsonObject city = cityOf(p);
        if (city == null) {
            return json(404, error("code", 404, "no city here"));
        }
        JsonObject w = city.getAsJsonObject("weather");
        JsonObject today = w.getAsJsonArray("forecast").get(0).getAsJsonObject();
        JsonObject d = new JsonObject();
        d.addProperty("city", str(city, "name"));
        d.addProperty("cityCode", str(city, "code"));
        d.addProperty("weather", str(w, "weather"));
        d.addProperty("temperature", str(w, "temperature"));
        d.addProperty("tempMin", str(today, "low"));
        d.addProperty("tempMax", str(today, "high"));
        d.addProperty("windDirection", str(w, "windDirection"));
        d.addProperty("windPower", str(w, "windPower"));
        d.addProperty("humidity", str(w, "humidity"));
        d.addProperty("aqi", str(w, "aqi"));
        d.addProperty("quality", str(w, "quality"));
        d.addProperty("updateTime", LocalDateTime.now().format(HOUR));
        JsonObject out = new JsonObject();
        out.addProperty("code", 200);
        out.addProperty("message", "ok");
        out.add("data", d);
        return json(200, out);
    }

    /** Null when the x- headers are valid, else the reason. Rebuilds the string the client signed. */
    private String checkSign(String rawQuery, Map<String, String> h) {
        String apiKey = h.get("x-apikey");
        if (apiKey == null || !apiKey.equals(str(data.getAsJsonObject("apiKeys"), "weather"))) {
            return "bad x-apikey";
        }
        String ts = h.get("x-ts");
        if (h.get("x-v") == null || h.get("x-cid") == null || ts == null || h.get("x-sign") == null) {
            return "missing x- headers";
        }
        try {
            LocalDateTime t = LocalDateTime.parse(ts, TS);
            if (Math.abs(ChronoUnit.MINUTES.between(t, LocalDateTime.now())) > MAX_TS_SKEW_MINUTES) {
                return "x-ts out of range";
            }
        } catch (RuntimeException e) {
            return "bad x-ts";
        }
        // headers first, then the lower-cased query, sorted by key, "k=v" joined with '&'
        Map<String, String> signed = new TreeMap<>();
        signed.put("x-apikey", apiKey);
        signed.put("x-v", h.get("x-v"));
        signed.put("x-cid", h.get("x-cid"));
        signed.put("x-ts", ts);
        signed.putAll(parseQuery(rawQuery.toLowerCase(), true));
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : signed.entrySet()) {
            sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        sb.setLength(sb.length() - 1);
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            Signature verifier = Signature.getInstance("SHA256withRSA");
            verifier.initVerify(signKey());
            verifier.update(hex(digest).getBytes(StandardCharsets.UTF_8));
            if (!verifier.verify(Base64.getDecoder().decode(h.get("x-sign")))) {
                return "bad x-sign";
            }
        } catch (Exception e) {
            return "bad x-sign: " + e;
        }
        return null;
    }

    private PublicKey signKey() throws Exception {
        if (signKey == null) {
            String secret = str(data.getAsJsonObject("whitebox"), "secretKey");
            signKey = KeyFactory.getInstance("RSA").generatePublic(StringInstallUtil.publicKeySpec(secret));
        }
        return signKey;
    }

    // ---------------------------------------------------------------- traffic limit

    /** Today's limit as a '|' line: date|weekday|city|code|type|time|area|vehicles|rule|number. */
    private Reply todayLimit(Map<String, String> p) {
        JsonObject city = cityByName(p.get("city"));
        if (city == null) {
            return text(404, "no such city");
        }
        LocalDate today = LocalDate.now();
        JsonObject limit = city.getAsJsonObject("limit");
        String number = limitNumber(limit, today);
        String[] f = {
                today.format(DAY),
                WEEKDAYS[today.getDayOfWeek().getValue() - 1],
                str(city, "name"),
                str(city, "code"),
                "尾号限行",
                limit == null ? "" : str(limit, "time"),
                limit == null ? "" : str(limit, "area"),
                "机动车",
                limit != null && limit.has("oddEven") ? "单双号" : "按星期",
                number,
        };
        return text(200, String.join("|", f));
    }

    private Reply limitCities() {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("cities")) {
            JsonObject c = e.getAsJsonObject();
            if (c.has("limit")) {
                JsonObject item = new JsonObject();
                item.addProperty("cityName", str(c, "name"));
                item.addProperty("cityCode", str(c, "code"));
                list.add(item);
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("status", 200);
        out.add("data", list);
        return json(200, out);
    }

    /** The user's cars by login token. */
    private Reply userDetail(Map<String, String> p) {
        String token = p.get("token");
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (token != null && token.equals(str(u, "token"))) {
                JsonObject d = new JsonObject();
                d.addProperty("userId", str(u, "userId"));
                d.add("carInfo", u.getAsJsonArray("cars"));
                JsonObject out = new JsonObject();
                out.addProperty("code", 200);
                out.addProperty("msg", "成功");
                out.add("data", d);
                return json(200, out);
            }
        }
        return json(200, error("code", 401, "token无效"));
    }

    /** Whether each plate is limited today and tomorrow in its city. */
    private Reply limitLine(Map<String, String> p) {
        if (!str(data.getAsJsonObject("apiKeys"), "limitline").equals(p.get("apiKey"))) {
            return json(200, error("status", 403, "apiKey无效"));
        }
        JsonArray query;
        try {
            query = JsonParser.parseString(p.get("limitInfoReuest")).getAsJsonArray();
        } catch (RuntimeException e) {
            return json(200, error("status", 400, "limitInfoReuest无效"));
        }
        LocalDate today = LocalDate.now();
        JsonArray info = new JsonArray();
        for (JsonElement e : query) {
            JsonObject q = e.getAsJsonObject();
            JsonObject city = cityByCode(str(q, "cityCode"));
            if (city == null) {
                return json(200, error("status", 404, "城市不支持"));
            }
            String plate = str(q, "number");
            JsonObject limit = city.getAsJsonObject("limit");
            JsonObject item = new JsonObject();
            item.addProperty("cityCode", str(city, "code"));
            item.addProperty("cityName", str(city, "name"));
            item.addProperty("number", plate);
            item.addProperty("todayLimit", isLimited(limit, today, plate) ? "限行" : "不限行");
            item.addProperty("tomorrowLimit", isLimited(limit, today.plusDays(1), plate) ? "限行" : "不限行");
            info.add(item);
        }
        JsonObject out = new JsonObject();
        out.addProperty("status", 200);
        out.add("info", info);
        return json(200, out);
    }

    /** "1和6", "单", "双" or "不限行" for one city and day. */
    private static String limitNumber(JsonObject limit, LocalDate day) {
        if (limit == null) {
            return "不限行";
        }
        if (limit.has("oddEven") && limit.get("oddEven").getAsBoolean()) {
            return day.getDayOfMonth() % 2 == 1 ? "单" : "双";
        }
        JsonObject weekday = limit.getAsJsonObject("weekday");
        String key = String.valueOf(day.getDayOfWeek().getValue());
        return weekday != null && weekday.has(key) ? str(weekday, key) : "不限行";
    }

    /** The plate's last digit (a plate ending in a letter counts as 0) against the day's rule. */
    private static boolean isLimited(JsonObject limit, LocalDate day, String plate) {
        int digit = 0;
        for (int i = plate.length() - 1; i >= 0; i--) {
            if (Character.isDigit(plate.charAt(i))) {
                digit = plate.charAt(i) - '0';
                break;
            }
        }
        String number = limitNumber(limit, day);
        if (number.matches("\\d和\\d")) {
            return number.charAt(0) - '0' == digit || number.charAt(2) - '0' == digit;
        }
        if ("单".equals(number)) {
            return digit % 2 == 1;
        }
        if ("双".equals(number)) {
            return digit % 2 == 0;
        }
        return false;
    }

    // ---------------------------------------------------------------- static map

    /** A placeholder traffic picture: colour by speed, the car in the middle, a tick toward the heading. */
    private Reply staticMap(Map<String, String> p) {
        if (!str(data.getAsJsonObject("apiKeys"), "staticmap").equals(p.get("ak"))) {
            return json(403, error("code", 403, "ak无效"));
        }
        String center = p.get("center");
        String[] ll = center == null ? new String[0] : center.split(",");
        int speed;
        try {
            if (ll.length != 2) {
                throw new NumberFormatException(center);
            }
            Double.parseDouble(ll[0]);
            Double.parseDouble(ll[1]);
            speed = p.containsKey("speed") ? Integer.parseInt(p.get("speed")) : 0;
        } catch (NumberFormatException e) {
            return json(400, error("code", 400, "bad center or speed"));
        }
        int w = 320;
        int h = 240;
        // congested red, slow yellow, free-flowing green
        int bg = speed < 20 ? 0xE06666 : speed < 40 ? 0xF1C232 : 0x6AA84F;
        int[] px = new int[w * h];
        Arrays.fill(px, bg);
        fillRect(px, w, w / 2 - 8, h / 2 - 8, 16, 16, 0x1F3A93);
        int dx = 0;
        int dy = 0;
        String dir = p.get("direction") == null ? "N" : p.get("direction");
        switch (dir) {
            case "E": dx = 20; break;
            case "S": dy = 20; break;
            case "W": dx = -20; break;
            default: dy = -20; break;
        }
        fillRect(px, w, w / 2 - 4 + dx, h / 2 - 4 + dy, 8, 8, 0x1F3A93);
        return new Reply(200, "image/png", png(w, h, px));
    }

    private static void fillRect(int[] px, int w, int x, int y, int rw, int rh, int rgb) {
        for (int j = y; j < y + rh; j++) {
            for (int i = x; i < x + rw; i++) {
                if (i >= 0 && i < w && j >= 0 && j * w + i < px.length) {
                    px[j * w + i] = rgb;
                }
            }
        }
    }

    /** An RGB PNG of the pixels. */
    private static byte[] png(int w, int h, int[] px) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0); // filter: none
            for (int x = 0; x < w; x++) {
                int c = px[y * w + x];
                raw.write(c >> 16 & 0xFF);
                raw.write(c >> 8 & 0xFF);
                raw.write(c & 0xFF);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) {
            z.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'}, 0, 8);
        byte[] ihdr = {0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0};
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, body.length);
        out.write(t, 0, 4);
        out.write(body, 0, body.length);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16 & 0xFF);
        out.write(v >>> 8 & 0xFF);
        out.write(v & 0xFF);
    }

    // ---------------------------------------------------------------- voice assistant

    /** Stores the uploaded address book, a JSON array of {name, phone}; it replaces the previous one. */
    private Reply uploadContacts(String body) {
        JsonArray list;
        try {
            list = JsonParser.parseString(body).getAsJsonArray();
        } catch (RuntimeException e) {
            return json(400, error("code", 400, "body must be a JSON array"));
        }
        synchronized (contacts) {
            contacts.clear();
            for (JsonElement e : list) {
                JsonObject c = e.getAsJsonObject();
                JsonObject item = new JsonObject();
                item.addProperty("name", str(c, "name"));
                item.addProperty("phone", str(c, "phone"));
                contacts.add(item);
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("code", 200);
        out.addProperty("count", list.size());
        return json(200, out);
    }

    /** Uploaded contacts whose name occurs in the spoken text. */
    private Reply searchContacts(Map<String, String> p) {
        String text = p.get("text") == null ? "" : p.get("text");
        JsonArray found = new JsonArray();
        synchronized (contacts) {
            for (JsonObject c : contacts) {
                String name = str(c, "name");
                if (!name.isEmpty() && text.contains(name)) {
                    found.add(c);
                }
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("code", 200);
        out.addProperty("text", text);
        out.add("data", found);
        return json(200, out);
    }

    /** WeChat friends or groups (chatType "friend"/"group", empty for both) matching the keyword. */
    private Reply searchWechat(Map<String, String> p) {
        String type = p.get("chatType");
        String keyword = p.get("keyword") == null ? "" : p.get("keyword");
        JsonArray found = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("wechat")) {
            JsonObject c = e.getAsJsonObject();
            String name = str(c, "name");
            boolean typeOk = type == null || type.isEmpty() || type.equals(str(c, "type"));
            if (typeOk && !keyword.isEmpty() && (name.contains(keyword) || keyword.contains(name))) {
                found.add(c);
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("code", 200);
        out.addProperty("keyword", keyword);
        out.add("data", found);
        return json(200, out);
    }

    // ---------------------------------------------------------------- data helpers

    /** The city named by "city", else the nearest to "lon"/"lat". */
    private JsonObject cityOf(Map<String, String> p) {
        if (p.get("city") != null) {
            return cityByName(p.get("city"));
        }
        try {
            double lon = Double.parseDouble(p.get("lon"));
            double lat = Double.parseDouble(p.get("lat"));
            JsonObject best = null;
            double bestDistance = MAX_CITY_DISTANCE;
            for (JsonElement e : data.getAsJsonArray("cities")) {
                JsonObject c = e.getAsJsonObject();
                double d = distance(lat, lon, c.get("lat").getAsDouble(), c.get("lon").getAsDouble());
                if (d <= bestDistance) {
                    bestDistance = d;
                    best = c;
                }
            }
            return best;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** By name; "北京" and "北京市" are the same city. */
    private JsonObject cityByName(String name) {
        if (name == null) {
            return null;
        }
        String n = name.endsWith("市") ? name.substring(0, name.length() - 1) : name;
        for (JsonElement e : data.getAsJsonArray("cities")) {
            String c = str(e.getAsJsonObject(), "name");
            if (c.equals(name) || c.equals(n + "市")) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject cityByCode(String code) {
        for (JsonElement e : data.getAsJsonArray("cities")) {
            if (str(e.getAsJsonObject(), "code").equals(code)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /**
     * Query parameters, percent-decoded as UTF-8 ('+' stays '+'). With signStyle the rules of the
     * signer apply: "a" or "a=" give a null value and "a=b=c" keeps "b".
     */
    private static Map<String, String> parseQuery(String rawQuery, boolean signStyle) {
        Map<String, String> map = new LinkedHashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return map;
        }
        for (String entity : rawQuery.split("&")) {
            if (signStyle) {
                if ("=".equals(entity.trim())) {
                    continue;
                }
                String[] kv = entity.split("=");
                map.put(decode(kv[0]), kv.length == 1 ? null : decode(kv[1]));
            } else {
                int eq = entity.indexOf('=');
                if (eq < 0) {
                    map.put(decode(entity), "");
                } else {
                    map.put(decode(entity.substring(0, eq)), decode(entity.substring(eq + 1)));
                }
            }
        }
        return map;
    }

    private static String decode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && isHex(s.charAt(i + 1)) && isHex(s.charAt(i + 2))) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                out.write(b, 0, b.length);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static boolean isHex(char c) {
        return Character.digit(c, 16) >= 0;
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }

    private static JsonObject error(String codeKey, int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty(codeKey, code);
        o.addProperty("msg", message);
        return o;
    }

    private static Reply json(int status, JsonObject body) {
        return new Reply(status, "application/json; charset=utf-8",
                GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply text(int status, String body) {
        return new Reply(status, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void log(String msg) {
        System.out.println("[WebApiServer] " + msg);
    }

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }
}
