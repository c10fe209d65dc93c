import com.nokia.mid.ui.DeviceControl;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

/**
 * The snow fight, drawn by renderFrame. States: 1 the preparation, 2 the fight, 3 a
 * level won, 4 paused, 5 game over, 6 the last level won.
 * A barrier's imageId, kindStone to kindBrick, says which barrier it is.
 */
public class GameScreen extends GameCanvas implements Runnable
{
    final static String vendor = "nokia";        
    
    final static long frameTime = 50; 
    final static int mapSize = 128;         
    final static int imageSize = 128;         

    final static int[][] layouts = 
    {
        {8, 8, 8, 8, 8, 8, 8, 8, 5, 8, 8, 8, 12},
        {8, 8, 8, 8, 8, 8, 8, 8, 8, 12, 8, 8, 8},
        {5, 7, 8, 13, 7, 4, 7, 4, 9, 4, 4, 6, 7},
        {6, 8, 7, 8, 6, 8, 8, 8, 8, 8, 8, 8, 8}  
    };
    
    final static int layoutCount = 12;
    
    final static int kindEmpty = 0;
    final static int kindStone = 1;
    final static int kindWood = 2;
    final static int kindIce = 3;
    final static int kindBrick = 4;
    final static int kindBarrier = 5;    
    
    final static int kindCatapult = 6;
    final static int kindPlayer = 7;
    final static int kind8 = 8;
    final static int kindEnemy = 9;
    final static int kindSnowball = 10;
    final static int kindEnemySnowball = 11;
    final static int kindShot = 12;
    final static int kind13 = 13;
    final static int kind14 = 14;
    final static int kind15 = 15;
    final static int kind16 = 16;
    final static int kind17 = 17;
    final static int kind18 = 18;
    final static int kind19 = 19;
    final static int kind20 = 20;
    
    final static int kind21 = 21;
    final static int kind22 = 22;
    final static int kind23 = 23;
    final static int kind24 = 24;
    final static int kindAlt = kind15;     
    final static int kind29 = 29;   
    
    Sprite leftIcon;
    Sprite rightIcon;
    Sprite ammoIcon;
           
    final static int[] speedTable = 
    {
        5,5,5,5,5,5,5,5,4,4,4,4,4,4,3,3,3,3,2,2,2     
    };
    
    final static int[] flagTable = 
    {
        0,0,0,0,0,1,1,1,1,1,1,1,1,1,1,0,0,0,0,0,0     
    };
    
    final static int[] distanceTable = 
    {
        6,6,6,6,6,6,5,5,5,5,4,4,4,4,3,3,2,2     
    };
    
    final static int[] stepTable = 
    {
        1,1,1,1,2,2,2,2,2,2,2,2,1,1,1,1,1,1     
    };
    
    Image backBuffer;
        
    Sprite backgroundSprite;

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
    static int difficulty;

    static final Random random = new Random();
    static final Rect field = new Rect();

    SpriteGroup.Sprite2 player;
    // the pick: 0 to 3 the barriers stone, wood, ice and brick, 4 the catapult
    int choice;
    // directions held: -1, 0 or 1
    int moveX;
    int moveY;
    int tick;

