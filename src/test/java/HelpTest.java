/*
 * Checks the help pages reached from the main menu and that no trial record store gets written.
 * NoSoundFlagTest reuses both helpers.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class HelpTest {

    /** Help from the main menu: its pages wrap both ways; returns the page count. */
    static int helpPages(OlympicsCanvas menu) {
        Phone.keys(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals(OlympicsCanvas.STATE_HELP, menu.screenState);
        Phone.keys(Phone.UP);
        // UP on the first page wraps to the last one, so the last page's index plus one is the
        // page count.
        int pages = menu.counter + 1;
        Phone.keys(Phone.DOWN);
        assertEquals("forwards from the last page wraps to the first", 0, menu.counter);
        // Each left soft press moves one page forward, so pages − 1 presses from the first page
        // reach the last.
        for (int i = 1; i < pages; i++)
            Phone.keys(Phone.LEFT_SOFT);
        assertEquals(pages - 1, menu.counter);
        Phone.keys(Phone.RIGHT_SOFT);
        assertEquals(OlympicsCanvas.STATE_MAIN_MENU, menu.screenState);
        return pages;
    }

    static boolean trialStoreWritten() {
        String[] stores = RecordStore.listRecordStores();
        return stores != null && Arrays.asList(stores).contains("DIGIRED_EVA_RALLYDX1");
    }

    @Test
    public void nineHelpPagesWithTheSoundFlagAndALimitOfZeroPlaysFreely() throws Exception {
        // With this property set to 0, play is not limited, so no trial store appears.
        OlympicsCanvas menu = Phone.startToMenu("DigitalRed-Define-2: 0");
        assertEquals(9, helpPages(menu));
        assertFalse(trialStoreWritten());
    }
}
