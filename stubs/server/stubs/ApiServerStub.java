// Stand-in for the server's api.php, which is not part of this app: a small JDK HttpServer on a
// loopback port that takes the form fields of POST /api.php. Tests and the README's start run it.
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiServerStub {
    /** Each submitted form that was kept, as received. */
    public final List<JsonObject> forms = new ArrayList<>();
    private final HttpServer server;

    public ApiServerStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api.php", this::handle);
        server.start();
    }

    /** The base URL that the app's NetworkUtils.baseUrl is pointed at. */
    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int at = pair.indexOf('=');
            if (at > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, at), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(at + 1), StandardCharsets.UTF_8));
            }
        }
        String answer = "{\"code\":0}";
        if ("POST".equals(exchange.getRequestMethod()) && "submit".equals(fields.get("mode"))) {
            answer = "{\"code\":1,\"submit_response\":" + submit(fields.get("payload")) + "}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private int submit(String payload) {
        try {
            String json = new String(Base64.getMimeDecoder().decode(payload), StandardCharsets.UTF_8);
            JsonObject form = new Gson().fromJson(json, JsonObject.class);
            if (form.has("idno") && !form.get("idno").isJsonNull()
                    && !form.get("idno").getAsString().isBlank()) {
                System.out.println("api.php stand-in received: " + json);
                synchronized (forms) {
                    forms.add(form);
                }
                return 200;
            }
        } catch (RuntimeException e) {
            // A payload that does not decode or parse is answered like a form without idno.
        }
        return 202;
    }
}
