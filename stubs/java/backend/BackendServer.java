/*
 * Stand-in for the app's backend server, which is not to be had: a small HTTP server on the JDK's
 * HttpServer, data in memory, seeded from the data files in stubs/resources/backend/. It answers
 * both API styles the app uses: {"code":200,"message":..,"data":..} for the Retrofit UserService
 * (paths under api/) and {"resultCode":1,"resultMsg":..,"data":..} for the ltoffice screens.
 * The signed-in user is found by the "token" header or the "access_token" parameter.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.Function;

public class BackendServer {
    /** A request's parameters (query string and url-encoded form) and its signed-in user. */
    public static class Request {
        public final Map<String, String> params = new HashMap<>();
        public JsonObject user;
        public byte[] body;

        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }
    }

    /** Thrown by a handler to answer with an error message. */
    public static class Fail extends RuntimeException {
        public Fail(String message) {
            super(message);
        }
    }

    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    public final Gson gson = new Gson();
    /** Users by id, each with its token, nickname, phone, avatar and authentication info. */
    public final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    /** Stored files by name, served back under files/. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final HttpServer server;

    public BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        for (JsonElement user : (JsonArray) data("users.json")) {
            users.put(user.getAsJsonObject().get("id").getAsString(), user.getAsJsonObject());
        }
        routeFile("files/", files::get);
        route("api/user/auth_content", r -> user(r.param("userId")).get("auth"));
        route("api/file/upload", r -> store(r.param("name"), r.body));
        MomentApi.register(this);
        LtofficeApi.register(this);
        AuthApi.register(this);
        ExpressApi.register(this);
        ComplaintApi.register(this);
        PreviewApi.register(this);
        CollectApi.register(this);
        server.setExecutor(Executors.newCachedThreadPool());
        AdApi.register(this);
        server.start();
    }

    /** Starts the server on the given port, 0 for a free one. */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Comma-joined paths of served files (e.g. "files/a.png,files/b.png") as full URLs; "" stays "". */
    public String urls(String paths) {
        return paths.isEmpty() ? "" : url() + paths.replace(",", "," + url());
    }

    /** Keeps a file and returns the URL it is served at. */
    public String store(String name, byte[] data) {
        String stored = files.size() + "_" + name.replaceAll("[^A-Za-z0-9._-]", "");
        files.put(stored, data);
        return url() + "files/" + stored;
    }

    public static JsonElement data(String name) {
        InputStream in = BackendServer.class.getResourceAsStream("/backend/" + name);
        return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
    }

    public JsonObject user(String id) {
        JsonObject user = users.get(id);
        if (user == null) throw new Fail("用户不存在");
        return user;
    }

    /** A route that serves a file: the function gives the bytes for the rest of the path, or null (404). */
    public void routeFile(String path, Function<String, byte[]> file) {
        server.createContext("/" + path, exchange -> {
            byte[] bytes = file.apply(exchange.getRequestURI().getPath().substring(path.length() + 1));
            exchange.sendResponseHeaders(bytes == null ? 404 : 200, bytes == null ? -1 : bytes.length);
            if (bytes != null) exchange.getResponseBody().write(bytes);
            exchange.close();
        });
    }

    /** A route of the app's own API: answers {"code", "message", "data"}. */
    public void route(String path, Handler handler) {
        server.createContext("/" + path, exchange -> answer(exchange, handler, false));
    }

    /** A route of the ltoffice API: answers {"resultCode", "resultMsg", "data"}. */
    public void routeLt(String path, Handler handler) {
        server.createContext("/" + path, exchange -> answer(exchange, handler, true));
    }

    private void answer(HttpExchange exchange, Handler handler, boolean lt) throws IOException {
        JsonObject json = new JsonObject();
        try {
            Request request = read(exchange);
            JsonElement data = gson.toJsonTree(handler.handle(request));
            json.addProperty(lt ? "resultCode" : "code", lt ? 1 : 200);
            json.add("data", data);
        } catch (Exception e) {
            json.addProperty(lt ? "resultCode" : "code", lt ? 0 : 400);
            json.addProperty(lt ? "resultMsg" : "message", e instanceof Fail ? e.getMessage() : e.toString());
        }
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Request read(HttpExchange exchange) throws IOException {
        Request request = new Request();
        parse(exchange.getRequestURI().getRawQuery(), request.params);
        request.body = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(request.body, StandardCharsets.UTF_8), request.params);
        }
        String token = exchange.getRequestHeaders().getFirst("token");
        if (token == null) token = request.params.get("access_token");
        for (JsonObject user : users.values()) {
            if (user.get("token").getAsString().equals(token)) request.user = user;
        }
        return request;
    }

    private static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** Runs the server alone: java backend.BackendServer [port]. */
    public static void main(String[] args) throws IOException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend at " + server.url());
    }
}
