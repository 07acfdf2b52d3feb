import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Runs CarMidlet in MicroEmulator inside the test JVM, as the emulator's headless start does,
 * and presses keys the way a player does. The game runs on its own thread at 100 ms a frame.
 */
public final class GameHarness {
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

	private static MIDlet midlet;
	private static NoUiDisplayComponent displayComponent;

	private GameHarness() {
	}

	/** Starts the MIDlet once per test JVM; record stores live in memory. */
	static synchronized MIDlet start() {
		if (midlet != null)
			return midlet;
		displayComponent = new NoUiDisplayComponent();
		EmulatorContext context = new EmulatorContext() {
			private final InputMethod inputMethod = new J2SEInputMethod();
			private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
			private final FontManager fontManager = new J2SEFontManager();

			public DisplayComponent getDisplayComponent() {
				return displayComponent;
			}

			public InputMethod getDeviceInputMethod() {
				return inputMethod;
			}

			public DeviceDisplay getDeviceDisplay() {
				return deviceDisplay;
			}

			public FontManager getDeviceFontManager() {
				return fontManager;
			}

			public InputStream getResourceAsStream(String name) {
				return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
			}

			public boolean platformRequest(String url) {
				return false;
			}
		};
		Common common = new Common(context);
		common.initParams(new ArrayList<String>(Arrays.asList("--rms", "memory", "--device", "org/microemu/device/large/device.xml",
				"--appclassloader", "system", "CarMidlet")),
				new DeviceEntry("Large device", null, "org/microemu/device/large/device.xml", true, false),
				J2SEDevice.class);
		common.initMIDlet(true);
		midlet = MIDletBridge.getCurrentMIDlet();
		return midlet;
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	/** Waits until the display's event queue has handled everything sent before. */
	static void drain() {
		final Object done = new Object();
		final boolean[] ran = new boolean[1];
		synchronized (done) {
			Display.getDisplay(midlet).callSerially(new Runnable() {
				public void run() {
					synchronized (done) {
						ran[0] = true;
						done.notifyAll();
					}
				}
			});
			try {
				while (!ran[0])
					done.wait(5000);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Holds a key for three frames, so that the game thread sees it, then lets it go. */
	static void press(int keyCode) {
		display().keyPressed(keyCode);
		drain();
		sleep(300);
		display().keyReleased(keyCode);
		drain();
		sleep(150);
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** The colour of one pixel of the phone's screen. */
	static int pixel(int x, int y) {
		int[] rgb = new int[1];
		displayComponent.getDisplayImage().getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xffffff;
	}

	/** Pauses and restarts the MIDlet, as an incoming call does. */
	static void interrupt() throws Exception {
		MIDletBridge.getMIDletAccess(midlet).pauseApp();
		sleep(300);
		MIDletBridge.getMIDletAccess(midlet).startApp();
		sleep(300);
	}

	static GameScreen screen() {
		return (GameScreen) field(midlet, "gameView");
	}

	/** Reads a field of the game screen, for the state that no pixel shows with blank art. */
	static Object get(String name) {
		return field(screen(), name);
	}

	/** Sets a field of the game screen, for a state that a test starts from. */
	static void set(String name, Object value) {
		try {
			Field f = GameScreen.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(screen(), value);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Calls a method of the game screen that takes no arguments, such as loadProgress. */
	static Object call(String name) {
		try {
			Method m = GameScreen.class.getDeclaredMethod(name);
			m.setAccessible(true);
			return m.invoke(screen());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static int phase() {
		return ((Integer) get("phase")).intValue();
	}

	static Object field(Object owner, String name) {
		try {
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static int intField(String name) {
		return ((Number) get(name)).intValue();
	}

	/**
	 * Drives the player's car as a player does: steers back towards the middle of the road and
	 * closes the tutorial cards (dialog 26), until the race's state leaves 3 (racing).
	 */
	static void driveRace(long timeout) {
		long end = System.currentTimeMillis() + timeout;
		int held = 0;
		while (intField("gameState") != 3 || phase() != GameConfig.SCREEN_RACE) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("the race did not start");
			sleep(100);
		}
		while (intField("gameState") == 3) {
			if (System.currentTimeMillis() > end) {
				Racer car = ((Racer[]) get("carSprites2"))[0];
				throw new AssertionError("the race did not end: lap " + car.lap + " segment " + car.segment
						+ " speed " + car.speed + " side " + car.distance + " state " + car.state + " items "
						+ car.itemFlags + " effects " + car.effectFlags + " status " + field(car, "statusFlags"));
			}
			if ((intField("dirtyFlags") & 4) == 4 && intField("screenMode") == 26) {
				sleep(1100);
				press(RIGHT_SOFT);
				continue;
			}
			int side = ((Racer[]) get("carSprites2"))[0].distance;
			int want = side < -30 ? RIGHT : side > 30 ? LEFT : 0;
			// pressed again each time, since the game drops held keys when a dialog opens
			if (want != held && held != 0)
				display().keyReleased(held);
			if (want != 0)
				display().keyPressed(want);
			held = want;
			sleep(200);
		}
		if (held != 0)
			display().keyReleased(held);
	}

	/** Starts the game, answers the music question with the given soft key, and opens the main menu. */
	static void startToMenu(int musicAnswer) {
		start();
		awaitPhase(GameConfig.SCREEN_STAY, 10000);
		press(musicAnswer);
		awaitPhase(GameConfig.SCREEN_DEMO, 3000);
		pressToLeave(GameConfig.SCREEN_DEMO);
		awaitPhase(GameConfig.SCREEN_TITLE, 3000);
		pressToLeave(GameConfig.SCREEN_TITLE);
		awaitPhase(GameConfig.SCREEN_MENU, 3000);
		settle();
	}

	/** Presses FIRE until the screen leaves the state, as a player does while it still loads. */
	static void pressToLeave(int state) {
		long end = System.currentTimeMillis() + 10000;
		while (phase() == state && System.currentTimeMillis() < end) {
			press(FIRE);
			sleep(500);
		}
	}

	/**
	 * From the main menu with no save: story mode, through its intro, to the story map. Returns how
	 * far the intro text scrolled while the intro was shown, 2 px a frame.
	 */
	static int newStoryToMap() {
		press(DOWN);
		press(FIRE);
		awaitPhase(GameConfig.SCREEN_GUIDE, 5000);
		int top = intField("scrollOffset");
		while (phase() == GameConfig.SCREEN_GUIDE) {
			settle();
			press(FIRE);
		}
		int scrolled = top - intField("scrollOffset");
		awaitPhase(GameConfig.SCREEN_MAP, 10000);
		settle();
		return scrolled;
	}

	/**
	 * From the story map, enters the task under the cursor (dialog 11, item 0) and plays it as a
	 * player does: car select, dialogue, race, results and the best-time form, until the map is
	 * back or a dialog of type stopAt opens. Returns the types of the dialogs seen on the way.
	 */
	static List<Integer> playTask(int stopAt) {
		press(FIRE);
		awaitDialog();
		press(LEFT_SOFT);
		List<Integer> dialogs = new ArrayList<Integer>();
		boolean left = false;
		long end = System.currentTimeMillis() + 600000;
		while (!left || phase() != GameConfig.SCREEN_MAP || (intField("dirtyFlags") & 4) == 4) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("no way back to the map: phase " + phase() + " dialogs " + dialogs);
			if (!left) {
				left = phase() != GameConfig.SCREEN_MAP;
				sleep(100);
				continue;
			}
			if (display().getDisplay().getCurrent() instanceof Form) {
				enterName("AB");
				continue;
			}
			boolean overlay = (intField("dirtyFlags") & 6) != 0;
			if (phase() == GameConfig.SCREEN_RACE && intField("gameState") == 3 && !overlay) {
				driveRace(end - System.currentTimeMillis());
				continue;
			}
			if ((intField("dirtyFlags") & 4) == 4) {
				awaitDialog();
				dialogs.add(Integer.valueOf(intField("screenMode")));
				if (intField("screenMode") == stopAt)
					return dialogs;
			}
			press(overlay && phase() != GameConfig.SCREEN_CAR_SELECT ? LEFT_SOFT : FIRE);
			sleep(300);
		}
		return dialogs;
	}

	/** Waits until the race's result banners are all shown, from when confirm is taken. */
	static void awaitResults() {
		int cars = ((Racer[]) get("carSprites2")).length;
		long end = System.currentTimeMillis() + 30000;
		while (intField("gearCount") < Math.min(5, cars) && System.currentTimeMillis() < end)
			sleep(100);
	}

	/** Types a name into the best-time form and confirms it. */
	static void enterName(String name) {
		Form form = (Form) get("form");
		((TextField) get("nameField")).setString(name);
		display().commandAction((Command) get("okCommand"), form);
		drain();
		sleep(300);
	}

	/** Waits until no screen animation or dialog is running, so that the screen takes keys. */
	static void settle() {
		long end = System.currentTimeMillis() + 5000;
		while (intField("dirtyFlags") != 0 && System.currentTimeMillis() < end)
			sleep(50);
		sleep(200);
	}

	/** Waits until the open dialog has grown to its full size, from when it takes keys. */
	static void awaitDialog() {
		long end = System.currentTimeMillis() + 5000;
		while (((intField("dirtyFlags") & 4) == 0 || intField("cols") != intField("boardCols"))
				&& System.currentTimeMillis() < end)
			sleep(50);
		sleep(200);
	}

	/** Waits up to timeout ms for the screen state, failing with the state it is in. */
	static void awaitPhase(int expected, long timeout) {
		long end = System.currentTimeMillis() + timeout;
		while (phase() != expected) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("phase " + phase() + ", expected " + expected);
			sleep(50);
		}
	}
}
