import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class QuickRaceTest {

	@Test
	public void quickRaceIsDrivenToTheFinishAndTheBestTimeIsSaved() throws Exception {
		GameHarness.startToMenu(GameHarness.RIGHT_SOFT);
		assertFalse(GameScreen.debugMode);

		// setup: back from its first step returns to the main menu
		GameHarness.press(GameHarness.FIRE);
		GameHarness.awaitPhase(GameConfig.SCREEN_TEAM, 3000);
		GameHarness.settle();
		GameHarness.press(GameHarness.RIGHT_SOFT);
		GameHarness.awaitPhase(GameConfig.SCREEN_MENU, 3000);
		GameHarness.settle();
		GameHarness.press(GameHarness.FIRE);
		GameHarness.awaitPhase(GameConfig.SCREEN_TEAM, 3000);
		for (int step = 0; step < 8 && GameHarness.phase() == GameConfig.SCREEN_TEAM; step++) {
			GameHarness.settle();
			GameHarness.press(GameHarness.FIRE);
		}
		GameHarness.awaitPhase(GameConfig.SCREEN_RACE, 10000);

		GameHarness.driveRace(600000);
		assertEquals(2, GameHarness.intField("gameState"));
		Racer[] cars = (Racer[]) GameHarness.get("carSprites2");
		assertTrue(cars[0].finished);
		assertEquals(Road.speed + 1, cars[0].lap);
		int place = cars[0].variant;
		assertTrue(place >= 1 && place <= cars.length);
		for (int i = 1; i < cars.length; i++)
			if (cars[i].finished)
				assertTrue(cars[i].variant != place);

		// results: once every banner is shown, confirm opens the name form for a best time
		GameHarness.awaitResults();
		GameHarness.press(GameHarness.FIRE);
		GameHarness.sleep(500);
		Display display = GameHarness.display().getDisplay();
		assertTrue(display.getCurrent() instanceof Form);
		int map = ((Road) GameHarness.get("game")).mapType;

		GameHarness.enterName("ABCDE");
		assertTrue(display.getCurrent() instanceof Alert);
		GameHarness.enterName("AB");
		assertEquals(GameHarness.screen(), display.getCurrent());
		int[][] times = (int[][]) GameHarness.get("highScores");
		assertEquals(cars[0].getLapTime(), times[map][0]);
		assertEquals(-1, times[map][1]);
		assertEquals(2, GameHarness.intField("screenMode"));

		// the table read back from the record store holds the new time and name
		GameHarness.set("highScores", null);
		GameHarness.call("loadHighScores");
		assertEquals(cars[0].getLapTime(), ((int[][]) GameHarness.get("highScores"))[map][0]);
		assertEquals("AB", ((String[][]) GameHarness.get("labels"))[map][0]);

		// closing the ranking offers race again / setup / main menu
		GameHarness.awaitDialog();
		GameHarness.press(GameHarness.LEFT_SOFT);
		GameHarness.sleep(800);
		assertEquals(24, GameHarness.intField("screenMode"));
		assertEquals(4, GameHarness.intField("dirtyFlags") & 4);

		// the roadside markers' second half ends on the road, not past its end
		Road road = (Road) GameHarness.get("game");
		short[] markers = (short[]) GameHarness.field(road, "markerPositions");
		assertTrue(markers[markers.length - 1] <= ((short[][]) GameHarness.field(road, "path")).length);

		// with the race held by the dialog: a car 30 degrees off the road advances by speed * cos 30
		cars[1].heading = (short) (road.headingAt(cars[1].segment) - 30);
		cars[1].speed = 100;
		int[] steer = new int[2];
		Method split = GameScreen.class.getDeclaredMethod("computeHeading", int[].class, int.class);
		split.setAccessible(true);
		split.invoke(GameHarness.screen(), steer, Integer.valueOf(1));
		assertEquals(100 * Road.cosine(30) >> 16, steer[1]);
	}
}
