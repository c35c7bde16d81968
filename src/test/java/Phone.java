import java.lang.reflect.Field;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator's display-less host, in this JVM, and presses keys on
 * the game canvas the way the phone's keypad does.
 */
final class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    private Phone() {
    }

    /** Starts the host on an empty record store and waits until the canvas exists. */
    static void start() throws Exception {
        // The game thread is a plain Thread here; it carries the MIDlet's context only if the
        // host's thread-local context is inherited by the threads the MIDlet starts.
        Field contexts = MIDletBridge.class.getDeclaredField("threadMIDletContexts");
        contexts.setAccessible(true);
        contexts.set(null, new InheritableThreadLocal<Object>());
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "Sib", "--propertiesjad", "src/main/MANIFEST.MF"});
        waitFor("canvas", () -> Sib.game != null);
    }

    /** Holds the key until a frame has read it, then lets it go and waits for a frame to see that. */
    static void press(int key) {
        Sib.game.keyPressed(key);
        waitFor("key " + key + " read", () -> GameCanvas.currentKeys != 0);
        Sib.game.keyReleased(key);
        waitFor("key " + key + " released", () -> GameCanvas.currentKeys == 0);
    }

    static void waitFor(String what, java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " (state " + GameCanvas.gameState + ", menu " + GameCanvas.nextState + ", " + GameCanvas.errorMessage + ")");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
