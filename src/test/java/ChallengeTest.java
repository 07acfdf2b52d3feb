import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class ChallengeTest {

	private static int stage() {
		return GameHarness.intField("selectedItem2");
	}

	@Test
	public void firstStageIsClearedOnceAndSaved() throws Exception {
		GameHarness.startToMenu(GameHarness.RIGHT_SOFT);
		GameHarness.newStoryToMap();

		// the map's dialog 11, item 1: the bounty task list
		GameHarness.settle();
		GameHarness.press(GameHarness.FIRE);
		GameHarness.awaitDialog();
		GameHarness.press(GameHarness.DOWN);
		GameHarness.press(GameHarness.LEFT_SOFT);
		GameHarness.awaitPhase(GameConfig.SCREEN_TASK, 5000);
		GameHarness.settle();

		// with no row chosen yet, as the list opens, it keeps running until a key picks one
		GameHarness.set("selectedItem2", Byte.valueOf((byte) -1));
		GameHarness.sleep(300);
		GameHarness.press(GameHarness.DOWN);
		assertEquals(0, stage());

		// moves by 4 on left/right and by 1 on up/down, inside 0..29
		GameHarness.press(GameHarness.RIGHT);
		assertEquals(4, stage());
		GameHarness.press(GameHarness.UP);
		assertEquals(3, stage());
		GameHarness.press(GameHarness.LEFT);
		GameHarness.press(GameHarness.LEFT);
		assertEquals(0, stage());
		assertFalse(((boolean[]) GameHarness.get("checkedFlags"))[0]);

		// stage 1: car select, then a one-lap race against the clock
		GameHarness.press(GameHarness.FIRE);
		GameHarness.awaitPhase(GameConfig.SCREEN_CAR_SELECT, 5000);
		GameHarness.settle();
		GameHarness.press(GameHarness.FIRE);
		GameHarness.awaitPhase(GameConfig.SCREEN_RACE, 10000);
		assertEquals(2, GameHarness.intField("gameMode"));
		GameHarness.driveRace(600000);
		Racer car = ((Racer[]) GameHarness.get("carSprites2"))[0];
		assertTrue(car.getLapTime() / 100 < GameConfig.stageRuleTable[0][1]);

		// results, then the reward: the stage is marked cleared and paid once
		GameHarness.awaitResults();
		int money = GameHarness.intField("cloudOffset");
		GameHarness.press(GameHarness.FIRE);
		GameHarness.awaitDialog();
		assertEquals(20, GameHarness.intField("screenMode"));
		while (GameHarness.intField("bet") != 0)
			GameHarness.sleep(100);
		assertTrue(GameHarness.intField("cloudOffset") > money);
		GameHarness.press(GameHarness.LEFT_SOFT);
		GameHarness.awaitPhase(GameConfig.SCREEN_TASK, 10000);
		assertTrue(((boolean[]) GameHarness.get("checkedFlags"))[0]);

		// the save holds the cleared flag
		Arrays.fill((boolean[]) GameHarness.get("checkedFlags"), false);
		GameHarness.call("loadProgress");
		assertTrue(((boolean[]) GameHarness.get("checkedFlags"))[0]);
	}
}
