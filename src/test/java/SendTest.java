import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;

import javax.microedition.lcdui.Alert;

import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** Sending the scores from the high-score table, through MenuCanvas.run, to the score server's stand-in. */
public class SendTest {
    Phone phone;

    @Before
    public void wipe() {
        // Old record stores would change which scores are in the table and so what gets sent.
        Phone.wipeRecordStores();
    }

    /** Sends from the table and returns the alert's text; the table comes back after it. */
    String send(int proxyPort) throws Exception {
        // These must be set before the Phone starts, because the game's HTTP requests go through
        // this proxy.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(proxyPort));
        phone = new Phone();
        phone.call(phone.get("GameMidlet", "menuCanvas"), "insertScore", 40, "ann");
        phone.select(2);
        phone.key(Phone.RIGHT_SOFT);
        String text = null;
        // Polls for up to 200 × 50 ms = 10 s.
        for (int i = 0; i < 200 && text == null; i++) {
            Thread.sleep(50);
            if (phone.current() instanceof Alert)
                text = ((Alert) phone.current()).getString();
        }
        for (int i = 0; i < 300 && phone.current() instanceof Alert; i++)
            Thread.sleep(50);
        assertSame(phone.get("GameMidlet", "menuCanvas"), phone.current());
        assertEquals(3, phone.get("MenuCanvas", "screenState"));
        return text;
    }

    @Test
    public void sendShowsTheAnswerToTheScoresSent() throws Exception {
        ScoreServer server = new ScoreServer(0);
        try {
            // The server received 40, 0, 0, 0. The last request's score of 0 has one higher score
            // (40), so its answer is rank 2 of 4.
            assertEquals("Send successfully!\nAnswer: rank 2 of 4", send(server.server.getAddress().getPort()));
            assertEquals(Arrays.asList(40, 0, 0, 0), server.scores);
        } finally {
            server.server.stop(0);
        }
    }

    @Test
    public void sendFailsWithTheServerStoppedOrAnsweringAnError() throws Exception {
        // Closing the socket frees the port, so connecting to it fails.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        String text = send(closed.getLocalPort());
        assertTrue(text, text.startsWith("Send failed!\n"));
        assertTrue(text, text.length() > "Send failed!\n".length());

        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        try {
            assertEquals("Send failed!\nError: 500", send(failing.getAddress().getPort()));
        } finally {
            failing.stop(0);
        }
    }
}
