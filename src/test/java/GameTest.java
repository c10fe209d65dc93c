/*
 * Drives the game on the emulator through a phone, pressing keys as a user would. Each test wipes
 * the record stores, picks the first main-menu item and leaves the instructions with the right
 * soft key, so it starts in the preparation state (1) of a new GameScreen. Helpers read and set
 * GameScreen fields and call its methods by name. Tests that build their own field do it inside a
 * synchronized block on the game, which holds its loop. They then step the game by calling fly and
 * fight directly, so sprites move only when the test says.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

/** The game, from the preparation to the high-score name, through GameScreen as the menu starts it. */
public class GameTest {
    /**
     * Sprite kinds as each sprite's kind field reports them. BALL is what the player throws,
     * ENEMY_BALL what enemies throw and SHOT what a catapult launches.
     */
    static final int PLAYER = 7, CATAPULT = 6, ENEMY = 9, BARRIER = 5, BALL = 10, ENEMY_BALL = 11, SHOT = 12;

    Phone phone;
    /**
     * The GameScreen instance the menu made current. The helper g instead reads static GameScreen
     * fields by class name.
     */
    Object game;

    @Before
    public void newGame() throws Exception {
        // Removing the stores keeps settings and scores saved by an earlier test from carrying
        // over.
        Phone.wipeRecordStores();
        phone = new Phone();
        phone.select(0);
        // As MenuTest checks, item 0 opens the instructions and the right soft key leaves them and
        // starts the game.
        phone.key(Phone.RIGHT_SOFT);
        game = phone.get("GameMidlet", "currentScreen");
    }

    Object g(String field) throws Exception {
        // Reads a static field, so it needs no reference to the instance.
        return phone.get("GameScreen", field);
    }

    int state() throws Exception {
        return (Integer) g("state");
    }

    List<Object> sprites(String group, int kind) throws Exception {
        // Builds a new list on each call, so it does not follow later changes to the group's
        // sprites array.
        List<Object> found = new ArrayList<Object>();
        for (Object s : (Object[]) phone.get(g(group), "sprites"))
            if ((Integer) phone.get(s, "kind") == kind)
                found.add(s);
        return found;
    }

    Object player() throws Exception {
        return phone.get(game, "player");
    }

    int x(Object sprite) throws Exception {
        // The left edge of the sprite's bounds, which is what the movement checks compare.
        return (Integer) phone.get(phone.get(sprite, "bounds"), "x");
    }

    Object add(String group, int imageId, int kind, int x, int y) throws Exception {
        // The image id is a frame of GameMidlet.frameBank, for example 3 ice, 5 catapult, 6 enemy
        // and 7 snowball.
        return phone.call(game, "addSprite", g(group), imageId, kind, x, y);
    }

    void startFight() throws Exception {
        // A deadline of now ends the preparation countdown, and await waits until the loop has
        // switched to the fight, state 2.
        phone.set("GameScreen", "deadline", System.currentTimeMillis());
        phone.await("GameScreen", "state", 2);
    }

    /** With the loop held: the player alone on the field, nothing in flight. */
    void clearField() throws Exception {
        for (String group : new String[] {"units", "effects"}) {
            Object[] all = (Object[]) phone.get(g(group), "sprites");
            // Runs backwards so removing index i does not shift the sprites still to be visited.
            for (int i = all.length - 1; i >= 0; i--)
                if (all[i] != player())
                    phone.call(g(group), "removeSprite", i);
        }
    }

    /** With the loop held: flies everything until it lands or hits. */
    void flyAll() throws Exception {
        // Each fly(0) call moves every effect one step. The loop ends once all effects have landed
        // or hit.
        while (((Object[]) phone.get(g("effects"), "sprites")).length > 0)
            phone.call(game, "fly", 0);
    }

    @Test
    public void preparationPicksBuildsAndCancels() throws Exception {
        assertEquals(1, state());
        long left = (Long) g("deadline") - System.currentTimeMillis();
        // At the start the countdown is between 10 and 15 seconds ahead of now.
        assertTrue(left > 10000 && left <= 15000);
        phone.key(Phone.FIRE);
        // Fire opens the building choice at frame 1, the stone barrier, and RIGHT moves it to
        // frame 2, wood.
        assertEquals(1, phone.get(g("shot"), "imageId"));
        phone.key(Phone.RIGHT);
        assertEquals(2, phone.get(g("shot"), "imageId"));
        phone.key(Phone.DOWN);
        // DOWN drops the choice without building.
        assertNull(g("shot"));
        phone.key('5');
        phone.key(Phone.LEFT);
        phone.key(Phone.LEFT);
        // Key 5 opens the choice again, and two steps left from stone reach the catapult.
        assertEquals(CATAPULT, phone.get(g("shot"), "kind"));
        phone.key('5');
        assertNull(g("shot"));
        // A second key 5 builds the catapult and closes the choice.
        assertEquals(1, sprites("units", CATAPULT).size());
        int x = x(player());
        phone.hold(Phone.LEFT, 600);
        // Holding LEFT for 600 ms moves the player more than 16 px.
        assertTrue(x(player()) < x - 16);
        phone.key(Phone.FIRE);
        phone.key(Phone.RIGHT);
        phone.key(Phone.FIRE);
        // Fire, right and fire build a wood barrier, the second unit.
        assertEquals(1, sprites("units", BARRIER).size());
        startFight();
        assertNull(g("hintImage"));
        // In the fight the building hint is gone and the deadline is -1.
        assertEquals(-1L, g("deadline"));
    }

