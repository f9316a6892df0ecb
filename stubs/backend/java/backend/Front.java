/*
 * Stand-in for the app's backend, which can't be had: the replacement's front door.
 * OkHttp (under Retrofit) leaves characters such as ` { } | ^ raw in a URL's query (the log
 * screens' reportview URLs carry backticks), and the JDK's HttpServer refuses such request lines
 * with "400 URISyntaxException" before any handler runs. This listener takes the public port,
 * percent-encodes what java.net.URI would refuse in each request line, and relays the bytes to
 * the HttpServer listening on an internal port. Headers and bodies pass through unchanged.
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

class Front {

    private final ServerSocket listener;
    private final int target;
    private final Set<Socket> open = ConcurrentHashMap.newKeySet();

    Front(int port, int target) throws IOException {
        this.listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.target = target;
        daemon(this::accept);
    }

    int port() { return listener.getLocalPort(); }

    void stop() {
        try { listener.close(); } catch (IOException ignored) { }
        for (Socket s : open) try { s.close(); } catch (IOException ignored) { }
    }

    private void accept() {
        while (!listener.isClosed()) {
            try {
                Socket client = listener.accept(), server = new Socket(InetAddress.getLoopbackAddress(), target);
                open.add(client);
                open.add(server);
                daemon(() -> relay(client, server, true));
                daemon(() -> relay(server, client, false));
            } catch (IOException e) {
                if (!listener.isClosed()) Backend.log("front: " + e);
            }
        }
    }

    /** Copies one direction; client to server is read request by request so each request line can be mended. */
    private void relay(Socket from, Socket to, boolean requests) {
        try (InputStream in = from.getInputStream(); OutputStream out = to.getOutputStream()) {
            if (!requests) { in.transferTo(out); return; }
            String line;
            while ((line = readLine(in)) != null) {
                if (line.isEmpty()) continue;
                int a = line.indexOf(' '), b = line.lastIndexOf(' ');
                if (a > 0 && b > a) line = line.substring(0, a + 1) + mend(line.substring(a + 1, b)) + line.substring(b);
                write(out, line);
                long length = 0;
                boolean chunked = false;
                String h;
                while ((h = readLine(in)) != null && !h.isEmpty()) {
                    String lower = h.toLowerCase();
                    if (lower.startsWith("content-length:")) length = Long.parseLong(h.substring(15).trim());
                    if (lower.startsWith("transfer-encoding:") && lower.contains("chunked")) chunked = true;
                    write(out, h);
                }
                write(out, "");
                if (chunked) {
                    for (long size; (size = Long.parseLong(readLine(in).split(";")[0].trim(), 16)) > 0; ) {
                        write(out, Long.toHexString(size));
                        copy(in, out, size);
                        write(out, readLine(in));
                    }
                    write(out, "0");
                    while ((h = readLine(in)) != null && !h.isEmpty()) write(out, h);
                    write(out, "");
                } else copy(in, out, length);
                out.flush();
            }
        } catch (IOException | RuntimeException ignored) {
            // a closed connection ends the relay
        } finally {
            try { from.close(); to.close(); } catch (IOException ignored) { }
            open.remove(from);
            open.remove(to);
        }
    }

    /** Percent-encodes every byte java.net.URI refuses (and a "%" that starts no escape). */
    static String mend(String t) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < t.length(); i++) {
            char c = t.charAt(i);
            boolean escape = c == '%' && i + 2 < t.length()
                    && Character.digit(t.charAt(i + 1), 16) >= 0 && Character.digit(t.charAt(i + 2), 16) >= 0;
            if (escape || (c > 32 && c < 127 && "\"<>\\^`{|}% ".indexOf(c) < 0)) s.append(c);
            else s.append(String.format("%%%02X", (int) c & 0xff));
        }
        return s.toString();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') if (c != '\r') b.write(c);
        return c == -1 && b.size() == 0 ? null : b.toString(StandardCharsets.ISO_8859_1);
    }

    private static void write(OutputStream out, String line) throws IOException {
        out.write((line + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
    }

    private static void copy(InputStream in, OutputStream out, long n) throws IOException {
        byte[] buf = new byte[8192];
        while (n > 0) {
            int r = in.read(buf, 0, (int) Math.min(buf.length, n));
            if (r < 0) throw new IOException("body cut short");
            out.write(buf, 0, r);
            n -= r;
        }
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "backend-front");
        t.setDaemon(true);
        t.start();
    }
}
