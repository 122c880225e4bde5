/*
 * Starts the MIDlet with the JAD unchanged, follows the intro from step 0 through step 2 to the
 * main menu, and checks the version string taken from the JAD.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class StartTest {

    @Test
    public void startsThroughTheIntroToTheMainMenuWithTheJadVersion() throws Exception {
        Phone.start();
        OlympicsCanvas menu = Phone.menu();
        Phone.until(() -> Phone.screen.currentState == menu, 20);
        assertEquals(OlympicsCanvas.STATE_INTRO, menu.screenState);
        assertEquals(0, menu.introStep);
        Phone.until(() -> menu.introStep == 2, 40);
        Phone.until(() -> menu.screenState == OlympicsCanvas.STATE_MAIN_MENU, 60);
        assertEquals("Ver 1.2", GameScreen.version);
        // This makes one call more than spriteCount, and every call must return a sprite with an
        // image.
        for (int i = 0; i <= Phone.screen.spriteCount; i++)
            assertNotNull("the sprites are handed out in turn", Phone.screen.nextSprite().image);
        Phone.keys(Phone.DOWN);
        assertEquals(1, menu.selectedRow);
    }
}
