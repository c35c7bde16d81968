/*
 * Follows a first start with no saved record through the key-profile menu, the sound prompt and
 * then the main menu, checking the chosen profile's platform kind, its key set and its saving in
 * record 1.
 */
import javax.microedition.rms.RecordStore;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class StartTest {
    @Test
    void firstRunChoosesProfileThenSoundThenReachesMainMenu() throws Exception {
        Phone.start();
        Phone.waitFor("key-profile menu", () -> GameCanvas.gameState == 5 && GameCanvas.nextState == 11);
        assertEquals(200, GameHud.debugMarker, "the loading bar was shown");
        assertEquals(3, GameHud.menuSelection, "the menu opens on the default profile");

        // One step down from the default profile 3 is expected to give platform kind 4 and key set
        // 2.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SELECT);
        Phone.waitFor("sound prompt", () -> GameCanvas.gameState == 21);
        assertEquals(4, GameCanvas.platformKind);
        assertEquals(2, GameCanvas.keySet);
        RecordStore store = RecordStore.openRecordStore("SibScores_", false);
        assertEquals(4, store.getRecord(1)[74], "the chosen profile is saved");
        store.closeRecordStore();

        // RIGHT then SELECT at the sound prompt chooses sound off.
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.SELECT);
        Phone.waitFor("main menu", () -> GameCanvas.gameState == 5 && GameCanvas.nextState == 0);
        assertTrue(GameCanvas.soundDisabled);
    }
}
