/*
 * Switches the key profile from 3 to 0 and checks that platformKind and keySet become 0 and that
 * byte 74 of the score record saves it. The controls screen drops its long pad line, pause moves
 * to the left soft key and the bomb moves to '#'.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ProfileTest {
    /** Whether the controls screen's second line reaches x 40: the long pad line does, "pad" does not. */
    static boolean longPadLine() throws Exception {
        // Three RIGHTs from entry 0 reach entry 3, whose target 10 is the controls screen.
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.SELECT);
        Phone.waitFor("controls", () -> GameCanvas.nextState == 10);
        Image screen = Phone.screen();
        Phone.press(Phone.SELECT);
        Phone.waitForMainMenu();
        // The spot counts as drawn text when it matches the top-left pixel of sprite image 12.
        return Phone.rgb(screen, 40, 45) == Phone.rgb(GameCanvas.spriteImages[12], 0, 0);
    }

    @Test
    void chosenProfileSetsTheKeySetIsSavedAndChangesControlsAndPlayKeys() throws Exception {
        Phone.mainMenu();
        assertTrue(longPadLine());
        // The cursor is back on entry 0, so two RIGHTs reach entry 2, whose target 11 is the
        // key-profile menu.
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.SELECT);
        Phone.waitFor("profile menu", () -> GameCanvas.nextState == 11);
        // The menu opens on the current profile, 3, and three DOWNs wrap past it to 0.
        assertEquals(3, GameHud.menuSelection);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        assertEquals(0, GameHud.menuSelection, "down from the last entry wraps");
        Phone.press(Phone.SELECT);
        Phone.waitForMainMenu();
        assertEquals(0, GameCanvas.platformKind);
        assertEquals(0, GameCanvas.keySet);
        RecordStore store = RecordStore.openRecordStore("SibScores_", false);
        assertEquals(0, store.getRecord(1)[74]);
        store.closeRecordStore();
        assertFalse(longPadLine());

        Phone.press(Phone.SELECT);
        Phone.waitFor("play", () -> GameCanvas.gameState == 1 && GameCanvas.player.mode == 1);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor("the left select key opens the pause menu in profile 0", () -> GameCanvas.gameState == 6);
        Phone.resume();
        assertEquals(1, GameCanvas.bombCount);
        Phone.press('#');
        Phone.waitFor("bomb", () -> GameCanvas.bombCount == 0);
    }
}
