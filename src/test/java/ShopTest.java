/*
 * Buys a car and a part through the main menu's shop dialog, fits the part in the garage, then
 * clears the state and reloads the save. It presses keys through GameHarness and reads GameScreen
 * fields by name; key waits for the screen to settle before pressing, and answer waits for a
 * dialog to finish growing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class ShopTest {

	private static void key(int code) {
		GameHarness.settle();
		GameHarness.press(code);
	}

	private static void answer(int code) {
		GameHarness.awaitDialog();
		GameHarness.press(code);
		GameHarness.sleep(500);
	}

	private static int money() {
		// The test treats cloudOffset as the player's money, writing it directly and checking it
		// after each purchase.
		return GameHarness.intField("cloudOffset");
	}

	/** From the main menu, or from its shop dialog that a shop returns to, opens one shop. */
	private static void openShop(int item, int phase) {
		GameHarness.awaitPhase(GameConfig.SCREEN_MENU, 5000);
		// The pause gives a shop dialog that the menu returns to time to open, so the bit-4 check
		// below does not move the focus and reopen it.
		GameHarness.sleep(1500);
		if ((GameHarness.intField("dirtyFlags") & 4) == 0) {
			while (GameHarness.intField("hitCount") < 3)
				GameHarness.press(GameHarness.DOWN);
			GameHarness.press(GameHarness.FIRE);
		}
		GameHarness.awaitDialog();
		// Dialog type 3 is the shop list, and item counts DOWN presses from its first row.
		assertEquals(3, GameHarness.intField("screenMode"));
		for (int i = 0; i < item; i++)
			GameHarness.press(GameHarness.DOWN);
		GameHarness.press(GameHarness.LEFT_SOFT);
		GameHarness.awaitPhase(phase, 5000);
	}

	@Test
	public void carsAndPartsAreBoughtFittedAndKeptInTheSave() throws Exception {
		GameHarness.startToMenu(GameHarness.RIGHT_SOFT);

		// car shop: with no money the purchase is refused
		openShop(0, GameConfig.SCREEN_CAR_SHOP);
		key(GameHarness.FIRE);
		GameHarness.awaitDialog();
		assertEquals(GameConfig.notEnoughMoneyMessage, GameHarness.get("message"));
		answer(GameHarness.RIGHT_SOFT);

		// money the story would have paid
		GameHarness.set("cloudOffset", Integer.valueOf(100000));
		// The car under the cursor, whose alive flag the purchase must set.
		int car = ((byte[]) GameHarness.get("activeIds"))[0];
		key(GameHarness.FIRE);
		assertEquals(22, GameHarness.intField("screenMode"));
		answer(GameHarness.LEFT_SOFT);
		assertTrue(((boolean[]) GameHarness.get("alive"))[car]);
		assertEquals(100000 - GameConfig.unlockPriceTable[car], money());
		answer(GameHarness.RIGHT_SOFT);
		key(GameHarness.FIRE);
		GameHarness.awaitDialog();
		assertEquals(GameConfig.alreadyBoughtMessage, GameHarness.get("message"));
		answer(GameHarness.RIGHT_SOFT);
		// Right soft leaves the shop for the menu, where the next openShop looks for the shop
		// dialog.
		key(GameHarness.RIGHT_SOFT);

		// parts shop: the first part of the first category
		openShop(1, GameConfig.SCREEN_TOOL_SHOP);
		int before = money();
		key(GameHarness.FIRE);
		assertEquals(22, GameHarness.intField("screenMode"));
		answer(GameHarness.LEFT_SOFT);
		assertTrue(((boolean[][]) GameHarness.get("achieved"))[0][0]);
		assertEquals(before - GameConfig.priceTierTable[0][0], money());
		answer(GameHarness.RIGHT_SOFT);
		key(GameHarness.RIGHT_SOFT);

		// garage: fit the part to the first car only, then to all cars, then take it off
		openShop(2, GameConfig.SCREEN_GARAGE);
		key(GameHarness.FIRE);
		key(GameHarness.FIRE);
		// Two presses reach dialog 18, where DOWN picks its second option and left soft fits the
		// part to car 0 only, so slot 0 of car 0 holds part 0 and car 1 holds -1.
		assertEquals(18, GameHarness.intField("screenMode"));
		answer(GameHarness.DOWN);
		answer(GameHarness.LEFT_SOFT);
		// The array is read once, and the later asserts rely on the game editing this same object
		// rather than replacing it.
		byte[][] fitted = (byte[][]) GameHarness.get("entryRows");
		assertEquals(0, fitted[0][0]);
		assertEquals(-1, fitted[1][0]);
		answer(GameHarness.RIGHT_SOFT);
		key(GameHarness.FIRE);
		// With the part fitted, FIRE opens dialog 23 instead, and left soft takes the part off;
		// the next FIRE and left soft fit it to every car.
		assertEquals(23, GameHarness.intField("screenMode"));
		answer(GameHarness.LEFT_SOFT);
		assertEquals(-1, fitted[0][0]);
		key(GameHarness.FIRE);
		answer(GameHarness.LEFT_SOFT);
		for (int i = 0; i < fitted.length; i++)
			assertEquals(0, fitted[i][0]);

		// the save holds the money, the car, the part and the fittings
		int saved = money();
		GameHarness.set("cloudOffset", Integer.valueOf(0));
		Arrays.fill((boolean[]) GameHarness.get("alive"), false);
		for (boolean[] category : (boolean[][]) GameHarness.get("achieved"))
			Arrays.fill(category, false);
		// Clearing everything first proves that loadProgress itself restores each value and
		// rebuilds entryRows; part 1, never bought, must stay false.
		GameHarness.set("entryRows", null);
		assertTrue(((Boolean) GameHarness.call("loadProgress")).booleanValue());
		assertEquals(saved, money());
		assertTrue(((boolean[]) GameHarness.get("alive"))[car]);
		assertTrue(((boolean[][]) GameHarness.get("achieved"))[0][0]);
		assertEquals(0, ((byte[][]) GameHarness.get("entryRows"))[1][0]);
		assertFalse(((boolean[][]) GameHarness.get("achieved"))[0][1]);
	}
}
