/*
 * Runs one game for the whole class and, with it held paused, calls the game's helpers directly:
 * octant lookup, box overlap, pool limits and parent-child freeing, slot reuse, aimed bullets,
 * drop rolls, pickup replacement and level loading. Before each test, gameState goes back to 6 and
 * the error message is cleared, because some tests push the game into error state 3.
 */
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** The rules play rests on, checked with the game held under the pause menu, where nothing moves. */
class RulesTest {
    @BeforeAll
    static void pausedGame() throws Exception {
        Phone.newGame();
        Phone.pause();
    }

    @BeforeEach
    void clearError() {
        GameCanvas.gameState = 6;
        GameCanvas.errorMessage = "";
    }

    /**
     * A bare Actor with only a centre and half extents, which is all that collides reads here.
     */
    static Actor box(int x, int y, int halfW, int halfH) {
        Actor a = new Actor();
        a.posX = (short) x;
        a.posY = (short) y;
        a.hitHalfWidth = (short) halfW;
        a.hitHalfHeight = (short) halfH;
        return a;
    }

    /** Drops one item at (80, 80) and returns its kind, or -1 for none; the item is freed again. */
    static int drop() {
        // The item found is freed before its kind is returned, so repeated calls do not fill pool
        // 1.
        GameCanvas.maybeDropItem(80, 80);
        for (Actor a : GameCanvas.objectPool[1]) {
            if (!a.free) {
                GameCanvas.removeObject(a);
                return a.type;
            }
        }
        return -1;
    }

    @Test
    void angleIndexGivesTheOctantOfTheDirectionVector() {
        for (int i = 0; i < 8; i++) {
            short[] d = GameCanvas.dirVectors[i];
            assertEquals(i, GameCanvas.angleIndex(d[0] * 10, d[1] * 10), "octant " + i);
        }
        // (10, -1) lies nearer horizontal than diagonal, so it gives index 2; (1, -10) lies near
        // vertical, so it gives index 0.
        assertEquals(2, GameCanvas.angleIndex(10, -1), "a shallow vector counts as horizontal");
        assertEquals(0, GameCanvas.angleIndex(1, -10), "a steep vector counts as vertical");
    }

    @Test
    void collidesCountsTouchingEdgesAndNotAGapOnEitherAxis() {
        Actor a = box(50, 50, 5, 5);
        // Centres 10 apart with half widths of 5 meet at x 55, which counts as a hit; centres 11
        // apart leave a one-pixel gap.
        assertTrue(GameCanvas.collides(a, box(60, 50, 5, 5)));
        assertTrue(GameCanvas.collides(a, box(50, 40, 5, 5)));
        assertFalse(GameCanvas.collides(a, box(61, 50, 5, 5)));
        assertFalse(GameCanvas.collides(a, box(50, 39, 5, 5)));
    }

    @Test
    void fullPoolAndFreeingALiveParentsChildGoToTheErrorScreen() {
        // Two acquires fill pool 2 here, so the third returns null and sets error state 3 with
        // "proc 2".
        Actor first = GameCanvas.acquireObject(2);
        Actor second = GameCanvas.acquireObject(2);
        assertEquals(6, GameCanvas.gameState);
        assertNull(GameCanvas.acquireObject(2));
        assertEquals(3, GameCanvas.gameState);
        assertEquals("proc 2", GameCanvas.errorMessage);

        GameCanvas.removeObject(first);
        GameCanvas.removeObject(first);
        assertEquals(1, GameCanvas.activeCounts[2], "freeing twice counts once");
        GameCanvas.removeObject(second);

        clearError();
        // Fills pool 6 with blasts up to poolSizes[6]; acquireObject(106) then returns null
        // without setting an error.
        for (int i = GameCanvas.activeCounts[6]; i < GameCanvas.poolSizes[6]; i++) {
            GameCanvas.spawnBlast(80, 80);
        }
        assertNull(GameCanvas.acquireObject(106), "a full explosion pool is no error");
        assertEquals(6, GameCanvas.gameState);

        // A gun made as child 0 of a live enemy cannot be freed on its own: that gives
        // "free_process", and the gun stays until its parent is freed.
        Actor parent = Phone.enemy(80, 40, 5);
        GameCanvas.spawnGun(parent, (short) 0, (short) 0, null);
        Actor gun = parent.children[0];
        GameCanvas.removeObject(gun);
        assertEquals(3, GameCanvas.gameState);
        assertEquals("free_process", GameCanvas.errorMessage);
        assertFalse(gun.free, "the child stays");
        GameCanvas.removeObject(parent);
        assertTrue(gun.free, "freeing the parent frees its children");
    }

    @Test
    void aStillObjectFromTheScriptTakesItsImageFromItsSubTypeInAReusedSlot() {
        // Freeing the enemy leaves its slot for the next spawn, and event 700 with path[4] = 41
        // takes image 41 and that image's width.
        Actor used = Phone.enemy(80, 40, 5);
        GameCanvas.removeObject(used);
        short[] path = new short[16];
        path[4] = 41;
        GameCanvas.spawnFromEvent(700, path);
        assertEquals(700, used.type, "the freed slot is taken again");
        assertEquals(41, used.imageId);
        assertEquals(GameCanvas.spriteImages[41].getWidth(), used.width);
        GameCanvas.removeObject(used);
    }

