/*
 * Plays the single game on one MIDlet, with every test starting and ending on the play menu. It
 * checks the high-score table saved in record 1 of the Olympics2 record store. The tests run from
 * a to e because each game changes that table: a writes a named entry, c writes an unnamed one,
 * and d overwrites the whole record before its game.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** One MIDlet for the whole class: each test starts and ends on the play menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SingleGameTest {

    static OlympicsCanvas menu;
    static TargetShootGame game;

    @BeforeClass
    public static void toThePlayMenu() throws Exception {
        menu = Phone.startToMenu();
        game = Phone.game();
        Phone.keys(Phone.DOWN, Phone.FIRE);
        assertEquals(OlympicsCanvas.STATE_PLAY_MENU, menu.screenState);
    }

    /** Starts a game from the play menu and waits for play after the countdown. */
    static void startGame() {
        Phone.keys(Phone.FIRE);
        Phone.startPlay();
    }

    /** Shoots the 20 targets and leaves the time shown for the table. */
    static int playGame() {
        startGame();
        Phone.shoot();
        assertEquals(TargetShootGame.STATE_RESULT, game.screenState);
        assertEquals(20, game.hitCount);
        int time = TargetShootGame.currentTime;
        Phone.keys(Phone.LEFT_SOFT);
        Phone.until(() -> Phone.screen.currentState == menu, 30);
        return time;
    }

    /** The saved table: five rows of six letter codes and a time. */
    static int[] savedTimes(byte[][] names) throws Exception {
        // Fills each of the given six-byte arrays in place and returns the five times in row
        // order. The ints are read big-endian, as DataInputStream does.
        RecordStore store = RecordStore.openRecordStore("Olympics2", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        int[] times = new int[5];
        for (int i = 0; i < 5; i++) {
            in.readFully(names[i]);
            times[i] = in.readInt();
        }
        return times;
    }

    @Test
    public void a_theTimeAndTheNameEnterTheSavedTable() throws Exception {
        int time = playGame();
        assertEquals(OlympicsCanvas.STATE_ENTER_NAME, menu.screenState);
        // Fire takes a first letter and RIGHT then Fire a second, giving a length of two.
        Phone.keys(Phone.FIRE, Phone.RIGHT, Phone.FIRE);
        assertEquals(2, menu.inputLength);
        // Three LEFTs reach the delete cell and Fire removes one letter. RIGHT then Fire confirms
        // the one-letter name, saved as code 1 followed by five zeros.
        Phone.keys(Phone.LEFT, Phone.LEFT, Phone.LEFT, Phone.FIRE);
        assertEquals("the delete cell", 1, menu.inputLength);
        Phone.keys(Phone.RIGHT, Phone.FIRE);
        assertEquals(OlympicsCanvas.STATE_HIGH_SCORES, menu.screenState);
        byte[][] names = new byte[5][6];
        assertEquals(time, savedTimes(names)[0]);
        assertArrayEquals(new byte[] {1, 0, 0, 0, 0, 0}, names[0]);
        Phone.keys(Phone.RIGHT_SOFT);
        assertEquals(OlympicsCanvas.STATE_PLAY_MENU, menu.screenState);
    }

    @Test
    public void b_theTableFromThePlayMenuAndBack() {
        Phone.keys(Phone.DOWN, Phone.FIRE);
        assertEquals(OlympicsCanvas.STATE_HIGH_SCORES, menu.screenState);
        // Opened from the menu, the table marks no new score, and leaving it puts the cursor back
        // on row 0.
        assertEquals(0, menu.newScore);
        Phone.keys(Phone.RIGHT_SOFT);
        assertEquals(OlympicsCanvas.STATE_PLAY_MENU, menu.screenState);
        assertEquals(0, menu.selectedRow);
    }

    @Test
    public void c_anEmptyNameIsSaved() throws Exception {
        int time = playGame();
        // Right soft skips the name entry, but the time is still saved with six zero bytes as its
        // name.
        Phone.keys(Phone.RIGHT_SOFT);
        assertEquals(OlympicsCanvas.STATE_HIGH_SCORES, menu.screenState);
        byte[][] names = new byte[5][6];
        int[] times = savedTimes(names);
        // The new time lands above or below a's entry depending on which was faster, so the check
        // uses row 0 or row 1.
        int row = times[0] == time ? 0 : 1;
        assertEquals(time, times[row]);
        assertArrayEquals(new byte[6], names[row]);
        Phone.keys(Phone.RIGHT_SOFT);
    }

    @Test
    public void d_aSlowerTimeThanAFullTablesLastIsNotEntered() throws Exception {
        // Builds a full table with names coded 1 to 5 and times 100 to 500, which the test expects
        // a played game not to beat.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (int i = 1; i <= 5; i++) {
            out.write(new byte[] {(byte) i, 0, 0, 0, 0, 0});
            out.writeInt(i * 100);
        }
        RecordStore store = RecordStore.openRecordStore("Olympics2", false);
        store.setRecord(1, bytes.toByteArray(), 0, bytes.size());
        store.closeRecordStore();

        playGame();
        // A time that does not enter skips the name entry and shows the table unchanged.
        assertEquals(OlympicsCanvas.STATE_HIGH_SCORES, menu.screenState);
        assertArrayEquals(new int[] {100, 200, 300, 400, 500}, savedTimes(new byte[5][6]));
        Phone.keys(Phone.RIGHT_SOFT);
    }

    @Test
    public void e_pauseByTheKeyOrByHidingThenResumeOrLeave() {
        startGame();
        Phone.keys(Phone.LEFT_SOFT);
        assertEquals(TargetShootGame.STATE_PAUSED, game.screenState);
        Phone.keys(Phone.RIGHT_SOFT);
        assertEquals(0, game.screenState);

        Display display = Display.getDisplay(Phone.midlet);
        display.setCurrent(new Form("call"));
        // Showing another Displayable pauses the game. A max of 0 lets no frames be counted, and
        // none are painted while the canvas is hidden, so only the ten-second limit applies.
        Phone.until(() -> game.screenState == TargetShootGame.STATE_PAUSED, 0);
        display.setCurrent(Phone.screen);
        Phone.until(() -> Phone.current() == Phone.screen, 0);
        // Left soft on the paused game leaves for the play menu.
        Phone.keys(Phone.LEFT_SOFT);
        Phone.until(() -> Phone.screen.currentState == menu, 30);
        assertEquals(OlympicsCanvas.STATE_PLAY_MENU, menu.screenState);
    }
}
