/*
 * Checks that LEFT and RIGHT wrap the cursor over seven entries, and that entries 1 to 5 each open
 * their target screen, from which SELECT returns to the main menu. The last entry, target -1, ends
 * the MIDlet.
 */
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class MainMenuTest {
    @Test
    void leftAndRightCycleTheSevenEntriesAndAnyOtherKeyOpensOne() throws Exception {
        Phone.mainMenu();
        Phone.press(Phone.LEFT);
        assertEquals(6, GameCanvas.menuCursor, "left from the first entry wraps to the last");
        Phone.press(Phone.RIGHT);
        assertEquals(0, GameCanvas.menuCursor, "right from the last entry wraps to the first");

        // The key that leaves each entry's screen; index 0 is unused because the loop starts at 1.
        int[] back = {0, Phone.SELECT, Phone.SELECT, Phone.SELECT, Phone.SELECT, Phone.SELECT};
        for (int entry = 1; entry < 6; entry++) {
            for (int i = 0; i < entry; i++) {
                Phone.press(Phone.RIGHT);
            }
            assertEquals(entry, GameCanvas.menuCursor);
            Phone.press(Phone.SELECT);
            int target = GameCanvas.mainMenuTargets[entry];
            Phone.waitFor("entry " + entry, () -> GameCanvas.nextState == target);
            Phone.press(back[entry]);
            Phone.waitForMainMenu();
        }
        assertArrayEquals(new int[] {1, 2, 11, 10, 4, 3, -1}, GameCanvas.mainMenuTargets);

        // The cursor is back on entry 0 after each return, so LEFT wraps to entry 6, the exit.
        Phone.press(Phone.LEFT);
        Phone.exitWith(Phone.SELECT);
    }
}
