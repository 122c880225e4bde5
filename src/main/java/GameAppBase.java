/*
 * A MIDlet that can limit how many times the game is launched and then shows the game canvas. The
 * limit comes from an app property. The remaining count is stored as one short in the single
 * record of a record store, which loadPlaysLeft reads and savePlaysLeft rewrites. startApp either
 * shows an exit form when the count is zero, or decrements it, saves it, creates the GameScreen
 * and starts its timer.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class GameAppBase extends MIDlet implements CommandListener
  {

    static final boolean enabledFlag = true;
    /**
     * A maxPlays of 0 means no limit, because startApp only counts launches when it is positive.
     */
    short maxPlays = 0, playsLeft = 0;    

    final String recordStoreName="DIGIRED_EVA_RALLYDX1";
    static String serverUrl;
    
    String endMessage=null;

    /** Creates a new instance of GameAppBase */
    public GameAppBase( )
    {
    }

    /** Empty implementation */
    protected void pauseApp()
    {
    }
    
    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException
    {
        screen = null;
        System.gc();
    }
               
    /**
     * Returns the count in record 1. A missing store makes the open with create set to false
     * throw. That case, an empty store and unreadable bytes each write maxPlays and return it, so
     * a first launch starts with the full count.
     */
    short loadPlaysLeft()
    {
    byte [] serializedObjectData=null; 
    RecordStore objectStore = null;  

    // Attempt to open the record store and read the number of plays left.

    try
    {
    objectStore = RecordStore.openRecordStore(recordStoreName, false);

    if( objectStore.getNumRecords() == 0 )
    {
            savePlaysLeft( maxPlays );
            return maxPlays;
    }     

    // Record IDs start at 1, and savePlaysLeft writes exactly one record into a freshly created
    // store, so the count is always in the first record.
    serializedObjectData = objectStore.getRecord(1);

    objectStore.closeRecordStore();
    }
    catch( RecordStoreException e )
    {
        // There is no record store yet: write one with the full count.
    savePlaysLeft( maxPlays );
    return maxPlays;
    }     

    DataInputStream dataInputStream;
    short result=0;

        ByteArrayInputStream serializedObjectStream = new ByteArrayInputStream(serializedObjectData);

    dataInputStream = new DataInputStream( serializedObjectStream );

    try
    {
    result = dataInputStream.readShort();
    }
    catch( IOException e )
    {
        savePlaysLeft( maxPlays );
        return maxPlays;
    }

    serializedObjectData = null;

    dataInputStream = null;
    serializedObjectStream = null;

    System.gc();
    return result;
}


/**
 * Encodes c as two big-endian bytes, then deletes and recreates the store so that it holds only
 * this record. Any error returns silently and leaves the count unsaved.
 */
void savePlaysLeft(short c)
{
    ByteArrayOutputStream serializedObjectStream = null;
    DataOutputStream dataOutputStream = null;
    byte serializedObjectData[] = null;
    RecordStore objectStore;

    serializedObjectStream = new ByteArrayOutputStream();
    dataOutputStream = new DataOutputStream( serializedObjectStream );

    try
    {
    dataOutputStream.writeShort( c );
    }
    catch( IOException e )
    {
        return;
    }

    serializedObjectData = serializedObjectStream.toByteArray();

    try
    {
        // Deleting first keeps the count at record ID 1. Adding to an existing store would append
        // record 2, and loadPlaysLeft would still read the old value.
        RecordStore.deleteRecordStore(recordStoreName);
    }
    catch( RecordStoreException e )
    {
        // record does not exist... doesn't matter
    }

    try
    {
    objectStore =
        RecordStore.openRecordStore(recordStoreName, true);

    objectStore.addRecord( serializedObjectData, 0,
                serializedObjectData.length );
        objectStore.closeRecordStore();
    }
    catch( RecordStoreException e )
    {
        return;
    }

    dataOutputStream = null;
    serializedObjectStream = null;
    serializedObjectData = null;
    objectStore = null;

    System.gc();
}        

    public void commandAction( Command c, Displayable s )
    {
    // The only command ever added is OK on the used-up form, so any command ends the MIDlet.
    notifyDestroyed();
    }

    GameScreen screen = null;

   static final boolean disabledFlag=false;

    protected void startApp() throws MIDletStateChangeException {
        Display display = Display.getDisplay(this);
        Displayable displayable = display.getCurrent();

        serverUrl = getAppProperty("DigitalRed-Define-4");
        if (serverUrl == null) serverUrl = "http://203.0.113.10/cgi-bin/sportrank";

        // After pauseApp the canvas is still current, so returning here prevents a second launch
        // count and a second GameScreen.
        if (displayable != null) {
            // The canvas is already active, just put it back.
            display.setCurrent(displayable);
            return;
        }

        if( enabledFlag )
        {
        try {
            // A missing or non-numeric property makes parseShort throw, and the resulting 0 turns
            // the limit off.
            maxPlays = Short.parseShort(getAppProperty("DigitalRed-Define-2"));
        } catch ( Exception e ) {
            maxPlays = 0;
        }

        if( maxPlays > 0 )
        {
        playsLeft = loadPlaysLeft();

            // Example with maxPlays 3: the first launch finds no store, writes 3, decrements to 2
            // and saves 2. The fourth launch reads 0 and shows this form instead of the game.
            if( playsLeft == 0 )
            {
                try {
                    endMessage=getAppProperty("DigitalRed-Define-3");
                } catch ( Exception e ) {
                    endMessage=null;
                }

                if (endMessage == null) endMessage="used up";

                final Form form = new Form(null);
                form.append(endMessage);
                form.addCommand(new Command("OK",Command.EXIT,1));
                form.setCommandListener(this);
                Display.getDisplay(this).setCurrent(form);
                return;
            }

            
            // The count is saved before the canvas is created, so a launch is spent as soon as it
            // gets this far.
            playsLeft--;
            savePlaysLeft(playsLeft);
        }
        }

        
        // Create the game canvas
        screen = new GameScreen(this);

        // Place canvas on display.
        display.setCurrent(screen);

        // Start screen event loop
        screen.startTimer();
    }
}
