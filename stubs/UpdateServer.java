// A stand-in for the update website (https://updates.example), for this machine only: it serves
// keyboard-version.json and keyboard.apk from a folder, on 127.0.0.1, as the keyboard's update
// check and download ask for them (app/keyboard/UpdateManager.kt). Point the keyboard at it with
// the "update_url" setting (the "settings" preferences), e.g. http://127.0.0.1:8000.
//
//     java stubs/UpdateServer.java DIR [PORT]
//
// keyboard-version.json holds {"version": "MAJOR.MINOR.PATCH"}; keyboard.apk is any package file
// (target/resources.ap_ from the build will do). Both are read anew at each request. A Range
// request "bytes=N-" (a resumed download) gets 206 with the rest, or 416 when N is past the end.
// The tests start it in-process (new UpdateServer(dir, 0)).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class UpdateServer implements AutoCloseable {
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private final Path dir;
    private final HttpServer server;

    /** Serves [dir] on 127.0.0.1:[port] (0 picks a free port) until closed. */
    public UpdateServer(Path dir, int port) throws IOException {
        this.dir = dir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/keyboard-version.json", exchange -> serve(exchange, "keyboard-version.json", "application/json"));
        server.createContext("/keyboard.apk", exchange -> serve(exchange, "keyboard.apk", "application/vnd.android.package-archive"));
        server.start();
    }

    /** The address to put in the "update_url" setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange, String name, String type) throws IOException {
        try (exchange) {
            Path file = dir.resolve(name);
            String range = exchange.getRequestHeaders().getFirst("Range");
            if (!exchange.getRequestURI().getPath().equals("/" + name) || !Files.isRegularFile(file)) {
                answer(exchange, range, 404, new byte[0], 0, 0);
                return;
            }
            byte[] body = Files.readAllBytes(file);
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
            Matcher m = range == null ? null : RANGE.matcher(range.trim());
            if (m == null || !m.matches()) {
                answer(exchange, range, 200, body, 0, body.length);
                return;
            }
            long from = Long.parseLong(m.group(1));
            long to = m.group(2).isEmpty() ? body.length - 1 : Math.min(Long.parseLong(m.group(2)), body.length - 1);
            if (from >= body.length || from > to) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
                answer(exchange, range, 416, body, 0, 0);
                return;
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
            answer(exchange, range, 206, body, (int) from, (int) (to + 1 - from));
        }
    }

    private static void answer(HttpExchange exchange, String range, int status, byte[] body, int offset, int length) throws IOException {
        System.err.println("UpdateServer: " + exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath()
                + (range == null ? "" : " (Range " + range + ")") + " -> " + status + ", " + length + " bytes");
        boolean head = exchange.getRequestMethod().equals("HEAD");
        exchange.sendResponseHeaders(status, head || length == 0 ? -1 : length);
        if (!head && length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body, offset, length);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1 || args.length > 2) {
            System.err.println("usage: java stubs/UpdateServer.java DIR [PORT]");
            System.exit(2);
        }
        UpdateServer server = new UpdateServer(Paths.get(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8000);
        System.out.println("Serving " + args[0] + " at " + server.url() + " (set \"update_url\" to it); Ctrl-C stops.");
    }
}
