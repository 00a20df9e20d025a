import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class AquaBlastDeluxeMidlet extends MIDlet {

	public GameScreen gameCanvas;
	
	public void startApp() {

		Displayable current = Display.getDisplay(this).getCurrent();
		// startApp also runs on resume; the canvas is built only when nothing is shown yet, so
		// resuming keeps the existing game.
		if (current == null) {
			gameCanvas = new GameScreen(this);
			Display.getDisplay(this).setCurrent(gameCanvas);
		}
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
		// the phone may end the MIDlet itself: the music and the game thread stop here too
		if (gameCanvas != null) {
			gameCanvas.stopMusic();
			gameCanvas.gameThread = null;
		}
		this.notifyDestroyed();
	}

	public void exitApplication() {
		gameCanvas.stopMusic();
		gameCanvas.gameThread = null;
		gameCanvas = null;
		destroyApp(false);
	}
}
