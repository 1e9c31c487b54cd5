/*
 * Stand-in for the video site the app takes a link's formats from, and for the app's update server
 * (neither can be had here). Serves a folder laid out as <id>/<quality label>.<suffix> (e.g.
 * clip1/720p HD.mp4), <id>/title.txt and <id>/thumbnail.jpg: GET /info?url=<link> answers the video
 * whose id ends the link (after the last '/' or '=') as JSON
 * {"id","title","thumbnail","formats":[{"quality","suffix","url"}]}; GET /media/<id>/<file> serves a
 * file, honouring Range requests (the update server's update/version.txt and update/fvdtube.apk too).
 * Start: java -cp target/classes site.VideoSite PORT FOLDER
 */
package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps no state between requests: each handler reads the folder again, so files added or changed
 * while the server runs are served at once.
 */
public class VideoSite {

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Video site on http://127.0.0.1:" + args[0] + "/info?url=<link>");
    }

    public static HttpServer start(int port, File root) throws IOException {
        // Binds to the loopback address only, and a backlog of 0 leaves the queue length to the
        // system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/info", ex -> info(ex, root));
        server.createContext("/media/", ex -> media(ex, root));
        // No executor is set, so requests are handled one at a time on the thread that start()
        // creates.
        server.start();
        return server;
    }

    private static void info(HttpExchange ex, File root) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        String link = query == null ? "" : URLDecoder.decode(query.replaceFirst("^url=", ""), "UTF-8");
        // The greedy match removes everything up to the last '/' or '=', so that link gives the id
        // "clip1". A link ending in '/' gives an empty id.
        String id = link.replaceFirst(".*[/=]", "");
        File dir = new File(root, id);
        // An empty id would make dir the root folder itself, so it is refused here.
        if (id.isEmpty() || !dir.isDirectory()) {
            send(ex, 404, "no video " + id);
            return;
        }
        String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/media/" + enc(id) + "/";
        File titleFile = new File(dir, "title.txt");
        String title = titleFile.exists() ? new String(Files.readAllBytes(titleFile.toPath()), StandardCharsets.UTF_8).trim() : id;
        StringBuilder formats = new StringBuilder();
        String thumbnail = "";
        File[] files = dir.listFiles();
        // The listing is not null here because dir was checked above. Sorting by name fixes the
        // order of the formats, and if several thumbnails exist, the last one wins.
        Arrays.sort(files);
        for (File f : files) {
            String name = f.getName();
            int dot = name.lastIndexOf('.');
            // dot < 1 skips names with no extension and names that start with a dot.
            if (name.equals("title.txt") || dot < 1) continue;
            if (name.startsWith("thumbnail.")) {
                thumbnail = base + enc(name);
                continue;
            }
            // "720p HD.mp4" gives the quality "720p HD", the suffix "mp4" and a URL ending in
            // 720p%20HD.mp4.
            formats.append(formats.length() == 0 ? "" : ",").append("{\"quality\":\"").append(json(name.substring(0, dot)))
                    .append("\",\"suffix\":\"").append(json(name.substring(dot + 1)))
                    .append("\",\"url\":\"").append(json(base + enc(name))).append("\"}");
        }
        send(ex, 200, "{\"id\":\"" + json(id) + "\",\"title\":\"" + json(title) + "\",\"thumbnail\":\""
                + json(thumbnail) + "\",\"formats\":[" + formats + "]}");
    }

    private static void media(HttpExchange ex, File root) throws IOException {
        // getPath() is already decoded, so "%20" in the URL becomes a space in the file name.
        File file = new File(root, ex.getRequestURI().getPath().substring("/media/".length()));
        if (!file.isFile()) {
            send(ex, 404, "not found");
            return;
        }
        long length = file.length(), from = 0, to = length - 1;
        int code = 200;
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        // Only one "bytes=N-" or "bytes=N-M" range is matched. Suffix ranges and lists of ranges
        // fall through, and the whole file is sent with 200.
        Matcher m = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range == null ? "" : range);
        if (m.matches()) {
            from = Long.parseLong(m.group(1));
            // Clamps the end to the last byte. With a length of 1000, "bytes=900-2000" gives the
            // range 900-999, a count of 100 and "bytes 900-999/1000".
            if (!m.group(2).isEmpty()) to = Math.min(to, Long.parseLong(m.group(2)));
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
                send(ex, 416, "");
                return;
            }
            code = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
        }
        long count = to - from + 1;
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(code, head ? -1 : count);
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = ex.getResponseBody()) {
            in.seek(from);
            byte[] buf = new byte[64 * 1024];
            int n;
            // Each read is capped at the bytes still owed, so nothing past the range is written.
            // The loop stops early if the file ends first.
            while (!head && count > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, count))) > 0) {
                out.write(buf, 0, n);
                count -= n;
            }
        }
    }

    private static void send(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", code == 200 ? "application/json; charset=utf-8" : "text/plain");
        // -1 means no body at all, which the empty 416 reply needs; a length of 0 would mean a
        // chunked body instead.
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String enc(String s) throws IOException {
        // URLEncoder turns spaces into '+', which a path does not decode back. A literal '+' is
        // already encoded as %2B, so this replace affects spaces only.
        return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
    }

    private static String json(String s) {
        // Backslashes are doubled first, so the backslashes added before quotes are not doubled as
        // well.
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
