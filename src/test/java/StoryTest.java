import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Form;

import org.junit.Test;

public class StoryTest {

	private static boolean talking() {
		return (GameHarness.intField("dirtyFlags") & 2) == 2;
	}

	private static boolean dialog() {
		return (GameHarness.intField("dirtyFlags") & 4) == 4;
	}

	@Test
	public void newGamePlaysTaskOneToItsRewardAndSavesTheProgress() throws Exception {
		GameHarness.startToMenu(GameHarness.RIGHT_SOFT);

		// with no save, the story starts with the intro, then the map
		GameHarness.newStoryToMap();
		assertEquals(0, GameHarness.intField("coins2"));

		// the map's first point enters task 1: its dialogue runs over the race
		GameHarness.settle();
		GameHarness.press(GameHarness.FIRE);
		GameHarness.awaitDialog();
		assertEquals(11, GameHarness.intField("screenMode"));
		GameHarness.press(GameHarness.LEFT_SOFT);
		GameHarness.awaitPhase(GameConfig.SCREEN_RACE, 10000);
		while (GameHarness.intField("gameState") != 3) {
			if (talking() || dialog())
				GameHarness.press(GameHarness.LEFT_SOFT);
			GameHarness.sleep(300);
		}
		GameHarness.driveRace(600000);

		// results, the dialogue after the race and the reward lead back to the map
		long end = System.currentTimeMillis() + 60000;
		while (GameHarness.phase() != GameConfig.SCREEN_MAP) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("no way back to the map: phase " + GameHarness.phase() + " screen "
						+ GameHarness.intField("screenMode") + " flags " + GameHarness.intField("dirtyFlags") + " race "
						+ GameHarness.intField("gameState") + " banners " + GameHarness.intField("gearCount"));
			if (GameHarness.display().getDisplay().getCurrent() instanceof Form) {
				GameHarness.enterName("AB");
				continue;
			}
			if (dialog())
				GameHarness.awaitDialog();
			GameHarness.press(talking() || dialog() ? GameHarness.LEFT_SOFT : GameHarness.FIRE);
			GameHarness.sleep(300);
		}
		assertEquals(1, GameHarness.intField("coins2"));
		assertTrue(GameHarness.intField("cloudOffset") > 0);

		// the save holds the next task
		Field next = GameScreen.class.getDeclaredField("coins2");
		next.setAccessible(true);
		next.setInt(GameHarness.screen(), 0);
		Method load = GameScreen.class.getDeclaredMethod("loadProgress");
		load.setAccessible(true);
		load.invoke(GameHarness.screen());
		assertEquals(1, GameHarness.intField("coins2"));
	}
}