    @Test
    public void fightThrowsMovesAndEnemiesThrowBack() throws Exception {
        startFight();
        phone.key(Phone.FIRE);
        // One throw uses one of three snowballs.
        assertEquals(2, g("ammoCount"));
        assertEquals(1, sprites("effects", BALL).size());
        int x = x(player());
        phone.hold(Phone.RIGHT, 300);
        assertTrue(x(player()) > x);
        List<Object> enemies = sprites("units", ENEMY);
        int[] xs = new int[enemies.size()];
        for (int i = 0; i < xs.length; i++)
            xs[i] = x(enemies.get(i));
        boolean moved = false, threw = false;
        // Enemies act on their own, so this polls every 50 ms for up to 10 s until one has moved
        // and one has thrown.
        for (int i = 0; i < 200 && !(moved && threw); i++) {
            Thread.sleep(50);
            threw |= !sprites("effects", ENEMY_BALL).isEmpty();
            for (int j = 0; j < xs.length; j++)
                moved |= x(enemies.get(j)) != xs[j];
        }
        assertTrue(moved && threw);
        // Ammo refills over time back to three.
        phone.await("GameScreen", "ammoCount", 3);
        assertEquals(3, g("ammoCount"));
    }

    @Test
    public void hitsScoreAndBarriersStopSnowballs() throws Exception {
        startFight();
        synchronized (game) {
            clearField();
            // An enemy at x 50, with a ball starting below it at x 53 that flies up into it.
            add("units", 6, ENEMY, 50, 28);
            add("effects", 7, BALL, 53, 100);
            flyAll();
            assertTrue(sprites("units", ENEMY).isEmpty());
            // The hit removes the enemy and scores 10.
            assertEquals(10, g("levelScore"));

            // Ice sits between the ball's start and the enemy row, and the player's ball passes it
            // untouched.
            Object ice = add("units", 3, BARRIER, 48, 80);
            add("effects", 7, BALL, 53, 100);
            flyAll();
            assertEquals("the player's ball flies over its barrier", 0, phone.get(ice, "frame"));
            add("effects", 7, ENEMY_BALL, 53, 40);
            flyAll();
            // An enemy ball falling from y 40 stops at the ice. The ice cracks to frame 1 and the
            // player keeps frame 0.
            assertEquals(1, phone.get(ice, "frame"));
            assertEquals(0, phone.get(player(), "frame"));
            add("effects", 7, ENEMY_BALL, 53, 40);
            flyAll();
            assertTrue("two hits break ice", sprites("units", BARRIER).isEmpty());
        }
    }

    @Test
    public void catapultThrowsAtTheEnemies() throws Exception {
        startFight();
        synchronized (game) {
            clearField();
            add("units", 5, CATAPULT, 40, 90);
            add("units", 6, ENEMY, 42, 28);
            add("units", 6, ENEMY, 100, 28);
            // With tick at 39, the next fight call makes the catapult launch exactly one shot.
            phone.set(game, "tick", 39);
            phone.call(game, "fight");
            List<Object> shots = sprites("effects", SHOT);
            assertEquals(1, shots.size());
            flyAll();
            // The shot removes one of the two enemies and scores 10, like a thrown ball.
            assertEquals(1, sprites("units", ENEMY).size());
            assertEquals(10, g("levelScore"));
        }
    }

