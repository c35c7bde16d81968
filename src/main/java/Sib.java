/*
 * MIDlet entry point: the constructor stores the instance in a static field and builds the shared
 * GameCanvas only if none exists yet. Each startApp call, including a resume after a pause, asks
 * that canvas to restore the display.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Sib extends MIDlet {
    public static Sib instance;
    public static GameCanvas game = null;
    public static long abc = 0x12345678L;
    
    public Sib() {
        instance = this;
        if (game == null) {
            game = new GameCanvas();
        }
    }

    public final void startApp() {
        game.restoreDisplay(); 
    }

    public final void pauseApp() {}

    public final void destroyApp(boolean unconditional) {
        // Clears the current screen before notifyDestroyed reports to the platform that the MIDlet
        // has entered the destroyed state.
        Display.getDisplay(this).setCurrent(null);
        notifyDestroyed();
    }
}
