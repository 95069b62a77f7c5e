/*
 * Answers three search paths from rows of stubs/catalog.tsv read once in the constructor; each
 * handler matches rows by keyword, cuts one page from the matches and builds JSON, which serve
 * sends as a 200 reply with a UTF-8 JSON content type. Pages are offset and limit with a next link
 * carrying offset plus limit for jamendo, a page counted from 1 for kugou, and pn counted from 0
 * for kuwo. A JSONException while building a reply becomes an IOException for the HTTP server.
 */
package music.player.ruansong.musicplayer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the three music services that the lists search and that can't be reached here:
 * Jamendo's tracks API, Kugou's song search and Kuwo's search. An HTTP server on 127.0.0.1 that
 * computes each reply from stubs/catalog.tsv (title, artist, album, seconds or empty; made-up rows): a row matches
 * when the keyword stands in its title or its artist, ignoring case. The app reaches it when the
 * system property music.api.base is http://127.0.0.1:PORT.
 */
public class MusicServiceStub {

    private final List<String[]> catalog = new ArrayList<>();
    private final HttpServer server;

    /** Starts the stand-in on a free port. */
    public MusicServiceStub() throws IOException {
        for (String line : Files.readAllLines(Paths.get("stubs/catalog.tsv"))) {
            catalog.add(line.split("\t", -1));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serve("/v3.0/tracks/", this::jamendo);
        serve("/api/v3/search/song", this::kugou);
        serve("/r.s", this::kuwo);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** GET /v3.0/tracks/?namesearch&limit&offset; headers.next asks for the following page. */
    private JSONObject jamendo(HttpExchange exchange) throws JSONException {
        Map<String, String> query = query(exchange);
        int limit = Integer.parseInt(query.get("limit"));
        int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
        List<String[]> matches = match(query.get("namesearch"));
        JSONArray results = new JSONArray();
        for (int i = offset; i < Math.min(offset + limit, matches.size()); i++) {
            String[] row = matches.get(i);
            results.put(new JSONObject().put("id", String.valueOf(i)).put("name", row[0])
                    .put("artist_name", row[1]).put("album_id", "album" + i).put("album_name", row[2])
                    .put("album_image", "").put("audio", ""));
        }
        String next = "http://" + exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI().getPath()
                + "?" + exchange.getRequestURI().getRawQuery().replaceAll("&?offset=\\d*", "") + "&offset=" + (offset + limit);
        JSONObject headers = new JSONObject().put("status", "success").put("results_count", results.length())
                .put("next", next);
        return new JSONObject().put("headers", headers).put("results", results);
    }

    /** GET /api/v3/search/song?keyword&page (from 1)&pagesize; the keyword highlighted with em. */
    private JSONObject kugou(HttpExchange exchange) throws JSONException {
        Map<String, String> query = query(exchange);
        String keyword = query.get("keyword");
        int size = Integer.parseInt(query.get("pagesize"));
        List<String[]> matches = match(keyword);
        JSONArray info = new JSONArray();
        int start = (Integer.parseInt(query.get("page")) - 1) * size;
        for (int i = start; i < Math.min(start + size, matches.size()); i++) {
            String[] row = matches.get(i);
            JSONObject song = new JSONObject().put("songname", em(row[0], keyword)).put("singername", em(row[1], keyword))
                    .put("hash", "hash" + i).put("album_name", row[2]).put("album_id", "album" + i)
                    .put("filesize", 3000000).put("audio_id", "audio" + i);
            // A song of unknown length has no duration.
            if (!row[3].isEmpty()) {
                song.put("duration", Integer.parseInt(row[3]));
            }
            info.put(song);
        }
        return new JSONObject().put("status", 1)
                .put("data", new JSONObject().put("total", matches.size()).put("info", info));
    }

    /** GET /r.s?all&pn (from 0)&rn. */
    private JSONObject kuwo(HttpExchange exchange) throws JSONException {
        Map<String, String> query = query(exchange);
        int size = Integer.parseInt(query.get("rn"));
        List<String[]> matches = match(query.get("all"));
        JSONArray abslist = new JSONArray();
        int start = Integer.parseInt(query.get("pn")) * size;
        for (int i = start; i < Math.min(start + size, matches.size()); i++) {
            String[] row = matches.get(i);
            abslist.put(new JSONObject().put("NAME", row[0]).put("ARTIST", row[1])
                    .put("ALBUMID", "album" + i).put("DC_TARGETID", "MUSIC_" + i));
        }
        return new JSONObject().put("TOTAL", matches.size()).put("abslist", abslist);
    }

    private List<String[]> match(String keyword) {
        String lower = keyword.toLowerCase(Locale.ROOT);
        List<String[]> matches = new ArrayList<>();
        for (String[] row : catalog) {
            if (row[0].toLowerCase(Locale.ROOT).contains(lower) || row[1].toLowerCase(Locale.ROOT).contains(lower)) {
                matches.add(row);
            }
        }
        return matches;
    }

    private static String em(String text, String keyword) {
        return text.replaceAll("(?i)(" + Pattern.quote(keyword) + ")", "<em>$1</em>");
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    private interface Reply {
        JSONObject of(HttpExchange exchange) throws JSONException;
    }

    private void serve(String path, Reply reply) {
        server.createContext(path, exchange -> {
            byte[] body;
            try {
                body = reply.of(exchange).toString().getBytes(StandardCharsets.UTF_8);
            } catch (JSONException e) {
                throw new IOException(e);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }
}
