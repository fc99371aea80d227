/*
 * Stand-in for the theme store server, which can't be had here. GET /themes?start=S&count=C
 * answers with the themes from S, at most C of them, of its data file stubs/store/themes.json.
 */
package store;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class StoreServer {
    public static HttpServer start(int port) throws Exception {
        final JSONArray themes = new JSONArray(new String(
                Files.readAllBytes(Paths.get("stubs/store/themes.json")), StandardCharsets.UTF_8));
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/themes", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, Integer> query = new HashMap<>();
                for (String pair : exchange.getRequestURI().getQuery().split("&")) {
                    String[] keyValue = pair.split("=");
                    query.put(keyValue[0], Integer.parseInt(keyValue[1]));
                }
                JSONArray page = new JSONArray();
                int end = Math.min(query.get("start") + query.get("count"), themes.length());
                for (int i = query.get("start"); i < end; i++) {
                    page.put(themes.opt(i));
                }
                byte[] body = page.toString().getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        return server;
    }
}
