// Stand-in for the api.example JSON API (the site's server can't be had): a plain JDK server on port 80 over
// a data file of posts, read on each request; a line a post: id, date, tags (comma-separated), title, content,
// tab-separated. Run: java stubs/api/ApiServer.java [data file]
package api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ApiServer {

    public static HttpServer start(int port, Path data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/api/get_search_results/", exchange -> answer(exchange, data, "search"));
        server.createContext("/api/get_tag_posts/", exchange -> answer(exchange, data, "tag"));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        Path data = Path.of(args.length > 0 ? args[0] : "stubs/posts.tsv");
        start(80, data);
        System.out.println("api.example stand-in on port 80, serving " + data);
    }

    static void answer(HttpExchange exchange, Path data, String by) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String wanted = query.getOrDefault(by, "").toLowerCase(Locale.ROOT);
        List<String[]> posts = new ArrayList<>();
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            String[] post = line.split("\t", 5);
            if (post.length == 5 && (by.equals("tag") ? Arrays.asList(post[2].split(",")).contains(wanted)
                    : (post[3] + "\t" + post[4]).toLowerCase(Locale.ROOT).contains(wanted))) {
                posts.add(post);
            }
        }
        posts.sort((a, b) -> b[1].compareTo(a[1]));
        int count = number(query.get("count"), posts.size());
        int from = Math.min(posts.size(), (number(query.get("page"), 1) - 1) * count);
        StringBuilder json = new StringBuilder("{\"posts\":[");
        for (String[] post : posts.subList(Math.max(0, from), Math.min(posts.size(), from + count))) {
            json.append(json.length() > 10 ? "," : "").append("{\"id\":").append(post[0]);
            field(json, "type", "post");
            field(json, "slug", "post-" + post[0]);
            field(json, "url", "http://api.example/?p=" + post[0]);
            field(json, "status", "publish");
            field(json, "title", post[3]);
            field(json, "title_plain", post[3].replaceAll("<[^>]*>", ""));
            field(json, "content", post[4]);
            field(json, "excerpt", post[4].replaceAll("<[^>]*>", ""));
            field(json, "date", post[1]);
            json.append('}');
        }
        byte[] body = json.append("]}").toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** a whole-number parameter, or the fallback; a malformed one ends the exchange unanswered */
    static int number(String value, int fallback) {
        return value == null ? fallback : Integer.parseInt(value);
    }

    /** a JSON string field, with all but printable ASCII escaped so that any reader's charset reads it */
    static void field(StringBuilder json, String name, String value) {
        json.append(",\"").append(name).append("\":\"");
        for (char c : value.toCharArray()) {
            json.append(c < 0x20 || c > 0x7e || c == '"' || c == '\\' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        json.append('"');
    }
}
