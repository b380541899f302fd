// Stands in for the app's server at Webservices.BASE_URL: HTTP on loopback (JDK httpserver), with
// form, query and multipart parsing; the endpoints and their state are in StubApi.
package com.brilaro.stub;

import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {
    private static StubServer shared;
    private final HttpServer http;
    private final File dir;
    private final StubApi api;

    /** Starts the one server of this JVM (port from -Dstub.port, else a free one) and points brilaro.base_url at it. */
    public static synchronized StubServer shared() {
        if (shared == null) {
            shared = new StubServer(Integer.getInteger("stub.port", 0));
            System.setProperty("brilaro.base_url", shared.baseUrl());
        }
        return shared;
    }

    public static void main(String[] args) throws InterruptedException {
        System.out.println(shared().baseUrl());
        Thread.sleep(Long.MAX_VALUE);
    }

    private StubServer(int port) {
        try {
            dir = Files.createTempDirectory("stub-files").toFile();
            http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        dir.deleteOnExit();
        api = new StubApi(dir, "http://127.0.0.1:" + http.getAddress().getPort() + "/files/");
        http.createContext("/api/", this::api);
        http.createContext("/files/", this::file);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r);
            t.setDaemon(true);
            return t;
        }));
        // The dispatcher thread inherits daemon from the thread that starts it, so the server never keeps a JVM alive.
        Thread starter = new Thread(http::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/api/";
    }

    /** For tests only: true makes buysubscriptionPlan answer paid. */
    public void setBillingPaid(boolean paid) {
        api.billingPaid = paid;
    }

    private void api(HttpExchange ex) throws IOException {
        Map<String, String> params = new HashMap<>();
        Map<String, StubApi.Upload> files = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        byte[] body = readAll(ex);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        if (type != null && type.startsWith("multipart/form-data") && boundary.find()) {
            parseMultipart(new String(body, ISO_8859_1), "--" + boundary.group(1), params, files);
        } else {
            parseForm(new String(body, UTF_8), params);
        }
        Map<String, Object> reply = api.handle(ex.getRequestURI().getPath().substring("/api/".length()), params, files);
        if (reply == null) {
            send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
        } else {
            send(ex, 200, "application/json; charset=UTF-8", new GsonBuilder().disableHtmlEscaping().create().toJson(reply).getBytes(UTF_8));
        }
    }

    private void file(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/files/".length());
        File f = new File(dir, name);
        readAll(ex);
        if (name.contains("/") || name.startsWith(".") || !f.isFile()) {
            send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
        } else {
            String type = URLConnection.guessContentTypeFromName(name);
            send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(f.toPath()));
        }
    }

    private static byte[] readAll(HttpExchange ex) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = ex.getRequestBody().read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null) return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            into.put(URLDecoder.decode(key, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** body is the request read as ISO-8859-1, one char a byte, so file bytes survive the round trip. */
    private static void parseMultipart(String body, String delim, Map<String, String> into, Map<String, StubApi.Upload> files) {
        for (int at = body.indexOf(delim); at >= 0 && !body.startsWith("--", at + delim.length()); ) {
            int start = at + delim.length() + 2;
            int end = body.indexOf("\r\n" + delim, start);
            int split = body.indexOf("\r\n\r\n", start);
            if (end < 0 || split < 0 || split > end) return;
            String headers = body.substring(start, split);
            Matcher name = Pattern.compile(";\\s*name=\"([^\"]*)\"").matcher(headers);
            Matcher fileName = Pattern.compile(";\\s*filename=\"([^\"]*)\"").matcher(headers);
            byte[] content = body.substring(split + 4, end).getBytes(ISO_8859_1);
            if (name.find()) {
                if (fileName.find()) {
                    files.put(name.group(1), new StubApi.Upload(new String(fileName.group(1).getBytes(ISO_8859_1), UTF_8), content));
                } else {
                    into.put(name.group(1), new String(content, UTF_8));
                }
            }
            at = end + 2;
        }
    }
}
