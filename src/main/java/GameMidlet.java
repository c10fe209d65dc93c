import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: loads the frames, the settings and the scores, shows the splash and then the main
 * menu, and holds what the screens share.
 */
public class GameMidlet extends MIDlet
{
    static GameMidlet midlet;
    // the one menu screen
    static MenuCanvas menuCanvas;
    // the running game, null when none runs
    static GameScreen currentScreen;

    /*
     * Frames of /f.bin: 0 player, 1 to 4 the barriers stone, wood, ice and brick (kinds 1 to 4),
     * 5 catapult, 6 enemy, 7 snowball, 8 catapult shot, 9 building hint, 13 menu cursor,
     * 15 and 16 selection arrows, 20 menu frame, 21 ammo icon, 22 about logo, 23 to 32 the
     * terrain kinds 4 to 13 of GameScreen.layouts. The others are unused.
     */
    static FrameBank frameBank;
    static Image background;

    // options: vibra, music and skill (0 to 2), kept by MenuCanvas.saveSettings
    static boolean vibrateOn = true;
    static boolean musicOn = true;
    static boolean lockOn;
    static int difficulty;

    static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    protected void startApp()
    {
        midlet = this;
        frameBank = new FrameBank("f", null, false);
        menuCanvas = new MenuCanvas();
        MenuCanvas.loadSettings();
        MenuCanvas.loadScores();
        menuCanvas.loadImages();

        // splash (state 0), then the main menu (state 1). MicroEmulator calls showNotify before it
        // sets the first current screen, and MenuCanvas.showNotify paints: a plain screen first
        // keeps that paint from failing.
        Display.getDisplay(this).setCurrent(new Form("SnowWar"));
        Display.getDisplay(this).setCurrent(menuCanvas);
        try
        {
            Thread.sleep(2000);
        }
        catch (InterruptedException e)
        {
        }
        MenuCanvas.screenState = MenuCanvas.STATE_MAIN_MENU;
        menuCanvas.repaintScreen();
        if (musicOn)
            menuCanvas.resumeMusic();
    }

    protected void pauseApp()
    {
    }

    protected void destroyApp(boolean unconditional)
    {
    }

    static void exitGame()
    {
        MenuCanvas.saveSettings();
        midlet.notifyDestroyed();
    }

    static int textWidth(String text)
    {
        return font.stringWidth(text);
    }

    static void drawString(String text, int x, int y, Graphics g)
    {
        g.setFont(font);
        g.setColor(0x000000);
        g.drawString(text, x, y, Graphics.LEFT | Graphics.TOP);
    }

    static void drawCenteredLine(String text, int y, Graphics g, Canvas c)
    {
        drawString(text, (c.getWidth() - textWidth(text)) / 2, y, g);
    }

    // The label of the left soft key, -6
    static void drawSoftKeyLeft(String label, int y, Graphics g, Canvas c)
    {
        drawString(label, 2, y, g);
    }

    // The label of the right soft key, -7
    static void drawSoftKeyRight(String label, int y, Graphics g, Canvas c)
    {
        drawString(label, c.getWidth() - 2 - textWidth(label), y, g);
    }

    static void drawHint(Image image, int x, int y, Graphics g)
    {
        g.drawImage(image, x, y, Graphics.LEFT | Graphics.TOP);
    }
}
