/*
 * Asks for the player's name when a finished game's score makes the high-score table. It then
 * files the score under that name, saves the table and shows the menu again. The text field starts
 * filled with the last name entered.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class NameEntryForm extends Form implements CommandListener
{       
    /**
     * Ten characters at most, of any kind.
     */
    TextField nameField = new TextField(Texts.texts[22]+":", 
                                        MenuCanvas.playerName, 
                                        10, TextField.ANY);
    int score;

    public NameEntryForm(int score) 
    {
        super("SnowWar");
        this.score = score;
        append(nameField);
        addCommand(new Command("OK", Command.BACK, 1));
        setCommandListener(this);
    }

    public void commandAction(Command c, Displayable s) 
    {
        if (c.getCommandType() == Command.BACK)
        {
            // The table gets the name in lower case, while playerName keeps it as typed for the
            // next prefill.
            GameMidlet.menuCanvas.insertScore(score, 
                                     nameField.getString().toLowerCase());
            MenuCanvas.saveScores();
            MenuCanvas.playerName = nameField.getString();
            Display.getDisplay(GameMidlet.midlet).setCurrent(GameMidlet.menuCanvas);
        }
    }
}
