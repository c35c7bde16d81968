import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator's display-less host, in this JVM, and presses keys on
 * the game canvas the way the phone's keypad does.
 */
final class Phone {
    /**
     * Negative codes are what the canvas receives for the directions, select and the soft keys.
     * Digit and symbol keys are pressed by their character code.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    private Phone() {
    }

    /** Starts the host on an empty record store and waits until the canvas exists. */
    static void start() throws Exception {
        // The game thread is a plain Thread here; it carries the MIDlet's context only if the
        // host's thread-local context is inherited by the threads the MIDlet starts.
        Field contexts = MIDletBridge.class.getDeclaredField("threadMIDletContexts");
        contexts.setAccessible(true);
        // Set before the host starts, so the threads the MIDlet starts later inherit its context.
        contexts.set(null, new InheritableThreadLocal<Object>());
        // The system class loader lets the tests see the very GameCanvas statics the MIDlet uses.
        // The in-memory record store starts empty on each run.
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "Sib", "--propertiesjad", "src/main/MANIFEST.MF"});
        waitFor("canvas", () -> Sib.game != null);
    }

    /** Starts, keeps the default key profile and sound on, and waits until the main menu takes keys. */
    static void mainMenu() throws Exception {
        start();
        // An empty store means no saved profile, so the game opens on the key-profile menu (11).
        waitFor("key-profile menu", () -> GameCanvas.gameState == 5 && GameCanvas.nextState == 11);
        press(SELECT);
        waitFor("sound prompt", () -> GameCanvas.gameState == 21);
        press(SELECT);
        waitForMainMenu();
    }

    static void waitForMainMenu() {
        // The main menu takes keys only once menuKeyDelay has run out, and a press before that is
        // lost.
        waitFor("main menu", () -> GameCanvas.gameState == 5 && GameCanvas.nextState == 0 && GameHud.menuKeyDelay < 0);
    }

    /** Opens the main menu's first entry and waits until the plane is in play. */
    static void newGame() throws Exception {
        mainMenu();
        press(SELECT);
        // Also waits until the script has read its first three events, so the level's start is
        // over.
        waitFor("play", () -> GameCanvas.gameState == 1 && GameCanvas.player.mode == 1 && GameCanvas.eventIndex >= 3);
    }

    /** Loads the level the way the stage-clear screen loads the next one, and waits until it is in play. */
    static void playLevel(int id) throws Exception {
        newGame();
        // Paused so these fields are written while no frame runs. levelLoadPending goes last
        // because it starts the load.
        pause();
        GameCanvas.levelId = (short) id;
        GameCanvas.nextState = 5;
        GameCanvas.levelLoading = true;
        GameCanvas.gameState = 5;
        GameCanvas.levelLoadPending = true;
        waitFor("level " + id, () -> GameCanvas.gameState == 1 && GameCanvas.levelId == id && !GameCanvas.levelLoadPending && GameCanvas.player.mode == 1 && GameCanvas.eventIndex >= 3);
    }

    /** A script enemy (kind 0) that stands still at (x, y) with the given hit points. */
    static Actor enemy(int x, int y, int hp) {
        // Only hit points (5), x (6) and y (7) are set. The other zero entries keep the enemy
        // still.
        short[] path = new short[16];
        path[5] = (short) hp;
        path[6] = (short) x;
        path[7] = (short) y;
        GameCanvas.spawnFromEvent(10100, path);
        // Matched by its own path array, so another enemy of kind 10100 is never taken for it.
        for (Actor a : GameCanvas.objectPool[0]) {
            if (!a.free && a.type == 10100 && a.path == path) {
                return a;
            }
        }
        throw new AssertionError("no enemy spawned");
    }

    /** Presses a key that ends the MIDlet, which clears the keys as it goes, and waits for the end. */
    static void exitWith(int key) {
        waitFor("keys up", () -> GameCanvas.currentKeys == 0);
        // The key is never released because the MIDlet ends and clears the keys itself.
        Sib.game.keyPressed(key);
        waitForExit();
    }

    /** Waits until the MIDlet has been destroyed and its context is gone. */
    static void waitForExit() {
        waitFor("the MIDlet to end", () -> MIDletBridge.getMIDletContext(Sib.instance) == null);
    }

    /** Draws the current screen into an image, with the game loop held while it does. */
    static Image screen() throws InterruptedException {
        Image image = Image.createImage(176, 208);
        // Setting hidden stops the game loop. The sleep and the wait let a frame already drawing
        // finish before the HUD is drawn here.
        GameCanvas.hidden = true;
        Thread.sleep(100);
        waitFor("the frame in progress", () -> !GameCanvas.rendering);
        GameHud.render(image.getGraphics());
        GameCanvas.hidden = false;
        return image;
    }

    static int rgb(Image image, int x, int y) {
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, x, y, 1, 1);
        // The mask drops the alpha byte.
        return pixel[0] & 0xFFFFFF;
    }

    /** Opens the pause menu, under which nothing moves, so a test can set the scene. */
    static void pause() {
        press(SOFT_RIGHT);
        // No frame is drawing once this holds, so a test can change state safely.
        waitFor("pause menu", () -> GameCanvas.gameState == 6 && !GameCanvas.rendering);
    }

    /** Resume, the pause menu's first row. */
    static void resume() {
        press(SELECT);
        waitFor("play", () -> GameCanvas.gameState == 1);
    }

    /** Holds the key until a frame has read it, then lets it go and waits for a frame to see that. */
    static void press(int key) {
        // A nonzero currentKeys means at least one frame has read the key.
        hold(key, () -> GameCanvas.currentKeys != 0);
    }

    /** Holds the key from a frame with no key down until the condition holds, then lets it go. */
    static void hold(int key, BooleanSupplier until) {
        // Starts from no key down, so the frame sees a new press and not a key still held.
        waitFor("keys up", () -> GameCanvas.currentKeys == 0);
        Sib.game.keyPressed(key);
        waitFor("key " + key + " held", until);
        Sib.game.keyReleased(key);
        waitFor("key " + key + " released", () -> GameCanvas.currentKeys == 0);
    }

    static void waitFor(String what, BooleanSupplier condition) {
        // 20 seconds, polled every 2 ms. A timeout reports the state, the menu and any error
        // message.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " (state " + GameCanvas.gameState + ", menu " + GameCanvas.nextState + ", " + GameCanvas.errorMessage + ")");
            }
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
