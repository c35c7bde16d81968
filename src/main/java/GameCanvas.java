/*
 * Runs a vertically scrolling shooter on a Nokia FullCanvas, with a game loop that runs on its own
 * thread. The constructor makes the canvas current and starts run(), which loads sounds, calls
 * startGame and then repaints at frameRate, while paint hands all drawing to GameHud.render. Key
 * events set bits in keyBits. updateKeys turns those bits into currentKeys, previousKeys and
 * keysPressed, which updatePlayer and updateGame read. updateGame steps through the scripted
 * events that loadLevel reads from a resource, then moves the player, wingmen, shots, spawners,
 * enemies, effects, bullets and pickups in that order. Every actor lives in a fixed pool chosen by
 * id % 100: acquireObject hands one out, registerObject files it into a depth bucket for drawing,
 * and removeObject releases it together with its children and its attachment.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends FullCanvas implements Runnable {
    static {
        new Command("Exit", Command.EXIT, 20);
    }

    public static boolean sfxMuted = false;
    public static boolean debugMode = false;
    public static boolean debugKeys = false;
    public static boolean cheatMode = false;
    public static boolean debugKeyArmed = false;
    public static String errorMessage = "";
    public static String debugText = "";
    public static int cameraY;
    public static int viewY;
    public static int viewX;
    /**
     * Key masks indexed by keySet. Each entry ORs bits from keyToBit. For example, upKeys[1] = 513
     * = 1 | 512, which is key code -1 or KEY_NUM2, and rightKeys[1] = 8200 = 8 | 8192, which is
     * code -4 or KEY_NUM6.
     */
    public static final int[] upKeys = {1, 513, 513};
    public static final int[] downKeys = {2, 32770, 32770};
    public static final int[] leftKeys = {4, 2052, 2052};
    public static final int[] rightKeys = {8, 8200, 8200};
    /**
     * bombKeys[0] is KEY_STAR or KEY_POUND (262144 | 524288). bombKeys[1] is KEY_NUM0 or key code
     * -6, and bombKeys[2] is KEY_NUM7 or code -6. In key set 0 the star is both a bomb key and the
     * debug arm key, so updatePlayer skips the bomb on a star press while debugKeys is set.
     */
    public static final int[] bombKeys = {786432, 131088, 16400};
    /**
     * fireKeys[0] = 0x3FF00 covers bits 8 to 17, so any digit key fires. Key sets 1 and 2 use
     * 0x100000 (code -5 or 32) plus KEY_NUM5.
     */
    public static final int[] fireKeys = {261888, 1052672, 1052672};
    /**
     * menuKeys[0] = 48 is either of the two soft-key bits (codes -6 and -7). The other sets use
     * only code -7.
     */
    public static final int[] menuKeys = {48, 32, 32};
    /**
     * One slot per resource "/i.png" for i from 0 to 66. A slot whose image failed to load stays
     * null, and later draws of that index fail.
     */
    public static Image[] spriteImages = new Image[67];
    public static boolean rendering = false;
    /**
     * currentKeys is the key bitmask sampled for this frame, previousKeys is the one from the
     * frame before, and keysPressed holds the bits that were newly down this frame.
     */
    public static long currentKeys = 0L;
    public static long keysPressed = 0L;
    public static long previousKeys = 0L;
    /**
     * Live bitmask written by the key callbacks on the event thread. The game reads it only
     * through updateKeys.
     */
    private static int keyBits = 0;
    public static int gameState = 0;
    public static boolean soundDisabled = false;
    /**
     * Eleven boundaries that cut the sound resource into ten clips. Clip i covers bytes
     * soundOffsets[i] up to soundOffsets[i+1], so clip 0 is 28 bytes and the whole resource is 532
     * bytes.
     */
    public static final short[] soundOffsets = {0, 28, 118, 171, 202, 242, 300, 368, 395, 447, 532};
    public static Sound[] sounds;
    public static boolean[] soundLoaded;
    public static byte[][] soundData;
    /**
     * Target frames per second. run sleeps 1000 / frameRate ms minus the time the frame already
     * used, which is 50 ms per frame at 20. The KEY_NUM0 debug key steps it by 5 and wraps
     * anything above 60 back to 20.
     */
    public static int frameRate = 20;
    public static final int[] defaultScores = {4500, 4000, 3500, 3000, 2500, 2000, 1500, 1000};
    public static final int[] defaultLevels = {3, 3, 3, 2, 2, 1, 1, 0};
    public static final int[] defaultPlanes = {0, 2, 1, 2, 2, 0, 1, 0};
    public static final String[] defaultNames = {"UAA", "TAA", "TAA", "TAA", "TAZ", "UAA", "TAZ", "UAA"};
    /**
     * Parallel high-score arrays of 8 entries: score, level, plane and name. The default arrays
     * above hold matching starting values.
     */
    public static final int[] highScores = new int[8];
    public static final int[] highScoreLevels = new int[8];
    public static final int[] highScorePlanes = new int[8];
    public static final String[] highScoreNames = new String[8];
    /**
     * Raised whenever lives, bombs or the menu change, so the HUD redraws those parts.
     */
    public static boolean hudDirty = true;
    public static boolean showAttachments;
    /**
     * Offset from an actor's centre to its attachment actor. Script event 104 can change it or
     * restore the 20, 20 default.
     */
    public static int attachmentOffsetX = 20;
    public static int attachmentOffsetY = 20;
    /**
     * Scroll position in eighths of a pixel within the current 160-pixel screen. updateGame adds
     * scrollDelta each frame and wraps at 1280, which is 160 * 8.
     */
    public static int scrollPos;
    /**
     * Whole pixels scrolled this frame. Most ground objects add it to posY so they stay fixed to
     * the background.
     */
    public static int scrollSpeed;
    public static int prevScrollPos;
    /**
     * Index of the next script event to fire in events. updateGame advances it by at most one per
     * frame.
     */
    public static short eventIndex;
    public static short currentEventId;
    /**
     * Number of whole 160-pixel screens scrolled so far. Together with scrollPos >> 3 it gives the
     * position that event fields 0 and 1 are compared against.
     */
    public static short levelTick;
    public static short levelId;
    /**
     * Scroll speed in eighths of a pixel per frame, set and adjusted by script events 100 and 101.
     * For example, 4 scrolls half a pixel per frame.
     */
    public static short scrollDelta;
    /**
     * 160x160 background image that loadLevel draws once per level, either from tiles or from a
     * mirrored picture.
     */
    public static Image backBuffer = Image.createImage(160, 160);
    public static boolean tiledBackground;
    /**
     * Sprite frame for a velocity, indexed as frameMap[sign(vy)][sign(vx)], where sign gives 0, 1
     * or 2 for positive, zero or negative. Moving up and to the right gives frameMap[2][0] = 1,
     * which matches dirVectors[1] = (1, -1).
     */
    public static final byte[][] frameMap = {{3, 4, 5}, {2, 4, 6}, {1, 0, 7}};
    /**
     * Eight unit steps clockwise from straight up, with y growing downward. angleIndex returns
     * indexes into this table.
     */
    public static final short[][] dirVectors = {{0, -1}, {1, -1}, {1, 0}, {1, 1}, {0, 1}, {-1, 1}, {-1, 0}, {-1, -1}};
    /**
     * Thirty-two bullet directions clockwise from up with length about 16. Index 8 is (16, 0), to
     * the right, and index 16 is (0, 16), straight down. spawnBullet rescales them, so only the
     * direction matters.
     */
    public static final short[][] bulletPattern = {{0, -16}, {3, -15}, {6, -14}, {8, -13}, {11, -11}, {13, -8}, {14, -6}, {15, -3}, {16, 0}, {15, 3}, {14, 6}, {13, 8}, {11, 11}, {8, 13}, {6, 14}, {3, 15}, {0, 16}, {-3, 15}, {-6, 14}, {-8, 13}, {-11, 11}, {-13, 8}, {-14, 6}, {-15, 3}, {-16, 0}, {-15, -3}, {-14, -6}, {-13, -8}, {-11, -11}, {-8, -13}, {-6, -14}, {-3, -15}};
    public static final int[] shakeOffsets = {20, 19, 19, 17, 16, 14, 11, 9, 6, 3, 0, -3, -6, -9, -11, -14, -16, -17, -19, -19, -19, -19, -19, -17, -16, -14, -11, -9, -6, -3, 0, 3, 6, 9, 11, 14, 16, 17, 19, 19};
    public static final int[][] levelInfo = {{1, 1}, {1, 2}, {2, 1}, {2, 2}, {3, 0}, {4, 1}, {4, 2}, {5, 1}, {5, 2}, {6, 1}, {6, 2}};
    /**
     * Sprite image index of the tileset for each layout.
     */
    public static final int[] tilesetImages = {55, 57, 56, 58, 58, 1};
    /**
     * Maps the first screen value of a level's header, screens[0], to a background layout.
     */
    public static final int[] screenLayouts = {0, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 3, 3, 3, -1, -1, 5, 5};
    /**
     * Tile-map cache slot used for each levelId when loadLevel reads the grid resource.
     */
    public static final int[] levelTilesetIndex = {0, 0, 1, 1, 1, 2, 2, 3, 3, 4, 4};
    public static final int[] layoutFirstScreens = {0, 1, 4, 11, 19};
    /**
     * Byte offset of each slot's map inside "/grid_epA.dat". loadLevel skips to it before reading
     * the map header.
     */
    public static final short[] tileMapOffsets = {0, 267, 1046, 1046};
    public static final boolean[] slotUsed = new boolean[5];
    public static int tilesetImage;
    /**
     * Per-slot caches filled by loadLevel: the flags word, the map width and height in tiles, and
     * the tile grid itself. The grids stay cached until unloadLevel clears them.
     */
    public static int[] levelFlags = new int[5];
    public static short[][][] levelTiles = new short[5][][];
    public static int[] levelTileWidths = new int[5];
    public static int[] levelTileHeights = new int[5];
    public static int mapWidth;
    public static int mapHeight;
    public static short[][] currentMap;
    public static int tileWidth;
    public static int tileHeight;
    public static int tileColumns;
    /**
     * Image and frame size for behaviour-600 ground objects, indexed by the event's path[4]. An
     * index beyond this table gets a large 256x96 region of image 6.
     */
    public static byte[] enemyImages = {24, 21};
    public static byte[] enemyWidths = {32, 32};
    public static byte[] enemyHeights = {32, 32};
    public static String levelResourcePath = "/level_editor.dat";
    /**
     * Capacity of screens. A level header with more screen entries than this would overrun the
     * array during loadLevel.
     */
    public static short maxScreens = 50;
    public static short screenCount;
    public static short[] screens = new short[maxScreens];
    public static short eventCount;
    /**
     * Script of the current level: up to 200 events of 16 shorts. Field 0 is the tick and field 1
     * the pixel at which the event fires, and field 2 is its type. The spawn fields that follow
     * are read by spawnFromEvent and its siblings.
     */
    public static short[][] events = new short[200][16];
    /**
     * Capacity of each pool. An id maps to pool id % 100, so 20300 goes to pool 0 (enemies, 50
     * slots) and 106 to pool 6 (effects, 20 slots). Pool 3 holds only the player.
     */
    public static final byte[] poolSizes = {50, 30, 2, 1, 50, 70, 20, 30, 20};
    public static Actor[][] objectPool;
    /**
     * Number of live actors in each pool. The update loops stop scanning once they have seen this
     * many live slots.
     */
    public static short[] activeCounts;
    public static byte[] depthCounts;
    /**
     * Ten draw layers of 80 slots each. registerObject fills them and removeObject clears them,
     * and depthCounts tracks how many slots are filled in each layer.
     */
    public static Actor[][] depthBuckets;
    public static int spawnCount = 0;
    public static Actor player;
    /**
     * Horizontal velocity from the previous frame. Comparing it with the current one counts in
     * sameDirTicks how long the player has kept moving one way, which allows a full roll of the
     * sprite.
     */
    public static short lastDx;
    public static short sameDirTicks;
    /**
     * Milliseconds between the last two loop iterations. Dead turrets, mines and shooters are
     * removed at once only when a frame took longer than 500 ms.
     */
    public static long frameDeltaMs = 0L;
    /**
     * Muzzle offsets from the shooter's centre, as [planeType][weaponLevel][shot] = {dx, dy}. Each
     * entry spawns one shot per volley, so plane 0 at level 0 fires 2 shots and plane 2 at level 2
     * fires 5.
     */
    public static final byte[][][][] playerFirePatterns = {
        {{{-2, -13}, {2, -13}}, {{-8, -6}, {8, -6}}, {{-9, -8}, {0, -21}, {9, -8}}},
        {{{-2, -16}, {2, -16}}, {{-5, -16}, {0, -16}, {5, -16}}, {{-9, -9}, {-4, -16}, {4, -16}, {9, -9}}},
        {{{-2, -16}, {2, -16}}, {{-9, -9}, {-4, -16}, {4, -16}, {9, -9}}, {{-9, -9}, {-4, -16}, {0, -16}, {4, -16}, {9, -9}}}
    };
    /**
     * Bullet speed in 1/42-pixel units along the longer axis. spawnBullet adds levelId, so at
     * level 0 a bullet covers 98/42, about 2.3 pixels per frame.
     */
    public static byte speedBase = 98;
    /**
     * Velocity limits per plane as {min vx, max vx, min vy, max vy}. updateWingmen also uses them
     * as the window around a wingman's slot that counts as arrived.
     */
    public static final byte[][] playerClamps = {{-25, 25, -13, 20}, {-18, 18, -16, 20}, {-12, 12, -12, 18}};
    public static boolean isShooting = false;
    /**
     * autofire is the player's setting. autofireActive is what the current level uses, and
     * loadLevel clears it for level 4.
     */
    public static boolean autofire;
    public static boolean autofireActive;
    /**
     * Frames left in the short volley that a quick press of the fire key starts.
     */
    public static int burstFrames;
    public static int chargeLevel;
    public static int holdTicks;
    /**
     * beamTime and beamWidth come from a released charge. While beamTime is non-zero,
     * updateEnemies applies the beam and updatePlayer starts no new charge.
     */
    public static int beamTime;
    public static int beamWidth;
    public static Random random = new Random(System.currentTimeMillis());
    /**
     * Ascending roll thresholds for maybeDropItem. Script event 120 overwrites them.
     */
    public static byte[] dropThresholds = {70, 75, 80, 85, 90};
    public static byte planeType;
    public static byte weaponLevel;
    /**
     * score is the player's points. The Actor field player.score is a separate value that counts
     * hits taken.
     */
    public static int score;
    public static int bonusCount;
    public static int bombCount;
    public static int bombTimer;
    public static int lives;
    public static int medals;
    public static int enemiesTotal;
    public static int enemiesShot;
    public static short rankPoints;
    public static short shotTimer;
    /**
     * Highest hit count each plane survives. A hit count above the limit kills the player, so with
     * a limit of 2 the third hit is fatal. Script event 110 sets these values.
     */
    public static short[] hitLimits = new short[3];
    /**
     * Horizontal push after touching a drifting object. It replaces steering input and moves one
     * step toward zero each frame.
     */
    public static short knockback;
    /**
     * Frames of invulnerability left. The sprite blinks and hits are not counted while it is above
     * zero.
     */
    public static short invulnTimer;
    public static int wingmanCount = 0;
    public static boolean wingmenActive = false;
    /**
     * Font 0 draws digits from image 65 in 8x8 cells, and font 1 draws proportional 8x12 glyphs
     * from image 12.
     */
    public static final int[] fontImageIndexes = {65, 12};
    public static int nextState = 0;
    public static int lastScoreDrawn = 0;
    public static int transitionTime;
    public static final int[] mainMenuTargets = {1, 2, 11, 10, 4, 3, -1};
    public static final int mainMenuSize = mainMenuTargets.length;
    public static int menuCursor = 0;
    /**
     * Device class set by detectPlatform. Class 2 needs the clip reset to the full 176x208 screen
     * and then intersected, instead of a plain setClip, and it plays sound 9 at a fixed gain.
     */
    public static int platformKind = 3;
    public static boolean noSavedScores = false;
    public static boolean firstSetup = true;
    public static int keySet = 1;
    public static int selectBlink = 0;
    /**
     * levelLoading is true while loadLevel works. levelLoadPending asks run to call loadLevel on
     * the game thread before the next frame.
     */
    public static boolean levelLoading = true;
    public static boolean levelLoadPending = false;
    public static int loadProgress = 0;
    public static boolean showHint;
    public static boolean showStageTitle;
    public static int hintLine;
    public static int hintHeight;
    public static int hintScroll;
    public static Image hintImage = Image.createImage(160, 24);
    /**
     * Set to 2 whenever the menu key is newly pressed.
     */
    public static int freezeFrames = 0;
    public static int pauseMenu = 0;
    public static boolean started = false;
    /**
     * Set by hideNotify. While it is true, run skips repainting and timing entirely.
     */
    public static boolean hidden = false;
    public static boolean imagesLoaded = false;
    public static boolean frameAborted = false;
    public static int arrowPhase = 0;

    /**
     * Shows this canvas on the MIDlet's display and publishes it in Sib.game, which loadImages
     * uses to repaint during loading, then starts the game thread in run.
     */
    public GameCanvas() {
        Display.getDisplay(Sib.instance).setCurrent(this);
        Sib.game = this;
        new Thread(this).start();
    }

    /**
     * Loads every sprite image, clears the slot flags, resets the view offsets and loads the high
     * scores on the first call only. Unless gameState is already 9, it then picks the next state:
     * through state 5 to 11 when no scores are saved, through state 5 to 0 after the first setup,
     * and straight to 21 otherwise. It always returns 1.
     */
    public static final int startGame() {
        loadProgress = 0;
        loadImages();
        loadProgress = 0;
        for (int i = 0; i < 5; i++) {
            slotUsed[i] = false;
        }
        levelLoading = true;
        viewY = 24;
        viewX = 8;
        cameraY = 0;
        if (!GameHud.initialized) {
            GameHud.loadScores();
        }
        GameHud.initialized = true;
        loadProgress = 0;
        if (gameState != 9) {
            loadProgress = 0;
            GameHud.menuSelection = 1;
            if (noSavedScores) {
                nextState = 11;
                gameState = 5;
            } else if (!firstSetup) {
                nextState = 0;
                gameState = 5;
            } else {
                gameState = 21;
            }
        }
        return 1;
    }

    /**
     * Reads two bytes as a little-endian short. The low byte is masked to 0..255 and the high byte
     * keeps its sign, so 0x34, 0x12 gives 0x1234 and 0xFF, 0xFF gives -1.
     */
    public final short readShort(InputStream stream) throws IOException {
        byte[] b = new byte[2];
        stream.read(b);
        return (short)(b[0] & 255 | b[1] << 8);
    }

    /**
     * Returns the byte sign-extended, so 0xFF comes back as -1. Callers mask with 255 wherever
     * they need 0..255.
     */
    public final short readByte(InputStream stream) throws IOException {
        byte[] b = new byte[1];
        stream.read(b);
        return b[0];
    }

    /**
     * Rebuilds the level named by levelId: resets the pools, reads the screen list and event
     * script, loads the tile map if it is not cached, renders the background into backBuffer and
     * resets the per-level counters. run calls it on the game thread and turns any exception into
     * error state 3.
     */
    public final void loadLevel() throws Exception {
        int i;
        int j;
        // The immediate repaint lets the HUD show the loading state before the blocking resource
        // reads start.
        levelLoading = true;
        loadProgress = 0;
        this.repaint();
        this.serviceRepaints();
        // Pools are built only on the first call: 9 pools, plus 10 depth buckets of 80 slots. Pool
        // 3 has a single slot, so the actor that spawnPlayer(3) configures is the same one just
        // stored in player.
        if (objectPool == null) {
            objectPool = new Actor[poolSizes.length][];
            for (i = 0; i < poolSizes.length; ++i) {
                objectPool[i] = new Actor[poolSizes[i]];
                for (j = 0; j < poolSizes[i]; ++j) {
                    objectPool[i][j] = new Actor();
                }
            }
            activeCounts = new short[poolSizes.length];
            depthBuckets = new Actor[10][];
            for (i = 0; i < 10; ++i) {
                depthBuckets[i] = new Actor[80];
            }
            depthCounts = new byte[10];
            player = objectPool[3][0];
            spawnPlayer(3);
        } else {
            // Later calls free every pool except pool 3, so the player actor and its counters
            // carry over. Each bucket is emptied, and the player is then registered again and
            // given a fresh attachment, because its previous attachment in pool 8 was just freed.
            for (i = 0; i < poolSizes.length; ++i) {
                if (i == 3) continue;
                activeCounts[i] = 0;
                for (j = 0; j < poolSizes[i]; ++j) {
                    // Setting free to true releases a slot. acquireObject only hands out
                    // slots whose free flag is true.
                    objectPool[i][j].free = true;
                }
            }
            for (i = 0; i < 10; ++i) {
                depthCounts[i] = 0;
                for (j = 0; j < depthBuckets[i].length; ++j) {
                    depthBuckets[i][j] = null;
                }
            }
            registerObject(player);
            player.attachment = spawnAttachment(player, 16, 16, 54);
        }
        // Level file layout: a 2-byte header, then for each level a screen count, that many
        // shorts, an event count and eventCount records of 17 shorts each. Levels before levelId
        // are skipped. For example, 3 events take 3 * 17 * 2 = 102 bytes.
        InputStream in = this.getClass().getResourceAsStream(levelResourcePath);
        // file header
        this.readShort(in);
        for (i = 0; i <= levelId; ++i) {
            screenCount = this.readShort(in);
            for (j = 0; j < screenCount; ++j) {
                screens[j] = this.readShort(in);
            }
            eventCount = this.readShort(in);
            j = 0;
            if (i == levelId) {
                // The whole event block is read in one pass, then unpacked. The first short of
                // each 17-short record is skipped and the other 16 become events[e][0..15].
                byte[] b = new byte[eventCount * 17 * 2];
                for (int k = 0; k < eventCount * 17 * 2; ++k) {
                    b[k] = (byte)this.readByte(in);
                }
                for (int e = 0; e < eventCount; ++e) {
                    j += 2;
                    for (int k = 0; k < 16; ++k) {
                        events[e][k] = (short)(b[j] & 255 | b[j + 1] << 8);
                        j += 2;
                    }
                }
            } else {
                in.skip(eventCount * 17 * 2);
            }
        }
        in.close();
        loadProgress = 100;
        this.repaint();
        this.serviceRepaints();
        // Levels 0 to 8 use a tiled background and levels 9 and 10 a mirrored picture.
        if (levelId > 8) {
            tiledBackground = false;
        } else {
            tiledBackground = true;
        }
        int tilesetIndex = levelTilesetIndex[levelId];
        // A tile map is parsed only when its slot is not cached yet. The header is a skipped byte,
        // byte-sized tile width and height, a 16-bit little-endian flags word, another skipped
        // byte, then the map width and height in tiles, each 16-bit little-endian.
        if (tiledBackground && levelTiles[tilesetIndex] == null) {
            in = this.getClass().getResourceAsStream("/grid_epA.dat");
            if (tileMapOffsets[tilesetIndex] > 0) {
                in.skip(tileMapOffsets[tilesetIndex]);
            }
            in.skip(1L);
            tileWidth = this.readByte(in);
            tileHeight = this.readByte(in);
            levelFlags[tilesetIndex] = this.readByte(in) & 255;
            levelFlags[tilesetIndex] |= (this.readByte(in) & 255) << 8;
            in.skip(1L);
            levelTileWidths[tilesetIndex] = this.readByte(in) & 255;
            levelTileWidths[tilesetIndex] |= (this.readByte(in) & 255) << 8;
            levelTileHeights[tilesetIndex] = this.readByte(in) & 255;
            levelTileHeights[tilesetIndex] |= (this.readByte(in) & 255) << 8;
            // The tileset image is 32 tiles wide, so tile n sits at column n % 32 and row n / 32
            // of the image.
            tileColumns = 32;
            levelTiles[tilesetIndex] = new short[levelTileHeights[tilesetIndex]][levelTileWidths[tilesetIndex]];
            j = 0;
            // A flags value below 256 means one byte per tile. Otherwise each tile is a 16-bit
            // little-endian index, so a 10 by 40 map reads 400 or 800 bytes.
            if (levelFlags[tilesetIndex] < 256) {
                byte[] b = new byte[levelTileHeights[tilesetIndex] * levelTileWidths[tilesetIndex]];
                for (int k = 0; k < levelTileHeights[tilesetIndex] * levelTileWidths[tilesetIndex]; ++k) {
                    b[k] = (byte)this.readByte(in);
                }
                for (int k = 0; k < levelTileHeights[tilesetIndex]; ++k) {
                    for (int r = 0; r < levelTileWidths[tilesetIndex]; ++r) {
                        levelTiles[tilesetIndex][k][r] = (short)(b[j] & 255);
                        ++j;
                    }
                }
            } else {
                byte[] b = new byte[levelTileHeights[tilesetIndex] * levelTileWidths[tilesetIndex] * 2];
                for (int k = 0; k < levelTileHeights[tilesetIndex] * levelTileWidths[tilesetIndex] * 2; ++k) {
                    b[k] = (byte)this.readByte(in);
                }
                for (int k = 0; k < levelTileHeights[tilesetIndex]; ++k) {
                    for (int r = 0; r < levelTileWidths[tilesetIndex]; ++r) {
                        levelTiles[tilesetIndex][k][r] = (short)(b[j] & 255 | (b[j + 1] & 255) << 8);
                        j += 2;
                    }
                }
            }
            in.close();
        }
        if (tiledBackground) {
            // screens[0] selects the layout. layoutFirstScreens gives the first header value
            // that uses that layout, which picks which 160-pixel-high band of the map is drawn.
            int layout = screenLayouts[screens[0]];
            tilesetImage = tilesetImages[layout];
            debugText = "" + tilesetImage;
            mapWidth = levelTileWidths[layout];
            mapHeight = levelTileHeights[layout];
            currentMap = levelTiles[layout];
            Graphics g = backBuffer.getGraphics();
            Image image = spriteImages[tilesetImage];
            if (image == null) {
                debugText = debugText + " is null";
            }
            // h is the number of tile rows in 160 pixels. Row k is counted up from the bottom of
            // the map: with 16-pixel tiles h is 10, and on a 40-row map the first header value of
            // a layout draws map rows 30 to 39, while the next value draws rows 20 to 29.
            int h = 160 / tileHeight;
            for (int row = 0; row < h; ++row) {
                int k = row + mapHeight - (screens[0] - layoutFirstScreens[layout] + 1) * h;
                for (int r = 0; r < mapWidth; ++r) {
                    // Each tile is drawn by clipping to its cell and shifting the whole tileset
                    // image so the wanted tile lands in the cell. Class-2 devices get the clip
                    // reset before intersecting.
                    if (platformKind == 2) {
                        g.setClip(0, 0, 176, 208);
                        g.clipRect(r * tileWidth, row * tileHeight, tileWidth, tileHeight);
                    } else {
                        g.setClip(r * tileWidth, row * tileHeight, tileWidth, tileHeight);
                    }
                    short n = currentMap[k][r];
                    // For example, tile 35 with 16-pixel tiles sits at column 3 and row 1 of the
                    // tileset, so the image is drawn 48 pixels left and 16 pixels up of the cell.
                    int ntx = n % tileColumns * tileWidth;
                    int nty = n / tileColumns * tileHeight;
                    g.drawImage(image, r * tileWidth - ntx, row * tileHeight - nty, 0);
                }
            }
        } else {
            Graphics g = backBuffer.getGraphics();
            DirectGraphics d = DirectUtils.getDirectGraphics(g);
            // The first clip covers the left 80 columns. Drawing the image at x = -80 flipped puts
            // its mirrored left part there.
            g.setClip(0, 0, 176, 208);
            g.clipRect(0, 0, 80, 160);
            // Two mirrored halves: the left half is drawn with DirectGraphics.FLIP_HORIZONTAL
            // and the right half unflipped. Together they form a symmetric 160-pixel image.
            d.drawImage(spriteImages[1], -80, 0, 0, DirectGraphics.FLIP_HORIZONTAL);
            g.setClip(0, 0, 176, 208);
            g.clipRect(80, 0, 80, 160);
            d.drawImage(spriteImages[1], 80, 0, 0, 0);
        }
        // hintHeight is the scroll distance between the first and last type-200 events, at 160
        // pixels per tick. For example, events at (2, 40) and (3, 20) give 160 + 20 - 40 = 140. It
        // stays 0 when the level has no such event.
        hintHeight = 0;
        int first = -1;
        int last = -1;
        for (i = 0; i < eventCount; ++i) {
            if (events[i][2] != 200) continue;
            if (first == -1) {
                first = i;
            }
            last = i;
        }
        if (first != -1 && last != -1) {
            hintHeight = (events[last][0] - events[first][0]) * 160 + events[last][1] - events[first][1];
        }
        // Resets the scroll, the script index, the wingmen, the bomb timer and the per-level
        // tallies. Setting player.mode to 0 makes the next updatePlayer reinitialise the player's
        // position, hit count and weapon timers.
        GameHud.scrollOffset = 0;
        eventIndex = 0;
        levelTick = 0;
        scrollPos = 0;
        prevScrollPos = 0;
        scrollSpeed = 0;
        wingmanCount = 0;
        hintLine = 0;
        hintScroll = 0;
        wingmenActive = false;
        freezeFrames = 0;
        showAttachments = true;
        levelLoading = false;
        bombTimer = 0;
        player.mode = 0;
        showHint = false;
        showStageTitle = false;
        enemiesTotal = 0;
        enemiesShot = 0;
        medals = 0;
        // Level 4 always starts with firing unblocked. Other levels carry over autofire.
        if (levelId == 4) {
            autofireActive = false;
        } else {
            autofireActive = autofire;
        }
        // planeType + 1 or planeType + 2, taken modulo 3, always names one of the two other
        // planes, never the player's own.
        GameHud.hintPortrait = (planeType + randomBetween(1, 2)) % 3;
    }

    /**
     * Releases the cached tile maps; loadLevel parses them again when a level needs them.
     */
    public static final void unloadLevel() {
        for (int i = 0; i < levelTiles.length; ++i) {
            levelTiles[i] = null;
        }
    }

    /**
     * ORs the key's bit into keyBits. In state 5 it also forces an immediate repaint.
     */
    public final void keyPressed(int keyCode) {
        keyBits |= (int)this.keyToBit(keyCode);
        if (gameState == 5) {
            this.repaint();
            this.serviceRepaints();
        }
    }

    public final void keyRepeated(int keyCode) {
        keyBits |= (int)this.keyToBit(keyCode);
    }

    /**
     * Clears only this key's bit, so other keys held at the same time stay down.
     */
    public final void keyReleased(int keyCode) {
        keyBits &= (int)(~this.keyToBit(keyCode));
    }

    /**
     * Maps a key code to one bit. KEY_NUM1 to KEY_NUM9 give bits 8 to 16, KEY_NUM0 bit 17, star
     * bit 18 and pound bit 19. Codes -1 to -4 give bits 0 to 3, which the direction masks use, and
     * codes -5 and 32 share bit 20. Any other code gives 0 and leaves keyBits unchanged.
     */
    private final long keyToBit(int keyCode) {
        switch (keyCode) {
            case KEY_NUM0: {
                return 131072L;
            }
            case KEY_NUM1: {
                return 256L;
            }
            case KEY_NUM2: {
                return 512L;
            }
            case KEY_NUM3: {
                return 1024L;
            }
            case KEY_NUM4: {
                return 2048L;
            }
            case KEY_NUM5: {
                return 4096L;
            }
            case KEY_NUM6: {
                return 8192L;
            }
            case KEY_NUM7: {
                return 16384L;
            }
            case KEY_NUM8: {
                return 32768L;
            }
            case KEY_NUM9: {
                return 65536L;
            }
            case KEY_STAR: {
                return 262144L;
            }
            case KEY_POUND: {
                return 524288L;
            }
            case 32: {
                return 0x100000L;
            }
            case -1: {
                return 1L;
            }
            case -2: {
                return 2L;
            }
            case -3: {
                return 4L;
            }
            case -4: {
                return 8L;
            }
            case -5: {
                return 0x100000L;
            }
            case -6: {
                return 16L;
            }
            case -7: {
                return 32L;
            }
        }
        return 0L;
    }

    // keysPressed holds the keys that went down since the previous frame
    public static final void updateKeys() {
        // Must run once per frame before the game logic, because keysPressed compares against the
        // previous currentKeys. For example, currentKeys 0b01 and keyBits 0b11 give keysPressed
        // 0b10, so a held key counts as pressed only on its first frame.
        previousKeys = currentKeys;
        keysPressed = (~currentKeys & keyBits);
        currentKeys = keyBits;
    }

    /**
     * Makes the canvas current again if it was hidden. hideNotify sets the hidden flag.
     */
    public final void restoreDisplay() {
        if (hidden) {
            hidden = false;
            Display.getDisplay(Sib.instance).setCurrent(this);
        }
    }

    /**
     * Same as drawImageRegion but takes the image by its index in spriteImages.
     */
    public static final void drawRegion(Graphics g, int idx, int x, int y, int ox, int oy, int w, int h) {
        GameCanvas.drawImageRegion(g, spriteImages[idx], x, y, ox, oy, w, h);
    }

    /**
     * Draws a w by h window of img whose top-left is at source (ox, oy), placed at screen (x, y).
     * It clips to the destination rectangle and draws the whole image shifted by (-ox, -oy). In
     * state 5 every y is moved down by cameraY.
     */
    public static final void drawImageRegion(Graphics g, Image img, int x, int y, int ox, int oy, int w, int h) {
        if (gameState == 5) {
            if (platformKind == 2) {
                g.setClip(0, 0, 176, 208);
                g.clipRect(x, y + GameCanvas.cameraY, w, h);
            } else {
                g.setClip(x, y + GameCanvas.cameraY, w, h);
            }
            g.drawImage(img, x - ox, y - oy + GameCanvas.cameraY, 0);
        } else {
            if (platformKind == 2) {
                g.setClip(0, 0, 176, 208);
                g.clipRect(x, y, w, h);
            } else {
                g.setClip(x, y, w, h);
            }
            g.drawImage(img, x - ox, y - oy, 0);
        }
    }

    /**
     * Font 0 shows only digits, clamping any other character to '0' or '9' and stepping a fixed 8
     * pixels. Font 1 uses glyph c - 32 from 12-pixel rows and steps by GameHud.charWidths, so 'A'
     * (65) is glyph 33 at source y 396. Any other fontIdx draws nothing.
     */
    public static final void drawText(Graphics g, String s, int x, int y, int fontIdx) {
        int tx = x;
        for (int i = 0; i < s.length(); ++i) {
            int c = s.charAt(i);
            if (fontIdx == 0) {
                c = GameCanvas.clamp(c, 48, 57) - 48;
                GameCanvas.drawRegion(g, fontImageIndexes[fontIdx], x + i * 8, y, 0, c * 8, 8, 8);
                continue;
            }
            if (fontIdx != 1) continue;
            GameCanvas.drawRegion(g, fontImageIndexes[fontIdx], tx, y, 0, (c -= 32) * 12, 8, 12);
            tx += GameHud.charWidths[c];
        }
    }

    /**
     * All drawing, whatever the state, is done by GameHud.render.
     */
    public final void paint(Graphics g) {
        GameHud.render(g);
    }

    /**
     * Game thread. A second start of this thread destroys the app instead of running a second
     * loop.
     */
    public final void run() {
        if (started) {
            Sib.instance.destroyApp(true);
            return;
        }
        started = true;
        // Reads the 532 bytes of "/ott.dat" once and slices them into ten Sound objects of format
        // 1. If the read fails, the remaining bytes stay zero and the Sound objects are still
        // built.
        if (sounds == null) {
            sounds = new Sound[10];
            soundData = new byte[10][];
            soundLoaded = new boolean[10];
            byte[] data = new byte[soundOffsets[10]];
            try {
                InputStream in = this.getClass().getResourceAsStream("/ott.dat");
                for (int i = 0; i < soundOffsets[10]; ++i) {
                    data[i] = (byte)this.readByte(in);
                }
                in.close();
            }
            catch (Exception e) {}
            for (int i = 0; i < 10; ++i) {
                soundData[i] = new byte[soundOffsets[i + 1] - soundOffsets[i]];
                System.arraycopy(data, soundOffsets[i], soundData[i], 0, soundOffsets[i + 1] - soundOffsets[i]);
                sounds[i] = new Sound(soundData[i], 1);
                soundLoaded[i] = false;
            }
        }
        long startTime = 0L;
        long frameTime = 0L;
        int prevState = -1;
        int prevNext = -1;
        this.repaint();
        this.serviceRepaints();
        startGame();
        // Runs until gameState becomes 2. While hidden, each pass only yields, and then timing and
        // loading resume on showNotify.
        while (gameState != 2) {
            long sleepTime;
            Thread.yield();
            if (hidden) continue;
            this.repaint();
            this.serviceRepaints();
            try {
                // The frame sleeps only when neither gameState nor nextState changed since the
                // last pass, so a state change shows at once. For example, at 20 fps a frame that
                // already used 30 ms sleeps 20 ms.
                if (prevState == gameState && prevNext == nextState && (sleepTime = 1000 / frameRate - (System.currentTimeMillis() - startTime)) > 0L) {
                    Thread.sleep(sleepTime);
                }
                startTime = System.currentTimeMillis();
                prevState = gameState;
                prevNext = nextState;
            }
            catch (Exception e) {}
            frameDeltaMs = System.currentTimeMillis() - frameTime;
            frameTime = System.currentTimeMillis();
            // Level loading runs here, after the repaint, so the loading screen is visible first.
            // A successful load plays sound 8, and a failure sets error state 3 with the message
            // prefixed by "ld: ".
            if (levelLoadPending) {
                try {
                    loadLevel();
                    levelLoadPending = false;
                    playSound(8);
                }
                catch (Exception e) {
                    gameState = 3;
                    errorMessage = "ld: " + e.getMessage();
                }
            }
        }
        Sib.instance.destroyApp(true);
    }

    /**
     * Folds a negative draw to its absolute value, then reduces it modulo the range size and adds
     * min. For example, randomBetween(1, 2) gives value % 2 + 1, which is 1 or 2.
     */
    public static final int randomBetween(int min, int max) {
        int value;
        if ((value = random.nextInt()) < 0) {
            value = -value;
        }
        return value % (max - min + 1) + min;
    }

    /**
     * Returns a table index, not a sign: 0 for positive, 1 for zero and 2 for negative. That
     * matches the rows and columns of frameMap, and 1 - sign(n) turns it into +1, 0 or -1.
     */
    public static final int sign(int n) {
        if (n > 0) {
            return 0;
        }
        if (n == 0) {
            return 1;
        }
        return 2;
    }

    public static final int clamp(int value, int min, int max) {
        if (value < min) {
            return min;
        }
        if (value > max) {
            return max;
        }
        return value;
    }

    /**
     * Returns the octant (0 to 7, as in dirVectors) of the vector (dx, dy). dx 10, dy -10 gives 1
     * (up-right), dx -10, dy 10 gives 5 (down-left), and dx 0, dy 5 gives 4 (down).
     */
    public static final byte angleIndex(int dx, int dy) {
        byte dir;
        // The slope |dy| * 8 / |dx| sorts the vector as steep (19 or more, steeper than about 2.4
        // to 1), diagonal (3 to 18) or flat (below 3). A vertical vector with dx 0 counts as
        // steep.
        if (dx == 0) {
            dir = 0;
        } else {
            int ratio;
            if ((ratio = Math.abs(dy) * 8 / Math.abs(dx)) >= 19) {
                dir = 0;
            } else if (ratio < 19 && ratio >= 3) {
                dir = 1;
            } else {
                dir = 2;
            }
        }
        // The values signX and signY are +1, 0 or -1 for the signs of dx and dy. They fold the
        // first-quadrant class into the right octant.
        int signX = 1 - sign(dx);
        int signY = 1 - sign(dy);
        // Leftward vectors map to 4 + dir below and to 8 - dir above or level. Downward rightward
        // vectors map to 4 - dir. For example, dx -10, dy -1 is flat (2) and becomes (8 - 2) % 8 =
        // 6, to the left.
        if (signX < 0) {
            if (signY > 0) {
                dir += 4;
            } else {
                dir = (byte)((8 - dir) % 8);
            }
        } else if (signY > 0) {
            dir = (byte)(4 - dir);
        }
        return dir;
    }

    /**
     * Plays a clip once unless sound is disabled. A sound in state 0 blocks the request, except
     * sounds 1, 8 and 9, which are stopped instead. Sound 9 takes a fixed gain of 96 on class-2
     * devices and sound 0's gain on others.
     */
    public static final void playSound(int idx) {
        if (soundDisabled) {
            return;
        }
        for (int j = 0; j < 10; ++j) {
            if (sounds[j].getState() != 0) continue;
            if (j == 9 || j == 8 || j == 1) {
                sounds[j].stop();
                continue;
            }
            return;
        }
        if (idx == 9) {
            if (platformKind == 2) {
                sounds[idx].setGain(96);
            } else {
                sounds[idx].setGain(sounds[0].getGain());
            }
        }
        sounds[idx].play(1);
    }

    /**
     * Picks platformKind from the platform string prefix. A missing property gives 3, and an
     * unmatched prefix leaves the current value. For Nokia3650 a vibra probe decides: an
     * IllegalStateException gives 0, and success or any other exception gives 4.
     */
    public static final void detectPlatform() {
        String str = System.getProperty("microedition.platform");
        if (str != null) {
            if (str.startsWith("Nokia7650")) {
                platformKind = 3;
            } else if (str.startsWith("NokiaN-Gage")) {
                platformKind = 4;
            } else if (str.startsWith("Nokia3650")) {
                try {
                    DeviceControl.startVibra(0, 0L);
                    platformKind = 4;
                }
                catch (IllegalStateException e) {
                    platformKind = 0;
                }
                catch (Exception e) {
                    platformKind = 4;
                }
            } else if (str.startsWith("Nokia6600")) {
                platformKind = 2;
            } else if (str.startsWith("Nokia3660")) {
                platformKind = 1;
            }
        } else {
            platformKind = 3;
        }
    }

    /**
     * posX and posY hold an actor's centre, and hitHalfWidth and hitHalfHeight its half-extents. The test
     * returns false only when the boxes are apart on some axis, so touching edges count as a hit.
     */
    public static final boolean collides(Actor a1, Actor a2) {
        if (a1.posY + a1.hitHalfHeight < a2.posY - a2.hitHalfHeight || a2.posY + a2.hitHalfHeight < a1.posY - a1.hitHalfHeight || a1.posX + a1.hitHalfWidth < a2.posX - a2.hitHalfWidth || a2.posX + a2.hitHalfWidth < a1.posX - a1.hitHalfWidth) {
            return false;
        }
        return true;
    }

    /**
     * Runs one game frame: debug keys, scrolling, at most one script event, then the actor updates
     * in a fixed order.
     */
    public static final void updateGame() {
        // With cheatMode, holding star (0x40000) sends the player into the end-of-level fly-out.
        if (cheatMode && (currentKeys & 0x40000L) != 0) {
            player.mode = 2;
        }
        // Debug keys work in two steps: a star press arms them, and on later frames the first
        // matching held key acts. KEY_NUM1 to KEY_NUM6 load levels 0, 2, 4, 5, 7 and 9, NUM7
        // toggles debugMode, NUM8 starts stage-clear state 6, NUM9 ends the level, pound cycles
        // weaponLevel, NUM0 raises frameRate, and codes -6 and -7 toggle sfxMuted or set 4 bombs.
        if (debugKeys) {
            if (debugKeyArmed) {
                debugKeyArmed = false;
                if ((currentKeys & 0x100L) != 0) {
                    levelId = 0;
                    levelLoadPending = true;
                    nextState = 5;
                    gameState = 5;
                    return;
                }
                if ((currentKeys & 0x200L) != 0) {
                    levelId = 2;
                    levelLoadPending = true;
                    nextState = 5;
                    gameState = 5;
                    return;
                }
                if ((currentKeys & 0x400L) != 0) {
                    levelId = 4;
                    levelLoadPending = true;
                    nextState = 5;
                    gameState = 5;
                    return;
                }
                if ((currentKeys & 0x800L) != 0) {
                    levelId = 5;
                    levelLoadPending = true;
                    nextState = 5;
                    gameState = 5;
                    return;
                }
                if ((currentKeys & 0x1000L) != 0) {
                    levelId = 7;
                    levelLoadPending = true;
                    nextState = 5;
                    gameState = 5;
                    return;
                }
                if ((currentKeys & 0x2000L) != 0) {
                    levelId = 9;
                    levelLoadPending = true;
                    nextState = 5;
                    gameState = 5;
                    return;
                }
                if ((currentKeys & 0x4000L) != 0) {
                    debugMode = !debugMode;
                    return;
                }
                if ((currentKeys & 0x8000L) != 0) {
                    levelId = 5;
                    GameHud.stageClearCount = 0;
                    gameState = 5;
                    nextState = 6;
                    return;
                }
                if ((currentKeys & 0x10000L) != 0) {
                    player.mode = 2;
                    return;
                }
                if ((currentKeys & 0x80000L) != 0) {
                    weaponLevel = (byte)((weaponLevel + 1) % 3);
                    return;
                }
                if ((currentKeys & 0x20000L) != 0) {
                    frameRate += 5;
                    if (frameRate > 60) {
                        frameRate = 20;
                        return;
                    }
                } else {
                    if ((currentKeys & 0x10L) != 0) {
                        sfxMuted = !sfxMuted;
                        return;
                    }
                    if ((currentKeys & 0x20L) != 0) {
                        bombCount = 4;
                        return;
                    }
                    // While the keys stay armed and none of those keys is held, each frame returns
                    // here before any scrolling or updates, so play is frozen.
                    debugKeyArmed = true;
                }
                return;
            }
            if ((currentKeys & 0x40000L) != 0) {
                debugKeyArmed = true;
            }
        }
        // Scrolls by scrollDelta eighths of a pixel. With scrollDelta 4, scrollSpeed alternates
        // between 0 and 1. Passing pixel 160 subtracts 1280 and counts a tick, so an event fires
        // at (levelTick, pixel).
        prevScrollPos = scrollPos >> 3;
        scrollPos += scrollDelta;
        scrollSpeed = (scrollPos >> 3) - prevScrollPos;
        if (scrollPos >> 3 > 160) {
            scrollPos -= 1280;
            ++levelTick;
        }
        // An event fires once its tick is current and the scroll has reached its pixel, or once
        // its tick has passed, which catches up after a wrap. Only one event fires per frame, so
        // events at the same spot fire on consecutive frames.
        if (eventIndex < eventCount && (levelTick == events[eventIndex][0] && scrollPos >> 3 >= events[eventIndex][1] || levelTick > events[eventIndex][0])) {
            // Types below 100 start a spawner. Types from 100 up are commands that change scroll
            // speed, attachments, hit limits, drop odds or HUD flags.
            if (events[eventIndex][2] < 100) {
                spawnSpawner(events[eventIndex]);
            } else {
                switch (events[eventIndex][2]) {
                    case 100: {
                        // Type 100 sets the scroll speed from field 9, and type 101 adds field 9
                        // to it.
                        scrollDelta = events[eventIndex][9];
                        break;
                    }
                    case 101: {
                        scrollDelta += events[eventIndex][9];
                        break;
                    }
                    case 104: {
                        // Field 10 of type 104 selects 0 to hide attachments, 1 to show them at
                        // offset (field 8, field 9), and 2 to show them at the default offset of
                        // 20, 20.
                        if (events[eventIndex][10] == 0) {
                            showAttachments = false;
                            break;
                        }
                        if (events[eventIndex][10] == 1) {
                            showAttachments = true;
                            attachmentOffsetX = events[eventIndex][8];
                            attachmentOffsetY = events[eventIndex][9];
                            break;
                        }
                        if (events[eventIndex][10] != 2) break;
                        showAttachments = true;
                        attachmentOffsetX = 20;
                        attachmentOffsetY = 20;
                        break;
                    }
                    case 110: {
                        hitLimits[0] = events[eventIndex][10];
                        hitLimits[1] = events[eventIndex][11];
                        hitLimits[2] = events[eventIndex][12];
                        break;
                    }
                    case 120: {
                        dropThresholds[0] = (byte)events[eventIndex][10];
                        dropThresholds[1] = (byte)events[eventIndex][11];
                        dropThresholds[2] = (byte)events[eventIndex][12];
                        dropThresholds[3] = (byte)events[eventIndex][13];
                        dropThresholds[4] = (byte)events[eventIndex][14];
                        break;
                    }
                    case 200: {
                        showHint = !showHint;
                        break;
                    }
                    case 201: {
                        showStageTitle = !showStageTitle;
                        break;
                    }
                    case 999: {
                        if (player.mode == 1) {
                            player.mode = 2;
                            break;
                        }
                        // Type 999 holds the script in place: the index is moved back so the same
                        // event repeats every frame until player.mode is 1.
                        --eventIndex;
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
            ++eventIndex;
        }
        // The player moves first, so wingmen follow its new position. Player shots move before
        // updateEnemies tests them against enemies.
        GameCanvas.updatePlayer();
        GameCanvas.updateWingmen();
        GameCanvas.updatePlayerShots();
        GameCanvas.updateSpawners();
        GameCanvas.updateEnemies();
        GameCanvas.updateEffects();
        GameCanvas.updateEnemyBullets();
        GameCanvas.updatePickups();
    }

    /**
     * Runs the player state machine. Mode 1 is normal play, 2 is the end-of-level fly-out, 3
     * recentres, 4 is the death pause, 5 is the re-entry, and 0, 6 and 7 are entry resets.
     */
    public static final void updatePlayer() {
        Actor a;
        // A menu key press works in every player mode. It marks the HUD for redraw, resets the
        // cursor and sets two freeze frames.
        if ((keysPressed & menuKeys[keySet]) != 0) {
            hudDirty = true;
            menuCursor = 0;
            freezeFrames = 2;
        }
        switch (player.mode) {
            // Cases 0, 6 and 7 fall through on purpose. 0 resets weapon and charge state, 6 also
            // clears the medals and wingmenActive, and all three reset the position and enter mode 1 with 63
            // frames of invulnerability.
            case 0: {
                // Three hit points and cleared weapon timers. Cases 6 and 7 then complete the
                // reset.
                player.hitPoints = 3;
                shotTimer = 0;
                sameDirTicks = 0;
                knockback = 0;
                player.offsetX = 0;
                isShooting = false;
                burstFrames = 0;
                chargeLevel = 0;
                holdTicks = 0;
                beamTime = 0;
            }
            case 6: {
                medals = 0;
                wingmenActive = false;
            }
            case 7: {
                player.posY = 142;
                player.posX = 80;
                player.offsetX = 0;
                player.velocityX = 0;
                player.velocityY = 0;
                // 63 frames of invulnerability, about three seconds at 20 fps. player.score is the
                // hit count and starts again at 0.
                invulnTimer = 63;
                player.score = 0;
                player.mode = 1;
                break;
            }
            case 1: {
                int idx;
                // During invulnerability imageId alternates between -1 and 6 each frame, which blinks
                // the sprite, because -1 hides the attachment below.
                if (invulnTimer > 0) {
                    --invulnTimer;
                    player.score = 0;
                    if (player.imageId == -1 || invulnTimer == 0) {
                        player.imageId = 6;
                    } else {
                        player.imageId = -1;
                    }
                } else {
                    player.imageId = 6;
                    // A hit count above this plane's limit kills the player: a blast, a 26-frame
                    // hidden pause in mode 4, and sound 7.
                    if (player.score > hitLimits[planeType]) {
                        GameCanvas.spawnBlast(player.posX, player.posY);
                        invulnTimer = 26;
                        player.imageId = -1;
                        player.mode = 4;
                        GameCanvas.playSound(7);
                        break;
                    }
                }
                // A bomb clears every live bullet in pool 4 and shot in pool 5. It then damages
                // on-screen pool-0 enemies by 3 each frame while bombTimer counts down from 15.
                if (bombTimer == 0 && (keysPressed & bombKeys[keySet]) != 0 && (!debugKeys || (keysPressed & 0x40000L) == 0) && bombCount != 0) {
                    short live = activeCounts[4];
                    idx = 0;
                    // Pools are scanned until activeCounts live slots have been seen. Live slots
                    // are those with free set to false.
                    for (int j = 0; j < GameCanvas.objectPool[4].length && idx < live; ++j) {
                        if (objectPool[4][j].free) continue;
                        GameCanvas.removeObject(objectPool[4][j]);
                        ++idx;
                    }
                    live = activeCounts[5];
                    idx = 0;
                    for (int j = 0; j < GameCanvas.objectPool[5].length && idx < live; ++j) {
                        if (objectPool[5][j].free) continue;
                        GameCanvas.removeObject(objectPool[5][j]);
                        ++idx;
                    }
                    bombTimer = 15;
                    --bombCount;
                    hudDirty = true;
                }
                if (bombTimer > 0) {
                    idx = 0;
                    for (int j = 0; j < GameCanvas.objectPool[0].length && idx < activeCounts[0]; ++j) {
                        if (!objectPool[0][j].free) {
                            a = GameCanvas.objectPool[0][j];
                            // Only enemies on screen, or within one sprite size of it, and
                            // vulnerable take bomb damage. Over the 15 frames of a bomb that adds
                            // up to 45 damage, with one explosion at a random spot each frame.
                            if (a.posX <= 160 + a.width && a.posY <= 160 + a.height && a.posX >= -a.width && a.posY >= -a.height && a.vulnerable) {
                                a.hitPoints -= 3;
                            }
                            ++idx;
                        }
                    }
                    GameCanvas.spawnExplosion(GameCanvas.randomBetween(0, 160), GameCanvas.randomBetween(0, 160));
                }
                // Knockback replaces steering and fades by one per frame. Starting at 6, velocityX
                // runs 6, 5, 4, 3, 2, 1, and then input takes over again.
                if (knockback != 0) {
                    player.velocityX = knockback;
                    if (knockback > 0) {
                        --knockback;
                    } else if (knockback < 0) {
                        ++knockback;
                    }
                } else {
                    // Holding a direction adds 5 per frame to the velocity, and reversing snaps it
                    // to ±5. Releasing keeps 40% each frame, truncated, so 20 runs 8, 3, 1, 0 and
                    // -20 runs -8, -3, -1, 0.
                    if ((currentKeys & leftKeys[keySet]) != 0) {
                        if (player.velocityX < 0) {
                            player.velocityX = (short)(player.velocityX - 5);
                        } else {
                            player.velocityX = -5;
                        }
                    } else if ((currentKeys & rightKeys[keySet]) != 0) {
                        if (player.velocityX > 0) {
                            player.velocityX = (short)(player.velocityX + 5);
                        } else {
                            player.velocityX = 5;
                        }
                    } else {
                        player.velocityX = (short)(player.velocityX * 4 / 10);
                    }
                    if ((currentKeys & upKeys[keySet]) != 0) {
                        if (player.velocityY < 0) {
                            player.velocityY = (short)(player.velocityY - 5);
                        } else {
                            player.velocityY = -5;
                        }
                    } else if ((currentKeys & downKeys[keySet]) != 0) {
                        if (player.velocityY > 0) {
                            player.velocityY = (short)(player.velocityY + 5);
                        } else {
                            player.velocityY = 5;
                        }
                    } else {
                        player.velocityY = (short)(player.velocityY * 4 / 10);
                    }
                }
                // Plane limits apply after steering. For example, plane 0 is held to -25..25
                // horizontally and -13..20 vertically.
                player.velocityX = (short)GameCanvas.clamp(player.velocityX, playerClamps[planeType][0], playerClamps[planeType][1]);
                player.velocityY = (short)GameCanvas.clamp(player.velocityY, playerClamps[planeType][2], playerClamps[planeType][3]);
                isShooting = false;
                // Holding the fire key for 12 frames starts charging. Releasing it after that
                // fires a charge of at most 19. A press shorter than 12 frames gives an 8-frame
                // burst of normal shots instead.
                if (beamTime == 0) {
                    if (holdTicks < 12) {
                        if ((previousKeys & fireKeys[keySet]) != 0 && (currentKeys & fireKeys[keySet]) != 0) {
                            ++holdTicks;
                        }
                        // holdTicks restarts whenever fire was up on the previous frame, so only
                        // an unbroken hold reaches 12.
                        if ((previousKeys & fireKeys[keySet]) == 0) {
                            holdTicks = 0;
                        }
                        // Charging starts at level 6 on the 12th held frame, with sound 6.
                        if (holdTicks == 12) {
                            chargeLevel = 6;
                        }
                        if (holdTicks == 12) {
                            GameCanvas.playSound(6);
                        }
                        // Without autofire, each fresh press starts an 8-frame volley window. With
                        // autofireActive the window stays open every frame.
                        if ((keysPressed & fireKeys[keySet]) != 0 && !autofireActive) {
                            burstFrames = 8;
                        }
                        if (burstFrames > 0 || autofireActive) {
                            isShooting = true;
                            --burstFrames;
                        }
                    } else if ((previousKeys & fireKeys[keySet]) != 0 && (currentKeys & fireKeys[keySet]) != 0) {
                        ++chargeLevel;
                    } else {
                        if (chargeLevel > 19) {
                            chargeLevel = 19;
                        }
                        beamTime = chargeLevel;
                        beamWidth = chargeLevel;
                        chargeLevel = 0;
                        holdTicks = 0;
                        GameCanvas.playSound(5);
                    }
                }
                // Normal shots fire every other frame: shotTimer alternates between 1 and -1.
                if (shotTimer < 0) {
                    if (isShooting) {
                        for (idx = 0; idx < playerFirePatterns[planeType][weaponLevel].length; ++idx) {
                            GameCanvas.spawnPlayerShot(player, playerFirePatterns[planeType][weaponLevel][idx][0], playerFirePatterns[planeType][weaponLevel][idx][1], 0, 0);
                        }
                        // After a volley shotTimer runs 1, 0, -1 over the next frames, so with
                        // fire held a volley leaves on every third frame.
                        shotTimer = 1;
                    }
                } else {
                    --shotTimer;
                }
                // Position moves by about a third of the velocity, rounded. For example, posX 80
                // with velocityX 5 becomes (240 + 6) / 3 = 82.
                player.posX = (short)((player.posX * 3 + player.velocityX + 1) / 3);
                player.posY = (short)((player.posY * 3 + player.velocityY + 1) / 3);
                // The player stays between x 12 and 148 and between y 12 and 160 - width / 2,
                // which is 144 for a 32-pixel sprite.
                player.posX = (short)GameCanvas.clamp(player.posX, 12, 148);
                player.posY = (short)GameCanvas.clamp(player.posY, 12, 160 - player.width / 2);
                break;
            }
            case 2: {
                // Mode 2 flies the player out: it steers toward x 80 within plane 0's limits and
                // climbs ever faster. Once above y -20 it advances levelId, adds medals to
                // rankPoints and starts the stage-clear transition through state 5 with nextState
                // 6.
                beamTime = 0;
                chargeLevel = 0;
                holdTicks = 0;
                player.imageId = 6;
                if (player.posY < -20) {
                    ++levelId;
                    nextState = 6;
                    GameHud.stageClearCount = 0;
                    gameState = 5;
                    rankPoints += medals;
                    break;
                }
                if (player.posX < 80) {
                    player.velocityX = (short)(player.velocityX + 2);
                } else if (player.posX > 80) {
                    player.velocityX = (short)(player.velocityX - 2);
                } else {
                    player.velocityX = 0;
                }
                player.velocityX = (short)GameCanvas.clamp(player.velocityX, playerClamps[0][0], playerClamps[0][1]);
                player.posX = (short)((player.posX * 3 + player.velocityX + 1) / 3);
                if (player.velocityY > 0) {
                    player.velocityY = -1;
                }
                // A downward velocity is reset to -1 first, then the climb speeds up by one each
                // frame: -2, -3, -4 and so on.
                player.velocityY = (short)(player.velocityY - 1);
                player.posY = (short)(player.posY + player.velocityY);
                break;
            }
            // Mode 3 slides the player back to (80, 142): 3-pixel steps sideways and 4-pixel steps
            // vertically while more than 8 pixels away, then 1-pixel steps. The bosses' sinking
            // phase sets this mode every frame.
            case 3: {
                player.imageId = 6;
                shotTimer = 0;
                beamTime = 0;
                chargeLevel = 0;
                holdTicks = 0;
                if (Math.abs(80 - player.posX) > 8) {
                    if (player.posX < 80) {
                        player.posX = (short)(player.posX + 3);
                    } else if (player.posX > 80) {
                        player.posX = (short)(player.posX - 3);
                    }
                    player.velocityX = 0;
                } else {
                    if (player.posX < 80) {
                        player.posX = (short)(player.posX + 1);
                    } else if (player.posX > 80) {
                        player.posX = (short)(player.posX - 1);
                    }
                    player.velocityX = 0;
                }
                if (Math.abs(142 - player.posY) <= 8) {
                    if (player.posY < 142) {
                        player.posY = (short)(player.posY + 1);
                    } else if (player.posY > 142) {
                        player.posY = (short)(player.posY - 1);
                    }
                    player.velocityY = 0;
                } else {
                    if (player.posY < 142) {
                        player.posY = (short)(player.posY + 4);
                    } else if (player.posY > 142) {
                        player.posY = (short)(player.posY - 4);
                    }
                    player.velocityY = 0;
                }
                break;
            }
            case 4: {
                chargeLevel = 0;
                holdTicks = 0;
                beamTime = 0;
                // The death pause keeps the player hidden for the 26 frames that invulnTimer
                // holds.
                if (invulnTimer > 0) {
                    --invulnTimer;
                    player.imageId = -1;
                    break;
                }
                if (!debugMode) {
                    --lives;
                }
                // Lives can reach 0 and still respawn. The game is over only when lives go below
                // 0. debugMode skips the life loss.
                if (lives >= 0) {
                    // Respawn starts below the screen at (80, 172) in mode 5.
                    player.posX = 80;
                    player.velocityY = 24;
                    player.posY = 172;
                    player.mode = 5;
                    break;
                }
                gameState = 7;
                transitionTime = 0;
                GameCanvas.playSound(4);
                break;
            }
            case 5: {
                chargeLevel = 0;
                holdTicks = 0;
                beamTime = 0;
                // The re-entry rises 6 pixels per frame with the sprite blinking: 172, 166, 160,
                // 154, 148, 142, 136. On the first frame below 142 the player snaps to 142.
                if (player.posY >= 142) {
                    player.posY = (short)(player.posY - 6);
                    if (player.imageId == -1) {
                        player.imageId = 6;
                        break;
                    }
                    player.imageId = -1;
                    break;
                }
                player.posY = 142;
                // A respawn resets bombs to 1, costs one weapon level and enters mode 7, which
                // grants invulnerability next frame. The return skips the banking and attachment
                // code below for this frame.
                bombCount = 1;
                hudDirty = true;
                player.imageId = 6;
                if (weaponLevel > 0) {
                    --weaponLevel;
                }
                player.mode = 7;
                return;
            }
            default: {
                break;
            }
        }
        // offsetX is the bank angle. It moves one step toward the steering direction each frame
        // and back toward 0 when idle. It stays within ±2 until the same direction has lasted 11
        // frames, and then it keeps going and wraps between 8 and -6, playing a full roll. Mode 2
        // always rolls.
        if (player.mode != 2) {
            if (player.velocityX * lastDx > 0) {
                ++sameDirTicks;
            } else {
                sameDirTicks = 0;
            }
            lastDx = player.velocityX;
            if (player.velocityX == 0) {
                if (player.offsetX > 0) {
                    player.offsetX = (short)(player.offsetX - 1);
                } else if (player.offsetX < 0) {
                    player.offsetX = (short)(player.offsetX + 1);
                }
            } else if (player.velocityX < 0) {
                player.offsetX = (short)(player.offsetX - 1);
            } else {
                player.offsetX = (short)(player.offsetX + 1);
            }
            if (sameDirTicks < 11) {
                player.offsetX = (short)GameCanvas.clamp(player.offsetX, -2, 2);
            }
            if (player.offsetX > 8) {
                player.offsetX = -6;
            }
            if (player.offsetX < -6) {
                player.offsetX = 8;
            }
        } else {
            player.offsetX = (short)(player.offsetX + 1);
            if (player.offsetX > 8) {
                player.offsetX = -6;
            }
        }
        // The bank angle from -6 to 8 picks sprite column offsetX / 2 + 3, from 0 to 7. For
        // example, angle 0 gives column 3, which is frameX 96 on a 32-pixel sheet. The plane picks
        // the row.
        player.frameX = (short)((player.offsetX / 2 + 3) * player.width);
        player.frameY = (short)(planeType * player.height);
        // Counted down here, after this frame's bomb damage, so a bomb set to 15 deals damage on
        // 15 frames.
        if (bombTimer > 0) {
            --bombTimer;
        }
        // An imageId of -1 marks the player as hidden for this frame, so the attachment is hidden as
        // well.
        if (player.imageId != -1 && showAttachments) {
            player.attachment.imageId = 54;
            player.attachment.posX = (short)(player.posX + attachmentOffsetX);
            player.attachment.posY = (short)(player.posY + attachmentOffsetY);
            // The attachment column is mirrored (7 minus the player's column) within a block of
            // eight 16-pixel frames per plane. For example, plane 1 at column 3 gives 128 + 4 * 16
            // = 192.
            player.attachment.frameX = (short)(8 * planeType * 16 + (7 - (player.offsetX / 2 + 3)) * player.attachment.width);
        } else {
            player.attachment.imageId = -1;
        }
    }

    /**
     * Wingmen in pool 2. Mode 0 flies in to a slot beside the player, mode 1 follows and fires
     * for 80 frames, and mode 2 leaves and frees itself off screen.
     */
    public static final void updateWingmen() {
        short s = activeCounts[2];
        int i = 0;
        for (int j = 0; j < objectPool[2].length && i < s; ++j) {
            Actor a;
            if (objectPool[2][j].free) continue;
            ++i;
            switch ((a = objectPool[2][j]).mode) {
                case 0: {
                    if (player.mode != 1) {
                        a.mode = 2;
                        break;
                    }
                    // In mode 0, score starts at 11 and holds two arrival flags: the tens digit is
                    // set while x is outside the slot window and the units digit while y is. 11
                    // becomes 1 or 10 and then 0. Once both axes have arrived, the wingman gets 80
                    // frames of mode 1.
                    if (a.score != 0) {
                        // The slot window is the player's position plus followOffsetX and
                        // followOffsetY, widened by the velocity limits in
                        // playerClamps[player.planeType]. Inside the window the velocity keeps 4/5
                        // each frame.
                        if (a.posX < player.posX + a.followOffsetX + playerClamps[player.planeType][0]) {
                            a.velocityX = (short)(a.velocityX + 1);
                        } else if (a.posX > player.posX + a.followOffsetX + playerClamps[player.planeType][1]) {
                            a.velocityX = (short)(a.velocityX - 1);
                        } else {
                            a.velocityX = (short)(a.velocityX * 4);
                            a.velocityX = (short)(a.velocityX / 5);
                            if (a.score == 10 || a.score == 11) {
                                a.score = (short)(a.score - 10);
                            }
                        }
                        if (a.velocityX > 0) {
                            a.offsetX = 4;
                        } else {
                            a.offsetX = 2;
                        }
                        if (a.posY < player.posY + a.followOffsetY + playerClamps[player.planeType][2]) {
                            a.velocityY = (short)(a.velocityY + 1);
                        } else if (a.posY > player.posY + a.followOffsetY + playerClamps[player.planeType][3]) {
                            a.velocityY = (short)(a.velocityY - 1);
                        } else {
                            a.velocityY = (short)(a.velocityY * 4);
                            a.velocityY = (short)(a.velocityY / 5);
                            if (a.score == 11) {
                                a.score = 10;
                            } else if (a.score == 1) {
                                a.score = 0;
                            }
                        }
                        a.velocityX = (short)GameCanvas.clamp(a.velocityX, playerClamps[player.planeType][0], playerClamps[player.planeType][1]);
                        a.velocityY = (short)GameCanvas.clamp(a.velocityY, playerClamps[player.planeType][2], playerClamps[player.planeType][3]);
                        a.posX = (short)((a.posX * 3 + a.velocityX + 1) / 3);
                        a.posY = (short)((a.posY * 3 + a.velocityY + 1) / 3);
                        break;
                    }
                    a.score = 80;
                    a.mode = (short)(a.mode + 1);
                    break;
                }
                case 1: {
                    if (a.score > 0 && player.mode == 1) {
                        // In mode 1 the velocity moves a quarter of the way toward the gap to the
                        // slot each frame. For example, velocity 0 with an 8-pixel gap gives 2.
                        a.velocityX = (short)(a.velocityX * 3);
                        a.velocityX = (short)(a.velocityX + (player.posX + a.followOffsetX - a.posX));
                        a.velocityX = (short)(a.velocityX / 4);
                        a.velocityY = (short)(a.velocityY * 3);
                        a.velocityY = (short)(a.velocityY + (player.posY + a.followOffsetY - a.posY));
                        a.velocityY = (short)(a.velocityY / 4);
                        a.posX = (short)(a.posX + a.velocityX);
                        a.posY = (short)(a.posY + a.velocityY);
                        a.offsetX = player.offsetX;
                        // Wingmen run after updatePlayer, so shotTimer is below zero here on the
                        // frame before each player volley. The twin shots drift sideways by velX,
                        // which is +1 or -1 depending on the wingman's side.
                        if (isShooting && shotTimer < 0) {
                            GameCanvas.spawnPlayerShot(a, -2, -14, a.velX, -2);
                            GameCanvas.spawnPlayerShot(a, 2, -14, a.velX, -2);
                        }
                        a.score = (short)(a.score - 1);
                        break;
                    }
                    a.velocityY = 0;
                    a.velocityX = 0;
                    a.mode = (short)(a.mode + 1);
                    break;
                }
                case 2: {
                    // In mode 2 the wingman climbs faster each frame and drifts away from the
                    // player's x. It is freed once more than 16 pixels off screen.
                    a.velocityY = (short)(a.velocityY - 1);
                    a.posY = (short)(a.posY + a.velocityY);
                    if (a.posX > player.posX) {
                        a.velocityX = (short)(a.velocityX + 1);
                        a.offsetX = 4;
                    } else {
                        a.velocityX = (short)(a.velocityX - 1);
                        a.offsetX = 2;
                    }
                    a.posX = (short)(a.posX + a.velocityX);
                    if (a.posX >= -16 && a.posX <= 176 && a.posY >= -16 && a.posY <= 176) break;
                    GameCanvas.removeObject(a);
                    --wingmanCount;
                    // wingmenActive ends when the last wingman has left, so a new 301 pickup can spawn
                    // another pair.
                    if (wingmanCount != 0) break;
                    wingmenActive = false;
                    break;
                }
                default: {
                    break;
                }
            }
            // n is the sprite column: 3 when level, 2 or 4 when moving sideways. The attachment
            // uses the mirrored column 7 - n, as for the player.
            int n = 3;
            a.frameX = (short)(3 * a.width);
            if (a.velocityX < 0) {
                a.frameX = (short)(a.frameX - a.width);
                --n;
            } else if (a.velocityX > 0) {
                a.frameX = (short)(a.frameX + a.width);
                ++n;
            }
            if (a.attachment == null) continue;
            if (a.imageId != -1) {
                a.attachment.imageId = 54;
                a.attachment.posX = (short)(a.posX + attachmentOffsetX);
                a.attachment.posY = (short)(a.posY + attachmentOffsetY);
                a.attachment.frameX = (short)(8 * a.planeType * 16 + (7 - n) * a.attachment.width);
                continue;
            }
            a.attachment.imageId = -1;
        }
    }

    public static final void updatePlayerShots() {
        short s = activeCounts[5];
        int i = 0;
        for (int j = 0; j < objectPool[5].length && i < s; ++j) {
            if (objectPool[5][j].free) continue;
            Actor a = objectPool[5][j];
            ++i;
            // A shot is freed once it is above the screen or off either side. Each shot moves 10
            // pixels up per frame plus its velocityX sideways.
            if (a.posY < 0 || a.posX < 0 || a.posX > 160) {
                GameCanvas.removeObject(a);
            }
            a.posY = (short)(a.posY - 10);
            a.posX = (short)(a.posX + a.velocityX);
        }
    }

    /**
     * Spawners are invisible pool-7 actors made by spawnSpawner. Each holds its script event in
     * path, emits one actor of type path[2] every path[10] + 1 frames, and frees itself after
     * path[3] emissions. For example, path[3] = 5 and path[10] = 20 give five enemies 21 frames
     * apart.
     */
    public static final void updateSpawners() {
        Actor a;
        short s = activeCounts[7];
        int i = 0;
        for (int j = 0; j < objectPool[7].length && i < s; ++j) {
            if (objectPool[7][j].free) continue;
            a = objectPool[7][j];
            ++i;
            if (a.offsetX == 0) {
                // Spawn functions copy currentEventId into the new actor's eventId, which records
                // which event created it.
                GameCanvas.currentEventId = a.eventId;
                // Spawner types 0 to 4 make the moving flyers 10100 to 50100, and 51 to 55 make
                // the bosses 10200 to 50200. The other cases map to single behaviours.
                switch (a.path[2]) {
                    case 0: {
                        GameCanvas.spawnFromEvent(10100, a.path);
                        break;
                    }
                    case 1: {
                        GameCanvas.spawnFromEvent(20100, a.path);
                        break;
                    }
                    case 2: {
                        GameCanvas.spawnFromEvent(30100, a.path);
                        break;
                    }
                    case 3: {
                        GameCanvas.spawnFromEvent(40100, a.path);
                        break;
                    }
                    case 4: {
                        GameCanvas.spawnFromEvent(50100, a.path);
                        break;
                    }
                    case 10: {
                        GameCanvas.spawnFromEvent(800, a.path);
                        break;
                    }
                    case 20: {
                        GameCanvas.spawnGun(null, (short)0, (short)0, a.path);
                        break;
                    }
                    case 21: {
                        GameCanvas.spawnTurret(a.path);
                        break;
                    }
                    case 22: {
                        GameCanvas.spawnMine(a.path);
                        break;
                    }
                    case 31: {
                        GameCanvas.spawnFromEvent(500, a.path);
                        break;
                    }
                    case 32: {
                        GameCanvas.spawnFromEvent(400, a.path);
                        break;
                    }
                    case 40: {
                        GameCanvas.spawnFromEvent(60100, a.path);
                        break;
                    }
                    case 41: {
                        GameCanvas.spawnFromEvent(900, a.path);
                        break;
                    }
                    case 51: {
                        GameCanvas.spawnFromEvent(10200, a.path);
                        break;
                    }
                    case 52: {
                        GameCanvas.spawnFromEvent(20200, a.path);
                        break;
                    }
                    case 53: {
                        GameCanvas.spawnFromEvent(30200, a.path);
                        break;
                    }
                    case 54: {
                        GameCanvas.spawnFromEvent(40200, a.path);
                        break;
                    }
                    case 55: {
                        GameCanvas.spawnFromEvent(50200, a.path);
                        break;
                    }
                    case 60: {
                        // Type 60 places one pickup: path[4] from 0 to 4 selects weapon, life,
                        // wingmen, bomb or medal. path[6] and path[7] give the position and
                        // path[9] the fall speed.
                        int pickupId = 0;
                        switch (a.path[4]) {
                            case 0: {
                                pickupId = 401;
                                break;
                            }
                            case 1: {
                                pickupId = 101;
                                break;
                            }
                            case 2: {
                                pickupId = 301;
                                break;
                            }
                            case 3: {
                                pickupId = 201;
                                break;
                            }
                            case 4: {
                                pickupId = 501;
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                        GameCanvas.spawnPickup(pickupId, a.path[6], a.path[7], a.path[9]);
                        break;
                    }
                    case 70: {
                        GameCanvas.spawnFromEvent(600, a.path);
                        break;
                    }
                    case 80: {
                        GameCanvas.spawnFromEvent(700, a.path);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                a.score = (short)(a.score - 1);
                if (a.score <= 0) {
                    GameCanvas.removeObject(a);
                }
                a.offsetX = a.path[10];
                continue;
            }
            a.offsetX = (short)(a.offsetX - 1);
        }
    }

    public static final void updateEnemies() {
        short s = activeCounts[0];
        int i = 0;
        for (int j = 0; j < objectPool[0].length && i < s; ++j) {
            Actor a;
            if ((a = objectPool[0][j]).free) continue;
            ++i;
            // cullDelay gives newly spawned actors, which usually start off screen, a few frames
            // before culling applies.
            if (a.cullDelay > 0) {
                --a.cullDelay;
            }
            // The spawn id encodes the behaviour. id % 10000 selects the updater and id % 100 the
            // pool; 20300, for example, is pool 0 handled by updateGuns.
            int behaviour = (short)(a.type % 10000);
            if (behaviour == 100) {
                GameCanvas.updateMoving(a);
            } else if (behaviour == 300) {
                GameCanvas.updateGuns(a);
            } else if (behaviour == 400) {
                GameCanvas.updatePulse(a);
            } else if (behaviour == 500) {
                GameCanvas.updateShooter(a);
            } else if (behaviour == 600) {
                a.posY = (short)(a.posY + scrollSpeed);
            } else if (behaviour == 700) {
                GameCanvas.updateDrifting(a);
            } else if (behaviour == 200) {
                if (a.type == 10200) {
                    GameCanvas.updateBomber(a);
                }
                if (a.type == 20200) {
                    GameCanvas.updateUboat(a);
                }
            }
            // Only cullable actors are culled off screen, and only after their cullDelay grace countdown
            // has expired.
            if (a.cullable && a.cullDelay <= 0 && (a.posX > 160 + a.width || a.posY > 160 + a.height || a.posX < -a.width || a.posY < -a.height)) {
                GameCanvas.removeObject(a);
            }
            // Touching the player counts as a hit each frame of contact, unless the player is in
            // the death pause. Actors at depth 0 or 1 and type 700 never hurt. On level 8, after
            // script event 55, contact is also ignored while the player is above y 22.
            if (player.mode != 4 && GameCanvas.collides(a, player) && a.depth > 1 && a.type != 700 && (levelId != 8 || eventIndex < 55 || player.posY >= 22)) {
                GameCanvas.spawnExplosion((player.posX + a.posX) / 2, (player.posY + a.posY) / 2);
                if (player.mode == 1 && player.score >= 0) {
                    ++player.score;
                }
                if (a.diesOnContact) {
                    GameCanvas.removeObject(a);
                }
            }
            int hit = 0;
            // Player shots and the beam only hurt actors that are inside the 160-pixel screen,
            // vulnerable, and not already freed this frame.
            if (!a.free && a.vulnerable && a.posX >= 0 && a.posX <= 160 && a.posY >= 0 && a.posY <= 160) {
                short s2 = activeCounts[5];
                int k = 0;
                for (int r = 0; r < objectPool[5].length && k < s2; ++r) {
                    Actor a3;
                    if ((a3 = objectPool[5][r]).free) continue;
                    // shot point inside the hit box
                    if (a.posY + a.hitHalfHeight >= a3.posY && a3.posY >= a.posY - a.hitHalfHeight && a.posX + a.hitHalfWidth >= a3.posX && a3.posX >= a.posX - a.hitHalfWidth) {
                        // Each shot deals its hitPoints, which is 1, and is freed. Only the first
                        // hit on an actor in a frame makes an explosion.
                        a.hitPoints -= a3.hitPoints;
                        int tx = (a3.posX + a.posX) / 2;
                        int ty = (a3.posY + a.posY) / 2;
                        if (hit == 0) {
                            GameCanvas.spawnExplosion(tx, ty);
                        }
                        hit = 1;
                        GameCanvas.removeObject(a3);
                    }
                    ++k;
                }
                // A released charge hits enemies above the player inside a column. The column's
                // half-width is beamWidth / 4, so a full charge of 19 gives 4 pixels.
                if (beamTime > 0) {
                    int r = beamWidth / 2 / 2;
                    if (a.posX + a.hitHalfWidth >= player.posX - r && player.posX + r >= a.posX - a.hitHalfWidth && a.posY < player.posY) {
                        if (hit == 0) {
                            GameCanvas.spawnExplosion(a.posX, a.posY);
                        }
                        // The beam deals 2 damage per frame to every actor it covers, on top of
                        // shot damage.
                        a.hitPoints -= 2;
                    }
                }
            }
            // reward holds the kill reward. It is cleared when paid so that the score is added
            // only once.
            if (a.hitPoints <= 0 && a.reward > 0) {
                score += a.reward;
                a.reward = 0;
                ++enemiesShot;
            }
            // Only destructible actors drop items and explode when killed.
            if (a.hitPoints > 0 || !a.destructible) continue;
            short px = a.posX;
            short py = a.posY;
            // A destroyed type-600 object always drops a weapon pickup, which spawnPickup turns
            // into a medal at full weapon level. Every other actor rolls through maybeDropItem.
            if (a.type == 600) {
                GameCanvas.spawnPickup(401, px, py, 0);
            } else {
                GameCanvas.maybeDropItem(px, py);
            }
            GameCanvas.spawnBlast(a.posX, a.posY);
            GameCanvas.removeObject(a);
        }
    }

    /**
     * Two-stage boss. Mode 0 sweeps within x 53..106 and y 32..60 and cycles its three turrets.
     * Mode 10 sinks while exploding, then ends the level.
     */
    public static final void updateBomber(Actor a) {
        // Vulnerability is cleared every frame and restored only while all guns are gone, because
        // a.score counts the guns still alive.
        a.vulnerable = false;
        switch (a.mode) {
            case 0: {
                if (a.hitPoints > 0) {
                    if (a.score == 0) {
                        a.vulnerable = true;
                    } else if (a.velX <= 0) {
                        if (!a.children[a.offsetX].free) {
                            a.children[a.offsetX].velX = -1;
                            a.children[a.offsetX].armor = (short)(a.offsetY * 2);
                            a.children[a.offsetX].score = -1;
                        }
                        a.offsetX = (short)(a.offsetX + 1);
                        if (a.offsetX > 2) {
                            a.offsetX = 0;
                        }
                        a.velX = a.offsetY;
                    } else {
                        a.velX = (short)(a.velX - 1);
                    }
                    a.posX = (short)(a.posX + a.velocityX);
                    a.posY = (short)(a.posY + a.velocityY);
                    // The bomber bounces inside x 53 to 106 and y 32 to 60.
                    if (a.posY > 60 && a.velocityY > 0) {
                        a.velocityY = (short)(a.velocityY * -1);
                    } else if (a.posY < 32 && a.velocityY < 0) {
                        a.velocityY = (short)(a.velocityY * -1);
                    }
                    if (a.posX > 106 && a.velocityX > 0) {
                        a.velocityX = (short)(a.velocityX * -1);
                        return;
                    }
                    if (a.posX < 53 && a.velocityX < 0) {
                        a.velocityX = (short)(a.velocityX * -1);
                        return;
                    }
                    break;
                }
                // At zero hit points the bomber enters mode 10 with velocityY reset, and velocityY
                // then serves as the timer for the end sequence.
                a.velocityY = 0;
                a.mode = 10;
                return;
            }
            case 10: {
                a.vulnerable = false;
                a.posY = (short)(a.posY - 1);
                // velocityY grows by 2 per frame, so the sequence lasts 50 frames before the
                // player starts the fly-out. Until then the player is held in recentring mode 3
                // and nudged up one pixel per frame.
                a.velocityY = (short)(a.velocityY + 2);
                GameCanvas.spawnExplosion(a.posX + GameCanvas.randomBetween(-24, 24), a.posY + GameCanvas.randomBetween(-24, 24));
                GameCanvas.spawnExplosion(a.posX + GameCanvas.randomBetween(-48, 48), a.posY + GameCanvas.randomBetween(-48, 48));
                player.posY = (short)(player.posY - 1);
                if (a.velocityY > 99) {
                    player.mode = 2;
                    GameCanvas.removeObject(a);
                    return;
                }
                player.mode = 3;
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Two-phase boss with 10 guns and 2 wave guns. Mode 0 fires the gun pairs, mode 1 sweeps with
     * the wave guns, mode 9 is the exposed hull after all guns are gone, and mode 10 is the
     * sinking end, as for the bomber.
     */
    public static final void updateUboat(Actor a) {
        switch (a.mode) {
            case 0: {
                // Mode 0 runs while more than two guns are alive, which leaves only the two wave
                // guns. Every mass + 1 frames (8 with mass 7) one of five gun pairs, children 2k
                // and 2k + 1, opens for 20 frames and fires.
                if (a.score > 2) {
                    if (a.weight <= 0) {
                        a.children[a.offsetX * 2].armor = 20;
                        a.children[a.offsetX * 2].score = -1;
                        a.children[a.offsetX * 2 + 1].armor = 20;
                        a.children[a.offsetX * 2 + 1].score = -1;
                        a.offsetX = (short)(a.offsetX + 1);
                        if (a.offsetX > 4) {
                            a.offsetX = 0;
                        }
                        a.weight = a.mass;
                    } else {
                        a.weight = (short)(a.weight - 1);
                    }
                    if (a.posY > 60 && a.velocityY > 0) {
                        a.velocityY = (short)(a.velocityY * -1);
                    } else if (a.posY < 29 && a.velocityY < 0) {
                        a.velocityY = (short)(a.velocityY * -1);
                    }
                    if (a.posX > 100 && a.velocityX > 0) {
                        a.velocityX = (short)(a.velocityX * -1);
                    } else if (a.posX < 45 && a.velocityX < 0) {
                        a.velocityX = (short)(a.velocityX * -1);
                    }
                    // Moves by velocityX / 30 per frame with rounding. At speed 1 that adds about one
                    // pixel every 30 frames, because of the +15.
                    a.posX = (short)((a.posX * 30 + a.velocityX + 15) / 30);
                    // With the velocityX of 16 set at spawn, (30x + 31) / 30 is x + 1, so the boss
                    // moves one pixel per frame. Any velocity from -15 to 14 leaves the position
                    // unchanged.
                    a.posY = (short)((a.posY * 30 + a.velocityY + 15) / 30);
                    return;
                }
                // Set-up for mode 1: velX 0 means the boss is still moving to its sweep spot, and
                // mass 160 becomes the firing window of each wave gun.
                a.mass = 160;
                a.weight = 5;
                a.offsetX = 0;
                a.velocityX = 1;
                a.velocityY = 1;
                a.velX = 0;
                a.mode = (short)(a.mode + 1);
                return;
            }
            case 1: {
                if (a.score > 0) {
                    // Once settled (velX -1), the boss switches between wave guns 10 and 11 every
                    // 193 frames. The active gun turns one step per frame and fires every 5th
                    // frame. A destroyed gun (group 4 or more) halves the countdown, so the other
                    // gun takes over sooner.
                    if (a.velX == -1) {
                        if (a.weight <= 0) {
                            if (a.offsetX != 10) {
                                a.offsetX = 10;
                            } else {
                                a.offsetX = 11;
                            }
                            a.children[a.offsetX].offsetX = 3;
                            a.children[a.offsetX].velX = 16;
                            a.children[a.offsetX].armor = a.mass;
                            a.children[a.offsetX].score = -1;
                            a.weight = 192;
                        } else {
                            if (a.children[a.offsetX].group < 4) {
                                Actor a2 = a.children[a.offsetX];
                                a2.velX = (short)(a2.velX + 1);
                                if (a.weight % 5 == 0) {
                                    a2 = a.children[a.offsetX];
                                    a2.armor = (short)(a2.armor - 1);
                                    a.children[a.offsetX].score = -1;
                                }
                            } else {
                                a.weight /= 2;
                            }
                            --a.weight;
                        }
                        if (a.posY > 58 && a.velocityY > 0) {
                            a.velocityY = -1;
                        } else if (a.posY < 52 && a.velocityY < 0) {
                            a.velocityY = 1;
                        }
                        if (a.posX > 86 && a.velocityX > 0) {
                            a.velocityX = -2;
                        } else if (a.posX < 74 && a.velocityX < 0) {
                            a.velocityX = 2;
                        }
                        // Subtracting the player's velocity makes the boss drift against the
                        // player's sideways motion. For example, a player velocity of -25 moves it
                        // one pixel right even at its own velocity of 2.
                        if (player.mode == 1) {
                            a.posX = (short)((a.posX * 30 + a.velocityX - player.velocityX + 15) / 30);
                        } else {
                            a.posX = (short)((a.posX * 30 + a.velocityX + 15) / 30);
                        }
                        a.posY = (short)(a.posY + a.velocityY);
                        return;
                    }
                    // Before settling, the boss moves one pixel per frame toward (80, 60). Each
                    // axis zeroes its velocity on arrival, and once both are zero velX becomes -1.
                    if (a.posY < 60) {
                        a.posY = (short)(a.posY + 1);
                    } else {
                        a.velocityY = 0;
                    }
                    if (a.posX > 80) {
                        a.posX = (short)(a.posX - 1);
                    } else if (a.posX < 80) {
                        a.posX = (short)(a.posX + 1);
                    } else {
                        a.velocityX = 0;
                    }
                    if (a.velocityX == 0 && a.velocityY == 0) {
                        a.velocityX = 1;
                        a.velocityY = 1;
                        a.velX = -1;
                        return;
                    }
                    break;
                }
                // Both wave guns are gone, so the hull becomes vulnerable in mode 9.
                a.velocityY = 0;
                a.mode = 9;
                a.vulnerable = true;
                return;
            }
            case 9: {
                if (a.hitPoints > 0) {
                    // In mode 9 the hull speeds up downward by one each frame within the static
                    // planeType's limits, bounces between y -9 and 60, and swings one pixel per
                    // frame between x 58 and 102.
                    a.velocityY = (short)(a.velocityY + 1);
                    a.velocityY = (short)GameCanvas.clamp(a.velocityY, playerClamps[planeType][2], playerClamps[planeType][3]);
                    a.posY = (short)((a.posY * 3 + a.velocityY + 1) / 3);
                    if (a.posY > 60 && a.velocityY > 0) {
                        a.velocityY = (short)(a.velocityY * -1);
                    } else if (a.posY < -9 && a.velocityY < 0) {
                        a.velocityY = (short)(a.velocityY * -1);
                    }
                    if (a.posX > 102 && a.velocityX > 0) {
                        a.velocityX = -1;
                    } else if (a.posX < 58 && a.velocityX < 0) {
                        a.velocityX = 1;
                    }
                    a.posX = (short)(a.posX + a.velocityX);
                    return;
                }
                a.velocityY = 0;
                a.mode = 10;
                a.vulnerable = false;
                return;
            }
            case 10: {
                a.posY = (short)(a.posY - 1);
                a.velocityY = (short)(a.velocityY + 2);
                GameCanvas.spawnExplosion(a.posX + GameCanvas.randomBetween(-24, 24), a.posY + GameCanvas.randomBetween(-24, 24));
                GameCanvas.spawnExplosion(a.posX + GameCanvas.randomBetween(-48, 48), a.posY + GameCanvas.randomBetween(-48, 48));
                player.posY = (short)(player.posY - 1);
                if (a.velocityY > 99) {
                    player.mode = 2;
                    GameCanvas.removeObject(a);
                    return;
                }
                player.mode = 3;
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Only mode 1, the drifting object of image 33, moves. Other type-700 objects stay where they
     * spawned. velX and offsetY hold pushes in 1/17 pixel per frame that fade by one each frame,
     * on top of a slow drift from velocity over 12 and over 5 and the scroll.
     */
    public static final void updateDrifting(Actor a) {
        switch (a.mode) {
            case 1: {
                a.velX = (short)GameCanvas.clamp(a.velX, -32, 32);
                a.offsetY = (short)GameCanvas.clamp(a.offsetY, -48, 48);
                a.posX = (short)((a.posX * 12 + a.velocityX + 6) / 12 + a.velX / 17);
                a.posY = (short)((a.posY * 5 + a.velocityY) / 5 + a.offsetY / 17 + scrollSpeed);
                boolean b;
                // b marks a drifter that is still being pushed. Only such a drifter passes
                // momentum to another drifter, and it does so once per frame.
                if (a.velX == 0 && a.offsetY == 0) {
                    b = false;
                } else {
                    b = true;
                    if (a.velX > 0) {
                        a.velX = (short)(a.velX - 1);
                    }
                    if (a.velX < 0) {
                        a.velX = (short)(a.velX + 1);
                    }
                    if (a.offsetY > 0) {
                        a.offsetY = (short)(a.offsetY - 1);
                    }
                    if (a.offsetY < 0) {
                        a.offsetY = (short)(a.offsetY + 1);
                    }
                }
                // Collisions are skipped while the object is fully above the top edge.
                if (a.posY + a.height / 2 <= 0) break;
                short s = activeCounts[0];
                int i = 0;
                for (int j = 0; j < objectPool[0].length && i < s; ++j) {
                    Actor a2;
                    if ((a2 = objectPool[0][j]).free) continue;
                    int dx;
                    int dy;
                    if (a != a2) {
                        // Touching a type-400 actor costs that actor one hit point and bounces the
                        // drifter away from the midpoint.
                        if (a2.type == 400 && GameCanvas.collides(a, a2)) {
                            dx = (a2.posX + a.posX) / 2;
                            dy = (a2.posY + a.posY) / 2;
                            a2.hitPoints = (short)(a2.hitPoints - 1);
                            if (dx > a.posX) {
                                a.velX = (short)(a.velX - 9);
                            } else {
                                a.velX = (short)(a.velX + 9);
                            }
                            if (dy > a.posY) {
                                a.offsetY = (short)(a.offsetY - 6);
                            } else {
                                a.offsetY = (short)(a.offsetY + 8);
                            }
                        } else if (b && a2.type == 700 && a2.mode == 1 && GameCanvas.collides(a, a2)) {
                            // Striking another drifter passes this drifter's push to it. This
                            // drifter then rebounds by 5 and the other is sent away by 1 on each
                            // axis.
                            a2.velX = (short)(a2.velX + a.velX);
                            a2.offsetY = (short)(a2.offsetY + a.offsetY);
                            if (a2.posX > a.posX) {
                                if (a.velX > 0) {
                                    a.velX = (short)(a.velX * -1);
                                }
                                a.velX = (short)(a.velX - 5);
                                if (a2.velX < 0) {
                                    a2.velX = (short)(a2.velX * -1);
                                }
                                a2.velX = (short)(a2.velX + 1);
                            } else {
                                if (a.velX < 0) {
                                    a.velX = (short)(a.velX * -1);
                                }
                                a.velX = (short)(a.velX + 5);
                                if (a2.velX > 0) {
                                    a2.velX = (short)(a2.velX * -1);
                                }
                                a2.velX = (short)(a2.velX - 1);
                            }
                            if (a2.posY > a.posY) {
                                if (a.offsetY > 0) {
                                    a.offsetY = (short)(a.offsetY * -1);
                                }
                                a.offsetY = (short)(a.offsetY - 5);
                                if (a2.offsetY < 0) {
                                    a2.offsetY = (short)(a2.offsetY * -1);
                                }
                                a2.offsetY = (short)(a2.offsetY + 1);
                            } else {
                                if (a.offsetY < 0) {
                                    a.offsetY = (short)(a.offsetY * -1);
                                }
                                a.offsetY = (short)(a.offsetY + 5);
                                if (a2.offsetY > 0) {
                                    a2.offsetY = (short)(a2.offsetY * -1);
                                }
                                a2.offsetY = (short)(a2.offsetY - 1);
                            }
                            b = false;
                        }
                    }
                    ++i;
                }
                short s2 = activeCounts[5];
                int k = 0;
                for (int r = 0; r < objectPool[5].length && k < s2; ++r) {
                    Actor a2;
                    if ((a2 = objectPool[5][r]).free) continue;
                    // Only the first overlapping shot pushes the drifter, by 9 on each axis away
                    // from the shot. The shot itself is not freed here.
                    if (GameCanvas.collides(a, a2)) {
                        GameCanvas.spawnExplosion((a2.posX + a.posX) / 2, (a2.posY + a.posY) / 2);
                        if (a2.posX < a.posX) {
                            a.velX = (short)(a.velX + 9);
                        } else {
                            a.velX = (short)(a.velX - 9);
                        }
                        if (a2.posY > a.posY) {
                            a.offsetY = (short)(a.offsetY - 9);
                        } else {
                            a.offsetY = (short)(a.offsetY + 9);
                        }
                        break;
                    }
                    ++k;
                }
                // Touching a non-invulnerable player in mode 1 counts a hit. The player gets 6
                // frames of sideways knockback and a vertical velocity push of 40, which
                // updatePlayer clamps next frame.
                if (player.mode != 1 || invulnTimer > 0 || !GameCanvas.collides(player, a)) break;
                if (player.score >= 0) {
                    ++player.score;
                }
                if (player.posX > a.posX) {
                    if (a.velX > 0) {
                        a.velX = (short)(a.velX * -1);
                    }
                    a.velX = (short)(a.velX - 6);
                    knockback = 6;
                } else {
                    if (a.velX < 0) {
                        a.velX = (short)(a.velX * -1);
                    }
                    a.velX = (short)(a.velX + 6);
                    knockback = -6;
                }
                if (player.posY > a.posY) {
                    if (a.offsetY > 0) {
                        a.offsetY = (short)(a.offsetY * -1);
                    }
                    a.offsetY = (short)(a.offsetY - 6);
                    player.velocityY = (short)(player.velocityY + 40);
                    return;
                }
                if (a.offsetY < 0) {
                    a.offsetY = (short)(a.offsetY * -1);
                }
                a.offsetY = (short)(a.offsetY + 6);
                player.velocityY = (short)(player.velocityY - 40);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Flight patterns for the 100-behaviour flyers, chosen by the full type. Each pattern sets
     * offsetX to a sprite column, which becomes frameX after the switch.
     */
    public static final void updateMoving(Actor a) {
        int n;
        switch (a.type) {
            case 10100: {
                a.posX = (short)(a.posX + a.velocityX);
                a.posY = (short)(a.posY + a.velocityY);
                a.offsetX = frameMap[GameCanvas.sign(a.velocityY)][GameCanvas.sign(a.velocityX)];
                break;
            }
            case 20100: {
                // Type 20100 flies straight until it reaches y = score, then turns. A homing flyer
                // then steps toward the player's x by at most velocityX per frame. Other flyers
                // speed up sideways by one per frame. group, from -1 to 1, tilts the sprite one
                // column off 12 (downward) or 9 (upward).
                if (a.velocityY < 0 && a.posY <= a.score || a.velocityY > 0 && a.posY >= a.score) {
                    a.score = 0;
                }
                if (a.score == 0) {
                    if (a.homing) {
                        n = GameCanvas.clamp(player.posX - a.posX, -a.velocityX, a.velocityX);
                        a.group = (byte)(1 - GameCanvas.sign(n));
                        a.posX = (short)(a.posX + n);
                    } else {
                        a.posX = (short)(a.posX + a.velocityX);
                        if (a.velocityX > 0) {
                            a.group = 1;
                            a.velocityX = (short)(a.velocityX + 1);
                        } else if (a.velocityX < 0) {
                            a.group = -1;
                            a.velocityX = (short)(a.velocityX - 1);
                        } else {
                            a.group = 0;
                        }
                    }
                }
                a.posY = (short)(a.posY + a.velocityY);
                if (a.velocityY > 0) {
                    a.offsetX = 12;
                } else {
                    a.offsetX = 9;
                }
                a.offsetX = (short)(a.offsetX + a.group);
                break;
            }
            case 30100: {
                // Every turnInterval + 1 frames the heading turns by turnStep octants. group holds 16
                // half-steps, so group / 2 indexes dirVectors.
                if (a.score > a.turnInterval) {
                    // For example, turnInterval 10 and turnStep 1 turn the heading one octant
                    // every 11 frames.
                    a.group = (byte)(a.group + a.turnStep * 2);
                    if (a.group < 0) {
                        a.group = (byte)(a.group + 16);
                    }
                    if (a.group > 15) {
                        a.group = (byte)(a.group - 16);
                    }
                    a.score = 0;
                } else {
                    a.score = (short)(a.score + 1);
                }
                a.posX = (short)(a.posX + a.velocityX * GameCanvas.dirVectors[a.group / 2][0]);
                a.posY = (short)(a.posY + a.velocityY * GameCanvas.dirVectors[a.group / 2][1]);
                a.offsetX = (short)(a.group / 2);
                break;
            }
            case 40100: {
                if (a.mode == 0) {
                    // Type 40100 dives until y reaches score, or the player's y when score is -1.
                    // It then scrolls at twice the ground speed while group steps up every
                    // cooldown + 1 frames. At group 3 it leaves in mode 1 with its vertical
                    // direction reversed.
                    if (a.score == 0) {
                        a.posY = (short)(a.posY + scrollSpeed * 2);
                        if (a.armor == 0) {
                            a.group = (byte)(a.group + 1);
                            a.armor = a.cooldown;
                        } else {
                            a.armor = (short)(a.armor - 1);
                        }
                        if (a.group == 3) {
                            // Only divers given a fixed target y (velX -1) drop a bullet before
                            // leaving, and that bullet goes straight down.
                            if (a.velX < 0) {
                                GameCanvas.spawnBullet(a.posX, a.posY, 0, 1, 0);
                            }
                            a.mode = (short)(a.mode + 1);
                        }
                    } else {
                        a.posX = (short)(a.posX + a.velocityX);
                        short limit;
                        if (a.score == -1) {
                            limit = player.posY;
                        } else {
                            limit = a.score;
                            a.velX = -1;
                        }
                        if (a.posY >= limit) {
                            a.score = 0;
                        }
                        a.posY = (short)(a.posY + a.velocityY);
                    }
                } else {
                    a.posX = (short)(a.posX + a.velocityX);
                    a.posY = (short)(a.posY - a.velocityY);
                }
                if (a.group == 0) {
                    a.offsetX = 12;
                    break;
                }
                a.offsetX = (short)(13 + a.group);
                break;
            }
            case 50100: {
                switch (a.mode) {
                    // Type 50100 first coasts sideways to a stop, then moves vertically while
                    // rotation counts down by |velocityY| per frame, so 30 at speed 3 lasts 10
                    // frames. It then eases its sideways speed toward scale.
                    case 0: {
                        if (a.velocityX != 0) {
                            a.posX = (short)(a.posX + a.velocityX);
                            if (a.velocityX > 0) {
                                a.velocityX = (short)(a.velocityX - 1);
                            } else {
                                a.velocityX = (short)(a.velocityX + 1);
                            }
                        } else {
                            a.mode = (short)(a.mode + 1);
                        }
                        a.posY = (short)(a.posY + a.velocityY);
                        break;
                    }
                    case 1: {
                        a.posY = (short)(a.posY + a.velocityY);
                        if (a.velocityY > 0) {
                            a.rotation = (short)(a.rotation - a.velocityY);
                        } else {
                            a.rotation = (short)(a.rotation + a.velocityY);
                        }
                        if (a.rotation <= 0) {
                            a.mode = (short)(a.mode + 1);
                        }
                        break;
                    }
                    case 2: {
                        a.posX = (short)(a.posX + a.velocityX);
                        a.posY = (short)(a.posY + a.velocityY);
                        if (a.velocityX < a.scale) {
                            a.velocityX = (short)(a.velocityX + 1);
                        } else if (a.velocityX > a.scale) {
                            a.velocityX = (short)(a.velocityX - 1);
                        }
                        a.posY = (short)(a.posY + a.velocityY);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                // Frame 9 faces up and frame 12 down, with one column either side for sideways
                // motion. No side tilt is shown in mode 1.
                if (a.velocityY < 0) {
                    a.offsetX = 9;
                    if (a.mode == 1) break;
                    if (a.velocityX > 0) {
                        a.offsetX = (short)(a.offsetX + 1);
                        break;
                    }
                    if (a.velocityX >= 0) break;
                    a.offsetX = (short)(a.offsetX - 1);
                    break;
                }
                a.offsetX = 12;
                if (a.mode == 1) break;
                if (a.velocityX > 0) {
                    a.offsetX = (short)(a.offsetX + 1);
                    break;
                }
                if (a.velocityX >= 0) break;
                a.offsetX = (short)(a.offsetX - 1);
                break;
            }
            case 60100: {
                switch (a.mode) {
                    case 0: {
                        // Type 60100 slows on the way to y = score and then accelerates upward. It
                        // steers by homing or by sideways acceleration.
                        if (a.velocityY < 0 && a.posY <= a.score || a.velocityY > 0 && a.posY >= a.score) {
                            a.score = 0;
                        }
                        if (a.score == 0) {
                            a.posY = (short)(a.posY + (a.velocityY / 5 + scrollSpeed));
                            a.velocityY = (short)(a.velocityY - 1);
                            if (a.homing) {
                                a.posX = (short)(a.posX + GameCanvas.clamp(player.posX - a.posX, -a.velocityX, a.velocityX));
                            } else {
                                if (a.velocityX > 0) {
                                    a.velocityX = (short)(a.velocityX + 1);
                                } else if (a.velocityX < 0) {
                                    a.velocityX = (short)(a.velocityX - 1);
                                }
                                a.posX = (short)(a.posX + a.velocityX);
                            }
                        } else {
                            a.posY = (short)(a.posY + (a.velocityY / 6 + scrollSpeed));
                            a.velocityY = (short)(a.velocityY + 1);
                        }
                        // Every armor + 1 frames (21 by default) it fires a three-bullet fan,
                        // upward when the player is above it and downward otherwise.
                        if (a.velX <= 0) {
                            if (player.posY < a.posY) {
                                short sx = (short)(a.posX + a.velocityX);
                                short sy = (short)(a.posY + a.velocityY / 5 + scrollSpeed);
                                GameCanvas.spawnBullet(sx, sy, -1, -2, -2);
                                GameCanvas.spawnBullet(sx, sy, 0, -2, -2);
                                GameCanvas.spawnBullet(sx, sy, 1, -2, -2);
                            } else {
                                short sx = (short)(a.posX + a.velocityX);
                                short sy = (short)(a.posY + a.velocityY / 5 + scrollSpeed);
                                GameCanvas.spawnBullet(sx, sy, -1, 2, -2);
                                GameCanvas.spawnBullet(sx, sy, 0, 2, -2);
                                GameCanvas.spawnBullet(sx, sy, 1, 2, -2);
                            }
                            a.velX = a.armor;
                            break;
                        }
                        --a.velX;
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
        // Type 60100 keeps its own frame, so frameX and the attachment frame are left alone.
        if (a.type != 60100) {
            a.frameX = (short)(a.offsetX * a.width);
        }
        if (a.attachment != null) {
            a.attachment.posX = (short)(a.posX + attachmentOffsetX);
            a.attachment.posY = (short)(a.posY + attachmentOffsetY);
            if (a.type != 60100) {
                a.attachment.frameX = (short)(a.offsetX * a.attachment.width);
                return;
            }
            a.attachment.frameX = 0;
        }
    }

    /**
     * Gun actors that follow a parent, plus stand-alone turrets. When hitPoints run out, each
     * decrements its parent's score once so the parent knows how many guns remain.
     */
    public static final void updateGuns(Actor a) {
        // Type 10300 is the shield of a pulse or shooter actor and sits at the parent plus its
        // velocity offset. It aims at the player and fires every armor + 2 frames.
        if (a.type == 10300) {
            a.posX = (short)(a.parent.posX + a.velocityX);
            a.posY = (short)(a.parent.posY + a.velocityY);
            if (a.hitPoints > 0) {
                a.group = GameCanvas.angleIndex(player.posX - a.posX, player.posY - a.posY);
                if (a.score < 0) {
                    GameCanvas.spawnBullet(a.posX + GameCanvas.dirVectors[a.group][0] * a.hitHalfWidth, a.posY + GameCanvas.dirVectors[a.group][1] * a.hitHalfHeight, 0, 0, -2);
                    a.score = a.armor;
                } else {
                    a.score = (short)(a.score - 1);
                }
            } else if (a.group < 8) {
                a.parent.score = (short)(a.parent.score - 1);
                a.parent.armor = -1;
                a.group = 8;
            } else if (a.group == 8) {
                a.group = 9;
            } else {
                a.group = 8;
            }
        } else if (a.type == 20300) {
            switch (a.mode) {
                case 0: {
                    // A free turret (type 20300, mode 0) scrolls with the ground. While offsetX is
                    // 0 it is shown and fires. With spawnX above 0, velX counts that many frames
                    // before offsetX 8 starts a hidden, invulnerable phase of spawnY frames.
                    a.posY = (short)(a.posY + scrollSpeed);
                    if (a.hitPoints > 0) {
                        if (a.offsetX == 0) {
                            if (a.velocityX == 0 && a.velocityY == 0) {
                                // A stationary turret aims at the player. The vector is scaled by
                                // 8 first so angleIndex keeps its precision for short distances. A
                                // moving turret keeps the octant that spawnGun gave it.
                                a.group = GameCanvas.angleIndex((player.posX - a.posX) * 8, (player.posY - a.posY) * 8);
                            }
                            if (a.spawnX > 0) {
                                if (a.velX < a.spawnX) {
                                    a.velX = (short)(a.velX + 1);
                                } else {
                                    a.velX = 0;
                                    a.offsetX = 8;
                                }
                            }
                            if (a.score <= 0) {
                                if (a.velocityX == 0 && a.velocityY == 0) {
                                    // Shots go every armor + 1 frames. A stationary turret aims
                                    // them at the player, and a moving one fires along its own
                                    // velocity.
                                    GameCanvas.spawnBullet(a.posX + GameCanvas.dirVectors[a.group][0] * a.hitHalfWidth, a.posY + GameCanvas.dirVectors[a.group][1] * a.hitHalfHeight, 0, 0, 1);
                                } else {
                                    GameCanvas.spawnBullet(a.posX + GameCanvas.dirVectors[a.group][0] * a.hitHalfWidth, a.posY + GameCanvas.dirVectors[a.group][1] * a.hitHalfHeight, a.velocityX, a.velocityY, 1);
                                }
                                a.score = a.armor;
                            } else {
                                a.score = (short)(a.score - 1);
                            }
                            a.imageId = 61;
                            a.vulnerable = true;
                            break;
                        }
                        if (a.velX < a.spawnY) {
                            a.velX = (short)(a.velX + 1);
                            a.offsetX = (short)(8 - a.group);
                        } else {
                            a.velX = 0;
                            a.offsetX = 0;
                        }
                        a.imageId = -1;
                        a.vulnerable = false;
                        break;
                    }
                    a.vulnerable = false;
                    if (a.group == 10) {
                        a.group = 9;
                        break;
                    }
                    a.group = 10;
                    break;
                }
                case 100: {
                    if (a.parent != null) {
                        a.posX = (short)(a.parent.posX + a.velocityX);
                        a.posY = (short)(a.parent.posY + a.velocityY);
                    }
                    // A boss gun (mode 100) is active only while the boss has given it armor. velX
                    // -1 aims at the player, and any other value picks bulletPattern[velX], with
                    // the barrel frame at velX / 4, so 16 points straight down. It fires once each
                    // time the boss sets score to -1.
                    if (a.hitPoints > 0) {
                        if (a.armor > 0) {
                            if (a.velX == -1) {
                                a.group = GameCanvas.angleIndex(player.posX - a.posX, player.posY - a.posY);
                            } else if (a.velX <= 16) {
                                a.group = (byte)(a.velX / 4);
                            } else {
                                a.group = (byte)((a.velX + 2) / 4);
                            }
                            if (a.score < 0) {
                                if (a.velX == -1) {
                                    GameCanvas.spawnBullet(a.posX + GameCanvas.dirVectors[a.group][0] * a.hitHalfWidth, a.posY + GameCanvas.dirVectors[a.group][1] * a.hitHalfHeight, 0, 0, -2);
                                } else {
                                    GameCanvas.spawnBullet(a.posX + GameCanvas.dirVectors[a.group][0] * a.hitHalfWidth, a.posY + GameCanvas.dirVectors[a.group][1] * a.hitHalfHeight, GameCanvas.bulletPattern[a.velX][0], GameCanvas.bulletPattern[a.velX][1], -2);
                                }
                                a.score = 1;
                            }
                            a.armor = (short)(a.armor - 1);
                            a.vulnerable = true;
                            break;
                        }
                        a.group = 8;
                        a.vulnerable = false;
                        break;
                    }
                    // vulnerable still set means this is the first dead frame, so the parent's gun
                    // count drops exactly once.
                    if (a.vulnerable) {
                        a.parent.score = (short)(a.parent.score - 1);
                        a.vulnerable = false;
                    }
                    if (a.group == 10) {
                        a.group = 9;
                        break;
                    }
                    a.group = 10;
                    break;
                }
                default: {
                    break;
                }
            }
        } else if (a.type == 30300) {
            a.posY = (short)(a.posY + scrollSpeed);
            if (a.hitPoints > 0) {
                a.group = GameCanvas.angleIndex(player.posX - a.posX, player.posY - a.posY);
                // Turrets start with score equal to armor, so they fire every armor + 1 frames
                // while alive.
                if (a.score <= 0) {
                    GameCanvas.spawnBullet(a.posX + GameCanvas.dirVectors[a.group][0] * a.hitHalfWidth, a.posY + GameCanvas.dirVectors[a.group][1] * a.hitHalfHeight, 0, 0, -2);
                    a.score = a.armor;
                } else {
                    a.score = (short)(a.score - 1);
                }
            } else if (a.vulnerable && frameDeltaMs > 500L) {
                GameCanvas.removeObject(a);
            } else {
                a.vulnerable = false;
                if (a.group == 9) {
                    a.group = 8;
                } else {
                    a.group = 9;
                }
            }
        } else if (a.type == 40300) {
            a.posY = (short)(a.posY + scrollSpeed);
            if (a.hitPoints > 0) {
                a.group = GameCanvas.angleIndex(player.posX - a.posX, player.posY - a.posY);
                if (a.score <= 0) {
                    GameCanvas.spawnBullet(a.posX + GameCanvas.dirVectors[a.group][0] * a.hitHalfWidth, a.posY + GameCanvas.dirVectors[a.group][1] * a.hitHalfHeight, 0, 0, -2);
                    a.score = a.armor;
                } else {
                    a.score = (short)(a.score - 1);
                }
            } else if (a.vulnerable && frameDeltaMs > 500L) {
                GameCanvas.removeObject(a);
            } else {
                a.vulnerable = false;
                if (a.group == 8) {
                    a.group = 9;
                } else {
                    a.group = 8;
                }
            }
        } else if (a.type == 50300) {
            switch (a.mode) {
                case 0: 
                case 1: {
                    if (a.hitPoints > 0) {
                        if (a.parent != null) {
                            a.posX = (short)(a.parent.posX + a.velocityX);
                            a.posY = (short)(a.parent.posY + a.velocityY);
                        } else {
                            a.posY = (short)(a.posY + scrollSpeed);
                        }
                        if (a.offsetX > 0) {
                            if (a.score <= 0) {
                                a.velX = (short)(a.velX + a.offsetY);
                                while (a.velX > 24) {
                                    a.velX = (short)(a.velX - 24);
                                }
                                GameCanvas.spawnBullet(a.posX + GameCanvas.dirVectors[a.velX / 4][0] * a.hitHalfWidth, a.posY + GameCanvas.dirVectors[a.velX / 4][1] * a.hitHalfHeight, GameCanvas.bulletPattern[a.velX][0], GameCanvas.bulletPattern[a.velX][1], -2);
                                a.score = a.armor;
                            } else {
                                a.score = (short)(a.score - 1);
                            }
                            if (a.offsetX > a.spawnX) {
                                a.offsetX = (short)(-a.spawnY);
                            } else {
                                a.offsetX = (short)(a.offsetX + 1);
                            }
                            a.group = (byte)(a.group + 1);
                            if (a.group == 4) {
                                a.group = 2;
                            }
                            a.vulnerable = true;
                            break;
                        }
                        a.vulnerable = false;
                        if (a.group > 0) {
                            a.group = (byte)(a.group - 1);
                        }
                        a.offsetX = (short)(a.offsetX + 1);
                        break;
                    }
                    if (a.group < 4) {
                        a.parent.score = (short)(a.parent.score - 1);
                        a.parent.armor = -1;
                        a.vulnerable = false;
                        a.imageId = -1;
                        a.group = 4;
                    }
                    break;
                }
                case 100: {
                    // A wave gun (type 50300, mode 100) fires while armor is 0 or more, once each
                    // time the boss sets score to -1. Each shot turns velX one step, wrapping at
                    // 32 * offsetX. With offsetX 3 it sweeps through all 32 directions over 96
                    // shots.
                    if (a.hitPoints > 0) {
                        a.posX = (short)(a.parent.posX + a.velocityX);
                        a.posY = (short)(a.parent.posY + a.velocityY);
                        if (a.armor >= 0) {
                            a.vulnerable = true;
                            if (a.score < 0) {
                                a.velX = (short)(a.velX + 1);
                                if (a.velX >= 32 * a.offsetX) {
                                    a.velX = 0;
                                }
                                GameCanvas.spawnBullet(a.posX + GameCanvas.dirVectors[a.velX / a.offsetX / 4][0] * a.hitHalfWidth, a.posY + GameCanvas.dirVectors[a.velX / a.offsetX / 4][1] * a.hitHalfHeight, GameCanvas.bulletPattern[a.velX / a.offsetX][0], GameCanvas.bulletPattern[a.velX / a.offsetX][1], -2);
                                a.score = 1;
                            }
                            a.armor = (short)(a.armor - 1);
                            // group cycles 2, 3, 2, 3 as the firing animation and falls back
                            // toward 0 when idle. Group 4 marks a destroyed gun, which the u-boat
                            // checks.
                            a.group = (byte)(a.group + 1);
                            if (a.group == 4) {
                                a.group = 2;
                            }
                            break;
                        }
                        a.vulnerable = false;
                        if (a.group > 0) {
                            a.group = (byte)(a.group - 1);
                        }
                        break;
                    }
                    if (a.parent == null || a.group >= 4) break;
                    a.parent.score = (short)(a.parent.score - 1);
                    a.imageId = -1;
                    a.group = 4;
                    a.vulnerable = false;
                    break;
                }
                default: {
                    break;
                }
            }
        }
        // group is also the sprite column of every gun type.
        a.frameX = (short)(a.width * a.group);
    }

    /**
     * Type 400 moves along octant group for turnInterval + 1 frames, rests one frame, then turns
     * by turnStep. A hidden one turns once only if solid, then stops and rides the scroll.
     */
    public static final void updatePulse(Actor a) {
        // A shield's death sets armor to -1, and that is clamped back to 0 here.
        if (a.armor < 0) {
            a.armor = 0;
        }
        if (a.hitPoints > 0) {
            if (a.offsetX > a.turnInterval) {
                if (a.turnStep != 0 && (a.hidden && a.solid || !a.hidden)) {
                    a.group = (byte)(a.group + a.turnStep);
                    if (a.group < 0) {
                        a.group = (byte)(a.group + 8);
                    }
                    if (a.group > 7) {
                        a.group = (byte)(a.group - 8);
                    }
                }
                if (!a.hidden) {
                    a.offsetX = 0;
                } else {
                    a.turnStep = 0;
                }
            } else {
                a.offsetX = (short)(a.offsetX + 1);
            }
            if (a.offsetX <= a.turnInterval) {
                a.posX = (short)(a.posX + a.velocityX * GameCanvas.dirVectors[a.group][0]);
                a.posY = (short)(a.posY + a.velocityY * GameCanvas.dirVectors[a.group][1] + scrollSpeed);
            } else {
                a.posY = (short)(a.posY + scrollSpeed);
            }
            // score counts the live shields, so the body is invulnerable until its shield is
            // destroyed.
            if (a.score <= 0) {
                a.vulnerable = true;
            }
        }
        a.frameX = (short)(a.group * a.width);
    }

    public static final void updateShooter(Actor a) {
        Actor a2;
        if (a.armor < 0) {
            a.armor = 0;
        }
        if (a.hitPoints > 0) {
            if (a.offsetX > a.turnInterval) {
                if (a.turnStep != 0 && (a.hidden && a.solid || !a.hidden)) {
                    a.group = (byte)(a.group + a.turnStep);
                    if (a.group < 0) {
                        a.group = (byte)(a.group + 8);
                    }
                    if (a.group > 7) {
                        a.group = (byte)(a.group - 8);
                    }
                }
                if (!a.hidden) {
                    a.offsetX = 0;
                } else {
                    a.turnStep = 0;
                }
            } else {
                a.offsetX = (short)(a.offsetX + 1);
            }
            if (a.offsetX <= a.turnInterval) {
                a.posX = (short)(a.posX + a.velocityX * GameCanvas.dirVectors[a.group][0]);
                a.posY = (short)(a.posY + a.velocityY * GameCanvas.dirVectors[a.group][1] + scrollSpeed);
            } else {
                a.posY = (short)(a.posY + scrollSpeed);
            }
            if (a.score <= 0) {
                a.vulnerable = true;
            }
            // Child 0 is the shield. Its velocity works as an offset from the body, so updateGuns
            // puts it on the side the body faces, for example (0, -1) when facing down.
            a2 = a.children[0];
            switch (a.group) {
                case 0: {
                    a2.velocityX = 0;
                    a2.velocityY = -5;
                    break;
                }
                case 1: {
                    a2.velocityX = -1;
                    a2.velocityY = -5;
                    break;
                }
                case 2: {
                    a2.velocityX = 0;
                    a2.velocityY = -5;
                    break;
                }
                case 3: {
                    a2.velocityX = 2;
                    a2.velocityY = -3;
                    break;
                }
                case 4: {
                    a2.velocityX = 0;
                    a2.velocityY = -1;
                    break;
                }
                case 5: {
                    a2.velocityX = -2;
                    a2.velocityY = -3;
                    break;
                }
                case 6: {
                    a2.velocityX = 0;
                    a2.velocityY = -5;
                    break;
                }
                case 7: {
                    a2.velocityX = 1;
                    a2.velocityY = -5;
                }
            }
        } else {
            // The first dead frame hides the shield and rolls for a drop. Type 500 is not
            // destructible, so updateEnemies never removes it, and the wreck keeps scrolling and
            // flickering between frames 8 and 9.
            if (a.vulnerable) {
                a.vulnerable = false;
                a.children[0].imageId = -1;
                a.children[0].vulnerable = false;
                GameCanvas.maybeDropItem(a.posX, a.posY);
                if (frameDeltaMs > 500L) {
                    GameCanvas.removeObject(a);
                }
            }
            a.posY = (short)(a.posY + scrollSpeed);
            if (a.group == 8) {
                a.group = 9;
            } else {
                a.group = 8;
            }
        }
        a.frameX = (short)(a.width * a.group);
    }

    /**
     * Enemy bullets in pool 4 use fixed point with 42 sub-units per pixel, rounded by +21. fixedX
     * and fixedY hold the position, and fixedVelocityX and fixedVelocityY hold the velocity.
     */
    public static final void updateEnemyBullets() {
        short s = activeCounts[4];
        int i = 0;
        for (int j = 0; j < objectPool[4].length && i < s; ++j) {
            if (objectPool[4][j].free) continue;
            Actor a = objectPool[4][j];
            ++i;
            // A hit from a bullet pushes the player away from it by 4 times the offset plus 4
            // times the bullet's velocity, frees the bullet and counts the hit. No invulnerability
            // follows.
            if (player.mode == 1 && invulnTimer <= 0 && GameCanvas.collides(a, player)) {
                player.velocityX = (short)(player.velocityX + (player.posX - a.posX) * 4);
                player.velocityY = (short)(player.velocityY + (player.posY - a.posY) * 4);
                player.velocityX = (short)(player.velocityX + a.velocityX * 4);
                player.velocityY = (short)(player.velocityY + a.velocityY * 4);
                GameCanvas.removeObject(a);
                if (player.score >= 0) {
                    ++player.score;
                }
                continue;
            }
            a.fixedX += a.fixedVelocityX;
            a.fixedY += a.fixedVelocityY;
            // Bullets of sprite kind -2 ignore the scroll. The others drift with the background by
            // scrollSpeed * 42 sub-units per frame.
            if (a.offsetX > -2) {
                a.fixedY += scrollSpeed * 42;
            }
            a.posX = (short)((a.fixedX + 21) / 42);
            a.posY = (short)((a.fixedY + 21) / 42);
            if (a.posY < 0 || a.posY > 160 || a.posX < 0 || a.posX > 160) {
                GameCanvas.removeObject(a);
            }
            // frameX toggles each frame between 0 and the sprite width, a two-frame animation.
            if (a.frameX == 0) {
                a.frameX = a.width;
                continue;
            }
            a.frameX = 0;
        }
    }

    public static final void updateEffects() {
        Actor a;
        short n = activeCounts[6];
        int i = 0;
        for (int j = 0; j < objectPool[6].length && i < n; ++j) {
            if (objectPool[6][j].free) continue;
            a = objectPool[6][j];
            ++i;
            // offsetX is the frame counter and offsetY the frame count. spawnSprite starts the
            // counter at -1, so an explosion with 6 frames shows frames 0 to 5 and is freed on the
            // next increment unless it loops.
            a.offsetX = (short)(a.offsetX + 1);
            if (a.offsetX == a.offsetY && !a.looping) {
                GameCanvas.removeObject(a);
                continue;
            }
            if (a.parent != null) {
                a.posX = (short)(a.followOffsetX + a.parent.posX);
                a.posY = (short)(a.followOffsetY + a.parent.posY);
            }
            a.offsetX = (short)(a.offsetX % a.offsetY);
            if (a.posX <= 160 + a.width && a.posY <= 160 + a.height && a.posX >= -a.width && a.posY >= -a.height) {
                a.frameX = (short)(a.offsetX * a.width);
                continue;
            }
            GameCanvas.removeObject(a);
        }
    }

    public static final void updatePickups() {
        short s = activeCounts[1];
        int i = 0;
        for (int j = 0; j < objectPool[1].length && i < s; ++j) {
            Actor a;
            if (objectPool[1][j].free) continue;
            a = objectPool[1][j];
            ++i;
            // Each pickup's base column is even, (id / 100 - 1) * 2, for example 6 for 401.
            // Toggling the low bit blinks between that column and the next.
            if (a.offsetX % 2 == 0) {
                a.offsetX = (short)(a.offsetX + 1);
            } else {
                a.offsetX = (short)(a.offsetX - 1);
            }
            a.frameX = (short)(a.offsetX * a.width);
            // score 1 marks a collected pickup flying to the HUD at velocity / 128 pixels per
            // frame. score 0 marks one still falling with the scroll.
            if (a.score == 1) {
                a.posX = (short)(a.posX + a.velocityX / 128);
                a.posY = (short)(a.posY + a.velocityY / 128);
            } else {
                a.posY = (short)(a.posY + scrollSpeed + a.velocityY);
                if (a.score != 1 && player.mode == 1 && GameCanvas.collides(a, player)) {
                    switch (a.type) {
                        case 101: {
                            // A life pickup flies toward (100, 0) in 5 frames. For example, from x
                            // 60 that is 1024 / 128 = 8 pixels per frame. It is freed at once when
                            // lives are full. A pickup left of x 100 pays out when it leaves the
                            // screen, and any other pays at once.
                            a.velocityX = (short)((100 - a.posX) * 128 / 5);
                            a.velocityY = (short)((0 - a.posY) * 128 / 5);
                            if (lives >= 4) {
                                GameCanvas.removeObject(a);
                                break;
                            }
                            if (a.velocityX > 0 && a.velocityY < 0 || lives >= 4) break;
                            ++lives;
                            hudDirty = true;
                            GameCanvas.removeObject(a);
                            break;
                        }
                        case 201: {
                            // A bomb pickup flies toward (140, 160), the bottom right, and follows
                            // the same rules as the life pickup, with a cap of 4 bombs.
                            a.velocityX = (short)((140 - a.posX) * 128 / 5);
                            a.velocityY = (short)((160 - a.posY) * 128 / 5);
                            if (bombCount >= 4) {
                                GameCanvas.removeObject(a);
                                break;
                            }
                            if (a.velocityX > 0 && a.velocityY > 0 || bombCount >= 4) break;
                            ++bombCount;
                            hudDirty = true;
                            GameCanvas.removeObject(a);
                            break;
                        }
                        case 301: {
                            if (!wingmenActive) {
                                GameCanvas.spawnWingman(true);
                                GameCanvas.spawnWingman(false);
                            }
                            GameCanvas.removeObject(a);
                            break;
                        }
                        case 401: {
                            if (weaponLevel < 2) {
                                weaponLevel = (byte)(weaponLevel + 1);
                            }
                            GameCanvas.removeObject(a);
                            break;
                        }
                        case 501: {
                            // A medal pays 100 points at once and then flies off up and to the
                            // left at 10 pixels per frame.
                            a.velocityX = -1280;
                            a.velocityY = -1280;
                            score += 100;
                            ++medals;
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    a.score = 1;
                    playSound(0);
                }
            }
            // A collected life or bomb pickup pays when it leaves the screen, again capped at 4.
            // Every pickup that leaves the screen is freed.
            if (!a.free && (a.posY > 160 + a.height || a.posY < -a.height || a.posX > 160 + a.width || a.posX < -a.width)) {
                if (a.score == 1) {
                    switch (a.type) {
                        case 101: {
                            if (lives < 4) {
                                ++lives;
                                hudDirty = true;
                            }
                            break;
                        }
                        case 201: {
                            if (bombCount < 4) {
                                ++bombCount;
                                hudDirty = true;
                            }
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
                GameCanvas.removeObject(a);
            }
        }
    }

    /**
     * Releases an actor, its children and its attachment. An actor whose parent is still live
     * raises error state 3 instead of being freed. The free flag is set before the children are
     * visited, so their parent check passes during the cascade. A second call on a freed actor
     * does nothing.
     */
    public static final void removeObject(Actor a) {
        if (a.parent != null && !a.parent.free) {
            gameState = 3;
            errorMessage = "free_process";
            return;
        }
        if (a.free) {
            return;
        }
        a.free = true;
        // The pool index is type % 100, the same rule acquireObject uses.
        activeCounts[a.type % 100]--;
        if (a.depth != -1) {
            depthBuckets[a.depth][a.depthSlot] = null;
            depthCounts[a.depth] = (byte)(depthCounts[a.depth] - 1);
        }
        for (int i = 0; i < a.childCount; ++i) {
            GameCanvas.removeObject(a.children[i]);
        }
        if (a.attachment != null) {
            GameCanvas.removeObject(a.attachment);
        }
    }

    /**
     * Returns the first free actor of pool id % 100 and resets its bookkeeping fields. Position,
     * size and behaviour fields keep their old values until the caller sets them. A full pool
     * returns null and sets error state 3, except for id 106, where spawnSprite just skips the
     * effect.
     */
    public static final Actor acquireObject(int id) {
        Actor a = null;
        short n = (short)(id % 100);
        for (int i = 0; i < objectPool[n].length && a == null; ++i) {
            if (!objectPool[n][i].free) continue;
            a = objectPool[n][i];
        }
        if (a == null) {
            if (id != 106) {
                gameState = 3;
                errorMessage = "proc " + id;
            }
            return null;
        }
        // Every pool-0 actor, including guns and turrets, counts toward enemiesTotal.
        if (n == 0) {
            ++enemiesTotal;
        }
        a.eventId = -1;
        ++spawnCount;
        a.free = false;
        a.type = id;
        a.parent = null;
        a.childCount = 0;
        // depth -1 means not in any draw bucket, which removeObject checks. Spawners stay at -1.
        a.depth = -1;
        a.cullDelay = 0;
        a.reward = 0;
        a.attachment = null;
        activeCounts[n]++;
        return a;
    }

    /**
     * Puts the actor in the first empty slot of its depth bucket and stores that slot in depthSlot,
     * so removeObject can clear it directly.
     */
    public static final void registerObject(Actor a) {
        int i;
        for (i = 0; i < depthBuckets[a.depth].length && depthBuckets[a.depth][i] != null; ++i) {
        }
        if (i == depthBuckets[a.depth].length) {
            gameState = 3;
            errorMessage = "no more depth proc for " + a.depth;
            return;
        }
        depthBuckets[a.depth][i] = a;
        a.depthSlot = (byte)i;
        depthCounts[a.depth] = (byte)(depthCounts[a.depth] + 1);
    }

    /**
     * The player's hit box is 16 by 20 inside a 32-pixel sprite. It starts in mode 0, so
     * updatePlayer completes the set-up on its first frame.
     */
    public static final void spawnPlayer(int id) {
        Actor a;
        a = GameCanvas.acquireObject(id);
        a.imageId = 6;
        a.offsetX = -1;
        a.frameY = 0;
        a.width = 32;
        a.height = 32;
        a.hitHalfWidth = 8;
        a.hitHalfHeight = 10;
        a.mode = 0;
        a.attachment = GameCanvas.spawnAttachment(a, 16, 16, 54);
        a.depth = 8;
        GameCanvas.registerObject(a);
    }

    /**
     * Places a shot at the shooter plus (eX, eY). dX becomes its sideways drift, and its hitPoints
     * of 1 is the damage it deals.
     */
    public static final void spawnPlayerShot(Actor shooter, int eX, int eY, int dX, int dY) {
        Actor a;
        a = GameCanvas.acquireObject(5);
        a.posX = (short)(eX + shooter.posX);
        a.posY = (short)(eY + shooter.posY);
        a.velocityX = (short)dX;
        a.velocityY = (short)dY;
        a.imageId = 22;
        a.hitPoints = 1;
        a.hitHalfWidth = 1;
        a.hitHalfHeight = 1;
        a.frameX = 0;
        a.frameY = 0;
        a.width = 2;
        a.height = 6;
        a.depth = 9;
        GameCanvas.registerObject(a);
    }

    /**
     * Builds an enemy from a script event record: path[5] gives hit points, path[6] and path[7]
     * the position, and path[8] and path[9] the velocity. Behaviour id % 10000 then sets size,
     * image, depth and the type-specific fields from path[10] to path[15].
     */
    public static final void spawnFromEvent(int id, short[] path) {
        Actor a;
        a = GameCanvas.acquireObject(id);
        a.eventId = currentEventId;
        int behaviour = (short)(id % 10000);
        a.vulnerable = true;
        a.destructible = true;
        a.cullable = true;
        a.diesOnContact = true;
        a.posX = path[6];
        a.posY = path[7];
        a.velocityX = path[8];
        a.velocityY = path[9];
        a.hitPoints = path[5];
        // Flyers are 32-pixel sprites with a 34-pixel hit box. They get 10 frames of cull grace
        // because they enter from off screen.
        if (behaviour == 100) {
            a.depth = 3;
            a.imageId = 2;
            a.path = path;
            a.width = 32;
            a.height = 32;
            a.hitHalfWidth = 17;
            a.hitHalfHeight = 17;
            a.group = 0;
            a.vulnerable = true;
            a.cullDelay = 10;
            a.reward = 10;
            a.offsetX = 0;
            a.score = 0;
            a.mode = 0;
            switch (id) {
                case 20100: {
                    a.score = path[11];
                    a.homing = path[12] != 0;
                    break;
                }
                case 30100: {
                    a.turnInterval = path[11];
                    a.turnStep = path[12];
                    a.group = (byte)(path[13] * 2);
                    a.score = 0;
                    break;
                }
                case 40100: {
                    a.score = path[11];
                    a.cooldown = path[12];
                    a.armor = a.cooldown;
                    // A target y of 0 or less becomes -1, which makes the diver track the player's
                    // y instead.
                    if (a.score <= 0) {
                        a.score = -1;
                    }
                    a.mode = 0;
                    a.velX = 0;
                    break;
                }
                case 50100: {
                    a.rotation = path[11];
                    a.scale = path[12];
                    break;
                }
                case 60100: {
                    a.reward = 100;
                    a.score = path[11];
                    a.homing = path[12] != 0;
                    a.armor = path[13];
                    // A fan interval of 0 defaults to 20 frames, and velX starts at the full
                    // interval.
                    if (a.armor == 0) {
                        a.armor = 20;
                    }
                    a.velX = a.armor;
                    a.imageId = 5;
                    a.mode = 0;
                    a.frameX = 0;
                    a.frameY = 0;
                    a.width = 64;
                    a.height = 50;
                    a.hitHalfWidth = 8;
                    a.hitHalfHeight = 12;
                    a.diesOnContact = false;
                    break;
                }
                default: {
                    break;
                }
            }
            if (showAttachments) {
                if (id == 60100) {
                    a.attachment = GameCanvas.spawnAttachment(a, 31, 24, 53);
                } else {
                    a.attachment = GameCanvas.spawnAttachment(a, 17, 13, 51);
                }
            }
        } else if (behaviour == 400 || behaviour == 500) {
            a.reward = 10;
            a.depth = 0;
            a.vulnerable = false;
            a.solid = path[4] != 0;
            a.turnInterval = path[11];
            a.turnStep = path[12];
            a.group = (byte)path[13];
            a.hidden = path[15] == 1;
            a.score = 0;
            a.offsetX = 0;
            // The shield is made first, and spawnShield raises a.score to 1, so the body stays
            // invulnerable until the shield dies. The body has half the shield's hit points, so
            // path[5] of 9 gives the body 4.
            Actor shield = GameCanvas.spawnShield(a);
            shield.armor = path[14];
            shield.hitPoints = path[5];
            a.hitPoints = (short)(shield.hitPoints / 2);
            a.frameY = 0;
            if (behaviour == 500) {
                a.imageId = 11;
                a.width = 30;
                a.height = 30;
                a.destructible = false;
            } else {
                a.imageId = 14;
                a.width = 32;
                a.height = 32;
            }
            a.hitHalfWidth = (short)(a.width / 2);
            a.hitHalfHeight = (short)(a.height / 2);
        } else if (behaviour == 600) {
            short etype = path[4];
            a.reward = 40;
            if (etype >= enemyImages.length) {
                a.imageId = 6;
                a.frameX = 0;
                a.frameY = 100;
                a.width = 256;
                a.height = 96;
                a.depth = 0;
            } else {
                a.cullDelay = 15;
                a.imageId = enemyImages[etype];
                // On level 8 from event 40 on, image-21 ground objects are drawn at depth 6
                // instead of 0.
                if (a.imageId == 21 && levelId == 8 && eventIndex >= 40) {
                    a.depth = 6;
                } else {
                    a.depth = 0;
                }
                a.width = enemyWidths[etype];
                a.height = enemyHeights[etype];
                a.frameX = 0;
                a.frameY = 0;
            }
            a.diesOnContact = false;
            a.hitHalfWidth = (short)(a.width / 2);
            a.hitHalfHeight = (short)(a.height / 2);
        } else if (behaviour == 700) {
            a.cullDelay = 15;
            // path[4] 0 makes the drifting object in mode 1. Any other value is a still decoration
            // using that image index at its full size.
            if (path[4] == 0) {
                a.imageId = 33;
                a.velX = 0;
                a.offsetY = 0;
                a.mode = 1;
                a.depth = 2;
                a.width = 32;
                a.height = 32;
            } else {
                a.imageId = path[4];
                a.depth = 0;
                a.mode = 0;
                a.width = (short)spriteImages[a.imageId].getWidth();
                a.height = (short)spriteImages[a.imageId].getHeight();
            }
            a.frameX = 0;
            a.frameY = 0;
            a.hitHalfWidth = 12;
            a.hitHalfHeight = 12;
            a.destructible = false;
            a.vulnerable = false;
        } else if (behaviour == 200) {
            a.depth = 4;
            a.destructible = false;
            a.diesOnContact = false;
            // The bomber carries three guns, which bring its score to 3. Its 40 hit points are
            // exposed only after all three are destroyed.
            if (id == 10200) {
                a.reward = 1000;
                a.offsetX = 0;
                a.frameX = 0;
                a.frameY = 0;
                a.offsetY = 8;
                a.velX = 5;
                a.hitHalfWidth = 26;
                a.hitHalfHeight = 40;
                a.hitPoints = 40;
                a.imageId = 4;
                a.width = 120;
                a.height = 78;
                a.score = 0;
                a.childCount = 0;
                GameCanvas.spawnGun(a, (short)0, (short)8, null);
                GameCanvas.spawnGun(a, (short)40, (short)-10, null);
                GameCanvas.spawnGun(a, (short)-40, (short)-10, null);
            } else if (id == 20200) {
                a.depth = 0;
                a.reward = 1500;
                a.posX = 80;
                a.posY = path[7];
                a.offsetX = 0;
                a.velocityX = 16;
                a.velocityY = 16;
                a.velX = 1;
                a.hitPoints = 40;
                a.mass = 7;
                a.weight = a.mass;
                a.imageId = 18;
                a.frameX = 0;
                a.frameY = 0;
                a.width = 88;
                a.height = 129;
                a.mode = 0;
                a.score = 0;
                GameCanvas.spawnGun(a, (short)-24, (short)-34, null);
                GameCanvas.spawnGun(a, (short)24, (short)-34, null);
                GameCanvas.spawnGun(a, (short)-30, (short)-22, null);
                GameCanvas.spawnGun(a, (short)30, (short)-22, null);
                GameCanvas.spawnGun(a, (short)-24, (short)-10, null);
                GameCanvas.spawnGun(a, (short)24, (short)-10, null);
                GameCanvas.spawnGun(a, (short)-30, (short)2, null);
                GameCanvas.spawnGun(a, (short)30, (short)2, null);
                GameCanvas.spawnGun(a, (short)-24, (short)13, null);
                GameCanvas.spawnGun(a, (short)24, (short)13, null);
                GameCanvas.spawnWaveGun(a, (short)0, (short)0);
                GameCanvas.spawnWaveGun(a, (short)0, (short)26);
                a.hitHalfWidth = 26;
                a.hitHalfHeight = 40;
                a.vulnerable = false;
            }
        }
        GameCanvas.registerObject(a);
    }

    /**
     * With no parent, this spawns a free turret from a script path and flips its velocity signs to
     * match the starting octant. With a parent, it attaches a gun at offset (dx, dy) and counts it
     * in the parent's score.
     */
    public static final void spawnGun(Actor parent, short dx, short dy, short[] path) {
        Actor gun;
        gun = GameCanvas.acquireObject(20300);
        if (parent == null) {
            gun.eventId = currentEventId;
            gun.posX = path[6];
            gun.posY = path[7];
            gun.velocityX = path[8];
            gun.velocityY = path[9];
            gun.hitPoints = path[5];
            gun.armor = path[10];
            gun.spawnY = path[11];
            gun.spawnX = path[12];
            gun.group = (byte)path[13];
            gun.offsetX = 0;
            gun.velX = 0;
            gun.score = gun.armor;
            // Velocity signs are forced to match octant group. For example, group 5 (down-left)
            // forces velocityY positive and velocityX negative, and groups 2 and 6 leave the
            // vertical sign alone.
            if ((gun.group > 6 || gun.group < 2) && gun.velocityY > 0) {
                gun.velocityY = (short)(gun.velocityY * -1);
            }
            if (gun.group > 2 && gun.group < 6 && gun.velocityY < 0) {
                gun.velocityY = (short)(gun.velocityY * -1);
            }
            if (gun.group < 4 && gun.velocityX < 0) {
                gun.velocityX = (short)(gun.velocityX * -1);
            }
            if (gun.group > 4 && gun.velocityX > 0) {
                gun.velocityX = (short)(gun.velocityX * -1);
            }
            gun.mode = 0;
            gun.depth = 1;
        } else {
            // A boss gun starts inactive, with armor -1, and waits for the boss to open it. Its
            // velX 16 points straight down, and it sits one depth above a depth-4 parent.
            GameCanvas.attachChild(parent, gun);
            gun.velocityX = dx;
            gun.velocityY = dy;
            parent.score = (short)(parent.score + 1);
            gun.destructible = false;
            gun.cullable = false;
            gun.mode = 100;
            gun.score = 1;
            gun.armor = -1;
            gun.hitPoints = 12;
            if (parent.depth == 4) {
                gun.depth = 5;
            } else {
                gun.depth = 1;
            }
            gun.offsetX = 1;
            gun.velX = 16;
        }
        gun.diesOnContact = false;
        gun.reward = 10;
        gun.imageId = 61;
        gun.frameY = 0;
        gun.width = 10;
        gun.height = 10;
        gun.hitHalfWidth = 9;
        gun.hitHalfHeight = 9;
        GameCanvas.registerObject(gun);
    }

    /**
     * Stationary scrolling turret, 32 by 32. With score starting at armor, it fires every armor +
     * 1 frames.
     */
    public static final void spawnTurret(short[] path) {
        Actor a;
        a = GameCanvas.acquireObject(30300);
        a.eventId = currentEventId;
        a.reward = 20;
        a.posX = path[6];
        a.posY = path[7];
        a.hitPoints = path[5];
        a.armor = path[10];
        a.score = a.armor;
        a.imageId = 31;
        a.frameY = 0;
        a.width = 32;
        a.height = 32;
        a.hitHalfWidth = (short)(a.width / 2);
        a.hitHalfHeight = (short)(a.height / 2);
        a.vulnerable = true;
        a.cullable = true;
        a.destructible = false;
        a.depth = 1;
        GameCanvas.registerObject(a);
    }

    /**
     * Same as spawnTurret but 20 by 20 with image 62. updateGuns handles it as type 40300.
     */
    public static final void spawnMine(short[] path) {
        Actor a;
        a = GameCanvas.acquireObject(40300);
        a.eventId = currentEventId;
        a.reward = 20;
        a.posX = path[6];
        a.posY = path[7];
        a.hitPoints = path[5];
        a.armor = path[10];
        a.score = a.armor;
        a.imageId = 62;
        a.frameY = 0;
        a.width = 20;
        a.height = 20;
        a.hitHalfWidth = (short)(a.width / 2);
        a.hitHalfHeight = (short)(a.height / 2);
        a.vulnerable = true;
        a.cullable = true;
        a.destructible = false;
        a.depth = 1;
        GameCanvas.registerObject(a);
    }

    /**
     * A wave gun starts inactive, with armor -1, and has 22 hit points. velX -1 makes its first
     * shot use direction 0 after the increment.
     */
    public static final void spawnWaveGun(Actor parent, short dx, short dy) {
        Actor a;
        a = GameCanvas.acquireObject(50300);
        GameCanvas.attachChild(parent, a);
        parent.score = (short)(parent.score + 1);
        a.reward = 20;
        a.imageId = 60;
        a.frameY = 0;
        a.width = 20;
        a.height = 20;
        a.hitHalfWidth = (short)(a.width / 2);
        a.hitHalfHeight = (short)(a.height / 2);
        a.vulnerable = false;
        a.cullable = false;
        a.destructible = false;
        a.score = 0;
        a.velocityX = dx;
        a.velocityY = dy;
        a.offsetX = 1;
        a.hitPoints = 22;
        a.velX = -1;
        a.armor = -1;
        a.mode = 100;
        a.depth = 1;
        GameCanvas.registerObject(a);
    }

    /**
     * The shield starts with a zero offset, so it sits on its parent until updateShooter sets
     * offsets by facing. Its parent's score goes up by one.
     */
    public static final Actor spawnShield(Actor parent) {
        Actor a;
        a = GameCanvas.acquireObject(10300);
        GameCanvas.attachChild(parent, a);
        parent.score = (short)(parent.score + 1);
        a.reward = 10;
        a.posX = parent.posX;
        a.posY = parent.posY;
        a.velocityX = 0;
        a.velocityY = 0;
        a.score = 0;
        a.imageId = 62;
        a.width = 20;
        a.height = 20;
        a.hitHalfWidth = (short)(a.width / 2);
        a.hitHalfHeight = (short)(a.height / 2);
        a.destructible = false;
        a.vulnerable = true;
        a.cullable = false;
        a.cullDelay = 10;
        a.depth = 1;
        GameCanvas.registerObject(a);
        return a;
    }

    public static final void spawnExplosion(int x, int y) {
        GameCanvas.spawnBlast(x, y);
    }

    /**
     * Every explosion plays sound 3 and spawns an effect with id 106 in pool 6. When the pool is
     * full, the sound still plays but no sprite appears.
     */
    public static final void spawnBlast(int x, int y) {
        GameCanvas.playSound(3);
        GameCanvas.spawnSprite(106, x, y, null, false);
    }

    /**
     * An attachment has no parent link. Its owner frees it through its attachment field. It starts
     * at the current global attachment offset from the owner.
     */
    public static final Actor spawnAttachment(Actor owner, int width, int height, int image) {
        Actor a;
        a = GameCanvas.acquireObject(8);
        a.depth = 7;
        a.frameX = 0;
        a.frameY = 0;
        a.width = (short)width;
        a.height = (short)height;
        a.posX = (short)(owner.posX + attachmentOffsetX);
        a.posY = (short)(owner.posY + attachmentOffsetY);
        a.imageId = (short)image;
        GameCanvas.registerObject(a);
        return a;
    }

    /**
     * Only id 106 gets its frame count (6) and image (27) here. Frame width is the image width
     * divided by the frame count, so a 192-pixel strip gives 32. With a parent, x and y become a
     * follow offset.
     */
    public static final void spawnSprite(int id, int x, int y, Actor parent, boolean looping) {
        Actor a;
        if ((a = GameCanvas.acquireObject(id)) == null) {
            return;
        }
        if (id == 106) {
            a.offsetY = 6;
            a.imageId = 27;
        }
        a.parent = parent;
        a.looping = looping;
        if (parent != null) {
            a.followOffsetX = (short)x;
            a.followOffsetY = (short)y;
        } else {
            a.posX = (short)x;
            a.posY = (short)y;
        }
        a.offsetX = -1;
        a.frameY = 0;
        a.width = (short)(GameCanvas.spriteImages[a.imageId].getWidth() / a.offsetY);
        a.height = (short)GameCanvas.spriteImages[a.imageId].getHeight();
        a.depth = 9;
        GameCanvas.registerObject(a);
    }

    /**
     * Creates an enemy bullet. A (0, 0) direction aims at the player in pool 3 slot 0. The vector
     * is scaled so its longer axis moves speedBase + levelId sub-units per frame, at 42 sub-units
     * per pixel.
     */
    public static final void spawnBullet(int x, int y, int dx, int dy, int sprite) {
        Actor a;
        a = GameCanvas.acquireObject(4);
        a.posX = (short)x;
        a.posY = (short)y;
        a.offsetX = (short)sprite;
        if (dx == 0 && dy == 0) {
            a.fixedVelocityX = objectPool[3][0].posX - a.posX;
            a.fixedVelocityY = objectPool[3][0].posY - a.posY;
        } else {
            a.fixedVelocityX = dx;
            a.fixedVelocityY = dy;
        }
        int longest = Math.abs(a.fixedVelocityX);
        if (longest < Math.abs(a.fixedVelocityY)) {
            longest = Math.abs(a.fixedVelocityY);
        }
        // Scaling rounds by half the longer axis. For example, aiming (30, 40) at level 0 gives
        // (2940 + 20) / 40 = 74 and (3920 + 20) / 40 = 98 sub-units per frame. A zero-length
        // vector keeps zero velocity.
        int half = longest / 2;
        if (longest > 0) {
            a.fixedVelocityX = ((a.fixedVelocityX * (GameCanvas.speedBase + levelId) + half) / longest);
            a.fixedVelocityY = ((a.fixedVelocityY * (GameCanvas.speedBase + levelId) + half) / longest);
            // velocityX and velocityY hold the speed in whole pixels per frame. updateEnemyBullets
            // uses them for the push when a bullet hits the player.
            a.velocityX = (short)(a.fixedVelocityX / 42);
            a.velocityY = (short)(a.fixedVelocityY / 42);
            a.fixedX = a.posX * 42;
            a.fixedY = a.posY * 42;
            a.hitHalfWidth = 2;
            a.hitHalfHeight = 2;
        }
        a.imageId = 28;
        a.frameX = 0;
        a.frameY = 0;
        a.width = 6;
        a.height = 6;
        a.depth = 9;
        GameCanvas.registerObject(a);
    }

    /**
     * The spawner keeps the event record by reference and emits for the first time on its next
     * update, since offsetX starts at 0. It is never registered for drawing.
     */
    public static final void spawnSpawner(short[] event) {
        Actor a;
        a = GameCanvas.acquireObject(7);
        a.path = event;
        a.offsetX = 0;
        a.score = event[3];
        a.eventId = (short)(eventIndex + 1);
    }

    /**
     * More help is given when the player is short of lives, weapons or bombs: the lower bound of
     * the roll rises by 13 for each lack. A roll below dropThresholds[0] drops nothing, and the higher
     * thresholds select 401, 101, 301, 201 and then 501.
     */
    public static final void maybeDropItem(int x, int y) {
        int lacks = 0;
        int top = 100;
        if (lives == 0) {
            ++lacks;
        }
        if (weaponLevel == 0) {
            ++lacks;
            top -= 5;
        }
        if (bombCount == 0) {
            ++lacks;
        }
        // The bottom of the roll rises by 13 per lack, and top drops by 5 at weapon level 0. With
        // no lacks and the default thresholds the roll is 0 to 100: 70 to 74 gives 401, 75 to 79
        // gives 101, 80 to 84 gives 301, 85 to 89 gives 201 and 90 to 100 gives 501. Weapon 0 and
        // no bombs give a roll of 26 to 95.
        int roll = GameCanvas.randomBetween(lacks * 40 / 3, top);
        int pickupId = -1;
        if (roll >= dropThresholds[0]) {
            if (roll >= dropThresholds[4]) {
                pickupId = 501;
            } else if (roll >= dropThresholds[3]) {
                pickupId = 201;
            } else if (roll >= dropThresholds[2]) {
                pickupId = 301;
            } else if (roll >= dropThresholds[1]) {
                pickupId = 101;
            } else {
                pickupId = 401;
            }
        }
        if (pickupId != -1) {
            // The pickup falls faster on later levels: 1 pixel per frame for levels 0 to 2, 2 for
            // 3 to 5, and so on.
            GameCanvas.spawnPickup(pickupId, x, y, levelId / 3 + 1);
        }
    }

    /**
     * Swaps any pickup the player cannot use for a medal (501): weapons at level 2, lives or bombs
     * at 4, or wingmen while a pair is active. The position is kept 8 pixels inside the screen.
     */
    public static final void spawnPickup(int id, int x, int y, int speed) {
        Actor a;
        int pickupId = id;
        if (id == 401 && weaponLevel == 2) {
            pickupId = 501;
        }
        if (pickupId == 101 && lives >= 4) {
            pickupId = 501;
        }
        if (pickupId == 201 && bombCount >= 4) {
            pickupId = 501;
        }
        if (pickupId == 301 && wingmenActive) {
            pickupId = 501;
        }
        a = GameCanvas.acquireObject(pickupId);
        if (x < 8) {
            x = 8;
        } else if (x > 152) {
            x = 152;
        }
        if (y < 8) {
            y = 8;
        } else if (y > 152) {
            y = 152;
        }
        a.posX = (short)x;
        a.posY = (short)y;
        a.imageId = 17;
        a.frameY = 0;
        a.width = 16;
        a.height = 16;
        a.hitHalfWidth = 8;
        a.hitHalfHeight = 8;
        a.score = 0;
        a.velocityY = (short)speed;
        // The base column of the blink animation, from the hundreds digit of the id. For example,
        // 401 gives 6.
        a.offsetX = (short)((pickupId / 100 - 1) * 2);
        a.depth = 6;
        GameCanvas.registerObject(a);
    }

    /**
     * The wingman entering from the right settles one plane width to the player's left and drifts
     * its shots left, and the other does the mirror. Each flies one of the two other plane types.
     * score 11 starts the arrival flags that updateWingmen clears.
     */
    public static final void spawnWingman(boolean fromLeft) {
        Actor a;
        a = GameCanvas.acquireObject(2);
        a.imageId = 6;
        a.score = 11;
        if (!fromLeft) {
            a.posX = (short)(160 + player.width / 2);
            a.posY = (short)(160 + player.height / 2);
            a.followOffsetX = (short)(-player.width);
            a.velX = -1;
            a.planeType = (byte)((planeType + 1) % 3);
        } else {
            a.posX = -12;
            a.posY = (short)(160 + player.height / 2);
            a.followOffsetX = player.width;
            a.velX = 1;
            a.planeType = (byte)((planeType + 2) % 3);
        }
        a.mode = 0;
        a.followOffsetY = 8;
        a.width = player.width;
        a.height = player.height;
        a.frameY = (short)(player.height * a.planeType);
        a.cullable = false;
        wingmenActive = true;
        ++wingmanCount;
        if (showAttachments) {
            a.attachment = GameCanvas.spawnAttachment(a, 16, 16, 54);
        } else {
            a.attachment = null;
        }
        a.depth = 8;
        GameCanvas.registerObject(a);
    }

    /**
     * Links child to parent and makes it exempt from culling. When the parent already holds more
     * than 18 children, error state 3 is set with a message.
     */
    public static final void attachChild(Actor parent, Actor child) {
        if (parent.childCount > 18) {
            gameState = 3;
            errorMessage = "Trop de member dans un " + parent.type + " pour un " + child.type;
        }
        child.cullable = false;
        child.parent = parent;
        parent.children[parent.childCount] = child;
        ++parent.childCount;
    }

    public final void repaintNow() {
        this.repaint();
        this.serviceRepaints();
    }

    /**
     * Loads each missing image once and ignores failures. After each image it repaints at once to
     * show progress, so image 33 shows 50%.
     */
    public static final void loadImages() {
        if (!imagesLoaded) {
            for (int i = 0; i < 67; ++i) {
                if (spriteImages[i] == null) {
                    try {
                        spriteImages[i] = Image.createImage("/" + i + ".png");
                    }
                    catch (Exception e) {}
                }
                loadProgress = i * 100 / 66;
                Sib.game.repaintNow();
            }
            imagesLoaded = true;
        }
    }

    /**
     * Action 0 loads one image if it is absent, and a failure sets error state 3 with the index in
     * debugText. Action 1 drops the reference.
     */
    public static final void loadImage(int idx, int action) {
        switch (action) {
            case 0: {
                if (spriteImages[idx] != null) break;
                try {
                    spriteImages[idx] = Image.createImage("/" + idx + ".png");
                }
                catch (Exception e) {
                    gameState = 3;
                    errorMessage = "lim: " + e.getMessage();
                    debugText = "" + idx;
                }
                break;
            }
            case 1: {
                spriteImages[idx] = null;
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Stops the loop's work while hidden. In state 1 it also opens the pause menu. All key state
     * is cleared so that no key stays held, and sounds in state 0 are stopped.
     */
    public final void hideNotify() {
        hidden = true;
        if (gameState == 1) {
            hudDirty = true;
            menuCursor = 0;
            pauseMenu = 5;
        }
        previousKeys = 0;
        keysPressed = 0;
        currentKeys = 0;
        keyBits = 0;
        for (int i = 0; i < 10; ++i) {
            if (sounds[i].getState() != 0) continue;
            sounds[i].stop();
        }
    }

    /**
     * Clears key state again so that keys pressed while hidden are not acted on, and lets run
     * resume its frames.
     */
    public final void showNotify() {
        hidden = false;
        previousKeys = 0;
        keysPressed = 0;
        currentKeys = 0;
        keyBits = 0;
    }
}
