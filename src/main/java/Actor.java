/**
 * Plain mutable record of position, motion, combat and hierarchy state, with no behaviour of its
 * own; callers keep its fields consistent.
 */
public final class Actor {
    public byte kind;
    public byte state;
    public byte facing;
    public int timer;
    /**
     * Actors start visible; all other flags start false and numbers zero until set.
     */
    public boolean visible = true;
    public short originX;
    public short originY;
    public short width;
    public short height;
    public int frame;
    public int counter;
    public int speed;
    public int health;
    public short offsetX;
    public short offsetY;
    public short posX;
    public short posY;
    public short velX;
    public short velY;
    public short boundW;
    public short boundH;
    public short targetX;
    public short targetY;
    public short level;
    public short ammo;
    public short score;
    public short lifetime;
    public short radius;
    public byte type;
    public Actor parent;
    public boolean active;
    public int tickCount;
    public short[] path;
    public boolean dirty;
    public byte group;
    public short cooldown;
    public short armor;
    public boolean flipped;
    public boolean alive;
    public boolean locked;
    public short rotation;
    public short scale;
    public Actor target;
    /**
     * Every actor preallocates room for eighteen children; childCount tracks how many slots are
     * filled, so adding a nineteenth child has no slot.
     */
    public Actor[] children = new Actor[18];
    public int childCount;
    public short spawnX;
    public short spawnY;
    public boolean paused;
    public short angle;
    public short energy;
    public boolean solid;
    public boolean hidden;
    public short mass;
    public short weight;
    public short depth;
    public short beamSize;
}
