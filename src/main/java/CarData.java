/**
 * Holds the state of one car: position, x step, vertical speed, age, animation frame and a state
 * byte that starts as free. The five-entry tables give each frame's offset and size, and frameX[i]
 * is the sum of the earlier widths (11+9=20), so the frames sit side by side.
 */
public class CarData {
    public static final short tableSize = 4;

    public static final byte STATE_FLYING = 0;
    public static final byte STATE_EXPLODING = 1;
    public static final byte STATE_FREE = 2;

    public short frame = 0;
    public short age;
    public byte state = STATE_FREE;
    public short y;
    public static short startY;

    public short xStep;
    public short ySpeed;
    public short x;

    public static final short frameX[] =
    { 0, 11, 20, 27, 32 };
    public static final short frameY[] =
    { 0, 2, 2, 3, 3 };

    public static final short frameWidths[] =
    { 11, 9, 7, 5, 3 };
    public static final short frameHeights[] =
    { 5, 3, 3, 2, 2 };

    public CarData(int index)
    {
        // index is ignored. Every construction resets the shared static startY.
        startY = 70;
    }
}
