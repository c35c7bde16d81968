/*
 * Covers the canvas with another screen, as a call would, and checks that play is marked hidden,
 * clip 4 stops, pauseMenu is set to 5 and nothing scrolls while hidden. Both ways back, startApp
 * and setCurrent, return play still paused until SELECT picks resume.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class InterruptionTest {
    static void interrupt(Display display) {
        display.setCurrent(new Form("Incoming call"));
        Phone.waitFor("play hidden", () -> GameCanvas.hidden);
    }

    @Test
    void hiddenPlayStopsTheClipsAndComesBackUnderThePauseMenu() throws Exception {
        Phone.newGame();
        Display display = Display.getDisplay(Sib.instance);
        // Starts a clip, so the test can see it stopped by the interruption.
        GameCanvas.playSound(4);
        interrupt(display);
        assertEquals(1, GameCanvas.sounds[4].getState(), "clips stop");
        assertEquals(5, GameCanvas.pauseMenu);
        int scroll = GameCanvas.scrollPos;
        Thread.sleep(200);
        assertEquals(scroll, GameCanvas.scrollPos, "nothing runs while hidden");

        // Calls the MIDlet's startApp directly, as the host does when the app comes back to the
        // foreground.
        Sib.instance.startApp();
        Phone.waitFor("canvas back", () -> !GameCanvas.hidden && display.getCurrent() == Sib.game);
        Thread.sleep(200);
        assertEquals(scroll, GameCanvas.scrollPos, "play comes back paused");
        Phone.press(Phone.SELECT);
        assertEquals(0, GameCanvas.pauseMenu, "resume");
        Phone.waitFor("play goes on", () -> GameCanvas.scrollPos != scroll);

        interrupt(display);
        // The second way back: the canvas is made current again without startApp.
        display.setCurrent(Sib.game);
        Phone.waitFor("shown again", () -> !GameCanvas.hidden);
        int paused = GameCanvas.scrollPos;
        Thread.sleep(200);
        assertEquals(paused, GameCanvas.scrollPos, "again under the pause menu");
        Phone.press(Phone.SELECT);
        Phone.waitFor("play goes on", () -> GameCanvas.pauseMenu == 0 && GameCanvas.scrollPos != paused);
    }
}
