/*
 * Checks the menu on a phone started fresh in each test over wiped record stores, reading
 * MenuCanvas and GameMidlet fields by name. The states asserted are 0 splash, 1 main menu, 2
 * about, 3 scores, 4 options and 6 instructions. Tests that pick exit (item 4) and then build a
 * new phone check what was saved. The score and wrap tests call the methods directly with chosen
 * inputs.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.util.MIDletResourceLoader;

/** The menu: start, main menu, instructions, high-score table, options, about and exit. */
public class MenuTest {
    Phone phone;

    @Before
    public void wipe() {
        Phone.wipeRecordStores();
    }

    int state() throws Exception {
        return (Integer) phone.get("MenuCanvas", "screenState");
    }

    @Test
    public void startShowsTheSplashThenTheMenu() throws Exception {
        // Starting blocks through the 2 s splash, so it runs on another thread.
        Thread start = new Thread() {
            public void run() {
                try {
                    phone = new Phone();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        };
        start.start();
        Thread.sleep(1000);
        // The phone field is not yet assigned, so the state is read straight through the MIDlet's
        // class loader, one second into the splash.
        Field splash = MIDletResourceLoader.classLoader.loadClass("MenuCanvas").getDeclaredField("screenState");
        splash.setAccessible(true);
        assertEquals(0, splash.getInt(null));
        start.join();
        assertEquals(1, state());
        assertSame(phone.get("GameMidlet", "menuCanvas"), phone.current());
        // Without a running game the menu has five items and no continue.
        assertArrayEquals(new int[] {0, 1, 2, 3, 4}, (int[]) phone.get("MenuCanvas", "menuItems"));
    }

    @Test
    public void menuCursorWrapsAndKeyFiveSelects() throws Exception {
        phone = new Phone();
        phone.key(Phone.UP);
        // UP from the first item wraps to the last, 4, and DOWN wraps back to 0.
        assertEquals(4, phone.get("MenuCanvas", "menuIndex"));
        phone.key(Phone.DOWN);
        assertEquals(0, phone.get("MenuCanvas", "menuIndex"));
        phone.key('5');
        // Key 5 selects like fire. Item 0 opens the instructions.
        assertEquals(6, state());
    }

    @Test
    public void newGameShowsTheInstructionsInPagesThenPlays() throws Exception {
        phone = new Phone();
        phone.select(0);
        assertEquals(6, state());
        // On this screen the instruction text fills four pages, counted as in
        // MenuScreen.layoutPages.
        assertEquals(4, phone.get("MenuCanvas", "slotCount"));
        phone.key(Phone.LEFT_SOFT);
        phone.key(Phone.DOWN);
        // The left soft key and DOWN each page forward and UP pages back. slotIndex starts at 0.
        assertEquals(2, phone.get("MenuCanvas", "slotIndex"));
        phone.key(Phone.UP);
        assertEquals(1, phone.get("MenuCanvas", "slotIndex"));
        phone.key(Phone.RIGHT_SOFT);
        assertSame(phone.get("GameMidlet", "currentScreen"), phone.current());
        // The right soft key starts the game in preparation.
        assertEquals(1, phone.get("GameScreen", "state"));
    }

    @Test
    public void highScoreTableShowsFourEntriesAndGoesBack() throws Exception {
        phone = new Phone();
        phone.select(2);
        assertEquals(3, state());
        Vector<?> scores = (Vector<?>) phone.get("MenuCanvas", "scores");
        assertEquals(4, scores.size());
        // With no saved scores the table holds four default entries.
        assertEquals("studio", phone.get(scores.elementAt(3), "label"));
        phone.key(Phone.LEFT_SOFT);
        assertEquals(1, state());
    }

    @Test
    public void optionsToggleAndAreKeptAcrossARestart() throws Exception {
        phone = new Phone();
        Object music = phone.get("GameMidlet", "menuCanvas");
        music = phone.get(music, "music");
        // 400 is Player.STARTED: the music plays at start because musicOn starts true.
        assertEquals(400, phone.call(music, "getState"));
        phone.select(1);
        assertEquals(4, state());
        phone.key(Phone.FIRE);
        // Fire toggles the selected row, vibra.
        assertEquals(false, phone.get("GameMidlet", "vibrateOn"));
        phone.key(Phone.DOWN);
        phone.key(Phone.RIGHT_SOFT);
        assertEquals(false, phone.get("GameMidlet", "musicOn"));
        // The right soft key also toggles, here music. A stopped player reports PREFETCHED, 300.
        assertEquals(300, phone.call(music, "getState"));
        phone.key(Phone.DOWN);
        for (int skill : new int[] {1, 2, 0, 1}) {
            phone.key(Phone.FIRE);
            // Each fire steps the skill, wrapping from 2 to 0.
            assertEquals(skill, phone.get("GameMidlet", "difficulty"));
        }
        phone.key(Phone.LEFT_SOFT);
        assertEquals(1, state());
        // Back to the main menu, then exit, which saves the settings.
        phone.select(4);

        phone = new Phone();
        assertEquals(false, phone.get("GameMidlet", "vibrateOn"));
        assertEquals(false, phone.get("GameMidlet", "musicOn"));
        assertEquals(1, phone.get("GameMidlet", "difficulty"));
        // After a restart the saved options are read back and the music is not started.
        assertEquals(300, phone.call(phone.get(phone.get("GameMidlet", "menuCanvas"), "music"), "getState"));
    }

    @Test
    public void aSkillChangeDropsTheRunningGame() throws Exception {
        phone = new Phone();
        phone.select(0);
        phone.key(Phone.RIGHT_SOFT);
        phone.key(Phone.LEFT_SOFT);
        // Starting a game and pausing it puts continue at the head of the menu.
        assertEquals(20, ((int[]) phone.get("MenuCanvas", "menuItems"))[0]);
        phone.select(1);
        phone.key(Phone.UP);
        phone.key(Phone.LEFT_SOFT);
        // Leaving the options without a skill change keeps the game.
        assertNotNull("the same skill keeps the game", phone.get("GameMidlet", "currentScreen"));
        phone.select(1);
        phone.key(Phone.UP);
        phone.key(Phone.FIRE);
        phone.key(Phone.LEFT_SOFT);
        assertNull(phone.get("GameMidlet", "currentScreen"));
        // A skill change drops the game, so continue leaves the menu.
        assertEquals(0, ((int[]) phone.get("MenuCanvas", "menuItems"))[0]);
    }

    @Test
    public void aboutShowsTheLogoAndGoesBack() throws Exception {
        phone = new Phone();
        phone.select(3);
        assertEquals(2, state());
        assertNotNull(phone.call(phone.get("GameMidlet", "frameBank"), "getImage", 22));
        phone.key(Phone.FIRE);
        assertEquals(1, state());
    }

    @Test
    public void rightSoftKeyExits() throws Exception {
        phone = new Phone();
        phone.key(Phone.RIGHT_SOFT);
        // Exiting destroys the MIDlet, so the bridge has no context for it.
        assertNull(MIDletBridge.getMIDletContext(phone.midlet));
    }

    static byte[] record(int score) throws Exception {
        // Builds a score record with the score as an int followed by the name in UTF, the form
        // compare is given here.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(score);
        out.writeUTF("x");
        return bytes.toByteArray();
    }

    String table() throws Exception {
        String table = "";
        for (Object s : (Vector<?>) phone.get("MenuCanvas", "scores"))
            table += phone.get(s, "label") + "" + phone.get(s, "score") + " ";
        return table;
    }

    @Test
    public void scoresStayHighestFirstAndFourLong() throws Exception {
        phone = new Phone();
        Object menu = phone.get("GameMidlet", "menuCanvas");
        assertEquals(-1, phone.call(menu, "compare", record(30), record(20)));
        assertEquals(1, phone.call(menu, "compare", record(20), record(30)));
        // compare puts higher scores first: -1 when the first is higher, 1 when lower, 0 when
        // equal.
        assertEquals(0, phone.call(menu, "compare", record(20), record(20)));

        // A score of 0 does not beat the default lowest entry.
        assertEquals(false, phone.call(menu, "beatsLowestScore", 0));
        phone.call(menu, "insertScore", 20, "b");
        phone.call(menu, "insertScore", 30, "a");
        phone.call(menu, "insertScore", 20, "c");
        phone.call(menu, "insertScore", 25, "d");
        assertEquals("an equal older score keeps its place", "a30 d25 b20 c20 ", table());
        phone.call("MenuCanvas", "saveScores");
        phone.call("MenuCanvas", "loadScores");
        // After a save and reload only the first eight characters, the top two entries, are
        // checked.
        assertEquals("a30 d25 ", table().substring(0, 8));
        assertEquals(false, phone.call(menu, "beatsLowestScore", 20));
        // The lowest entry is now 20: an equal score does not beat it, but 21 does.
        assertEquals(true, phone.call(menu, "beatsLowestScore", 21));
    }

    @Test
    public void wrapTextBreaksAtTheWidthAndAtNewLines() throws Exception {
        phone = new Phone();
        int width = (Integer) phone.call("GameMidlet", "textWidth", "aa bb");
        // The width fits "aa bb" with 7 px to spare, too little for "cc", so "cc" starts a second
        // line and the newline puts "dd" on a third.
        Vector<?> lines = (Vector<?>) phone.call("MenuCanvas", "wrapText", "aa bb cc \n dd", width + 7);
        assertEquals(3, lines.size());
        assertEquals("aa bb", ((String) lines.elementAt(0)).trim());
        assertEquals("cc", ((String) lines.elementAt(1)).trim());
        assertEquals("dd", ((String) lines.elementAt(2)).trim());
    }
}
