/*
 * Stand-in for the Sioges back-office server (a host program, served by no registry): a small HTTP
 * JSON server on loopback that holds tables in memory and answers the master-data requests of the
 * app's sync (commons/syncro/sy* through siobase/syncro/RestClient in SIOGES mode). The app finds it
 * through its setting CAJA/SERVIDORSIOGES ("http://127.0.0.1:<port>/").
 *
 * Requests, relative to the server's root:
 *   GET  getversion                    the first row of table "version" (or an empty body)
 *   GET  <entity>/getlist              rows of table <entity>; for "articulos" only their codes
 *   GET  <entity>/get<sub>[list][/<arg>]  rows of table <entity><sub>, when <arg> is given only those
 *                                      with a field equal to it (e.g. tarifas/getarticuloslist/1)
 *   GET  <entity>/getimagen...         the image held in table "<entity>images" (field Imagen, Base64)
 *   POST articulos/getficha            {"Codigos": Base64 of a JSON array of codes}: the rows of
 *                                      "articulos" with those codes
 *   POST articulos/get<sub>            same, on table "articulos<sub>" (field Codigo_Articulo)
 * Anything it holds no table for answers an empty body, which the app reads as "no rows".
 */
package com.zenvatix.sioges;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class SiogesServer {

    private final Map<String, JSONArray> tables = new LinkedHashMap<String, JSONArray>();
    private HttpServer server;

    /** Adds a row (a JSON object with the fields of the app's sd* record) to a table. */
    public synchronized void addRow(String table, JSONObject row) {
        JSONArray rows = tables.get(table.toLowerCase());
        if (rows == null) {
            rows = new JSONArray();
            tables.put(table.toLowerCase(), rows);
        }
        rows.put(row);
    }

    /** Starts listening on loopback; port 0 takes a free one. Returns the root URL. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String body = "";
                try {
                    body = answer(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), read(exchange.getRequestBody()));
                } catch (JSONException e) {
                    body = "";
                }
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
                if (bytes.length > 0) {
                    OutputStream os = exchange.getResponseBody();
                    os.write(bytes);
                    os.close();
                }
                exchange.close();
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    synchronized String answer(String method, String path, String body) throws JSONException {
        String[] parts = path.replaceAll("/+", "/").replaceAll("^/|/$", "").toLowerCase().split("/");
        if (parts.length == 0 || parts[0].length() == 0) return "";
        if ("getversion".equals(parts[0])) {
            JSONArray rows = tables.get("version");
            return rows == null || rows.length() == 0 ? "" : rows.getJSONObject(0).toString();
        }
        if (parts.length < 2) return "";
        String entity = parts[0];
        String action = parts[1];
        String arg = parts.length > 2 ? parts[2] : null;

        if (action.startsWith("getimagen")) {
            JSONArray rows = select(tables.get(entity + "images"), arg == null ? null : single(arg), "Codigo");
            return rows.length() == 0 ? "" : rows.getJSONObject(0).optString("Imagen", "");
        }
        if ("getlist".equals(action) && arg == null) {
            JSONArray rows = tables.get(entity);
            if (rows == null) return "";
            if ("articulos".equals(entity)) {
                JSONArray codes = new JSONArray();
                for (int i = 0; i < rows.length(); i++) codes.put(rows.getJSONObject(i).optString("Codigo"));
                return codes.toString();
            }
            return rows.toString();
        }

        String table = "getficha".equals(action) ? entity : entity + action.substring(3).replaceAll("list$", "");
        JSONArray rows;
        if ("POST".equalsIgnoreCase(method)) {
            JSONObject request = new JSONObject(body);
            String codes64 = request.optString("Codigos", null);
            if (codes64 == null) return "";
            JSONArray codes = new JSONArray(new String(java.util.Base64.getMimeDecoder().decode(codes64), StandardCharsets.UTF_8));
            Set<String> wanted = new HashSet<String>();
            for (int i = 0; i < codes.length(); i++) wanted.add(codes.getString(i));
            rows = select(tables.get(table), wanted, "getficha".equals(action) ? "Codigo" : "Codigo_Articulo");
        } else {
            rows = arg == null ? tables.get(table) : selectAnyField(tables.get(table), arg);
        }
        return rows == null || rows.length() == 0 ? "" : rows.toString();
    }

    private static Set<String> single(String value) {
        Set<String> set = new HashSet<String>();
        set.add(value);
        return set;
    }

    private static JSONArray select(JSONArray rows, Set<String> values, String field) throws JSONException {
        JSONArray result = new JSONArray();
        if (rows == null) return result;
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (values == null || values.contains(row.optString(field).toLowerCase()) || values.contains(row.optString(field)))
                result.put(row);
        }
        return result;
    }

    private static JSONArray selectAnyField(JSONArray rows, String value) throws JSONException {
        JSONArray result = new JSONArray();
        if (rows == null) return result;
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            for (Iterator<String> keys = row.keys(); keys.hasNext(); ) {
                if (value.equalsIgnoreCase(row.optString(keys.next()))) {
                    result.put(row);
                    break;
                }
            }
        }
        return result;
    }
}
