/*
 * Takes the plane past its hit limit twice. With one life, the first time costs that life and the
 * plane comes back, and the second time ends the game. A score of 4200 then ranks second, the name
 * taken over from that row is edited to "UZA", and the rows below shift down.
 */
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class GameOverTest {
    /** Five bullets at the plane at once: one hit more than the four that event 110 allows. */
    static void shootDown() {
        Phone.pause();
        // With invulnerability cleared, all five hits can count at once.
        GameCanvas.invulnTimer = 0;
        for (int i = 0; i < 5; i++) {
            GameCanvas.spawnBullet(GameCanvas.player.posX, GameCanvas.player.posY, 0, 1, 0);
        }
        Phone.resume();
    }

    @Test
    void hitsPastTheLimitCostALifeThenEndTheGameAndARankingScoreIsNamed() throws Exception {
        Phone.newGame();
        assertEquals(4, GameCanvas.hitLimits[GameCanvas.planeType]);
        GameCanvas.lives = 1;
        shootDown();
        Phone.waitFor("plane destroyed", () -> GameCanvas.player.mode == 4);
        Phone.waitFor("plane back", () -> GameCanvas.player.mode == 1);
        assertEquals(0, GameCanvas.lives);

        GameCanvas.score = 4200;
        shootDown();
        Phone.waitFor("game over", () -> GameCanvas.gameState == 7);
        Phone.waitFor("name entry", () -> GameCanvas.gameState == 5 && GameCanvas.nextState == 8);
        assertEquals(1, GameHud.scoreRow);
        assertEquals("TAA", new String(GameHud.playerName), "the entry starts from the name it displaced");
        // UP and DOWN step a letter, wrapping from A down to Z, and SELECT moves on. T becomes U,
        // the first A becomes Z, LEFT then RIGHT leave the letters as they are, and the last two
        // SELECTs end the entry as UZA.
        Phone.press(Phone.UP);
        Phone.press(Phone.SELECT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.SELECT);
        Phone.press(Phone.SELECT);
        Phone.waitFor("table", () -> GameCanvas.nextState == 4);
        assertEquals(4200, GameCanvas.highScores[1]);
        assertEquals("UZA", GameCanvas.highScoreNames[1]);
        assertEquals(4000, GameCanvas.highScores[2]);
        assertEquals("TAA", GameCanvas.highScoreNames[2]);
        assertEquals(1500, GameCanvas.highScores[7], "the last row fell off");
    }
}
