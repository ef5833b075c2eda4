/*
 * STAND-IN for the CSE, the server that the SAEF servers forward a node's HTTP request to; the
 * real CSE is another server of the platform and can't be had here. It answers each request with
 * its request line, the headers it received and its body, so a run shows what was forwarded.
 *
 * Start: java stubs/CseStandIn.java PORT   (listens on 127.0.0.1:PORT)
 */
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

public class CseStandIn
{
    public static void main(String[] args) throws Exception
    {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            StringBuilder answer = new StringBuilder(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + exchange.getProtocol() + "\n");
            for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet())
            {
                answer.append(header.getKey()).append(": ").append(String.join(", ", header.getValue())).append("\n");
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(body);
            answer.append("\n").append(body.toString(StandardCharsets.UTF_8));
            byte[] response = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain");
            exchange.sendResponseHeaders(200, response.length);
            exchange.getResponseBody().write(response);
            exchange.close();
        });
        server.start();
        System.out.println("CSE stand-in listening on 127.0.0.1:" + args[0]);
    }
}
