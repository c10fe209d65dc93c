/*
 * Drives the game's menu canvas as a state machine held in the static screenState. handleInput
 * reads key flags, moves between the main menu, about, scores, settings and pre-game screens, and
 * repaints after each change. High scores and settings persist in two RMS record stores, each
 * written and read back in the same field order, and scores are read back sorted by this class's
 * own compare method. Sending scores from the about or scores screen starts a thread whose run
 * method uploads entries over HTTP GET through requestScore, then shows an alert and returns to
 * the scores screen.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class MenuCanvas
  extends MenuScreen
  implements RecordComparator, Runnable {
    // Actual state of the menu
    static final int STATE_INIT          = 0   ;
    static final int STATE_MAIN_MENU     = 1   ;
    static final int STATE_ABOUT         = 2   ;
    static final int STATE_SCORES        = 3   ;
    static final int STATE_SETTINGS      = 4   ;
    static final int STATE_SENDING       = 5   ;
    static final int STATE_INSTRUCTIONS  = 6   ;
    /**
     * Shared by all instances and read by run() on the upload thread as well as by handleInput.
     */
    static       int screenState               ; 
    
    // Identifiers for the menu items 
    static final int ITEM_NEW_GAME       = 0   ;
    static final int ITEM_OPTIONS        = 1   ;
    static final int ITEM_HIGHSCORES     = 2   ;
    static final int ITEM_ABOUT          = 3   ;
    static final int ITEM_EXIT           = 4   ;
    static final int ITEM_QUIT           = 5   ;

    static final int ITEM_SOUND          = 6   ;
    static final int ITEM_VIBRATE        = 7   ;
    static final int ITEM_DIFFICULTY     = 8   ;
    static final int ITEM_LANGUAGE       = 9   ;
    static final int ITEM_CREDITS        = 10  ;
    static final int ITEM_BACK           = 11  ;
    static final int ITEM_RESET          = 12  ;
    static final int ITEM_SAVE           = 13  ;
    static final int ITEM_LOAD           = 14  ;  
    
    static final int ITEM_MAP            = 18  ;
    static final int ITEM_STATS          = 19  ;
    static final int ITEM_CONTINUE       = 20  ;
    static final int ITEM_TEAMS          = 21  ;
    static final int ITEM_LEVEL          = 22  ;
    static final int ITEM_SPEED          = 23  ;
    static final int ITEM_VOLUME         = 24  ;
    static final int ITEM_BRIGHTNESS     = 25  ;
    static final int ITEM_CONTRAST       = 26  ;
    static final int ITEM_LANGUAGE_CODE  = 27  ;
    static final int ITEM_SCREEN         = 29  ;
    static final int ITEM_LOCK           = 30  ;
    static final int ITEM_TIMEOUT        = 31  ;
    
    // Constants concerning menu navigation
    static final int MENU_ITEM_COUNT     = 0x05;
    static final String COPYRIGHT_TEXT ="<c> 2004-2005"    ;
    static final String WEBSITE_URL = "www.studio.example";

  
    // Fields concerning menu navigation
    static int [] menuItems ;
    /**
     * Reset to 0 each time the settings screen is entered from the main menu.
     */
    static int    scrollOffset         ;
    /**
     * Index into menuItems, kept in 0..length-1 by the wrapping in handleInput.
     */
    static int    menuIndex            ;
    
    // Player name and high scores
    static String playerName = "";
    /**
     * MenuItem entries ordered highest score first; loadScores leaves at least four entries, which
     * run() and beatsLowestScore rely on.
     */
    static Vector scores     ;
    
    // Selection shown before a new game starts
    static int slotCount ;
    /**
     * Kept in 0..slotCount-1 by nextSlot and previousSlot.
     */
    static int slotIndex ; 

    /**
     * Set to null when a new game starts, so its memory can be reclaimed.
     */
    static Vector instructionLines = null;
    
    public MenuCanvas () {
        // No case of handleInput matches STATE_INIT, so key presses do nothing until another state
        // is set.
        screenState = STATE_INIT;
    }
    
    public void showNotify() { 
      // Repaints each time the canvas is shown.
      repaintScreen();
    }
    
    
    /**
     * Each flag is one key, and several can be true in one call; they are handled in turn, so UP
     * and FIRE together first move the selection and then act on the newly selected item.
     */
    public final void handleInput (   
        final boolean FIRE       ,
        final boolean LEFT_SOFT  ,
        final boolean RIGHT_SOFT ,
        final boolean LEFT       ,
        final boolean UP         ,
        final boolean RIGHT      ,
        final boolean DOWN       
    ) {
        switch (screenState) {
            case STATE_MAIN_MENU:
                if (UP) {
                    --menuIndex;
                    if (menuIndex < 0) {
                        // Wraps from the first item to the last: with five items, UP at index 0
                        // gives index 4.
                        menuIndex = menuItems.length - 1;
                    } 
                    repaintScreen();
                }                
                if (DOWN) {                    
                    ++menuIndex;
                    if (menuIndex >= menuItems.length) {
                        // DOWN past the last item wraps back to index 0.
                        menuIndex = 0;
                    }
                    repaintScreen();
                }
                if (FIRE || LEFT_SOFT) {                
                    // FIRE and the left soft key act on the item under the cursor; items with no
                    // branch here do nothing.
                    if (menuItems[menuIndex] == ITEM_NEW_GAME) {
                        // layoutPages is called before the state changes, so it has run before the
                        // instructions screen is first repainted.
                        layoutPages();                              
                        screenState = STATE_INSTRUCTIONS ;
                        repaintScreen();
                    } else if (menuItems[menuIndex] == ITEM_CONTINUE) {
                        // Resume the running game
                        Display.getDisplay(GameMidlet.midlet)
                               .setCurrent(GameMidlet.currentScreen);
                    } else if (menuItems[menuIndex] == ITEM_HIGHSCORES) {
                        screenState = STATE_SCORES ;
                        repaintScreen();
                    } else if (menuItems[menuIndex] == ITEM_ABOUT) {
                        screenState = STATE_ABOUT   ;
                        repaintScreen();
                    } else if (menuItems[menuIndex] == ITEM_OPTIONS) {
                        screenState = STATE_SETTINGS;                            
                        scrollOffset = 0;
                        repaintScreen();
                    } else if (menuItems[menuIndex] == ITEM_EXIT) {
                        GameMidlet.exitGame();
                    }    
                }
                // From the main menu the right soft key exits whatever item is selected.
                if (RIGHT_SOFT) {
                    GameMidlet.exitGame();
                }
                break;
            case STATE_ABOUT:
            case STATE_SCORES:                
                // About and scores share one handler, and confirming returns to the main menu.
                if (FIRE || LEFT_SOFT) {
                    screenState = STATE_MAIN_MENU;                                        
                    repaintScreen();
                }
                if (RIGHT_SOFT) {
                    // The upload runs on its own thread so network waits do not block input
                    // handling; run() sets STATE_SCORES when it ends, even if the upload began
                    // from the about screen.
                    screenState = STATE_SENDING;
                    (new Thread(this)).start();
                    repaintScreen();
                }
                break;
            case STATE_SETTINGS:
                if (LEFT_SOFT) {
                    // A running game is dropped only when its difficulty differs from the one now
                    // chosen; loadImages is then called on the shared menu canvas.
                    if (GameMidlet.currentScreen != null && GameScreen.difficulty != GameMidlet.difficulty) { 
                        GameMidlet.currentScreen = null;
                        GameMidlet.menuCanvas.loadImages();
                    }
                    screenState = STATE_MAIN_MENU;                                        
                    repaintScreen();
                } 
                if (FIRE || RIGHT_SOFT) {
                    // FIRE and the right soft key act on the highlighted setting; UP and DOWN move
                    // the highlight.
                    activateSelection();
                    repaintScreen();
                }
                if (UP)  {
                    moveSelectionUp();
                    repaintScreen();
                }
                if (DOWN) {
                    moveSelectionDown();
                    repaintScreen();
                } 
                break;
            case STATE_INSTRUCTIONS:
                // DOWN and the left soft key step forward through the slots and UP steps back,
                // both wrapping around.
                if (LEFT_SOFT || DOWN) {
                    nextSlot();
                    repaintScreen();                        
                }
                if (UP) {
                    previousSlot()    ;
                    repaintScreen()   ;                        
                }
                // The old game reference and the instruction lines are cleared before System.gc() and
                // before the new GameScreen is built. That way the previous game's memory can be
                // reclaimed before the new one allocates.
                if (RIGHT_SOFT || FIRE) {                
                    // Go back to the first menu page
                    screenState = STATE_MAIN_MENU;
                    // Free up some memory
                    instructionLines = null;
                    GameMidlet.currentScreen = null;
                    System.gc(); 
                    // Go ahead for the game
                    GameMidlet.currentScreen = new GameScreen();
                    GameMidlet.currentScreen.startGame(0L, 0L);
                    // The display switches to the new game only after startGame returns, and the
                    // menu state has already been reset to the main menu for when control comes
                    // back.
                    Display.getDisplay(GameMidlet.midlet)
                           .setCurrent(GameMidlet.currentScreen);
                }     
                break;
            default:
                break;
        }
    }
    
    public void run() {
        String str = null;
        Alert info = null;
    	try {
            // Sends the first four entries, one request each, and keeps only the last answer in
            // str for the alert. An exception from any request skips the rest and shows the error
            // alert.
            for (int i = 0; i < 4; i++) {
                str = requestScore(((MenuItem)scores.elementAt(i)).label ,
                                   ((MenuItem)scores.elementAt(i)).score );
            }
            info = new Alert("SnowWar", Texts.texts[30]+str, null, AlertType.INFO);
            // A success alert stays up for 3 seconds and an error alert for 10. Both return to
            // GameMidlet.menuCanvas.
            info.setTimeout(3000);
            Display.getDisplay(GameMidlet.midlet)
                   .setCurrent(info, GameMidlet.menuCanvas);
    	} catch (Exception e) {
            // str is added to the error text only when an earlier request had already answered.
            info = new Alert( "SnowWar"
                            , Texts.texts[31]+
                              "\n"                               +
                              ((str != null)? str+"\n":"")       +
                              e.getMessage()                     ,
                            null, AlertType.ERROR);
            info.setTimeout(10000);
            Display.getDisplay(GameMidlet.midlet)
                   .setCurrent(info, GameMidlet.menuCanvas);
        }
    	// This runs whether the upload succeeded or failed, so the screen always leaves
    	// STATE_SENDING.
    	screenState = STATE_SCORES;
        repaintScreen();
    }
        
     
    /**
     * With slotCount 3 the index runs 0, 1, 2 and then back to 0; the equality test needs
     * slotIndex to start below slotCount.
     */
    private void nextSlot() {
        ++slotIndex;
        if (slotIndex == slotCount) {
            slotIndex = 0;
        }
    }

    /**
     * With slotCount 3, stepping back from 0 gives 2.
     */
    private void previousSlot() {
        --slotIndex;
        if (slotIndex < 0) {
            slotIndex = slotCount - 1;
        }
    }
    
    /**
     * Writes each entry as one record holding its score as an int followed by its label as UTF.
     * loadScores and compare read that same layout, so the order of the two writes must not
     * change. Store "A" is created if it is missing, and an exception ends the loop, so later
     * entries keep their old records.
     */
    static final void saveScores() {
        RecordStore rs = null;
        try {  
            rs = RecordStore.openRecordStore("A", true);  
            for (int i = 0; i < scores.size(); i++) {        
        	MenuItem score = (MenuItem) scores.elementAt(i);
        	ByteArrayOutputStream bas = new ByteArrayOutputStream();
        	DataOutputStream dos = new DataOutputStream(bas);	
        	
        	                dos.writeInt(score.score);
        	                dos.writeUTF(score.label);
        	
        	// A record id of -1 marks an entry with no record yet. The new record id is stored,
        	// so later saves overwrite the same record.
        	if ( score.recordId == -1 ) score.recordId = rs.addRecord( bas.toByteArray(), 
        													 0, 
        													 bas.toByteArray().length);
        	else rs.setRecord( score.recordId , bas.toByteArray(), 0, bas.toByteArray().length);
            }     
        } catch(Exception e) {
          // Error saving scores
          System.err.println(e.getMessage());
        } finally {
            // closed whether or not a write failed
            try {
                // If opening the store failed, rs is null and the resulting exception is caught
                // here along with any close failure.
                rs.closeRecordStore();
            } catch (Exception e1) {
            }
        }      
    }
    
    /**
     * Records are enumerated through compare(), so scores come back highest first. Each entry
     * holds its record id.
     */
    static final void loadScores() {        	
        // The list is replaced before reading, so the earlier list is dropped even when the store
        // cannot be opened.
        scores = new Vector();
        RecordStore rs = null;
        try {  
            // Opened without creating it: if store "A" does not exist, an exception skips the
            // reading and only the default entries below are added.
            rs = RecordStore.openRecordStore("A", false);
            // No filter, this object as comparator, and no tracking of later changes to the store.
            RecordEnumeration re = rs.enumerateRecords( null, 
            		                                    GameMidlet.menuCanvas, 
            		                                    false);	
            while (re.hasNextElement()) {      	
        	MenuItem score = new MenuItem ();
        	// The record id stays on the entry so saveScores overwrites this record instead of
        	// adding another.
        	score.recordId = re.nextRecordId();
        	
        	byte[] buf = rs.getRecord(score.recordId);
        	DataInputStream dis = new DataInputStream(new ByteArrayInputStream(buf));
        	
        	     score.score = dis.readInt( );
        	     score.label = dis.readUTF( );
        	               
        	scores.addElement(score);
            }     
        } catch(Exception e) {
          // Error loading the scores
          System.err.println(e.getMessage());
        } finally {
          // closed whether or not a read failed
          try {
              rs.closeRecordStore();
          } catch (Exception e1) {
          }
          // Pads the list to four entries labelled "studio", so run() and beatsLowestScore always
          // find elements. A store with more than four records keeps all of them.
          for (int i = scores.size(); i < 4; i++) {
        	MenuItem score = new MenuItem ();
        	score.label = "studio";
        	scores.addElement(score);
          }
        }   
    }
    
        
    /**
     * Orders records by the int at the start of each, highest first. For scores 50 and 80, 50 <
     * 80, so rec1 FOLLOWS rec2. Equal scores give EQUIVALENT and leave their order to the
     * enumeration.
     */
    public int compare(byte[] rec1, byte[] rec2) {
        // Scores of both records
        int score1 = 0;
        int score2 = 0;
        try {
            score1 = new DataInputStream(new ByteArrayInputStream(rec1)).readInt();
            score2 = new DataInputStream(new ByteArrayInputStream(rec2)).readInt();
        } catch (Exception e) {
        	// Do nothing. In case of a parsing error, values not read stay 0
        }
        
        if (score1 == score2) {
        	return EQUIVALENT;
        } else if (score1 < score2) {
        	return FOLLOWS;
        } else {
        	return PRECEDES;
        }
    }    

        
    /**
     * Strict test against the last entry, which is the lowest because the list is in descending
     * order; a score equal to it does not qualify. The list must not be empty.
     */
    public boolean beatsLowestScore(int score) {
        return score > ((MenuItem)scores.elementAt(scores.size()-1)).score;
    }
    
    /**
     * Inserts before the first lower score and drops the last entry, so the size stays the same.
     * Example: with 90, 70, 50, 30, inserting 60 stops at index 2, gives 90, 70, 60, 50, 30 and
     * then 90, 70, 60, 50. A tie goes after the equal entry, and a score lower than all entries
     * changes nothing.
     */
    public void insertScore(int score, String player) {
        for (int i = 0; i < scores.size(); i++) {
        	if (((MenuItem)scores.elementAt(i)).score < score) {
        		MenuItem s = new MenuItem();
        		// The new entry takes the record id of the entry about to be dropped, so the next
        		// saveScores overwrites that record instead of growing the store.
        		s.recordId  = ((MenuItem)scores.elementAt(scores.size()-1)).recordId;
        		s.label = player;
        		s.score = score ;
        		scores.insertElementAt(s, i);
        		scores.removeElementAt(scores.size()-1);
        		break;
        	}
        }
    }
    
    
    
    
    
    ///////////////////////////////////////////////////////////////////////////
    // Auxiliary methods
    
    static final String xorChars(char[] chars) {
        // Each output char is the input char XORed with the previous input char, and the first is
        // XORed with the length. For "AB" the key starts at 2, so 'A' (0x41) gives 0x43; the key
        // becomes 0x41, so 'B' (0x42) gives 0x03.
        String result = "";
        char key = (char)chars.length;
        for (int i = 0; i < chars.length; i++) {
            char tmp = chars[i];
            result += (char)(chars[i] ^ key );
            // The key is the original char, not the output, so each step depends only on the
            // input.
            key = tmp;
        }
        return result;
    }
    
    /**
     * Writes two upper-case hex digits per char from its low eight bits after a "0x" prefix. For
     * chars 0x43 and 0x03 the result is "0x4303"; higher bits are dropped, and an empty array
     * gives "0x".
     */
    static final String toHexString(char[] chars) {
        byte h;
        byte l;
        String result = "0x";
        for (int i = 0; i < chars.length; i++) {
            h =  (byte)((chars[i]>>4)&0x0F);
            if (h < 10) {
                result += (char)('0'+h)      ;
            }else{
                result += (char)('A'+(h-10)) ;
            }
            l =  (byte)((chars[i])&0x0F);
            if (l < 10) {
                result += (char)('0'+l)      ;
            }else{
                result += (char)('A'+(l-10)) ;
            }
        }
        return result;        
    }
    
    
    /***************************************************************************
     * Send a score to the score server and return the first characters of
     * its answer.
     */
    static final String requestScore(String name, int score) 
      throws IOException { 
        char[] prefix = {
            'h','t','t','p',':','/','/','w','w','w','.','s','t','u','d','i','o','.',
            'e','x','a','m','p','l','e',
            '/','s','c','o','r','e','.','p','h','p','?','a','='
        }                                                         ;
        String params  = "SnowWar;"                               +
                              name + ";" + score    + ";"         +
                              GameScreen.vendor + ";"             +
                              Texts.language + "; "               ;
        
        // The semicolon-joined parameters pass through xorChars and then toHexString, so only hex
        // digits are appended to the URL.
        String     url = new String(prefix)        +
                         toHexString( 
                             xorChars(params.toCharArray()).
                             toCharArray()
                         )                        ;
        HttpConnection hc = null                  ;
        InputStream    is = null                  ;
        String      result = ""                   ;

        try {
            // Opened read-only and sent as GET; getResponseCode carries out the request.
            hc = (HttpConnection)Connector.open(url, Connector.READ);
            hc.setRequestMethod(HttpConnection.GET);
            int resultCode = hc.getResponseCode();
            
            // Read the code
            StringBuffer abuf = new StringBuffer();
            if (resultCode == HttpConnection.HTTP_OK){            
                is = hc.openInputStream(); 
            
                // Keeps at most 15 characters of the body, stopping earlier at the end of the
                // stream.
                int ch; for (int i = 0; (ch = is.read()) != -1 && i < 15; ++i)
                    abuf.append( (char) ch);
                result = abuf.toString();
            } else {
                // any other answer is a failure, which run() shows as one
                throw new IOException("Error: " + String.valueOf(resultCode));
            } 
        } finally {
      	    // is stays null when the response was not OK, and hc when opening failed; these
      	    // catches absorb those cases.
      	    try {
                is.close();
            } catch (Exception e1) {
            }
            try{
                hc.close();
            } catch (Exception e3) {
            }
        }
        return (result == null) ? "" : result;
    }

    
    /***************************************************************************
     * Save the game preferences using the RMS system. The preference
     * variables that will be written to the persistent memory are:
     * - vibration
     * - music
     * - lock
     * - skill
     * - player name
     */
    static final void saveSettings() { 
        // Store "B" holds one record, added on the first save and overwritten afterwards. The five
        // values are written in a fixed order that loadSettings reads in the same order, so a new
        // field must be added to both. Failures here are ignored without printing, unlike the
        // other RMS methods.
        RecordStore rs = null;
        try {  
            ByteArrayOutputStream bas = new ByteArrayOutputStream();
            DataOutputStream dos =
                new DataOutputStream(bas);
                rs = RecordStore.openRecordStore("B", true);            
            
            dos.writeBoolean(GameMidlet.vibrateOn);
            dos.writeBoolean(GameMidlet.musicOn);
            dos.writeBoolean(GameMidlet.lockOn);
            dos.writeInt(GameMidlet.difficulty);
            dos.writeUTF(playerName);
            
            if (rs.getNumRecords() == 0) {
                rs.addRecord( bas.toByteArray(), 
                            0, bas.toByteArray().length);
            } else {
                // Overwrites the first record the enumeration yields, which is the only one when
                // the store holds one record.
                rs.setRecord( rs.enumerateRecords(null, null, true )
                                .nextRecordId(), 
                                bas.toByteArray(), 
                                0, bas.toByteArray().length);
            }
            
        } catch (Exception exception) {
        	// Error saving settings
        } finally {
            // closed whether or not the write failed
            try {
                rs.closeRecordStore();
            } catch (Exception e1) {
            }
        }
    }
    
    
    /***************************************************************************
     * Load the game preferences using the RMS system. The preference
     * variables that will be read from the persistent memory are:
     * - vibration
     * - music
     * - lock
     * - skill
     * - player name
     */
    static final void loadSettings() {        		
        RecordStore rs = null;
        try {  
            // Without create, a missing store throws, and every setting keeps its current value.
            rs = RecordStore.openRecordStore("B", false);

            RecordEnumeration re = rs.enumerateRecords(null, null, false);	
            
            if (re.hasNextElement() ) { 
                byte[] buf = re.nextRecord();
                DataInputStream dis = 
                    new DataInputStream(new ByteArrayInputStream(buf));
                    // If a read fails partway, values read before it are already assigned and the
                    // rest keep their old values.
                    GameMidlet.vibrateOn = dis.readBoolean();
                    GameMidlet.musicOn   = dis.readBoolean();
                    GameMidlet.lockOn    = dis.readBoolean();
                    GameMidlet.difficulty = dis.readInt    ();
                    playerName    = dis.readUTF() ;
            }
            
        } catch(Exception e) {
          // Error loading settings
          System.err.println(e.getMessage());
        } finally {
            // closed whether or not the read failed
            try {
                rs.closeRecordStore();
            } catch (Exception e1) {
            }
        }     
    }    
    
    
    /***************************************************************************
     * Split the String into several lines to fit the available width defined 
     * by the width parameter. 
     */
    static Vector wrapText ( String text, int width) {
    	// Splits at spaces, measures each word with GameMidlet.textWidth, and closes a line when
    	// the next word would overflow or the word is a lone newline. lastPosition marks where the
    	// current line starts and loopCount marks where the next word starts.
    	Vector wrappedText       = new Vector() ;
        // The added space lets indexOf find the last word.
        text = text.concat(" ");
        
        int length      , 
            pixelLength = 0;
        int loopCount = 0 ; 
        int position             , 
            lastPosition = 0     ;
        while ((position = 
        		text.indexOf(" ", loopCount)) != -1) {
        	
        	length = GameMidlet.
        		     textWidth( text.substring(loopCount, position) );
                
            // A newline only breaks a line when it stands alone between spaces.
            if (pixelLength + length > width ||
                text.substring( loopCount, position).equals( "\n")) {
                                
                // Blank lines are skipped, so consecutive newlines do not produce empty entries.
                if (!text.substring(lastPosition, loopCount).trim().equals("")) {
                    wrappedText.addElement(text.substring(lastPosition, loopCount));
                }
                
                if (text.substring(loopCount, position).equals( "\n")) { 
                	// lastPosition moves to the space after the newline, so the "\n" itself is not
                	// carried into the next line.
                	lastPosition = position  ; // Move beyond the <CR>
                } else {
                	lastPosition = loopCount ;                    		
                }
                pixelLength = 0;
            }
            loopCount = position + 1 ;
            // Each word adds its width plus 7 pixels for the following space. Example with width
            // 50 and words 20 px wide: after two words pixelLength is 54, so the third (54 + 20 >
            // 50) starts a new line, and that line then counts 27.
            pixelLength += length + 7;
        
        }

        // Adds whatever text remains after the last break.
        if (!text.substring( lastPosition, loopCount).trim().equals("")) {
        	wrappedText.addElement( text.substring( lastPosition, loopCount));
        }
        
        return wrappedText;
    }    
    
    
    /**
     * Render anim frame.
     * 
     * @param g Graphics object
     * @param i Image holding the frames
     * @param x X coordinate of upper-left corner
     * @param y Y coordinate of upper-left corner
     * @param w frame width
     * @param h frame height
     * @param index current frame index	
     */
    static void drawTiledFrame(Graphics g, Image i, int x, int y, int w, int h, int index) {
        // Clips to the frame rectangle and shifts the whole sheet so the wanted cell lands inside
        // it; afterwards the clip is set to a fixed 128 by 128 area rather than to its earlier
        // value.
        g.setClip(x, y, w, h);
	
        // Number of frames in one row of the image
        int c = i.getWidth() / w; 
        // With c = 4 frames per row and index 5, the cell is column 1, row 1, so the sheet is
        // drawn at x - w, y - h.
        g.drawImage(i, x - (index % c) * w, y - (index / c) * h, Graphics.LEFT | Graphics.TOP);
	
        // reset the clip back to default
        g.setClip(0, 0, 128, 128);
    }







}