    public GameScreen() 
    {   // full screen
        // Passing false keeps key events coming to keyPressed and keyReleased.
        super(false);        
        setFullScreenMode(true);          
        
        // load icons
        this.leftIcon = new Sprite(GameMidlet.frameBank.getImage(15));
        this.rightIcon = new Sprite(GameMidlet.frameBank.getImage(16));    
        this.ammoIcon = new Sprite(GameMidlet.frameBank.getImage(21));   
                        
        // white background buffer
        backBuffer = Image.createImage(mapSize, mapSize);
        Graphics g = backBuffer.getGraphics();
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, mapSize, mapSize);
    }
    
    public void showNotify() 
    {        
        try
        {
          // Backlight to full while shown. Any exception is swallowed so that the canvas still
          // shows.
          DeviceControl.setLights(0, 100);
        }
        catch (Exception e) 
        {
        }          
    }
    
    public void hideNotify() 
    {
        // Only states 1 and 2 react to the canvas being hidden.
        switch(state)
        {
            case 1:
            case 2:
                GameMidlet.currentScreen.pauseGame();
                break;
        }
    }

    public void renderFrame()
    {   
        // get graphics
        Graphics g = this.getGraphics();
        
        // draw state
        switch(state)
        {
            case 1:
                // draw background
                drawBackground(g);                  
                // draw timer
                drawTimer(g);       
                // draw catapult
                drawCatapult(g);
                break;
                
            case 2:
                // draw background
                drawBackground(g);                  
                break;
                
            case 3:                
                // draw background
                drawBackground(g);  
                // draw score
                drawScore(g);
                break;
                
            case 4:  
                // draw background
                drawBackground(g);                  
                // draw timer
                if (deadline != -1)
                {
                    // draw timer
                    drawTimer(g);       
                    // draw catapult
                    drawCatapult(g);
                }
                GameMidlet.drawCenteredLine(Texts.texts[19], this.getHeight()/2, g, this);    
                break;                
                
            case 5:
            case 6:
                // draw background
                drawBackground(g);                  
                // draw score
                drawScore(g);  
                // winner messages
                if (state == 6)
                {
                    GameMidlet.drawCenteredLine(Texts.texts[28], this.getHeight() - 24, g, this);
                    GameMidlet.drawCenteredLine(Texts.texts[29]+"!", this.getHeight() - 12, g, this);
                    // Lines are 12 pixels apart around mapSize/2: winner at -30, game over at -18,
                    // level score at -6 and total at +6.
                    GameMidlet.drawCenteredLine(Texts.texts[26]+"!", mapSize/2 - 30, g, this);
                }
                GameMidlet.drawCenteredLine(Texts.texts[21]+"!", mapSize/2 - 18, g, this);
                break;                
        }
        
        // flush
        this.flushGraphics();   
    }
    
    private void drawBackground(Graphics g)
    {   
        // Terrain is painted only on the first call. Later terrain changes stay hidden until
        // backgroundSprite is set back to null.
        if (backgroundSprite == null)
        {
            // create insertion layers
            LayerManager lm = new LayerManager();
            
            for (int i=0; i<terrain.sprites.length; i++)
                addLayer(lm, terrain.sprites[i]);           
             
            // paint to cache background
            lm.paint(backBuffer.getGraphics(), 0, 0);
             
            // create cache
            backgroundSprite = new Sprite(backBuffer);       
        }
        
        // create insertion layers
        LayerManager lm = new LayerManager();
        
        // insert sprite
        lm.insert(backgroundSprite, 0);
       
        // insert all units to layer manager
        for (int i=0; i<units.sprites.length; i++)
            addLayer(lm, units.sprites[i]);           
       
        // insert all dynamics to layer manager
        for (int i=0; i<effects.sprites.length; i++)
            addLayer(lm, effects.sprites[i]);
                
        // paint sprite
        lm.paint(g, 0, 0);   
        
        for (int i = 0; i < ammoCount; i++)
        {
            // Icons run left from x=1 at y=1, one icon width apart. With an 8-pixel icon they sit
            // at 1, 9 and 17.
            ammoIcon.setPosition(1 + i * ammoIcon.getWidth(), 1);
            ammoIcon.paint(g);
        }      
        
        // draw hint image
        if (hintImage != null)
            GameMidlet.drawHint(hintImage, hintX, hintY, g);
    }
    
    private void drawCatapult(Graphics g)
    {        
        // draw items
        if (shot != null)
        {
            // draw catapult
            leftIcon.setPosition
                (catapult.bounds.x - 5 - leftIcon.getWidth(), 
                 catapult.bounds.y - 5);
            leftIcon.paint(g);
            
            rightIcon.setPosition
                (catapult.bounds.right() + 2,       
                 catapult.bounds.y - 5);    
            rightIcon.paint(g);
            
            // draw item            
            Sprite s = new Sprite(shot.imageData.image,
                                  shot.bounds.width,
                                  shot.bounds.height);

            s.setPosition(shot.bounds.x, 
                          shot.bounds.y);
            s.setFrame(shot.frame);
            s.paint(g);    
        }
    }
    
    private void drawTimer(Graphics g)
    {   
        // draw caption  
        GameMidlet.drawCenteredLine(Texts.texts[5], 5, g, this);        
        // draw timer
        int time;
        
        // In state 1 this is the countdown to the deadline. Elsewhere deadline is read as plain
        // milliseconds. Division truncates toward zero, so 12500 gives 12 and -500 gives 0.
        if (state == 1) 
            time = (int)((deadline - System.currentTimeMillis()) / 1000);
        else
            time = (int)(deadline / 1000);
        
        GameMidlet.drawCenteredLine(String.valueOf(time), 15, g, this);        
        // draw level    
        GameMidlet.drawCenteredLine(Texts.texts[6] + ": " + 
                   (levelIndex+1)+"", 30, g, this);        
    }
    
    private void drawScore(Graphics g)
    {   
        // draw overall stats        
        GameMidlet.drawCenteredLine(Texts.texts[7] + ": " + 
                   levelScore+"", mapSize/2 - 6, g, this);
        GameMidlet.drawCenteredLine(Texts.texts[8] + ": " + 
                   totalScore+"", mapSize/2 + 6, g, this);        
    }
    
    /**
     * sprite.tag must hold the Sprite set by initSprite. Frame and position are copied on every
     * call.
     */
    private void addLayer(LayerManager lm, SpriteGroup.Sprite2 sprite)
    {   
        Sprite s = (Sprite)sprite.tag;
        s.setFrame(sprite.frame);
        s.setPosition(sprite.bounds.x, sprite.bounds.y);

        lm.insert(s, 0);
    }
            
    protected void keyPressed(int keyCode) 
    {        
        // 9999 matches no Canvas action, so keys -6 and -7 set only their soft-key flags.
        int gameAction = 9999;
                
        // soft keys have no game action
        if (keyCode != -6 && keyCode != -7)
            gameAction = this.getGameAction(keyCode);
        
        // Presses that arrive while GameMidlet.currentScreen is null are dropped.
        if (GameMidlet.currentScreen != null)
            GameMidlet.currentScreen.handleInput(keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE,//fire
                                 keyCode == -6,//left soft key
                                 keyCode == -7,//right soft key
                                 keyCode == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT,//left
                                 keyCode == Canvas.KEY_NUM2 || gameAction ==  Canvas.UP,//up
                                 keyCode == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT,//right
                                 keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN);//down
    }    
    
    protected void keyReleased(int keyCode) 
    {             
        int gameAction = 9999;
         
        if (keyCode != -6 && keyCode != -7)
             gameAction = this.getGameAction(keyCode);
         
        // Releases that arrive while GameMidlet.currentScreen is null are dropped.
        if (GameMidlet.currentScreen != null)
            GameMidlet.currentScreen.handleRelease(keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE,//fire
                               keyCode == -6,//left soft key
                               keyCode == -7,//right soft key
                               keyCode == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT,//left
                               keyCode == Canvas.KEY_NUM2 || gameAction ==  Canvas.UP,//up
                               keyCode == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT,//right
                               keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN);//down
    }
  
    /**
     * Animated sprites cut the image into frames the size of bounds, so the image width and height
     * must be multiples of it, or the Sprite constructor throws.
     */
    public static void initSprite(SpriteGroup.Sprite2 sprite)
    {        
        if (!sprite.animated)
            sprite.tag = new Sprite(sprite.imageData.image);   
        else
            sprite.tag = new Sprite(sprite.imageData.image,
                                    sprite.bounds.width,
                                    sprite.bounds.height);
    }
    
    public void vibrate()
    {
        try
        {
           // Vibrates for 250 ms. Any exception is ignored.
           Display.getDisplay(GameMidlet.midlet).vibrate(250);
        }
        catch (Exception e) 
        {
        }                         
    }

    public void startGame(long score, long level)
    {
        totalScore = (int)score;
        levelIndex = (int)level;
        difficulty = GameMidlet.difficulty;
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

        player = addSprite(units, 0, kindPlayer, 59, 104);
        for (int i = 0; i < 2 + levelIndex / 2; i++)
            addSprite(units, 6, kindEnemy, random.nextInt(mapSize - 10), 24 + random.nextInt(8));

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
            if (s.kind == kindEnemy)
            {
                int x = s.bounds.x + (random.nextInt(3) - 1) * 2;
                if (x >= 0 && x + s.bounds.width <= mapSize)
                    s.moveTo(x, s.bounds.y);
                if (random.nextInt(100) < 2 + 2 * difficulty)
                    addSprite(effects, 7, kindEnemySnowball, s.bounds.x + 3, s.bounds.y + s.bounds.height);
            }
            else if (s.kind == kindCatapult && tick % 40 == 0)
                addSprite(effects, 8, kindShot, s.bounds.x + 5, s.bounds.y - 6);
        }

        // until the player is out
        for (int i = effects.sprites.length - 1; i >= 0 && state == 2; i--)
            fly(i);

        if (state == 2 && units.findSprites(field, kindEnemy).size() == 0)
        {
            totalScore += levelScore;
            state = (levelIndex + 1 < (difficulty + 1) * layoutCount / 3) ? 3 : 6;
        }
    }

    /*
     * One step of a flight. Snowballs: speedTable gives the pixels of each step, flagTable is 1
     * where the ball strikes. Catapult shots: distanceTable gives the pixels, stepTable the size
     * the shot is drawn at, 2 where it strikes.
     */
    private void fly(int i)
    {
        SpriteGroup.Sprite2 s = effects.sprites[i];
        int steps;
        boolean striking;
        if (s.kind == kindShot)
        {
            steps = distanceTable.length;
            s.translate(0, -distanceTable[s.stepsFlown]);
            s.frame = stepTable[s.stepsFlown] - 1;
            striking = stepTable[s.stepsFlown] == 2;
        }
        else
        {
            steps = speedTable.length;
            s.translate(0, s.kind == kindSnowball ? -speedTable[s.stepsFlown] : speedTable[s.stepsFlown]);
            striking = flagTable[s.stepsFlown] == 1;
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
            else if (s.kind == kindEnemySnowball)
            {
                if (s.collisionBox.intersects(player.collisionBox))
                {
                    hit = true;
                    if (GameMidlet.vibrateOn)
                        vibrate();
                    if (damage(player))
                    {
                        totalScore += levelScore;
                        state = 5;
                    }
                }
            }
            else if ((j = units.indexOfSprite(s.collisionBox, kindEnemy)) >= 0)
            {
                hit = true;
                units.removeSprite(j);
                levelScore += 10 * (difficulty + 1);
            }
        }
        if (hit || ++s.stepsFlown == steps)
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
                    addSprite(effects, 7, kindSnowball, player.bounds.x + 3, player.bounds.y - 4);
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
        shot = units.new Sprite2(choice + 1, choice < 4 ? kindBarrier : kindCatapult, catapult.bounds.x, catapult.bounds.y);
    }

    // builds the pick where no barrier stands yet; there is one catapult at the most
    private void build()
    {
        if (units.indexOfSprite(shot.collisionBox, kindBarrier) < 0 && units.indexOfSprite(shot.collisionBox, kindCatapult) < 0
            && (shot.kind != kindCatapult || units.indexOfSprite(field, kindCatapult) < 0))
        {
            initSprite(shot);
            units.addSprite(shot);
        }
        shot = null;
    }
}
