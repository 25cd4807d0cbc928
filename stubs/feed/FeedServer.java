/*
 * Stand-in for the comics feed server, which can't be had here: a small working replacement,
 * written from the app's callers (DataGetter, MainScreen, ImageLoader), that runs on this machine.
 * The app keeps its URL; start() points the JVM's HTTP proxy at this server, which takes the
 * proxied request line and routes it by path:
 *   GET /rager/api.php?server_id=N  the items of the data file whose serverid is greater than N
 *                                   (all of them for -1), newest first, as XML <item>s
 *   GET /rager/img/NAME             the image file img/NAME beside this file
 * The data file is read anew on each request: one item a line, tab-separated as
 * serverid, source, title, image link.
 */
package feed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class FeedServer {

    /** The data file and the placeholder images shipped beside this source. */
    public static final Path DATA = Paths.get("stubs", "feed", "items.txt");
    static final Path IMAGES = Paths.get("stubs", "feed", "img");

    final HttpServer mServer;
    final Path mData;

    FeedServer(Path data) throws IOException {
        mData = data;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this::handle);
    }

    /** Starts the server on a free loopback port and sends the JVM's HTTP traffic through it. */
    public static FeedServer start(Path data) throws IOException {
        FeedServer feed = new FeedServer(data);
        feed.mServer.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(feed.mServer.getAddress().getPort()));
        return feed;
    }

    public void stop() {
        mServer.stop(0);
    }

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        String type = "text/xml; charset=utf-8";
        if (path.equals("/rager/api.php")) {
            body = items(serverId(exchange.getRequestURI().getQuery())).getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/rager/img/")) {
            Path image = IMAGES.resolve(path.substring("/rager/img/".length()));
            if (Files.isRegularFile(image)) {
                body = Files.readAllBytes(image);
                type = "image/png";
            }
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    static int serverId(String query) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("server_id=")) {
                    return Integer.parseInt(pair.substring("server_id=".length()));
                }
            }
        }
        return -1;
    }

    /** The feed document: the items newer than serverId, newest first. */
    String items(int serverId) throws IOException {
        List<String[]> newer = new ArrayList<>();
        for (String line : Files.readAllLines(mData, StandardCharsets.UTF_8)) {
            String[] item = line.split("\t");
            if (item.length == 4 && Integer.parseInt(item[0]) > serverId) {
                newer.add(item);
            }
        }
        newer.sort((a, b) -> Integer.parseInt(b[0]) - Integer.parseInt(a[0]));
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rager>");
        for (String[] item : newer) {
            xml.append("<item><title>").append(escape(item[2]))
               .append("</title><image>").append(escape(item[3]))
               .append("</image><serverid>").append(item[0])
               .append("</serverid><source>").append(item[1])
               .append("</source></item>");
        }
        return xml.append("</rager>").toString();
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
