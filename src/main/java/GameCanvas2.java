import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

/**
 * The snow fight, drawn by GameScreen.renderFrame. States: 1 the preparation, 2 the fight, 3 a
 * level won, 4 paused, 5 game over, 6 the last level won.
 * Kinds: kind6 the catapult, kind7 the player, kind9 an enemy, kindBarrier a barrier (its imageId,
 * kindStone to kindBrick, says which), kind10 and kind11 the player's and the enemies' snowballs,
 * kind12 a catapult shot.
 */
public class GameCanvas2 extends GameScreen implements Runnable
{
    static int state;
    // state 1: the clock time the preparation ends; state 4: the milliseconds it had left, or -1
    // when the fight was paused
    static long deadline;
    static SpriteGroup terrain;
    static SpriteGroup units;
    static SpriteGroup effects;
    static int ammoCount;
    static Image hintImage;
    static int hintX;
    static int hintY;
    // the barrier or catapult picked in the preparation, shown in the building place
    static SpriteGroup.Sprite2 shot;
    // the building place, above the player
    static Body catapult;
    static int levelIndex;
    static int levelScore;
    static int totalScore;
    // the skill the game started with
    static int currentLevel;

    static final Random random = new Random();
    static final Rect field = new Rect();

    SpriteGroup.Sprite2 player;
    // the pick: 0 to 3 the barriers stone, wood, ice and brick, 4 the catapult
    int choice;
    // directions held: -1, 0 or 1
    int moveX;
    int moveY;
    int tick;

    public void startGame(long score, long level)
    {
        totalScore = (int)score;
        levelIndex = (int)level;
        currentLevel = GameMidlet.difficulty;
        field.width = field.height = mapSize;
        startLevel();
        new Thread(this).start();
    }

    private void startLevel()
    {
        levelScore = 0;
        ammoCount = 3;
        terrain = new SpriteGroup(0, 0);
        units = new SpriteGroup(1, 1);
        effects = new SpriteGroup(2, 2);

        // layouts: four rows of terrain kinds across the middle of the field, one column further
        // each level
        for (int r = 0; r < layouts.length; r++)
            for (int c = 0; c < layouts[r].length; c++)
            {
                int kind = layouts[r][(c + levelIndex) % layouts[r].length];
                addSprite(terrain, kind + 19, kind, c * 10, 56 + r * 8);
            }

        player = addSprite(units, 0, kind7, 59, 104);
        for (int i = 0; i < 2 + levelIndex / 2; i++)
            addSprite(units, 6, kind9, random.nextInt(mapSize - 10), 24 + random.nextInt(8));

        catapult = new Body(0, 0, 16, 6);
        shot = null;
        hintImage = GameMidlet.frameBank.getImage(9);
        move();
        // the terrain is painted again
        backgroundSprite = null;
        deadline = System.currentTimeMillis() + 15000;
        state = 1;
    }

    private SpriteGroup.Sprite2 addSprite(SpriteGroup group, int imageId, int kind, int x, int y)
    {
        SpriteGroup.Sprite2 s = group.new Sprite2(imageId, kind, x, y);
        initSprite(s);
        group.addSprite(s);
        return s;
    }

    public void run()
    {
        // ends once another game, or none, is GameMidlet.currentScreen
        while (GameMidlet.currentScreen == this)
        {
            long start = System.currentTimeMillis();
            update(start);
            // outside update: flushGraphics waits for the event thread, which may wait for this
            // screen's lock in handleInput
            renderFrame();
            try
            {
                Thread.sleep(Math.max(1, frameTime - (System.currentTimeMillis() - start)));
            }
            catch (InterruptedException e)
            {
            }
        }
    }

    private synchronized void update(long now)
    {
        if (GameMidlet.currentScreen != this)
            return;
        if (state == 1 || state == 2)
            move();
        if (state == 1 && now >= deadline)
        {
            // the fight begins
            state = 2;
            deadline = -1;
            shot = null;
            hintImage = null;
            units.sort();
        }
        else if (state == 2)
            fight();
    }

    // The player walks in the lower half; the building place and the hint follow.
    private void move()
    {
        int x = player.bounds.x + moveX * 2;
        int y = player.bounds.y + moveY * 2;
        if (x >= 0 && x + player.bounds.width <= mapSize && y >= 64 && y + player.bounds.height <= mapSize)
            player.moveTo(x, y);
        catapult.bounds.x = hintX = player.bounds.x - 3;
        catapult.bounds.y = hintY = player.bounds.y - 14;
        if (shot != null)
            shot.moveTo(catapult.bounds.x, catapult.bounds.y);
    }

    private void fight()
    {
        // a snowball comes back every second, up to three
        if (++tick % 20 == 0 && ammoCount < 3)
            ammoCount++;

        // enemies walk and throw back, more often at a higher skill; the catapult throws every
        // two seconds
        for (int i = 0; i < units.sprites.length; i++)
        {
            SpriteGroup.Sprite2 s = units.sprites[i];
            if (s.kind == kind9)
            {
                int x = s.bounds.x + (random.nextInt(3) - 1) * 2;
                if (x >= 0 && x + s.bounds.width <= mapSize)
                    s.moveTo(x, s.bounds.y);
                if (random.nextInt(100) < 2 + 2 * currentLevel)
                    addSprite(effects, 7, kind11, s.bounds.x + 3, s.bounds.y + s.bounds.height);
            }
            else if (s.kind == kind6 && tick % 40 == 0)
                addSprite(effects, 8, kind12, s.bounds.x + 5, s.bounds.y - 6);
        }

        // until the player is out
        for (int i = effects.sprites.length - 1; i >= 0 && state == 2; i--)
            fly(i);

        if (state == 2 && units.findSprites(field, kind9).size() == 0)
        {
            totalScore += levelScore;
            state = (levelIndex + 1 < (currentLevel + 1) * layoutCount / 3) ? 3 : 6;
        }
    }

