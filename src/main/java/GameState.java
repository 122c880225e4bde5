/*
 * An abstract base for the game's screens. It shares static screen metrics, fonts, the GameScreen
 * and the Graphics that paint sets. Each state lists imageNames for LoadingState to preload, and
 * enter gives it the screen once those images are loaded.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

abstract class GameState {
    final static Font smallFont, largeFont;
    static int centerY, centerX;
    static int screenHeight, screenWidth;

    byte screenState;

    int loadIndex;
    static GameScreen screen = null;
    Vector imageNames;

    static Graphics graphics = null;

    public GameState() {

    }

    static {
        // Copied once, when the class first loads. This happens in the GameScreen constructor
        // after the size is read.
        screenWidth = GameScreen.screenWidth;
        screenHeight = GameScreen.screenHeight;

        centerX = screenWidth / 2;
        centerY = screenHeight / 2;

        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
    }

    public static void resetScreen() {
        if (screen != null) screen.resetSprites();
    }

    public abstract void enter(GameScreen s);

    public abstract void render();

    public abstract void handleKeyPress(int keyCode);

    public abstract void handleKeyRelease(int keyCode);
}
