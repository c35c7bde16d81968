/*
 * Under the pause menu, asks for level 5, which cannot be loaded, and expects error state 3 with a
 * message that starts with "ld: ".
 */
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ErrorScreenTest {
    @Test
    void aLevelThatCannotBeLoadedShowsTheErrorScreen() throws Exception {
        Phone.newGame();
        Phone.pause();
        GameCanvas.levelId = 5;
        GameCanvas.levelLoadPending = true;
        Phone.waitFor("error screen", () -> GameCanvas.gameState == 3);
        assertTrue(GameCanvas.errorMessage.startsWith("ld: "), GameCanvas.errorMessage);
    }
}
