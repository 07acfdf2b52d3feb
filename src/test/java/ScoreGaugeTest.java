/*
 * Checks ScoreGauge only through its public calls: charge and gain fill the percent, decay lowers
 * it, and setCooldownForType with tickCooldown runs a timer picked by type.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ScoreGaugeTest {

	@Test
	public void gainDrainsPendingChargeAndStopsAtTheCeiling() {
		ScoreGauge gauge = new ScoreGauge();
		gauge.charge();
		gauge.gain(300);
		// One charge then gain(300) reads 5, nine gain(0) calls reach 50 and a tenth stays at 50,
		// so one charge pays out 50 over ten calls; a huge gain stops at 100.
		assertEquals(5, gauge.getPercent());
		for (int i = 0; i < 9; i++)
			gauge.gain(0);
		assertEquals(50, gauge.getPercent());
		gauge.gain(0);
		assertEquals(50, gauge.getPercent());
		gauge.gain(1000000);
		assertEquals(100, gauge.getPercent());
	}

	@Test
	public void decayFallsByTwentyPercentAndStopsAtZero() {
		ScoreGauge gauge = new ScoreGauge();
		gauge.charge();
		for (int i = 0; i < 6; i++)
			gauge.gain(0);
		gauge.decay();
		assertEquals(10, gauge.getPercent());
		gauge.decay();
		assertEquals(0, gauge.getPercent());
		gauge.decay();
		assertEquals(0, gauge.getPercent());
	}

	@Test
	public void cooldownDependsOnTypeAndTicksDownToZero() {
		ScoreGauge gauge = new ScoreGauge();
		gauge.type = 1;
		gauge.setCooldownForType();
		assertFalse(gauge.tickCooldown(20000));
		// For type 1 the timer outlasts 20000 but not 30000, and once it has run out every later
		// tick returns true.
		assertTrue(gauge.tickCooldown(10000));
		assertTrue(gauge.tickCooldown(0));

		gauge.type = 6;
		gauge.setCooldownForType();
		assertFalse(gauge.tickCooldown(14990));
		assertTrue(gauge.tickCooldown(10));

		gauge.setCooldownForType();
		gauge.type = 9;
		gauge.setCooldownForType();
		assertFalse(gauge.tickCooldown(14990));
	}
}
