/*
 * Checks the ten sound clips, whose lengths match the gaps in the offset table, and the rule for
 * overlapping effects: a new clip waits while another plays, except that clips 1, 8 and 9 are
 * stopped for it, and nothing plays with sound off.
 */
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class SoundTest {
    static boolean playing(int clip) {
        // State 0 means playing in the Sound class; a clip reads 1 once it is stopped or its
        // length has run out.
        return GameCanvas.sounds[clip].getState() == 0;
    }

    @Test
    void tenClipsFromOttDatWhereOnlyClipsOneEightAndNineGiveWayAndSoundOffPlaysNone() throws Exception {
        Phone.mainMenu();
        for (int i = 0; i < 10; i++) {
            assertEquals(GameCanvas.soundOffsets[i + 1] - GameCanvas.soundOffsets[i], GameCanvas.soundData[i].length);
            GameCanvas.sounds[i].stop();
        }
        GameCanvas.playSound(3);
        assertTrue(playing(3));
        GameCanvas.playSound(5);
        assertFalse(playing(5), "a playing effect is not cut");
        GameCanvas.sounds[3].stop();

        for (int clip : new int[] {1, 8, 9}) {
            GameCanvas.playSound(clip);
            assertTrue(playing(clip));
            GameCanvas.playSound(5);
            assertFalse(playing(clip), "clip " + clip + " gives way");
            assertTrue(playing(5));
            GameCanvas.sounds[5].stop();
        }

        GameCanvas.soundDisabled = true;
        GameCanvas.playSound(2);
        assertFalse(playing(2));
    }
}
