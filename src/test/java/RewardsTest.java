/*
 * Shoots down a one-hit-point enemy set above the plane, with thresholds that make any drop a
 * weapon level. It checks the 10-point reward and that the falling pickup is caught. Then it lays
 * the other pickups on the plane and sees the medal, life, bomb and wingmen bonuses.
 */
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class RewardsTest {
    @Test
    void shotDownEnemyPaysItsRewardAndDropsAPickupAndEachPickupGivesItsBonus() throws Exception {
        Phone.newGame();
        Phone.pause();
        Phone.enemy(GameCanvas.player.posX, 60, 1);
        // Threshold 0 for the first kind and 101 for the rest, so every roll picks the weapon
        // level, 401.
        byte[] weaponOnly = {0, 101, 101, 101, 101};
        System.arraycopy(weaponOnly, 0, GameCanvas.dropThresholds, 0, 5);
        int score = GameCanvas.score;
        Phone.resume();
        Phone.press(Phone.SELECT);
        Phone.waitFor("kill", () -> GameCanvas.enemiesShot == 1);
        assertEquals(score + 10, GameCanvas.score);
        assertEquals(401, GameCanvas.objectPool[1][0].type, "the drop is a weapon level");
        Phone.waitFor("the falling pickup is caught", () -> GameCanvas.weaponLevel == 1);

        Phone.pause();
        int lives = GameCanvas.lives, bombs = GameCanvas.bombCount, medals = GameCanvas.medals;
        for (int id : new int[] {101, 201, 301, 501}) {
            GameCanvas.spawnPickup(id, GameCanvas.player.posX, GameCanvas.player.posY, 0);
        }
        int before = GameCanvas.score;
        Phone.resume();
        // The medal also pays at least 100 points.
        Phone.waitFor("medal", () -> GameCanvas.medals == medals + 1 && GameCanvas.score >= before + 100);
        Phone.waitFor("life", () -> GameCanvas.lives == lives + 1);
        Phone.waitFor("bomb", () -> GameCanvas.bombCount == bombs + 1);
        assertEquals(2, GameCanvas.activeCounts[2]);
        Phone.waitFor("wingmen follow", () -> GameCanvas.objectPool[2][0].mode == 1 && GameCanvas.objectPool[2][1].mode == 1);
    }
}
