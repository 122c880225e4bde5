public class CarData {
    public static final short tableSize = 4;

    public static final byte STATE_IDLE = 0;
    public static final byte STATE_RUNNING = 1;
    public static final byte STATE_CRASHED = 2;

    public short speed = 0;
    public short lane;
    public byte gear = 2;
    public short targetSpeed;
    public static short baseDistance;

    public short distance;
    public short laps;
    public short position;

    /**
     * Parallel tables of five entries each, so indices run from 0 to tableSize inclusive.
     */
    public static final short trackOffsets[] =
    { 0, 11, 20, 27, 32 };
    public static final short trackSteps[] =
    { 0, 2, 2, 3, 3 };

    public static final short dragValues[] =
    { 11, 9, 7, 5, 3 };
    public static final short gripValues[] =
    { 5, 3, 3, 2, 2 };

    public CarData(int index)
    {
        // index is ignored. Every construction resets the shared static baseDistance.
        baseDistance = 70;
    }
}
