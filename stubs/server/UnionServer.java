/*
 * Stand-in for the union SDK's server, which can't be had here: a plain HTTP server on the JDK's
 * com.sun.net.httpserver. Every path answers {"ret":1,"msg":"success","content":...}, the content
 * made from the request, and each path and body it gets is printed.
 */

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

public class UnionServer {

    private static final Gson GSON = new Gson();

    private static final AtomicInteger ORDERS = new AtomicInteger();

    /** Starts the server on the port (0: any free one) of this machine. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                String body = read(exchange.getRequestBody());
                System.out.println("[union server] " + path + " " + body);
                Map<String, Object> reply = new LinkedHashMap<>();
                // Every path answers with ret 1 here, so the ret 0 refusals that the tests drive
                // through MockWebServer never occur against this server.
                reply.put("ret", 1);
                reply.put("msg", "success");
                Object content = content(path.substring(path.lastIndexOf('/') + 1),
                        params(body, exchange.getRequestHeaders().getFirst("Content-Type")));
                if (content != null) {
                    reply.put("content", content);
                }
                byte[] bytes = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        });
        server.start();
        return server;
    }

    private static Object content(String name, Map<String, Object> params) {
        switch (name) {
            case "otherOpenAuthorize":
                Map<String, Object> login = new LinkedHashMap<>();
                login.put("authorize_code", "auth-" + sign(params));
                login.put("union_user_account", "union-" + params.get("open_id"));
                return login;
            case "xiaomiAdult":
                // A fixed 407, which the SDK handles as an adult and follows with reportAge (age
                // 20 in LoginTest), so every login against this server is treated as adult.
                return 407;
            case "getAdvertChannel":
                return Collections.singletonMap("channel", "channel-" + params.get("ad_id"));
            case "strategyOfApplication":
                return Collections.singletonMap("url", "");
            case "order":
                return Collections.singletonMap("order_id", "order-" + ORDERS.incrementAndGet());
            case "meizuOrder":
                return sign(params);
            default:
                return name.toLowerCase().contains("sign") ? sign(params) : null;
        }
    }

    /** The MD5 of the params in key order. */
    private static String sign(Map<String, Object> params) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest(new TreeMap<>(params).toString().getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> params(String body, String contentType) throws IOException {
        if (contentType != null && contentType.startsWith("application/json")) {
            return GSON.fromJson(body, Map.class);
        }
        Map<String, Object> params = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int at = pair.indexOf('=');
            if (at > 0) {
                params.put(URLDecoder.decode(pair.substring(0, at), "UTF-8"), URLDecoder.decode(pair.substring(at + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
