package com.selvenia.i_tmselecdispatchtool.stubs;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the update server, which can't be had here. On 127.0.0.1 it serves the version
 * info at /version (ForceFlag, newFeature, and an appLink to its own /app.apk unless another link
 * is given) and the package it is given at /app.apk with its real length.
 */
public class UpdateServer {

    private final HttpServer server;

    public UpdateServer(int forceFlag, String newFeature, String appLink, final byte[] apk) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        Map<String, Object> version = new LinkedHashMap<>();
        version.put("ForceFlag", forceFlag);
        version.put("newFeature", newFeature);
        version.put("appLink", appLink != null ? appLink : address() + "/app.apk");
        final byte[] versionJson = new Gson().toJson(version).getBytes(StandardCharsets.UTF_8);
        server.createContext("/version", exchange -> send(exchange, "application/json", versionJson));
        server.createContext("/app.apk", exchange -> send(exchange, "application/vnd.android.package-archive", apk));
        server.start();
    }

    public String versionUrl() {
        return address() + "/version";
    }

    public void stop() {
        server.stop(0);
    }

    private String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static void send(HttpExchange exchange, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
