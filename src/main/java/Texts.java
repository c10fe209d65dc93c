/**
 * Holds every on-screen string of the game in one array that callers index by number. For example,
 * GameScreen reads entry 5 as the timer caption, 19 over a paused field, 21 for game over, and 26,
 * 28 and 29 after the last level is won. Swapping in another language keeps the code working only
 * if each index keeps its meaning.
 */
public class Texts 
{
    /**
     * Order is the contract: the trailing //NN comments give each index, and inserting or removing
     * an entry shifts every later one. Entry 23 is one long string joined from short pieces, each
     * ending in a space so words stay apart, and entry 30 holds a line break.
     */
    static final String[] texts = 
    {
        "new game",            //00
        "options",             //01
        "high score",          //02
        "about",               //03
        "exit",                //04
        "preparing time",      //05
        "level",               //06
        "level score",         //07
        "total score",         //08
        "back",                //09
        "select",              //10
        "send",                //11
        "vibra",               //12
        "music",               //13
        "skill",               //14
        "kiddy",               //15
        "youngster",           //16
        "killer",              //17
        "sending",             //18
        "paused",              //19
        "continue",            //20
        "game over",           //21
        "Enter name",          //22  
        
        "real snow fight is "+
        "starting rigth now! "+
        "do not hesitate and "+
        "shoot down everything "+
        "that stays in your "+
        "way - with your snow "+
        "ball. you have got a "+
        "little advantage "+
        "to your enemy - so "+
        "build build barriers "+
        "to protect yourself "+
        "or construct the "+
        "catapult which you "+
        "can use as your "+
        "helping hand. "+
        "use key 5 <joystick> "+
        "+ key left or right "+
        "<4,6 or joystick> for "+
        "selecting the type "+
        "of barrier you want "+
        "to build. use the key "+
        "down <8> for "+
        "canceling the "+
        "selection. after the "+
        "time for preparation "+
        "is off the fight "+
        "begins. use the "+
        "keys left, right, "+
        "up or down <2,4,6,8 "+
        "or joystick> for "+
        "moving on the "+
        "battlefield. use key "+
        "5 to throw snowball. "+
        "you can compete with "+
        "other players by "+
        "sending your hiscore "+
        "to www.gamescores.example!",  //23
        
        "next",                //24
        "play",                //25
        "you winner",          //26
        "hi-graphics",         //27 
        "change skill",        //28       
        "to more levels",      //29  
        "Send successfully!\n" +
        "Answer: ",            //30
        "Send failed!"         //31
    };
    
    /**
     * A two-letter code for the language of the texts above.
     */
    static final String language = "EN";
}
