// Stand-in for the control server's picture host (http://<control IP>:80<path>, not rebuilt): serves the snapshots the mini door bells uploaded with their events.
package com.evsabex.stub;

import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * GET of a picture path the cloud's door bell records name (an event's picture, or a face's)
 * answers a JPEG; any other path is 404. Each picture is made once (a solid colour taken from
 * its path, WIDTH x HEIGHT) and then kept, so every fetch of a path gets the same bytes.
 */
public class PictureHost {

    public static final int WIDTH = 64, HEIGHT = 48;

    private final CloudDoorBell doorBells;
    private final Map<String, byte[]> pictures = new ConcurrentHashMap<>();
    private final HttpServer server;

    public PictureHost(String host, int port, CloudDoorBell doorBells) throws IOException {
        this.doorBells = doorBells;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(host), port), 16);
        server.createContext("/", ex -> {
            byte[] body = "GET".equals(ex.getRequestMethod()) ? picture(ex.getRequestURI().getPath()) : null;
            if (body == null) {
                ex.sendResponseHeaders(404, -1);
            } else {
                ex.getResponseHeaders().set("Content-Type", "image/jpeg");
                ex.sendResponseHeaders(200, body.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(body);
                }
            }
            ex.close();
        });
        server.setExecutor(null);
        server.start();
    }

    /** The JPEG served for path, or null when no bell uploaded a picture there. */
    public byte[] picture(String path) {
        if (!doorBells.hasPicture(path)) {
            return null;
        }
        return pictures.computeIfAbsent(path, PictureHost::make);
    }

    private static byte[] make(String path) {
        BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(new Color(path.hashCode() & 0xFFFFFF));
        g.fillRect(0, 0, WIDTH, HEIGHT);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
