package shopstub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Stand-in for the shop server the app talks to (the real one can't be had here). It serves the
 * endpoints the app calls on a free loopback port, with users, SMS codes and tokens kept in memory.
 * Home content, the my-page advertising, the latest version and the seeded users come from
 * shop-data.json beside it ("{base}" there stands for this server; its img/ pictures are made here). The SMS gateway is a stand-in too: regCaptcha prints the code it makes
 * and smsCode(phone) lets a run read it. Answers are {errno, errmsg, data}; errno 501: not logged in.
 */
public class ShopServer {
    public static final String TOKEN_HEADER = "X-Token";
    private final JsonObject data;
    private final Map<String, JsonObject> users = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> tokenUsers = new HashMap<>();
    private final Map<String, Long> tokenExpiry = new HashMap<>();
    private final Map<String, Integer> requestCounts = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final long tokenLifetime;
    private HttpServer http;

    public ShopServer() {
        data = JsonParser.parseReader(new InputStreamReader(ShopServer.class.getResourceAsStream("shop-data.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        tokenLifetime = data.get("tokenLifetime").getAsLong();
        for (JsonElement user : data.getAsJsonArray("users")) {
            users.put(user.getAsJsonObject().get("mobile").getAsString(), user.getAsJsonObject());
        }
    }

    public ShopServer start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    /** Base URL for APIs.debugApi. */
    public String base() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** How many requests this path has had. */
    public synchronized int requestCount(String path) {
        return requestCounts.getOrDefault(path, 0);
    }

    /** The latest version the server offers (mutable: a run may change it). */
    public JsonObject latestVersion() {
        return data.getAsJsonObject("version");
    }

    /** The SMS gateway stand-in: the last code sent to this phone, or null. */
    public synchronized String smsCode(String phone) {
        return codes.get(phone);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        requestCounts.merge(path, 1, Integer::sum);
        Map<String, String> query = new HashMap<>();
        if (ex.getRequestURI().getRawQuery() != null) {
            for (String pair : ex.getRequestURI().getRawQuery().split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        if (path.startsWith("img/")) {
            send(ex, "image/png", placeholderImage(path));
            return;
        }
        String bodyText = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject body = bodyText.isBlank() ? new JsonObject() : JsonParser.parseString(bodyText).getAsJsonObject();
        String token = ex.getRequestHeaders().getFirst(TOKEN_HEADER);
        JsonObject answer;
        try {
            answer = route(path, query, body, token == null ? "" : token);
        } catch (RuntimeException e) {
            answer = fail(402, "参数错误");
        }
        send(ex, "application/json; charset=utf-8", new Gson().toJson(answer).replace("{base}", base()).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, String type, byte[] out) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    //the data file's pictures: one solid colour a path
    private static byte[] placeholderImage(String path) throws IOException {
        BufferedImage image = new BufferedImage(300, 150, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.45f, 0.85f));
        g.fillRect(0, 0, 300, 150);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private JsonObject route(String path, Map<String, String> query, JsonObject body, String token) {
        switch (path) {
            case "wx/home/newIndex":
                return ok(data.get("home"));
            case "wx/home/version": {
                JsonObject latest = data.getAsJsonObject("version").deepCopy();
                JsonObject answer = new JsonObject();
                answer.addProperty("newVersion", compareVersions(latest.get("versionName").getAsString(), query.getOrDefault("versionNum", "")) > 0);
                answer.add("version", latest);
                return ok(answer);
            }
            case "wx/auth/login": {
                JsonObject user = users.get(str(body, "mobile"));
                if (user == null || !user.get("password").getAsString().equals(str(body, "password"))) {
                    return fail(700, "账号或密码不正确");
                }
                return ok(login(user));
            }
            case "wx/auth/regCaptcha": {
                String mobile = str(body, "mobile");
                if (!mobile.matches("1\\d{10}")) {
                    return fail(401, "手机号格式不正确");
                }
                String code = String.format("%06d", random.nextInt(1_000_000));
                codes.put(mobile, code);
                System.out.println("[SMS stand-in] code for " + mobile + ": " + code);
                return ok(null);
            }
            case "wx/user/getUserByMobile": {
                JsonObject answer = new JsonObject();
                answer.addProperty("exist", users.containsKey(query.get("mobile")));
                return ok(answer);
            }
            case "wx/auth/register": {
                String mobile = str(body, "mobile");
                if (!takeCode(mobile, str(body, "code"))) {
                    return fail(703, "验证码错误");
                }
                if (users.containsKey(mobile)) {
                    return fail(705, "手机号已注册");
                }
                JsonObject user = new JsonObject();
                user.addProperty("mobile", mobile);
                user.addProperty("username", str(body, "username"));
                user.addProperty("password", str(body, "password"));
                user.addProperty("nickName", str(body, "username"));
                user.addProperty("avatar", "");
                user.addProperty("addTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                for (String records : new String[]{"orders", "collects", "footprints", "coupons"}) {
                    user.add(records, new JsonArray());
                }
                users.put(mobile, user);
                return ok(login(user));
            }
            case "wx/auth/reset": {
                String mobile = str(body, "mobile");
                if (!takeCode(mobile, str(body, "code"))) {
                    return fail(703, "验证码错误");
                }
                if (!users.containsKey(mobile)) {
                    return fail(704, "手机号未注册");
                }
                users.get(mobile).addProperty("password", str(body, "password"));
                return ok(null);
            }
            default:
                return withToken(path, token);
        }
    }

    //the endpoints that need a login
    private JsonObject withToken(String path, String token) {
        String mobile = tokenUsers.get(token);
        boolean refresh = path.equals("wx/auth/updateToken");
        if (mobile == null || (!refresh && tokenExpiry.get(token) < System.currentTimeMillis())) {
            return fail(501, "请登录");
        }
        JsonObject user = users.get(mobile);
        switch (path) {
            case "wx/auth/updateToken":
            case "wx/auth/logout":
                tokenUsers.remove(token);
                tokenExpiry.remove(token);
                return ok(refresh ? login(user) : null);
            case "wx/auth/info": {
                JsonObject info = new JsonObject();
                for (String key : new String[]{"avatar", "addTime", "nickName"}) {
                    info.add(key, user.get(key));
                }
                return ok(info);
            }
            case "wx/user/index": {
                JsonObject order = new JsonObject();
                for (String state : new String[]{"unpaid", "unship", "unrecv", "uncomment"}) {
                    order.addProperty(state, 0);
                }
                for (JsonElement o : user.getAsJsonArray("orders")) {
                    String state = o.getAsJsonObject().get("state").getAsString();
                    order.addProperty(state, order.get(state).getAsInt() + 1);
                }
                JsonObject index = new JsonObject();
                index.addProperty("footprintNum", user.getAsJsonArray("footprints").size());
                index.addProperty("collectNum", user.getAsJsonArray("collects").size());
                index.addProperty("couponNum", user.getAsJsonArray("coupons").size());
                index.add("order", order);
                index.add("advertising", data.get("advertising"));
                return ok(index);
            }
            default:
                return fail(404, "not found: " + path);
        }
    }

    private JsonObject login(JsonObject user) {
        String token = UUID.randomUUID().toString();
        tokenUsers.put(token, user.get("mobile").getAsString());
        tokenExpiry.put(token, System.currentTimeMillis() + tokenLifetime);
        JsonObject userInfo = new JsonObject();
        userInfo.add("userName", user.get("username"));
        JsonObject answer = new JsonObject();
        answer.addProperty("token", token);
        answer.addProperty("tokentime", tokenLifetime);
        answer.add("userInfo", userInfo);
        return answer;
    }

    //a code is good once
    private boolean takeCode(String mobile, String code) {
        if (code.isEmpty() || !code.equals(codes.get(mobile))) {
            return false;
        }
        codes.remove(mobile);
        return true;
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i]) : 0, q = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private static String str(JsonObject body, String key) {
        return body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsString() : "";
    }

    private static JsonObject ok(JsonElement payload) {
        JsonObject answer = fail(0, "成功");
        answer.add("data", payload);
        return answer;
    }

    private static JsonObject fail(int errno, String errmsg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("errno", errno);
        answer.addProperty("errmsg", errmsg);
        return answer;
    }
}
