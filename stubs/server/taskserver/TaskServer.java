/*
 * Stand-in for the task server and the FSM host, which can't be had here: a small
 * com.sun.net.httpserver server over a data folder (tasks.json: shelf id -> list answer;
 * fsm.json: definition key -> NewTaskFsm). Task states and user coins live in memory.
 */
package taskserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import utils.DesUtils;

public class TaskServer {

    private final HttpServer server;
    private final JsonObject shelves;
    private final String fsmBody;
    private final Map<String, Integer> coins = new HashMap<>();
    /** The form of every commit received, in order. */
    public final List<Map<String, String>> commits = new ArrayList<>();

    public TaskServer(int port, File dataDir) throws Exception {
        shelves = JsonParser.parseString(read(new File(dataDir, "tasks.json"))).getAsJsonObject();
        // The FSM file: each definition as JSON text, the whole DES-encrypted, Base64, URL-encoded.
        JsonObject fsm = JsonParser.parseString(read(new File(dataDir, "fsm.json"))).getAsJsonObject();
        JsonObject file = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : fsm.entrySet()) {
            file.addProperty(entry.getKey(), entry.getValue().toString());
        }
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(DesUtils.KEY.getBytes("UTF-8"))));
        fsmBody = URLEncoder.encode(Base64.getEncoder().encodeToString(cipher.doFinal(file.toString().getBytes("UTF-8"))), "UTF-8");

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws java.io.IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        String body;
        if (path.equals("/fsm")) {
            body = fsmBody;
        } else if (path.equals("/task/list")) {
            JsonElement shelf = shelves.get(query.get("shelf_id"));
            JsonObject answer = shelf == null ? new JsonObject() : shelf.getAsJsonObject().deepCopy();
            answer.addProperty("result", shelf == null ? "1001" : "0000");
            body = answer.toString();
        } else if (path.equals("/task/commit")) {
            Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            commits.add(form);
            body = commit(form).toString();
        } else if (path.equals("/user/realtime")) {
            JsonObject user = new JsonObject();
            user.addProperty("coinsAvail", coins.getOrDefault(query.get("user_id"), 0));
            JsonObject answer = new JsonObject();
            answer.addProperty("result", "0000");
            answer.add("user", user);
            body = answer.toString();
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject commit(Map<String, String> form) {
        JsonObject answer = new JsonObject();
        JsonObject action = findAction(form.get("task_id"), form.get("action_id"));
        if (action == null) {
            answer.addProperty("result", "1001");
            return answer;
        }
        answer.addProperty("result", "0000");
        String event = form.get("event");
        if ("qualify".equals(event)) {
            action.addProperty("state", "qualified");
            answer.add("leftTime", action.get("left_time"));
        } else if ("cancel".equals(event)) {
            action.addProperty("state", "canceled");
        } else {
            action.addProperty("state", "accepted");
            int prize = action.has("prize") ? action.get("prize").getAsInt() : 0;
            int avail = coins.getOrDefault(form.get("user_id"), 0) + prize;
            coins.put(form.get("user_id"), avail);
            answer.addProperty("gain", prize);
            answer.addProperty("avail", avail);
            answer.addProperty("withdraw", action.has("withdraw") && action.get("withdraw").getAsBoolean());
        }
        answer.add("state", action.get("state"));
        return answer;
    }

    /** A row is [id, app id, snapshot id, name, icon, configs, actions, tags]. */
    private JsonObject findAction(String taskId, String actionId) {
        for (Map.Entry<String, JsonElement> shelf : shelves.entrySet()) {
            for (JsonElement row : shelf.getValue().getAsJsonObject().getAsJsonArray("values")) {
                JsonArray values = row.getAsJsonArray();
                if (values.get(0).getAsString().equals(taskId)) {
                    for (JsonElement action : values.get(6).getAsJsonArray()) {
                        if (action.getAsJsonObject().get("id").getAsString().equals(actionId)) {
                            return action.getAsJsonObject();
                        }
                    }
                }
            }
        }
        return null;
    }

    private static Map<String, String> parse(String text) {
        Map<String, String> map = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Serves a data folder: TaskServer PORT DATA_DIR. */
    public static void main(String[] args) throws Exception {
        TaskServer server = new TaskServer(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("task server at " + server.getUrl() + " (FSM file at /fsm)");
    }
}
