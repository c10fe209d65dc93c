/*
 * Draws the full-screen menu for whichever state MenuCanvas.screenState holds, and passes key
 * presses to GameMidlet.menuCanvas.handleInput. All menu data is shared through static fields of
 * MenuCanvas and GameMidlet: item lists, scores, wrapped instruction lines, page and cursor
 * indices, and settings flags. loadImages has to run before the main menu or settings state is
 * drawn, because it creates the cursor and computes maxLabelWidth. layoutPages has to run before
 * the instructions state is drawn. A looping MIDI player is started and stopped by the music
 * setting.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class MenuScreen extends GameCanvas {
	
   /**
    * Width of the widest label in MenuCanvas.menuItems, used to center the menu block
    * horizontally; loadImages only ever raises it.
    */
   int maxLabelWidth;
   /**
    * Cut from frame image 13 into square frames as wide as the image is high; every state draws
    * frame 1.
    */
   Sprite cursor;
   /**
    * Stays null if the player could not be created; pauseMusic and resumeMusic check for that.
    */
   Player music;
   
   // konstanty
   
   static final int MENU_GAP = 4;			// okraj textu od okraja pozadia
   static final int SCROLL_STEP = 2;
   

   // konstruktor
   
   public MenuScreen () {
   
		// zavolaj konstruktor predka
		super(false);
		this.setFullScreenMode(true);
		
		// nacitaj hudbu
		try {		  	
			// A loop count of -1 replays the MIDI without end; realizing and prefetching here
			// means a later start does not have to load it. Any failure is ignored and the menu
			// runs without music.
			music = Manager.createPlayer(this.getClass().getResourceAsStream("/m.mid"), "audio/midi");
			music.realize();
			music.prefetch();
			music.setLoopCount(-1);
		
		} catch (Exception e) {      
		}
	 
   } // koniec konstruktora		


	public void showNotify() {
	}
	
	
	public void loadImages() {
	
		// nacitaj zaciatocny obrazok
		if (GameMidlet.background == null) {
			try {
				// Loaded once into the shared GameMidlet field and kept across calls; if loading
				// fails it stays null, and every draw of it is guarded.
				GameMidlet.background = Image.createImage("/mb.png");
			} catch (Exception e) {
			}
		}

		
		// vygeneruj zoznam poloziek hlavneho menu
		if (GameMidlet.currentScreen == null)
			MenuCanvas.menuItems = new int [] { 0, 1, 2, 3, 4 };
		else				
			MenuCanvas.menuItems = new int [] { 20, 0, 1, 2, 3, 4 };
		
		
		// inicializuj sirku textu pre vsetky polozky v menu
		for (int i = 0; i < MenuCanvas.menuItems.length; ++i) {
			// Labels are looked up through the item ids, so the width covers exactly the labels
			// the main menu will draw.
			int textWidth = GameMidlet.textWidth(Texts.texts[MenuCanvas.menuItems[i]]);
			if (maxLabelWidth < textWidth)
				maxLabelWidth = textWidth;
		}		
		
		// vygeneruj graficky kurzor
		if (cursor == null)
			cursor = new Sprite(GameMidlet.frameBank.getImage(13), GameMidlet.frameBank.getImage(13).getHeight(), GameMidlet.frameBank.getImage(13).getHeight());
	}
	
	
	public void layoutPages () {

		// Lines are wrapped 6 pixels narrower than the screen, and each page gets all 12-pixel
		// rows except the bottom softkey row.
		MenuCanvas.instructionLines = MenuCanvas.wrapText(Texts.texts[23], this.getWidth() - 6);
		final int rowNbr = (this.getHeight() - 12) / 12;

		// Page count rounded up: with height 208, rowNbr is 196 / 12 = 16, so 40 lines give 40 /
		// 16 = 2 full pages plus 1 for the remaining 8 lines, which makes 3.
		MenuCanvas.slotCount = (MenuCanvas.instructionLines.size() / rowNbr);
		if (MenuCanvas.instructionLines.size() % rowNbr != 0)
			++MenuCanvas.slotCount;
	}
	
	
   /**
    * Draws into the canvas's off-screen buffer and only then flushes, so a half-drawn frame never
    * shows.
    */
   public void repaintScreen () {
      renderScreen(this.getGraphics());
      this.flushGraphics();
   }
   

	public void renderScreen (Graphics g) {
	
		switch (MenuCanvas.screenState) {
		
		   	case MenuCanvas.STATE_INIT:
				// vykresli uvodnu obrazovku
				if (GameMidlet.background != null)
					g.drawImage(GameMidlet.background, this.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
				break;
		   
	   		case MenuCanvas.STATE_MAIN_MENU:  
	   	   		
	   			// vykresli pozadie
	   			drawBackground(g, true);
	   			
	   			// vypocitaj stred ramceka s menu poloziek
	   			int y = MenuCanvas.menuItems.length * 12 / 2;
	   			// The block is centered vertically: 5 items are 60 pixels, so y = 30, and on a
	   			// 208-pixel screen the rows start at 74, 86, 98 and so on.
	   			int menuY = this.getHeight() / 2 - y;
	   			int menuX = this.getWidth() / 2 - maxLabelWidth / 2;
	   
	   			// vykresli polozky v menu
	   			for (int i = 0; i < MenuCanvas.menuItems.length; ++i)
	   				GameMidlet.drawString(Texts.texts[MenuCanvas.menuItems[i]], menuX, menuY + (i * 12), g);
	   
	   			// vykresli kurzor ukazovajuci na vybranu polozku					
				cursor.setFrame(1);
	   			// The cursor sits 3 pixels left of the text column and is centered in the 12-pixel
	   			// row of menuIndex; a cursor 8 pixels high gets offset 6 - 4 = 2.
	   			cursor.setPosition(menuX - cursor.getWidth() - 3, menuY + MenuCanvas.menuIndex * 12 + (6 - cursor.getHeight() / 2));
		 		cursor.paint(g);
		 		
	   			// vykresli softkeys
	   			GameMidlet.drawSoftKeyLeft(Texts.texts[10], this.getHeight() - 12, g, this);
	   			GameMidlet.drawSoftKeyRight(Texts.texts[4], this.getHeight() - 12, g, this);
	   		
	   			break;
	   			
	   		case MenuCanvas.STATE_ABOUT:
	   			// vykresli pozadie
	   			drawBackground(g, false);
	   			
	   			// vykresli obrazok a copyright
	   			g.drawImage(GameMidlet.frameBank.getImage(22), getWidth() / 2, getHeight() / 2 - 12, Graphics.HCENTER | Graphics.VCENTER);
	   			// The two text lines go just below the image, which is centered 12 pixels above
	   			// the middle of the screen.
	   			GameMidlet.drawCenteredLine (MenuCanvas.COPYRIGHT_TEXT, getHeight() / 2 + GameMidlet.frameBank.getImage(22).getHeight() / 2 - 12, g, this);
	   			GameMidlet.drawCenteredLine ("www.mobilegames.example", getHeight() / 2 + GameMidlet.frameBank.getImage(22).getHeight() / 2, g, this);
	   			
	   			// vykresli softkeys
	   			GameMidlet.drawSoftKeyLeft(Texts.texts[9], this.getHeight() - 12, g, this);
	   			
	   			break;
	   	
	   		case MenuCanvas.STATE_SCORES:
	   		// Falls through from STATE_SCORES, so both states share the layout and differ only in
	   		// the bottom line.
	   		case MenuCanvas.STATE_SENDING:
	   
	   			// vypocitaj velkost ramceka
	   			y = (MenuCanvas.scores.size() + 2) * 12 / 2;
	   			menuY = this.getHeight() / 2 - y;
	   
		   		// Left edge of the centered background image, so text lines up with the background
		   		// and not the screen edge; it is 0 when there is no background.
		   		int xOffset = (GameMidlet.background != null ? (this.getWidth() / 2 - GameMidlet.background.getWidth() / 2) : 0);
		   		drawBackground(g, true);
					
					// vykresli nadpis
			   		GameMidlet.drawString(Texts.texts[2] + ":", xOffset + MENU_GAP, menuY, g); 
			   	
	   			// Rows start two rows below the heading; the score is right-aligned by mirroring
	   			// the left margin: width - (xOffset + MENU_GAP + text width).
	   			for (int i = 0; i < MenuCanvas.scores.size(); ++i) {
	   			
	   				// meno
	   				GameMidlet.drawString(((MenuItem) MenuCanvas.scores.elementAt(i)).label, xOffset + MENU_GAP, menuY + ((i + 2) * 12), g);
	   				// score
	   				GameMidlet.drawString(String.valueOf(((MenuItem) MenuCanvas.scores.elementAt(i)).score), this.getWidth() - (xOffset + MENU_GAP + GameMidlet.textWidth(String.valueOf(((MenuItem) MenuCanvas.scores.elementAt(i)).score))), menuY + ((i + 2)  * 12), g);
	   			}
	   			
	   			// vykresli softkeys
	   			if (MenuCanvas.screenState == MenuCanvas.STATE_SENDING) // v stave 5 vykresli namiesto softkeys text v strede
	   				GameMidlet.drawCenteredLine(Texts.texts[18], this.getHeight() - 12, g, this);
	   			else {
	   				GameMidlet.drawSoftKeyLeft(Texts.texts[9], this.getHeight() - 12, g, this);
		   			GameMidlet.drawSoftKeyRight(Texts.texts[11], this.getHeight() - 12, g, this);
		   		}
	   			break;
	   
	   		case MenuCanvas.STATE_SETTINGS:
	   			// vypocitaj velkost ramceka
	   			y = 72 / 2;
	   			// A fixed 72-pixel block, six 12-pixel rows: the heading, a gap, three settings
	   			// and a spare row.
	   			menuY = this.getHeight() / 2 - y;
					
			   	xOffset = (GameMidlet.background != null ? (this.getWidth() / 2 - GameMidlet.background.getWidth() / 2) : 0);	
	   			
	   			// vykresli pozadie
	   			drawBackground(g, true);
	   			
				// vykresli nastavenia hry
				GameMidlet.drawString(Texts.texts[1] + ":", xOffset + MENU_GAP, menuY, g);
				
					// zvuk
					cursor.setFrame(1);
					// scrollOffset 0..2 maps to rows 2..4, so the cursor points at vibration,
					// music or difficulty, in the same order activateSelection uses.
					cursor.setPosition(xOffset + 1, menuY +  (2 + MenuCanvas.scrollOffset) * 12 + (6 - cursor.getHeight() / 2));
		 			cursor.paint(g);
		 			GameMidlet.drawString(Texts.texts[12], xOffset + 15, menuY + 2 * 12, g);
					// Shows "<+>" when on and "< >" when off, right-aligned in the same way as the
					// scores.
					GameMidlet.drawString("<" + (GameMidlet.vibrateOn ? "+" : " ") + ">", this.getWidth() - (xOffset + MENU_GAP + GameMidlet.textWidth("<" + (GameMidlet.vibrateOn ? "+" : " ") + ">")), menuY + 2 * 12, g);
					// hudba
					GameMidlet.drawString(Texts.texts[13], xOffset + 15, menuY + 3 * 12, g);
					GameMidlet.drawString("<" + (GameMidlet.musicOn ? "+" : " ") + ">", this.getWidth() - (xOffset + MENU_GAP + GameMidlet.textWidth("<" + (GameMidlet.musicOn ? "+" : " ") + ">")), menuY + 3 * 12, g);
					// obtiaznost
					GameMidlet.drawString(Texts.texts[14], xOffset + 15, menuY + 4 * 12, g);
					// difficulty 0, 1 or 2 picks texts 15, 16 or 17.
					GameMidlet.drawString("<" + Texts.texts[15 + GameMidlet.difficulty] + ">", this.getWidth() - (xOffset + MENU_GAP + GameMidlet.textWidth("<" + Texts.texts[15 + GameMidlet.difficulty] + ">")), menuY + 4 * 12, g);
	   								 
	   			// vykresli softkeys
	   			GameMidlet.drawSoftKeyLeft(Texts.texts[9], this.getHeight() - 12, g, this);
	   			GameMidlet.drawSoftKeyRight(Texts.texts[10], this.getHeight() - 12, g, this);
	   	
	   			break;	
	   			   			
	   		// The row loop stops at the page size or at the last line, whichever comes first, so
	   		// the last page may be short.
	   		case MenuCanvas.STATE_INSTRUCTIONS:
	   
	   			// pocet riadkov na stranku
	   			final int rowNbr = (this.getHeight() - 12) / 12;
				
	   			// vykresli pozadie
	   			drawBackground(g, false);	   					
	   			
	   			// vykresli aktualnu stranku textu
	   			for (int i = 0; i < rowNbr && MenuCanvas.slotIndex * rowNbr + i < MenuCanvas.instructionLines.size(); ++i)
					GameMidlet.drawCenteredLine((String) MenuCanvas.instructionLines.elementAt(MenuCanvas.slotIndex * rowNbr + i), i * 12, g, this);
					
				// vykresli softkeys
	   			GameMidlet.drawSoftKeyLeft(Texts.texts[24], this.getHeight() - 12, g, this);
	   			// Page counter shown as "current/total", with slotIndex counted from 0.
	   			GameMidlet.drawCenteredLine(String.valueOf(MenuCanvas.slotIndex + 1) + "/" + String.valueOf(MenuCanvas.slotCount), this.getHeight() - 12, g, this);
	   			GameMidlet.drawSoftKeyRight(Texts.texts[25], this.getHeight() - 12, g, this);
   
	   			break;
	   	}
	}
	
	
	/**
	 * Paints the screen black, then draws the centered background over it, then optionally draws
	 * frame image 20.
	 */
	private void drawBackground(Graphics g, boolean drawFrame) {

		// vykresli cierne pozadie
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());	

		int y = 5;
		if (GameMidlet.background != null) {
			g.drawImage(GameMidlet.background, this.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
			// Frame image 20 goes 5 pixels below the background's top edge: a 208-pixel screen
			// with a 160-pixel background gives y = 5 + 104 - 80 = 29. Without a background, y is
			// 5 from the screen top.
			y += this.getHeight() / 2 - GameMidlet.background.getHeight() / 2;
		}
		
		if (drawFrame)	
			g.drawImage(GameMidlet.frameBank.getImage(20), this.getWidth() / 2, y, Graphics.HCENTER | Graphics.TOP);
	}


	protected void keyPressed (int key) {
	
		// 9999 matches no game action, so softkeys -6 and -7 set only the softkey flags and never
		// also count as FIRE or a direction.
		int action = 9999;
		if (key != -6 && key != -7)  // softkeys nemapuj na herne akcie
			action = getGameAction(key);
			
		// keypad digits work even where getGameAction does not map them
		GameMidlet.menuCanvas.handleInput (key == KEY_NUM5 || action == FIRE,
									key == -6, // softkey1
									key == -7,  // softkey2
									key == KEY_NUM4 || action == LEFT, 
									key == KEY_NUM2 || action == UP,
									key == KEY_NUM6 || action == RIGHT, 
									key == KEY_NUM8 || action == DOWN);
	}


	public void moveSelectionUp () {
	
		// posun vybratu polozku hore
		--MenuCanvas.scrollOffset;
		// Wraps from row 0 up to row 2.
		if (MenuCanvas.scrollOffset < 0)
			MenuCanvas.scrollOffset = 2;
	}


	public void moveSelectionDown () {
	
		// posun vybratu polozku dole
		++MenuCanvas.scrollOffset;
		// Wraps from row 2 back to row 0.
		if (MenuCanvas.scrollOffset >= 3)
			MenuCanvas.scrollOffset = 0;
	}
	
	
	public void activateSelection () {
	
		switch (MenuCanvas.scrollOffset) {
			case 0: // zvuk
				GameMidlet.vibrateOn = !GameMidlet.vibrateOn;
				break;
			case 1: // hudba
				GameMidlet.musicOn = !GameMidlet.musicOn;
				// The player starts or stops at once, so the music follows the setting while the
				// menu is still open.
				if (GameMidlet.musicOn)
					resumeMusic();
				else
					pauseMusic();
				break;
			case 2: // obtiaznost
				++GameMidlet.difficulty;
				// Cycles the difficulty through 0, 1 and 2.
				if (GameMidlet.difficulty >= 3)
					GameMidlet.difficulty = 0;
				break;
		}
	}


	public void pauseMusic () {
		
		// Player errors are ignored, so the setting still changes even when the player fails.
		try {
			if (music != null)
				music.stop();
				
		} catch (Exception e) {
		}
	}


	public void resumeMusic () {
		
		try {
			if (music != null)
				music.start();
		} catch (Exception e) {
		}
	}
	
} // koniec triedy MenuScreen
