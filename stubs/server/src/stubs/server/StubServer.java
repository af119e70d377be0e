/*
 * The stand-in backend: a small working replacement of the app's server, which can't be had, written from the
 * app's own calls (http/Api.java and the screens' requests). It holds the seed data (/seed.json on the class
 * path) in memory, answers the form POSTs under <context>api/<name> with JSON {result, message, content}, reads,
 * filters, pages and updates that data, and serves the images and news pages the data points to.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {

    private static HttpServer server;
    private static String base;
    private static JsonObject data;

    /** Starts the server once, on 127.0.0.1 at the port and context path of System property door.server. */
    public static synchronized String start() {
        if (server != null) {
            return base;
        }
        URI uri = URI.create(System.getProperty("door.server", "http://127.0.0.1:18080/pingzhi/"));
        int port = uri.getPort() == -1 ? 80 : uri.getPort();
        String path = uri.getPath().endsWith("/") ? uri.getPath() : uri.getPath() + "/";
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext(path, StubServer::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "stub-server");
            thread.setDaemon(true);
            return thread;
        }));
        base = "http://127.0.0.1:" + port + path;
        reset();
        server.start();
        return base;
    }

    /** Reloads the seed and puts the SMS and billing stand-ins back as they were. */
    public static synchronized void reset() {
        try (Reader reader = new InputStreamReader(StubServer.class.getResourceAsStream("/seed.json"), UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Sms.reset();
        Alipay.reset();
    }

    /** The loaded data, for a test to change; reset() reloads the seed. */
    public static synchronized JsonObject data() {
        return data;
    }

    public static void main(String[] args) throws InterruptedException {
        System.out.println(start());
        Thread.currentThread().join();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(exchange.getHttpContext().getPath().length());
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            synchronized (StubServer.class) {
                if (path.startsWith("api/")) {
                    JsonObject answer = api(path.substring(4), form(new String(exchange.getRequestBody().readAllBytes(), UTF_8)));
                    body = answer == null ? null : answer.toString().getBytes(UTF_8);
                } else if (path.startsWith("img/")) {
                    type = "image/png";
                    body = png(path);
                } else {
                    JsonObject news = find("news", o -> path.equals(str(o, "url")));
                    type = "text/html; charset=utf-8";
                    body = news == null ? null : ("<html><head><meta charset=\"utf-8\"><title>" + str(news, "text")
                            + "</title></head><body><h1>" + str(news, "text") + "</h1><p>" + str(news, "body")
                            + "</p></body></html>").getBytes(UTF_8);
                }
            }
            if (body == null) {
                status = 404;
                type = "text/plain; charset=utf-8";
                body = ("no such path: " + path).getBytes(UTF_8);
            }
        } catch (RuntimeException e) {
            status = 500;
            type = "text/plain; charset=utf-8";
            body = String.valueOf(e).getBytes(UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static JsonObject api(String name, Map<String, String> p) {
        String tel = p.getOrDefault("tel", "");
        JsonObject user = find("users", o -> tel.equals(str(o, "tel")));
        switch (name) {
            case "login":
                if (user == null) {
                    return answer(1, "用户不存在", null);
                }
                if (!str(user, "password").equals(p.get("password"))) {
                    return answer(1, "密码错误", null);
                }
                return answer(0, "success", pick(user, "tel", "name", "address", "company"));
            case "getUser":
                return user == null ? answer(1, "用户不存在", null) : answer(0, "success", pick(user, "tel", "name", "address", "company"));
            case "updateUser":
                if (user == null) {
                    return answer(1, "用户不存在", null);
                }
                for (String key : new String[]{"name", "address", "company"}) {
                    if (p.containsKey(key)) {
                        user.addProperty(key, p.get(key));
                    }
                }
                return answer(0, "success", null);
            case "verifyCode":
                if (user == null) {
                    return answer(1, "用户不存在", null);
                }
                Sms.send(tel);
                return answer(0, "验证码已发送", null);
            case "resetPassword":
                if (user == null || !p.getOrDefault("code", "").equals(Sms.lastCode(tel))) {
                    return answer(1, "验证码错误", null);
                }
                user.addProperty("password", p.get("password"));
                return answer(0, "修改成功", null);
            case "bannerList":
                return answer(0, "success", pickAll(filter("banners", o -> str(o, "type").equals(p.get("type"))), "img"));
            case "noteList":
                return answer(0, "success", textDates(pickAll(notes(p), "img", "date", "text")));
            case "notePage":
                return answer(0, "success", textDates(page(pickAll(notes(p), "img", "date", "text"), p)));
            case "messagePage":
                List<JsonObject> news = filter("news", o -> str(o, "type").equals(p.get("type")));
                return answer(0, "success", textDates(page(pickAll(news, "url", "img", "date", "text"), p)));
            case "communityPage":
                return answer(0, "success", page(pickAll(filter("communities", o -> true), "id", "name"), p));
            case "doorPage":
                return answer(0, "success", page(pickAll(mine("doors", tel), "name"), p));
            case "parkPage":
                return answer(0, "success", page(pickAll(filter("parks", o -> true), "name", "distance", "price", "top", "amount"), p));
            case "ticketPage":
                return answer(0, "success", page(pickAll(mine("tickets", tel), "amount", "limit"), p));
            case "orderPage":
                JsonArray orders = new JsonArray();
                for (JsonObject order : mine("orders", tel)) {
                    if (!"1".equals(p.get("type")) || "未支付".equals(str(order, "status"))) {
                        JsonObject row = pick(order, "id", "back", "date", "duration", "status");
                        row.add("park", pick(find("parks", o -> str(o, "name").equals(str(order, "park"))), "name", "price", "top"));
                        orders.add(row);
                    }
                }
                return answer(0, "success", page(orders, p));
            case "appointmentPage":
                JsonArray appointments = new JsonArray();
                for (JsonObject appointment : mine("appointments", tel)) {
                    JsonObject row = pick(appointment, "date", "duration", "status");
                    JsonObject parkName = new JsonObject();
                    parkName.addProperty("name", str(appointment, "park"));
                    row.add("park", parkName);
                    appointments.add(row);
                }
                return answer(0, "success", page(appointments, p));
            case "accessPage":
                return answer(0, "success", page(pickAll(mine("access", tel), "date", "name", "type"), p));
            case "addOrder":
                JsonObject park = find("parks", o -> str(o, "name").equals(p.get("park")));
                if (user == null) {
                    return answer(1, "用户不存在", null);
                }
                if (park == null) {
                    return answer(1, "停车场不存在", null);
                }
                int id = 0;
                for (JsonElement order : data.getAsJsonArray("orders")) {
                    id = Math.max(id, order.getAsJsonObject().get("id").getAsInt());
                }
                JsonObject appointment = new JsonObject();
                appointment.addProperty("tel", tel);
                appointment.addProperty("park", str(park, "name"));
                appointment.addProperty("date", System.currentTimeMillis());
                appointment.addProperty("duration", p.getOrDefault("duration", ""));
                JsonObject order = appointment.deepCopy();
                appointment.addProperty("status", "已预约");
                order.addProperty("id", id + 1);
                order.addProperty("back", 0);
                order.addProperty("status", "未支付");
                data.getAsJsonArray("appointments").add(appointment);
                data.getAsJsonArray("orders").add(order);
                return answer(0, "预约成功", null);
            case "feedback":
                if (p.getOrDefault("content", "").trim().isEmpty()) {
                    return answer(1, "内容不能为空", null);
                }
                JsonObject feedback = new JsonObject();
                feedback.addProperty("tel", tel);
                feedback.addProperty("content", p.get("content"));
                feedback.addProperty("date", System.currentTimeMillis());
                data.getAsJsonArray("feedback").add(feedback);
                return answer(0, "反馈成功", null);
            case "qrcode":
                JsonObject door = find("doors", o -> tel.equals(str(o, "tel")) && str(o, "name").equals(p.get("door")));
                if (door == null) {
                    return answer(1, "大门不存在", null);
                }
                String pass = "visitor;door=" + str(door, "name") + ";host=" + tel + ";until=" + (System.currentTimeMillis() + 24 * 3600 * 1000L);
                return answer(0, "success", new JsonPrimitive(pass));
            case "alipay":
                JsonObject bill = find("orders", o -> tel.equals(str(o, "tel")) && str(o, "id").equals(p.get("id")));
                if (bill == null) {
                    return answer(1, "订单不存在", null);
                }
                if (!Alipay.pay()) {
                    return answer(1, "未支付", null);
                }
                bill.addProperty("status", "已支付");
                return answer(0, "支付成功", null);
            default:
                return null;
        }
    }

    private static List<JsonObject> notes(Map<String, String> p) {
        return filter("notes", o -> str(o, "communityId").equals(p.get("communityId")));
    }

    private static List<JsonObject> mine(String list, String tel) {
        return filter(list, o -> tel.equals(str(o, "tel")));
    }

    /** The records of a seed list that pass, newest first where they carry a date. */
    private static List<JsonObject> filter(String list, Predicate<JsonObject> test) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray(list)) {
            if (test.test(element.getAsJsonObject())) {
                found.add(element.getAsJsonObject());
            }
        }
        found.sort(Comparator.comparingLong((JsonObject o) -> o.has("date") ? -o.get("date").getAsLong() : 0));
        return found;
    }

    private static JsonObject find(String list, Predicate<JsonObject> test) {
        List<JsonObject> found = filter(list, test);
        return found.isEmpty() ? null : found.get(0);
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : "";
    }

    /** A copy of the named fields; relative img and url paths become absolute URLs on this server. */
    private static JsonObject pick(JsonObject o, String... keys) {
        JsonObject copy = new JsonObject();
        for (String key : keys) {
            if (key.equals("img") || key.equals("url")) {
                copy.addProperty(key, base + str(o, key));
            } else if (o.has(key)) {
                copy.add(key, o.get(key).deepCopy());
            }
        }
        return copy;
    }

    private static JsonArray pickAll(List<JsonObject> list, String... keys) {
        JsonArray array = new JsonArray();
        for (JsonObject o : list) {
            array.add(pick(o, keys));
        }
        return array;
    }

    /** The rows with their millisecond "date" as text, yyyy-MM-dd HH:mm, as the news and notice screens show it. */
    private static JsonArray textDates(JsonArray rows) {
        SimpleDateFormat text = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        for (JsonElement row : rows) {
            JsonObject o = row.getAsJsonObject();
            o.addProperty("date", text.format(new Date(o.get("date").getAsLong())));
        }
        return rows;
    }

    /** The slice of page "page" (0-based) with "size" rows (10 unless given); empty past the end. */
    private static JsonArray page(JsonArray all, Map<String, String> p) {
        long size = number(p.get("size"), 10);
        long from = number(p.get("page"), 0) * size;
        JsonArray slice = new JsonArray();
        for (long i = Math.max(from, 0); size > 0 && i < Math.min(from + size, all.size()); i++) {
            slice.add(all.get((int) i));
        }
        return slice;
    }

    private static long number(String value, long defValue) {
        try {
            return Long.parseLong(value.trim());
        } catch (RuntimeException e) {
            return defValue;
        }
    }

    private static JsonObject answer(int result, String message, JsonElement content) {
        JsonObject answer = new JsonObject();
        answer.addProperty("result", result);
        answer.addProperty("message", message);
        if (content != null) {
            answer.add("content", content);
        }
        return answer;
    }

    private static Map<String, String> form(String body) {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            if (!pair.isEmpty()) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
            }
        }
        return params;
    }

    /** A small PNG of one plain colour, chosen from the image's name. */
    private static byte[] png(String name) {
        BufferedImage image = new BufferedImage(120, 60, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.55f, 0.85f);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
