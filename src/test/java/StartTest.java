import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest {

	private static int focus() {
		return ((Byte) GameHarness.get("hitCount")).intValue();
	}

	private static int dialog() {
		return ((Integer) GameHarness.get("dirtyFlags")).intValue() & 4;
	}

	private static void openItem(int item) {
		while (focus() < item)
			GameHarness.press(GameHarness.DOWN);
		GameHarness.press(GameHarness.FIRE);
		GameHarness.sleep(600);
		assertEquals(4, dialog());
	}

	@Test
	public void startReachesTheMainMenuWhoseDialogsOpenAndClose() throws Exception {
		GameHarness.startToMenu(GameHarness.LEFT_SOFT);
		assertTrue(GameScreen.debugMode);
		// each change of track on the way closed the player before it
		Field players = MIDletBridge.class.getDeclaredField("players");
		players.setAccessible(true);
		assertEquals(1, ((List<?>) players.get(null)).size());

		// quick race, continue, ranking, shop, more games, music, help, about, quit
		byte[] items = (byte[]) GameHarness.get("itemIndices");
		assertArrayEquals(new byte[] {0, 1, 2, 3, 8, 4, 5, 6, 7}, Arrays.copyOf(items, 9));
		GameHarness.press(GameHarness.UP);
		assertEquals(0, focus());

		// ranking: six pages, left from the first wraps to the last
		openItem(2);
		GameHarness.press(GameHarness.LEFT);
		assertEquals(5, ((Byte) GameHarness.get("helpPage")).intValue());
		GameHarness.press(GameHarness.LEFT_SOFT);
		assertEquals(0, dialog());

		// music: down switches it off, and the choice is kept
		openItem(5);
		GameHarness.press(GameHarness.DOWN);
		assertFalse(GameScreen.debugMode);
		GameHarness.press(GameHarness.LEFT_SOFT);
		assertEquals(0, dialog());
		assertFalse(GameScreen.debugMode);

		// help: four topics, scrolling stays inside the text
		openItem(6);
		GameHarness.press(GameHarness.LEFT);
		assertEquals(3, ((Byte) GameHarness.get("hoverRow")).intValue());
		for (int i = 0; i < 3; i++)
			GameHarness.press(GameHarness.DOWN);
		assertTrue(((Byte) GameHarness.get("scrollIndex")).intValue() >= 0);
		GameHarness.press(GameHarness.LEFT_SOFT);
		assertEquals(0, dialog());

		openItem(7);
		GameHarness.press(GameHarness.LEFT_SOFT);
		assertEquals(0, dialog());

		// an interruption shows the paused screen until the left soft key
		int shown = GameHarness.pixel(5, 5);
		GameHarness.interrupt();
		assertEquals(0, GameHarness.pixel(5, 5));
		GameHarness.press(GameHarness.LEFT_SOFT);
		GameHarness.sleep(300);
		assertEquals(shown, GameHarness.pixel(5, 5));

		// quit: no stays, yes goes to the exit screen
		openItem(8);
		GameHarness.press(GameHarness.DOWN);
		GameHarness.press(GameHarness.LEFT_SOFT);
		assertEquals(GameConfig.SCREEN_MENU, GameHarness.phase());
		openItem(8);
		GameHarness.press(GameHarness.LEFT_SOFT);
		GameHarness.awaitPhase(GameConfig.SCREEN_EXIT, 2000);
	}
}
