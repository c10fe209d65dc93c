import com.nokia.mid.ui.DeviceControl;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

public class GameScreen extends GameCanvas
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
    
    final static int kind6 = 6;
    final static int kind7 = 7;
    final static int kind8 = 8;
    final static int kind9 = 9;
    final static int kind10 = 10;
    final static int kind11 = 11;
    final static int kind12 = 12;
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
        switch(GameCanvas2.state)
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
        switch(GameCanvas2.state)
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
                if (GameCanvas2.deadline != -1)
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
                if (GameCanvas2.state == 6)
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
            
            for (int i=0; i<GameCanvas2.terrain.sprites.length; i++)
                addLayer(lm, GameCanvas2.terrain.sprites[i]);           
             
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
        for (int i=0; i<GameCanvas2.units.sprites.length; i++)
            addLayer(lm, GameCanvas2.units.sprites[i]);           
       
        // insert all dynamics to layer manager
        for (int i=0; i<GameCanvas2.effects.sprites.length; i++)
            addLayer(lm, GameCanvas2.effects.sprites[i]);
                
        // paint sprite
        lm.paint(g, 0, 0);   
        
        for (int i = 0; i < GameCanvas2.ammoCount; i++)
        {
            // Icons run left from x=1 at y=1, one icon width apart. With an 8-pixel icon they sit
            // at 1, 9 and 17.
            ammoIcon.setPosition(1 + i * ammoIcon.getWidth(), 1);
            ammoIcon.paint(g);
        }      
        
        // draw hint image
        if (GameCanvas2.hintImage != null)
            GameMidlet.drawHint(GameCanvas2.hintImage, GameCanvas2.hintX, GameCanvas2.hintY, g);
    }
    
    private void drawCatapult(Graphics g)
    {        
        // draw items
        if (GameCanvas2.shot != null)
        {
            // draw catapult
            leftIcon.setPosition
                (GameCanvas2.catapult.bounds.x - 5 - leftIcon.getWidth(), 
                 GameCanvas2.catapult.bounds.y - 5);
            leftIcon.paint(g);
            
            rightIcon.setPosition
                (GameCanvas2.catapult.bounds.right() + 2,       
                 GameCanvas2.catapult.bounds.y - 5);    
            rightIcon.paint(g);
            
            // draw item            
            Sprite s = new Sprite(GameCanvas2.shot.imageData.image,
                                  GameCanvas2.shot.bounds.width,
                                  GameCanvas2.shot.bounds.height);

            s.setPosition(GameCanvas2.shot.bounds.x, 
                          GameCanvas2.shot.bounds.y);
            s.setFrame(GameCanvas2.shot.frame);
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
        if (GameCanvas2.state == 1) 
            time = (int)((GameCanvas2.deadline - System.currentTimeMillis()) / 1000);
        else
            time = (int)(GameCanvas2.deadline / 1000);
        
        GameMidlet.drawCenteredLine(String.valueOf(time), 15, g, this);        
        // draw level    
        GameMidlet.drawCenteredLine(Texts.texts[6] + ": " + 
                   (GameCanvas2.levelIndex+1)+"", 30, g, this);        
    }
    
    private void drawScore(Graphics g)
    {   
        // draw overall stats        
        GameMidlet.drawCenteredLine(Texts.texts[7] + ": " + 
                   GameCanvas2.levelScore+"", mapSize/2 - 6, g, this);
        GameMidlet.drawCenteredLine(Texts.texts[8] + ": " + 
                   GameCanvas2.totalScore+"", mapSize/2 + 6, g, this);        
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
        Sprite sp = null;
        
        if (!sprite.animated)
            sp = new Sprite(sprite.imageData.image);   
        else
            sp = new Sprite(sprite.imageData.image,
                            sprite.bounds.width,
                            sprite.bounds.height);
        
        sprite.tag = sp;
    }
    
    public void vibrate2()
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
}
