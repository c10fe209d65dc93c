import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the game's score server, which can't be had here. It serves score.php on this
 * machine, as the HTTP proxy that the game is pointed at (http.proxyHost, http.proxyPort), takes
 * the parameter a as MenuCanvas.requestScore builds it, keeps the scores it receives and answers
 * with the rank of the score among them.
 * Start: java stubs/score/ScoreServer.java [port], 8080 by default.
 */
public class ScoreServer {
    final List<Integer> scores = new ArrayList<Integer>();
    final HttpServer server;

    ScoreServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/score.php", this::answer);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        int port = new ScoreServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080).server.getAddress().getPort();
        System.out.println("score server stand-in on 127.0.0.1:" + port);
    }

    void answer(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        // SnowWar;name;score;vendor;language;
        String[] fields = decode(query.substring(query.indexOf("a=0x") + 4)).split(";");
        int score = Integer.parseInt(fields[2]);
        int rank = 1;
        synchronized (scores) {
            scores.add(score);
            for (int s : scores)
                if (s > score)
                    rank++;
            System.out.println("received " + fields[1] + " " + score + ", rank " + rank);
        }
        byte[] body = ("rank " + rank + " of " + scores.size()).getBytes("UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Undoes the protocol's hex and XOR chain: each char was XORed with the one before it, the first with the length. */
    static String decode(String hex) {
        char[] chars = new char[hex.length() / 2];
        char key = (char) chars.length;
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) ((Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16) ^ key) & 0xFF);
            key = chars[i];
        }
        return new String(chars);
    }
}
