/*
 * Stand-in for the game's update server (a game's server is not rebuilt here): a JDK HTTP server
 * on 127.0.0.1 port 81 that serves one script file. /yunyin?ins=GetScriptVersion answers
 * "<url of the file on this server>|<version from the file's trailer>", and that url serves the
 * file. Start it with: java stubs/updateserver/UpdateServer.java FILE
 */
package updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class UpdateServer {
    public static final int PORT = 81;

    public static void main(String[] args) throws IOException {
        start(Paths.get(args[0]));
        System.out.println("Update server on http://127.0.0.1:" + PORT + " serving " + args[0]);
    }

    public static HttpServer start(Path script) throws IOException {
        String name = script.getFileName().toString();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/yunyin", exchange -> {
            byte[] data = Files.readAllBytes(script);
            int version = ByteBuffer.wrap(data, data.length - 8, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
            String url = "http://127.0.0.1:" + PORT + "/files/" + name;
            send(exchange, (url + "|" + version).getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/files/" + name, exchange -> send(exchange, Files.readAllBytes(script)));
        server.start();
        return server;
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
