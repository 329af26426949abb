// Stand-in for the support mail server (SMTP, not rebuilt): SendMailManager's plain SMTP dialogue on loopback.
package com.evsabex.stub;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A plain SMTP server on 127.0.0.1: it answers EHLO/HELO, MAIL FROM, RCPT TO, DATA (up to the
 * lone "."), RSET, NOOP and QUIT, and keeps every accepted mail.
 */
public class MailStandIn implements Runnable {

    /** One accepted mail: the envelope addresses and the DATA text as sent (CRLF lines). */
    public static class Mail {
        public final String from;
        public final List<String> to;
        public final String data;

        Mail(String from, List<String> to, String data) {
            this.from = from;
            this.to = to;
            this.data = data;
        }

        /** The Base64 bodies of the MIME parts, decoded as UTF-8 text. */
        public List<String> parts() {
            List<String> parts = new ArrayList<>();
            for (String part : data.split("\r\n--")) {
                int body = part.indexOf("\r\n\r\n");
                if (body > 0 && part.substring(0, body).contains("Content-Transfer-Encoding: base64")) {
                    String b64 = part.substring(body + 4).replaceAll("\\s", "");
                    parts.add(new String(Base64.getDecoder().decode(b64), StandardCharsets.UTF_8));
                }
            }
            return parts;
        }
    }

    private final ServerSocket server;
    private final List<Mail> mails = new CopyOnWriteArrayList<>();

    public MailStandIn(int port) throws IOException {
        server = new ServerSocket(port, 8, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this, "mail-stand-in");
        t.setDaemon(true);
        t.start();
    }

    /** The mails accepted so far, oldest first. */
    public List<Mail> mails() {
        return mails;
    }

    @Override
    public void run() {
        while (!server.isClosed()) {
            // Sessions are served one at a time on this thread, so a second client waits in the
            // backlog until the first quits, stays silent past the ten-second timeout or drops.
            try (Socket s = server.accept()) {
                s.setSoTimeout(10000);
                session(new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)),
                        s.getOutputStream());
            } catch (IOException e) {
                // the client went away; wait for the next one
            }
        }
    }

    private void session(BufferedReader in, OutputStream out) throws IOException {
        reply(out, "220 127.0.0.1 ESMTP stand-in");
        String from = null;
        List<String> to = new ArrayList<>();
        String line;
        while ((line = in.readLine()) != null) {
            String cmd = line.toUpperCase();
            // EHLO gets one 250 line with no extensions, so clients see no AUTH or STARTTLS
            // offered; AUTH, STARTTLS and any other verb get the 502 answer below, unlike a
            // typical mail server.
            if (cmd.startsWith("EHLO") || cmd.startsWith("HELO")) {
                reply(out, "250 127.0.0.1");
            } else if (cmd.startsWith("MAIL FROM:")) {
                from = address(line);
                to = new ArrayList<>();
                reply(out, "250 OK");
            } else if (cmd.startsWith("RCPT TO:")) {
                if (from == null) {
                    reply(out, "503 MAIL first");
                } else {
                    to.add(address(line));
                    reply(out, "250 OK");
                }
            } else if (cmd.equals("DATA")) {
                if (to.isEmpty()) {
                    reply(out, "503 RCPT first");
                    continue;
                }
                reply(out, "354 End data with <CR><LF>.<CR><LF>");
                StringBuilder data = new StringBuilder();
                while ((line = in.readLine()) != null && !line.equals(".")) {
                    data.append(line.startsWith("..") ? line.substring(1) : line).append("\r\n");
                }
                mails.add(new Mail(from, to, data.toString()));
                from = null;
                reply(out, "250 OK queued");
            } else if (cmd.equals("RSET") || cmd.equals("NOOP")) {
                from = cmd.equals("RSET") ? null : from;
                reply(out, "250 OK");
            } else if (cmd.equals("QUIT")) {
                reply(out, "221 Bye");
                return;
            } else {
                reply(out, "502 Command not implemented");
            }
        }
    }

    private static String address(String line) {
        String a = line.substring(line.indexOf(':') + 1).trim();
        return a.startsWith("<") && a.endsWith(">") ? a.substring(1, a.length() - 1) : a;
    }

    private static void reply(OutputStream out, String line) throws IOException {
        out.write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }
}
