/*
 * Starts a game and checks level 0 with six screens. As the view scrolls, newly exposed rows of
 * the 160-row back buffer are drawn from tiles and other rows are left alone; the stage title then
 * shows and goes while the first wave arrives.
 */
import javax.microedition.lcdui.Graphics;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class NewGameTest {
    static int scrolled() {
        // Pixels scrolled so far: 160 per level tick plus scrollPos, which counts eighths of a
        // pixel.
        return GameCanvas.levelTick * 160 + (GameCanvas.scrollPos >> 3);
    }

    @Test
    void newGameLoadsLevelZeroScrollsTheGroundShowsTheTitleAndSendsWaves() throws Exception {
        Phone.newGame();
        assertEquals(0, GameCanvas.levelId);
        assertEquals(6, GameCanvas.screenCount);

        Phone.pause();
        Graphics g = GameCanvas.backBuffer.getGraphics();
        g.setClip(0, 0, 160, 160);
        g.setColor(0x123456);
        g.fillRect(0, 0, 160, 160);
        int start = scrolled();
        // The row where the ring buffer wraps for the current scroll; for example, 10 pixels
        // scrolled gives 150. After 8 more pixels, the row 4 above it is new and the row 40 below
        // it is not.
        int ring = 160 - (start % 160);
        Phone.resume();
        Phone.waitFor("8 pixels of scroll", () -> scrolled() >= start + 8);
        Phone.pause();
        int tile = Phone.rgb(GameCanvas.spriteImages[55], 0, 0);
        assertEquals(tile, Phone.rgb(GameCanvas.backBuffer, 70, (ring - 4 + 160) % 160), "a newly exposed row is drawn from the tiles");
        assertEquals(0x123456, Phone.rgb(GameCanvas.backBuffer, 70, (ring + 40) % 160), "rows not yet exposed stay");

        Phone.resume();
        GameCanvas.frameRate = 100;
        Phone.waitFor("stage title", () -> GameCanvas.showStageTitle);
        Phone.waitFor("first wave", () -> GameCanvas.activeCounts[0] > 0);
        Phone.waitFor("stage title off", () -> !GameCanvas.showStageTitle);
        assertEquals(1, GameCanvas.gameState);
    }
}
