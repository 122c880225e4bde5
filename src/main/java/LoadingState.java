/*
 * Moves between states while the next state's images are loaded. start records the two states and
 * makes this one current. Each render then draws the progress bar and loads one image into the
 * sprite pool. finish calls the next state's enter and makes it current.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Shows a progress bar while the next state's images are loaded as sprites, one per frame, and then
 * enters that state.
 */
public class LoadingState extends GameState {
    GameState previousState;
    GameState nextState;
    int imageCount;
    private static final String loadingLabel = "\u8f7d\u5165\u4e2d...";
    int stage = 0;
    int viewWidth, viewHeight;

    public void enter(GameScreen s) {
        screen = s;
        viewWidth = screen.screenWidth;
        viewHeight = screen.screenHeight;
    }

    /**
     * The first call draws the header, icon, title, background and label. The second call drops
     * those sprites and runs the collector. Every call redraws the bar, clipped to the loaded
     * fraction: with i=3 and count=6 the fill width is 111*3/6=55.
     */
    private void drawProgress(int i, int count) {
        int progressBarWidth = 57*2;
        int progressBarHeight= 7*2;

        int x = (viewWidth - progressBarWidth)/2;
        int y = 35*2;

        switch (stage++) {
            case 0:
                SpriteImage icon = new SpriteImage();
                SpriteImage back = new SpriteImage();

                //draw icon
                icon.load("/icon.png");

                screen.graphics.setColor(153, 153, 153);
                screen.graphics.fillRect(0, 0, viewWidth, 16);

                screen.drawSprite(0, 0, icon.getWidth(), icon.getHeight(), 0, 0, icon);

                screen.graphics.setColor(0xffffff);
                OlympicsCanvas.drawMultiLine("\u638c\u4e0a\u8fd0\u52a8\u4f1a-2004", '\n', icon.getWidth(), 2, 20, screen.graphics);

                //draw background
                back.load("/coverBack.png");
                screen.drawSprite(0, 16, viewWidth, viewHeight-16, 0, 0, back);

                screen.graphics.setColor(0xffffff);
                screen.graphics.drawString(loadingLabel, x, y-2, Graphics.BOTTOM|Graphics.LEFT);

                break;
            case 1:
                back = null;
                icon = null;
                System.gc();

                break;
            default:
                stage = 2;
                break;
        }
        screen.graphics.setColor(0xffffff);
        screen.graphics.fillRect(x, y, progressBarWidth, progressBarHeight);
        screen.graphics.setColor(0x0);
        screen.graphics.drawRect(x, y, progressBarWidth, progressBarHeight);

        screen.graphics.setClip(x+2, y+2, (progressBarWidth-3)*i/count, progressBarHeight-3);

        {
            // Integer division of the bar width by the number of colours gives the width of each
            // segment.
            int segmentWidth = progressBarWidth / OlympicsCanvas.glowColors.length;

            for (int j = OlympicsCanvas.glowColors.length -1; j >= 0; j--) {
                int c = OlympicsCanvas.glowColors[j];
                screen.graphics.setColor(c);
                screen.graphics.fillRect(x+2+j*segmentWidth, y+2, segmentWidth, progressBarHeight-3);
            }
        }
        screen.graphics.setClip(0, 0, viewWidth, viewHeight);
    }

    public void handleKeyPress(int keyCode) {
    }

    public void handleKeyRelease(int keyCode) {
    }

    /**
     * Progress is drawn before the next load, so it shows how many images are already loaded.
     */
    public void render() {
        // Loads one image per frame, and the render after the last load enters the next state.
        // With 2 images, frame 1 loads image 0, frame 2 loads image 1, and frame 3 finishes.
        graphics.setFont(smallFont);
        if (previousState != null)
            drawProgress(loadIndex, imageCount);

        if (!loadNextImage())
            finish();
    }

    /**
     * Returns false only when next is null. A null previous state skips both the sprite reset and
     * the bar, as at startup.
     */
    public boolean start(GameState previous, GameState next) {
        if (next == null) return false;

        stage = 0;

        previousState = previous;
        nextState = next;

        if (previousState != null) resetScreen();

        imageCount = nextState.imageNames.size();

        // With no images, the next state is entered at once and this state never becomes current.
        if (imageCount <= 0) finish(); else {
            screen.currentState = this;
            loadIndex = 0;
        }
        
        return true;
    }

    private void finish() {
        if (nextState != null)
        {
            nextState.enter(screen);
            screen.currentState = nextState;            
            System.gc();
        }
    }

    private boolean loadNextImage() {
        if (loadIndex < imageCount) {
            screen.addSprite((String)nextState.imageNames.elementAt(loadIndex));
            loadIndex++;
            return true;
        }

        return false;
    }
}
