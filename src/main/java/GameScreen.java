/*
 * A full-screen canvas that drives the game. A timer calls tick every 100 ms. tick requests a
 * repaint only when the previous frame has been painted, and paint lends the Graphics to
 * currentState for its render. Key codes are mapped to game codes and passed to the current state.
 * The canvas owns a 20-slot SpriteImage pool, filled in order by addSprite and cleared by
 * resetSprites. LoadingState uses this pool to switch between the states created here.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameScreen extends FullCanvas
{

    static final int spriteLimit = 100;
    static boolean soundOn = false;
    static final int KEY_DOWN = -2;
    static final int KEY_FIRE = -5;
    static final int KEY_LEFT = -3;
    static final int KEY_RIGHT = -4;
    static final int KEY_SOFTKEY1 = -6;
    static final int KEY_SOFTKEY2 = -7;
    static final int KEY_UP = -1;

    static final byte spritePoolSize = 20;
    static final boolean enabled = true;
    static long soundDuration = 128L;
    static int volume = 100;
    static String version = "Ver 1.0";

    GameAppBase app;

    public Image image = null;    
    /**
     * Set while a repaint is requested but not yet painted, so tick skips and paint clears it. The
     * constructor sets it so that nothing runs until showNotify clears it.
     */
    boolean framePending;

    public Graphics graphics = null;    
    short spriteCount = 0;
    short spriteCursor = 0;
    static int screenHeight;
    static int screenWidth;

    public GameState currentState = null;
    static TargetShootGame mainState = null;
    static OlympicsCanvas menuState = null;
    static LoadingState loadingState = null;
    private static Random random = new Random();

    private Sound sound;

    SpriteImage[] sprites;

    // Generate the correct render events from the TickTask timer events
    Timer timer;
    /**
     * Lets showNotify restart only a timer that hideNotify stopped. The first show needs no
     * restart because startApp starts the timer.
     */
    boolean wasHidden = false;

    /**
     * Draws part of s.image. The clip is set to the box (x, y, w, h) and the image is shifted so
     * that its pixel (ox, oy) lands at (x, y). It draws only during paint, because graphics is
     * null at other times.
     */
    public void drawSprite(int x, int y, int w, int h, int ox, int oy, SpriteImage s)
    {
        if( s.image == null ) return;
        if ( graphics == null ) return;

        graphics.setClip(x, y, w, h);
        graphics.drawImage(s.image, x-ox, y-oy, Graphics.TOP|Graphics.LEFT);
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Returns a value from origin to bound inclusive. For example, with origin 1 and bound 6 the
     * range size is 6, val%6 gives 0..5, and adding 1 gives 1..6.
     */
    public static int randomInt(int origin, int bound)
    {
        int val = random.nextInt();
        if (val < 0)
            val = -val;

        val = val % (bound + 1 - origin) + origin;

        return val;
    }

    protected SpriteImage getSprite(int index)
    {
        if (index >= 0 && index < spritePoolSize)
            return sprites[index];
        else
            return null;
    }

    /**
     * Up or 2 gives KEY_UP, left or 4 gives KEY_LEFT, right or 6 gives KEY_RIGHT, down or 8 gives
     * KEY_DOWN, and 5 gives fire. Any other code, soft keys included, passes through unchanged.
     */
    private int mapKeyCode(int k)
    {
        switch (k)
        {           
            case UP:
            case KEY_NUM2:
                return KEY_UP;
            case LEFT:
            case KEY_NUM4:
                return KEY_LEFT;
            case RIGHT:
            case KEY_NUM6:
                return KEY_RIGHT;
            case DOWN:
            case KEY_NUM8:
                return KEY_DOWN;
            case KEY_NUM5:
                return KEY_FIRE;
            default:
                return k;
        }
    }

    GameScreen(GameAppBase app)
    {
        this.app = app;
        try {
            String propValue = app.getAppProperty("DigitalRed-Define-1");
            // A missing property makes equals throw, so the catch leaves sound off. Only the exact
            // string "1" turns it on.
            if (propValue.equals("1")) soundOn = true;
        } catch ( Exception e ) {
            soundOn = false;
        }

        try {
            String str = app.getAppProperty("MIDlet-Version");
            // Keeps the first three characters, so "1.2.3" gives "Ver 1.2". A shorter string
            // throws and the catch restores "Ver 1.0".
            if (str != null) version = "Ver "+str.substring(0, 3);
        } catch (Exception e) {
            version = "Ver 1.0";
        }

        // These sizes must be set before the states below are created, because GameState's static
        // initializer copies them.
        screenHeight = getHeight();
        screenWidth = getWidth();

        framePending = true;

        sprites = new SpriteImage[spritePoolSize];
        for (int i = spritePoolSize-1; i >= 0; i--)
            sprites[i] = new SpriteImage();

        mainState = new TargetShootGame();
        menuState = new OlympicsCanvas();
        loadingState = new LoadingState();

        // Loading runs first with no previous state, so no progress bar is drawn and no sprites
        // are reset. It then loads menuState's images and switches to it.
        loadingState.enter(this);
        menuState.startIntro();
        loadingState.start(null, menuState);
    }

    static class TickTask extends TimerTask
    {
        private final GameScreen screen;

        public TickTask(GameScreen s)
        {
            screen = s;
        }

        public void run()
        {
            screen.tick();
        }
    }

    public void startTimer()
    {
        timer = new Timer();
        // Runs the first tick at once and then every 100 ms, which is about ten frames per second
        // at most.
        timer.schedule(new TickTask(this), 0L, 100L);
    }

    public void stopTimer()
    {
        if (timer == null) return;

        timer.cancel();
        timer = null;
    }

    protected void hideNotify()
    {
        // Called by the system every time the game is interrupted.
        if (currentState == mainState && mainState.screenState == 0)
            mainState.screenState = TargetShootGame.STATE_PAUSED;

        wasHidden = true;
        stopTimer();
    }

    protected void showNotify()
    {
        // Called by the system every time the game is shown again.

        // Real soft keys are: Left -6; Right -7

        framePending = false;
        if (wasHidden)
        {
            wasHidden = false;
            startTimer();
        }
    }

    /**
     * Loads into the next free slot of the pool. Callers must load at most spritePoolSize images
     * between resetSprites calls.
     */
    protected SpriteImage addSprite(String imageName)
    {
        sprites[spriteCount].load(imageName);
        spriteCount++;
        return sprites[spriteCount-1];
    }
    
    /**
     * Cycles through the loaded slots. With 3 loaded, the cursor goes 1, 2, 3 and returns slots 0,
     * 1, 2, then 4 wraps to 1 and slot 0 comes back. With none loaded it returns the empty slot 0.
     */
    protected SpriteImage nextSprite() {
        spriteCursor++;

        if (spriteCursor > spriteCount) spriteCursor = 1;
        
        return sprites[spriteCursor-1];

    }

    protected void resetSprites()
    {
        for (int i = sprites.length-1; i >= 0; i--)
            sprites[i].unload();
        spriteCount = 0;
        spriteCursor = 0;
    }

    /**
     * Runs on the timer thread. serviceRepaints waits until paint has finished, so each tick
     * renders at most one frame, and the quit check comes after that frame.
     */
    public void tick()
    {
        if (framePending)
            return;

        if (currentState == null)
            return;

        framePending = true;
        repaint(0, 0, screenWidth, screenHeight);
        serviceRepaints();

        if (quitRequested)
        {
            stopTimer();
            app.notifyDestroyed();
        }
    }

    boolean quitRequested = false;

    /**
     * A system repaint with no pending frame draws nothing. The Graphics is lent to the state only
     * for the duration of render.
     */
    protected void paint(Graphics g) {
        if (!framePending)
            return;

        graphics = g;
        currentState.graphics = g;
        currentState.render();
        graphics = null;
        currentState.graphics = null;

        framePending = false;
    }

    protected void keyPressed(int key)
    {
        currentState.handleKeyPress(mapKeyCode(key));
    }

    protected void keyReleased(int key)
    {
        currentState.handleKeyRelease(mapKeyCode(key));
    }

    /**
     * Reuses a single Sound object, re-initialised with the new frequency. It always plays once
     * for soundDuration at full gain.
     */
    public void playSound(int freq)
    {
        if (!enabled) return;

        if (sound == null)
            sound = new Sound(freq, soundDuration);
        else
            sound.init(freq, soundDuration);

        sound.setGain(volume);
        sound.play(1);
    }    
}
