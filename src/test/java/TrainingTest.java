/*
 * Plays the target-shooting training through the Phone helper and checks the game's public fields
 * at each step. playWithHints goes from hint 0 through state 2 and the level intro to hints 1 and
 * 3, and ends on the result screen with 20 hits. The test first opens the game from the menu and
 * then runs playWithHints twice, once at the start and once after a repeat resets tutorialStep and
 * currentTime to 0. A third round runs with tutorialStep at -1 and checks that a miss empties
 * fireDelay, then leaves through tutorialStep 4 to the menu's main state.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TrainingTest {

    /**
     * Assigned from Phone.game() in the test and read throughout playWithHints, so it must be set
     * before that method is called.
     */
    TargetShootGame game;

    /** Walks the tutorial hints 0 to 3 around the countdown, then shoots the 20 targets. */
    void playWithHints() {
        Phone.until(() -> game.screenState == TargetShootGame.STATE_HINT && game.tutorialStep == 0, 30);
        Phone.keys(Phone.RIGHT_SOFT);
        assertEquals(2, game.screenState);
        // Twenty frames pass with no key, and the state must still be 2; only the second right
        // soft key moves on to the level intro.
        Phone.frames(20);
        assertEquals("the lights wait for the start key", 2, game.screenState);
        Phone.keys(Phone.RIGHT_SOFT);
        Phone.until(() -> game.screenState == TargetShootGame.STATE_LEVEL_INTRO, 40);
        // All three lights must read 0 once the level intro is reached.
        assertArrayEquals(new byte[] {0, 0, 0}, game.lights);
        Phone.until(() -> game.screenState == TargetShootGame.STATE_HINT, 20);
        assertEquals(1, game.tutorialStep);
        // Two presses from hint 1 reach state 0, after which the test waits for hint 3.
        Phone.keys(Phone.RIGHT_SOFT, Phone.RIGHT_SOFT);
        assertEquals(0, game.screenState);
        Phone.until(() -> game.screenState == TargetShootGame.STATE_HINT, 100);
        assertEquals("the crosshair met the target", 3, game.tutorialStep);
        Phone.keys(Phone.RIGHT_SOFT);
        Phone.shoot();
        assertEquals(TargetShootGame.STATE_RESULT, game.screenState);
        assertEquals(20, game.hitCount);
    }

    @Test
    public void hintsCountdownShootingResultThenRepeatOrLeave() throws Exception {
        OlympicsCanvas menu = Phone.startToMenu();
        Phone.keys(Phone.FIRE);
        game = Phone.game();
        Phone.until(() -> Phone.screen.currentState == game, 30);
        playWithHints();
        assertTrue(TargetShootGame.currentTime > 0);

        Phone.keys(Phone.LEFT_SOFT, Phone.RIGHT_SOFT);
        assertEquals(5, game.tutorialStep);
        Phone.keys(Phone.LEFT_SOFT);
        assertEquals("repeated with the hints", 0, game.tutorialStep);
        // currentTime is static, so this checks the repeat cleared it and did not just build a new
        // game.
        assertEquals(0, TargetShootGame.currentTime);
        playWithHints();

        Phone.keys(Phone.LEFT_SOFT, Phone.RIGHT_SOFT, Phone.RIGHT_SOFT);
        assertEquals("repeated without the hints", -1, game.tutorialStep);
        Phone.keys(Phone.RIGHT_SOFT);
        Phone.until(() -> game.screenState == 0, 60);
        // The wait needs fireDelay at 5 and an x gap of more than 20 between the active target and
        // the crosshair, so that the next fire is a miss.
        Phone.until(() -> game.fireDelay == 5 && Math.abs(game.targets[game.activeTarget].x - game.crosshairX) > 20, 30);
        Phone.keys(Phone.FIRE);
        assertEquals("a miss empties the ring", 0, game.fireDelay);
        Phone.keys(Phone.FIRE);
        assertEquals("fire is ignored until the ring is ready", 1, game.fireDelay);
        assertEquals(0, game.hitCount);
        Phone.shoot();
        Phone.keys(Phone.LEFT_SOFT);
        assertEquals(4, game.tutorialStep);
        Phone.keys(Phone.LEFT_SOFT);
        Phone.until(() -> Phone.screen.currentState == menu, 30);
        assertEquals(OlympicsCanvas.STATE_MAIN_MENU, menu.screenState);
    }
}
