/*
 * Listens on the loopback address at a port the system picks, which url reports. For each request
 * the body is split on &, and the data field is URL-decoded, Base64-decoded and parsed as JSON.
 * The synchronized answer method then builds the reply from the shared data object. Replies are
 * wrapped under status_app, except an unknown user_id (-2) or an unknown method_name (-1), which
 * give a top-level status_video and message. A body that cannot be decoded gets the text not json
 * with status 200.
 */
package com.solvarex.status_video.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Iterator;

/**
 * Stand-in for the app's API server, which can't be had here: a small HTTP server on this
 * machine's loopback that decodes the POSTed "data" field (Base64 of the request JSON) and answers
 * by method_name from the users and earn-point rules in api-data.json.
 */
public class ApiServer {

    // The users and rules this server answers from; deleting an account changes it.
    public final JSONObject data;
    private final HttpServer server;

    public ApiServer() throws IOException, JSONException {
        try (InputStream in = ApiServer.class.getResourceAsStream("/api-data.json")) {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api.php";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] reply;
        try {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject request = new JSONObject();
            for (String pair : form.split("&")) {
                if (pair.startsWith("data=")) {
                    String encoded = URLDecoder.decode(pair.substring(5), StandardCharsets.UTF_8);
                    request = new JSONObject(new String(Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8));
                }
            }
            reply = answer(request).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException | IllegalArgumentException e) {
            reply = "not json".getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    synchronized JSONObject answer(JSONObject request) throws JSONException {
        JSONArray users = data.getJSONArray("users");
        int index = -1;
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("user_id").equals(request.optString("user_id"))) {
                index = i;
            }
        }
        if (request.has("user_id") && index < 0) {
            return status("-2", "This account is no longer active.");
        }
        JSONObject user = index < 0 ? null : users.getJSONObject(index);
        JSONObject reply = new JSONObject().put("success", "1");
        switch (request.optString("method_name")) {
            case "user_login":
                for (int i = 0; i < users.length(); i++) {
                    JSONObject u = users.getJSONObject(i);
                    if (u.getString("email").equals(request.optString("email")) && u.getString("password").equals(request.optString("password"))) {
                        return data(reply.put("user_id", u.getString("user_id")).put("name", u.getString("name")).put("email", u.getString("email")));
                    }
                }
                return data(reply.put("success", "0").put("msg", "Email or password is wrong."));
            case "profile_status":
                String[] messages = {"Your request is pending.", "Your account is verified.", "Your request was rejected.", "You have not asked for verification yet."};
                String status = user.getString("status_video");
                return data(reply.put("status_video", status).put("message", messages[Integer.parseInt(status)]).put("name", user.getString("name")));
            case "get_user_data":
                for (Iterator<String> keys = user.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    if (!key.equals("password")) {
                        reply.put(key, user.get(key));
                    }
                }
                return data(reply);
            case "delete_user_account":
                if (!user.getString("email").equals(request.optString("email"))) {
                    return data(reply.put("success", "0").put("msg", "This email does not belong to your account."));
                }
                users.remove(index);
                return data(reply.put("msg", "Your account has been deleted."));
            case "points_details":
                return new JSONObject().put("status_app", data.getJSONArray("points"));
            default:
                return status("-1", "Unknown method.");
        }
    }

    private static JSONObject data(JSONObject reply) throws JSONException {
        return new JSONObject().put("status_app", reply);
    }

    private static JSONObject status(String status, String message) throws JSONException {
        return new JSONObject().put("status_video", status).put("message", message);
    }
}
