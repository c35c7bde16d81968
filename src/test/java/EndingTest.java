/*
 * Plays level 4 with frameRate at 200 up to stage clear, which has already moved levelId on to 5.
 * A key then starts the ending, and a second key while the text scrolls leads to the high-score
 * check, with levelId back at 4.
 */
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class EndingTest {
    @Test
    void clearingTheLastLevelScrollsTheEndingThenChecksTheScore() throws Exception {
        Phone.playLevel(4);
        GameCanvas.frameRate = 200;
        Phone.waitFor("stage clear", () -> GameCanvas.gameState == 5 && GameCanvas.nextState == 7);
        assertEquals(5, GameCanvas.levelId);
        Phone.press(Phone.SELECT);
        Phone.waitFor("ending", () -> GameCanvas.nextState == 9);
        Phone.waitFor("text scrolling", () -> GameHud.endingScroll > 10);
        Phone.press(Phone.SELECT);
        Phone.waitFor("high-score check", () -> GameCanvas.gameState == 5 && (GameCanvas.nextState == 4 || GameCanvas.nextState == 8));
        assertEquals(4, GameCanvas.levelId);
    }
}
