// Stand-in for the game's HTTP server, which is not this project's: a small server on 127.0.0.1
// that serves the files of its data folder for GET and POST, answers 404 for what it lacks, and
// prints each request's method, path and body. In the files it serves (all but images) it
// replaces {{BASE_URL}} with its own base URL, so the same data serves any port.
// Run it on its own with: java stubs/server/gameserver/GameServer.java [port] [data folder]
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class GameServer {
    public static final String BASE_URL = "{{BASE_URL}}";

    private final HttpServer server;
    private final Path dataDir;
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    private final List<String> received = new CopyOnWriteArrayList<>();

    public GameServer(int port, Path dataDir) throws IOException {
        this.dataDir = dataDir.toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8093;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/server/data");
        System.out.println("game server stand-in at " + new GameServer(port, data).baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Serves this text at the path in place of the data folder's file, until stop. */
    public void answer(String path, String text) {
        answers.put(path, text);
    }

    /** Each request so far, as printed: method, path and body. */
    public List<String> received() {
        return received;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        String request = exchange.getRequestMethod() + " " + exchange.getRequestURI() + (body.isEmpty() ? "" : " " + body);
        received.add(request);
        System.out.println("[game server] " + request);

        Path file = dataDir.resolve(path).normalize();
        byte[] content = null;
        if (answers.containsKey(path)) {
            content = answers.get(path).getBytes(StandardCharsets.UTF_8);
        } else if (file.startsWith(dataDir) && Files.isRegularFile(file)) {
            content = Files.readAllBytes(file);
        }
        if (content != null && !path.endsWith(".png")) {
            content = new String(content, StandardCharsets.UTF_8).replace(BASE_URL, baseUrl())
                    .getBytes(StandardCharsets.UTF_8);
        }

        exchange.sendResponseHeaders(content == null ? 404 : 200, content == null ? -1 : content.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (content != null) out.write(content);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        return bytes.toByteArray();
    }
}
