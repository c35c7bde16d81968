import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class BossTest {
    static Actor boss(int id) {
        // find runs again after the wait because the condition cannot hand the actor back.
        Phone.waitFor("boss " + id, () -> find(id) != null);
        return find(id);
    }

    static Actor find(int id) {
        for (Actor a : GameCanvas.objectPool[0]) {
            if (!a.free && a.type == id) {
                return a;
            }
        }
        return null;
    }

    /** Its guns are shot down first; the boss itself takes hits only after that. */
    static void shootDown(int id) {
        // Raised so the boss scrolls in well within the 20-second wait.
        GameCanvas.frameRate = 200;
        Actor boss = boss(id);
        Phone.waitFor("boss on screen", () -> boss.posY >= 30);
        // Paused so the guns are edited while no frame runs.
        Phone.pause();
        assertFalse(boss.vulnerable, "the guns protect it");
        for (int i = 0; i < boss.childCount; i++) {
            // Shots reach a gun only while it is firing (vulnerable), so that is how each one dies.
            boss.children[i].hitPoints = 0;
            boss.children[i].vulnerable = true;
        }
        Phone.resume();
        Phone.waitFor("boss open to fire", () -> boss.vulnerable);
        Phone.pause();
        // With the guns gone the boss is open to fire, so zero hit points destroys it on the next
        // frames.
        boss.hitPoints = 0;
        Phone.resume();
        // Mode 2 is the plane's fly-out. The stage-clear screen follows it, with menu 7.
        Phone.waitFor("fly-out", () -> GameCanvas.player.mode == 2);
        Phone.waitFor("stage clear", () -> GameCanvas.gameState == 5 && GameCanvas.nextState == 7);
    }

    @Test
    void destroyedBomberAndUBoatEndTheirLevels() throws Exception {
        Phone.playLevel(1);
        shootDown(10200);
        assertEquals(2, GameCanvas.levelId);
        assertTrue(GameCanvas.score >= 1000, "the bomber's reward is paid");

        // The stage-clear key loads whatever levelId holds, so this jumps to level 3.
        GameCanvas.levelId = 3;
        Phone.press(Phone.SELECT);
        Phone.waitFor("level 3", () -> GameCanvas.gameState == 1 && GameCanvas.levelId == 3 && !GameCanvas.levelLoadPending);
        Actor uBoat = boss(20200);
        Phone.pause();
        // A wave gun turning one pattern entry every 3 steps, one step before the last of the 32.
        Actor wave = uBoat.children[10];
        wave.offsetX = 3;
        wave.armor = 5;
        wave.score = -1;
        wave.velX = 95;
        // A single update must both wrap the pattern index back to 0 and fire.
        GameCanvas.updateGuns(wave);
        assertEquals(0, wave.velX, "the pattern starts over");
        assertEquals(1, wave.score, "and the gun has fired");
        Phone.resume();
        // The same gun is then shot down with the rest.
        shootDown(20200);
        assertEquals(4, GameCanvas.levelId);
    }
}
