/*
 * Writes one 75-byte score record just after start, before the game reads the store, then checks
 * that the game loads its top score, name and platform kind, and that LEFT then SELECT at the
 * sound prompt reaches the main menu with sound on.
 */
import javax.microedition.rms.RecordStore;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class SavedStartTest {
    @Test
    void startWithSavedRecordGoesToSoundPromptThenMainMenu() throws Exception {
        Phone.start();
        byte[] record = new byte[75];
        record[0] = (byte) 0xE8;
        record[1] = 3;
        record[4] = 'A';
        record[5] = 'B';
        record[6] = 'C';
        record[74] = 1;
        // Puts the name XYZ at offsets 9, 18 and so on up to 63, which makes seven more entries
        // spaced nine bytes apart.
        for (int i = 9; i < 72; i += 9) {
            record[i] = 'X';
            record[i + 1] = 'Y';
            record[i + 2] = 'Z';
        }
        RecordStore store = RecordStore.openRecordStore("SibScores_", true);
        store.addRecord(record, 0, record.length);
        store.closeRecordStore();
        assertFalse(GameHud.initialized, "the record was written before the game read the store");

        Phone.waitFor("sound prompt", () -> GameCanvas.gameState == 21);
        assertEquals(1000, GameCanvas.highScores[0]);
        assertEquals("ABC", GameCanvas.highScoreNames[0]);
        assertEquals(1, GameCanvas.platformKind);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.SELECT);
        Phone.waitFor("main menu", () -> GameCanvas.gameState == 5 && GameCanvas.nextState == 0);
        assertFalse(GameCanvas.soundDisabled);
    }
}