    @Test
    void spawnBulletAimsAtThePlaneAtTheLevelsSpeed() {
        Actor player = GameCanvas.objectPool[3][0];
        int speed = GameCanvas.speedBase + GameCanvas.levelId;
        GameCanvas.spawnBullet(player.posX - 30, player.posY - 40, 0, 0, 0);
        Actor bullet = null;
        for (Actor a : GameCanvas.objectPool[4]) {
            if (!a.free) {
                bullet = a;
            }
        }
        // The bullet starts 30 left of and 40 above the plane. The longer axis, y, gets the full
        // speed and x gets 30/40 of it, rounded: (30 * speed + 20) / 40, so a speed of 4 gives 3.
        assertEquals((30 * speed + 20) / 40, bullet.fixedVelocityX);
        assertEquals(speed, bullet.fixedVelocityY, "the longer axis moves at the full speed");
        assertEquals(speed / 42, bullet.velocityY);
        GameCanvas.removeObject(bullet);
    }

    @Test
    void maybeDropItemPicksByThresholdAndHelpsAPlaneShortOfEverything() {
        GameCanvas.lives = 2;
        GameCanvas.weaponLevel = 1;
        GameCanvas.bombCount = 1;
        GameCanvas.wingmenActive = false;
        // Each row gives five thresholds and the expected item, which is the kind of the highest
        // index whose threshold is 0. Indexes 0 to 4 give 401, 101, 301, 201 and 501, and with
        // every threshold at 101 nothing drops.
        int[][] table = {{101, 101, 101, 101, 101, -1}, {0, 101, 101, 101, 101, 401}, {0, 0, 101, 101, 101, 101},
            {0, 0, 0, 101, 101, 301}, {0, 0, 0, 0, 101, 201}, {0, 0, 0, 0, 0, 501}};
        for (int[] row : table) {
            for (int i = 0; i < 5; i++) {
                GameCanvas.dropThresholds[i] = (byte) row[i];
            }
            assertEquals(row[5], drop());
        }

        // With lives, weapon and bombs all above 0, a roll below 40 drops nothing, so fewer than
        // all 50 tries should give the weapon.
        byte[] weaponAbove40 = {40, 101, 101, 101, 101};
        System.arraycopy(weaponAbove40, 0, GameCanvas.dropThresholds, 0, 5);
        int dropped = 0;
        for (int i = 0; i < 50; i++) {
            dropped += drop() == 401 ? 1 : 0;
        }
        assertTrue(dropped < 50, "a well-off plane often gets nothing");
        // With all three at 0, the roll is lifted to at least 40, so 401 drops every time. No
        // weapon also caps the roll at 95, below the medal's 96, so index 3's 201 is picked
        // instead.
        GameCanvas.lives = 0;
        GameCanvas.weaponLevel = 0;
        GameCanvas.bombCount = 0;
        byte[] medalFrom96 = {0, 0, 0, 0, 96};
        for (int i = 0; i < 50; i++) {
            System.arraycopy(weaponAbove40, 0, GameCanvas.dropThresholds, 0, 5);
            assertEquals(401, drop(), "three lacks lift the roll to 40");
            System.arraycopy(medalFrom96, 0, GameCanvas.dropThresholds, 0, 5);
            assertEquals(201, drop(), "no weapon caps the roll at 95");
        }
    }

    @Test
    void spawnPickupTurnsWhatThePlaneCannotUseIntoAMedalAndKeepsItOnScreen() {
        GameCanvas.weaponLevel = 2;
        GameCanvas.lives = 4;
        GameCanvas.bombCount = 4;
        GameCanvas.wingmenActive = true;
        // With weapon 2, 4 lives, 4 bombs and wingmen active, each of these four kinds becomes a
        // medal (501), and each medal spawned at (-20, 200) is moved inside to (8, 152).
        for (int id : new int[] {401, 101, 201, 301}) {
            GameCanvas.spawnPickup(id, -20, 200, 0);
        }
        GameCanvas.weaponLevel = 1;
        // At weapon level 1, the same weapon pickup stays a weapon.
        GameCanvas.spawnPickup(401, 80, 80, 0);
        int medals = 0, weapons = 0;
        for (Actor a : GameCanvas.objectPool[1]) {
            if (!a.free) {
                medals += a.type == 501 ? 1 : 0;
                weapons += a.type == 401 ? 1 : 0;
                if (a.type == 501) {
                    assertEquals(8, a.posX);
                    assertEquals(152, a.posY);
                }
                GameCanvas.removeObject(a);
            }
        }
        assertEquals(4, medals);
        assertEquals(1, weapons);
    }

    @Test
    void loadLevelReadsTheShippedScriptsAndTileMaps() throws Exception {
        // For each level: id, screens, events, hint span and map height; the map width is 10 for
        // every level.
        int[][] expected = {{0, 6, 15, 0, 10}, {1, 6, 13, 160, 10}, {2, 6, 13, 0, 30}, {3, 4, 10, 160, 30}, {4, 5, 12, 160, 30}};
        for (int[] level : expected) {
            GameCanvas.levelId = (short) level[0];
            Sib.game.loadLevel();
            assertEquals(level[1], GameCanvas.screenCount, "screens of level " + level[0]);
            assertEquals(level[2], GameCanvas.eventCount, "events of level " + level[0]);
            assertEquals(level[3], GameCanvas.hintHeight, "hint span of level " + level[0]);
            assertEquals(10, GameCanvas.mapWidth);
            assertEquals(level[4], GameCanvas.mapHeight);
            // The first screen's layout entry must equal the tileset index listed for the level.
            assertEquals(GameCanvas.levelTilesetIndex[level[0]], GameCanvas.screenLayouts[GameCanvas.screens[0]]);
            for (int e = 1; e < GameCanvas.eventCount; e++) {
                short[] a = GameCanvas.events[e - 1], b = GameCanvas.events[e];
                assertTrue(a[0] < b[0] || a[0] == b[0] && a[1] <= b[1], "events sorted by tick, then position");
            }
        }
    }
}
