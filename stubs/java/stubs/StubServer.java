/*
 * Stand-in for the app's server, which can't be had: a small HTTP server on loopback (the JDK's own
 * com.sun.net.httpserver) that answers the app's requests with JSON, keeping its state in memory,
 * seeded from the files in stubs/data. Each area's requests are in a class of their own (AccountsApi,
 * ...) that keeps its own state and data file, registered by registerAll().
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    /** One request: its path parameters, body and the user its token names. */
    public static class Request {
        public final HttpExchange exchange;
        public final Matcher path;
        public final JSONObject body;
        public final JSONObject user;

        Request(HttpExchange exchange, Matcher path, JSONObject body, JSONObject user) {
            this.exchange = exchange;
            this.path = path;
            this.body = body;
            this.user = user;
        }

        public long id(int group) {
            return Long.parseLong(path.group(group));
        }

        public String query(String name) {
            String query = exchange.getRequestURI().getRawQuery();
            if (query == null) {
                return null;
            }
            for (String pair : query.split("&")) {
                String[] parts = pair.split("=", 2);
                if (parts[0].equals(name)) {
                    return parts.length > 1 ? java.net.URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "";
                }
            }
            return null;
        }
    }

    /** What a request answers: a status and a JSON body, or raw bytes. */
    public static class Response {
        public final int status;
        public final byte[] body;
        public final String type;

        public Response(int status, byte[] body, String type) {
            this.status = status;
            this.body = body;
            this.type = type;
        }

        public static Response json(int status, JSONObject json) {
            return new Response(status, json.toString().getBytes(StandardCharsets.UTF_8), "application/json");
        }

        public static Response ok(JSONObject json) {
            return json(200, json);
        }

        public static Response error(int status, String message) {
            return json(status, obj("error", message));
        }
    }

    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    private static class Route {
        final String method;
        final Pattern pattern;
        final boolean authenticated;
        final Handler handler;

        Route(String method, String pattern, boolean authenticated, Handler handler) {
            this.method = method;
            this.pattern = Pattern.compile(pattern);
            this.authenticated = authenticated;
            this.handler = handler;
        }
    }

    public final Store store;
    private final List<Route> routes = new ArrayList<>();
    private HttpServer server;

    public StubServer(Path dataDir) throws IOException, JSONException {
        store = new Store(dataDir);
    }

    /** Every area's requests. */
    public StubServer registerAll() {
        AccountsApi.register(this);
        ConceptsApi.register(this);
        MakerApi.register(this);
        TutorsApi.register(this);
        DrawerApi.register(this);
        TestsApi.register(this);
        return this;
    }

    /** A request anyone may make. */
    public void open(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, false, handler));
    }

    /** A request that needs a known token: others answer 401. */
    public void authenticated(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, true, handler));
    }

    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void serve(HttpExchange exchange) throws IOException {
        Response response;
        try {
            response = route(exchange);
        } catch (Exception e) {
            response = Response.error(500, String.valueOf(e.getMessage()));
        }
        exchange.getResponseHeaders().set("Content-Type", response.type);
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }

    private Response route(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath().replaceAll("^/+", "");
        for (Route route : routes) {
            Matcher matcher = route.pattern.matcher(path);
            if (!route.method.equals(exchange.getRequestMethod()) || !matcher.matches()) {
                continue;
            }
            JSONObject user = store.userForToken(bearer(exchange));
            if (route.authenticated && user == null) {
                return Response.error(401, "Unauthorized");
            }
            byte[] body = read(exchange.getRequestBody());
            JSONObject json = body.length == 0 ? new JSONObject() : new JSONObject(new String(body, StandardCharsets.UTF_8));
            return route.handler.handle(new Request(exchange, matcher, json, user));
        }
        return Response.error(404, "Not found: " + path);
    }

    private static String bearer(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        return header != null && header.startsWith("Bearer ") ? header.substring(7) : null;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        return bytes.toByteArray();
    }

    /** A JSON object of name, value pairs. */
    public static JSONObject obj(Object... pairs) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                json.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }

    public static JSONArray readArray(Path file) throws IOException, JSONException {
        return new JSONArray(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
    }

    public static JSONObject readObject(Path file) throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
    }

    /** Starts the server on the port given (default 8642) with the data in stubs/data. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8642;
        StubServer stub = new StubServer(Paths.get("stubs", "data")).registerAll();
        System.out.println("Stub server on http://127.0.0.1:" + stub.start(port) + "/");
    }
}
