import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import javax.microedition.media.Player;

import org.junit.Test;

public class MusicTest extends PhoneTest {

    @Test
    public void musicPlaysInALevelAndStopsOnPause() {
        waitFor("the splash", () -> game.gameState == 7);
        press('5');
        press('8');
        press('8');
        press('5');
        press('5');
        press(RIGHT_SOFT);
        press('5');
        press('5');
        // This machine has no sound device: MicroEmulator's MIDI player prints that it cannot
        // open a line, but the game's player is still created and started, which is what the
        // game's code does and what is checked here.
        waitFor("a player for underwater.mid", () -> game.musicPlayer != null);
        assertEquals(0, game.gameState);
        assertEquals(Player.STARTED, game.musicPlayer.getState());
        press(RIGHT_SOFT);
        assertNotEquals("pausing stops it", Player.STARTED, game.musicPlayer.getState());
    }
}
