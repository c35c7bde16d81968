/*
 * Checks the "SibScores_" store. An empty store gets one 75-byte record of defaults, and
 * saveScores and loadScores round-trip a changed row and the settings. Loading a 10-byte record
 * instead restores the defaults, sets noSavedScores and deletes the store.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class RecordStoreTest {
    @Test
    void scoresAndSettingsRoundTripAnEmptyStoreGetsTheDefaultsAndABrokenRecordIsDropped() throws Exception {
        Phone.mainMenu();
        RecordStore store = RecordStore.openRecordStore("SibScores_", false);
        assertEquals(1, store.getNumRecords());
        byte[] defaults = store.getRecord(1);
        store.closeRecordStore();
        assertEquals(75, defaults.length);
        // The score is stored low byte first: 4500 is 0x1194, so byte 0 is 0x94 and byte 1 is
        // 0x11.
        assertEquals(4500, defaults[0] & 0xFF | (defaults[1] & 0xFF) << 8, "the first default score");
        // The first name's three letters follow at bytes 4 to 6.
        assertEquals("UAA", new String(defaults, 4, 3));

        GameCanvas.highScores[3] = 123456;
        GameCanvas.highScoreNames[3] = "QRS";
        GameCanvas.highScoreLevels[3] = 7;
        GameCanvas.highScorePlanes[3] = 2;
        GameCanvas.autofire = true;
        GameCanvas.soundDisabled = true;
        GameCanvas.platformKind = 4;
        // Every field is changed after saving, so only loadScores can bring the saved values back.
        GameHud.saveScores();
        GameCanvas.highScores[3] = 0;
        GameCanvas.highScoreNames[3] = "";
        GameCanvas.highScoreLevels[3] = 0;
        GameCanvas.highScorePlanes[3] = 0;
        GameCanvas.autofire = false;
        GameCanvas.soundDisabled = false;
        GameCanvas.platformKind = 0;
        GameHud.loadScores();
        assertEquals(123456, GameCanvas.highScores[3]);
        assertEquals("QRS", GameCanvas.highScoreNames[3]);
        assertEquals(7, GameCanvas.highScoreLevels[3]);
        assertEquals(2, GameCanvas.highScorePlanes[3]);
        assertTrue(GameCanvas.autofire);
        assertTrue(GameCanvas.soundDisabled);
        assertEquals(4, GameCanvas.platformKind);

        store = RecordStore.openRecordStore("SibScores_", false);
        store.setRecord(1, new byte[10], 0, 10);
        store.closeRecordStore();
        GameCanvas.noSavedScores = false;
        GameHud.loadScores();
        assertEquals(GameCanvas.defaultScores[3], GameCanvas.highScores[3]);
        assertEquals(GameCanvas.defaultNames[3], GameCanvas.highScoreNames[3]);
        // Dropping the broken record also sets platformKind to 3 along with the default scores.
        assertEquals(3, GameCanvas.platformKind);
        assertTrue(GameCanvas.noSavedScores);
        // The store is gone, so opening it without create fails.
        assertThrows(RecordStoreNotFoundException.class, () -> RecordStore.openRecordStore("SibScores_", false));
    }
}
