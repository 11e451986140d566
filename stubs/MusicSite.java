// Stand-in for the music site that CustomAsyncTask reads, which can't be reached here: it answers
// GET /search/s/f/<query>/ with the songs of catalogue.tsv whose title or singer holds the query, in the
// site's result markup, and serves each song's file. Links point back at the host the request named.
// Start from the project's folder: java stubs/MusicSite.java [port]; it prints the port it listens on.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

public class MusicSite {

    static final Path DIR = Path.of("stubs");

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/search/s/f/", MusicSite::search);
        server.createContext("/files/", MusicSite::file);
        server.createContext("/download/", MusicSite::file);
        server.start();
        System.out.println(server.getAddress().getPort());
    }

    static void search(HttpExchange exchange) throws IOException {
        String raw = exchange.getRequestURI().getRawPath().substring("/search/s/f/".length()).replace("/", "");
        String query = URLDecoder.decode(raw, StandardCharsets.UTF_8).toLowerCase(Locale.ROOT);
        String site = "http://" + exchange.getRequestHeaders().getFirst("Host");
        StringBuilder page = new StringBuilder("<html><body>\n");
        for (String line : Files.readAllLines(DIR.resolve("catalogue.tsv"))) {
            String[] song = line.split("\t"); // title, singer, duration, file
            if ((song[0] + "\n" + song[1]).toLowerCase(Locale.ROOT).contains(query)) {
                page.append("<div class=\"cplayer-sound-item\" data-sound-url=\"").append(site).append("/files/").append(song[3])
                        .append("\" data-download-url=\"").append(site).append("/download/").append(song[3]).append("\">")
                        .append("<b class=\"cplayer-data-sound-title\">").append(song[0]).append("</b>")
                        .append("<i class=\"cplayer-data-sound-author\">").append(song[1]).append("</i>")
                        .append("<span class=\"cplayer-data-sound-time\">").append(song[2]).append("</span></div>\n");
            }
        }
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        send(exchange, 200, page.append("</body></html>\n").toString().getBytes(StandardCharsets.UTF_8));
    }

    static void file(HttpExchange exchange) throws IOException {
        Path file = DIR.resolve("files").resolve(Path.of(exchange.getRequestURI().getPath()).getFileName().toString());
        if (!Files.isRegularFile(file)) {
            send(exchange, 404, "not found\n".getBytes(StandardCharsets.UTF_8));
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "audio/wav");
        send(exchange, 200, Files.readAllBytes(file));
    }

    static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
