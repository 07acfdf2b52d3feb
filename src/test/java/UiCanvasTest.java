/*
 * Calls UiCanvas's static helpers directly: line splitting, a bound search over
 * GameConfig.sellCosts, a five-step easing, a bounded random and a rectangle test.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UiCanvasTest {

	@Test
	public void splitLinesBreaksOnNewlineAndWidthAndLeavesASlotAfterAt() {
		// charWidth is static, so this 8 stays set for later code in the same JVM; at 8, a
		// 30-character line breaks after 25 characters.
		UiCanvas.charWidth = 8;
		assertArrayEquals(new String[] {"ab", "cd"}, UiCanvas.splitLines("ab\ncd"));
		// A line that starts with @ is followed by a null entry before the next line.
		assertArrayEquals(new String[] {"@ab", null, "cd"}, UiCanvas.splitLines("@ab\ncd"));
		String longLine = "abcdefghijklmnopqrstuvwxyz0123";
		assertArrayEquals(new String[] {longLine.substring(0, 25), longLine.substring(25)},
				UiCanvas.splitLines(longLine));
		// a last character or a blank line right after a newline, and a text that opens with one
		assertArrayEquals(new String[] {"ab", "c"}, UiCanvas.splitLines("ab\nc"));
		assertArrayEquals(new String[] {"ab", "", "cd"}, UiCanvas.splitLines("ab\n\ncd"));
		assertArrayEquals(new String[] {"", "ab"}, UiCanvas.splitLines("\nab"));
	}

	@Test
	public void indexOfBoundFindsTheFirstCostAboveTheLevel() {
		assertEquals(0, UiCanvas.indexOfBound(1));
		assertEquals(1, UiCanvas.indexOfBound(2));
		assertEquals(2, UiCanvas.indexOfBound(7));
		// A level that no cost exceeds, here 8, returns sellCosts.length rather than a negative
		// index.
		assertEquals(GameConfig.sellCosts.length, UiCanvas.indexOfBound(8));
	}

	@Test
	public void interpolateReachesTheTargetAtStepFive() {
		// Step 0 already gives 20 of the way from 0 to 100, step 3 gives 50, and from step 5 on
		// the target is held.
		assertEquals(20, UiCanvas.interpolate(0, 100, 0, 0));
		assertEquals(50, UiCanvas.interpolate(0, 100, 0, 3));
		assertEquals(100, UiCanvas.interpolate(0, 100, 0, 5));
		assertEquals(100, UiCanvas.interpolate(0, 100, 0, 9));
	}

	@Test
	public void randomInRangeStaysInsideAndAnEmptyRangeGivesMin() {
		assertEquals(3, UiCanvas.randomInRange(3, 3));
		// The upper bound is exclusive, and when max is not above min the result is min.
		assertEquals(5, UiCanvas.randomInRange(5, 2));
		for (int i = 0; i < 500; i++) {
			int value = UiCanvas.randomInRange(3, 7);
			assertTrue(value >= 3 && value < 7);
		}
	}

	@Test
	public void containsPointIncludesAllFourEdges() {
		// The arguments are the point, then the rectangle's x, y, width and height; x from 10 to
		// 15 and y from 20 to 25 count, both ends included.
		assertTrue(UiCanvas.containsPoint(10, 20, 10, 20, 5, 5));
		assertTrue(UiCanvas.containsPoint(15, 25, 10, 20, 5, 5));
		assertFalse(UiCanvas.containsPoint(9, 22, 10, 20, 5, 5));
		assertFalse(UiCanvas.containsPoint(16, 22, 10, 20, 5, 5));
		assertFalse(UiCanvas.containsPoint(12, 19, 10, 20, 5, 5));
		assertFalse(UiCanvas.containsPoint(12, 26, 10, 20, 5, 5));
	}
}
