/*
 * Builds TaskScript objects from a task number and reads back what parsing produced for task 0,
 * then steps through its commands; a task whose setting is not a number makes the constructor
 * throw NumberFormatException.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TaskScriptTest {

	@Test
	public void taskOneIsParsedIntoItsRaceAndSpeakers() {
		TaskScript task = new TaskScript((byte) 0);
		assertEquals(5, task.getUserId(0));
		assertEquals(0, task.getFrontNum(0));
		assertArrayEquals(new int[] {1}, task.getEnemyIds(0));
		assertEquals(1, task.getMapId(0));
		assertEquals(2, task.personIds.length);
		// dialog, then the race: the second command reports the race
		assertEquals(0, task.runCommand(null));
		assertEquals(2, task.runCommand(null));
	}

	@Test(expected = NumberFormatException.class)
	public void aSettingThatIsNoNumberIsRefused() {
		new TaskScript((byte) 14);
	}
}
