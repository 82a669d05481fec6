// Stand-in for vivo's trade server: on 127.0.0.1 at a free port, POST /vcoin/trade takes an order's
// form fields, checks their signature with the app key it was started with and answers JSON.
package com.vivo.trade;

import com.ValleLin.VivoSignUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class VivoTradeServer {
    private static final String[] REQUIRED =
            {"version", "cpId", "appId", "cpOrderNumber", "orderTime", "orderAmount", "signature"};
    private final HttpServer server;
    private final String appKey;

    public VivoTradeServer(String appKey) throws IOException {
        this.appKey = appKey;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The address to give the plug-in as the system property vivo.trade.url. */
    public String tradeUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/vcoin/trade";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestMethod().equals("POST") || !exchange.getRequestURI().getPath().equals("/vcoin/trade")) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        JSONObject answer = new JSONObject();
        try {
            String missing = null;
            for (String field : REQUIRED) {
                if (form.get(field) == null || form.get(field).isEmpty()) {
                    missing = field;
                }
            }
            if (missing != null) {
                answer.put("respCode", "400").put("respMsg", "missing " + missing);
            } else if (!VivoSignUtils.getVivoSign(form, appKey).equals(form.get("signature"))) {
                answer.put("respCode", "400").put("respMsg", "signature mismatch");
            } else {
                answer.put("respCode", "200").put("respMsg", "ok")
                        .put("accessKey", UUID.randomUUID().toString().replace("-", ""))
                        .put("orderNumber", "vivo" + form.get("cpOrderNumber"));
            }
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }
}
