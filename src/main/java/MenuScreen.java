import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * The music question shown at start: the left soft key answers yes, the right soft key no. The
 * answer is left for the game thread, which waits in the music prompt state, and the game screen
 * is made current.
 */
public final class MenuScreen extends Canvas {
	public static boolean confirmed = false;
	public static boolean confirmedValue = false;

	private CarMidlet midlet;
	private GameScreen gameView;

	public MenuScreen(CarMidlet midlet, GameScreen gameView) {
		this.midlet = midlet;
		this.gameView = gameView;
		this.setFullScreenMode(true);
	}

	protected final void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(0xffffff);
		g.drawString(GameConfig.musicPrompt, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.BASELINE);
		g.drawString(GameConfig.yesLabel, 2, getHeight() - 2, Graphics.LEFT | Graphics.BOTTOM);
		g.drawString(GameConfig.noLabel, getWidth() - 2, getHeight() - 2, Graphics.RIGHT | Graphics.BOTTOM);
	}

	protected final void keyPressed(int keyCode) {
		if (keyCode == -6) {
			confirmedValue = true;
		} else if (keyCode == -7) {
			confirmedValue = false;
		} else {
			return;
		}
		confirmed = true;
		Display.getDisplay(midlet).setCurrent(gameView);
	}
}
