/*
 * Lets level 0 run with frameRate at 200 to the end of its script, where the plane flies out and
 * stage clear shows. A key then loads level 1, whose script has 13 events.
 */
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class LevelEndTest {
    @Test
    void theScriptsEndFliesThePlaneOutToStageClearAndAKeyLoadsTheNextLevel() throws Exception {
        Phone.newGame();
        GameCanvas.frameRate = 200;
        Phone.waitFor("fly-out", () -> GameCanvas.player.mode == 2);
        // The fly-out follows the last event read, the one with 999 in its third field.
        assertEquals(999, GameCanvas.events[GameCanvas.eventIndex - 1][2]);
        Phone.waitFor("stage clear", () -> GameCanvas.gameState == 5 && GameCanvas.nextState == 7);
        assertEquals(1, GameCanvas.levelId);
        assertEquals(1, GameHud.stageClearCount);
        Phone.press(Phone.SELECT);
        Phone.waitFor("level 1", () -> GameCanvas.gameState == 1 && GameCanvas.levelId == 1 && !GameCanvas.levelLoadPending);
        assertEquals(13, GameCanvas.eventCount);
    }
}
