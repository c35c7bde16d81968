/*
 * Accepts the default key profile on a first run, then checks that the left soft key at the sound
 * prompt ends the MIDlet.
 */
import org.junit.jupiter.api.Test;

class SoundPromptExitTest {
    @Test
    void leftSelectKeyAtTheSoundPromptEndsTheMIDlet() throws Exception {
        Phone.start();
        Phone.waitFor("key-profile menu", () -> GameCanvas.nextState == 11);
        Phone.press(Phone.SELECT);
        Phone.waitFor("sound prompt", () -> GameCanvas.gameState == 21);
        Phone.exitWith(Phone.SOFT_LEFT);
    }
}
