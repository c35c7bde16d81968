import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class BeamTest {
    @Test
    void holdingTheFireKeyChargesTheBeamWhichHurtsEnemiesAbove() throws Exception {
        Phone.newGame();
        Phone.pause();
        Actor enemy = Phone.enemy(GameCanvas.player.width, 40, 100);
        Phone.resume();
        Phone.hold(Phone.SELECT, () -> GameCanvas.chargeTicks >= 10 && GameCanvas.activeCounts[5] == 0);
        int hp = enemy.ammo;
        assertTrue(hp < 100, "the first frames of the press fire a burst");
        Phone.waitFor("beam damage", () -> enemy.ammo <= hp - 2);
        assertTrue(GameCanvas.lastChargeLevel >= 10);
    }
}
