import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.util.MIDletResourceLoader;

/**
 * GameMidlet in MicroEmulator, started as org.microemu.app.Headless starts it. Keys go in as the
 * emulator's window sends them; the game's fields are read through the emulator's class loader,
 * which loaded the game.
 */
class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    final ClassLoader loader;
    final MIDlet midlet;

    /** Starts the game with its record stores in files under user.home, which the build sets. */
    Phone() throws Exception {
        Headless.main(new String[] {"--rms", "file", "--resizableDevice", "128", "128", "GameMidlet"});
        loader = MIDletResourceLoader.classLoader;
        midlet = (MIDlet) get("GameMidlet", "midlet");
    }

    static void wipeRecordStores() {
        delete(new File(System.getProperty("user.home"), ".microemulator"));
    }

    private static void delete(File f) {
        File[] files = f.listFiles();
        for (int i = 0; files != null && i < files.length; i++)
            delete(files[i]);
        f.delete();
    }

    DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /** Presses and releases a key, as a player does: the release after the press is handled. */
    void key(int code) throws Exception {
        display().keyPressed(code);
        settle();
        if (alive()) {
            display().keyReleased(code);
            settle();
        }
    }

    boolean alive() {
        return MIDletBridge.getMIDletContext(midlet) != null;
    }

    void hold(int code, long millis) throws Exception {
        display().keyPressed(code);
        Thread.sleep(millis);
        display().keyReleased(code);
        settle();
    }

    /** Waits until the emulator has handled all events sent so far, or the game has ended. */
    void settle() throws InterruptedException {
        final boolean[] done = new boolean[1];
        try {
            Display.getDisplay(midlet).callSerially(new Runnable() {
                public void run() {
                    done[0] = true;
                }
            });
        } catch (NullPointerException ended) {
            return;
        }
        for (int i = 0; i < 100 && !done[0] && alive(); i++)
            Thread.sleep(20);
        if (!done[0] && alive())
            throw new IllegalStateException("the emulator handles no events");
    }

    Displayable current() throws InterruptedException {
        settle();
        return Display.getDisplay(midlet).getCurrent();
    }

    /** Moves the main menu's cursor down to the item with that Texts index, and selects it. */
    void select(int text) throws Exception {
        int[] items = (int[]) get("MenuCanvas", "menuItems");
        while (items[(Integer) get("MenuCanvas", "menuIndex")] != text)
            key(DOWN);
        key(FIRE);
    }

    /** Waits up to ten seconds for a static int field to reach a value. */
    void await(String cls, String field, int value) throws Exception {
        for (int i = 0; i < 200 && !Integer.valueOf(value).equals(get(cls, field)); i++)
            Thread.sleep(50);
    }

    private Field field(Object target, String name) throws Exception {
        Class<?> c = target instanceof String ? loader.loadClass((String) target) : target.getClass();
        for (; ; c = c.getSuperclass())
            for (Field f : c.getDeclaredFields())
                if (f.getName().equals(name)) {
                    f.setAccessible(true);
                    return f;
                }
    }

    /** A field of an object, or a static one where target is a class name. */
    Object get(Object target, String name) throws Exception {
        return field(target, name).get(target instanceof String ? null : target);
    }

    void set(Object target, String name, Object value) throws Exception {
        field(target, name).set(target instanceof String ? null : target, value);
    }

    /** Calls a method by name, private ones too; target is an object or a class name. */
    Object call(Object target, String name, Object... args) throws Exception {
        Class<?> c = target instanceof String ? loader.loadClass((String) target) : target.getClass();
        List<Method> methods = new ArrayList<Method>();
        for (; c != null; c = c.getSuperclass())
            methods.addAll(Arrays.asList(c.getDeclaredMethods()));
        for (Method m : methods)
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                return m.invoke(target instanceof String ? null : target, args);
            }
        throw new NoSuchMethodException(name);
    }
}
