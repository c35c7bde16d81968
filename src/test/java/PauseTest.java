/*
 * Checks that the pause menu freezes play and that its rows do what they say: resume, toggle
 * sound, toggle autofire, and leave to the main menu, which releases the level's tile maps. Exit
 * is reached by wrapping up from resume.
 */
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class PauseTest {
    /**
     * Moves the cursor down row times from wherever it is, not from the top, then selects.
     */
    static void row(int row) {
        for (int i = 0; i < row; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.SELECT);
    }

    @Test
    void menuKeyFreezesPlayUnderThePauseMenuWhoseRowsResumeToggleLeaveAndExit() throws Exception {
        Phone.newGame();
        Phone.pause();
        int scroll = GameCanvas.scrollPos;
        Thread.sleep(200);
        assertEquals(scroll, GameCanvas.scrollPos, "nothing moves under the pause menu");
        Phone.resume();
        Phone.waitFor("play goes on", () -> GameCanvas.scrollPos != scroll);

        Phone.pause();
        row(1);
        assertTrue(GameCanvas.soundDisabled);
        assertEquals(1, GameCanvas.menuCursor);
        row(1);
        assertTrue(GameCanvas.autofire && GameCanvas.autofireActive, "autofire on");
        row(1);
        Phone.waitForMainMenu();
        for (short[][] map : GameCanvas.levelTiles) {
            assertNull(map, "the level's tile maps are released");
        }

        // A new game after leaving loads level 0 from the start again.
        Phone.press(Phone.SELECT);
        Phone.waitFor("new game", () -> GameCanvas.gameState == 1 && GameCanvas.player.mode == 1);
        assertEquals(0, GameCanvas.levelId);
        assertNotNull(GameCanvas.levelTiles[0], "level 0 is loaded again");

        Phone.pause();
        Phone.press(Phone.UP);
        assertEquals(4, GameCanvas.menuCursor, "up from the first row wraps to exit");
        Phone.exitWith(Phone.SELECT);
    }
}
