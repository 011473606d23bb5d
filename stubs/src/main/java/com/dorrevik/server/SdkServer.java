package com.dorrevik.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the SDK's server (the platform's back end), not the real service: a plain HTTP
 * server on 127.0.0.1 that answers the URLs SdkUrlBuilder builds. Its answers are computed from
 * the request and from the seed data it ships (seed.json), which tests may change in process.
 * Each part of the API registers its routes from its own *Api class.
 */
public final class SdkServer {

    /** One route's answer: a String is sent as an HTML page, a byte[] as a file, anything else as JSON. */
    public interface Route {
        Object answer(Request request) throws Exception;
    }

    /** A request's path, and its query and form parameters merged. */
    public static final class Request {
        public final String path;
        public final Map<String, String> params;

        Request(String path, Map<String, String> params) {
            this.path = path;
            this.params = params;
        }

        public String param(String name) {
            return params.get(name);
        }
    }

    private static final Gson gson = new Gson();
    private static final SecureRandom random = new SecureRandom();
    private final HttpServer server;
    private final Map<String, Route> routes = new HashMap<String, Route>();
    private final JsonObject seed;
    /** The account requests' state, which the login answers share (codes sent, captchas issued). */
    AccountApi accountApi;

    public SdkServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        InputStream in = SdkServer.class.getResourceAsStream("seed.json");
        seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        InitApi.register(this);
        AccountApi.register(this);
        LoginApi.register(this);
        SignApi.register(this);
        WelfareApi.register(this);
        MessageApi.register(this);
        PayApi.register(this);
        WebApi.register(this);
        OauthApi.register(this);
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** The seed data the answers are computed from. */
    public JsonObject seed() {
        return seed;
    }

    public SdkServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** An answer with only a result code and message. */
    static JsonObject answer(int code, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("msg_code", code);
        answer.addProperty("msg", msg);
        return answer;
    }

    /** A random hex string of the given number of bytes (tokens, keys, challenges). */
    static String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    /** The host and port to give SdkUrlBuilder.host. */
    public String host() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            body.write(buf, 0, n);
        }
        parse(body.toString("UTF-8"), params);
        String path = exchange.getRequestURI().getPath();
        Route route = routes.get(path);
        int status = 200;
        String type = "application/json; charset=UTF-8";
        String text;
        byte[] raw = null;
        try {
            Object answer = route == null ? null : route.answer(new Request(path, params));
            if (answer == null) {
                status = 404;
                text = "{\"msg_code\":404,\"msg\":\"not found\"}";
            } else if (answer instanceof byte[]) {
                type = "application/octet-stream";
                raw = (byte[]) answer;
                text = "";
            } else if (answer instanceof String) {
                type = "text/html; charset=UTF-8";
                text = (String) answer;
            } else {
                text = gson.toJson(answer);
            }
        } catch (Exception e) {
            status = 500;
            text = "{\"msg_code\":500,\"msg\":\"" + e + "\"}";
        }
        byte[] out = raw != null ? raw : text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    private static void parse(String query, Map<String, String> into) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** Runs the stand-in by hand: java ... com.dorrevik.server.SdkServer [port, default 8080]. */
    public static void main(String[] args) throws IOException {
        SdkServer s = new SdkServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080).start();
        System.out.println("SDK stand-in server on " + s.host());
    }
}
