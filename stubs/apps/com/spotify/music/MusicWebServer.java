// Stand-in for the music service's web side (its partner web API and the host of its album art),
// which is another program: an HTTP server on this machine (127.0.0.1, a free port) that answers from
// its own data. GET <any path>/recommendations answers {"recommendations": [{"title", "description",
// "url", "imageUrl"}, ...]}; GET /art/<name>.png answers a small one-colour PNG.
package com.spotify.music;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public final class MusicWebServer {
    /** Recommendations of the web API: title, description, link (media id), art name. */
    public static final String[][] RECOMMENDATIONS = {
            {"Top Hits", "The songs everyone plays", "https://open.spotify.com/playlist/tophits", "tophits"},
            {"Chill Mix", "Slow songs for a quiet day", "https://open.spotify.com/playlist/chill", "chill"},
            {"Road Trip", "Songs for the long drive", "https://open.spotify.com/playlist/roadtrip", "roadtrip"},
    };

    /** Art colours by name (light enough to stand out against black). */
    private static final String[][] ART = {
            {"tophits", "E0A030"}, {"chill", "60B0E0"}, {"roadtrip", "E07060"},
            {"morning", "F0D060"}, {"focus", "80D090"}, {"night", "9080E0"},
    };

    private static HttpServer sServer;

    private MusicWebServer() {
    }

    /** The server's address (http://127.0.0.1:port), started on first use. */
    public static synchronized String address() {
        if (sServer == null) {
            try {
                HttpServer server = HttpServer.create(
                        new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                server.createContext("/", MusicWebServer::answer);
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "music-web");
                    t.setDaemon(true);
                    return t;
                }));
                server.start();
                sServer = server;
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return "http://" + sServer.getAddress().getAddress().getHostAddress() + ":" + sServer.getAddress().getPort();
    }

    /** Where the art of that name is served. */
    public static String artUrl(String name) {
        return address() + "/art/" + name + ".png";
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        String type = null;
        if ("GET".equals(exchange.getRequestMethod()) && path.endsWith("/recommendations")) {
            StringBuilder json = new StringBuilder("{\"recommendations\":[");
            for (int i = 0; i < RECOMMENDATIONS.length; i++) {
                String[] r = RECOMMENDATIONS[i];
                json.append(i == 0 ? "" : ",").append("{\"title\":\"").append(r[0])
                        .append("\",\"description\":\"").append(r[1])
                        .append("\",\"url\":\"").append(r[2])
                        .append("\",\"imageUrl\":\"").append(artUrl(r[3])).append("\"}");
            }
            body = json.append("]}").toString().getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        } else if (path.startsWith("/art/") && path.endsWith(".png")) {
            String name = path.substring("/art/".length(), path.length() - ".png".length());
            for (String[] art : ART) {
                if (art[0].equals(name)) {
                    body = png(Integer.parseInt(art[1], 16));
                    type = "image/png";
                }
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

    /** A 16x16 PNG of one RGB colour. */
    private static byte[] png(int rgb) throws IOException {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
