/*
 * Models one car in a race. It holds the car's stats, steering and brake input, lateral position,
 * progress along the track in segments of 155 sub-units, item inventory, and the timers and frame
 * counters behind its visual effects. The per-tick methods steer, advance, update, accelerate,
 * addNitroGain, tickTimers and tickPose change this state, and draw reads it later; advance
 * reports pickups, hazards, laps and the finish to the owning GameScreen. A pickup goes from
 * pendingItem into a two-slot queue and is fired by applyItem; tickTimers later hands any delayed
 * result to the targeted racer through rival. Several static fields, the floating-number timers
 * among them, are shared by every instance and are reset when any racer is constructed or reset.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Racer {
	/**
	 * Owning screen. It supplies the HUD counters in digits, score changes and sprite-group
	 * drawing, and its game field answers track queries such as barriers, hazards, slope and path
	 * length.
	 */
	private GameScreen game = null;
	/**
	 * Racer targeted by the last applyItem call. tickTimers delivers the delayed effect to it when
	 * a projectile animation ends and then sets it back to null; draw reads its screenX and
	 * screenY to aim projectiles.
	 */
	private Racer rival = null;
	/**
	 * Pose state. 0 means none; otherwise GameConfig.skillTable[state - 1] supplies the pose
	 * frames. State 1 also lowers the speed cap, state 6 wins collisions, and states 2 and 4
	 * change pickup rolls.
	 */
	public byte state = 0;
	private byte poseFrame = 0;
	private byte wheelFrame = 0;
	/**
	 * Stats copied from GameConfig.carSpecTable, plus upgrades once reloadStats runs. Index 0 sets
	 * the top speed, 1 the reduced cap, 2 the turn rate and 4 acceleration and nitro gain; 3 and 5
	 * are compared in collisions.
	 */
	private short[] baseStats = null;
	/**
	 * Temporary additions to every stat, raised by addBonus and zeroed by clearBonus, so baseStats
	 * stays untouched.
	 */
	private short[] bonusStats = null;
	public byte carType;
	private byte statsIndex;
	public boolean finished = false;
	private boolean isPlayer;
	public int segment;
	/**
	 * Lateral position across the road, not distance travelled. steer subtracts its shift from it
	 * and clamps it against the road edges, and collidesWith compares it between cars.
	 */
	public int distance;
	public byte lap = 0;
	/**
	 * Race clock. accelerate adds delta / 10 per call; the value is recorded at the finish and
	 * used by getRacePosition and the status-4 expiry.
	 */
	private int lapTime = 0;
	/**
	 * Row of GameConfig.spoilerTable drawn as the second marker above a non-player car.
	 */
	public byte variant = 0;
	/**
	 * Screen position from the last draw call, with bounce already subtracted; other racers aim
	 * their projectiles and beams at it.
	 */
	public short screenX = 0;
	public short screenY = 0;
	/**
	 * Offset of the bump sprite from the car, set by collidesWith according to where the contact
	 * happened.
	 */
	private byte[] shadowOffset = new byte[2];
	/**
	 * Static, so one set serves every racer: six floating-number slots, -1 when idle. A hazard hit
	 * starts the first free slot at 0, and the player's update raises it by 7 until it passes 40.
	 */
	private static byte[] sparkTimers = new byte[6];
	/**
	 * Static label timer, and the item type shown with it, after the player banks an item; both
	 * are advanced like sparkTimers and return to -1 together.
	 */
	private static byte skidTimer = 0;
	private static byte skidColor = 0;
	/**
	 * Upgrade level per part, -1 meaning none; reloadStats adds the matching
	 * GameConfig.upgradeTable row to baseStats.
	 */
	private byte[] upgradeLevels = new byte[7];
	public int speed = 0;
	/**
	 * Subtracted from the speed cap in accelerate; setHandicap keeps it within -100 to 200.
	 */
	private int handicap = 0;
	/**
	 * Pending sideways push from a side collision, added in steps of 80 by shiftSide and drained
	 * 20 per steer call into the lateral shift.
	 */
	private int sideSlide = 0;
	private int sideOffset = 0;
	/**
	 * Nitro meter from 0 to 10000; getScore reports it divided by 100, so 0 to 100.
	 */
	private int nitro = 0;
	/**
	 * Nitro still to be credited; addNitroGain moves 500 of it into nitro per call.
	 */
	private int nitroPending = 0;
	/**
	 * Set by applySteer when a steering direction is newly pressed, so update restarts the hold
	 * timer and the skid frames.
	 */
	private boolean steerChanged = false;
	/**
	 * lapTime at the last resetNitro; accelerate clears status 4 once lapTime is more than 500
	 * past it.
	 */
	private int boostStartTime = 0;
	/**
	 * Accumulates delta / 10 in addNitroGain; each time it passes 100, nitro gains a step.
	 */
	private int lapTimer = 0;
	/**
	 * 0, 1 or 2 depending on how long a steering direction has been held; draw uses steerDir + 4
	 * as the sprite row, so rows 4 to 6.
	 */
	private byte steerDir;
	/**
	 * Flips between 0 and 1 on every update; drawCar uses it to alternate the wheel transform.
	 */
	private byte frameToggle = 0;
	/**
	 * Animation counters, each -1 while its animation is not running; each one indexes its own row
	 * of animLengths or another frame table.
	 */
	private byte spinAnim = -1;
	private byte spinRightTimer = -1;
	private byte spinLeftTimer = -1;
	private byte bumpTimer = -1;
	private byte leftSkidFrame = -1;
	private byte rightSkidFrame = -1;
	private byte trailFrame = -1;
	public byte hitAnimFrame = -1;
	private byte finishFrame = -1;
	/**
	 * Progress inside the current segment, from 0 to 155; advance carries whole segments out of
	 * it.
	 */
	private int subDistance = 0;
	/**
	 * Input bits: 2 and 4 are the two steering directions (2 turns the heading up and draws the
	 * car mirrored), 8 is the brake, and pressing 1 clears steering in applySteer.
	 */
	public byte inputFlags;
	/**
	 * Status bits: 1 and 2 are set while the car is pressed against either road edge; 4 starts the
	 * spin and caps speed until accelerate clears it.
	 */
	private byte statusFlags;
	/**
	 * Heading in degrees, kept within 0 to 360 and within 30 degrees of the target heading by
	 * update.
	 */
	public short heading = 0;
	/**
	 * System time when the current steering hold began, 0 while no hold is being timed.
	 */
	private long steerStartMs;
	/**
	 * Two item slots of {type, count}. Slot 1 is the one applyItem fires; slot 0 is the reserve
	 * promoted when slot 1 runs out. A type of -1 marks an empty slot.
	 */
	public byte[][] itemQueue = new byte[2][2];
	/**
	 * {type, count} picked up at a barrier but not yet moved into itemQueue; -1 when nothing is
	 * pending.
	 */
	public byte[] pendingItem = new byte[2];
	/**
	 * Static screen position of the player at its last pickup.
	 */
	private static short[] pendingSound = new short[2];
	/**
	 * Effect bits tied to effectTimers: bit 1 to timer 0, bit 2 to timer 1 and bit 4 to timer 4.
	 * Bit 1 also shields the car from the stop and bounce effects.
	 */
	public byte itemFlags = 0;
	/**
	 * Bits 1, 4 and 16 are projectile animations aimed at rival. Bits 2 and 128 stop the car, bit
	 * 8 halves its speed cap, and bits 32 and 64 play overlays.
	 */
	public byte effectFlags = 0;
	/**
	 * Five countdowns, set by setTimer and lowered by delta in tickTimers, which clears the linked
	 * flag when one reaches zero.
	 */
	public short[] effectTimers = new short[5];
	/**
	 * Frame counters for the item and effect animations, indices 0 to 10 as used in tickTimers and
	 * draw.
	 */
	private byte[] animFrames = new byte[11];
	/**
	 * Upward draw offset in pixels. While bouncing is true, tickTimers holds speed at 0 and moves
	 * bounce up and then down until it is back at 0.
	 */
	private byte bounce = 0;
	private boolean bouncing = false;
	/**
	 * For the player, shows the spark overlay and cycles sparkFrame while positive. Set to 1000 by
	 * triggerBoost, or when another racer's item targets the player.
	 */
	private short boostTimer = 0;
	private byte sparkFrame = 0;
	/**
	 * Countdown started at 2000 by a lane hit; while it is positive the speed cap drops and the
	 * spin animation runs.
	 */
	private short hitTimer = 0;
	/**
	 * Per car type, seven {x, y, width, height} regions of the body image. Row 0 is straight
	 * ahead, rows 1 to 3 are progressively smaller, and rows 4 to 6 are the steering poses. Empty
	 * entries hold no rows, so any lookup for those car types throws an index exception.
	 */
	private static byte[][][] spriteSizes = new byte[][][] {
			{ { 0, 0, 54, 23 }, { 108, 0, 44, 18 }, { 108, 18, 32, 13 }, { 108, 31, 22, 10 }, { 54, 0, 54, 23 }, { 0, 23, 49, 23 }, { 49, 23, 48, 24 } },
			{ { 0, 0, 56, 24 }, { 108, 0, 46, 19 }, { 108, 19, 34, 15 }, { 108, 34, 24, 9 }, { 56, 0, 52, 25 }, { 0, 25, 47, 26 }, { 47, 25, 46, 26 } },
			{ { 0, 0, 55, 27 }, { 110, 0, 46, 22 }, { 110, 22, 34, 17 }, { 110, 39, 24, 11 }, { 56, 1, 54, 27 }, { 0, 27, 48, 27 }, { 48, 28, 48, 26 } },
			{},
			{ { 0, 0, 54, 26 }, { 108, 0, 44, 21 }, { 108, 21, 32, 15 }, { 108, 36, 22, 11 }, { 54, 0, 54, 26 }, { 0, 26, 53, 26 }, { 53, 26, 53, 26 } },
			{ { 0, 0, 58, 24 }, { 114, 0, 46, 19 }, { 114, 19, 36, 14 }, { 114, 33, 24, 10 }, { 58, 0, 56, 25 }, { 0, 25, 50, 25 }, { 50, 25, 48, 25 } },
			{},
			{ { 0, 0, 54, 25 }, { 105, 0, 44, 20 }, { 105, 20, 32, 14 }, { 105, 34, 22, 10 }, { 54, 0, 51, 25 }, { 0, 25, 51, 25 }, { 51, 25, 47, 25 } },
			{ { 0, 1, 52, 25 }, { 102, 1, 42, 20 }, { 102, 22, 32, 15 }, { 102, 37, 22, 10 }, { 52, 1, 50, 25 }, { 0, 27, 49, 25 }, { 49, 26, 49, 24 } },
			{},
			{ { 0, 0, 56, 28 }, { 110, 0, 46, 22 }, { 110, 22, 34, 17 }, { 110, 39, 24, 11 }, { 56, 0, 54, 28 }, { 0, 28, 50, 28 }, { 50, 28, 48, 29 } },
			{ { 0, 0, 52, 26 }, { 102, 1, 42, 20 }, { 102, 22, 32, 15 }, { 102, 37, 22, 10 }, { 52, 1, 49, 26 }, { 0, 27, 48, 27 }, { 49, 27, 48, 27 } },
			{},
			{ { 0, 0, 58, 23 }, { 115, 0, 46, 18 }, { 115, 18, 36, 14 }, { 115, 32, 24, 9 }, { 58, 0, 57, 23 }, { 0, 23, 52, 23 }, { 52, 23, 47, 23 } },
			{ { 0, 0, 54, 27 }, { 107, 0, 44, 21 }, { 109, 21, 32, 17 }, { 109, 38, 22, 11 }, { 54, 0, 53, 27 }, { 0, 27, 54, 28 }, { 54, 27, 55, 27 } },
			{},
			{ { 0, 0, 54, 24 }, { 106, 0, 44, 19 }, { 106, 19, 32, 15 }, { 106, 34, 22, 9 }, { 54, 0, 52, 24 }, { 0, 24, 52, 24 }, { 52, 24, 52, 24 } },
			{ { 0, 0, 52, 28 }, { 99, 0, 42, 22 }, { 99, 22, 32, 17 }, { 99, 39, 22, 11 }, { 52, 0, 47, 28 }, { 0, 28, 47, 28 }, { 47, 28, 46, 28 } },
			{},
			{ { 0, 0, 56, 28 }, { 107, 0, 46, 23 }, { 107, 23, 34, 17 }, { 107, 40, 24, 11 }, { 56, 0, 51, 28 }, { 0, 28, 49, 27 }, { 49, 28, 47, 27 } },
			{},
			{},
			{},
			{},
			{ { 0, 0, 52, 25 }, { 100, 0, 42, 20 }, { 100, 20, 32, 15 }, { 100, 35, 20, 10 }, { 52, 0, 48, 25 }, { 0, 25, 46, 25 }, { 46, 25, 43, 23 } } };
	/**
	 * Per car type and sprite row, four {x, y} offsets of the wheel parts from the body region's
	 * top-left corner, used by drawCar and for placing skids in draw.
	 */
	private static byte[][][][] spriteOffsets = new byte[][][][] {
			{ { { 22, 5 }, { 6, 9 }, { 22, 5 }, { 36, 9 } }, { { 19, 3 }, { 5, 6 }, { 19, 3 }, { 29, 6 } }, { { 14, 2 }, { 4, 5 }, { 14, 2 }, { 21, 5 } },
					{ { 9, 2 }, { 3, 3 }, { 9, 2 }, { 13, 3 } }, { { 27, 2 }, { 7, 8 }, { 37, 2 }, { 35, 9 } }, { { 21, 3 }, { 3, 8 }, { 34, 2 }, { 28, 10 } },
					{ { 24, 4 }, { 6, 7 }, { 36, 3 }, { 25, 10 } } },
			{ { { 25, 4 }, { 6, 9 }, { 25, 4 }, { 38, 9 } }, { { 21, 4 }, { 5, 7 }, { 21, 4 }, { 31, 7 } }, { { 15, 3 }, { 3, 7 }, { 15, 3 }, { 23, 7 } },
					{ { 10, 1 }, { 3, 3 }, { 10, 1 }, { 15, 3 } }, { { 28, 4 }, { 6, 8 }, { 28, 4 }, { 33, 10 } }, { { 37, 3 }, { 5, 8 }, { 37, 3 }, { 25, 10 } },
					{ { 36, 2 }, { 2, 8 }, { 36, 2 }, { 27, 11 } } },
			{ { { 20, 5 }, { 4, 15 }, { 20, 5 }, { 38, 15 } }, { { 18, 7 }, { 4, 11 }, { 18, 7 }, { 30, 11 } }, { { 11, 6 }, { 2, 9 }, { 11, 6 }, { 22, 9 } },
					{ { 9, 3 }, { 2, 5 }, { 9, 3 }, { 14, 5 } }, { { 23, 8 }, { 3, 14 }, { 37, 3 }, { 36, 15 } }, { { 20, 6 }, { 3, 12 }, { 37, 3 }, { 34, 15 } },
					{ { 25, 5 }, { 3, 11 }, { 39, 3 }, { 28, 15 } } },
			{},
			{ { { 20, 5 }, { 4, 15 }, { 20, 5 }, { 38, 15 } }, { { 18, 7 }, { 4, 11 }, { 18, 7 }, { 30, 11 } }, { { 11, 6 }, { 2, 9 }, { 11, 6 }, { 22, 9 } },
					{ { 9, 3 }, { 2, 5 }, { 9, 3 }, { 14, 5 } }, { { 23, 8 }, { 3, 14 }, { 38, 5 }, { 36, 15 } }, { { 20, 6 }, { 3, 12 }, { 42, 4 }, { 34, 15 } },
					{ { 25, 5 }, { 3, 11 }, { 41, 4 }, { 28, 15 } } },
			{ { { 20, 5 }, { 7, 11 }, { 20, 5 }, { 39, 11 } }, { { 18, 7 }, { 5, 8 }, { 18, 7 }, { 31, 8 } }, { { 11, 6 }, { 4, 7 }, { 11, 6 }, { 24, 7 } },
					{ { 9, 3 }, { 3, 4 }, { 9, 3 }, { 15, 4 } }, { { 23, 8 }, { 6, 9 }, { 23, 8 }, { 35, 12 } }, { { 20, 6 }, { 4, 8 }, { 35, 3 }, { 31, 12 } },
					{ { 25, 5 }, { 1, 9 }, { 36, 4 }, { 26, 12 } } },
			{},
			{ { { 20, 5 }, { 5, 11 }, { 20, 5 }, { 37, 11 } }, { { 18, 7 }, { 4, 9 }, { 18, 7 }, { 30, 9 } }, { { 11, 6 }, { 2, 6 }, { 11, 6 }, { 22, 6 } },
					{ { 9, 3 }, { 2, 4 }, { 9, 3 }, { 14, 4 } }, { { 23, 8 }, { 4, 10 }, { 23, 8 }, { 34, 11 } }, { { 20, 6 }, { 3, 9 }, { 39, 6 }, { 30, 12 } },
					{ { 25, 5 }, { 1, 9 }, { 37, 4 }, { 26, 12 } } },
			{ { { 20, 5 }, { 5, 11 }, { 20, 5 }, { 37, 11 } }, { { 18, 7 }, { 4, 9 }, { 18, 7 }, { 30, 9 } }, { { 11, 6 }, { 2, 6 }, { 11, 6 }, { 22, 6 } },
					{ { 9, 3 }, { 2, 4 }, { 9, 3 }, { 14, 4 } }, { { 23, 8 }, { 4, 10 }, { 23, 8 }, { 34, 11 } }, { { 20, 6 }, { 3, 9 }, { 39, 6 }, { 30, 12 } },
					{ { 25, 5 }, { 1, 9 }, { 37, 4 }, { 26, 12 } } },
			{},
			{ { { 20, 5 }, { 6, 14 }, { 20, 5 }, { 38, 14 } }, { { 18, 7 }, { 5, 11 }, { 18, 7 }, { 31, 11 } }, { { 11, 6 }, { 3, 9 }, { 11, 6 }, { 23, 9 } },
					{ { 9, 3 }, { 3, 5 }, { 9, 3 }, { 15, 5 } }, { { 23, 8 }, { 7, 14 }, { 23, 8 }, { 34, 16 } }, { { 20, 6 }, { 4, 13 }, { 40, 7 }, { 28, 14 } },
					{ { 25, 5 }, { 3, 11 }, { 37, 5 }, { 28, 14 } } },
			{ { { 20, 5 }, { 5, 13 }, { 20, 5 }, { 35, 13 } }, { { 18, 7 }, { 4, 9 }, { 18, 7 }, { 28, 9 } }, { { 11, 6 }, { 3, 8 }, { 11, 6 }, { 21, 8 } },
					{ { 9, 3 }, { 3, 4 }, { 9, 3 }, { 13, 4 } }, { { 23, 8 }, { 3, 11 }, { 23, 8 }, { 31, 14 } }, { { 20, 6 }, { 3, 12 }, { 36, 4 }, { 30, 15 } },
					{ { 25, 5 }, { 3, 12 }, { 39, 5 }, { 28, 15 } } },
			{},
			{ { { 20, 5 }, { 7, 10 }, { 20, 5 }, { 39, 10 } }, { { 18, 7 }, { 5, 6 }, { 18, 7 }, { 32, 6 } }, { { 11, 6 }, { 4, 6 }, { 11, 6 }, { 24, 6 } },
					{ { 9, 3 }, { 4, 3 }, { 9, 3 }, { 16, 3 } }, { { 23, 8 }, { 5, 9 }, { 23, 8 }, { 36, 10 } }, { { 20, 6 }, { 4, 7 }, { 40, 3 }, { 31, 9 } },
					{ { 25, 5 }, { 2, 7 }, { 38, 4 }, { 24, 11 } } },
			{ { { 20, 5 }, { 4, 15 }, { 20, 5 }, { 38, 15 } }, { { 18, 7 }, { 4, 11 }, { 18, 7 }, { 30, 11 } }, { { 11, 6 }, { 2, 9 }, { 11, 6 }, { 22, 9 } },
					{ { 9, 3 }, { 2, 5 }, { 9, 3 }, { 14, 5 } }, { { 23, 8 }, { 3, 14 }, { 23, 8 }, { 36, 15 } }, { { 20, 6 }, { 3, 12 }, { 43, 6 }, { 34, 15 } },
					{ { 25, 5 }, { 3, 11 }, { 41, 5 }, { 28, 15 } } },
			{},
			{ { { 20, 5 }, { 4, 12 }, { 20, 5 }, { 38, 12 } }, { { 18, 7 }, { 4, 8 }, { 18, 7 }, { 30, 8 } }, { { 11, 6 }, { 2, 7 }, { 11, 6 }, { 22, 7 } },
					{ { 9, 3 }, { 2, 3 }, { 9, 3 }, { 14, 3 } }, { { 23, 8 }, { 3, 11 }, { 23, 8 }, { 36, 12 } }, { { 20, 6 }, { 3, 9 }, { 43, 6 }, { 34, 12 } },
					{ { 25, 5 }, { 3, 8 }, { 41, 5 }, { 28, 13 } } },
			{ { { 20, 5 }, { 4, 15 }, { 20, 5 }, { 36, 15 } }, { { 18, 7 }, { 4, 11 }, { 18, 7 }, { 30, 11 } }, { { 11, 6 }, { 2, 9 }, { 11, 6 }, { 22, 9 } },
					{ { 9, 3 }, { 2, 5 }, { 9, 3 }, { 14, 5 } }, { { 23, 8 }, { 2, 13 }, { 23, 8 }, { 31, 16 } }, { { 20, 6 }, { 3, 13 }, { 37, 8 }, { 30, 17 } },
					{ { 25, 5 }, { 0, 13 }, { 36, 7 }, { 25, 16 } } },
			{},
			{ { { 20, 5 }, { 7, 15 }, { 20, 5 }, { 37, 15 } }, { { 18, 7 }, { 6, 11 }, { 18, 7 }, { 30, 11 } }, { { 11, 6 }, { 4, 9 }, { 11, 6 }, { 22, 9 } },
					{ { 9, 3 }, { 4, 5 }, { 9, 3 }, { 14, 5 } }, { { 23, 8 }, { 5, 12 }, { 35, 6 }, { 33, 14 } }, { { 20, 6 }, { 5, 12 }, { 36, 6 }, { 30, 14 } },
					{ { 25, 5 }, { 4, 9 }, { 35, 3 }, { 27, 13 } } },
			{},
			{},
			{},
			{},
			{ { { 20, 5 }, { 5, 12 }, { 20, 5 }, { 35, 12 } }, { { 18, 7 }, { 4, 10 }, { 18, 7 }, { 28, 10 } }, { { 11, 6 }, { 3, 7 }, { 11, 6 }, { 21, 7 } },
					{ { 9, 3 }, { 2, 5 }, { 9, 3 }, { 12, 5 } }, { { 23, 8 }, { 2, 11 }, { 32, 5 }, { 30, 13 } }, { { 20, 6 }, { 3, 11 }, { 34, 5 }, { 28, 14 } },
					{ { 25, 5 }, { 5, 8 }, { 34, 3 }, { 27, 11 } } } };
	/**
	 * {x, y, width, height} regions of the wheel parts in the parts image.
	 */
	private static byte[][] partSprites = new byte[][] { { 0, 0, 12, 16 }, { 0, 17, 10, 14 }, { 0, 32, 8, 10 }, { 9, 32, 6, 8 }, { 16, 32, 5, 6 }, { 13, 0, 13, 16 },
			{ 27, 0, 14, 16 }, { 11, 17, 10, 14 }, { 22, 17, 11, 14 } };
	/**
	 * Per sprite row, the partSprites index of each of the four wheels.
	 */
	private static final byte[][] partIndex = new byte[][] { { 1, 0, 1, 0 }, { 2, 1, 2, 1 }, { 3, 2, 3, 2 }, { 4, 3, 4, 3 }, { 1, 0, 1, 0 }, { 7, 5, 7, 5 },
			{ 8, 6, 8, 6 } };
	/**
	 * Regions of the item image used by the trail and hit animations.
	 */
	private static final short[][] itemSprites = new short[][] { { 0, 0, 37, 20 }, { 40, 0, 39, 20 }, { 80, 0, 38, 20 }, { 0, 20, 46, 14 }, { 47, 23, 45, 14 }, { 98, 24, 32, 12 },
			{ 119, 1, 27, 17 }, { 132, 21, 18, 17 } };
	/**
	 * Regions of the effect image: 0 to 3 for the spin overlays at the wheels, 4 to 7 for the spin
	 * halves behind the car, and 8 and 9 for the overlay above the roof.
	 */
	private static final byte[][] effectSprites = new byte[][] { { 0, 0, 25, 24 }, { 26, 0, 23, 26 }, { 49, 0, 30, 20 }, { 80, 0, 29, 21 }, { 0, 27, 42, 31 }, { 44, 23, 57, 44 },
			{ 0, 67, 72, 49 }, { 75, 67, 47, 47 }, { 1, 118, 52, 16 }, { 55, 116, 52, 19 } };
	/**
	 * Regions for the edge-contact skids, picked through animLengths[0].
	 */
	private static final byte[][] leftSkidSprites = new byte[][] { { 0, 0, 29, 48 }, { 29, 0, 42, 48 }, { 75, 0, 45, 48 } };
	/**
	 * Regions for the steering skids, picked through animLengths[2].
	 */
	private static final byte[][] rightSkidSprites = new byte[][] { { 0, 0, 29, 14 }, { 27, 3, 33, 17 }, { 9, 20, 30, 19 }, { 39, 20, 31, 23 } };
	/**
	 * Bump regions. Only the first two carry an anchor pair after their size, and draw reads
	 * anchors only for those frames, centring the others.
	 */
	private static final byte[][] trailSprites = new byte[][] { { 0, 0, 57, 41, 28, 18 }, { 59, 0, 86, 48, 39, 26 }, { 1, 44, 56, 28 }, { 57, 49, 76, 36 } };
	/**
	 * Frame sequences. Their lengths bound the counters (row 0 edge skids, 1 bump, 2 steering
	 * skids, 3 spin, 5 trail, 6 hit) and their values pick sprite regions; -1 in row 5 means no
	 * sprite that frame.
	 */
	private static final byte[][] animLengths = new byte[][] { { 0, 1, 2 }, { 0, 0, 1, 2, 3 }, { 0, 1, 2, 3 }, { 0, 1, 2, 3 }, { 18, 18, 18, 19, 19, 20, 20 },
			{ 0, 1, 2, 0, 3, 3, 4, 5, 6, 7, -1, -1 }, { 0, 1, 2 } };

	/**
	 * Copies the car's base stats without upgrades, so reloadStats must run before upgrades count.
	 * Null upgrades mean no part is upgraded; otherwise the array needs at least seven entries.
	 * Clearing the static timers here clears them for every racer already created.
	 */
	public Racer(byte carType, boolean isPlayer, byte[] upgrades, GameScreen game, byte statsIndex) {
		this.game = game;
		this.carType = carType;
		this.statsIndex = statsIndex;
		baseStats = new short[7];
		bonusStats = new short[7];
		for (int i = 0; i < baseStats.length; i++) {
			baseStats[i] = GameConfig.carSpecTable[this.statsIndex][i];
		}
		this.isPlayer = isPlayer;
		for (int i = 0; i < upgradeLevels.length; i++) {
			if (upgrades == null) {
				upgradeLevels[i] = -1;
			} else {
				upgradeLevels[i] = upgrades[i];
			}
		}
		for (int i = 0; i < itemQueue.length; i++) {
			for (int j = 0; j < itemQueue[i].length; j++) {
				itemQueue[i][j] = -1;
			}
		}
		for (int i = 0; i < pendingItem.length; i++) {
			pendingItem[i] = -1;
		}
		for (int i = 0; i < sparkTimers.length; i++) {
			sparkTimers[i] = -1;
		}
		skidTimer = -1;
		skidColor = -1;
	}

	/**
	 * Effective value of stat j: base plus bonus.
	 */
	private int totalStat(int j) {
		return baseStats[j] + bonusStats[j];
	}

	/**
	 * Timer 3 runs for 10000 delta units; every other timer runs for 5000.
	 */
	private void setTimer(byte i) {
		int duration = 10000;
		if (i != 3) {
			duration = 5000;
		}
		effectTimers[i] = (short) duration;
	}

	/**
	 * Records a steering or brake press and returns steerDir to 0. steerChanged stays true unless
	 * the same direction is already held, so holding a direction keeps update's hold timer
	 * running. Opposite directions cancel: pressing 2 while 4 is held leaves only 2, and pressing
	 * 1 clears whichever steering bit is set, checking 4 first. Example: inputFlags 4 with flag 2
	 * gives 6, then 2, with steerChanged true.
	 */
	public final void applySteer(byte flag) {
		this.steerChanged = true;
		if ((this.inputFlags & 4) == 4 && flag == 4) {
			this.steerChanged = false;
		}
		if ((this.inputFlags & 2) == 2 && flag == 2) {
			this.steerChanged = false;
		}
		this.steerDir = 0;
		this.inputFlags |= flag;
		if (flag == 1 && (this.inputFlags & 4) == 4) {
			this.inputFlags ^= 4;
		} else if (flag == 1 && (this.inputFlags & 2) == 2) {
			this.inputFlags ^= 2;
		} else if (flag == 2 && (this.inputFlags & 4) == 4) {
			this.inputFlags ^= 4;
		} else if (flag == 4 && (this.inputFlags & 2) == 2) {
			this.inputFlags ^= 2;
		}

	}

	/**
	 * Clears only the brake bit; the argument plays no part.
	 */
	public final void clearBrake(byte flag) {
		if ((this.inputFlags & 8) == 8) {
			this.inputFlags ^= 8;
		}
	}

	public final boolean isBraking() {
		return (this.inputFlags & 8) == 8;
	}

	/**
	 * Bit 4 restarts the spin at frame 0. Touching edge 2 while bit 2 is held moves distance down
	 * by 2, and touching edge 1 while bit 4 is held moves it up by 2; both moves step the car away
	 * from the edge it touched.
	 */
	public final void addStatus(byte flag) {
		this.statusFlags |= flag;
		if (flag == 4) {
			this.spinAnim = 0;
		}
		if (flag == 2 && (this.inputFlags & 2) == 2) {
			--this.distance;
			--this.distance;
		}
		if (flag == 1 && (this.inputFlags & 4) == 4) {
			++this.distance;
			++this.distance;
		}
	}

	private void clearStatus(byte flag) {
		if ((this.statusFlags & flag) == flag) {
			this.statusFlags ^= flag;
		}
	}

	public final int getDistance() {
		return this.distance;
	}

	/**
	 * Directions 0 and 1 change sideOffset and directions 2 and 3 change sideSlide, always by 80;
	 * the amount argument does not change the step. Because steer drains sideSlide by 20 per call,
	 * one push spreads over four steer calls.
	 */
	private void shiftSide(int direction, int amount) {
		switch (direction) {
			case 0:
				this.sideOffset += 80;
				break;
			case 1:
				this.sideOffset -= 80;
				break;
			case 2:
				this.sideSlide -= 80;
				break;
			case 3:
				this.sideSlide += 80;
		}
	}

	public final byte getLap() {
		return this.lap;
	}

	/**
	 * Partial reset. Only when the car is moving does speed drop by a twentieth of stat 0 and
	 * input clear; nitro loses 200; both are floored at 0. Status, animation and effect flags are
	 * cleared, while position, lap and items are kept. Example: stat 0 of 400 costs 20 speed.
	 */
	public final void resetRound() {
		this.statusFlags = 0;
		if (this.speed != 0) {
			this.speed -= this.totalStat(0) / 20;
			this.inputFlags = 0;
			if (this.speed < 0) {
				this.speed = 0;
			}
		}

		if (this.nitro != 0) {
			this.nitro -= 200;
			if (this.nitro < 0) {
				this.nitro = 0;
			}
		}

		this.state = 0;
		this.spinAnim = this.spinRightTimer = this.spinLeftTimer = this.bumpTimer = this.leftSkidFrame = this.finishFrame = this.rightSkidFrame = this.trailFrame = this.hitAnimFrame = -1;
		this.sideSlide = 0;
		this.sideOffset = this.itemFlags = this.effectFlags = 0;
	}

	public final int getScore() {
		return this.nitro / 100;
	}

	public final boolean isInvulnerable() {
		return (this.statusFlags & 4) == 4;
	}

	/**
	 * Empties the nitro meter, restarts the nitro clock, and moves the status-4 reference time to
	 * the current lapTime.
	 */
	public final void resetNitro() {
		this.nitro = 0;
		this.boostStartTime = this.lapTime;
		this.lapTimer = 0;
	}

	/**
	 * Full reset for a new race: items, animation counters, timers, position, lap and clock. Speed
	 * restarts at 1, rival is dropped, and the static timers reset for every racer.
	 */
	public final void resetAll() {
		for (int row = 0; row < this.itemQueue.length; ++row) {
			for (int col = 0; col < this.itemQueue[row].length; ++col) {
				this.itemQueue[row][col] = -1;
			}
		}

		for (int i = 0; i < this.pendingItem.length; ++i) {
			this.pendingItem[i] = -1;
		}

		for (int i = 0; i < this.animFrames.length; ++i) {
			this.animFrames[i] = 0;
		}

		this.resetNitro();
		this.statusFlags = 0;
		this.bounce = 0;
		this.bouncing = false;
		this.boostTimer = 0;
		this.subDistance = 0;
		this.finished = false;
		this.itemFlags = 0;
		this.effectFlags = 0;
		this.state = 0;
		this.spinAnim = this.spinRightTimer = this.spinLeftTimer = this.bumpTimer = -1;

		for (int i = 0; i < sparkTimers.length; ++i) {
			sparkTimers[i] = -1;
		}

		skidTimer = -1;
		skidColor = -1;
		this.leftSkidFrame = this.finishFrame = this.rightSkidFrame = this.trailFrame = this.hitAnimFrame = -1;
		this.frameToggle = 0;
		this.speed = 1;
		this.boostStartTime = 0;
		this.lapTimer = 0;
		this.distance = 0;
		this.lap = 0;
		this.lapTime = 0;
		this.hitTimer = 0;
		this.rival = null;
	}

	public final int getHeading() {
		return this.heading;
	}

	/**
	 * Applies one tick of lateral movement. sideSlide gives up 20 of its remaining push into
	 * shift, distance moves by -shift, and the car is clamped so its row-0 width stays inside plus
	 * or minus halfWidth. Example: halfWidth 100 and width 54 keep distance within -46 to 46.
	 * Touching an edge sets status 2 or 1 and starts that edge's skid once, counting it in
	 * digits[2] for the player; leaving both edges clears the statuses and skids.
	 */
	public final void steer(int shift, int halfWidth) {
		if (this.sideSlide < 0) {
			this.sideSlide += 20;
			shift -= 20;
		}

		if (this.sideSlide > 0) {
			this.sideSlide -= 20;
			shift += 20;
		}

		this.distance -= shift;
		if (this.distance + spriteSizes[this.carType][0][2] >= halfWidth) {
			this.distance = halfWidth - spriteSizes[this.carType][0][2];
			this.addStatus((byte) 2);
			if (this.spinRightTimer == -1) {
				this.spinRightTimer = 0;
				if (this.isPlayer) {
					++this.game.digits[2];
				}
			}
		} else if (this.distance - spriteSizes[this.carType][0][2] <= -halfWidth) {
			this.distance = -halfWidth + spriteSizes[this.carType][0][2];
			this.addStatus((byte) 1);
			if (this.spinLeftTimer == -1) {
				this.spinLeftTimer = 0;
				if (this.isPlayer) {
					++this.game.digits[2];
				}
			}
		} else {
			this.clearStatus((byte) 2);
			this.clearStatus((byte) 1);
			this.spinLeftTimer = this.spinRightTimer = -1;
		}

	}

	public final int getLapTime() {
		return this.lapTime;
	}

	/**
	 * Moves the car forward by step sub-units and handles each segment entered, so one large step
	 * can cross several. Example: subDistance 150 plus step 320 gives 470, which enters three
	 * segments and leaves 5. Each new segment checks barrier pickups, player hazards and lane
	 * hits, and wrapping past segmentCount counts a lap.
	 */
	public final void advance(int step, int segmentCount, byte racerIndex) {
		this.subDistance += step;

		// 155 sub-units make up one track segment
		while (this.subDistance > 155) {
			++this.segment;
			// A barrier yields a pickup only when nothing is pending; tryHitBarrier is also told
			// whether the reserve queue slot is filled.
			if (this.game.game.tryHitBarrier(this.segment, this.distance, spriteSizes[this.carType][0][2], this.itemQueue[0][0] != -1) && this.pendingItem[0] == -1) {
				// Item type is the first k whose GameConfig.purchaseCosts entry is above the roll,
				// or 0 if none is; state 4 raises the lowest possible roll to 45.
				int minRoll = 0;
				if (this.state == 4) {
					minRoll = 45;
				}

				int roll = UiCanvas.randomInRange(minRoll, 100);
				byte itemType = 0;

				for (int k = 0; k < GameConfig.purchaseCosts.length; ++k) {
					if (roll < GameConfig.purchaseCosts[k]) {
						itemType = (byte) k;
						break;
					}
				}

				this.pendingItem[0] = itemType;
				// Count roll: fixed at 40 for types whose nitroTable flag is 1, 99 in state 2,
				// otherwise random. The count is k + 1 for the first nameCosts entry above the
				// roll, or 0 if none is.
				if (GameConfig.nitroTable[this.pendingItem[0]][1] == 1) {
					roll = 40;
				} else if (this.state == 2) {
					roll = 99;
				} else {
					roll = UiCanvas.randomInRange(0, 100);
				}

				byte itemCount = 0;

				for (int k = 0; k < GameConfig.nameCosts.length; ++k) {
					if (roll < GameConfig.nameCosts[k]) {
						itemCount = (byte) (k + 1);
						break;
					}
				}

				this.pendingItem[1] = itemCount;
				// Other racers bank the item at once. The player keeps it pending and records its
				// screen position, so moveItemToQueue must be called later to bank it.
				if (!this.isPlayer) {
					this.moveItemToQueue();
				} else {
					pendingSound[0] = this.screenX;
					pendingSound[1] = this.screenY;
				}
			}

			// Hazards count only for the player: mode 2 tallies them in digits[3], other modes add
			// 10 to the score. A floating number starts in the first free shared slot, or none
			// starts if all six are busy.
			if (this.isPlayer && this.game.game.hitHazard(this.lap, this.segment, this.distance, spriteSizes[this.carType][0][2])) {
				if (this.game.gameMode == 2) {
					++this.game.digits[3];
				} else {
					this.game.changeScore(10);
				}

				for (int k = 0; k < sparkTimers.length; ++k) {
					if (sparkTimers[k] == -1) {
						sparkTimers[k] = 0;
						break;
					}
				}
			}

			// A lane hit starts the 2000-unit hit timer, which lowers the speed cap, and the spin
			// animation.
			if (this.game.game.checkLaneHit(this.segment, this.distance, spriteSizes[this.carType][0][2])) {
				this.hitTimer = 2000;
				this.spinAnim = 0;
			}

			this.subDistance -= 155;
			// Wrapping the segment counts a lap, and the race ends for this car once lap exceeds
			// Road.speed. The finish is recorded once, with lapTime; later wraps still count laps.
			if (this.segment >= segmentCount) {
				this.segment %= segmentCount;
				++this.lap;
				if (this.lap > Road.speed) {
					if (!this.finished) {
						this.finished = true;
						this.game.addQueueItem(racerIndex, this.lapTime);
					}

					// For the player, finishing sorts the result queue and calls game.start, and
					// the loop stops with any remaining subDistance left unprocessed.
					if (this.isPlayer) {
						this.game.sortQueue();
						this.game.start();
						break;
					}
				} else if (this.isPlayer) {
					// Before the finish, each new lap number is passed to GameScreen.keyState.
					GameScreen.keyState = this.lap;
				}
			}
		}

	}

	/**
	 * Rebuilds baseStats from the car table and adds each upgraded part's row of {stat index,
	 * amount} pairs. Example: a row {0, 30, 4, 10} adds 30 to stat 0 and 10 to stat 4. Bonus stats
	 * are left alone.
	 */
	public final void reloadStats() {
		for (int i = 0; i < this.baseStats.length; ++i) {
			this.baseStats[i] = GameConfig.carSpecTable[this.statsIndex][i];
		}

		for (int part = 0; part < this.upgradeLevels.length; ++part) {
			if (this.upgradeLevels[part] != -1) {
				for (int k = 0; k < GameConfig.upgradeTable[part][this.upgradeLevels[part]].length; k += 2) {
					short[] stats = this.baseStats;
					int statIndex = GameConfig.upgradeTable[part][this.upgradeLevels[part]][k];
					stats[statIndex] += GameConfig.upgradeTable[part][this.upgradeLevels[part]][k + 1];
				}
			}
		}

	}

	/**
	 * Adds amount to all seven bonus stats; calls stack until clearBonus.
	 */
	public final void addBonus(int amount) {
		for (int i = 0; i < this.bonusStats.length; ++i) {
			this.bonusStats[i] += amount;
		}

	}

	public final void clearBonus() {
		for (int i = 0; i < this.bonusStats.length; ++i) {
			this.bonusStats[i] = 0;
		}

	}

	/**
	 * Uses the row-1 sprite width, which is narrower than the row-0 width that steer uses for the
	 * road edges.
	 */
	private int getCollisionWidth() {
		return spriteSizes[this.carType][1][2];
	}

	/**
	 * Per-tick steering and animation. While steering, the heading turns by 3 + stat2 / 25 degrees
	 * (stat 2 of 150 gives 9), and the hold time picks steerDir. The heading is then kept within
	 * 30 degrees of targetHeading, and for the player the animation counters step.
	 */
	public final void update(int targetHeading) {
		int turnRate = 3 + this.totalStat(2) / 25;
		// A newly pressed direction restarts the hold timer and stops both steering skids.
		if (this.steerChanged) {
			this.steerChanged = false;
			this.steerStartMs = 0L;
			this.rightSkidFrame = this.leftSkidFrame = -1;
		}
		// The first tick of a hold records the time and starts that direction's skid; after 600 ms
		// steerDir becomes 1, and after 800 ms it becomes 2.
		if ((this.inputFlags & 2) == 2) {
			if (this.steerStartMs == 0L) {
				this.steerStartMs = System.currentTimeMillis();
				this.rightSkidFrame = 0;
			} else {
				long elapsed;
				if ((elapsed = System.currentTimeMillis() - this.steerStartMs) > 800L) {
					this.steerDir = 2;
				} else if (elapsed > 600L) {
					this.steerDir = 1;
				}
			}
			this.heading += turnRate;
			// Heading wraps only once it exceeds 360, so 360 itself can be held.
			if (this.heading > 360) {
				this.heading -= 360;
			}
			this.leftSkidFrame = -1;
		} else if ((this.inputFlags & 4) == 4) {
			if (this.steerStartMs == 0L) {
				this.steerStartMs = System.currentTimeMillis();
				this.leftSkidFrame = 0;
			} else {
				long elapsed;
				if ((elapsed = System.currentTimeMillis() - this.steerStartMs) > 800L) {
					this.steerDir = 2;
				} else if (elapsed > 600L) {
					this.steerDir = 1;
				}
			}
			this.heading -= turnRate;
			if (this.heading < 0) {
				this.heading += 360;
			}
			this.rightSkidFrame = -1;
		}

		// targetHeading is shifted by 360 so its difference from heading lies within -180 to 180
		// before clamping. Example: target 10 with heading 350 becomes 370, a difference of 20, so
		// no clamp; target 100 with heading 20 sets heading to 70.
		if (targetHeading - this.heading < -180) {
			targetHeading += 360;
		} else if (targetHeading - this.heading > 180) {
			targetHeading -= 360;
		}

		if (targetHeading - this.heading > 30) {
			this.heading = (short) (targetHeading - 30);
		} else if (targetHeading - this.heading < -30 && targetHeading - this.heading > -180) {
			this.heading = (short) (targetHeading + 30);
		}

		++this.frameToggle;
		this.frameToggle = (byte) (this.frameToggle % 2);
		// Only the player's counters advance here; other racers' counters do not move in update.
		if (this.isPlayer) {
			if (this.spinAnim != -1) {
				++this.spinAnim;
				if (this.spinAnim >= animLengths[3].length) {
					this.spinAnim = 0;
				}
			}

			if (this.spinRightTimer != -1) {
				++this.spinRightTimer;
				if (this.spinRightTimer >= animLengths[0].length) {
					this.spinRightTimer = 0;
				}
			}

			if (this.spinLeftTimer != -1) {
				++this.spinLeftTimer;
				if (this.spinLeftTimer >= animLengths[0].length) {
					this.spinLeftTimer = 0;
				}
			}

			// The bump plays once over its five frames and then returns to -1, unlike the looping
			// spin and skid counters.
			if (this.bumpTimer != -1) {
				++this.bumpTimer;
				if (this.bumpTimer >= animLengths[1].length) {
					this.bumpTimer = -1;
				}
			}

			if (this.isPlayer) {
				// Each active shared slot rises by 7 per player tick and frees itself after
				// passing 40, which takes six ticks from 0 (ending at 42).
				for (int i = 0; i < sparkTimers.length; ++i) {
					if (sparkTimers[i] != -1) {
						sparkTimers[i] = (byte) (sparkTimers[i] + 7);
						if (sparkTimers[i] > 40) {
							sparkTimers[i] = -1;
						}
					}
				}
			}

			if (skidTimer != -1) {
				skidTimer = (byte) (skidTimer + 7);
				if (skidTimer > 40) {
					skidTimer = -1;
					skidColor = -1;
				}
			}

			if (this.leftSkidFrame != -1) {
				++this.leftSkidFrame;
				if (this.leftSkidFrame >= animLengths[2].length) {
					this.leftSkidFrame = 0;
				}
			}

			if (this.rightSkidFrame != -1) {
				++this.rightSkidFrame;
				if (this.rightSkidFrame >= animLengths[2].length) {
					this.rightSkidFrame = 0;
				}
			}

			if (this.trailFrame != -1) {
				++this.trailFrame;
				if (this.trailFrame >= animLengths[5].length) {
					this.trailFrame = 0;
				}
			}

			// The finish animation runs once through GameConfig.bodyShapeTable and then stops.
			if (this.finishFrame >= 0) {
				++this.finishFrame;
				if (this.finishFrame >= GameConfig.bodyShapeTable.length) {
					this.finishFrame = -1;
				}
			}

		}
	}

	/**
	 * Advances every timer and effect by delta. An expiring effect timer clears its flag. A
	 * projectile effect started by applyItem hands its result to rival when its animation ends. A
	 * stun effect ends by setting bouncing, so the car rises and falls with speed held at 0.
	 */
	public final void tickTimers(int delta) {
		for (int i = 0; i < this.effectTimers.length; ++i) {
			// Timers already at 0 are not lowered; any timer at or below 0 is clamped to 0 and
			// clears its linked flag on every call.
			if (this.effectTimers[i] != 0) {
				short[] timers = this.effectTimers;
				timers[i] -= delta;
			}

			if (this.effectTimers[i] <= 0) {
				this.effectTimers[i] = 0;
				if (i == 0 && (this.itemFlags & 1) == 1) {
					this.itemFlags ^= 1;
				} else if (i == 1 && (this.itemFlags & 2) == 2) {
					this.itemFlags ^= 2;
				} else if (i == 2 && (this.effectFlags & 8) == 8) {
					this.effectFlags ^= 8;
				} else if (i == 3 && (this.effectFlags & 32) == 32) {
					this.effectFlags ^= 32;
				} else if (i == 4 && (this.itemFlags & 4) == 4) {
					this.itemFlags ^= 4;
				}
			}
		}

		// While below 11, bounce climbs by 5; otherwise it drops by 25, ending at 0. Example from
		// 35: 35, 10, 15, then -10, which is clamped to 0, and bouncing stops.
		if (this.bouncing && this.bounce != 0) {
			this.speed = 0;
			if (this.bounce < 11) {
				this.bounce += 5;
			} else {
				this.bounce -= 25;
			}

			if (this.bounce <= 0) {
				this.bounce = 0;
				this.bouncing = false;
			}
		}

		if ((this.itemFlags & 1) == 1) {
			++this.animFrames[0];
			if (this.animFrames[0] >= GameConfig.opponentStatTable[0].length) {
				this.animFrames[0] = 0;
			}
		}

		// While effect 2 plays, bounce grows by 5 per tick unless itemFlags bit 1 shields the car.
		// When the sequence ends, the flag clears and bouncing lets the block above bring the car
		// down.
		if ((this.effectFlags & 2) == 2) {
			++this.animFrames[4];
			if ((this.itemFlags & 1) != 1) {
				this.bounce += 5;
			}

			if (this.animFrames[4] >= GameConfig.opponentSkillTable[1].length) {
				this.animFrames[4] = -1;
				this.effectFlags ^= 2;
				this.bouncing = true;
			}
		}

		if ((this.itemFlags & 2) == 2) {
			++this.animFrames[1];
			if (this.animFrames[1] >= GameConfig.opponentStatTable[1].length) {
				this.animFrames[1] = 0;
			}
		}

		if ((this.itemFlags & 4) == 4) {
			++this.animFrames[2];
			if (this.animFrames[2] >= GameConfig.opponentSkillTable[0].length) {
				this.animFrames[2] = 0;
			}
		}

		// A projectile effect advances only while rival is set. When its sequence ends it lands on
		// rival unless rival has itemFlags bit 1, and rival is dropped.
		if ((this.effectFlags & 1) == 1 && this.rival != null) {
			++this.animFrames[3];
			if (this.animFrames[3] >= GameConfig.opponentStatTable[2].length) {
				this.animFrames[3] = -1;
				this.effectFlags ^= 1;
				if ((this.rival.itemFlags & 1) != 1) {
					this.rival.effectFlags |= 2;
					this.rival.animFrames[4] = 0;
				}

				this.rival = null;
			}
		}

		// Lands as effect 8 with a 5000 timer, which halves the rival's speed cap, unless rival
		// has itemFlags bit 8 or bit 1.
		if ((this.effectFlags & 4) == 4 && this.rival != null) {
			++this.animFrames[5];
			if (this.animFrames[5] >= GameConfig.opponentStatTable[3].length) {
				this.animFrames[5] = -1;
				this.effectFlags ^= 4;
				if ((this.rival.itemFlags & 8) != 8 && (this.rival.itemFlags & 1) != 1) {
					this.rival.effectFlags |= 8;
					this.rival.setTimer((byte) 2);
				}
				this.rival = null;
			}
		}

		if ((this.effectFlags & 8) == 8) {
			++this.animFrames[6];
			if (this.animFrames[6] >= GameConfig.opponentSkillTable[2].length) {
				this.animFrames[6] = 0;
			}
		}

		// Lands as effect 32 with the 10000 timer, unless rival has itemFlags bit 32 or bit 1.
		if ((this.effectFlags & 16) == 16 && this.rival != null) {
			++this.animFrames[7];
			if (this.animFrames[7] >= GameConfig.opponentStatTable[4].length) {
				this.animFrames[7] = -1;
				this.effectFlags ^= 16;
				if ((this.rival.itemFlags & 32) != 32 && (this.rival.itemFlags & 1) != 1) {
					this.rival.effectFlags |= 32;
					this.rival.setTimer((byte) 3);
				}

				this.rival = null;
			}
		}

		if ((this.effectFlags & 32) == 32) {
			++this.animFrames[8];
			if (this.animFrames[8] >= GameConfig.opponentSkillTable[3].length) {
				this.animFrames[8] = 0;
			}
		}

		// Plays once, then calls markIdleCars with this racer.
		if ((this.effectFlags & 64) == 64) {
			++this.animFrames[9];
			if (this.animFrames[9] >= GameConfig.opponentStatTable[5].length) {
				this.animFrames[9] = 0;
				this.effectFlags ^= 64;
				this.game.markIdleCars(this);
			}
		}

		// Plays once, then starts a 35-pixel bounce unless the car is shielded.
		if ((this.effectFlags & 128) == 128) {
			++this.animFrames[10];
			if (this.animFrames[10] >= GameConfig.opponentSkillTable[4].length) {
				this.animFrames[10] = 0;
				this.effectFlags ^= 128;
				if ((this.itemFlags & 1) != 1) {
					this.bounce = 35;
					this.bouncing = true;
				}
			}
		}

		// Boost sparks animate only for the player, cycling through four frames.
		if (this.isPlayer && this.boostTimer > 0) {
			++this.sparkFrame;
			this.sparkFrame = (byte) (this.sparkFrame % 4);
			this.boostTimer -= delta;
			if (this.boostTimer < 0) {
				this.boostTimer = 0;
			}
		}

		// When the hit timer expires the spin stops, unless status 4 still keeps it running.
		if (this.hitTimer > 0) {
			this.hitTimer -= delta;
			if (this.hitTimer <= 0) {
				this.hitTimer = 0;
				if ((this.statusFlags & 4) != 4) {
					this.spinAnim = -1;
				}
			}
		}

	}

	/**
	 * Speed cap is half of stat 0. It is replaced by stat 1 while spinning, in state 1, while hit,
	 * or with itemFlags bit 2, and then halved by effect 8. Example: stat 0 of 400 gives 200, or
	 * 100 with effect 8.
	 */
	public final int getSpeedLimit() {
		int limit = this.totalStat(0) >> 1;
		if ((this.statusFlags & 4) == 4 || (this.itemFlags & 2) == 2 || this.state == 1 || this.hitTimer > 0) {
			limit = this.totalStat(1);
		}

		if ((this.effectFlags & 8) == 8) {
			limit /= 2;
		}

		return limit;
	}

	/**
	 * Moves speed toward the cap, doing nothing unless delta is positive, and advances lapTime.
	 * The cap loses handicap but stays at least 50; it then drops to 0 while a stun or bounce runs
	 * on an unshielded car.
	 */
	public final void accelerate(int delta) {
		if (delta > 0) {
			this.lapTime += delta / 10;
			int limit;
			if ((limit = this.getSpeedLimit() - this.handicap) < 50) {
				limit = 50;
			}

			// Status 4 ends 500 lapTime units after boostStartTime; the spin keeps going while
			// hitTimer is still positive.
			if ((this.statusFlags & 4) == 4 && this.lapTime - this.boostStartTime > 500) {
				this.boostStartTime = 0;
				this.clearStatus((byte) 4);
				if (this.hitTimer <= 0) {
					this.spinAnim = -1;
				}
			}

			if (((this.effectFlags & 2) == 2 || (this.effectFlags & 128) == 128 || this.bounce != 0) && (this.itemFlags & 1) != 1) {
				limit = 0;
			}
			// Free driving (no brake, not against an edge): above the cap, speed falls by a
			// twenty-fifth, or snaps to the cap when closer than that. Example: speed 300 with cap
			// 200 becomes 288; speed 205 becomes 200.
			if ((this.inputFlags & 8) != 8 && (this.statusFlags & 1) != 1 && (this.statusFlags & 2) != 2) {
				if (this.speed > limit) {
					if (this.speed - limit < this.speed / 5 / 5) {
						this.speed = limit;
					} else {
						this.speed -= this.speed / 5 / 5;
					}
				} else {
					// Gain is 20, plus (stat4 - 300) / 20 when stat 4 is above 300, then scaled by
					// cap / 1000 and clipped at the cap. Example: stat 4 of 500 with cap 200 gives
					// 30 * 200 / 1000 = 6 per call.
					int gain;
					// The trail starts when speed is under half the cap. It stops only when speed
					// is above half the cap and the trail is on its last frame, so a started loop
					// always runs to its end.
					if (this.speed < limit / 2 && this.trailFrame == -1) {
						this.trailFrame = 0;
					} else if (this.speed > limit / 2 && this.trailFrame == animLengths[5].length - 1) {
						this.trailFrame = -1;
					}
					if (this.totalStat(4) - 300 > 0) {
						gain = 20 + (this.totalStat(4) - 300) / 20;
					} else {
						gain = 20;
					}
					gain = gain * limit / 1000;
					if (gain + this.speed > limit) {
						gain = limit - this.speed;
					}
					this.speed += gain;
				}
			} else {
				// Braking or against an edge: the trail starts only when the brake is the only
				// input bit, and stops when not braking. Speed drops by a twenty-fifth (at least
				// 1, floored at 0) when braking or at half the cap or more; below half the cap on
				// an edge, speed holds.
				if (this.inputFlags == 8 && this.trailFrame == -1) {
					this.trailFrame = 0;
				} else if ((this.inputFlags & 8) != 8) {
					this.trailFrame = -1;
				}

				if (this.speed >= limit / 2 || (this.inputFlags & 8) == 8) {
					if (this.speed / 5 / 5 <= 0) {
						--this.speed;
					} else {
						this.speed -= this.speed / 5 / 5;
					}

					if (this.speed < 0) {
						this.speed = 0;
					}
				}
			}

		}
	}

	/**
	 * nitroPending flows in at 500 per call, capped at 10000; the pending amount still falls by
	 * 500 when the cap cuts the gain. Every 100 units of delta / 10, nitro gains 300 plus 3 *
	 * ((stat4 - 300) / 30), with at most one step per call. Example: stat 4 of 600 gives 330.
	 */
	public final void addNitroGain(int delta) {
		int bonus;
		if (this.nitroPending > 0) {
			this.nitro += 500;
			this.nitroPending -= 500;
			if (this.nitro > 10000) {
				this.nitro = 10000;
			}
		}

		this.lapTimer += delta / 10;
		if (this.lapTimer > 100) {
			this.lapTimer -= 100;
			if (this.nitro < 10000) {
				if (this.totalStat(4) - 300 < 0) {
					bonus = 0;
				} else {
					bonus = (this.totalStat(4) - 300) / 30;
				}

				this.nitro += 300 + bonus * 3;
				if (this.nitro > 10000) {
					this.nitro = 10000;
				}
			}
		}
	}

	/**
	 * State 0 holds the pose at frame 0; other states loop through skillTable[state - 1] and cycle
	 * wheelFrame from 0 to 3.
	 */
	public final void tickPose() {
		if (this.state == 0) {
			this.poseFrame = 0;
		} else {
			++this.poseFrame;
			++this.wheelFrame;
			if (this.poseFrame >= GameConfig.skillTable[this.state - 1].length) {
				this.poseFrame = 0;
			}

			if (this.wheelFrame > 3) {
				this.wheelFrame = 0;
			}
		}

	}

	/**
	 * Draws the car with (x, y) at the bottom centre of its body sprite. The player car gets the
	 * full stack of layers; other cars get body, effects and two markers. frame matters only for
	 * other cars, where it picks the sprite row.
	 */
	public final void draw(Graphics g, int x, int y, int frame, Image bodyImage, Image partsImage, Image itemImage, Image effectImage, Image leftSkidImage, Image rightSkidImage, Image finishImage, Image bumpImage, Image sparkImage, Image spoilerImage) {
		// Stored before the player's progress offset is applied, with bounce removed.
		this.screenX = (short) x;
		this.screenY = (short) (y - this.bounce);
		if (this.isPlayer) {
			// Lifts the player by up to 25 pixels as it crosses a segment.
			y -= this.getProgressOffset();
			int py = y - this.bounce;
			int pose = 0;
			g.setColor(4473924);
			// Shadow of half the body's width and height, drawn first so every later layer covers
			// it.
			g.fillRoundRect(x - spriteSizes[this.carType][0][2] / 4, py - spriteSizes[this.carType][0][3] / 2 + 4, spriteSizes[this.carType][0][2] / 2, spriteSizes[this.carType][0][3] / 2, 50, 50);
			// Spin halves come from one region, drawn mirrored on the left and plain on the right;
			// a 0 in animLengths[3] skips them for that frame.
			if (((this.statusFlags & 4) == 4 || this.hitTimer > 0) && this.spinAnim != -1 && animLengths[3][this.spinAnim] != 0) {
				UiCanvas.drawImageRegionTransformed(g, effectImage, effectSprites[this.spinAnim + 4][0], effectSprites[this.spinAnim + 4][1], effectSprites[this.spinAnim + 4][2], effectSprites[this.spinAnim + 4][3], x - effectSprites[this.spinAnim + 4][2], py - effectSprites[this.spinAnim + 4][3] + 8, 2);
				UiCanvas.drawImageRegion(g, effectImage, effectSprites[this.spinAnim + 4][0], effectSprites[this.spinAnim + 4][1], effectSprites[this.spinAnim + 4][2], effectSprites[this.spinAnim + 4][3], x, py - effectSprites[this.spinAnim + 4][3] + 8);
			}

			// Steering picks row 4 + steerDir, which grows with hold time; otherwise row 0 is
			// used.
			if ((this.inputFlags & 4) == 4 || (this.inputFlags & 2) == 2) {
				pose = this.steerDir + 4;
			}

			// Edge skids sit at wheel 3 or wheel 1 of the current row, depending on which edge is
			// touched; steering skids use the same wheels with small nudges.
			if (this.spinRightTimer != -1) {
				drawLeftSkid(g, x - spriteSizes[this.carType][pose][2] / 2 + spriteOffsets[this.carType][pose][3][0] - 3, py - spriteSizes[this.carType][pose][3] + spriteOffsets[this.carType][pose][3][1], false, animLengths[0][this.spinRightTimer], leftSkidImage);
			}

			if (this.spinLeftTimer != -1) {
				drawLeftSkid(g, x - spriteSizes[this.carType][pose][2] / 2 + spriteOffsets[this.carType][pose][1][0], py - spriteSizes[this.carType][pose][3] + spriteOffsets[this.carType][pose][1][1], true, animLengths[0][this.spinLeftTimer], leftSkidImage);
			}

			if (this.leftSkidFrame != -1) {
				drawRightSkid(g, x - spriteSizes[this.carType][pose][2] / 2 + spriteOffsets[this.carType][pose][3][0] + 3, py - spriteSizes[this.carType][pose][3] + spriteOffsets[this.carType][pose][3][1], true, animLengths[2][this.leftSkidFrame], rightSkidImage);
			}

			if (this.rightSkidFrame != -1) {
				drawRightSkid(g, x - spriteSizes[this.carType][pose][2] / 2 + spriteOffsets[this.carType][pose][1][0] + 5, py - spriteSizes[this.carType][pose][3] + spriteOffsets[this.carType][pose][1][1], false, animLengths[2][this.rightSkidFrame], rightSkidImage);
			}

			// Resets the clip to the full 240 by 320 area before the sprite groups and overlays.
			g.setClip(0, 0, 240, 320);
			// States 3, 4, 6 and 7 draw a group behind the body; states 1, 2, 4, 5, 6 and 7 draw
			// another in front of it further on.
			if (this.state == 3) {
				this.game.drawSpriteGroup(x, py + 5, GameConfig.skillTable[2][this.poseFrame], false);
			} else if (this.state == 4 || this.state == 6 || this.state == 7) {
				this.game.drawSpriteGroup(x, py - spriteSizes[this.carType][0][3] - 3, this.wheelFrame % 2, true);
			}

			int offsetX;
			int offsetY;
			// The projectile travels (frame / 2 + 1) / 4 of the way from this car's roof to rival,
			// so frames 0 and 1 sit a quarter along and frame 6 reaches the rival. The beam is
			// drawn between the projectile's two layers.
			if ((this.effectFlags & 1) == 1 && this.rival != null) {
				offsetX = (x - this.rival.screenX) * (this.animFrames[3] / 2 + 1) / 4;
				offsetY = (py - spriteSizes[this.carType][0][3] - this.rival.screenY) * (this.animFrames[3] / 2 + 1) / 4;
				this.game.drawButtonB(x - offsetX, py - spriteSizes[this.carType][0][3] - offsetY, this.animFrames[3] / 2, 0);
				this.drawTrail(g, 1);
				this.game.drawButtonA(x - offsetX, py - spriteSizes[this.carType][0][3] - offsetY, this.animFrames[3] / 2, 0);
			}

			if ((this.itemFlags & 2) == 2) {
				this.game.drawEffectFrames(x, py, 1, 0, GameConfig.opponentStatTable[1][this.animFrames[1]]);
			}

			int leftOffsetX;
			// Triple shot using (frame - 3) / 2 + 1, which is 0 for frames 0 and 1, so the shots
			// hold on the car at first. The side shots end 20 pixels to either side of the rival,
			// and all three share one offsetY.
			if ((this.effectFlags & 4) == 4 && this.rival != null) {
				offsetX = (x - this.rival.screenX) * ((this.animFrames[5] - 3) / 2 + 1) / 4;
				offsetY = (py - spriteSizes[this.carType][0][3] - this.rival.screenY) * ((this.animFrames[5] - 3) / 2 + 1) / 4;
				this.game.drawButtonB(x - offsetX, py - spriteSizes[this.carType][0][3] - offsetY, (this.animFrames[5] - 3) / 2, 1);
				offsetX = (x - this.rival.screenX + 20) * ((this.animFrames[5] - 3) / 2 + 1) / 4;
				this.game.drawButtonB(x - offsetX, py - spriteSizes[this.carType][0][3] - offsetY, (this.animFrames[5] - 3) / 2, 1);
				leftOffsetX = (x - this.rival.screenX - 20) * ((this.animFrames[5] - 3) / 2 + 1) / 4;
				this.game.drawButtonB(x - leftOffsetX, py - spriteSizes[this.carType][0][3] - offsetY, (this.animFrames[5] - 3) / 2, 1);
				this.drawTrail(g, 2);
				this.game.drawButtonA(x - leftOffsetX, py - spriteSizes[this.carType][0][3] - offsetY, (this.animFrames[5] - 3) / 2, 1);
				offsetX = (x - this.rival.screenX + 20) * ((this.animFrames[5] - 3) / 2 + 1) / 4;
				this.game.drawButtonA(x - offsetX, py - spriteSizes[this.carType][0][3] - offsetY, (this.animFrames[5] - 3) / 2, 1);
				offsetX = (x - this.rival.screenX - 20) * ((this.animFrames[5] - 3) / 2 + 1) / 4;
				this.game.drawButtonA(x - offsetX, py - spriteSizes[this.carType][0][3] - offsetY, (this.animFrames[5] - 3) / 2, 1);
			}

			// Single shot on the same delayed path, with beam 0.
			if ((this.effectFlags & 16) == 16 && this.rival != null) {
				offsetX = (x - this.rival.screenX) * ((this.animFrames[7] - 3) / 2 + 1) / 4;
				offsetY = (py - spriteSizes[this.carType][0][3] - this.rival.screenY) * ((this.animFrames[7] - 3) / 2 + 1) / 4;
				this.game.drawButtonB(x - offsetX, py - spriteSizes[this.carType][0][3] - offsetY, (this.animFrames[7] - 3) / 2, 2);
				this.drawTrail(g, 0);
				this.game.drawButtonA(x - offsetX, py - spriteSizes[this.carType][0][3] - offsetY, (this.animFrames[7] - 3) / 2, 2);
			}

			if ((this.effectFlags & 32) == 32) {
				this.game.drawEffectFrames(x, py, 4, 0, GameConfig.opponentSkillTable[3][this.animFrames[8]]);
			}

			// Finish animation drawn as two halves above the roof: left plain, right mirrored.
			if (this.finishFrame >= 0) {
				UiCanvas.drawImageRegion(g, finishImage, GameConfig.bodyShapeTable[this.finishFrame][0], GameConfig.bodyShapeTable[this.finishFrame][1], GameConfig.bodyShapeTable[this.finishFrame][2], GameConfig.bodyShapeTable[this.finishFrame][3], x - GameConfig.bodyShapeTable[this.finishFrame][2], py - spriteSizes[this.carType][pose][3] - GameConfig.bodyShapeTable[this.finishFrame][4]);
				UiCanvas.drawImageRegionTransformed(g, finishImage, GameConfig.bodyShapeTable[this.finishFrame][0], GameConfig.bodyShapeTable[this.finishFrame][1], GameConfig.bodyShapeTable[this.finishFrame][2], GameConfig.bodyShapeTable[this.finishFrame][3], x, py - spriteSizes[this.carType][pose][3] - GameConfig.bodyShapeTable[this.finishFrame][4], 2);
			}

			// Bit-2 steering draws the same body region as bit 4, but mirrored. With no steering,
			// row 0 is drawn and the hold timer is cleared here on every draw.
			if ((this.inputFlags & 4) == 4) {
				this.drawCar(g, x, py, pose, partsImage);
				UiCanvas.drawImageRegion(g, bodyImage, spriteSizes[this.carType][pose][0], spriteSizes[this.carType][pose][1], spriteSizes[this.carType][pose][2], spriteSizes[this.carType][pose][3], x - spriteSizes[this.carType][pose][2] / 2, py - spriteSizes[this.carType][pose][3]);
			} else if ((this.inputFlags & 2) == 2) {
				this.drawCar(g, x, py, pose, partsImage);
				UiCanvas.drawImageRegionTransformed(g, bodyImage, spriteSizes[this.carType][pose][0], spriteSizes[this.carType][pose][1], spriteSizes[this.carType][pose][2], spriteSizes[this.carType][pose][3], x - spriteSizes[this.carType][pose][2] / 2, py - spriteSizes[this.carType][pose][3], 2);
			} else {
				this.drawCar(g, x, py, 0, partsImage);
				UiCanvas.drawImageRegion(g, bodyImage, spriteSizes[this.carType][0][0], spriteSizes[this.carType][0][1], spriteSizes[this.carType][0][2], spriteSizes[this.carType][0][3], x - spriteSizes[this.carType][0][2] / 2, py - spriteSizes[this.carType][0][3]);
				this.steerStartMs = 0L;
			}

			// Trail frames whose index is above 4 move both halves outward by 3 pixels per index.
			if (this.trailFrame != -1 && animLengths[5][this.trailFrame] != -1) {
				UiCanvas.drawImageRegionTransformed(g, itemImage, itemSprites[animLengths[5][this.trailFrame]][0], itemSprites[animLengths[5][this.trailFrame]][1], itemSprites[animLengths[5][this.trailFrame]][2], itemSprites[animLengths[5][this.trailFrame]][3], x - itemSprites[animLengths[5][this.trailFrame]][2] - (animLengths[5][this.trailFrame] > 4 ? animLengths[5][this.trailFrame] * 3 : 0), py + 8 - itemSprites[animLengths[5][this.trailFrame]][3], 2);
				UiCanvas.drawImageRegion(g, itemImage, itemSprites[animLengths[5][this.trailFrame]][0], itemSprites[animLengths[5][this.trailFrame]][1], itemSprites[animLengths[5][this.trailFrame]][2], itemSprites[animLengths[5][this.trailFrame]][3], x + (animLengths[5][this.trailFrame] > 4 ? animLengths[5][this.trailFrame] * 3 : 0), py + 8 - itemSprites[animLengths[5][this.trailFrame]][3]);
			}

			if (this.hitAnimFrame != -1 && itemImage != null) {
				UiCanvas.drawImageRegionTransformed(g, itemImage, itemSprites[animLengths[6][this.hitAnimFrame]][0], itemSprites[animLengths[6][this.hitAnimFrame]][1], itemSprites[animLengths[6][this.hitAnimFrame]][2], itemSprites[animLengths[6][this.hitAnimFrame]][3], x - itemSprites[animLengths[6][this.hitAnimFrame]][2] - (animLengths[6][this.hitAnimFrame] > 4 ? animLengths[6][this.hitAnimFrame] * 3 : 0), py + 8 - itemSprites[animLengths[6][this.hitAnimFrame]][3], 2);
				UiCanvas.drawImageRegion(g, itemImage, itemSprites[animLengths[6][this.hitAnimFrame]][0], itemSprites[animLengths[6][this.hitAnimFrame]][1], itemSprites[animLengths[6][this.hitAnimFrame]][2], itemSprites[animLengths[6][this.hitAnimFrame]][3], x + (animLengths[6][this.hitAnimFrame] > 4 ? animLengths[5][this.hitAnimFrame] * 3 : 0), py + 8 - itemSprites[animLengths[6][this.hitAnimFrame]][3]);
			}

			// While spinning or hit, the overlays alternate frames on spinAnim % 2; a full steer
			// (steerDir 2) moves the lower sprite 5 pixels, mirrored for bit 2.
			if ((this.statusFlags & 4) == 4 || this.hitTimer > 0) {
				if ((this.inputFlags & 4) == 4 && this.steerDir == 2) {
					UiCanvas.drawImageRegion(g, effectImage, effectSprites[this.spinAnim % 2 + 8][0], effectSprites[this.spinAnim % 2 + 8][1], effectSprites[this.spinAnim % 2 + 8][2], effectSprites[this.spinAnim % 2 + 8][3], x - effectSprites[this.spinAnim % 2 + 8][2] / 2, py - effectSprites[this.spinAnim % 2 + 8][3] - spriteSizes[this.carType][0][3] + (this.spinAnim % 2 << 4) + 8);
					UiCanvas.drawImageRegion(g, effectImage, effectSprites[this.spinAnim % 2 + 2][0], effectSprites[this.spinAnim % 2 + 2][1], effectSprites[this.spinAnim % 2 + 2][2], effectSprites[this.spinAnim % 2 + 2][3], x - effectSprites[this.spinAnim % 2 + 2][2] / 2 - 5, py - 8);
				} else if ((this.inputFlags & 2) == 2 && this.steerDir == 2) {
					UiCanvas.drawImageRegion(g, effectImage, effectSprites[this.spinAnim % 2 + 8][0], effectSprites[this.spinAnim % 2 + 8][1], effectSprites[this.spinAnim % 2 + 8][2], effectSprites[this.spinAnim % 2 + 8][3], x - effectSprites[this.spinAnim % 2 + 8][2] / 2, py - effectSprites[this.spinAnim % 2 + 8][3] - spriteSizes[this.carType][0][3] + (this.spinAnim % 2 << 4) + 8);
					UiCanvas.drawImageRegionTransformed(g, effectImage, effectSprites[this.spinAnim % 2 + 2][0], effectSprites[this.spinAnim % 2 + 2][1], effectSprites[this.spinAnim % 2 + 2][2], effectSprites[this.spinAnim % 2 + 2][3], x - effectSprites[this.spinAnim % 2 + 2][2] / 2 + 5, py - 8, 2);
				} else {
					UiCanvas.drawImageRegion(g, effectImage, effectSprites[this.spinAnim % 2 + 8][0], effectSprites[this.spinAnim % 2 + 8][1], effectSprites[this.spinAnim % 2 + 8][2], effectSprites[this.spinAnim % 2 + 8][3], x - effectSprites[this.spinAnim % 2 + 8][2] / 2, py - effectSprites[this.spinAnim % 2 + 8][3] - spriteSizes[this.carType][0][3] + (this.spinAnim % 2 << 4) + 8);
					UiCanvas.drawImageRegion(g, effectImage, effectSprites[this.spinAnim % 2][0], effectSprites[this.spinAnim % 2][1], effectSprites[this.spinAnim % 2][2], effectSprites[this.spinAnim % 2][3], x - effectSprites[this.spinAnim % 2][2] / 2, py - 8);
				}
			}

			// Bump frames 0 and 1 are placed by their anchors; later frames are centred and drawn
			// twice, the second copy with transform 1.
			if (this.bumpTimer != -1) {
				if (animLengths[1][this.bumpTimer] < 2) {
					UiCanvas.drawImageRegion(g, bumpImage, trailSprites[animLengths[1][this.bumpTimer]][0], trailSprites[animLengths[1][this.bumpTimer]][1], trailSprites[animLengths[1][this.bumpTimer]][2], trailSprites[animLengths[1][this.bumpTimer]][3], x - this.shadowOffset[0] - trailSprites[animLengths[1][this.bumpTimer]][4], py - this.shadowOffset[1] - trailSprites[animLengths[1][this.bumpTimer]][5]);
				} else {
					UiCanvas.drawImageRegion(g, bumpImage, trailSprites[animLengths[1][this.bumpTimer]][0], trailSprites[animLengths[1][this.bumpTimer]][1], trailSprites[animLengths[1][this.bumpTimer]][2], trailSprites[animLengths[1][this.bumpTimer]][3], x - this.shadowOffset[0] - (trailSprites[animLengths[1][this.bumpTimer]][2] >> 1), py - this.shadowOffset[1] - trailSprites[animLengths[1][this.bumpTimer]][3]);
					UiCanvas.drawImageRegionTransformed(g, bumpImage, trailSprites[animLengths[1][this.bumpTimer]][0], trailSprites[animLengths[1][this.bumpTimer]][1], trailSprites[animLengths[1][this.bumpTimer]][2], trailSprites[animLengths[1][this.bumpTimer]][3], x - this.shadowOffset[0] - (trailSprites[animLengths[1][this.bumpTimer]][2] >> 1), py - this.shadowOffset[1], 1);
				}
			}

			// State 5 draws two groups, the first placed by GameConfig.laneTable with its x offset
			// doubled; states 4, 6 and 7 slide the front group down 3 pixels per pose frame.
			if (this.state == 1) {
				this.game.drawTitleBadge(x, py - spriteSizes[this.carType][0][3] / 2, GameConfig.skillTable[0][this.poseFrame]);
			} else if (this.state == 2) {
				this.game.drawSpriteGroup(x, py - spriteSizes[this.carType][0][3] - 16, GameConfig.skillTable[1][this.poseFrame], false);
			} else if (this.state != 4 && this.state != 6 && this.state != 7) {
				if (this.state == 5) {
					this.game.drawSpriteGroup(x + GameConfig.laneTable[this.poseFrame][0] + GameConfig.laneTable[this.poseFrame][0], py - spriteSizes[this.carType][0][3] - 26 + GameConfig.laneTable[this.poseFrame][1], 0, true);
					this.game.drawSpriteGroup(x, py - spriteSizes[this.carType][0][3], GameConfig.skillTable[this.state - 1][this.poseFrame], true);
				}
			} else {
				this.game.drawSpriteGroup(x, py - spriteSizes[this.carType][0][3] + this.poseFrame * 3, GameConfig.skillTable[this.state - 1][this.poseFrame], true);
			}

			if (this.boostTimer > 0) {
				UiCanvas.drawImageRegion(g, sparkImage, GameConfig.wheelShapeTable[this.sparkFrame][0], GameConfig.wheelShapeTable[this.sparkFrame][1], GameConfig.wheelShapeTable[this.sparkFrame][2], GameConfig.wheelShapeTable[this.sparkFrame][3], x - GameConfig.wheelShapeTable[this.sparkFrame][2] / 2, py - spriteSizes[this.carType][0][3] / 2 - GameConfig.wheelShapeTable[this.sparkFrame][3] / 2);
			}

			// The shield overlay takes priority over the effect-2 stun overlay.
			if ((this.itemFlags & 1) == 1 && this.animFrames[0] != -1) {
				this.game.drawEffectFrames(x, py, 0, 0, GameConfig.opponentStatTable[0][this.animFrames[0]]);
			} else if ((this.effectFlags & 2) == 2) {
				this.game.drawEffectFrames(x, py, 2, 0, GameConfig.opponentSkillTable[1][this.animFrames[4]]);
			}

			if ((this.itemFlags & 4) == 4) {
				this.game.drawEffectFrames(x, py, 1, 2, GameConfig.opponentSkillTable[0][this.animFrames[2]]);
			}

			if ((this.effectFlags & 8) == 8) {
				this.game.drawEffectFrames(x, py, 5, 0, GameConfig.opponentSkillTable[2][this.animFrames[6]]);
			}

			if ((this.effectFlags & 64) == 64) {
				this.game.drawSkillIcon(x, py - spriteSizes[this.carType][0][3] - this.animFrames[9] * 40 + this.bounce, 3, GameConfig.opponentStatTable[5][this.animFrames[9]]);
			}

			// A -3 in the sequence fills the whole screen instead of drawing a frame.
			if ((this.effectFlags & 128) == 128) {
				if (GameConfig.opponentSkillTable[4][this.animFrames[10]] == -3) {
					g.setColor(16777215);
					g.fillRect(0, 0, 240, 320);
				} else {
					this.game.drawEffectFrames(x, py, 3, 0, GameConfig.opponentSkillTable[4][this.animFrames[10]]);
				}
			}

			// One rising number per active shared slot, drawn sparkTimers pixels above the roof.
			for (int i = 0; i < sparkTimers.length; ++i) {
				if (sparkTimers[i] != -1) {
					this.game.drawNumber(x, py - spriteSizes[this.carType][0][3] - sparkTimers[i]);
				}
			}

			if (skidColor != -1 && skidTimer != -1) {
				this.game.drawDoubleNumber(x, py - spriteSizes[this.carType][0][3] - skidTimer, skidColor);
			}

		} else {
			// Other cars are raised by the segment's slope scaled by progress through the segment,
			// and by bounce. Example: slope 20 at subDistance 77 gives 9 pixels.
			y -= this.subDistance * this.game.game.getSlope(this.segment) / 155;
			y -= this.bounce;
			int pose = UiCanvas.indexOfBound(frame);
			g.setColor(4473924);
			g.fillRoundRect(x - spriteSizes[this.carType][pose][2] / 4, y - spriteSizes[this.carType][pose][3] / 2 + 2, spriteSizes[this.carType][pose][2] / 2, spriteSizes[this.carType][pose][3] / 2, 50, 50);
			this.drawCar(g, x, y, pose, partsImage);
			UiCanvas.drawImageRegion(g, bodyImage, spriteSizes[this.carType][pose][0], spriteSizes[this.carType][pose][1], spriteSizes[this.carType][pose][2], spriteSizes[this.carType][pose][3], x - spriteSizes[this.carType][pose][2] / 2, y - spriteSizes[this.carType][pose][3]);
			if ((this.itemFlags & 1) == 1 && this.animFrames[0] != -1) {
				this.game.drawEffectFrames(x, y, 0, pose >> 1, GameConfig.opponentStatTable[0][this.animFrames[0]]);
			} else if ((this.effectFlags & 2) == 2) {
				this.game.drawEffectFrames(x, y, 2, pose >> 1, GameConfig.opponentSkillTable[1][this.animFrames[4]]);
			}

			if ((this.itemFlags & 4) == 4) {
				this.game.drawEffectFrames(x, y, 1, (pose >> 1) + 2, GameConfig.opponentSkillTable[0][this.animFrames[2]]);
			}

			if ((this.effectFlags & 8) == 8) {
				this.game.drawEffectFrames(x, y, 5, pose >> 1, GameConfig.opponentSkillTable[2][this.animFrames[6]]);
			}

			if ((this.effectFlags & 32) == 32) {
				this.game.drawEffectFrames(x, y, 4, pose >> 1, GameConfig.opponentSkillTable[3][this.animFrames[8]]);
			}

			if ((this.effectFlags & 128) == 128) {
				if (GameConfig.opponentSkillTable[4][this.animFrames[10]] == -3) {
					g.setColor(16777215);
					g.fillRect(0, 0, 240, 320);
				} else {
					this.game.drawEffectFrames(x, y, 3, pose >> 1, GameConfig.opponentSkillTable[4][this.animFrames[10]]);
				}
			}

			// Two markers drawn 70 pixels above the base and 10 pixels lower per sprite row.
			// Adding bounce back cancels the earlier subtraction, so the markers do not bounce;
			// the variant marker sits 5 pixels below row 0's.
			UiCanvas.drawImageRegion(g, spoilerImage, GameConfig.spoilerTable[0][0], GameConfig.spoilerTable[0][1], GameConfig.spoilerTable[0][2], GameConfig.spoilerTable[0][3], x - (GameConfig.spoilerTable[0][2] >> 1), y - 70 + pose * 10 + this.bounce);
			UiCanvas.drawImageRegion(g, spoilerImage, GameConfig.spoilerTable[this.variant][0], GameConfig.spoilerTable[this.variant][1], GameConfig.spoilerTable[this.variant][2], GameConfig.spoilerTable[this.variant][3], x - (GameConfig.spoilerTable[this.variant][2] >> 1), y - 70 + pose * 10 + this.bounce + 5);
		}
	}

	/**
	 * Draws the four wheels. Transform bit 2 mirrors them for bit-2 steering, and bit 1 alternates
	 * with each update. For the player steering with bit 2, x offsets are mirrored across the body
	 * width as width - offset - part width. Example: car type 0, row 4, wheel 0 gives 54 - 27 - 10
	 * = 17.
	 */
	private void drawCar(Graphics g, int x, int y, int i, Image car) {
		byte t = 0;
		int x0 = x - spriteSizes[this.carType][i][2] / 2;
		int y0 = y - spriteSizes[this.carType][i][3];
		if ((this.inputFlags & 2) == 2) {
			t = 2;
		}
		if (this.frameToggle == 1) {
			t |= 1;
		}

		if ((this.inputFlags & 2) == 2 && this.isPlayer) {
			for (int index = 0; index < 4; index++) {
				int mirroredX = spriteSizes[this.carType][i][2] - spriteOffsets[this.carType][i][index][0] - partSprites[partIndex[i][index]][2];
				UiCanvas.drawImageRegionTransformed(g, car, partSprites[partIndex[i][index]][0], partSprites[partIndex[i][index]][1], partSprites[partIndex[i][index]][2], partSprites[partIndex[i][index]][3], x0 + mirroredX, y0 + spriteOffsets[this.carType][i][index][1], t);
			}
			return;
		}
		for (int index = 0; index < 4; index++) {
			UiCanvas.drawImageRegionTransformed(g, car, partSprites[partIndex[i][index]][0], partSprites[partIndex[i][index]][1], partSprites[partIndex[i][index]][2], partSprites[partIndex[i][index]][3], x0 + spriteOffsets[this.carType][i][index][0], y0 + spriteOffsets[this.carType][i][index][1], t);
		}
	}

	/**
	 * With flag false, the region is drawn mirrored with its left edge at x; with flag true, it is
	 * drawn plain and ends 5 pixels past x. Both are centred 5 pixels above y.
	 */
	private static void drawLeftSkid(Graphics g, int x, int y, boolean flag, int i, Image skid) {
		if (!flag) {
			UiCanvas.drawImageRegionTransformed(g, skid, leftSkidSprites[i][0], leftSkidSprites[i][1], leftSkidSprites[i][2], leftSkidSprites[i][3], x, y - leftSkidSprites[i][3] / 2 - 5, 2);
		} else {
			UiCanvas.drawImageRegion(g, skid, leftSkidSprites[i][0], leftSkidSprites[i][1], leftSkidSprites[i][2], leftSkidSprites[i][3], x - leftSkidSprites[i][2] + 5, y - leftSkidSprites[i][3] / 2 - 5);
		}
	}

	/**
	 * With flag false, the region is drawn plain starting half its width right of x; with flag
	 * true, it is drawn mirrored and ends at x. Both are centred 5 pixels above y.
	 */
	private static void drawRightSkid(Graphics g, int x, int y, boolean flag, int i, Image skid) {
		if (!flag) {
			UiCanvas.drawImageRegion(g, skid, rightSkidSprites[i][0], rightSkidSprites[i][1], rightSkidSprites[i][2], rightSkidSprites[i][3], x + rightSkidSprites[i][2] / 2, y - rightSkidSprites[i][3] / 2 - 5);
		} else {
			UiCanvas.drawImageRegionTransformed(g, skid, rightSkidSprites[i][0], rightSkidSprites[i][1], rightSkidSprites[i][2], rightSkidSprites[i][3], x - rightSkidSprites[i][2], y - rightSkidSprites[i][3] / 2 - 5, 2);
		}
	}

	/**
	 * Reports contact with other and applies its results. Contact needs cars at most one segment
	 * apart and within 80 sub-units along the track when other is behind (70 otherwise), neither
	 * bouncing, and overlapping sideways by half their collision widths. Example: same segment
	 * with subDistance 40 and 100 gives a gap of 60, which passes.
	 */
	public final boolean collidesWith(Racer other) {
		int segmentGap;
		if ((segmentGap = other.segment - this.segment) >= -1 && segmentGap <= 1) {
			boolean otherBehind;
			if (segmentGap < 0) {
				otherBehind = true;
			} else {
				otherBehind = false;
			}

			int gap = UiCanvas.abs(segmentGap);
			if (otherBehind) {
				if (UiCanvas.abs(this.subDistance + gap * 155 - other.subDistance) > 80) {
					return false;
				}
			} else if (UiCanvas.abs(other.subDistance + gap * 155 - this.subDistance) > 70) {
				return false;
			}

			if (!this.bouncing && !other.bouncing) {
				if (this.distance + this.getCollisionWidth() / 2 < other.distance - other.getCollisionWidth() / 2) {
					return false;
				}

				if (this.distance - this.getCollisionWidth() / 2 > other.distance + other.getCollisionWidth() / 2) {
					return false;
				}

				// Only the player gets the bump animation and the side push. A lateral gap over 25
				// counts as a side hit: the held steering bit decides whether the other car or
				// this one takes the push, and either way the pushed car moves away from the
				// other. Closer hits are nose or tail contacts.
				if (this.isPlayer) {
					if (UiCanvas.abs(this.distance - other.distance) > 25) {
						if (this.distance > other.distance) {
							this.shadowOffset[0] = (byte) (spriteSizes[this.carType][0][2] >> 1);
							this.shadowOffset[1] = (byte) (spriteSizes[this.carType][0][3] >> 1);
							if ((this.inputFlags & 2) == 2) {
								other.shiftSide(3, 80);
							} else {
								this.shiftSide(2, 80);
							}
						} else {
							this.shadowOffset[0] = (byte) (-(spriteSizes[this.carType][0][2] >> 1));
							this.shadowOffset[1] = (byte) (spriteSizes[this.carType][0][3] >> 1);
							if ((this.inputFlags & 4) == 4) {
								other.shiftSide(2, 80);
							} else {
								this.shiftSide(3, 80);
							}
						}
					} else if (otherBehind) {
						this.shadowOffset[0] = 0;
						this.shadowOffset[1] = 0;
					} else {
						this.shadowOffset[0] = 0;
						this.shadowOffset[1] = spriteSizes[this.carType][0][3];
					}

					this.bumpTimer = 0;
				}

				// Speed penalty: a car in state 6, or whose stat 5 beats the other's stat 3,
				// halves a non-player opponent's speed. Otherwise this car's speed halves when the
				// other's stat 5 beats its stat 3.
				if ((this.state == 6 || this.totalStat(5) - other.totalStat(3) > 0) && !other.isPlayer) {
					other.speed /= 2;
				} else if (this.state != 6 && other.totalStat(5) - this.totalStat(3) > 0) {
					this.speed /= 2;
				}

				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Banks the pending pickup. The item enters only if the reserve slot is empty: the active item
	 * moves to reserve and the new one becomes active. With the reserve full, the item is dropped,
	 * and pending is cleared either way. Example: empty queue, new item is active; second pickup,
	 * old in reserve; third pickup, dropped.
	 */
	public final void moveItemToQueue() {
		if (this.pendingItem[0] != -1) {
			if (this.isPlayer) {
				skidTimer = 0;
				skidColor = this.pendingItem[0];
			}

			if (this.itemQueue[0][0] == -1) {
				if (this.itemQueue[1][0] != -1) {
					this.itemQueue[0][0] = this.itemQueue[1][0];
					this.itemQueue[0][1] = this.itemQueue[1][1];
				}

				this.itemQueue[1][0] = this.pendingItem[0];
				this.itemQueue[1][1] = this.pendingItem[1];
			}

			this.pendingItem[0] = -1;
			this.pendingItem[1] = -1;
		}
	}

	/**
	 * Exchanges active and reserve items, and only when the reserve holds one.
	 */
	public final void swapQueue() {
		if (this.itemQueue[0][0] != -1) {
			byte[] saved = new byte[2];
			saved[0] = this.itemQueue[0][0];
			saved[1] = this.itemQueue[0][1];
			this.itemQueue[0][0] = this.itemQueue[1][0];
			this.itemQueue[0][1] = this.itemQueue[1][1];
			this.itemQueue[1][0] = saved[0];
			this.itemQueue[1][1] = saved[1];
		}

	}

	/**
	 * Fires one use of the active item at target, returning true only for type 2, which has no
	 * effect here. Type 3 acts at once; types 4, 5 and 6 start a projectile that tickTimers
	 * delivers. Types 3 to 6 play the finish animation instead when there is no target.
	 */
	public final boolean applyItem(Racer target) {
		boolean result = false;
		if (this.itemQueue[1][0] != -1) {
			byte item = this.itemQueue[1][0];
			switch (item) {
				case 0:
					this.setTimer((byte) 0);
					this.animFrames[0] = -1;
					this.itemFlags |= 1;
					break;
				case 1:
					this.nitroPending += 5000;
					break;
				case 2:
				default:
					break;
				case 3:
					if (target == null) {
						this.finishFrame = 0;
					} else {
						target.itemFlags |= 4;
						this.itemFlags |= 2;
						this.setTimer((byte) 1);
						target.setTimer((byte) 4);
						this.animFrames[1] = -1;
					}
					break;
				case 4:
					if (target == null) {
						this.finishFrame = 0;
					} else {
						this.effectFlags |= 1;
						this.animFrames[3] = -1;
					}
					break;
				case 5:
					if (target == null) {
						this.finishFrame = 0;
					} else {
						this.effectFlags |= 4;
						this.animFrames[5] = -1;
					}
					break;
				case 6:
					if (target == null) {
						this.finishFrame = 0;
					} else {
						this.effectFlags |= 16;
						this.animFrames[7] = -1;
					}
					break;
				case 7:
					this.effectFlags |= 64;
					this.animFrames[9] = -1;
			}

			// Player uses of types 4 and above are counted in digits[1] when they had a target;
			// type 7 is always counted.
			if (this.isPlayer && item > 3 && (item == 7 || target != null)) {
				++this.game.digits[1];
			}

			// rival is replaced even by null, which halts any projectile animation still waiting
			// on the old rival.
			this.rival = target;
			if (target != null && target.isPlayer) {
				target.boostTimer = 1000;
			}

			if (item == 7 && !this.isPlayer) {
				this.game.activateLeader();
			}

			if (this.itemQueue[1][0] == 2) {
				result = true;
			}

			// A count of 0 from the pickup roll still empties the slot after one use, since the
			// check is at or below 0.
			--this.itemQueue[1][1];
			if (this.itemQueue[1][1] <= 0) {
				if (this.itemQueue[0][0] != -1) {
					this.itemQueue[1][0] = this.itemQueue[0][0];
					this.itemQueue[0][0] = -1;
					this.itemQueue[1][1] = this.itemQueue[0][1];
				} else {
					this.itemQueue[1][0] = -1;
				}
			}

		}
		return result;
	}

	/**
	 * Draws a beam from this car's roof to rival's screen point, with a colour pair per index;
	 * index 2 adds beams starting 20 pixels to either side.
	 */
	private void drawTrail(Graphics g, int trailIndex) {
		int innerColor = 0;
		int outerColor;
		switch (trailIndex) {
			case 0:
				{
					innerColor = 16308272;
					outerColor = 13647888;
					g.setColor(innerColor);
					g.drawLine(this.screenX, this.screenY - spriteSizes[this.carType][0][3], this.rival.screenX, this.rival.screenY);
					g.drawLine(this.screenX + 1, this.screenY - spriteSizes[this.carType][0][3], this.rival.screenX + 1, this.rival.screenY);
					g.drawLine(this.screenX - 1, this.screenY - spriteSizes[this.carType][0][3], this.rival.screenX - 1, this.rival.screenY);
					g.setColor(outerColor);
					g.drawLine(this.screenX + 2, this.screenY - spriteSizes[this.carType][0][3], this.rival.screenX + 2, this.rival.screenY);
					g.drawLine(this.screenX - 2, this.screenY - spriteSizes[this.carType][0][3], this.rival.screenX - 2, this.rival.screenY);
					break;
				}
			case 1:
				{
					innerColor = 11697398;
					outerColor = 7536886;
					g.setColor(innerColor);
					g.drawLine(this.screenX, this.screenY - spriteSizes[this.carType][0][3], this.rival.screenX, this.rival.screenY);
					g.drawLine(this.screenX + 1, this.screenY - spriteSizes[this.carType][0][3], this.rival.screenX + 1, this.rival.screenY);
					g.drawLine(this.screenX - 1, this.screenY - spriteSizes[this.carType][0][3], this.rival.screenX - 1, this.rival.screenY);
					g.drawLine(this.screenX + 2, this.screenY - spriteSizes[this.carType][0][3], this.rival.screenX + 2, this.rival.screenY);
					g.drawLine(this.screenX - 2, this.screenY - spriteSizes[this.carType][0][3], this.rival.screenX - 2, this.rival.screenY);
					g.setColor(outerColor);
					g.drawLine(this.screenX + 3, this.screenY - spriteSizes[this.carType][0][3], this.rival.screenX + 3, this.rival.screenY);
					g.drawLine(this.screenX - 3, this.screenY - spriteSizes[this.carType][0][3], this.rival.screenX - 3, this.rival.screenY);
					break;
				}
			case 2:
				{
					innerColor = 7911672;
					outerColor = 2109624;
					g.setColor(innerColor);
					g.drawLine(this.screenX, this.screenY - spriteSizes[this.carType][0][3], this.rival.screenX, this.rival.screenY);
					g.drawLine(this.screenX + 1, this.screenY - spriteSizes[this.carType][0][3], this.rival.screenX + 1, this.rival.screenY);
					g.drawLine(this.screenX - 1, this.screenY - spriteSizes[this.carType][0][3], this.rival.screenX - 1, this.rival.screenY);
					g.drawLine(this.screenX + 20, this.screenY - spriteSizes[this.carType][0][3], this.rival.screenX, this.rival.screenY);
					g.drawLine(this.screenX + 21, this.screenY - spriteSizes[this.carType][0][3], this.rival.screenX + 1, this.rival.screenY);
					g.drawLine(this.screenX - 19, this.screenY - spriteSizes[this.carType][0][3], this.rival.screenX - 1, this.rival.screenY);
					g.drawLine(this.screenX - 20, this.screenY - spriteSizes[this.carType][0][3], this.rival.screenX, this.rival.screenY);
					g.drawLine(this.screenX - 19, this.screenY - spriteSizes[this.carType][0][3], this.rival.screenX + 1, this.rival.screenY);
					g.drawLine(this.screenX - 21, this.screenY - spriteSizes[this.carType][0][3], this.rival.screenX - 1, this.rival.screenY);
					g.setColor(outerColor);
					g.drawLine(this.screenX + 2, this.screenY - spriteSizes[this.carType][0][3], this.rival.screenX + 2, this.rival.screenY);
					g.drawLine(this.screenX - 2, this.screenY - spriteSizes[this.carType][0][3], this.rival.screenX - 2, this.rival.screenY);
					g.drawLine(this.screenX + 22, this.screenY - spriteSizes[this.carType][0][3], this.rival.screenX + 2, this.rival.screenY);
					g.drawLine(this.screenX - 18, this.screenY - spriteSizes[this.carType][0][3], this.rival.screenX - 2, this.rival.screenY);
					g.drawLine(this.screenX - 18, this.screenY - spriteSizes[this.carType][0][3], this.rival.screenX + 2, this.rival.screenY);
					g.drawLine(this.screenX - 22, this.screenY - spriteSizes[this.carType][0][3], this.rival.screenX - 2, this.rival.screenY);
					break;
				}
		}

	}

	/**
	 * Estimates the finish time as lapTime plus remaining segments * 155 divided by half of stat
	 * 0. Example: path 100, segment 40, Road.speed 3, lap 1 gives (60 + 200) * 155 / 200 = 201,
	 * added to lapTime.
	 */
	public final int getRacePosition() {
		int remaining = (this.game.game.getPathLength() - this.segment + this.game.game.getPathLength() * (Road.speed - this.lap)) * 155 / (this.totalStat(0) >> 1);
		int position = this.lapTime + remaining;
		return position;
	}

	/**
	 * Same conditions that switch getSpeedLimit to stat 1, except itemFlags bit 2.
	 */
	public final boolean isAirborne() {
		return this.state == 1 || (this.statusFlags & 4) == 4 || this.hitTimer > 0;
	}

	/**
	 * Maps progress 0 to 155 onto 0 to 25 pixels; 62 gives 10.
	 */
	public final int getProgressOffset() {
		return this.subDistance * 25 / 155;
	}

	/**
	 * Loops the three hit frames once started; -1 leaves it idle.
	 */
	public final void tickHitAnim() {
		if (this.hitAnimFrame != -1) {
			++this.hitAnimFrame;
			if (this.hitAnimFrame >= animLengths[6].length) {
				this.hitAnimFrame = 0;
			}
		}

	}

	public final void triggerBoost() {
		this.boostTimer = 1000;
	}

	/**
	 * Clamps to -100..200; a negative value raises the speed cap in accelerate.
	 */
	public final void setHandicap(int value) {
		this.handicap = value;
		if (this.handicap > 200) {
			this.handicap = 200;
		}

		if (this.handicap < -100) {
			this.handicap = -100;
		}

	}
}
