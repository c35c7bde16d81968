/*
 * Walks the main menu to the high-score table and then to the about screen, checking by pixel
 * colour that the table rows and the scrolling credit text are drawn, with the font colour taken
 * from one sprite image.
 */
import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ScoresAndAboutTest {
    static int font() {
        // The top-left pixel of sprite image 12 is the colour that text pixels are compared
        // against.
        return Phone.rgb(GameCanvas.spriteImages[12], 0, 0);
    }

    @Test
    void highScoreTableShowsItsRowsAndAboutShowsTheVersionThenScrollsTheCredits() throws Exception {
        Phone.mainMenu();
        GameCanvas.frameRate = 100;
        for (int i = 0; i < 4; i++) {
            Phone.press(Phone.RIGHT);
        }
        Phone.press(Phone.SELECT);
        Phone.waitFor("table in place", () -> GameCanvas.nextState == 4 && GameHud.scoreTableFrame > 80);
        assertEquals(-1, GameHud.scoreRow);
        Image table = Phone.screen();
        assertEquals(font(), Phone.rgb(table, 130, 42), "first row");
        // Rows sit 20 pixels apart from y 42, so the eighth row is at 42 + 7 * 20 = 182.
        assertEquals(font(), Phone.rgb(table, 130, 42 + 7 * 20), "eighth row");
        Phone.press(Phone.SELECT);
        Phone.waitForMainMenu();

        assertEquals("version 1.0.0", GameHud.aboutText[1]);
        for (int i = 0; i < 5; i++) {
            Phone.press(Phone.RIGHT);
        }
        Phone.press(Phone.SELECT);
        Phone.waitFor("about", () -> GameCanvas.nextState == 3 && GameHud.aboutFrame > 0);
        assertEquals(font(), Phone.rgb(Phone.screen(), 88, 55), "the about text");
        // Moving the state's time stamp back 5000 ms makes the next frame draw as if five seconds
        // had passed.
        GameHud.stateTime -= 5000;
        assertNotEquals(font(), Phone.rgb(Phone.screen(), 88, 55), "five seconds on, the credits start below");
        Phone.waitFor("credits scrolled up", () -> GameHud.aboutFrame > 15 * 12 + 60);
        boolean text = false;
        Image credits = Phone.screen();
        for (int y = 12; y < 60; y++) {
            text |= Phone.rgb(credits, 88, y) == font();
        }
        assertTrue(text, "credit lines reach the top");
        Phone.press(Phone.SELECT);
        Phone.waitForMainMenu();
    }
}
