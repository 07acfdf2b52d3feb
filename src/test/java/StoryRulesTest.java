import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.List;

import org.junit.Test;

public class StoryRulesTest {

	@Test
	public void progressMovesOnlyOnTheCurrentTaskAndWithinItsTimeLimit() throws Exception {
		GameHarness.startToMenu(GameHarness.RIGHT_SOFT);
		GameHarness.newStoryToMap();

		// with task 1 cleared, playing it again pays nothing and keeps the progress
		GameHarness.set("coins2", Integer.valueOf(1));
		assertFalse(GameHarness.playTask(-1).contains(Integer.valueOf(20)));
		assertEquals(1, GameHarness.intField("coins2"));

		// task 4's race must end within its limit; past it the task is lost: retry or map
		GameHarness.set("coins2", Integer.valueOf(3));
		GameHarness.set("currentIndex", Byte.valueOf((byte) 3));
		GameHarness.set("highlightLevel", Byte.valueOf((byte) 3));
		GameConfig.extraTable[0] = 1;
		GameHarness.settle();
		List<Integer> dialogs = GameHarness.playTask(25);
		assertEquals(Integer.valueOf(25), dialogs.get(dialogs.size() - 1));
		assertEquals(3, GameHarness.intField("coins2"));
	}
}
