// Stand-in for the game's server (sql.php and stat.php): serves the words of words.tsv and
// records the statistics posts. Runs on 127.0.0.1 for the start and the tests.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class WordServer {

    private static final String KEY = "c7Mq2vRw9LpX4tZe";
    private static final String IV  = "h3Nd8sKf1YbQ6uWj";

    private final List<String[]> words = new ArrayList<>();
    private final List<String> statPosts = Collections.synchronizedList(new ArrayList<String>());
    private final HttpServer server;

    /** Loads the data file and listens on 127.0.0.1 at a free port. */
    public WordServer(File data) throws IOException {
        for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#"))
                words.add(line.split("\t"));   // id, lang, level, word, changed, deleted
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The decrypted stat.php requests, in the order they came. */
    public List<String> statPosts() {
        return new ArrayList<>(statPosts);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer;
        try {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String request = decrypt(parse(form).get("secret"));
            int q = request.indexOf('?');
            String script = q < 0 ? request : request.substring(0, q);
            Map<String, String> args = parse(q < 0 ? "" : request.substring(q + 1));
            if (script.equals("sql.php") && "2".equals(args.get("o"))) {
                answer = rows(args, false);
            } else if (script.equals("sql.php") && "3".equals(args.get("o"))) {
                answer = rows(args, true);
            } else if (script.equals("stat.php")) {
                statPosts.add(request);
                answer = "{\"data\":[]}";
            } else {
                status = 404;
                answer = "unknown request";
            }
        } catch (Exception e) {
            status = 400;
            answer = "bad request: " + e;
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    /** Words of the asked language, deleted or not, that changed after lst_upd; deleted ones by id only. */
    private String rows(Map<String, String> args, boolean deleted) {
        StringBuilder json = new StringBuilder("{\"data\":[");
        String since = args.getOrDefault("lst_upd", "");
        for (String[] w : words) {
            if (!w[1].equals(args.get("lang")) || !w[5].equals(deleted ? "1" : "0") || w[4].compareTo(since) <= 0)
                continue;
            if (json.charAt(json.length() - 1) == '}')
                json.append(',');
            json.append("{\"row\":{\"id\":\"").append(w[0]).append('"');
            if (!deleted)
                json.append(",\"word\":\"").append(w[3].replace("\\", "\\\\").replace("\"", "\\\""))
                    .append("\",\"level\":\"").append(w[2]).append('"');
            json.append("}}");
        }
        return json.append("]}").toString();
    }

    /** Hex, then AES-CBC, then URL-safe Base64 with line breaks: what the app's HttpComm sends. */
    static String decrypt(String hex) throws Exception {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++)
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
        String base64 = new String(cipher.doFinal(bytes), StandardCharsets.UTF_8).replaceAll("\\s", "");
        return new String(Base64.getUrlDecoder().decode(base64), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parse(String text) {
        Map<String, String> map = new HashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                map.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        return map;
    }
}
