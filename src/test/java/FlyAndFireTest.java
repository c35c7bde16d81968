/*
 * Flies the plane into its clamp corner at (148, 144) and waits until it settles there. It then
 * checks that one tap of fire gives a single burst that ends, and that after autofire is toggled
 * in the pause menu, shots keep coming across ten checks.
 */
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class FlyAndFireTest {
    @Test
    void planeMovesWithinItsClampsTapFiresABurstAndAutofireKeepsFiring() throws Exception {
        Phone.newGame();
        Phone.hold(Phone.RIGHT, () -> GameCanvas.player.posX == 148);
        assertTrue(GameCanvas.player.velocityX <= GameCanvas.playerClamps[GameCanvas.planeType][1]);
        Phone.hold(Phone.DOWN, () -> GameCanvas.player.posY == 144);
        Phone.waitFor("plane settled", () -> GameCanvas.player.velocityX == 0 && GameCanvas.player.velocityY == 0);
        assertEquals(148, GameCanvas.player.posX);
        assertEquals(144, GameCanvas.player.posY);

        Phone.press(Phone.SELECT);
        Phone.waitFor("a burst", () -> GameCanvas.activeCounts[5] > 0);
        Phone.waitFor("the burst ends", () -> GameCanvas.activeCounts[5] == 0);

        Phone.pause();
        // Two rows down from resume is the autofire row, which SELECT toggles; the two UPs bring
        // the cursor back to resume, which resume() then presses.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SELECT);
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        Phone.resume();
        assertTrue(GameCanvas.autofireActive, "autofire is on");
        for (int i = 0; i < 10; i++) {
            Phone.waitFor("autofire", () -> GameCanvas.activeCounts[5] > 0);
            Thread.sleep(60);
        }
    }
}
