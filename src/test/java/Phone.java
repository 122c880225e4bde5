import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

import community.CommunityServer;

/**
 * Test helper: starts the real MIDlet in MicroEmulator's Headless with the shipped JAD (some
 * properties changed), then drives it by the phone's keys and by frames painted on demand.
 */
class Phone {
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    static GameScreen screen;
    static MIDlet midlet;

    /**
     * Starts the MIDlet. Each change is "Name: value", or "Name:" to drop that property; the
     * argument "--rms file" keeps RMS on disk instead of in memory.
     */
    static void start(String... changes) throws IOException {
        List<String> jad = new ArrayList<String>(Files.readAllLines(Paths.get("src/main/jad/game.jad")));
        List<String> args = new ArrayList<String>(Arrays.asList("--appclassloader", "system"));
        for (String change : changes) {
            if (change.startsWith("--")) {
                args.addAll(Arrays.asList(change.split(" ")));
                continue;
            }
            String name = change.substring(0, change.indexOf(':') + 1);
            for (int i = jad.size() - 1; i >= 0; i--)
                if (jad.get(i).startsWith(name)) jad.remove(i);
            if (change.length() > name.length()) jad.add(change);
        }
        File file = File.createTempFile("game", ".jad");
        file.deleteOnExit();
        Files.write(file.toPath(), jad);
        args.addAll(Arrays.asList("GameAppBase", "--propertiesjad", file.getPath()));
        MIDlet previous = midlet;
        Headless.main(args.toArray(new String[0]));
        screen = null;
        for (int i = 0; i < 500 && (midlet == previous || current() == null); i++) {
            sleep(10);
            if (MIDletBridge.getCurrentMIDlet() instanceof GameAppBase) midlet = MIDletBridge.getCurrentMIDlet();
        }
        if (current() instanceof GameScreen) screen = (GameScreen) current();
    }

    /** Starts the MIDlet and runs the intro to the main menu. */
    static OlympicsCanvas startToMenu(String... changes) throws IOException {
        start(changes);
        until(() -> menu().screenState == OlympicsCanvas.STATE_MAIN_MENU && screen.currentState == menu(), 200);
        return menu();
    }

    /** The port of the community URL in the shipped JAD. */
    static int port() throws IOException {
        for (String line : Files.readAllLines(Paths.get("src/main/jad/game.jad")))
            if (line.startsWith("DigitalRed-Define-4:")) return new URL(line.substring(20).trim()).getPort();
        throw new IOException("no community URL");
    }

    /** Starts the community server stand-in where the JAD points. */
    static CommunityServer serve() throws IOException {
        CommunityServer server = new CommunityServer();
        server.start(port());
        return server;
    }

    /** Moves the menu's cursor to the row and selects it. */
    static void select(int row) {
        OlympicsCanvas menu = menu();
        while (menu.selectedRow != row) keys(menu.selectedRow < row ? DOWN : UP);
        keys(FIRE);
    }

    /** Selects the menu's row and waits for the requests it sends. */
    static void open(int row) {
        select(row);
        reply();
    }

    /** From the main menu, logs in and waits for the chain of requests to end. */
    static void login() {
        open(2);
    }

    /** Paints frames until the requests are answered and their thread has ended. */
    static void reply() {
        until(() -> {
            if (menu().waiting) return false;
            for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
                for (StackTraceElement call : stack)
                    if (call.getClassName().equals("OlympicsCanvas") && call.getMethodName().equals("run")) return false;
            return true;
        }, 100);
    }

    static Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    static OlympicsCanvas menu() {
        return GameScreen.menuState;
    }

    static TargetShootGame game() {
        return GameScreen.mainState;
    }

    /**
     * Paints n frames, the MIDlet's own timer stopped so that only the test paints. A canvas that
     * is not shown paints nothing.
     */
    static void frames(int n) {
        if (screen == null || current() != screen) return;
        screen.stopTimer();
        for (int i = 0; i < n; i++) {
            screen.tick();
            for (int j = 0; j < 1000 && screen.framePending; j++) sleep(1);
        }
    }

    /** Presses and releases each key as the phone does, with a frame after each. */
    static void keys(int... codes) {
        for (int code : codes) {
            MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(code);
            MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyReleased(code);
            final CountDownLatch handled = new CountDownLatch(1);
            Display.getDisplay(midlet).callSerially(handled::countDown);
            try {
                handled.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            frames(1);
        }
    }

    /** Presses the soft button that holds the command with this label, as the emulator does. */
    static void command(String label) {
        DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        for (Object ui : display.getCurrentUI().getCommandsUI()) {
            Command command = ((CommandUI) ui).getCommand();
            if (command.getLabel().equals(label)) display.commandAction(command, current());
        }
    }

    /** Waits for the game's light countdown, starts it and waits for play. */
    static void startPlay() {
        TargetShootGame game = game();
        until(() -> screen.currentState == game && game.screenState == 2, 30);
        keys(RIGHT_SOFT);
        until(() -> game.screenState == 0, 60);
    }

    /**
     * Plays as a player would until the game leaves play (state 0): fires whenever the ring is
     * ready and the crosshair lies on the flying target.
     */
    static void shoot() {
        TargetShootGame game = game();
        long end = System.currentTimeMillis() + 20000;
        while (game.screenState == 0 && System.currentTimeMillis() < end) {
            CarData target = game.targets[game.activeTarget];
            int dx = target.x + CarData.frameWidths[1] / 2 - (game.crosshairX + 5);
            int dy = target.y + CarData.frameHeights[1] / 2 - (game.crosshairY + 5);
            if (game.fireDelay == 5 && target.state == CarData.STATE_FLYING && Math.abs(dx) <= 6 && Math.abs(dy) <= 6)
                keys(FIRE);
            else
                frames(1);
        }
    }

    /**
     * Paints frames until the condition holds, failing after max frames or ten seconds. While a
     * request is out or the canvas is hidden, it waits between frames.
     */
    static void until(BooleanSupplier condition, int max) {
        long end = System.currentTimeMillis() + 10000;
        for (int i = 0; !condition.getAsBoolean(); ) {
            if (i > max || System.currentTimeMillis() > end)
                throw new AssertionError("not reached in " + i + " frames");
            if (current() == screen) {
                frames(1);
                i++;
            }
            sleep(menu().waiting || current() != screen ? 5 : 0);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
