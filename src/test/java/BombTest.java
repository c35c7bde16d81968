/*
 * Drops a bomb with the left soft key over a 20-hit-point enemy and two bullets. It checks that
 * the bomb clears the bullets, starts the shake timer, spends the only bomb and deals damage, and
 * that a second press with no bombs left does nothing.
 */
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class BombTest {
    @Test
    void bombClearsBulletsDamagesEnemiesShakesAndCostsABomb() throws Exception {
        Phone.newGame();
        Phone.pause();
        Actor enemy = Phone.enemy(40, 40, 20);
        GameCanvas.spawnBullet(100, 30, 0, 1, 0);
        GameCanvas.spawnBullet(120, 30, 0, 1, 0);
        assertEquals(2, GameCanvas.activeCounts[4]);
        assertEquals(1, GameCanvas.bombCount);
        Phone.resume();

        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor("bomb dropped", () -> GameCanvas.bombCount == 0);
        assertEquals(0, GameCanvas.activeCounts[4]);
        assertTrue(GameCanvas.bombTimer > 0, "the screen shakes");
        // 20 - 3 * 3 = 11, so the enemy must have taken at least nine points of damage.
        Phone.waitFor("enemy damaged", () -> enemy.hitPoints <= 20 - 3 * 3);

        Phone.waitFor("shake over", () -> GameCanvas.bombTimer == 0);
        Phone.press(Phone.SOFT_LEFT);
        Thread.sleep(200);
        assertEquals(0, GameCanvas.bombCount);
        assertEquals(0, GameCanvas.bombTimer, "no bomb is left to drop");
    }
}
