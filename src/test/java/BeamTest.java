/*
 * Holds fire over an enemy placed straight above the plane: the first frames fire a burst, then,
 * with chargeLevel at 10 and activeCounts[5] back at 0, a beam at least 10 wide keeps hurting it.
 */
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class BeamTest {
    @Test
    void holdingTheFireKeyChargesTheBeamWhichHurtsEnemiesAbove() throws Exception {
        Phone.newGame();
        Phone.pause();
        Actor enemy = Phone.enemy(GameCanvas.player.posX, 40, 100);
        Phone.resume();
        Phone.hold(Phone.SELECT, () -> GameCanvas.chargeLevel >= 10 && GameCanvas.activeCounts[5] == 0);
        int hp = enemy.hitPoints;
        assertTrue(hp < 100, "the first frames of the press fire a burst");
        Phone.waitFor("beam damage", () -> enemy.hitPoints <= hp - 2);
        assertTrue(GameCanvas.beamWidth >= 10);
    }
}
