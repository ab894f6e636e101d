package statscollector;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the stats collector, the server BoxTracker uploads to (a server that is not
 * rebuilt here). It listens on this machine's loopback address, accepts each POSTed batch, keeps
 * it, and prints it when given a stream.
 */
public class StatsCollector {
    private final HttpServer server;
    private final List<String> batches = Collections.synchronizedList(new ArrayList<>());

    /** Port 0 takes any free port. */
    public StatsCollector(int port, PrintStream out) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(body);
            }
            String batch = body.toString(StandardCharsets.UTF_8);
            batches.add(batch);
            if (out != null) {
                out.println("collector <- " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + batch);
            }
            byte[] reply = "{\"code\":0}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(reply);
            }
        });
        server.start();
    }

    /** The URL to set as BoxTracker's upload URL. */
    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/boxtracker/upload";
    }

    public List<String> batches() {
        return new ArrayList<>(batches);
    }

    public void stop() {
        server.stop(0);
    }
}
