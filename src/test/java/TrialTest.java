/*
 * Checks a limited number of plays kept in a file-backed record store. With the plays property at
 * 1, the first start already leaves a count of 0. Picking menu row 4 then ends that MIDlet. A
 * second start shows a form whose first item reads "used up", keeps the count at 0, and ends when
 * OK is pressed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.nio.file.Files;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class TrialTest {

    static int playsLeft() throws Exception {
        RecordStore store = RecordStore.openRecordStore("DIGIRED_EVA_RALLYDX1", false);
        // Record 1 begins with a big-endian short holding the plays left. The store is opened with
        // create set to false, so it must already exist.
        short plays = new DataInputStream(new ByteArrayInputStream(store.getRecord(1))).readShort();
        store.closeRecordStore();
        return plays;
    }

    /** The game can start once in a JVM, so the second start here is the one that finds none left. */
    @Test
    public void theLastPlayIsSpentThenTheUsedUpFormExits() throws Exception {
        // A new temporary home directory keeps files from earlier runs out of this run.
        System.setProperty("user.home", Files.createTempDirectory("home").toString());
        OlympicsCanvas menu = Phone.startToMenu("DigitalRed-Define-2: 1", "--rms file");
        assertEquals(0, playsLeft());

        Phone.keys(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN);
        assertEquals(4, menu.selectedRow);
        Phone.keys(Phone.FIRE);
        assertNotSame(Phone.midlet, MIDletBridge.getCurrentMIDlet());

        Phone.start("DigitalRed-Define-2: 1", "--rms file");
        assertEquals("used up", ((StringItem) ((Form) Phone.current()).get(0)).getText());
        assertEquals(0, playsLeft());
        Phone.command("OK");
        assertNotSame(Phone.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
