import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.rms.RecordStore;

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
    /** The screen that the canvas shows when it is built. */
    protected static byte firstState;

    @BeforeClass
    public static void startPhone() throws Exception {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
            "--resizableDevice", "240", "320", "AquaBlastDeluxeMidlet"});
        waitFor("the MIDlet to build its canvas", () -> MIDletBridge.getCurrentMIDlet() != null
                && ((AquaBlastDeluxeMidlet) MIDletBridge.getCurrentMIDlet()).gameCanvas != null);
        midlet = (AquaBlastDeluxeMidlet) MIDletBridge.getCurrentMIDlet();
        game = midlet.gameCanvas;
        firstState = game.gameState;
        // the images load on their own thread; the scene objects come last
        waitFor("the images to load", () -> game.effects != null);
    }

    private static DisplayAccess display;

    /** The MIDlet's display, kept: once the MIDlet has ended, the emulator no longer hands it out. */
    protected static DisplayAccess display() {
        if (display == null) {
            display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        }
        return display;
    }

    /** Presses and releases a key as the phone's keypad sends it, and waits until it is handled. */
    protected static void press(int keyCode) {
        display().keyPressed(keyCode);
        display().keyReleased(keyCode);
        // the keys go through the emulator's event queue: this runs after them
        CountDownLatch handled = new CountDownLatch(1);
        display().getDisplay().callSerially(handled::countDown);
        try {
            handled.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        pause(20);
    }

    protected static void press(char key) {
        press((int) key);
    }

    protected static void hold(char key, long millis) {
        display().keyPressed(key);
        pause(millis);
        display().keyReleased(key);
        pause(60);
    }

    /** From the splash: the main menu, a new game, and level 0 until its chain has rolled in. */
    protected static void startLevelZero() {
        waitFor("the splash", () -> game.gameState == 7);
        press('5');
        press('5');
        press('5');
        waitFor("the chain to roll in", () -> game.gameState == 0 && game.playState == 1);
    }

    /** Holds 4 or 6 until the shooter stands at x (within its 10-pixel step). */
    protected static void moveShooterTo(int x) {
        int key = x < game.shooterX ? '4' : '6';
        display().keyPressed(key);
        waitFor("the shooter to reach " + x, () -> key == '4' ? game.shooterX <= x + 5 : game.shooterX >= x - 5);
        display().keyReleased(key);
        pause(60);
    }

    /** The index of the ball that the next shot meets, or -1: the lowest one about to cross its column. */
    protected static int ballAboveShooter() {
        int x = game.shooterX + 16;
        int best = -1;
        Point tail = game.bubbles[game.activeBubbleCount - 1];
        if (tail.segment == 0 && tail.distance < 24) {
            return -1; // the shot waits until the tail has rolled in
        }
        for (int i = 0; i < game.activeBubbleCount; i++) {
            Point b = game.bubbles[i];
            // the shot climbs 12 pixels a frame while the ball rolls on a step a frame
            double frames = (GameScreen.screenHeight - 42 - b.y) / 12.0;
            double ahead = b.x + frames * Math.cos(Math.toRadians(game.angles[Math.min(b.segment, game.angles.length - 1)]));
            if (b.segment > 0 && frames > 0 && Math.abs(ahead - x) <= 4 && (best < 0 || b.y > game.bubbles[best].y)) {
                best = i;
            }
        }
        return best;
    }

    protected static int count(int colour) {
        int n = 0;
        for (int i = 0; i < game.activeBubbleCount; i++) {
            n += game.bubbleColors[i] == colour ? 1 : 0;
        }
        return n;
    }

    /** Colours the chain so that only balls from..to take the given colour. */
    protected static void paintChain(int colour, int from, int to) {
        for (int i = 0; i < game.activeBubbleCount; i++) {
            game.bubbleColors[i] = i >= from && i <= to ? colour : (colour + 1 + i % 2) % 5;
        }
    }

    /** Colours the balls around where the next shot lands like the shot, and fires: a run. */
    protected static void fireIntoARun(int around) {
        waitFor("a ball above the shooter", () -> ballAboveShooter() >= 0);
        int hit = ballAboveShooter();
        int from = Math.max(0, Math.min(hit - around, game.activeBubbleCount - 1 - 2 * around));
        paintChain(game.currentColor, from, from + 2 * around);
        press('5');
    }

    /**
     * Makes a run that lifts the score past the threshold, and catches the bonus that falls,
     * taken to be of the given kind, with the shooter.
     */
    protected static void catchBonus(int kind) {
        int shooter = game.shooterX;
        fireIntoARun(3);
        waitFor("a bonus to fall", () -> game.bonusFalling);
        game.bonusType = (byte) kind;
        moveShooterTo(Math.max(0, game.bonusX - 10));
        waitFor("the catch", () -> !game.bonusFalling);
        assertEquals("caught", kind, game.caughtBonus);
        moveShooterTo(shooter);
    }

    /** Once every ball has rolled onto the path, colours the whole chain like the shot and fires. */
    protected static void clearTheChain() {
        waitFor("the whole chain on the path", 30000,
                () -> game.playState == 1 && game.bubbles[game.activeBubbleCount - 1].segment > 0);
        if (ballAboveShooter() < 0) {
            Point lowest = game.bubbles[0];
            for (int i = 0; i < game.activeBubbleCount; i++) {
                lowest = game.bubbles[i].y > lowest.y ? game.bubbles[i] : lowest;
            }
            moveShooterTo(lowest.x - 16);
        }
        paintChain(game.currentColor, 0, game.activeBubbleCount);
        press('5');
    }

    /** Fires and waits until the shot and what it set off are over. */
    protected static void fireAndSettle() {
        press('5');
        waitFor("the shot to settle", () -> !game.shotFlying && game.playState == 1
                && !game.blastShowing || game.gameState != 0);
    }

    /** How far ball i has come along the path, in steps. */
    protected static int progress(int i) {
        int steps = game.bubbles[i].distance;
        for (int s = 0; s < game.bubbles[i].segment; s++) {
            steps += game.segmentLengths[s];
        }
        return steps;
    }

    protected static byte[] record(String store, int id) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(store, false);
        try {
            return rs.getRecord(id);
        } finally {
            rs.closeRecordStore();
        }
    }

    /** Calls one of GameScreen's own private methods, for the tests of its rules. */
    protected static Object call(String name, Object... args) throws Exception {
        for (Method m : GameScreen.class.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(game, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    protected static void waitFor(String what, BooleanSupplier condition) {
        waitFor(what, 15000, condition);
    }

    protected static void waitFor(String what, long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            pause(5);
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
