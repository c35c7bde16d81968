/*
 * Edits the sound and autofire pairs on the options screen. SELECT on cancel keeps the old
 * settings, while OK writes them back and saves them in bytes 72 and 73 of the score record.
 * Typing 1984 turns on the cheat, under which '*' ends the stage.
 */
import javax.microedition.rms.RecordStore;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class OptionsTest {
    /**
     * RIGHT moves the main menu cursor to entry 1, whose target 2 is the options screen.
     */
    static void openOptions() {
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.SELECT);
        Phone.waitFor("options", () -> GameCanvas.nextState == 2);
    }

    /** From OK: sound off, autofire on, then down to the buttons. */
    static void switchBothPairs() {
        Phone.press(Phone.UP);
        assertEquals(2, GameHud.menuSelection, "up lands on the current sound value");
        Phone.press(Phone.RIGHT);
        assertTrue(GameHud.editedSoundDisabled, "the sound pair follows the cursor");
        Phone.press(Phone.UP);
        assertEquals(5, GameHud.menuSelection, "up lands on the current autofire value");
        Phone.press(Phone.LEFT);
        assertTrue(GameHud.editedAutofire, "the autofire pair follows the cursor");
        Phone.press(Phone.DOWN);
        assertEquals(3, GameHud.menuSelection);
        Phone.press(Phone.DOWN);
        assertEquals(1, GameHud.menuSelection);
    }

    @Test
    void okWritesTheSettingsBackAndSavesCancelLeavesThemAndTheComboTogglesTheCheat() throws Exception {
        Phone.mainMenu();
        openOptions();
        switchBothPairs();
        Phone.press(Phone.SELECT);
        Phone.waitForMainMenu();
        assertFalse(GameCanvas.soundDisabled, "cancel keeps the sound on");
        assertFalse(GameCanvas.autofire, "cancel keeps autofire off");

        openOptions();
        switchBothPairs();
        // The cursor ends on the cancel button, selection 1, and LEFT moves it to OK.
        Phone.press(Phone.LEFT);
        Phone.press(Phone.SELECT);
        Phone.waitForMainMenu();
        assertTrue(GameCanvas.soundDisabled);
        assertTrue(GameCanvas.autofire);
        // Reads the saved record back straight from the store the game writes, not from the game's
        // fields.
        RecordStore store = RecordStore.openRecordStore("SibScores_", false);
        byte[] record = store.getRecord(1);
        store.closeRecordStore();
        assertEquals(1, record[72], "autofire saved");
        assertEquals(1, record[73], "sound setting saved");

        openOptions();
        Phone.press(Phone.UP);
        for (int key : new int[] {'1', '9', '8', '4'}) {
            Phone.press(key);
        }
        assertTrue(GameCanvas.cheatMode);
        // Waits out the flash that the combo starts before leaving the screen.
        Phone.waitFor("flash over", () -> GameHud.comboTimer == 0);
        Phone.press(Phone.SELECT);
        Phone.waitForMainMenu();

        Phone.press(Phone.SELECT);
        Phone.waitFor("play", () -> GameCanvas.gameState == 1 && GameCanvas.player.mode == 1);
        // With the cheat on, '*' during play ends level 0 at once and goes to stage clear with
        // levelId 1.
        Phone.press('*');
        Phone.waitFor("stage clear", () -> GameCanvas.gameState == 5 && GameCanvas.nextState == 7);
        assertEquals(1, GameCanvas.levelId);
    }
}
