/*
 * Turns vibration on in the options, starts level 0 and lets the chain run off twice. The
 * emulator's device is wrapped in a proxy so vibrations can be counted. The first run-off costs a
 * life, opens the continue box and vibrates once, and replaying from that box rebuilds the chain.
 * The second time the player gives up, and cancelling the name box ends at the menu with no score
 * kept.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

public class LostLifeTest extends PhoneTest {

    @Test
    public void runOffCostsALifeAndTheContinueBoxReplaysOrGivesUp() throws Exception {
        // counts the phone's vibrations on their way to the emulator's device
        AtomicInteger vibrations = new AtomicInteger();
        Device phone = DeviceFactory.getDevice();
        // The proxy passes every call through to the real device and counts only those named
        // vibrate.
        DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(),
                new Class<?>[] {Device.class}, (proxy, method, args) -> {
                    if (method.getName().equals("vibrate")) {
                        vibrations.incrementAndGet();
                    }
                    return method.invoke(phone, args);
                }));

        waitFor("the splash", () -> game.gameState == 7);
        // From the splash: main menu, two entries down to the options, open them, down to the
        // vibration row, toggle it with 5, and go back with the right soft key.
        press('5');
        press('8');
        press('8');
        press('5');
        press('8');
        press('5');
        press(RIGHT_SOFT);
        assertEquals("vibration on", true, game.vibrationOn);
        // New game, then 5 on the map starts level 0, where the cursor still stands.
        press('5');
        press('5');
        waitFor("the chain to roll in", () -> game.playState == 1);
        fireIntoARun(2);
        fireAndSettle();

        waitFor("the chain to run off", 120000, () -> game.gameState != 0);
        assertEquals("the continue box", 3, game.gameState);
        assertEquals(4, game.lives);
        assertEquals("the phone vibrates", 1, vibrations.get());
        // 4 and 6 move between the box's two entries: 4 goes to row 1 and 6 returns to row 0,
        // where 5 replays.
        press('4');
        assertEquals(1, game.pageRow);
        press('6');
        assertEquals(0, game.pageRow);
        press('5');
        assertEquals("the level again", 0, game.gameState);
        // Replaying reloads level 0's full chain, whose ball count is entry 4 of the level's
        // layout.
        assertEquals(game.levelLayouts[0][4], game.activeBubbleCount);

        waitFor("the chain to run off again", 120000, () -> game.gameState != 0);
        assertEquals(3, game.gameState);
        assertEquals(3, game.lives);
        // 6 then 5 takes the entry that gives up instead of replaying.
        press('6');
        press('5');
        assertEquals("given up: game over", 5, game.gameState);
        waitFor("the name box", () -> display().getCurrent() == game.nameBox);
        // Cancel leaves the name box without saving, so the top score stays 0.
        display().commandAction(game.cancelCommand, game.nameBox);
        waitFor("the menu", () -> display().getCurrent() == game);
        assertEquals(6, game.gameState);
        assertEquals("nothing saved", 0, game.highScores[0]);
        assertSame(game, display().getCurrent());
    }
}
