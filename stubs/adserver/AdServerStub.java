package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the ad server, which can't be had here: a small HTTP server on this machine. POST
 * /addcoin grants coin x rate to member_id and keeps each member's total (no member_id: 400);
 * POST /report prints each event report and keeps it in reports.
 */
public class AdServerStub {
    public final List<Map<String, String>> reports = new CopyOnWriteArrayList<>();
    private final Map<String, Integer> totals = new ConcurrentHashMap<>();
    private final HttpServer server;

    public AdServerStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/addcoin", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> form = readForm(exchange);
                String member = form.get("member_id");
                if (member == null || member.isEmpty()) {
                    answer(exchange, 400, "{\"error\":\"no member_id\"}");
                    return;
                }
                int granted = Integer.parseInt(form.get("coin")) * Integer.parseInt(form.get("rate"));
                int total = totals.merge(member, granted, Integer::sum);
                System.out.println("[ad server] granted " + granted + " coins to " + member + ", total " + total);
                answer(exchange, 200, "{\"granted\":" + granted + ",\"total\":" + total + "}");
            }
        });
        server.createContext("/report", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> form = readForm(exchange);
                reports.add(form);
                System.out.println("[ad server] report " + form);
                answer(exchange, 200, "{}");
            }
        });
        server.start();
    }

    public int getTotal(String memberId) {
        Integer total = totals.get(memberId);
        return total == null ? 0 : total;
    }

    public void stop() {
        server.stop(0);
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        Scanner scanner = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
        for (String pair : (scanner.hasNext() ? scanner.next() : "").split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
        return form;
    }

    private static void answer(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