    /*
     * One step of a flight. Snowballs: speedTable gives the pixels of each step, flagTable is 1
     * where the ball strikes. Catapult shots: distanceTable gives the pixels, stepTable the size
     * the shot is drawn at, 2 where it strikes. cellCount counts the steps flown.
     */
    private void fly(int i)
    {
        SpriteGroup.Sprite2 s = effects.sprites[i];
        int steps;
        boolean striking;
        if (s.kind == kind12)
        {
            steps = distanceTable.length;
            s.translate(0, -distanceTable[s.cellCount]);
            s.frame = stepTable[s.cellCount] - 1;
            striking = stepTable[s.cellCount] == 2;
        }
        else
        {
            steps = speedTable.length;
            s.translate(0, s.kind == kind10 ? -speedTable[s.cellCount] : speedTable[s.cellCount]);
            striking = flagTable[s.cellCount] == 1;
        }
        boolean hit = false;
        if (striking)
        {
            int j = units.indexOfSprite(s.collisionBox, kindBarrier);
            if (j >= 0)
            {
                // barriers stop snowballs, and break after as many hits as they have frames
                hit = true;
                if (damage(units.sprites[j]))
                    units.removeSprite(j);
            }
            else if (s.kind == kind11)
            {
                if (s.collisionBox.intersects(player.collisionBox))
                {
                    hit = true;
                    if (GameMidlet.vibrateOn)
                        vibrate2();
                    if (damage(player))
                    {
                        totalScore += levelScore;
                        state = 5;
                    }
                }
            }
            else if ((j = units.indexOfSprite(s.collisionBox, kind9)) >= 0)
            {
                hit = true;
                units.removeSprite(j);
                levelScore += 10 * (currentLevel + 1);
            }
        }
        if (hit || ++s.cellCount == steps)
            effects.removeSprite(i);
    }

    // A hit shows the next frame; a hit on the last one puts the unit out, and it keeps that frame.
    private boolean damage(SpriteGroup.Sprite2 s)
    {
        if (s.frame == s.frameCount - 1)
            return true;
        s.frame++;
        return false;
    }

    public synchronized void pauseGame()
    {
        if (state == 1)
            deadline -= System.currentTimeMillis();
        state = 4;
        moveX = moveY = 0;
    }

    public synchronized void handleInput(boolean fire, boolean leftSoft, boolean rightSoft,
                                         boolean left, boolean up, boolean right, boolean down)
    {
        Display display = Display.getDisplay(GameMidlet.midlet);
        switch (state)
        {
            case 1:
            case 2:
                if (leftSoft || rightSoft)
                {
                    // back to the menu, which offers 'continue'
                    pauseGame();
                    GameMidlet.menuCanvas.loadImages();
                    display.setCurrent(GameMidlet.menuCanvas);
                }
                else if (shot != null)
                {
                    if (left || right)
                    {
                        choice = (choice + (right ? 1 : 4)) % 5;
                        choose();
                    }
                    if (down)
                        shot = null;
                    if (fire)
                        build();
                }
                else if (fire && state == 1)
                    choose();
                else if (fire && ammoCount > 0)
                {
                    ammoCount--;
                    addSprite(effects, 7, kind10, player.bounds.x + 3, player.bounds.y - 4);
                }
                else
                {
                    if (left || right)
                        moveX = left ? -1 : 1;
                    if (up || down)
                        moveY = up ? -1 : 1;
                }
                break;
            case 3:
                levelIndex++;
                startLevel();
                break;
            case 4:
                if (deadline == -1)
                    state = 2;
                else
                {
                    deadline += System.currentTimeMillis();
                    state = 1;
                }
                break;
            default:
                // the game ends: a high score asks for the name, and the menu offers no 'continue'
                GameMidlet.currentScreen = null;
                GameMidlet.menuCanvas.loadImages();
                if (GameMidlet.menuCanvas.beatsLowestScore(totalScore))
                    display.setCurrent(new NameEntryForm(totalScore));
                else
                    display.setCurrent(GameMidlet.menuCanvas);
                break;
        }
    }

    public synchronized void handleRelease(boolean fire, boolean leftSoft, boolean rightSoft,
                                           boolean left, boolean up, boolean right, boolean down)
    {
        if (left || right)
            moveX = 0;
        if (up || down)
            moveY = 0;
    }

    // shows the pick in the building place
    private void choose()
    {
        shot = units.new Sprite2(choice + 1, choice < 4 ? kindBarrier : kind6, catapult.bounds.x, catapult.bounds.y);
    }

    // builds the pick where no barrier stands yet; there is one catapult at the most
    private void build()
    {
        if (units.indexOfSprite(shot.collisionBox, kindBarrier) < 0 && units.indexOfSprite(shot.collisionBox, kind6) < 0
            && (shot.kind != kind6 || units.indexOfSprite(field, kind6) < 0))
        {
            initSprite(shot);
            units.addSprite(shot);
        }
        shot = null;
    }
}
