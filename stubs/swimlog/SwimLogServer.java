// Stand-in for the pool's swim-log web server, which can't be had here: it serves /app/log.php on
// 127.0.0.1 and appends each text that it is sent (?text=...) to a log file, one line each.
// Start: java stubs/swimlog/SwimLogServer.java PORT LOGFILE
package swimlog;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

public class SwimLogServer {

    public static HttpServer start(int port, Path log) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/app/log.php", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            for (String param : query == null ? new String[0] : query.split("&")) {
                if (param.startsWith("text=")) {
                    String text = URLDecoder.decode(param.substring(5), StandardCharsets.UTF_8);
                    Files.write(log, (text + "\n").getBytes(StandardCharsets.UTF_8),
                            StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                }
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), Path.of(args[1]));
    }
}
