/*
 * Wraps an Image and caches its size. load returns 0 on success and -1 on an IOException, and on
 * failure the image and size keep their previous values. unload clears the slot so that the
 * GameScreen pool can load into it again.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

class SpriteImage {
    public Image image = null;

    int height = 0, width = 0;
    
    SpriteImage(String filename) {
        height = 0;
        width = 0;        
        load(filename);
    }
    
    SpriteImage() {
        height = 0;
        width = 0;        
    }

    public int load(String filename)
    {
        try {
            image = Image.createImage(filename);
            height = image.getHeight();
            width = image.getWidth();
        } catch (IOException ioe) {
            return -1;
        }
        return 0;
    }
    
    public void unload() {
        image = null;
        width = 0;
        height = 0;
    }

    public int getHeight()
    {
        return height;
    }
    
    public int getWidth()
    {
        return width;
    }
}
