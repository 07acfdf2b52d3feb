import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StoryTest {

	@Test
	public void newGamePlaysTaskOneToItsRewardAndSavesTheProgress() throws Exception {
		GameHarness.startToMenu(GameHarness.RIGHT_SOFT);

		// with no save, the story starts with the intro, scrolled for more than a few frames, then
		// the map
		assertTrue(GameHarness.newStoryToMap() > 20);
		assertEquals(0, GameHarness.intField("coins2"));

		// the map's first point enters task 1: its dialogue and race, then the reward, lead back
		// to the map
		GameHarness.settle();
		assertTrue(GameHarness.playTask(-1).contains(Integer.valueOf(20)));
		assertEquals(1, GameHarness.intField("coins2"));
		assertTrue(GameHarness.intField("cloudOffset") > 0);

		// the save holds the next task
		GameHarness.set("coins2", Integer.valueOf(0));
		GameHarness.call("loadProgress");
		assertEquals(1, GameHarness.intField("coins2"));
	}
}
