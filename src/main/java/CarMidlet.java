/*
 * Runs the MIDlet lifecycle. The first startApp builds the game screen and shows a menu screen
 * that is handed that game screen. Later starts only notify the game screen, and pauseApp forwards
 * the pause to it.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class CarMidlet extends MIDlet {
	private static Display display;
	private GameScreen gameView;
	private MenuScreen screen;
	private static boolean started = false;

	public CarMidlet() {
		started = false;
	}

	protected void startApp() {
		// The static flag keeps a resumed MIDlet from building new screens, while showNotify still
		// runs on every start.
		if (!started) {
			gameView = new GameScreen(this);
			display = Display.getDisplay(this);
			started = true;
			screen = new MenuScreen(this, gameView);
			display.setCurrent(screen);
		}
		gameView.showNotify();
	}

	protected void pauseApp() {
		if (gameView == null)
			return;
		gameView.hideNotify();
	}

	protected void destroyApp(boolean unconditional) {
		gameView = null;
		System.gc();
		notifyDestroyed();
	}

	public final void quit() {
		System.gc();
		destroyApp(true);
		notifyDestroyed();
	}
}
