/**
 * Keeps a gauge in hundredths of a percent, from 0 to 10000, so getPercent gives 0 to 100. gain
 * adds a tenth of the points, for example 30 for gain(300). It also moves 500 from a pending bonus
 * that charge adds in steps of 5000, so one charge feeds ten gains. decay removes 2000 and never
 * goes below 0. A separate cooldown is set per type 0 to 6, counts down by a tenth of each elapsed
 * time, and reports true once it reaches zero.
 */
public final class ScoreGauge {
	private int gauge;
	private int pending;
	public byte type;
	private int cooldown;

	public ScoreGauge() {
		gauge = 0;
		pending = 0;
		type = 0;
		cooldown = 0;
	}

	public final void gain(int points) {
		if (pending > 0) {
			gauge += 500;
			pending -= 500;
		}
		gauge += points / 10;
		if (gauge > 10000)
			gauge = 10000;
	}

	public final int getPercent() {
		return gauge / 100;
	}

	public final void decay() {
		if (gauge != 0) {
			gauge -= 2000;
			if (gauge < 0)
				gauge = 0;
		}
	}

	public final void charge() {
		pending += 5000;
	}

	public final void reset() {
		gauge = 0;
	}

	public final void fill() {
		gauge = 10000;
	}

	public final void setCooldownForType() {
		switch (type) {
		case 0:
			cooldown = 2000;
			break;
		case 1:
			cooldown = 3000;
			break;
		case 2:
			cooldown = 2500;
			break;
		case 3:
			cooldown = 3000;
			break;
		case 4:
			cooldown = 2000;
			break;
		case 5:
			cooldown = 2000;
			break;
		case 6:
			cooldown = 1500;
			break;
		}
	}

	public final boolean tickCooldown(int dt) {
		cooldown -= dt / 10;
		if (cooldown <= 0) {
			cooldown = 0;
			return true;
		} else {
			return false;
		}
	}
}
