import static org.junit.Assert.fail;

import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in headless MicroEmulator, as a phone loads it, and presses the phone's keys
 * through the emulator's display. Each test class runs in its own JVM (see the pom), since the
 * emulator keeps global state.
 */
public abstract class PhoneTest {
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;

    protected static AquaBlastDeluxeMidlet midlet;
    protected static GameScreen game;

    @BeforeClass
    public static void startPhone() throws Exception {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
            "--resizableDevice", "240", "320", "AquaBlastDeluxeMidlet"});
        waitFor("the MIDlet to build its canvas", () -> MIDletBridge.getCurrentMIDlet() != null
                && ((AquaBlastDeluxeMidlet) MIDletBridge.getCurrentMIDlet()).gameCanvas != null);
        midlet = (AquaBlastDeluxeMidlet) MIDletBridge.getCurrentMIDlet();
        game = midlet.gameCanvas;
        // the images load on their own thread; the scene objects come last
        waitFor("the images to load", () -> game.effects != null);
    }

    /** Presses and releases a key as the phone's keypad sends it. */
    protected static void press(int keyCode) {
        DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        display.keyPressed(keyCode);
        display.keyReleased(keyCode);
        pause(60);
    }

    protected static void press(char key) {
        press((int) key);
    }

    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            pause(10);
        }
    }

    protected static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
