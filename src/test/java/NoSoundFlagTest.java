/*
 * Runs the game with two JAD properties dropped (a name ending in a colon with no value removes
 * it), then checks the intro step, the help page count and that no trial store is written.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class NoSoundFlagTest {

    @Test
    public void introFromStepTwoSevenHelpPagesAndNoLimitPlaysFreely() throws Exception {
        Phone.start("DigitalRed-Define-1:", "DigitalRed-Define-2:");
        OlympicsCanvas menu = Phone.menu();
        Phone.until(() -> Phone.screen.currentState == menu, 20);
        assertEquals(2, menu.introStep);
        Phone.until(() -> menu.screenState == OlympicsCanvas.STATE_MAIN_MENU, 60);
        assertEquals(7, HelpTest.helpPages(menu));
        assertFalse(HelpTest.trialStoreWritten());
    }
}
