/**
 * Holds the state of one game object as public fields, with no methods, so other code reads and
 * writes every field directly. The class is final and has only the implicit no-argument
 * constructor. Each instance gets its own children array, created at construction.
 */
public final class Actor {
    public byte cullDelay;
    public byte depth;
    public byte depthSlot;
    public int type;
    /**
     * Actors start free; all other flags start false and numbers zero until set.
     */
    public boolean free = true;
    public short hitHalfWidth;
    public short hitHalfHeight;
    public short posX;
    public short posY;
    public int fixedX;
    public int fixedY;
    public int fixedVelocityX;
    public int fixedVelocityY;
    public short offsetX;
    public short offsetY;
    public short velocityX;
    public short velocityY;
    public short velX;
    public short imageId;
    public short frameX;
    public short frameY;
    public short width;
    public short height;
    public short mode;
    public short hitPoints;
    public short score;
    public short followOffsetX;
    public short followOffsetY;
    public byte planeType;
    public Actor attachment;
    public boolean diesOnContact;
    public int reward;
    /**
     * Null until assigned, so any code indexing it must first check that it has been set.
     */
    public short[] path;
    public boolean homing;
    public byte group;
    public short cooldown;
    public short armor;
    public boolean destructible;
    public boolean vulnerable;
    public boolean cullable;
    public short rotation;
    public short scale;
    public Actor parent;
    /**
     * Has a fixed capacity of 18 slots, all null at first. childCount is a separate field, so
     * nothing here keeps it in range, and an index of 18 or more throws
     * ArrayIndexOutOfBoundsException.
     */
    public Actor[] children = new Actor[18];
    public int childCount;
    public short spawnX;
    public short spawnY;
    public boolean looping;
    public short turnInterval;
    public short turnStep;
    public boolean solid;
    public boolean hidden;
    public short mass;
    public short weight;
    public short eventId;
    public short beamSize;
}