    @Test
    public void hitsOnThePlayerVibrateWithVibraOnAndThreeEndTheGame() throws Exception {
        final int[] vibrations = new int[1];
        final Device device = DeviceFactory.getDevice();
        // A proxy counts vibrate calls and passes every call on to the real device.
        DeviceFactory.setDevice((Device) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {Device.class},
            new InvocationHandler() {
                public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                    if (m.getName().equals("vibrate"))
                        vibrations[0]++;
                    return m.invoke(device, args);
                }
            }));
        startFight();
        synchronized (game) {
            clearField();
            add("units", 6, ENEMY, 100, 28);
            // The level score is set so the test can check that game over adds it to the total.
            phone.set("GameScreen", "levelScore", 30);
            int x = x(player());
            for (int hit = 1; hit <= 3; hit++) {
                // Vibra is off only for the second hit, so three hits should give two vibrations.
                phone.set("GameMidlet", "vibrateOn", hit != 2);
                add("effects", 7, ENEMY_BALL, x + 3, 40);
                flyAll();
                // Each enemy ball lands on the player. The first two hits leave the fight running
                // (2) and the third ends the game (5).
                assertEquals(hit == 3 ? 5 : 2, state());
            }
            assertEquals(2, vibrations[0]);
            assertEquals(30, g("totalScore"));
        }
        // the game-over screen draws the player in its last frame
        phone.call(game, "renderFrame");
        // Restores the real device for later tests.
        DeviceFactory.setDevice(device);
    }

    @Test
    public void levelEndsAndTheGameIsWonOrLost() throws Exception {
        startFight();
        synchronized (game) {
            clearField();
            phone.set("GameScreen", "levelScore", 20);
            phone.call(game, "fight");
            // With no enemies left, one fight call ends the level (3) and adds the level score of
            // 20 to the total.
            assertEquals(3, state());
            assertEquals(20, g("totalScore"));
        }
        phone.key(Phone.FIRE);
        assertEquals(1, state());
        // Fire moves on to the preparation of level 1, keeping the total and resetting the level
        // score.
        assertEquals(1, g("levelIndex"));
        assertEquals(20, g("totalScore"));
        assertEquals(0, g("levelScore"));

        startFight();
        synchronized (game) {
            clearField();
            phone.set("GameScreen", "levelIndex", 3);
            phone.call(game, "fight");
            // With levelIndex 3, the cleared level is the last at skill 0, so the game is won,
            // state 6.
            assertEquals("four levels at the lowest skill", 6, state());
        }
    }

    @Test
    public void pauseGoesToTheMenuAndContinueResumes() throws Exception {
        phone.key(Phone.LEFT_SOFT);
        // The left soft key pauses (state 4) and shows the menu.
        assertEquals(4, state());
        long left = (Long) g("deadline");
        // While paused, the deadline holds the time left, not a clock time.
        assertTrue(left > 10000 && left <= 15000);
        assertSame(phone.get("GameMidlet", "menuCanvas"), phone.current());
        // With a game running, item 20 (continue) heads the menu.
        assertEquals(20, ((int[]) phone.get("MenuCanvas", "menuItems"))[0]);
        // Time spent in the menu must not count against the countdown.
        Thread.sleep(500);
        phone.select(20);
        assertSame(game, phone.current());
        // Continue shows the game still paused, and UP resumes the preparation.
        assertEquals(4, state());
        phone.key(Phone.UP);
        assertEquals(1, state());
        long now = (Long) g("deadline") - System.currentTimeMillis();
        // The deadline is rebuilt from the time left, so the 500 ms in the menu are not lost. The
        // 400 ms of slack covers the time between steps.
        assertTrue("the paused time does not count", now > left - 400 && now <= left);

        startFight();
        phone.display().setCurrent((Displayable) phone.get("GameMidlet", "menuCanvas"));
        phone.settle();
        // Hiding the game by making the menu current pauses a fight too, with the deadline at -1.
        assertEquals("hidden, the fight pauses", 4, state());
        assertEquals(-1L, g("deadline"));
        phone.select(20);
        phone.key(Phone.FIRE);
        // Continue, then fire, returns to the fight.
        assertEquals(2, state());
    }

    @Test
    public void aHighScoreAsksForTheNameAndEntersTheTable() throws Exception {
        // The stored name should prefill the name field.
        phone.set("MenuCanvas", "playerName", "Ann");
        startFight();
        synchronized (game) {
            phone.set("GameScreen", "totalScore", 50);
            // A total of 50 with game over (5) beats the default table.
            phone.set("GameScreen", "state", 5);
        }
        phone.key(Phone.FIRE);
        Object form = phone.current();
        TextField name = (TextField) phone.get(form, "nameField");
        assertEquals("Ann", name.getString());
        name.setString("Bob");
        // Sends the form's command as a user would. It should store the entry and return to the
        // menu without a game, so item 0 heads it.
        phone.display().commandAction(new Command("OK", Command.BACK, 1), (Displayable) form);
        assertSame(phone.get("GameMidlet", "menuCanvas"), phone.current());
        assertEquals(0, ((int[]) phone.get("MenuCanvas", "menuItems"))[0]);
        // Picking exit saves the settings before the phone restarts.
        phone.select(4);

        phone = new Phone();
        Vector<?> scores = (Vector<?>) phone.get("MenuCanvas", "scores");
        // After a restart the top entry holds the name in lower case with score 50, while
        // playerName keeps the case as typed.
        assertEquals("bob", phone.get(scores.elementAt(0), "label"));
        assertEquals(50, phone.get(scores.elementAt(0), "score"));
        assertEquals("Bob", phone.get("MenuCanvas", "playerName"));
    }

    @Test
    public void aLowScoreGoesBackToTheMenu() throws Exception {
        startFight();
        synchronized (game) {
            // Game over with a total of 0, which enters no table.
            phone.set("GameScreen", "state", 5);
        }
        // a quick tap: the release reaches the game's canvas before the menu is shown
        phone.display().keyPressed(Phone.FIRE);
        phone.display().keyReleased(Phone.FIRE);
        assertSame(phone.get("GameMidlet", "menuCanvas"), phone.current());
        // No game remains, so continue is gone from the menu.
        assertNull(phone.get("GameMidlet", "currentScreen"));
    }
}
