import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Main game canvas. It draws into a 240x320 off-screen image and runs its logic on its own thread,
 * which the constructor starts.
 */
public final class GameScreen extends UiCanvas implements Runnable, CommandListener {

	/** 对话框 */
	private Image backImage;
	private Image backdrop;
	private Image hudImage;
	private Image wheelImage;

	private CarMidlet midlet = null;
	/** 游戏状态 */
	// Track being raced on.
	public Road game = null;
	// Racers on the track; index 0 is the player.
	private Racer[] carSprites2 = null;
	private ScoreGauge driver = null;
	private TaskScript stage = null;

	private boolean paused = false;
	private boolean storyStarted = false;

	private Display display = null;
	private boolean shown = true;
	/** Font used to measure the text that is centred on screen. */
	private Font font = null;

	// 子线程，所有的逻辑都在里面
	private Thread thread = null;

	private static int[] colorCache = {0, 1, 2, 3, 4, 5, 6, 7};

	private Image imgTitle = null;
	private Image titleFrameImage = null;
	private Image imgFrame = null;
	private Image backgroundImage = null;
	private Image menuImage = null;
	private Image drawCommandLabels = null;
	private Image labelImage = null;
	private Image bannerImage = null;
	private Image arrowImage = null;
	private Image dialogImage = null;
	private Image gearImage = null;
	private Image chooseMenImg = null;
	private Image[] carIcons = new Image[6];
	/** Car sprites, indexed by the selected car. */
	private Image[] carImages = new Image[13];
	private Image[] buttonImages = new Image[7];
	private Image background = null;
	private Image buttonOn = null;
	private Image[] carImages2 = null;
	private Image[] barImages = new Image[3];
	private Image buttonSheet = null;
	private Image bombImage = null;
	private Image selectorImage = null;
	private Image buttonImage = null;
	/** 小车图 */
	/** Left/right selection arrows. */
	private Image selectEnemyImage = null;
	private Image nameWordImage = null;
	private Image bulletImage = null;
	private Image bannerSheet = null;
	private Image checkSheet = null;
	private Image skillImage = null;
	/** 对话盒背景图 */
	/** Frame tiles of the dialog panel. */
	private Image tileImage = null;
	private Image[] mapArrowImages = new Image[2];
	private Image bigMapSelectImg = null;
	private Image digitSheet = null;
	private Image cardImage = null;
	private Image[] smallMapImages = new Image[6];
	private Image loadingImage = null;
	private Image arkImg = null;
	private Image arrowImage3 = null;
	private Image coinImage = null;
	private Image aimImg = null;
	private Image leftMenuImg = null;
	private Image[] carImages3 = new Image[25];
	private Image carSprites = null;
	private Image bannerImage2 = null;
	private Image[] headImages = null;
	private Image backImg = null;
	private Image roadMoneyImage = null;
	private Image[] arrowImages = new Image[2];
	private Image blinkImage = null;
	private Image fillImage = null;
	private Image bridgeImage = null;
	private Image winImage = null;
	private Image cloudImage = null;
	/** Up/down scroll arrows of the help pages (upper and lower half of the image). */
	private Image oilImage = null;
	private Image imgBackground = null;
	private Image cornerImage = null;
	private Image ballImage = null;
	private Image[] buttonImages2 = new Image[3];
	private Image bodyImage = null;
	private Image carAcceImg = null;
	private Image bonusImage = null;
	private Image armImage = null;
	private Image badImg = null;
	private Image carHitImg = null;
	private Image carFountImg = null;
	private Image[] effectSheets = new Image[5];
	private Image lineImage = null;
	private Image helpImage = null;
	private Image numberSheet = null;

	// Graphics the scene is drawn into.
	private Graphics graphics = null;
	/** 游戏时间，帧计数 */
	private int frameCount = 0;
	public static boolean debugMode = false;
	private byte pendingScreen = -1;
	private MidiPlayer config = null;

	// 布局坐标
	private byte[][] layoutRects = null;
	private byte[][] listRects = null;

	private short[][][] frameRects = new short[6][][];
	private byte[][][][] frameData = new byte[6][][][];

	/**
	 * Bit set of pending input for one update tick; each update method clears it at the end, so a
	 * press is acted on once.
	 */
	private int keyFlags = 0;
	private boolean loaded = false;
	private boolean firstRun = true;
	private short[] pointerPos = new short[2];
	private int phase = 0;
	private int lastScreenId = -1;
	private int elapsedTicks = 0;
	// State flags and currently visible screen bookkeeping.
	private int dirtyFlags = 0;
	/**
	 * Selects what drawBoard puts inside the frame; the values are listed in drawBoard.
	 */
	private int screenMode = 0;
	/**
	 * Bit flags; bit 0x800 turns on drawOverlay.
	 */
	private int flags = 0;
	private byte gameState = 0;
	private boolean active = true;
	private byte[] filteredCarIds = null;
	private boolean finished = false;
	// Frame of the aim marker.
	private byte animPhase = 0;
	private byte gearCount = 0;
	private short distance = 0;
	private short bannerX = 0;
	private byte bannerTimer = 0;
	/**
	 * Car indices in ranking order, with -1 marking a free slot. lapTimes holds the matching score
	 * at the same index.
	 */
	private byte[] fuelBuffer = null;
	private int[] lapTimes = null;
	private byte levelIndex = 0;
	private int bet = 0;
	private int bestTime = 0;
	// Counter driving the blink of the full score gauge.
	private int blinkCounter = 0;
	private byte boostFrame = -1;
	private byte maxSpeed = 30;
	/**
	 * Distance each half of fillImage moves from the centre in drawOverlay.
	 */
	private short panelX = 0;
	/**
	 * Leftward shift of the car in drawOverlay.
	 */
	private short panelY = 0;
	/**
	 * When true, drawOverlay also draws bridgeImage.
	 */
	private boolean crashed = false;
	// Frame of the cloud overlay; 2 hides it.
	private byte blinkTimer = 0;
	// Non-zero while the cloud overlay is shown.
	private short coins = 0;
	/** 天气系统 */
	// Cloud overlay mode: 1 drawn plain, 2 drawn transformed.
	private byte boostLeft = 0;
	// Frame of the full driver gauge.
	private byte barFrame = 0;
	// Indices of the white lines drawn while the player is airborne.
	private byte[] highlightLines = new byte[12];
	// Indices of the gray lines drawn while the player is airborne.
	private byte[] hudLinesB = new byte[4];
	// Current position of the aim marker.
	private short[] cursorPos = new short[2];
	private long dialogStart = 0L; // 文本滚屏特效，计时时间点
	private int comboTimer = 0;
	/**
	 * achieved[category][level] marks unlocked entries; updateSelection counts only these.
	 */
	private boolean[][] achieved = null;
	private boolean[] alive = null;
	private boolean[] checkedFlags = null;
	private int coins2;
	private int carCount = 0;
	private byte[] allCarIds = null;
	/**
	 * entryRows[brake][kind] holds the fitted level for each kind, or -1 for none.
	 */
	private byte[][] entryRows = null;
	private int cloudOffset = 0;
	private boolean hasSave = false;
	private boolean[] keyDown = new boolean[8];
	private boolean[] dirKeys = new boolean[4];
	// Hint stage; the hint texts show once it passes 2.
	private byte hintStep = 0;
	// Shows the second message while set.
	private boolean dirtyFlag = false;
	private byte curtainTop = 0;
	private byte curtainBottom = 0;
	private short curtainWidth = 0;
	private boolean fadeOut = false;
	private byte defaultTimer = 16;
	private short scrollOffset = 0;
	private byte energy = 0;
	private byte tilt = 0;
	private byte pickupState = 0;
	private byte hitCount = 0;
	private byte menuCount = 0;
	private byte menuPageSize = 5;
	private byte lapCount = 0;
	private byte cursorIndex = -1;
	private byte currentLevel = -1;
	private byte maxMenu = 10;
	private byte pageSize = 5;
	private byte slideDistance = 0;
	private byte baseTimer = 0;
	private byte combo = 0;
	private byte bonusCount = 0;
	private short centerX = 0;
	private byte[] itemIndices = null;
	private byte animFrame = 0;
	private byte animSpeed = 0;
	private long startTime = 0L;
	private int frameDelta = 0;
	private short scrollX = 0;
	private short offsetX = 0;
	private short offsetY = 0;
	private byte hoverOffset = 0;
	private byte[] lockProgress = null;
	private boolean[] animY = null;
	private boolean pulseUp = true;
	private boolean blink = false;
	private byte blinkPeriod = 5;
	private byte blinkTimer2 = 0;
	private byte currentIndex = -1;
	private byte highlightLevel = 0;
	private byte menuCursor = 0;
	private String message = null;
	private String[] menuItems = null;
	private int selectedItem = 0;
	private short dialogX = 0;
	private short dialogY = 0;
	private short dialogWidth = 0;
	private short dialogHeight = 0;
	/**
	 * Width in tiles at which drawBoard starts drawing content.
	 */
	private byte cols = 0;
	private byte rows = 0;
	/**
	 * Interior size of the frame, counted in edge tiles.
	 */
	private byte boardCols = 0;
	private byte boardRows = 0;
	private byte buttonSpacing = 0;
	private byte scrollIndex = 0;
	private byte hoverRow = 0;
	private String[][] helpText = null;
	private byte helpPage = 0;
	/**
	 * Ranking row to highlight; -1 matches no row.
	 */
	private byte helpIndex = -1;
	private int[][] highScores = null;
	private String[][] labels = null;
	private Form form = null;
	private Alert alert;
	private Command okCommand = null;
	private TextField nameField = null;
	private byte nameLength = 0;
	private byte currentPage = 0;
	private byte nameRevealFrame = -1;
	private byte nameRevealFrames = 7;
	private byte inputMode = 0;
	private byte caret = 0;
	private short nameX = 0;
	private short hintScrollX = 0;
	private byte[] activeIds = null;
	private byte itemPosition = 0;
	private byte carCountFrom = 0;
	private byte bestLap = 0;
	private byte bestRank = 0;
	private byte categoryIndex = 0;
	private byte itemIndex = 0;
	private String playerName = null;
	private short nameLen = 0;
	private byte nameScrollX = 0;
	private short lapCount2 = 0;
	/**
	 * At 120 both side sprites in paintOptionsMenu sit fully off-screen: the left one at x =
	 * -width and the right one at x = 240.
	 */
	private short lapLength = 120;
	private byte flagState = -1;
	private byte raceMode = 13;
	private byte itemCount = 0;
	/**
	 * -1 means no stage is selected; painting of the rows and the confirm key are both skipped
	 * until a row is chosen.
	 */
	private byte selectedItem2 = -1;
	private byte firstOpen = 0;
	private short itemTextScroll = 0;
	private boolean animating = false;
	private byte hoverIndex = -1;
	private short animOffset = 0;
	private byte mapNumber = 0;
	public byte[] digits = new byte[4];
	private byte decalIndex = 0;
	private boolean bonusFlag = false;
	private boolean fadeOut2 = false;
	private short rainLevel = 0;
	private long lastSave = 0L;
	private String titleText = null;
	private String subtitleText = null;
	private byte selectedCar = 0;
	private byte categoryCount = 7;
	private byte menuStep = 0;
	private byte brake = 0;
	private byte clutch = 0;
	private byte scrollTop = 0;
	private byte rampCount = 3;
	private byte duplicateIndex = -1;
	private byte colorIndex = 1;
	private byte mapNo = 0;
	private short bounceTimer = 0;
	private short bounceLimit = 0;
	private byte currentCar = 0;
	/**
	 * Static, so shared by every GameScreen.
	 */
	// Dialog image to show (1-based), or -1 for none.
	public static byte keyState = -1;
	// Extra upward offsets of the player's car.
	private byte ghostState = 0;
	/**
	 * Alternating offsets, so stepping through them moves the view back and forth by 5 pixels.
	 */
	private byte[] laneOffsets = {5, -5, 5, -5};
	private byte ghostIndex = -1;
	private int distance2 = 0;
	/**
	 * Subtracted from the player's y together with ghostState, so both only ever lift the car.
	 */
	private byte extraOffset = 0;
	private long startTime2 = 0L;
	private long elapsedTicks2 = 0L;
	public byte gameMode = 0;
	private byte phaseB = -1;// 车辆选择模式下，光标位置
	private byte markerA = -1;
	private byte markerB = -1;
	private byte markerC = -1;
	private byte keyLeft = 9;
	private byte keyRight = 13;
	private byte keyFire = 15;
	private byte menuSlideFrames = 12;
	private byte badgeIndex = -1;
	private byte carBadgeIndex = -1;
	private byte flagIndex = -1;
	private byte keyMenu = 0;
	private boolean keyLocked = false;
	private short offsetX2 = 0;
	private short clipH = 0;
	private short headerX = 0;
	private short listX = 0;
	private short listY = 0;
	private short footerY = 0;
	private short footerX = 0;
	private short previewX = 0;
	private short indicatorHeight = 0;
	private int[] barWidths = new int[7];
	private int[] barMax = new int[7];
	private int[] barValues = new int[7];
	// Index of the targeted racer, or -1 for none.
	private byte focusIndex = -1;
	private RecordStore recordStore;
	private int comboCount = 0;

    /**
     * The DIRTY_MINIMAP and DIRTY_RADAR bits of dirtyFlags control what paintScene draws.
     */
    private final int DIRTY_MINIMAP = 0x0002;
    private final int DIRTY_RADAR = 0x0004;

    private final int SCR_MENU = 0x0000;
 
    private final int SCR_RACING = 0x0015;
    private Image aboutImage = null;
    private Image frameImage;
	private Image				scoreImage		= null;
	private Image[]				frameImages		= new Image[ 3 ];
	private short				counter			= 0;
	private int					tick			= 0;
	private static final byte	NUM_KEYS		= 8;

	/**
	 * 创建游戏画面：离屏缓冲、字体度量，加载 logo 并启动逻辑线程
	 */
	public GameScreen(CarMidlet midlet) {
		this.midlet = midlet;
		this.display = Display.getDisplay(this.midlet);
		this.setFullScreenMode(true);
		phase = 0;
		// The off-screen buffer is fixed at 240x320, and setDialog centres dialogs against these
		// same numbers, so both must change together.
		backgroundImage = Image.createImage(240, 320);
		graphics = backgroundImage.getGraphics();
		startTime = System.currentTimeMillis();
		font = Font.getFont(0, 0, 8);
		// Character width is measured on a CJK glyph because menu text is Chinese. A font without
		// that glyph can report 0, so twice the width of "w" is used instead.
		charWidth = font.stringWidth("藏");
		if (charWidth == 0) {
			charWidth = 2 * font.stringWidth("w");
		}
		lineHeight = font.getHeight();
		graphics.setFont(font);
		// If the logo cannot be loaded, the screen goes straight to state SCREEN_STAY instead.
		if (!loadLogo()) {
			enterState(GameConfig.SCREEN_STAY);
		}
		// The thread starts last, after the buffer, font metrics and logo state are set, so the
		// logic thread never sees them uninitialised.
		thread = new Thread(this);
		thread.start();
	}

	/**
	 * Loads the logo image for display on the startup screen
	 * 
	 * @return a boolean value indicating whether the image was loaded
	 *              successfully.
	 */
	private boolean loadLogo() {
		imgFrame = null;
		try {
			// The file name is built from tilt + 1, so with tilt at its initial 0 the path is
			// "/logo11.png".
			imgFrame = Image
					.createImage("/logo1" + (tilt + 1) + ".png");
			return true;
		} catch (IOException e) {
			// imgFrame is left null on failure so callers can test it as well as the return value.
			imgFrame = null;
			return false;
		}
	}

	/**
	 * Handles key input on the main menu: moves the focus up and down,
	 * or carries out the focused item.
	 */
	private void handleKeys() {
		if (titleText != null) {
			titleText = null;
		}
		if (subtitleText != null) {
			subtitleText = null;
		}
		// Bits 0x100 and 0x10 both mean confirm. Only when neither is set are the up and down bits
		// read for moving the focus.
		if ((keyFlags & 0x100) != 256 && (keyFlags & 0x10) != 16) {
			// 上下移动焦点，需要检测边界
			if ((keyFlags & 1) == 1) {
				byte prev = hitCount;
				hitCount--;
				// Clamp at the first item, so hitCount never goes below 0.
				if (hitCount < 0) {
					hitCount = 0;
				}
				// lapCount is the first visible row. Moving above it scrolls the window up by one,
				// e.g. lapCount 3 and focus 2 gives lapCount 2.
				if (hitCount - lapCount < 0) {
					lapCount--;
				}
				// The redraw flag is raised only when the focus actually moved, so pressing
				// against an end of the list does nothing.
				if (prev != hitCount) {
					addFlags((short) 256);
				}
			} else if ((keyFlags & 2) == 2) {
				byte prev = hitCount;
				hitCount++;
				// Clamp at the last item, so hitCount stays below menuCount.
				if (hitCount >= menuCount) {
					hitCount = (byte) (menuCount - 1);
				}
				// menuPageSize 就是面板上可以容纳的菜单条数
				if (hitCount - lapCount >= menuPageSize) {
					lapCount++;
				}
				if (hitCount != prev) {
					addFlags((short) 256);
				}
			}
		} else {
			// 确认键事件
			keyFlags = 0;
			// itemIndices maps the focused row to an action id, so the cases below are action ids,
			// not row positions.
			switch (itemIndices[hitCount]) {
			case 0: // 开始游戏
				enterState(GameConfig.SCREEN_TEAM);
				break;
			case 1: // 继续游戏
				// On the first press with no save, storyStarted is set and state SCREEN_GUIDE is entered.
				// Later presses open dialog type 1 (continue or new game) instead.
				if (storyStarted) {
					setDialog(itemIndices[hitCount], null);
					break;
				}
				if (hasSave) {
					enterState(GameConfig.SCREEN_MAP);
					break;
				}
				storyStarted = true;
				enterState(GameConfig.SCREEN_GUIDE);
				break;
			case 2: // 排行榜
				helpPage = 0;
				helpIndex = -1;
				setDialog(2, null);
				break;
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				setDialog(itemIndices[hitCount], null);
				break;
			case 8: // 更多游戏
				System.out.println("更多游戏");
				// A failure in platformRequest is swallowed, and quit still runs either way.
				try {
					midlet.platformRequest("http://wap.portal.example/?from=game");
				} catch (Exception e) {
					e.toString();
				}
				// 直接退出
				midlet.quit();
				break;
			default:
				break;
			}
		}
		// Cleared again so each key press is handled only once, whichever branch ran.
		keyFlags = 0;
	}

	/**
	 * 设置对话盒里的内容
	 * 
	 * @param type 对话框类型
	 * @param text 对话框文字
	 */
	private void setDialog(int type, String text) {
		// Reset the choice to the first item and mark the dialog area dirty (bit 4) before the new
		// content is set.
		screenMode = type;
		dirtyFlags |= 4;
		selectedItem = 0;
		startTime = 0L;
		// 对话盒背景图
		if (tileImage == null) {
			tileImage = UiCanvas.loadImage("/res/rect.png");
		}
		// 小车图
		if (selectEnemyImage == null) {
			selectEnemyImage = UiCanvas.loadImage("/res/selectenemy.png");
		}
		switch (type) {
		case 1:
			// 继续游戏 新游戏
			message = null;
			menuItems = new String[2];
			menuItems[0] = GameConfig.continueGameLabel;
			menuItems[1] = GameConfig.newGameLabel;
			dialogWidth = 150;
			dialogHeight = (short) (2 * lineHeight + 4);
			titleText = null;
			subtitleText = null;
			break;
		case 10:
			message = null;
			menuItems = new String[2];
			menuItems[0] = GameConfig.restartLabel;
			menuItems[1] = GameConfig.quitGameLabel;
			dialogWidth = 200;
			dialogHeight = (short) (3 * lineHeight);
			titleText = GameConfig.confirmLabel;
			subtitleText = null;
			break;
		case 11:
			message = null;
			menuItems = new String[5];
			menuItems[0] = GameConfig.enterGameLabel;
			menuItems[1] = GameConfig.bountyTaskLabel;
			menuItems[2] = GameConfig.partsShopLabel;
			menuItems[3] = GameConfig.shopMenuItems[2];
			menuItems[4] = GameConfig.backLabel;
			dialogWidth = 100;
			dialogHeight = (short) (5 * lineHeight);
			titleText = GameConfig.confirmLabel;
			subtitleText = null;
			break;
		case 13:
		case 14: // 商店
			menuItems = new String[2];
			menuItems[0] = GameConfig.buyLabel;
			menuItems[1] = GameConfig.sellLabel;
			if (type == 14) {
				message = GameConfig.partsShopGreeting;
			} else {
				message = GameConfig.carShopGreeting;
			}
			dialogWidth = 200;
			dialogHeight = (short) (5 * lineHeight);
			titleText = GameConfig.confirmLabel;
			subtitleText = null;
			break;
		case 20:
			message = text;
			menuItems = null;
			dialogWidth = 120;
			dialogHeight = (short) (5 * lineHeight + 4);
			break;
		case 15:
			message = text;
			menuItems = null;
			// The width follows the text, so text must not be null for type 15. Long text can make
			// the dialog wider than 240.
			dialogWidth = (short) (font.stringWidth(text) + 30);
			dialogHeight = (short) (2 * lineHeight);
			titleText = null;
			subtitleText = GameConfig.backLabel;
			break;
		case 18:
			message = GameConfig.sellAllConfirm;
			menuItems = new String[2];
			menuItems[0] = GameConfig.yesLabel;
			menuItems[1] = GameConfig.noLabel;
			dialogWidth = 150;
			dialogHeight = (short) (5 * lineHeight + 4);
			titleText = GameConfig.confirmLabel;
			subtitleText = GameConfig.backLabel;
			break;
		case 26:
			message = text;
			menuItems = null;
			titleText = null;
			subtitleText = null;
			dialogWidth = 160;
			// Nine lines high plus 4 pixels of padding.
			dialogHeight = (short) (10 * lineHeight - lineHeight + 4);
			scrollIndex = 0;
			hoverRow = 0;
			// The time this dialog opened, used to time the scrolling text.
			dialogStart = System.currentTimeMillis();
			break;
		case 21:// 菜单
			message = null;
			menuItems = new String[4];
			menuItems[0] = GameConfig.continueGameLabel;
			menuItems[1] = GameConfig.gameMenuItems[0];
			menuItems[2] = GameConfig.gameMenuItems[1];
			menuItems[3] = GameConfig.gameMenuItems[6];
			dialogHeight = (short) (5 * lineHeight + 4);
			dialogWidth = 150;
			break;

		case 24:
			message = text;
			menuItems = new String[3];
			menuItems[0] = GameConfig.retryMenuItems[0];
			menuItems[1] = GameConfig.retryMenuItems[1];
			menuItems[2] = GameConfig.retryMenuItems[2];
			dialogWidth = 150;
			dialogHeight = (short) (3 * lineHeight + 4);
			break;
		case 25:
			message = text;
			menuItems = new String[2];
			menuItems[0] = GameConfig.yesLabel;
			menuItems[1] = GameConfig.retryPrompt[1];
			dialogWidth = 150;
			dialogHeight = (short) (5 * lineHeight + 4);
			break;
		case 27:
			message = GameConfig.returnMenuPrompt;
			menuItems = new String[2];
			menuItems[0] = GameConfig.yesLabel;
			menuItems[1] = GameConfig.noLabel;
			titleText = GameConfig.confirmLabel;
			subtitleText = GameConfig.backLabel;
			dialogWidth = 150;
			dialogHeight = (short) (5 * lineHeight);
			break;
		case 28:
			message = GameConfig.quitPrompt;
			menuItems = new String[2];
			menuItems[0] = GameConfig.yesLabel;
			menuItems[1] = GameConfig.noLabel;
			titleText = GameConfig.confirmLabel;
			subtitleText = GameConfig.backLabel;
			dialogWidth = 150;
			dialogHeight = (short) (5 * lineHeight);
			break;
		case 22:
			message = text;
			menuItems = new String[2];
			menuItems[0] = GameConfig.yesLabel;
			menuItems[1] = GameConfig.noLabel;
			dialogWidth = 150;
			dialogHeight = (short) (5 * lineHeight + 4);
			break;
		case 2: // 排行榜
			message = GameConfig.rankingLabel;
			menuItems = null;
			titleText = null;
			// The back label is hidden when the ranking is shown over the race, SCREEN_RACE.
			subtitleText = phase == GameConfig.SCREEN_RACE ? null : GameConfig.backLabel;
			dialogWidth = 240;
			dialogHeight = 270;
			break;

		case 23:
			message = text;
			menuItems = new String[2];
			menuItems[0] = GameConfig.yesLabel;
			menuItems[1] = GameConfig.noLabel;
			dialogWidth = 150;
			dialogHeight = (short) (5 * lineHeight + 4);
			break;
		case 3:
			message = null;
			menuItems = GameConfig.shopMenuItems;
			dialogWidth = 200;
			dialogHeight = (short) (4 * lineHeight);
			titleText = GameConfig.confirmLabel;
			subtitleText = GameConfig.backLabel;
			break;

		case 5:
			message = null;
			menuItems = null;
			titleText = null;
			subtitleText = GameConfig.backLabel;
			dialogWidth = 240;
			dialogHeight = 270;
			scrollIndex = 0;
			hoverRow = 0;
			break;

		case 6:
			message = null;
			menuItems = null;
			titleText = null;
			subtitleText = GameConfig.backLabel;
			dialogWidth = 240;
			dialogHeight = 270;
			break;
		case 7:
			// 退出
			message = GameConfig.quitPrompt;
			menuItems = new String[2];
			menuItems[0] = GameConfig.yesLabel;
			menuItems[1] = GameConfig.noLabel;
			titleText = GameConfig.confirmLabel;
			subtitleText = GameConfig.backLabel;
			dialogWidth = 150;
			dialogHeight = (short) (5 * lineHeight);
			break;
		case 4:
			// 音乐
			message = GameConfig.musicPrompt;
			menuItems = new String[2];
			menuItems[0] = GameConfig.onLabel;
			menuItems[1] = GameConfig.offLabel;
			titleText = GameConfig.confirmLabel;
			subtitleText = GameConfig.backLabel;
			// This overrides the index2 = 0 set above, so the focus starts on On when debugMode is
			// true and on Off otherwise.
			selectedItem = debugMode ? 0 : 1;
			dialogWidth = 150;
			dialogHeight = (short) (4 * lineHeight);
			break;

		case 29:// 新游戏提示
			message = GameConfig.newGameWarning;
			menuItems = new String[2];
			menuItems[0] = GameConfig.yesLabel;
			menuItems[1] = GameConfig.noLabel;
			dialogWidth = 200;
			dialogHeight = (short) (8 * lineHeight + 4);
			titleText = null;
			subtitleText = null;
			break;

		// An unknown type leaves the previous message, items and size in place. Only the layout
		// below is recomputed.
		default:
			break;
		}

		boardCols = 0;
		boardRows = 0;
		// Tile counts for the dialog frame. The + 1 covers a partial tile, e.g. a width of 150
		// with tiles 16 wide gives 9 + 1 = 10 columns.
		cols = (byte) (dialogWidth / GameConfig.trackRectTable[1][3] + 1);
		rows = (byte) (dialogHeight / GameConfig.trackRectTable[3][3] + 1);

		// 对话框居中
		int mvcenterY = 320 - dialogHeight;
		// Shift binds looser than minus, so this is (240 - dialogWidth) / 2. A width of 150 gives
		// x 45, and a width over 240 gives a negative x.
		dialogX = (short) (240 - dialogWidth >> 1);
		dialogY = (short) (mvcenterY >> 1);
		// Raised only after the position and size are final, so whatever handles flag 512 sees the
		// finished layout.
		addFlags((short) 512);
	}

    /*
     * Main screen: draws the framed dialog panels, menus, high scores, help pages and
     * full-screen text pages.
     */

    /**
     * Draws the framed dialog panel and the content of the current screen inside it.
     */
    private void drawBoard() {
        graphics.setColor(0x171A1C);
        // Shifts bind looser than + and -, so "240 - a >> 1" means (240 - a) / 2. The frame is
        // centred on a 240 x 320 screen, and the dark backdrop starts 6 px inside the frame's
        // outer left and top edges.
        graphics.fillRect((240 - (boardCols * GameConfig.trackRectTable[1][2]) >> 1) - GameConfig.trackRectTable[0][2] + 6,
                (320 - (boardRows * GameConfig.trackRectTable[3][3]) >> 1) - GameConfig.trackRectTable[0][3] + 6,
                32 + boardCols * GameConfig.trackRectTable[1][2],
                34 + boardRows * GameConfig.trackRectTable[3][3]);
        // Top and bottom edge tiles are laid outward from the centre x = 120, alternating left and
        // right. With an even count the centre falls on a tile seam. With an odd count one tile
        // straddles x = 120. Either way boardCols + 2 tiles are drawn, one more each side than the
        // interior, and the extra ones reach into the corner positions.
        if (boardCols % 2 == 0) {
            for (int col = 0; col < boardCols + 2; col++) {
                if (col % 2 == 0) {
                    UiCanvas.drawImageRegion(graphics, this.tileImage,
                            GameConfig.trackRectTable[1][0],
                            GameConfig.trackRectTable[1][1],
                            GameConfig.trackRectTable[1][2],
                            GameConfig.trackRectTable[1][3],
                            120 - (col / 2 + 1) * GameConfig.trackRectTable[1][2],
                            (320 - (boardRows * GameConfig.trackRectTable[3][3]) >> 1) - GameConfig.trackRectTable[0][3]);
                    // "320 + a >> 1" means (320 + a) / 2, which is the bottom of the interior.
                    // With boardRows = 4 and 16 px rows this is 192, against a top of 128 minus
                    // the corner height.
                    UiCanvas.drawImageRegion(graphics, this.tileImage,
                            GameConfig.trackRectTable[5][0],
                            GameConfig.trackRectTable[5][1],
                            GameConfig.trackRectTable[5][2],
                            GameConfig.trackRectTable[5][3],
                            120 - (col / 2 + 1) * GameConfig.trackRectTable[1][2],
                            320 + (boardRows * GameConfig.trackRectTable[3][3]) >> 1);
                    continue;
                }
                // Odd iterations go right of the centre: col 1 at x = 120, col 3 one tile width
                // further right, and so on.
                UiCanvas.drawImageRegion(graphics, this.tileImage,
                        GameConfig.trackRectTable[1][0],
                        GameConfig.trackRectTable[1][1],
                        GameConfig.trackRectTable[1][2],
                        GameConfig.trackRectTable[1][3],
                        120 + (col / 2) * GameConfig.trackRectTable[1][2],
                        (320 - (boardRows * GameConfig.trackRectTable[3][3]) >> 1) - GameConfig.trackRectTable[0][3]);
                UiCanvas.drawImageRegion(graphics, this.tileImage,
                        GameConfig.trackRectTable[5][0],
                        GameConfig.trackRectTable[5][1],
                        GameConfig.trackRectTable[5][2],
                        GameConfig.trackRectTable[5][3],
                        120 + (col / 2) * GameConfig.trackRectTable[1][2],
                        320 + (boardRows * GameConfig.trackRectTable[3][3]) >> 1);
            }
        } else {
            UiCanvas.drawImageRegion(graphics, this.tileImage,
                    GameConfig.trackRectTable[1][0],
                    GameConfig.trackRectTable[1][1],
                    GameConfig.trackRectTable[1][2],
                    GameConfig.trackRectTable[1][3],
                    120 - GameConfig.trackRectTable[1][2] / 2,
                    (320 - (boardRows * GameConfig.trackRectTable[3][3]) >> 1) - GameConfig.trackRectTable[0][3]);
            UiCanvas.drawImageRegion(graphics, this.tileImage,
                    GameConfig.trackRectTable[5][0],
                    GameConfig.trackRectTable[5][1],
                    GameConfig.trackRectTable[5][2],
                    GameConfig.trackRectTable[5][3],
                    120 - GameConfig.trackRectTable[1][2] / 2,
                    320 + (boardRows * GameConfig.trackRectTable[3][3]) >> 1);
            // col starts at 1, so (col + 1) / 2 gives 1, 2, 3... for the left tiles and (col - 1)
            // / 2 gives 0, 1, 2... for the right ones. For example, col 1 lands one tile left of
            // the centre tile and col 2 directly right of it.
            for (int col = 1; col < boardCols + 2; col++) {
                if ((col - 1) % 2 == 0) {
                    UiCanvas.drawImageRegion(graphics, this.tileImage,
                            GameConfig.trackRectTable[1][0],
                            GameConfig.trackRectTable[1][1],
                            GameConfig.trackRectTable[1][2],
                            GameConfig.trackRectTable[1][3],
                            120 - GameConfig.trackRectTable[1][2] / 2 - ((col + 1) / 2 * GameConfig.trackRectTable[1][2]),
                            (320 - (boardRows * GameConfig.trackRectTable[3][3]) >> 1) - GameConfig.trackRectTable[0][3]);
                    UiCanvas.drawImageRegion(graphics, this.tileImage,
                            GameConfig.trackRectTable[5][0],
                            GameConfig.trackRectTable[5][1],
                            GameConfig.trackRectTable[5][2],
                            GameConfig.trackRectTable[5][3],
                            120 - GameConfig.trackRectTable[1][2] / 2 - ((col + 1) / 2 * GameConfig.trackRectTable[1][2]),
                            320 + (boardRows * GameConfig.trackRectTable[3][3]) >> 1);
                    continue;
                }
                UiCanvas.drawImageRegion(graphics, this.tileImage,
                        GameConfig.trackRectTable[1][0],
                        GameConfig.trackRectTable[1][1],
                        GameConfig.trackRectTable[1][2],
                        GameConfig.trackRectTable[1][3],
                        120 + GameConfig.trackRectTable[1][2] / 2 + ((col - 1) / 2 * GameConfig.trackRectTable[1][2]),
                        (320 - (boardRows * GameConfig.trackRectTable[3][3]) >> 1) - GameConfig.trackRectTable[0][3]);
                UiCanvas.drawImageRegion(graphics, this.tileImage,
                        GameConfig.trackRectTable[5][0],
                        GameConfig.trackRectTable[5][1],
                        GameConfig.trackRectTable[5][2],
                        GameConfig.trackRectTable[5][3],
                        120 + GameConfig.trackRectTable[1][2] / 2 + ((col - 1) / 2 * GameConfig.trackRectTable[1][2]),
                        320 + (boardRows * GameConfig.trackRectTable[3][3]) >> 1);
            }
        }
        // Left and right edge tiles use the same centre-out scheme around y = 160, with boardRows
        // + 2 tiles per side.
        if (boardRows % 2 == 0) {
            for (int col = 0; col < boardRows + 2; col++) {
                if (col % 2 == 0) {
                    UiCanvas.drawImageRegion(graphics, this.tileImage,
                            GameConfig.trackRectTable[3][0],
                            GameConfig.trackRectTable[3][1],
                            GameConfig.trackRectTable[3][2],
                            GameConfig.trackRectTable[3][3],
                            (240 - (boardCols * GameConfig.trackRectTable[1][2]) >> 1) - GameConfig.trackRectTable[0][2],
                            160 - (col / 2 + 1) * GameConfig.trackRectTable[3][3]);
                    UiCanvas.drawImageRegion(graphics, this.tileImage,
                            GameConfig.trackRectTable[7][0],
                            GameConfig.trackRectTable[7][1],
                            GameConfig.trackRectTable[7][2],
                            GameConfig.trackRectTable[7][3],
                            240 + (boardCols * GameConfig.trackRectTable[1][2]) >> 1,
                            160 - (col / 2 + 1) * GameConfig.trackRectTable[3][3]);
                    continue;
                }
                UiCanvas.drawImageRegion(graphics, this.tileImage,
                        GameConfig.trackRectTable[3][0],
                        GameConfig.trackRectTable[3][1],
                        GameConfig.trackRectTable[3][2],
                        GameConfig.trackRectTable[3][3],
                        (240 - (boardCols * GameConfig.trackRectTable[1][2]) >> 1) - GameConfig.trackRectTable[0][2],
                        160 + (col / 2) * GameConfig.trackRectTable[3][3]);
                UiCanvas.drawImageRegion(graphics, this.tileImage,
                        GameConfig.trackRectTable[7][0],
                        GameConfig.trackRectTable[7][1],
                        GameConfig.trackRectTable[7][2],
                        GameConfig.trackRectTable[7][3],
                        240 + (boardCols * GameConfig.trackRectTable[1][2]) >> 1,
                        160 + (col / 2) * GameConfig.trackRectTable[3][3]);
            }
        } else {
            UiCanvas.drawImageRegion(graphics, this.tileImage,
                    GameConfig.trackRectTable[3][0],
                    GameConfig.trackRectTable[3][1],
                    GameConfig.trackRectTable[3][2],
                    GameConfig.trackRectTable[3][3],
                    (240 - (boardCols * GameConfig.trackRectTable[1][2]) >> 1) - GameConfig.trackRectTable[0][2],
                    320 - GameConfig.trackRectTable[3][3] >> 1);
            UiCanvas.drawImageRegion(graphics, this.tileImage,
                    GameConfig.trackRectTable[7][0],
                    GameConfig.trackRectTable[7][1],
                    GameConfig.trackRectTable[7][2],
                    GameConfig.trackRectTable[7][3],
                    240 + (boardCols * GameConfig.trackRectTable[1][2]) >> 1,
                    320 - GameConfig.trackRectTable[3][3] >> 1);
            for (int col = 1; col < boardRows + 2; col++) {
                if ((col - 1) % 2 == 0) {
                    UiCanvas.drawImageRegion(graphics, this.tileImage,
                            GameConfig.trackRectTable[3][0],
                            GameConfig.trackRectTable[3][1],
                            GameConfig.trackRectTable[3][2],
                            GameConfig.trackRectTable[3][3],
                            (240 - (boardCols * GameConfig.trackRectTable[1][2]) >> 1) - GameConfig.trackRectTable[0][2],
                            (320 - GameConfig.trackRectTable[3][3] >> 1) - ((col + 1) / 2 * GameConfig.trackRectTable[3][3]));
                    UiCanvas.drawImageRegion(graphics, this.tileImage,
                            GameConfig.trackRectTable[7][0],
                            GameConfig.trackRectTable[7][1],
                            GameConfig.trackRectTable[7][2],
                            GameConfig.trackRectTable[7][3],
                            240 + (boardCols * GameConfig.trackRectTable[1][2]) >> 1,
                            (320 - GameConfig.trackRectTable[3][3] >> 1) - ((col + 1) / 2 * GameConfig.trackRectTable[3][3]));
                    continue;
                }
                UiCanvas.drawImageRegion(graphics, this.tileImage,
                        GameConfig.trackRectTable[3][0],
                        GameConfig.trackRectTable[3][1],
                        GameConfig.trackRectTable[3][2],
                        GameConfig.trackRectTable[3][3],
                        (240 - (boardCols * GameConfig.trackRectTable[1][2]) >> 1) - GameConfig.trackRectTable[0][2],
                        (320 - GameConfig.trackRectTable[3][3] >> 1) + ((col - 1) / 2 * GameConfig.trackRectTable[3][3]));
                UiCanvas.drawImageRegion(graphics, this.tileImage,
                        GameConfig.trackRectTable[7][0],
                        GameConfig.trackRectTable[7][1],
                        GameConfig.trackRectTable[7][2],
                        GameConfig.trackRectTable[7][3],
                        240 + (boardCols * GameConfig.trackRectTable[1][2]) >> 1,
                        (320 - GameConfig.trackRectTable[3][3] >> 1) + ((col - 1) / 2 * GameConfig.trackRectTable[3][3]));
            }
        }
        // Corners are drawn last so they paint over the overhanging edge tiles. By position, table
        // rows 0, 2, 4 and 6 are the top-left, top-right, bottom-left and bottom-right corners.
        // Rows 1 and 5 are the top and bottom edges, and rows 3 and 7 the left and right edges.
        UiCanvas.drawImageRegion(graphics, this.tileImage,
                GameConfig.trackRectTable[0][0],
                GameConfig.trackRectTable[0][1],
                GameConfig.trackRectTable[0][2],
                GameConfig.trackRectTable[0][3],
                (240 - (boardCols * GameConfig.trackRectTable[1][2]) >> 1) - GameConfig.trackRectTable[0][2],
                (320 - (boardRows * GameConfig.trackRectTable[3][3]) >> 1) - GameConfig.trackRectTable[0][3]);
        UiCanvas.drawImageRegion(graphics, this.tileImage,
                GameConfig.trackRectTable[2][0],
                GameConfig.trackRectTable[2][1],
                GameConfig.trackRectTable[2][2],
                GameConfig.trackRectTable[2][3],
                240 + (boardCols * GameConfig.trackRectTable[1][2]) >> 1,
                (320 - (boardRows * GameConfig.trackRectTable[3][3]) >> 1) - GameConfig.trackRectTable[0][3]);
        UiCanvas.drawImageRegion(graphics, this.tileImage,
                GameConfig.trackRectTable[4][0],
                GameConfig.trackRectTable[4][1],
                GameConfig.trackRectTable[4][2],
                GameConfig.trackRectTable[4][3],
                (240 - (boardCols * GameConfig.trackRectTable[1][2]) >> 1) - GameConfig.trackRectTable[0][2],
                320 + (boardRows * GameConfig.trackRectTable[3][3]) >> 1);
        UiCanvas.drawImageRegion(graphics, this.tileImage,
                GameConfig.trackRectTable[6][0],
                GameConfig.trackRectTable[6][1],
                GameConfig.trackRectTable[6][2],
                GameConfig.trackRectTable[6][3],
                240 + (boardCols * GameConfig.trackRectTable[1][2]) >> 1,
                320 + (boardRows * GameConfig.trackRectTable[3][3]) >> 1);
        // Content is drawn only when boardCols equals cols. While they differ, only the empty
        // frame shows.
        if (cols != boardCols) {
            return;
        }
        // What goes inside the frame depends on screenMode: 6 shows contact lines, 2 a ranking
        // table, 5 help pages, 26 a message with a picture and 15 one centred line. Any other mode
        // shows a message with an optional menu.
        if (screenMode == 6) {
            int y = 40;
            for (int idx = 0; idx < GameConfig.contactInfo.length; idx++) {
                // Each text is drawn twice, the second copy in the outline colour one pixel right
                // and down.
                UiCanvas.drawText(GameConfig.contactInfo[idx], graphics, GameConfig.textColor,
                        240 - font.stringWidth(GameConfig.contactInfo[idx]) >> 1, y);
                UiCanvas.drawText(GameConfig.contactInfo[idx], graphics, GameConfig.outlineColor,
                        (240 - font.stringWidth(GameConfig.contactInfo[idx]) >> 1) + 1, y + 1);
                y += 0x1E;
            }
            return;
        }
        if (screenMode == 2) {
            int pad = 0;
            UiCanvas.drawText(GameConfig.rankingLabel, graphics, GameConfig.textColor,
                    240 - font.stringWidth(GameConfig.rankingLabel) >> 1, 20);
            UiCanvas.drawText(GameConfig.rankingLabel, graphics, GameConfig.outlineColor,
                    (240 - font.stringWidth(GameConfig.rankingLabel) >> 1) + 1, 21);
            int boxY = 20 + (UiCanvas.lineHeight + 12);
            graphics.setColor(GameConfig.outlineColor);
            graphics.drawRect(70, boxY, 100, 34);
            graphics.drawRect(72, boxY + 2, 96, 30);
            graphics.drawLine(10, boxY - 5, 0xE6, boxY - 5);
            UiCanvas.drawImageRegion(graphics, this.selectEnemyImage, GameConfig.arrowRectTable[0][0], GameConfig.arrowRectTable[0][1], GameConfig.arrowRectTable[0][2], GameConfig.arrowRectTable[0][3], 60 - GameConfig.arrowRectTable[0][2] - buttonSpacing / 2, boxY + 10);
            UiCanvas.drawImageRegion(graphics, this.selectEnemyImage, GameConfig.arrowRectTable[1][0], GameConfig.arrowRectTable[1][1], GameConfig.arrowRectTable[1][2], GameConfig.arrowRectTable[1][3], 180 + buttonSpacing / 2, boxY + 10);
            boxY += 10;
            // In the ranking view helpPage selects the table shown, both its heading picture and
            // its row of highScores.
            UiCanvas.drawImageRegion(graphics, this.cardImage, GameConfig.numberRectTable[this.helpPage][0], GameConfig.numberRectTable[this.helpPage][1], GameConfig.numberRectTable[this.helpPage][2], GameConfig.numberRectTable[this.helpPage][3], 240 - GameConfig.numberRectTable[this.helpPage][2] >> 1, boxY);
            int sepY = boxY + (GameConfig.numberRectTable[0][3] + 21);
            graphics.drawLine(10, sepY - 5, 0xE6, sepY - 5);
            UiCanvas.drawText(GameConfig.rankingHeaders[0], graphics, GameConfig.textColor, 30 - (font.stringWidth(GameConfig.rankingHeaders[0]) >> 1), sepY);
            UiCanvas.drawText(GameConfig.rankingHeaders[0], graphics, GameConfig.outlineColor, 31 - (font.stringWidth(GameConfig.rankingHeaders[0]) >> 1), sepY + 1);
            UiCanvas.drawText(GameConfig.rankingHeaders[1], graphics, GameConfig.textColor, 100 - (font.stringWidth(GameConfig.rankingHeaders[1]) >> 1), sepY);
            UiCanvas.drawText(GameConfig.rankingHeaders[1], graphics, GameConfig.outlineColor, 101 - (font.stringWidth(GameConfig.rankingHeaders[1]) >> 1), sepY + 1);
            UiCanvas.drawText(GameConfig.rankingHeaders[2], graphics, GameConfig.textColor, 180 - (font.stringWidth(GameConfig.rankingHeaders[2]) >> 1), sepY);
            UiCanvas.drawText(GameConfig.rankingHeaders[2], graphics, GameConfig.outlineColor, 181 - (font.stringWidth(GameConfig.rankingHeaders[2]) >> 1), sepY + 1);
            int rowY = sepY + (UiCanvas.lineHeight + 8);
            int rowStart = 0;
            // The height left down to y = 300 is split into five rows; with rowY = 150 each row is
            // 30 px. More than five entries would run below y = 300.
            int rowSpacing = (300 - rowY) / 5;
            for (int row = 0; row < this.highScores[this.helpPage].length; row++) {
                // The highlight goes to row helpIndex, but only on the table whose index equals
                // game.carType.
                if (this.helpIndex == row && game.mapType == this.helpPage) {
                    graphics.setColor(0x575757);
                    graphics.fillRect(12, rowY + row * rowSpacing - 4, 0xD8, UiCanvas.lineHeight + 8);
                }
                drawBigNumber(graphics, 30, rowY + row * rowSpacing, row + 1);
                // A stored -1 marks an empty slot, shown as all zeros with the dash label in the
                // name column.
                if (this.highScores[this.helpPage][row] == -1) {
                    drawBigNumber(graphics, 125, rowY + row * rowSpacing, 0);
                    drawBigNumber(graphics, 118, rowY + row * rowSpacing, 0);
                    drawBigNumber(graphics, 111, rowY + row * rowSpacing, -1);
                    drawBigNumber(graphics, 104, rowY + row * rowSpacing, 0);
                    drawBigNumber(graphics, 97, rowY + row * rowSpacing, 0);
                    drawBigNumber(graphics, 90, rowY + row * rowSpacing, -1);
                    drawBigNumber(graphics, 83, rowY + row * rowSpacing, 0);
                    drawBigNumber(graphics, 76, rowY + row * rowSpacing, 0);
                    UiCanvas.drawText(GameConfig.dashLabel, graphics, GameConfig.textColor, 0xB4, rowY + row * rowSpacing);
                    UiCanvas.drawText(GameConfig.dashLabel, graphics, GameConfig.outlineColor, 0xB5, rowY + row * rowSpacing + 1);
                } else {
                    // A time is stored as minutes * 6000 + seconds * 100 + hundredths.
                    drawBigNumber(graphics, 125, rowY + row * rowSpacing, (this.highScores[this.helpPage][row] % 100) % 10);
                    drawBigNumber(graphics, 118, rowY + row * rowSpacing, (this.highScores[this.helpPage][row] % 100) / 10);
                    drawBigNumber(graphics, 111, rowY + row * rowSpacing, -1);
                    drawBigNumber(graphics, 104, rowY + row * rowSpacing, (this.highScores[this.helpPage][row] % 6000 / 100) % 10);
                    drawBigNumber(graphics, 97, rowY + row * rowSpacing, (this.highScores[this.helpPage][row] % 6000 / 100) / 10);
                    drawBigNumber(graphics, 90, rowY + row * rowSpacing, -1);
                    drawBigNumber(graphics, 83, rowY + row * rowSpacing, (this.highScores[this.helpPage][row] / 6000) % 10);
                    drawBigNumber(graphics, 76, rowY + row * rowSpacing, (this.highScores[this.helpPage][row] / 6000) / 10);
                    UiCanvas.drawText(this.labels[this.helpPage][row], graphics, GameConfig.textColor,
                            0xB4 - (font.stringWidth(this.labels[this.helpPage][row]) >> 1), rowY + row * rowSpacing);
                    UiCanvas.drawText(this.labels[this.helpPage][row], graphics, GameConfig.outlineColor,
                            0xB5 - (font.stringWidth(this.labels[this.helpPage][row]) >> 1), rowY + row * rowSpacing + 1);
                }
            }
            return;
        } else if (screenMode == 5) {
            int pad = 0;
            UiCanvas.drawText(GameConfig.helpTitle, graphics, GameConfig.textColor,
                    240 - font.stringWidth(GameConfig.helpTitle) >> 1, 20);
            UiCanvas.drawText(GameConfig.helpTitle, graphics, GameConfig.outlineColor,
                    (240 - font.stringWidth(GameConfig.helpTitle) >> 1) + 1, 21);
            int boxY = 20 + (UiCanvas.lineHeight + 12);
            graphics.setColor(GameConfig.outlineColor);
            graphics.drawRect(70, boxY, 100, 34);
            graphics.drawRect(72, boxY + 2, 96, 30);
            graphics.drawLine(10, boxY - 5, 0xE6, boxY - 5);
            UiCanvas.drawImageRegion(graphics, this.selectEnemyImage, GameConfig.arrowRectTable[0][0], GameConfig.arrowRectTable[0][1], GameConfig.arrowRectTable[0][2], GameConfig.arrowRectTable[0][3], 60 - GameConfig.arrowRectTable[0][2] - buttonSpacing / 2, boxY + 10);
            UiCanvas.drawImageRegion(graphics, this.selectEnemyImage, GameConfig.arrowRectTable[1][0], GameConfig.arrowRectTable[1][1], GameConfig.arrowRectTable[1][2], GameConfig.arrowRectTable[1][3], 180 + buttonSpacing / 2, boxY + 10);
            boxY += 10;
            // hoverRow picks the help topic: its heading picture from decalTable and its lines
            // from helpText.
            UiCanvas.drawImageRegion(graphics, this.helpImage, GameConfig.decalTable[this.hoverRow][0], GameConfig.decalTable[this.hoverRow][1], GameConfig.decalTable[this.hoverRow][2], GameConfig.decalTable[this.hoverRow][3], 240 - GameConfig.decalTable[this.hoverRow][2] >> 1, boxY);
            int sepY = boxY + (GameConfig.decalTable[this.hoverRow][3] + 21);
            graphics.drawLine(10, sepY - 5, 0xE6, sepY - 5);
            int lineY = 114;
            int visibleRows;
            // This is as many lines as fit in 186 px; with lineHeight 14 that is 186 / 15 = 12.
            if ((visibleRows = 186 / (UiCanvas.lineHeight + 1)) >= this.helpText[this.hoverRow].length) {
                visibleRows = this.helpText[this.hoverRow].length;
            }
            // The up arrow (upper half of oilImage) shows when the page is scrolled. The down
            // arrow, at y = 300, shows when lines remain below the visible window.
            if (this.scrollIndex != 0) {
                UiCanvas.drawImageRegion(graphics, this.oilImage, 0, 0, this.oilImage.getWidth(), this.oilImage.getHeight() >> 1, 240 - this.oilImage.getWidth() >> 1, 104);
            }
            if (this.scrollIndex + visibleRows < this.helpText[this.hoverRow].length) {
                UiCanvas.drawImageRegion(graphics, this.oilImage, 0, this.oilImage.getHeight() >> 1, this.oilImage.getWidth(), this.oilImage.getHeight() >> 1, 240 - this.oilImage.getWidth() >> 1, 0x12C);
            }
            for (int idx = this.scrollIndex; idx < this.scrollIndex + visibleRows; idx++) {
                // A null entry leaves a blank line, because lineY still advances.
                if (this.helpText[this.hoverRow][idx] != null) {
                    // "@<digit>" lines show one of the eight picture strips instead of text.
                    if (this.helpText[this.hoverRow][idx].startsWith("@")) {
                        // The digit after '@' picks a strip of height getHeight() / 8 from the
                        // left half of arrowImage3, drawn centred. It must be '0' to '7' to stay
                        // inside the image.
                        UiCanvas.drawImageRegion(graphics, this.arrowImage3, 0, (this.helpText[this.hoverRow][idx].charAt(1) - '0') * (this.arrowImage3.getHeight() / 8), this.arrowImage3.getWidth() >> 1, this.arrowImage3.getHeight() / 8, 240 - (this.arrowImage3.getWidth() >> 1) >> 1, lineY + 10);
                    } else {
                        UiCanvas.drawText(this.helpText[this.hoverRow][idx], graphics, GameConfig.textColor, 20, lineY);
                        UiCanvas.drawText(this.helpText[this.hoverRow][idx], graphics, GameConfig.outlineColor, 21, lineY + 1);
                    }
                }
                lineY += UiCanvas.lineHeight + 1;
            }
            return;
        } else if (screenMode == 26) {
            // message must be non-null and non-empty here, since charAt(0) is read without a
            // check.
            if (this.message.charAt(0) != '@') {
                int lineY = dialogY + (UiCanvas.lineHeight << 1) + 5;
                int lineX = dialogX + 15;
                UiCanvas.drawText(this.message, graphics, GameConfig.textColor, lineX, lineY);
                UiCanvas.drawText(this.message, graphics, GameConfig.outlineColor, lineX + 1, lineY + 1);
                return;
            }
            int imageY = dialogY + 5;
            UiCanvas.drawImageRegion(graphics, this.arrowImage3, 0, (this.message.charAt(1) - '0') * (this.arrowImage3.getHeight() / 8), this.arrowImage3.getWidth() >> 1, this.arrowImage3.getHeight() / 8, 240 - (this.arrowImage3.getWidth() >> 1) >> 1, imageY);
            int lineY = imageY + (this.arrowImage3.getHeight() / 8 + 3);
            int charX = dialogX + 15;
            // The text after the picture is drawn character by character and wrapped at the panel edge.
            for (int charIdx = 3; charIdx < this.message.length(); charIdx++) {
                // Text starts at index 3, so the '@', the digit and one more character are
                // skipped. '\n' moves down two lines. Otherwise a line breaks once charX passes 25
                // px short of the dialog's right edge.
                if (this.message.charAt(charIdx) == '\n') {
                    charX = dialogX + 15;
                    lineY = lineY + (UiCanvas.lineHeight + 1) + (UiCanvas.lineHeight + 1);
                } else {
                    graphics.setColor(GameConfig.textColor);
                    UiCanvas.drawVerticalText(this.message, graphics, charIdx, 1, charX, lineY);
                    graphics.setColor(GameConfig.outlineColor);
                    UiCanvas.drawVerticalText(this.message, graphics, charIdx, 1, charX + 1, lineY + 1);
                    if ((charX += UiCanvas.charWidth) > dialogX + dialogWidth - 25) {
                        charX = dialogX + 15;
                        lineY += UiCanvas.lineHeight + 1;
                    }
                }
            }
            return;
        } else if (screenMode == 15) {
            // This line is centred on the whole screen, ignoring dialogX and dialogY.
            UiCanvas.drawText(this.message, graphics, GameConfig.textColor,
                    240 - font.stringWidth(this.message) >> 1, 320 - UiCanvas.lineHeight >> 1);
            UiCanvas.drawText(this.message, graphics, GameConfig.outlineColor,
                    (240 - font.stringWidth(this.message) >> 1) + 1, (320 - UiCanvas.lineHeight >> 1) + 1);
            return;
        } else {
            // Menu items are laid out bottom-up; the message text fills the space above them.
            int y = dialogY + dialogHeight - 2 - UiCanvas.lineHeight;
            if (this.menuItems != null) {
                // Items are walked from last to first, each one lineHeight + 3 above the one
                // before. The selected item gets an arrow 10 px out on each side.
                for (int i = this.menuItems.length - 1; i >= 0; i--) {
                    int x = 240 - font.stringWidth(this.menuItems[i]) >> 1;
                    UiCanvas.drawText(this.menuItems[i], graphics, GameConfig.textColor, x - 1, y - 1);
                    UiCanvas.drawText(this.menuItems[i], graphics, GameConfig.outlineColor, x, y);
                    if (i == this.selectedItem) {
                        UiCanvas.drawImageRegion(graphics, this.selectEnemyImage, GameConfig.arrowRectTable[0][0], GameConfig.arrowRectTable[0][1], GameConfig.arrowRectTable[0][2], GameConfig.arrowRectTable[0][3], x - 10 - GameConfig.arrowRectTable[0][2], y);
                        UiCanvas.drawImageRegion(graphics, this.selectEnemyImage, GameConfig.arrowRectTable[1][0], GameConfig.arrowRectTable[1][1], GameConfig.arrowRectTable[1][2], GameConfig.arrowRectTable[1][3], x + font.stringWidth(this.menuItems[i]) + 10, y);
                    }

                    y -= UiCanvas.lineHeight + 3;
                }
            }

            int textX = dialogX + 15;
            // After the loop, y is one step above the top item, so textHeight is the space left
            // for the message. Example: dialogY 100, dialogHeight 120, lineHeight 14 and two
            // items: y starts at 204 and ends at 170, so textHeight = 84. With no menu it is
            // dialogHeight - 2.
            int textHeight = y - dialogY + UiCanvas.lineHeight;
            int textY = dialogY + 6;
            int textWidth = dialogWidth - 30;
            if (this.message != null) {
                // Here the text-colour copy sits one pixel up and left of the outline copy, the
                // reverse of the other screens.
                drawWrappedText(this.message, graphics, GameConfig.textColor, textX - 1, textY - 1, textWidth, textHeight);
                drawWrappedText(this.message, graphics, GameConfig.outlineColor, textX, textY, textWidth, textHeight);
            }

            if (screenMode == 20) {
                // The icon's right edge sits at dialogX + dialogWidth, and its bottom on the
                // bottom of the message area. The score follows 74 px right of the icon's left
                // edge, 16 px above that bottom.
                int iconX = textX + textWidth + 15 - GameConfig.mapSpriteTable[2][2];
                int iconY = textY + textHeight;
                UiCanvas.drawImageRegion(graphics, drawCommandLabels, GameConfig.mapSpriteTable[2][0], GameConfig.mapSpriteTable[2][1], GameConfig.mapSpriteTable[2][2], GameConfig.mapSpriteTable[2][3], iconX, iconY - GameConfig.mapSpriteTable[2][3]);
                iconX += 74;
                drawScore(graphics, iconX, iconY - 11 - 5, cloudOffset);
            }
        }
    }

    /**
     * Draws only while flag bit 0x800 is set. The car goes first so the two halves of fillImage
     * paint over it.
     */
    private void drawOverlay() {
        if ((flags & 0x800) == 0x800) {
            // panelY shifts the car left of centre. Its bottom sits 55 px below the top of the
            // closed fillImage.
            UiCanvas.drawImage(graphics, carImages[driver.type],
                    (240 - carImages[driver.type].getWidth() >> 1) - panelY,
                    (320 - fillImage.getHeight() >> 1) + 55 - carImages[driver.type].getHeight());
            // fillImage is drawn as an upper and a lower half. For an even height they meet at y =
            // 160 when panelX is 0, and each moves out by panelX. With a height of 100 they cover
            // 110 to 160 and 160 to 210.
            UiCanvas.drawImageRegion(graphics, this.fillImage, 0, 0, this.fillImage.getWidth(), this.fillImage.getHeight() >> 1,
                    240 - this.fillImage.getWidth() >> 1, (320 - this.fillImage.getHeight() >> 1) - panelX);
            UiCanvas.drawImageRegion(graphics, this.fillImage, 0,
                    this.fillImage.getHeight() >> 1,
                    this.fillImage.getWidth(),
                    this.fillImage.getHeight() >> 1,
                    240 - this.fillImage.getWidth() >> 1, 160 + panelX);
            if (crashed) {
                // A bridgeImage wider than 112 px is drawn twice through a 112 px clip, the second
                // copy 112 px further left and 18 px lower. The clip is then reset to the whole
                // 240 x 320 screen.
                if (bridgeImage.getWidth() > 112) {
                    graphics.setClip((240 - this.fillImage.getWidth() >> 1) + 84, 0, 112, 320);
                    UiCanvas.drawImage(graphics, this.bridgeImage,
                            (240 - this.fillImage.getWidth() >> 1) + 84, (320 - this.fillImage.getHeight() >> 1) + 53);
                    UiCanvas.drawImage(graphics, this.bridgeImage,
                            (240 - this.fillImage.getWidth() >> 1) + 84 - 112, (320 - this.fillImage.getHeight() >> 1) + 71);
                    graphics.setClip(0, 0, 240, 320);
                } else if (driver.type == 6) {
                    for (int col = 0; col < 6; col++) {
                        UiCanvas.drawImageRegion(graphics, this.bridgeImage, 16, 0, 16, 16, (240 - this.fillImage.getWidth() >> 1) + 84 + (col << 4), (320 - this.fillImage.getHeight() >> 1) + 62);
                    }
                } else {
                    UiCanvas.drawImage(graphics, this.bridgeImage, (240 - this.fillImage.getWidth() >> 1) + 84, (320 - this.fillImage.getHeight() >> 1) + 62);
                }
            }
        }
    }

    /**
     * Flag 512 also sets active. reset(flag) runs before the bit is ORed into flags, and bit 0 of
     * dirtyFlags is set on every call.
     */
    private void addFlags(short flag) {
        if (flag == 512) {
            active = true;
        }
        resetA(flag);
        dirtyFlags |= 1;
        flags |= flag;
    }

    private void resetA(short key) {
        // Clears the given flag bit if it is set and resets the state that belongs to it.
        if ((flags & key) == key) {
            // Because the test needs every bit of key to be set, the XOR can only clear them. A
            // key with several bits clears them all, but no case below matches it, so no state is
            // reset.
            flags ^= key;
        }

        switch (key) {
            case 1:
                ghostIndex = 0;
                break;

            case 2:
                // The minus binds before the shift, so this is an arithmetic shift of a negative
                // value and rounds down. For example, 15 gives -8.
                offsetX2 = ((short) (-GameConfig.tireRectTable[0][3] >> 1));
                keyLocked = false;
                clipH = GameConfig.tireRectTable[5][3];
                phaseB = 0;
                break;

            case 4:
                headerX = (short) (-GameConfig.tireRectTable[1][2]);
                // 240 and 320 recur in this class as the screen width and height. Offsets set to
                // them start an element just past the right or bottom edge.
                listX = 240;
                listY = 0;
                badgeIndex = -1;
                carBadgeIndex = -1;
                previewX = 240;
                markerA = -1;
                break;

            case 8:
                footerY = 320;
                keyMenu = 0;
                indicatorHeight = 0;
                footerX = 240;
                markerB = 0;
                break;

            case 16:
                flagIndex = -1;
                previewX = 240;
                markerC = 0;
                break;

            case 32:
                currentPage = 0;
                nameRevealFrame = 0;
                break;

            case 64:
                lapCount2 = ((short) (-GameConfig.engineRectTable[16][3]));
                lapLength = 120;
                itemCount = 0;
                flagState = 0;
                break;

            case 128:
                slideDistance = baseTimer;
                combo = 0;
                cursorIndex = 0;
                break;

            case 256:
                bonusCount = 6;
                currentLevel = 0;
                break;

            case 512:
                boardCols = 0;
                break;

            case 1024:
                curtainTop = defaultTimer;
                curtainBottom = defaultTimer;
                curtainWidth = 240;
                fadeOut = true;
                break;

            case 2048:
                panelX = 320;
                panelY = 240;
                crashed = false;
                active = true;
                break;
        }
    }

    private void drawPanel() {
        int x = 3;
        int y = 240 - 2;
        int w = 234;
        int h = 80;
        graphics.setColor(1514012);
        graphics.fillRect(x, y, w, h);

        // The +1 covers the remainder so the tiles reach the full width. For example, tiles 20
        // wide give 234/20+1 = 12 tiles, or 240 px. The result must stay below 128 or the byte
        // cast wraps negative and no tiles are drawn. A zero width throws ArithmeticException.
        byte n = ((byte) (w / (GameConfig.trackRectTable[1][2]) + 1));
        byte m = ((byte) (90 / (GameConfig.trackRectTable[3][3]) + 1));

        for (int i = 0; i < n; i++) {
            drawImageRegion(graphics, tileImage, (GameConfig.trackRectTable[1][0]), (GameConfig.trackRectTable[1][1]), (GameConfig.trackRectTable[1][2]), (GameConfig.trackRectTable[1][3]),
                    (GameConfig.trackRectTable[0][0]) + (i * (GameConfig.trackRectTable[1][2])), 230);
            drawImageRegion(graphics, tileImage, (GameConfig.trackRectTable[5][0]), (GameConfig.trackRectTable[5][1])
                                                                                   ,
                    (GameConfig.trackRectTable[5][2]), (GameConfig.trackRectTable[5][3]),

                    (GameConfig.trackRectTable[0][0]) + (i * (GameConfig.trackRectTable[1][2])),
                    320 - (GameConfig.trackRectTable[5][3]));
        }
        for (int i = 0; i < m; i++) {
            drawImageRegion(graphics, tileImage, (GameConfig.trackRectTable[3][0]), (GameConfig.trackRectTable[3][1]), (GameConfig.trackRectTable[3][2]), (GameConfig.trackRectTable[3][3]),
                    0,
                    230 + (GameConfig.trackRectTable[0][3]) + (i * (GameConfig.trackRectTable[3][3])));
            drawImageRegion(graphics, tileImage, (GameConfig.trackRectTable[7][0]), (GameConfig.trackRectTable[7][1])
                                                                                    ,
                    (GameConfig.trackRectTable[7][2]), (GameConfig.trackRectTable[7][3]),
                    240 - (GameConfig.trackRectTable[7][2]),
                    230 + (GameConfig.trackRectTable[0][3]) + (i * (GameConfig.trackRectTable[3][3])));
        }

        // The corners are drawn after the edge strips so that they cover the strips' ends.
        drawImageRegion(graphics, tileImage, (GameConfig.trackRectTable[0][0])
                                             ,
                (GameConfig.trackRectTable[0][1]),
                (GameConfig.trackRectTable[0][2]),
                (GameConfig.trackRectTable[0][3]),
                0, 230);
        drawImageRegion(graphics, tileImage, (GameConfig.trackRectTable[4][0])
                                             ,
                (GameConfig.trackRectTable[4][1]),
                (GameConfig.trackRectTable[4][2]),
                (GameConfig.trackRectTable[4][3]),
                0, 320 - (GameConfig.trackRectTable[4][3]));
        drawImageRegion(graphics, tileImage, (GameConfig.trackRectTable[2][0])
                                             ,
                (GameConfig.trackRectTable[2][1]),
                (GameConfig.trackRectTable[2][2]),
                (GameConfig.trackRectTable[2][3]),
                240 - (GameConfig.trackRectTable[2][2]), 230);
        drawImageRegion(graphics, tileImage, (GameConfig.trackRectTable[6][0]), (GameConfig.trackRectTable[6][1])
                                                                                ,
                (GameConfig.trackRectTable[6][2]), (GameConfig.trackRectTable[6][3]),
                240 - (GameConfig.trackRectTable[6][2]),
                320 - (GameConfig.trackRectTable[6][3]));

        byte tmp;
        if (!animating) {
            // A new hover is taken only while no slide is running. The value -1 means nothing is
            // under the pointer.
            if ((tmp = stage.drawCommand(graphics, 10, 240, 220, 80, hoverIndex)) != -1 && tmp != hoverIndex) {
                // Entries 7 and 13 get no sliding picture. carImages has 13 slots, so index 13
                // must never reach it.
                if (tmp != 7 && tmp != 13) {
                    animating = true;
                    // The slide side alternates with each new hover, and the picture starts one
                    // full width off-screen.
                    bonusFlag = !bonusFlag;
                    animOffset = (short) (-carImages[tmp].getWidth());
                }
                hoverIndex = ((byte) tmp);
            }
        }

        if (hoverIndex == -1 || hoverIndex == 7 || hoverIndex == 13) {
            return;
        }
        if (bonusFlag) {
            drawImage(graphics, carImages[hoverIndex], (animOffset)
                    ,
                    230 - carImages[hoverIndex].getHeight());
        } else {
            // This mirrors the left-side slide by anchoring the picture's right edge at 240 minus
            // the offset.
            drawImage(graphics, carImages[hoverIndex], 240 - carImages[hoverIndex].getWidth() - (animOffset),
                    230 - carImages[hoverIndex].getHeight());
        }
    }

    private void handleInput() {
        if (titleText != GameConfig.confirmLabel) {
            titleText = GameConfig.confirmLabel;
        }
        if (subtitleText != GameConfig.backLabel) {
            subtitleText = GameConfig.backLabel;
        }
        handlePointerInput();
        if ((keyFlags & 256) == 256 || (keyFlags & 16) == 16) {
            if (alive[activeIds[itemPosition]]) {
                setDialog(15, GameConfig.alreadyBoughtMessage);
            } else {
                // This only tests whether the player can afford the price. The deduction is
                // refunded on the next line, so the score ends as before.
                if (changeScore((-(GameConfig.unlockPriceTable[activeIds[itemPosition]])))) {
                    int back = (GameConfig.unlockPriceTable[activeIds[itemPosition]]);
                    changeScore(back);
                    setDialog(22, GameConfig.confirmPurchasePrompt);
                } else {
                    setDialog(15, GameConfig.notEnoughMoneyMessage);
                }
            }
        } else if ((keyFlags & 512) == 512) {
            enterState(GameConfig.SCREEN_MENU);
        } else if ((keyFlags & 1) == 1) {
            byte tmp = itemPosition;

            // itemPosition is a byte. Stepping below 0 gives -1, which is clamped back to 0.
            itemPosition--;

            if (itemPosition < 0) {
                itemPosition = 0;
            }

            // Flag 4 is raised only when the selection actually moved, not when it is pinned at
            // either end.
            if (tmp != itemPosition) {
                addFlags((short) 4);
            }
        } else if ((keyFlags & 2) == 2) {
            byte tmp = itemPosition;

            itemPosition++;

            // This requires a non-empty activeIds. Otherwise the clamp gives -1 and the lookup
            // below throws.
            if (itemPosition >= activeIds.length) {
                itemPosition = ((byte) (activeIds.length - 1));
            }

            if (tmp != itemPosition) {
                addFlags((short) 4);
            }
        }

        // Each of the seven bar values comes from the selected car's spec row, which must hold at
        // least seven entries.
        for (int i = 0; i < barMax.length; i++) {
            barMax[i] = GameConfig.carSpecTable[activeIds[itemPosition]][i];
        }

        // Key bits are cleared after each call, so one press acts only once.
        keyFlags = 0;
    }

    // Appends an identifier, with a new row of seven empty (-1) slots, if it is not present yet.
    public final void addEntry(byte id) {
        byte[][] newEntryRows = null;
        byte[] t = null;

        for (int i = 0; i < allCarIds.length; i++) {
            if (allCarIds[i] == id) {
                return;
            }
        }

        // This assumes carCount equals both allCarIds.length and entryRows.length before the
        // append.
        carCount++;

        newEntryRows = new byte[carCount][7];
        System.arraycopy(entryRows, 0, newEntryRows, 0, entryRows.length);

        for (int i = 0; i < entryRows.length; i++) {
            System.arraycopy(entryRows[i], 0, newEntryRows[i], 0, entryRows[i].length);
        }
        for (int i = 0; i < 7; i++) {
            // The new row sits at index entryRows.length, which is the last slot of the enlarged
            // table.
            newEntryRows[entryRows.length][i] = -1;
        }

        entryRows = newEntryRows;

        t = new byte[carCount];

        System.arraycopy(allCarIds, 0, t, 0, allCarIds.length);

        // The new identifier takes the last slot, keeping its position equal to its row in
        // entryRows.
        t[carCount - 1] = id;

        allCarIds = t;
    }

	/*
	 * Selection screen with two views, chosen by bestRank. At 0 it shows a scrolling car list with
	 * stat bars. At 1 it shows the part list of one of seven categories for the selected car (brake).
	 * processKeys only ever sets bestRank to 0 or 1.
	 */

	//===================== DRAW ALL =====================//
	private void drawAll() {

	    // The +1 covers the remainder of the 240 px width, e.g. a 50 px tile gives 240/50+1 = 5
	    // tiles spanning 250 px.
	    int tileCount = 240 / GameConfig.tireRectTable[3][2] + 1;
	    for (int tile = 0; tile < tileCount; tile++)
		UiCanvas.drawImage(graphics, backImg, tile * backImg.getWidth(), 0);

	    UiCanvas.drawImageRegion(graphics, chooseMenImg,
		   GameConfig.tireRectTable[1][0], GameConfig.tireRectTable[1][1],
		   GameConfig.tireRectTable[1][2], GameConfig.tireRectTable[1][3],
		   headerX, 5);

	    if (carBadgeIndex != -1) {
		UiCanvas.drawImageRegion(graphics, chooseMenImg,
		       GameConfig.tireRectTable[19 + carBadgeIndex][0], GameConfig.tireRectTable[19 + (int) carBadgeIndex][1],
		       GameConfig.tireRectTable[19 + (int) carBadgeIndex][2], GameConfig.tireRectTable[19 + (int) carBadgeIndex][3],
		       headerX + GameConfig.stageRectTable[2 + (int) carBadgeIndex][0], 5 + GameConfig.stageRectTable[2 + (int) carBadgeIndex][1]);
	    }

	    for (int bar = 0; bar < GameConfig.characterLevelOffsets.length; bar++) {
		// The base bar image is clipped to barWidths[bar], so only that many pixels of it show.
		graphics.setClip(headerX + 27, 5 + GameConfig.characterLevelOffsets[bar], barWidths[bar], barImages[0].getHeight());
		UiCanvas.drawImage(graphics, barImages[0], headerX + 27, 5 + GameConfig.characterLevelOffsets[bar]);
		// A value of zero or equal to barMax shows only the base bar. Smaller values use image 1
		// and larger ones image 2.
		if (barValues[bar] != 0 && barValues[bar] != barMax[bar]) {
		    if (barValues[bar] < barMax[bar]) {
			// The value is scaled against 999 as full width, e.g. 333 on a 90 px image gives a 30
			// px clip.
			graphics.setClip(headerX + 27, 5 + GameConfig.characterLevelOffsets[bar], barValues[bar] * barImages[1].getWidth() / 999, barImages[1].getHeight());
			UiCanvas.drawImage(graphics, barImages[1], headerX + 27, 5 + GameConfig.characterLevelOffsets[bar]);
		    } else if (barValues[bar] > barMax[bar]) {
			graphics.setClip(headerX + 27, 5 + GameConfig.characterLevelOffsets[bar], barValues[bar] * barImages[2].getWidth() / 999, barImages[2].getHeight());
			UiCanvas.drawImage(graphics, barImages[2], headerX + 27, 5 + GameConfig.characterLevelOffsets[bar]);
		    }
		}
	    }

	    // Restores the full-screen clip; without it everything below would be cut to the last
	    // bar's rectangle.
	    graphics.setClip(0, 0, 240, 320);

	    UiCanvas.drawImageRegion(graphics, chooseMenImg,
		   GameConfig.tireRectTable[2][0], GameConfig.tireRectTable[2][1],
		   GameConfig.tireRectTable[2][2], GameConfig.tireRectTable[2][3],
		   listX, 14);

	    if (flagIndex != -1) {
		UiCanvas.drawImageRegion(graphics, chooseMenImg,
		       GameConfig.tireRectTable[15 + (int) flagIndex][0], GameConfig.tireRectTable[15 + (int) flagIndex][1],
		       GameConfig.tireRectTable[15 + (int) flagIndex][2], GameConfig.tireRectTable[15 + (int) flagIndex][3],
		       listX + GameConfig.stageRectTable[5][0],
		       5 + GameConfig.stageRectTable[5][1] - GameConfig.tireRectTable[15 + (int) flagIndex][3] / 2 + 9);
	    }

	    if (badgeIndex != -1) {
		UiCanvas.drawImageRegion(graphics, chooseMenImg,
		       GameConfig.tireRectTable[6 + (int) badgeIndex][0], GameConfig.tireRectTable[6 + (int) badgeIndex][1],
		       GameConfig.tireRectTable[6 + (int) badgeIndex][2], GameConfig.tireRectTable[6 + (int) badgeIndex][3],
		       240 - GameConfig.tireRectTable[6 + (int) badgeIndex][2] >> 1, 5);
		UiCanvas.drawImageRegion(graphics, chooseMenImg,
		       GameConfig.tireRectTable[6 + (int) badgeIndex][0], GameConfig.tireRectTable[6 + (int) badgeIndex][1],
		       GameConfig.tireRectTable[6 + (int) badgeIndex][2], GameConfig.tireRectTable[6 + (int) badgeIndex][3],
		       240 - GameConfig.tireRectTable[6 + (int) badgeIndex][2] >> 1,
		       5 + GameConfig.tireRectTable[2][3] - GameConfig.tireRectTable[6 + (int) badgeIndex][2] + badgeIndex * 3);
	    }
	    
	    if (carImages2 != null && carImages2[brake] != null) {
		UiCanvas.drawImage(graphics, carImages2[brake], previewX, 5);
	    }

	    // FIRST BUTTON
	    UiCanvas.drawImageRegion(graphics, buttonSheet, GameConfig.engineRectTable[0][0], GameConfig.engineRectTable[0][1], GameConfig.engineRectTable[0][2], GameConfig.engineRectTable[0][3], 240 - GameConfig.engineRectTable[0][2] >> 1, 10 + GameConfig.tireRectTable[1][3]);
	    // One middle segment is stacked per row up to currentPage, below the first button.
	    for (int row = 0; row < currentPage; row++)
		UiCanvas.drawImageRegion(graphics, buttonSheet, GameConfig.engineRectTable[1][0], GameConfig.engineRectTable[1][1], GameConfig.engineRectTable[1][2], GameConfig.engineRectTable[1][3], 240 - GameConfig.engineRectTable[0][2] >> 1, row * GameConfig.engineRectTable[1][3] + 10 + GameConfig.tireRectTable[1][3] + GameConfig.engineRectTable[0][3]);

	    // On the last page the closing segment is pinned to the bottom (y = 310 minus its height);
	    // otherwise it sits right under the stacked rows.
	    if (currentPage == nameLength) // LAST BUTTON
		UiCanvas.drawImageRegion(graphics, buttonSheet, GameConfig.engineRectTable[2][0], GameConfig.engineRectTable[2][1], GameConfig.engineRectTable[2][2], GameConfig.engineRectTable[2][3], 240 - GameConfig.engineRectTable[0][2] >> 1, 300 + 10 - GameConfig.engineRectTable[2][3]);
	    else
		UiCanvas.drawImageRegion(graphics, buttonSheet, GameConfig.engineRectTable[2][0], GameConfig.engineRectTable[2][1], GameConfig.engineRectTable[2][2], GameConfig.engineRectTable[2][3], 240 - GameConfig.engineRectTable[0][2] >> 1, 10 + GameConfig.tireRectTable[1][3] + GameConfig.engineRectTable[0][3] + currentPage * GameConfig.engineRectTable[1][3]);

	    if (currentPage == nameLength) {
		int[] inset = { 35, 23 };
		// The +1 over-fills the strip, and the clip set later trims the excess, e.g. width 200 and
		// tile 20 give (200-70)/20+1 = 7 tiles covering 130 px.
		int columns = (GameConfig.engineRectTable[0][2] - (inset[0] << 1)) / GameConfig.engineRectTable[5][2] + 1;
		// Counts how many rows of height+1 fit between the list top and y = 268.
		int rowsCount = (268 - (10 + GameConfig.tireRectTable[1][3] + inset[1] + GameConfig.engineRectTable[5][3])) / (GameConfig.engineRectTable[4][3] + 1);

		// Index 6 is drawn in both views: 6 + 0 here, and 7 - 1 in the other branch. Likewise the
		// label comes from 8 in this view and from 10 in the other.
		if (bestRank == 0) {
		    UiCanvas.drawImageRegion(graphics, buttonSheet,
			   GameConfig.engineRectTable[6 + bestRank][0], GameConfig.engineRectTable[6 + bestRank][1],
			   GameConfig.engineRectTable[6 + bestRank][2], GameConfig.engineRectTable[6 + bestRank][3],
			   118 - GameConfig.engineRectTable[6][2], 10 + GameConfig.tireRectTable[1][3] + inset[1]);

		    UiCanvas.drawImageRegion(graphics, buttonSheet,
			   GameConfig.engineRectTable[8 + bestRank][0], GameConfig.engineRectTable[8 + bestRank][1],
			   GameConfig.engineRectTable[8 + bestRank][2], GameConfig.engineRectTable[8 + bestRank][3],
			   118 - GameConfig.engineRectTable[6][2] + (GameConfig.engineRectTable[6][2] - GameConfig.engineRectTable[8][2]) / 2,
			   10 + GameConfig.tireRectTable[1][3] + inset[1] + (GameConfig.engineRectTable[6][3] - GameConfig.engineRectTable[8][3]) / 2);
		} else {
		    UiCanvas.drawImageRegion(graphics, buttonSheet,
			   GameConfig.engineRectTable[7 - bestRank][0], GameConfig.engineRectTable[7 - bestRank][1],
			   GameConfig.engineRectTable[7 - bestRank][2], GameConfig.engineRectTable[7 - bestRank][3],
			   122, 10 + GameConfig.tireRectTable[1][3] + inset[1]);

		    UiCanvas.drawImageRegion(graphics, buttonSheet,
			   GameConfig.engineRectTable[11 - bestRank][0], GameConfig.engineRectTable[11 - bestRank][1],
			   GameConfig.engineRectTable[11 - bestRank][2], GameConfig.engineRectTable[11 - bestRank][3],
			   122 + (GameConfig.engineRectTable[6][2] - GameConfig.engineRectTable[8][2]) / 2,
			   10 + GameConfig.tireRectTable[1][3] + inset[1] + (GameConfig.engineRectTable[6][3] - GameConfig.engineRectTable[8][3]) / 2);
		}

		if (bestRank == 0) {
		    graphics.setClip((240 - GameConfig.engineRectTable[0][2] >> 1) + inset[0],
			    10 + GameConfig.tireRectTable[1][3] + inset[1] + GameConfig.engineRectTable[6][3] - 1,
			    GameConfig.engineRectTable[0][2] - (inset[0] << 1),
			    GameConfig.engineRectTable[5][3]);

		    for (int i = 0; i < columns; i++)
			UiCanvas.drawImageRegion(graphics, buttonSheet, GameConfig.engineRectTable[5][0], GameConfig.engineRectTable[5][1], GameConfig.engineRectTable[5][2], GameConfig.engineRectTable[5][3], (240 - GameConfig.engineRectTable[0][2] >> 1) + inset[0] + i * GameConfig.engineRectTable[5][2], 10 + GameConfig.tireRectTable[1][3] + inset[1] + GameConfig.engineRectTable[6][3] - 1);

		    graphics.setClip(0, 0, 240, 320);

		    UiCanvas.drawImageRegion(graphics, bannerSheet, GameConfig.statIconTable[0][0], GameConfig.statIconTable[0][1], GameConfig.statIconTable[0][2], GameConfig.statIconTable[0][3], (240 - GameConfig.engineRectTable[0][2] >> 1) + inset[0] + 15, 10 + GameConfig.tireRectTable[1][3] + inset[1] + GameConfig.engineRectTable[6][3] - 1 + (GameConfig.engineRectTable[5][3] - GameConfig.statIconTable[0][3] >> 1));
		    UiCanvas.drawImageRegion(graphics, bannerSheet, GameConfig.statIconTable[1][0], GameConfig.statIconTable[1][1], GameConfig.statIconTable[1][2], GameConfig.statIconTable[1][3], 120 + 15, 10 + GameConfig.tireRectTable[1][3] + inset[1] + GameConfig.engineRectTable[6][3] - 1 + (GameConfig.engineRectTable[5][3] - GameConfig.statIconTable[0][3] >> 1));

		    graphics.setClip((240 - GameConfig.engineRectTable[0][2] >> 1) + inset[0],
			    11 + GameConfig.tireRectTable[1][3] + inset[1] + GameConfig.engineRectTable[6][3] + GameConfig.engineRectTable[5][3],
			    GameConfig.engineRectTable[0][2] - (inset[0] << 1),
			    268 - (10 + GameConfig.tireRectTable[1][3] + inset[1]));

		    for (int row = 0; row < rowsCount; row++) {
			for (int col = 0; col < columns; col++)
			    UiCanvas.drawImageRegion(graphics, buttonSheet, GameConfig.engineRectTable[4][0], GameConfig.engineRectTable[4][1], GameConfig.engineRectTable[4][2], GameConfig.engineRectTable[4][3], (240 - GameConfig.engineRectTable[0][2] >> 1) + inset[0] + col * GameConfig.engineRectTable[5][2], 11 + GameConfig.tireRectTable[1][3] + inset[1] + GameConfig.engineRectTable[6][3] + GameConfig.engineRectTable[5][3] + row * (GameConfig.engineRectTable[4][3] + 1));

			// The list is windowed by bestLap, so row + bestLap is the absolute car index compared
			// against the selection.
			if (row + bestLap == brake) {
			    graphics.setColor(0x8D5F74);
			    graphics.fillRect((240 - GameConfig.engineRectTable[0][2] >> 1) + inset[0] + 1, 11 + GameConfig.tireRectTable[1][3] + inset[1] + GameConfig.engineRectTable[6][3] + GameConfig.engineRectTable[5][3] + row * (GameConfig.engineRectTable[4][3] + 1) + 1, GameConfig.engineRectTable[0][2] - (inset[0] << 1) - 2, GameConfig.engineRectTable[4][3] - 2);
			    graphics.setColor(0x26343B);
			    graphics.drawRect((240 - GameConfig.engineRectTable[0][2] >> 1) + inset[0], 11 + GameConfig.tireRectTable[1][3] + inset[1] + GameConfig.engineRectTable[6][3] + GameConfig.engineRectTable[5][3] + row * (GameConfig.engineRectTable[4][3] + 1), GameConfig.engineRectTable[0][2] - (inset[0] << 1) - 1, GameConfig.engineRectTable[4][3]);
			}

			// Rows past carCount are left empty when there are fewer cars than visible rows.
			if (row + bestLap < carCount) {
			    drawIcons(graphics, 6 + allCarIds[row + bestLap], (240 - GameConfig.engineRectTable[0][2] >> 1) + inset[0] + 3, 11 + GameConfig.tireRectTable[1][3] + inset[1] + GameConfig.engineRectTable[6][3] + GameConfig.engineRectTable[5][3] + row * (GameConfig.engineRectTable[4][3] + 1), 2);

			    drawIcons(graphics, finished ? 0 : findLevelIndex(allCarIds[row + bestLap]), 65 + 65, 11 + GameConfig.tireRectTable[1][3] + inset[1] + GameConfig.engineRectTable[6][3] + GameConfig.engineRectTable[5][3] + row * (GameConfig.engineRectTable[4][3] + 1), 2);
			}
		    }
		} else {
		    // Seven tabs match categoryIndex wrapping over 0..6 in processKeys. checkSheet holds
		    // 15 px cells: i * 15 picks the tab icon and cell 105 is the selection overlay.
		    for (int i = 0; i < 7; i++) {
			UiCanvas.drawImageRegion(graphics, buttonSheet, GameConfig.engineRectTable[12][0], GameConfig.engineRectTable[12][1], GameConfig.engineRectTable[12][2], GameConfig.engineRectTable[12][3], (240 - GameConfig.engineRectTable[17][2] + 6 >> 1) + i * (GameConfig.engineRectTable[12][2] + 8), 10 + GameConfig.tireRectTable[1][3] + inset[1] + GameConfig.engineRectTable[6][3]);
			UiCanvas.drawImageRegion(graphics, checkSheet, i * 15, 0, 15, 15, (240 - GameConfig.engineRectTable[17][2] + 6 >> 1) + i * (GameConfig.engineRectTable[12][2] + 8), 10 + GameConfig.tireRectTable[1][3] + inset[1] + GameConfig.engineRectTable[6][3]);
			if (i == categoryIndex)
			    UiCanvas.drawImageRegion(graphics, checkSheet, 105, 0, 15, 15, (240 - GameConfig.engineRectTable[17][2] + 6 >> 1) + i * (GameConfig.engineRectTable[12][2] + 8), 10 + GameConfig.tireRectTable[1][3] + inset[1] + GameConfig.engineRectTable[6][3]);
		    }

		    graphics.setClip((240 - GameConfig.engineRectTable[0][2] >> 1) + inset[0],
			    11 + GameConfig.tireRectTable[1][3] + inset[1] + GameConfig.engineRectTable[6][3] + GameConfig.engineRectTable[5][3],
			    GameConfig.engineRectTable[0][2] - (inset[0] << 1),
			    GameConfig.engineRectTable[5][3]);

		    for (int i = 0; i < columns; i++)
			UiCanvas.drawImageRegion(graphics, buttonSheet, GameConfig.engineRectTable[5][0], GameConfig.engineRectTable[5][1], GameConfig.engineRectTable[5][2], GameConfig.engineRectTable[5][3], (240 - GameConfig.engineRectTable[0][2] >> 1) + inset[0] + i * GameConfig.engineRectTable[5][2], 11 + GameConfig.tireRectTable[1][3] + inset[1] + GameConfig.engineRectTable[6][3] + GameConfig.engineRectTable[5][3]);

		    graphics.setClip(0, 0, 240, 320);

		    UiCanvas.drawImageRegion(graphics, bannerSheet, GameConfig.statIconTable[3 + (int) categoryIndex][0], GameConfig.statIconTable[3 + (int) categoryIndex][1], GameConfig.statIconTable[3 + (int) categoryIndex][2], GameConfig.statIconTable[3 + (int) categoryIndex][3], 240 - GameConfig.statIconTable[3 + (int) categoryIndex][2] >> 1, 11 + GameConfig.tireRectTable[1][3] + inset[1] + GameConfig.engineRectTable[6][3] + GameConfig.engineRectTable[5][3] + (GameConfig.engineRectTable[5][3] - GameConfig.statIconTable[3 + (int) categoryIndex][3] >> 1));

		    graphics.setClip((240 - GameConfig.engineRectTable[0][2] >> 1) + inset[0],
			    11 + GameConfig.tireRectTable[1][3] + inset[1] + GameConfig.engineRectTable[6][3] + GameConfig.engineRectTable[5][3],
			    GameConfig.engineRectTable[0][2] - (inset[0] << 1),
			    268 - (10 + GameConfig.tireRectTable[1][3] + inset[1]));

		    // Row 0 holds the category banner drawn above, so entries start at row 1 and row - 1
		    // is compared with itemIndex.
		    for (int row = 1; row < rowsCount; row++) {
			for (int col = 0; col < columns; col++)
			    UiCanvas.drawImageRegion(graphics, buttonSheet, GameConfig.engineRectTable[4][0], GameConfig.engineRectTable[4][1], GameConfig.engineRectTable[4][2], GameConfig.engineRectTable[4][3], (240 - GameConfig.engineRectTable[0][2] >> 1) + inset[0] + col * GameConfig.engineRectTable[5][2], 11 + GameConfig.tireRectTable[1][3] + inset[1] + GameConfig.engineRectTable[6][3] + GameConfig.engineRectTable[5][3] + row * (GameConfig.engineRectTable[4][3] + 1));

			if (row - 1 == itemIndex) {
			    graphics.setColor(0x8D5F74);
			    graphics.fillRect((240 - GameConfig.engineRectTable[0][2] >> 1) + inset[0] + 1, 11 + GameConfig.tireRectTable[1][3] + inset[1] + GameConfig.engineRectTable[6][3] + GameConfig.engineRectTable[5][3] + row * (GameConfig.engineRectTable[4][3] + 1) + 1, GameConfig.engineRectTable[0][2] - (inset[0] << 1) - 2, GameConfig.engineRectTable[4][3] - 2);
			    graphics.setColor(0x26343B);
			    graphics.drawRect((240 - GameConfig.engineRectTable[0][2] >> 1) + inset[0], 11 + GameConfig.tireRectTable[1][3] + inset[1] + GameConfig.engineRectTable[6][3] + GameConfig.engineRectTable[5][3] + row * (GameConfig.engineRectTable[4][3] + 1), GameConfig.engineRectTable[0][2] - (inset[0] << 1) - 1, GameConfig.engineRectTable[4][3]);
			}
		    }

		    // row advances only for achieved entries. If it is still 1 after the loop, nothing is
		    // available and the "none" label is drawn.
		    int row = 1;
		    // Names are clipped to the left half of the panel. processKeys uses the same half
		    // width to decide when the selected name must scroll.
		    graphics.setClip((240 - GameConfig.engineRectTable[0][2] >> 1) + inset[0], 0, GameConfig.engineRectTable[0][2] - inset[0] >> 1, 320);
		    for (int col = 0; col < achieved[categoryIndex].length; col++) {
			if (achieved[categoryIndex][col] == true) {
			    // Only the highlighted entry is offset by the scroll amount; the others stay
			    // still.
			    byte shiftX = (row - 1 == itemIndex) ? nameScrollX : 0;
			    // Each text is drawn twice, the second copy shifted one pixel right and down in
			    // the other style.
			    UiCanvas.drawText(GameConfig.partCategoryNames[categoryIndex][col], graphics, GameConfig.textColor, (240 - GameConfig.engineRectTable[0][2] >> 1) + inset[0] + shiftX, 11 + GameConfig.tireRectTable[1][3] + inset[1] + GameConfig.engineRectTable[6][3] + GameConfig.engineRectTable[5][3] + row * (GameConfig.engineRectTable[4][3] + 1));
			    UiCanvas.drawText(GameConfig.partCategoryNames[categoryIndex][col], graphics, GameConfig.outlineColor, (240 - GameConfig.engineRectTable[0][2] >> 1) + inset[0] + 1 + shiftX, 11 + GameConfig.tireRectTable[1][3] + inset[1] + GameConfig.engineRectTable[6][3] + GameConfig.engineRectTable[5][3] + row * (GameConfig.engineRectTable[4][3] + 1) + 1);
			    row++;
			}

			// The arrow marks the part equipped on the selected car. row has already advanced,
			// hence row - 1. The clip is widened because the arrow at x = 180 lies outside the
			// name clip, then narrowed again.
			if (entryRows[brake][categoryIndex] == col) {
			    graphics.setClip(0, 0, 240, 320);
			    UiCanvas.drawImage(graphics, arrowImages[0], 180 - (arrowImages[0].getWidth() >> 1), 11 + GameConfig.tireRectTable[1][3] + inset[1] + GameConfig.engineRectTable[6][3] + GameConfig.engineRectTable[5][3] + (row - 1) * (GameConfig.engineRectTable[4][3] + 1) + (GameConfig.engineRectTable[4][3] - arrowImages[0].getHeight() >> 1));
			    graphics.setClip((240 - GameConfig.engineRectTable[0][2] >> 1) + inset[0], 0, GameConfig.engineRectTable[0][2] - inset[0] >> 1, 320);
			}
		    }

		    graphics.setClip(0, 0, 240, 320);
		    if (row == 1) {
			UiCanvas.drawText(GameConfig.noneLabel, graphics, GameConfig.textColor, 240 - font.stringWidth(GameConfig.noneLabel) >> 1, 11 + GameConfig.tireRectTable[1][3] + inset[1] + GameConfig.engineRectTable[6][3] + GameConfig.engineRectTable[5][3] + row * (GameConfig.engineRectTable[4][3] + 1));
			UiCanvas.drawText(GameConfig.noneLabel, graphics, GameConfig.outlineColor, (240 - font.stringWidth(GameConfig.noneLabel) >> 1) + 1, 11 + GameConfig.tireRectTable[1][3] + inset[1] + GameConfig.engineRectTable[6][3] + GameConfig.engineRectTable[5][3] + row * (GameConfig.engineRectTable[4][3] + 1) + 1);
		    }

		    if (row != 1) {
			// The player name scrolls horizontally by nameLen inside this one-line clip.
			graphics.setClip((240 - GameConfig.engineRectTable[0][2] >> 1) + inset[0], 285, GameConfig.engineRectTable[0][2] - (inset[0] << 1), lineHeight + 2);
			UiCanvas.drawText(playerName, graphics, GameConfig.textColor, (240 - GameConfig.engineRectTable[0][2] >> 1) + inset[0] + nameLen, 285);
			UiCanvas.drawText(playerName, graphics, GameConfig.outlineColor, (240 - GameConfig.engineRectTable[0][2] >> 1) + inset[0] + 1 + nameLen, 286);
		    }
		}

		graphics.setClip(0, 0, 240, 320);
	    }
	}

	/**
	 * Handles one key per call, with the priority select, back, left, right, up, down. It then
	 * advances the name marquees and clears keyFlags so each press acts once.
	 */
	private void processKeys() {
	    int[] inset = { 35, 23 };
	    String label = "";

	    if (titleText != GameConfig.confirmLabel)
		titleText = GameConfig.confirmLabel;

	    if (subtitleText != GameConfig.backLabel)
		subtitleText = GameConfig.backLabel;

	    handlePointerInput();

	    // select
	    if ((keyFlags & 256) == 256 || (keyFlags & 16) == 16) {
		if (bestRank != 0) {
		    // After this loop i is the count of achieved entries minus one, or -1 when there are
		    // none.
		    int i = -1;
		    for (int row = 0; row < achieved[categoryIndex].length; row++) {
			if (achieved[categoryIndex][row] == true)
			    i++;

			// Choosing the part already equipped asks to unequip. The early return skips the final
			// clear, so keyFlags is cleared here.
			if (itemIndex == i && entryRows[brake][categoryIndex] == row) {
			    setDialog(23, GameConfig.unequipPrompt);
			    keyFlags = 0;
			    return;
			}
		    }

		    // With more than one car, dialog 18 is opened instead of equipping directly.
		    if (carCount > 1 && i >= 0) {
			setDialog(18, null);
		    } else if (i != -1) {
			for (int row = 0; row < achieved[categoryIndex].length; row++)
			    if (achieved[categoryIndex][row] == true && itemIndex == i) {
				entryRows[brake][categoryIndex] =
				       (byte) row;
				break;
			    }
			// Zeroing the values leaves every stat bar showing only its base image.
			for (int row = 0; row < barValues.length; row++)
			    barValues[row] = 0;

			setDialog(15, GameConfig.replaceSuccessMessage);
		    }
		} else {
		    // Select in the car list opens the part view.
		    bestRank = 1;
		    updateSelection();
		}
	    } else if ((keyFlags & 512) == 512) { // back
		if (bestRank > 0) {
		    bestRank--;
		    for (int row = 0; row < barValues.length; row++)
			barValues[row] = 0;
		} else {
		    // Back from the car list leaves the screen; the target state depends on finished.
		    enterState(finished ? GameConfig.SCREEN_MAP : GameConfig.SCREEN_MENU);
		}
	    } else if ((keyFlags & 4) == 4) { // left
		if (bestRank == 1) {
		    categoryIndex--;
		    if (categoryIndex < 0)
			categoryIndex = 6;
		    // The item selection restarts when the category changes, since the list contents
		    // differ.
		    itemIndex = 0;
		    updateSelection();
		}
	    } else if ((keyFlags & 8) == 8) { // right
		if (bestRank == 1) {
		    categoryIndex++;
		    if (categoryIndex > 6)
			categoryIndex = 0;
		    itemIndex = 0;
		    updateSelection();
		}
	    } else if ((keyFlags & 1) == 1) { // up
		if (bestRank == 0) {
		    byte old = brake;
		    brake--;

		    // Wrapping to the last car also moves the window to the end, e.g. 10 cars and
		    // carCountFrom 5 give bestLap 5, showing 5..9.
		    if (brake < 0) {
			brake = (byte) (carImages2.length - 1);
			bestLap = (byte) (carImages2.length - carCountFrom);
		    }
		    // Scrolls the window up one row once the selection moves above it.
		    if (bestLap > brake)
			bestLap--;
		    // Signals a change only when the selection really moved; a single car wraps onto
		    // itself.
		    if (old != brake)
			addFlags((short) 16);
		    computeStats(brake);
		} else {
		    itemIndex--;
		    if (itemIndex < 0)
			itemIndex = 0;
		    updateSelection();
		}
	    } else if ((keyFlags & 2) == 2) { // down
		if (bestRank == 0) {
		    byte old = brake;
		    brake++;

		    if (brake >= carImages2.length) {
			brake = 0;
			bestLap = 0;
		    }
		    // Scrolls down once the selection passes the window, e.g. bestLap 0 and carCountFrom 5
		    // step to bestLap 1 when brake reaches 5.
		    if (bestLap <= brake - carCountFrom)
			bestLap++;
		    if (old != brake)
			addFlags((short) 16);
		    computeStats(brake);
		} else {
		    int n = 0;
		    itemIndex++;
		    for (int row = 0; row < achieved[categoryIndex].length; row++) {
			if (achieved[categoryIndex][row] == true)
			    n++;
		    }

		    // Clamps to the last achieved entry. With none, n - 1 would be -1, so the next check
		    // forces 0.
		    if (itemIndex >= n)
			itemIndex = (byte) (n - 1);
		    if (n == 0)
			itemIndex = 0;
		    updateSelection();
		}
	    }

	    int nameWidth = 0;

	    // Marquee: a name wider than the panel's inner width moves 5 px left per call. Once fully
	    // off the left edge it restarts at the right edge.
	    if ((nameWidth = font.stringWidth(playerName)) > GameConfig.engineRectTable[0][2] - (inset[0] << 1)) {
		nameLen -= 5;
		if (nameLen < -nameWidth)
		    nameLen = (short) (GameConfig.engineRectTable[0][2] - (inset[0] << 1));
	    }

	    // Finds the selected entry's name to decide whether it needs scrolling.
	    int k = 0;
	    for (int row = 0; row < achieved[categoryIndex].length; row++) {
		if (achieved[categoryIndex][row] == true) {
		    if (itemIndex == k) {
			label = GameConfig.partCategoryNames[categoryIndex][row];
			break;
		    }
		    k++;
		}
	    }

	    // Short names are reset to offset 0, so a name that stops overflowing is not left shifted.
	    if ((nameWidth = font.stringWidth(label)) > (GameConfig.engineRectTable[0][2] - inset[0] >> 1)) {
		nameScrollX -= 5;
		if (nameScrollX < -nameWidth)
		    nameScrollX = (byte) (GameConfig.engineRectTable[0][2] - inset[0] >> 1);
	    } else {
		nameScrollX = 0;
	    }

	    // Cleared so a held or repeated flag is not processed again on the next call.
	    keyFlags = 0;
	}


    /**
     * Previews the itemIndex-th unlocked entry of the current category. barValues gets the stats
     * that entry would give, and playerName lists each changed stat as label, base, "-", new
     * value. With nothing unlocked, all bars drop to 0 and the text is empty.
     */
    private void updateSelection() {
        int count = 0;
        int foundIdx = 0;
        for (int k = 0; k < achieved[categoryIndex].length; k++) {
            if (!achieved[categoryIndex][k]) {
                continue;
            }
            // If itemIndex is past the last unlocked entry, foundIdx stays 0.
            if (count == itemIndex) {
                foundIdx = k;
            }
            count++;
        }
        if (count != 0) {
            byte categoryIndex = this.categoryIndex;
            byte brake = this.brake;
            int chosen = foundIdx;
            byte cat = categoryIndex;
            GameScreen self = this;
            // Starts from the base values, then nets out the swap: base 30, fitted part +5 and
            // chosen part +8 give 33 for that stat.
            for (int stat = 0; stat < self.barMax.length; stat++) {
                self.barValues[stat] = self.barMax[stat];
            }
            // swap the effects of the currently fitted part for those of the chosen one
            found: for (int kind = 0; kind < GameConfig.priceTierTable.length; kind++) {
                if (cat != kind) {
                    continue;
                }
                for (int level = 0; level < GameConfig.priceTierTable[kind].length; level++) {
                    if (chosen != level) {
                        continue;
                    }
                    // A -1 in entryRows means nothing is fitted for that kind, so there are no
                    // effects to subtract first.
                    if (self.entryRows[brake][kind] != -1) {
                        // upgradeTable rows are (stat index, delta) pairs, so their length must be
                        // even.
                        for (int p = 0; p < GameConfig.upgradeTable[kind][self.entryRows[brake][kind]].length; p += 2) {
                            self.barValues[GameConfig.upgradeTable[kind][self.entryRows[brake][kind]][p]] -= GameConfig.upgradeTable[kind][self.entryRows[brake][kind]][p + 1];
                        }
                    }
                    for (int p = 0; p < GameConfig.upgradeTable[kind][chosen].length; p += 2) {
                        self.barValues[GameConfig.upgradeTable[kind][chosen][p]] += GameConfig.upgradeTable[kind][chosen][p + 1];
                    }
                    break found;
                }
            }
            // Rebuilt from scratch on each call. Only stats that differ from barMax are listed,
            // giving "label30-33  " for the example above.
            this.playerName = "";
            for (int k = 0; k < barValues.length; k++) {
                if (barValues[k] != barMax[k]) {
                    this.playerName = new StringBuffer(String.valueOf(this.playerName)).append(GameConfig.statLabels[k]).append(barMax[k]).append("-").append(barValues[k]).append("  ").toString();
                }
            }
            nameLen = 0;
            return;
        }
        for (int k = 0; k < barValues.length; k++) {
            barValues[k] = 0;
        }
        this.playerName = "";
    }

    /**
     * Lists each (stat, delta) pair of an upgrade as label, then delta, then a space. The pair (3,
     * 5) gives statLabels[3] + "5 ", and an empty row gives "".
     */
    private static String describeEffects(int kind, int level) {
        String text = "";
        for (int k = 0; k < GameConfig.upgradeTable[kind][level].length; k += 2) {
            text = new StringBuffer(String.valueOf(text)).append(GameConfig.statLabels[GameConfig.upgradeTable[kind][level][k]]).append(GameConfig.upgradeTable[kind][level][k + 1]).append(" ").toString();
        }
        return text;
    }

    /**
     * Draws the road, the cars and the whole race HUD. Does nothing until game is set.
     */
    private void paintScene() {
        if (game == null) {
            return;
        }
        game.render(graphics, 120, 320, (dirtyFlags & DIRTY_MINIMAP) != DIRTY_MINIMAP);
        int rowCount = 0;
        int zeroSeen = 0;
        // Cars and HUD are drawn only while DIRTY_MINIMAP is clear, and while DIRTY_RADAR is set
        // only in SCR_RACING.
        if ((dirtyFlags & DIRTY_MINIMAP) != DIRTY_MINIMAP && ((dirtyFlags & DIRTY_RADAR) != DIRTY_RADAR || screenMode == SCR_RACING)) {
            // Works from the farthest depth (19) to the nearest (0), so nearer cars, barriers and
            // hazards overdraw farther ones.
            for (int depth = 19; depth >= 0; depth--) {
                int segIndex = game.wrapIndex(depth + game.position);
                for (int carIdx = 0; carIdx < carSprites2.length; carIdx++) {
                    if (carSprites2[carIdx].segment == segIndex) {
                        // Scales the car's lateral distance by the road width at this depth
                        // relative to Road.screenWidth.
                        int offset = game.widthAt(depth) * carSprites2[carIdx].getDistance() / Road.screenWidth;
                        // Car 0 stays at the centre column and is lifted by ghostState and
                        // extraOffset. The other cars are placed relative to car 0's distance.
                        if (carIdx == 0) {
                            carSprites2[carIdx].draw(graphics, 120, 320 - game.profile[depth][1] - ghostState - extraOffset, 0, getCarImage(carSprites2[carIdx].carType), carSprites, bodyImage, carAcceImg, bonusImage, armImage, badImg, carHitImg, aimImg, null);
                        } else {
                            carSprites2[carIdx].draw(graphics, 120 + game.profile[depth][0] + offset - carSprites2[0].getDistance(), 320 - game.profile[depth][1], depth, getCarImage(carSprites2[carIdx].carType), carSprites, null, null, null, null, null, null, null, carFountImg);
                        }
                    }
                    if (carIdx == focusIndex) {
                        // The aim marker only jumps to the focused car when it is more than 7 px
                        // off on either axis, so small movements do not shift it. A focusIndex of
                        // -1 draws no marker.
                        if (UiCanvas.abs(cursorPos[0] - carSprites2[carIdx].screenX) > 7 || UiCanvas.abs(cursorPos[1] - carSprites2[carIdx].screenY) > 7) {
                            cursorPos[0] = carSprites2[carIdx].screenX;
                            cursorPos[1] = carSprites2[carIdx].screenY;
                        }
                        UiCanvas.drawImageRegion(graphics, aimImg, GameConfig.wheelShapeTable[animPhase][0], GameConfig.wheelShapeTable[animPhase][1], GameConfig.wheelShapeTable[animPhase][2], GameConfig.wheelShapeTable[animPhase][3], cursorPos[0] - GameConfig.wheelShapeTable[animPhase][2] / 2, cursorPos[1] - GameConfig.wheelShapeTable[animPhase][3] / 2);
                    }
                }
                game.renderBarriers(graphics, 120, 320, segIndex, depth, arkImg);
                game.renderHazards(graphics, 120, 320, carSprites2[0].getLap(), segIndex, depth, roadMoneyImage);
            }
            game.renderBanner(graphics, 120, 320);
            int unusedA = 0;
            int unusedB = 0;
            UiCanvas.drawImageRegion(graphics, drawCommandLabels, GameConfig.mapSpriteTable[7][0], GameConfig.mapSpriteTable[7][1], GameConfig.mapSpriteTable[7][2], GameConfig.mapSpriteTable[7][3], 10, 5 + (GameConfig.raceIconTable[0][3] - GameConfig.mapSpriteTable[7][3]));
            int placeX = 10 + (GameConfig.mapSpriteTable[7][2] + 3);
            // Lap 0 shows as 1, and the value is capped at Road.speed because it indexes
            // raceIconTable[place - 1].
            byte place = (byte) (carSprites2[0].getLap() == 0 ? 1 : carSprites2[0].getLap());
            if (place > Road.speed) {
                place = Road.speed;
            }
            UiCanvas.drawImageRegion(graphics, gearImage, GameConfig.raceIconTable[place - 1][0], GameConfig.raceIconTable[place - 1][1], GameConfig.raceIconTable[place - 1][2], GameConfig.raceIconTable[place - 1][3], placeX, 5);
            int slotX = placeX + (GameConfig.raceIconTable[place - 1][2] + 3);
            UiCanvas.drawImageRegion(graphics, gearImage, GameConfig.raceIconTable[3][0], GameConfig.raceIconTable[3][1], GameConfig.raceIconTable[3][2], GameConfig.raceIconTable[3][3], slotX, 5 + (GameConfig.raceIconTable[0][3] - GameConfig.raceIconTable[3][3]));
            int slotX2 = slotX + (GameConfig.raceIconTable[3][2] + 3);
            UiCanvas.drawImageRegion(graphics, gearImage, GameConfig.raceIconTable[3 + Road.speed][0], GameConfig.raceIconTable[3 + Road.speed][1], GameConfig.raceIconTable[3 + Road.speed][2], GameConfig.raceIconTable[3 + Road.speed][3], slotX2, 5 + (GameConfig.raceIconTable[0][3] - GameConfig.raceIconTable[3 + Road.speed][3]));
            game.renderMinimap(graphics, 10, 20);
            // Rival markers go first so the marker for car 0, drawn last, stays on top.
            for (int rival = 1; rival < carSprites2.length; rival++) {
                game.drawMarker(graphics, 10, 20, carSprites2[rival].segment, false);
            }
            game.drawMarker(graphics, 10, 20, carSprites2[0].segment, true);
            // lapTime counts hundredths of a second: % 100 gives hundredths, % 6000 / 100 seconds,
            // and / 6000 minutes. Digits are drawn right to left 7 px apart, with -1 for the
            // separators, so 12345 shows 02, 03 and 45.
            int lapTime = carSprites2[0].getLapTime();
            UiCanvas.drawImageRegion(graphics, drawCommandLabels, GameConfig.mapSpriteTable[20][0], GameConfig.mapSpriteTable[20][1], GameConfig.mapSpriteTable[20][2], GameConfig.mapSpriteTable[20][3], 240 - GameConfig.mapSpriteTable[20][2] - GameConfig.mapSpriteTable[21][2], 0);
            UiCanvas.drawImageRegion(graphics, drawCommandLabels, GameConfig.mapSpriteTable[21][0], GameConfig.mapSpriteTable[21][1], GameConfig.mapSpriteTable[21][2], GameConfig.mapSpriteTable[21][3], 240 - GameConfig.mapSpriteTable[21][2], 0);
            drawBigNumber(graphics, 230, 9, lapTime % 100 % 10);
            drawBigNumber(graphics, 223, 9, lapTime % 100 / 10);
            drawBigNumber(graphics, 216, 9, -1);
            drawBigNumber(graphics, 209, 9, lapTime % 6000 / 100 % 10);
            drawBigNumber(graphics, 202, 9, lapTime % 6000 / 100 / 10);
            drawBigNumber(graphics, 195, 9, -1);
            drawBigNumber(graphics, 188, 9, lapTime / 6000 % 10);
            drawBigNumber(graphics, 181, 9, lapTime / 6000 / 10);
            int boxX = 240 - GameConfig.mapSpriteTable[20][2] - GameConfig.mapSpriteTable[21][2] + 8;
            UiCanvas.drawImage(graphics, headImages[0], boxX, 0);
            boxX += 26;
            // variant is 1-based.
            UiCanvas.drawImageRegion(graphics, arrowImage, GameConfig.frameTable[carSprites2[0].variant - 1][0], GameConfig.frameTable[carSprites2[0].variant - 1][1], GameConfig.frameTable[carSprites2[0].variant - 1][2], GameConfig.frameTable[carSprites2[0].variant - 1][3], boxX, 21 - GameConfig.frameTable[carSprites2[0].variant - 1][3]);
            int labelX = 240 - GameConfig.mapSpriteTable[2][2];
            short topY = GameConfig.mapSpriteTable[20][3];
            UiCanvas.drawImageRegion(graphics, drawCommandLabels, GameConfig.mapSpriteTable[2][0], GameConfig.mapSpriteTable[2][1], GameConfig.mapSpriteTable[2][2], GameConfig.mapSpriteTable[2][3], labelX, topY);
            labelX += 75;
            int baseY = topY + GameConfig.mapSpriteTable[2][3];
            drawScore(graphics, labelX, baseY - 5 - labelImage.getHeight(), cloudOffset);
            baseY += 20;

            // Mode 2 lists the rule lines of stageRuleTable row selectedItem2, so that must be a valid
            // row here. Column 5 uses -1 for absent; the other columns use 0. Each line is drawn
            // twice, 1 px apart, in two colours.
            if (gameMode == 2) {
                Object unusedObj = null;
                if (GameConfig.stageRuleTable[selectedItem2][7] != 0) {
                    String label = GameConfig.ruleLabels[6];
                    UiCanvas.drawText(label, graphics, GameConfig.textColor, 240 - font.stringWidth(label) - 3, baseY);
                    UiCanvas.drawText(label, graphics, GameConfig.outlineColor, 240 - font.stringWidth(label) - 2, baseY + 1);
                    baseY += UiCanvas.charWidth + 4;
                }
                if (GameConfig.stageRuleTable[selectedItem2][1] != 0) {
                    String label = new StringBuffer(String.valueOf(GameConfig.ruleLabels[0])).append(GameConfig.stageRuleTable[selectedItem2][1]).append(GameConfig.ruleLabels[7]).toString();
                    UiCanvas.drawText(label, graphics, GameConfig.textColor, 240 - font.stringWidth(label) - 3, baseY);
                    UiCanvas.drawText(label, graphics, GameConfig.outlineColor, 240 - font.stringWidth(label) - 2, baseY + 1);
                    baseY += UiCanvas.charWidth + 4;
                }
                if (GameConfig.stageRuleTable[selectedItem2][9] != 0) {
                    String label = new StringBuffer(String.valueOf(GameConfig.ruleLabels[1])).append(digits[0]).append(GameConfig.ruleLabels[5]).append(GameConfig.stageRuleTable[selectedItem2][9]).toString();
                    UiCanvas.drawText(label, graphics, GameConfig.textColor, 240 - font.stringWidth(label) - 3, baseY);
                    UiCanvas.drawText(label, graphics, GameConfig.outlineColor, 240 - font.stringWidth(label) - 2, baseY + 1);
                    baseY += UiCanvas.charWidth + 4;
                }
                if (GameConfig.stageRuleTable[selectedItem2][5] != -1) {
                    String label = new StringBuffer(String.valueOf(GameConfig.ruleLabels[2])).append(digits[2]).append(GameConfig.ruleLabels[5]).append(GameConfig.stageRuleTable[selectedItem2][5]).toString();
                    UiCanvas.drawText(label, graphics, GameConfig.textColor, 240 - font.stringWidth(label) - 3, baseY);
                    UiCanvas.drawText(label, graphics, GameConfig.outlineColor, 240 - font.stringWidth(label) - 2, baseY + 1);
                    baseY += UiCanvas.charWidth + 4;
                }
                if (GameConfig.stageRuleTable[selectedItem2][6] != 0) {
                    String label = new StringBuffer(String.valueOf(GameConfig.ruleLabels[3])).append(digits[1]).append(GameConfig.ruleLabels[5]).append(GameConfig.stageRuleTable[selectedItem2][6]).toString();
                    UiCanvas.drawText(label, graphics, GameConfig.textColor, 240 - font.stringWidth(label) - 3, baseY);
                    UiCanvas.drawText(label, graphics, GameConfig.outlineColor, 240 - font.stringWidth(label) - 2, baseY + 1);
                    baseY += UiCanvas.charWidth + 4;
                }
                if (GameConfig.stageRuleTable[selectedItem2][11] != 0) {
                    String label = new StringBuffer(String.valueOf(GameConfig.ruleLabels[4])).append(digits[3]).append(GameConfig.ruleLabels[5]).append(GameConfig.stageRuleTable[selectedItem2][11]).toString();
                    UiCanvas.drawText(label, graphics, GameConfig.textColor, 240 - font.stringWidth(label) - 3, baseY);
                    UiCanvas.drawText(label, graphics, GameConfig.outlineColor, 240 - font.stringWidth(label) - 2, baseY + 1);
                }
            }
            int barX = 240 - GameConfig.mapSpriteTable[8][2] - 25 - GameConfig.mapSpriteTable[0][2] + 4;
            int barY = 320 - GameConfig.mapSpriteTable[0][3];
            UiCanvas.drawImageRegion(graphics, drawCommandLabels, GameConfig.mapSpriteTable[0][0], GameConfig.mapSpriteTable[0][1], GameConfig.mapSpriteTable[0][2], GameConfig.mapSpriteTable[0][3], barX, barY);
            barX += 5;
            barY += 8;
            // Fill width is a percentage of the sprite width, so 60 px at 45 % gives 27 px. At
            // exactly 100 the animated full strip from ballImage, 6 px per frame, replaces it.
            int fillWidth = GameConfig.mapSpriteTable[5][2] * driver.getPercent() / 100;
            if (driver.getPercent() == 100) {
                UiCanvas.drawImageRegion(graphics, ballImage, 0, barFrame * 6, ballImage.getWidth(), 6, barX, barY);
            } else {
                graphics.setClip(barX, barY, fillWidth, GameConfig.mapSpriteTable[5][3]);
                UiCanvas.drawImageRegion(graphics, drawCommandLabels, GameConfig.mapSpriteTable[5][0], GameConfig.mapSpriteTable[5][1], GameConfig.mapSpriteTable[5][2], GameConfig.mapSpriteTable[5][3], barX, barY);
                // Restores the full 240 x 320 clip, which all later drawing assumes.
                graphics.setClip(0, 0, 240, 320);
            }
            int panelX = 240 - GameConfig.mapSpriteTable[1][2];
            int panelY = 320 - GameConfig.mapSpriteTable[8][3] - 20;
            UiCanvas.drawImageRegion(graphics, drawCommandLabels, GameConfig.mapSpriteTable[1][0], GameConfig.mapSpriteTable[1][1], GameConfig.mapSpriteTable[1][2], GameConfig.mapSpriteTable[1][3], panelX, panelY);
            // An itemQueue[i][0] of -1 means an empty slot. Otherwise it picks one of 8 rows of
            // arrowImage3, slot 0 from the right half and slot 1 from the left, and
            // itemQueue[i][1] picks a 7 px cell of coinImage.
            if (carSprites2[0].itemQueue[0][0] != -1) {
                UiCanvas.drawImageRegion(graphics, arrowImage3, arrowImage3.getWidth() >> 1, carSprites2[0].itemQueue[0][0] * (arrowImage3.getHeight() / 8), arrowImage3.getWidth() >> 1, arrowImage3.getHeight() / 8, panelX + 3, panelY + 3);
                UiCanvas.drawImageRegion(graphics, coinImage, carSprites2[0].itemQueue[0][1] * 7, 0, 7, 10, panelX + 15, panelY + 15);
            }
            int panel2X = 240 - GameConfig.mapSpriteTable[8][2] - 25;
            panelY += 20;
            UiCanvas.drawImageRegion(graphics, drawCommandLabels, GameConfig.mapSpriteTable[8][0], GameConfig.mapSpriteTable[8][1], GameConfig.mapSpriteTable[8][2], GameConfig.mapSpriteTable[8][3], panel2X, panelY);
            if (carSprites2[0].itemQueue[1][0] != -1) {
                UiCanvas.drawImageRegion(graphics, arrowImage3, 0, carSprites2[0].itemQueue[1][0] * (arrowImage3.getHeight() / 8), arrowImage3.getWidth() >> 1, arrowImage3.getHeight() / 8, panel2X + 6, panelY + 6);
                UiCanvas.drawImageRegion(graphics, coinImage, carSprites2[0].itemQueue[1][1] * 7, 0, 7, 10, panel2X + 20, panelY + 20);
            }
            int gaugeY = 320 - GameConfig.mapSpriteTable[3][3];
            UiCanvas.drawImageRegionTransformed(graphics, drawCommandLabels, GameConfig.mapSpriteTable[3][0], GameConfig.mapSpriteTable[3][1], GameConfig.mapSpriteTable[3][2], GameConfig.mapSpriteTable[3][3], 0, gaugeY, 2);
            gaugeY += 29;
            int speedWidth = GameConfig.mapSpriteTable[4][2] * carSprites2[0].getScore() / 100;
            graphics.setClip(66, gaugeY, speedWidth, GameConfig.mapSpriteTable[4][3]);
            UiCanvas.drawImageRegion(graphics, drawCommandLabels, GameConfig.mapSpriteTable[4][0], GameConfig.mapSpriteTable[4][1], GameConfig.mapSpriteTable[4][2], GameConfig.mapSpriteTable[4][3], 66, gaugeY);
            graphics.setClip(0, 0, 240, 320);
            if (carSprites2[0].getScore() == 100) {
                int blinkOffset = 0;
                // blinkCounter / 2 alternates the half of blinkImage, and transform 1 is used only
                // when it equals 2.
                if (blinkCounter / 2 == 2) {
                    blinkOffset = 1;
                }
                UiCanvas.drawImageRegionTransformed(graphics, blinkImage, 0, blinkCounter / 2 % 2 * (blinkImage.getHeight() >> 1), blinkImage.getWidth(), blinkImage.getHeight() >> 1, 66, gaugeY - 1, blinkOffset);
            }
            gaugeY += 7;
            // Counts bars out of 10 for speed against getSpeedLimit(), which must not be zero. 75
            // of 150 gives 5 bars, and anything over the limit stops at 10. Each bar has its own
            // sprite at mapSpriteTable[10..19], centred on x = 34.
            int speedBars = (carSprites2[0].speed * 10) / carSprites2[0].getSpeedLimit();
            for (int bar = 0; bar < (speedBars > 10 ? 10 : speedBars); bar++) {
                UiCanvas.drawImageRegion(graphics, drawCommandLabels, GameConfig.mapSpriteTable[bar + 10][0], GameConfig.mapSpriteTable[bar + 10][1], GameConfig.mapSpriteTable[bar + 10][2], GameConfig.mapSpriteTable[bar + 10][3], 34 - (GameConfig.mapSpriteTable[bar + 10][2] >> 1), gaugeY - GameConfig.mapSpriteTable[bar + 10][3]);
            }
            drawTimer(graphics, 46, 290, carSprites2[0].speed);
            if (dirtyFlag && hintStep > 2) {
                // The shift binds after the subtraction, so this is (240 - width) >> 1,
                // horizontally centred. The same form centres the overlays below.
                drawOutlinedText(GameConfig.tutorialLines[1], 240 - font.stringWidth(GameConfig.tutorialLines[1]) >> 1, 290);
            }
            // blinkTimer picks one of two frames of cloudImage and hides it at 2. A boostLeft of 2
            // draws the same frame with transform 2.
            if (coins != 0 && blinkTimer != 2 && boostLeft == 1) {
                UiCanvas.drawImageRegion(graphics, cloudImage, 0, blinkTimer * (cloudImage.getHeight() >> 1), cloudImage.getWidth(), cloudImage.getHeight() >> 1, 240 - cloudImage.getWidth() >> 1, 320 - cloudImage.getHeight() >> 1);
            } else if (coins != 0 && blinkTimer != 2 && boostLeft == 2) {
                UiCanvas.drawImageRegionTransformed(graphics, cloudImage, 0, blinkTimer * (cloudImage.getHeight() >> 1), cloudImage.getWidth(), cloudImage.getHeight() >> 1, 240 - cloudImage.getWidth() >> 1, 320 - cloudImage.getHeight() >> 1, 2);
            }
            if (gameState == 1 && startTime2 != 0) {
                // start countdown, one frame per elapsed second
                int countdown = 2 - ((int) ((System.currentTimeMillis() - startTime2) / 1000L));
                // Counts 2, 1, 0 over the first three seconds, each shown as the matching
                // itemSpriteTable frame, then stays at -1, which shows frame 3.
                if (countdown < -1) {
                    countdown = -1;
                }
                if (countdown == -1) {
                    UiCanvas.drawImageRegion(graphics, dialogImage, GameConfig.itemSpriteTable[3][0], GameConfig.itemSpriteTable[3][1], GameConfig.itemSpriteTable[3][2], GameConfig.itemSpriteTable[3][3], 240 - GameConfig.itemSpriteTable[3][2] >> 1, 320 - GameConfig.itemSpriteTable[3][3] >> 1);
                } else {
                    UiCanvas.drawImageRegion(graphics, dialogImage, GameConfig.itemSpriteTable[countdown][0], GameConfig.itemSpriteTable[countdown][1], GameConfig.itemSpriteTable[countdown][2], GameConfig.itemSpriteTable[countdown][3], 240 - GameConfig.itemSpriteTable[countdown][2] >> 1, 320 - GameConfig.itemSpriteTable[countdown][3] >> 1);
                }
            } else if (gameState == 2) {
                graphics.setColor(0);
                // Each pass blackens every second scanline down to distance * 2, so a distance of
                // 160 covers the whole 320 px height.
                for (int line = 0; line < distance; line++) {
                    graphics.fillRect(0, line << 1, 240, 1);
                }
                // The results list waits until the wipe is complete. Returning here also skips the
                // item and bonus overlays below.
                if (distance != 160) {
                    return;
                }
                // Centres up to five rows, each the banner height plus a 10 px gap. A 30 px banner
                // gives a 40 px pitch, 200 px for five rows, so the list starts at (320 - 200) >>
                // 1 = 60.
                int listTop = 320 - (bannerImage2.getHeight() + 10) * (carSprites2.length > 5 ? 5 : carSprites2.length) >> 1;
                int slot = 0;
                // Draws at most five rows, and at most gearCount + 1. Rows below gearCount sit
                // centred; the row at index gearCount is drawn at the bannerX field instead, and
                // only while gearCount is 5 or less.
                while (slot < fuelBuffer.length && rowCount < 5 && rowCount <= gearCount) {
                    // On the fifth and last row, if entry 0 has not been listed yet, the scan
                    // skips ahead to the slot holding it so it always appears. fuelBuffer must
                    // then contain a 0, or the scan runs past the end.
                    if (rowCount == 4 && zeroSeen == 0) {
                        while (fuelBuffer[slot] != 0) {
                            slot++;
                        }
                    }
                    if (rowCount < gearCount) {
                        int rowX = 240 - bannerImage2.getWidth() >> 1;
                        int rowY = listTop + rowCount * (bannerImage2.getHeight() + 10);
                        UiCanvas.drawImage(graphics, bannerImage2, rowX, rowY);
                        UiCanvas.drawImage(graphics, headImages[fuelBuffer[slot]], rowX + 20, rowY + 8);
                        if (fuelBuffer[slot] == 0) {
                            zeroSeen = 1;
                            UiCanvas.drawImage(graphics, winImage, rowX - winImage.getWidth(), rowY + (bannerImage2.getHeight() - winImage.getHeight() >> 1));
                        }
                        UiCanvas.drawImageRegion(graphics, arrowImage, GameConfig.frameTable[slot][0], GameConfig.frameTable[slot][1], GameConfig.frameTable[slot][2], GameConfig.frameTable[slot][3], rowX + 48, rowY + 17 - GameConfig.frameTable[slot][3]);
                        drawBigNumber(graphics, rowX + 97, rowY + 21, lapTimes[slot] % 100 % 10);
                        rowX -= 7;
                        drawBigNumber(graphics, rowX + 97, rowY + 21, lapTimes[slot] % 100 / 10);
                        rowX -= 7;
                        drawBigNumber(graphics, rowX + 97, rowY + 21, -1);
                        rowX -= 7;
                        drawBigNumber(graphics, rowX + 97, rowY + 21, lapTimes[slot] % 6000 / 100 % 10);
                        rowX -= 7;
                        drawBigNumber(graphics, rowX + 97, rowY + 21, lapTimes[slot] % 6000 / 100 / 10);
                        rowX -= 7;
                        drawBigNumber(graphics, rowX + 97, rowY + 21, -1);
                        rowX -= 7;
                        drawBigNumber(graphics, rowX + 97, rowY + 21, lapTimes[slot] / 6000 % 10);
                        rowX -= 7;
                        drawBigNumber(graphics, rowX + 97, rowY + 21, lapTimes[slot] / 6000 / 10);
                    } else if (gearCount <= 5) {
                        // Local copy, so the per-digit steps below leave the field unchanged.
                        int bannerX = this.bannerX;
                        int rowY = listTop + rowCount * (bannerImage2.getHeight() + 10);
                        UiCanvas.drawImage(graphics, bannerImage2, bannerX, rowY);
                        UiCanvas.drawImage(graphics, headImages[fuelBuffer[slot]], bannerX + 20, rowY + 8);
                        if (fuelBuffer[slot] == 0) {
                            zeroSeen = 1;
                        }
                        UiCanvas.drawImageRegion(graphics, arrowImage, GameConfig.frameTable[slot][0], GameConfig.frameTable[slot][1], GameConfig.frameTable[slot][2], GameConfig.frameTable[slot][3], bannerX + 48, rowY + 17 - GameConfig.frameTable[slot][3]);
                        drawBigNumber(graphics, bannerX + 97, rowY + 21, lapTimes[slot] % 100 % 10);
                        bannerX -= 7;
                        drawBigNumber(graphics, bannerX + 97, rowY + 21, lapTimes[slot] % 100 / 10);
                        bannerX -= 7;
                        drawBigNumber(graphics, bannerX + 97, rowY + 21, -1);
                        bannerX -= 7;
                        drawBigNumber(graphics, bannerX + 97, rowY + 21, lapTimes[slot] % 6000 / 100 % 10);
                        bannerX -= 7;
                        drawBigNumber(graphics, bannerX + 97, rowY + 21, lapTimes[slot] % 6000 / 100 / 10);
                        bannerX -= 7;
                        drawBigNumber(graphics, bannerX + 97, rowY + 21, -1);
                        bannerX -= 7;
                        drawBigNumber(graphics, bannerX + 97, rowY + 21, lapTimes[slot] / 6000 % 10);
                        bannerX -= 7;
                        drawBigNumber(graphics, bannerX + 97, rowY + 21, lapTimes[slot] / 6000 / 10);
                    }
                    rowCount++;
                    slot++;
                }
            }
            // lastSelected is 1-based with -1 for none, and is shown between frames 6 and 7.
            if (keyState != -1) {
                UiCanvas.drawImageRegion(graphics, dialogImage, GameConfig.itemSpriteTable[6][0], GameConfig.itemSpriteTable[6][1], GameConfig.itemSpriteTable[6][2], GameConfig.itemSpriteTable[6][3], 120 - GameConfig.itemSpriteTable[6][2] - 25, 320 - GameConfig.itemSpriteTable[6][3] >> 1);
                UiCanvas.drawImageRegion(graphics, dialogImage, GameConfig.itemSpriteTable[keyState - 1][0], GameConfig.itemSpriteTable[keyState - 1][1], GameConfig.itemSpriteTable[keyState - 1][2], GameConfig.itemSpriteTable[keyState - 1][3], 240 - GameConfig.itemSpriteTable[keyState - 1][2] >> 1, 320 - GameConfig.itemSpriteTable[keyState - 1][3] >> 1);
                UiCanvas.drawImageRegion(graphics, dialogImage, GameConfig.itemSpriteTable[7][0], GameConfig.itemSpriteTable[7][1], GameConfig.itemSpriteTable[7][2], GameConfig.itemSpriteTable[7][3], 145, 320 - GameConfig.itemSpriteTable[7][3] >> 1);
            }
            if (carSprites2[0].isAirborne() && gameState == 3) {
                graphics.setColor(0xffffff);
                // The loop limit is evaluated again on every pass. It must stay within
                // highlightLines' 12 entries, just as the limit below must stay within hudLinesB's
                // 4.
                for (int highlight = 0; highlight < shuffleRandomA(); highlight++) {
                    graphics.drawLine(carSprites2[0].screenX + GameConfig.sprayRectTable[highlightLines[highlight]][0], carSprites2[0].screenY + GameConfig.sprayRectTable[highlightLines[highlight]][1] - 50, carSprites2[0].screenX + GameConfig.sprayRectTable[highlightLines[highlight]][2], carSprites2[0].screenY + GameConfig.sprayRectTable[highlightLines[highlight]][3] - 50);
                }
                graphics.setColor(0xa0a0a0);
                for (int hudLine = 0; hudLine < shuffleRandomB(); hudLine++) {
                    graphics.drawLine(carSprites2[0].screenX + GameConfig.paintTable[hudLinesB[hudLine]][0], carSprites2[0].screenY + GameConfig.paintTable[hudLinesB[hudLine]][1], carSprites2[0].screenX + GameConfig.paintTable[hudLinesB[hudLine]][2], carSprites2[0].screenY + GameConfig.paintTable[hudLinesB[hudLine]][3]);
                }
            }
            if (bonusFlag) {
                drawOutlinedText(GameConfig.autoDriveLabel, 240 - font.stringWidth(GameConfig.autoDriveLabel) >> 1, 160);
            }
            return;
        }
    }

    /**
     * This runs once per tick. Title texts are cleared first so only the active state sets them.
     * gameState 1 is the countdown, 2 is the result phase and 3 is racing.
     */
    private void updateState() {
        titleText = null;
        subtitleText = null;

        switch (gameState) {
        case 1:
            // countdown before the cars start
            comboTimer = 0;

            // A value of 0 means the countdown has not started. The first tick stamps it, and 4000
            // ms later the race begins.
            if (startTime2 == 0L) {
                startTime2 = System.currentTimeMillis();
                carSprites2[0].hitAnimFrame = 0;
            } else if (System.currentTimeMillis() - startTime2 >= 4000L) {
                // -- Reset all cars --
                for (int carIndex = (carSprites2.length - 1); carIndex >= 0; --carIndex) {
                    carSprites2[carIndex].resetAll();
                    carSprites2[carIndex].reloadStats();
                }

                layoutTrack();
                startTime2 = 0L;
                // Zeroing this makes the first racing frame report a delta of 0, not the length of
                // the countdown.
                startTime = 0L;
                carSprites2[0].hitAnimFrame = -1;
                // In mode 2, stageRuleTable column 4 preloads item 7 with 3 into the player's second
                // queue slot. Otherwise the per-round counters in digits are cleared.
                if (gameMode == 2 && GameConfig.stageRuleTable[selectedItem2][4] != 0) {
                    carSprites2[0].itemQueue[1][0] = 7;
                    carSprites2[0].itemQueue[1][1] = 3;
                } else if (gameMode == 2) {
                    for (int idx = 0; idx < digits.length; ++idx) {
                        digits[idx] = 0;
                    }
                }

                gameState = 3;
            } else {
                carSprites2[0].tickHitAnim();
            }

            break;

        default:
            break;

        case 2:
            comboTimer = 0;
            boostLeft = 0;
            coins = 0;

            // Input is discarded until gearCount reaches 5 or the car count, so every result
            // banner is shown before OK is offered.
            if ((gearCount < 5) && (gearCount < carSprites2.length)) {
                keyFlags = 0;
            } else {

                if (titleText != GameConfig.confirmLabel) {
                    titleText = GameConfig.confirmLabel;
                }
            }

            // Bit 0x100 or 0x10 confirms. Only modes other than 2, and mode 1 only without
            // bonusFlag, check the best-time table.
            if (((keyFlags & 0x100) == 0x100) || ((keyFlags & 0x10) == 0x10)) {
                if ((gameMode != 2) &&
                    ((gameMode != 1) || !bonusFlag)) {
                    keyFlags = 0;
                    boolean found = false;

                    for (int slot = 0;
                             slot < highScores[game.mapType].length;
                             ++slot) {
                        // A slot of -1 is empty. The run qualifies if any slot is empty or holds a
                        // slower time.
                        if ((highScores[game.mapType][slot] == -1) ||
                                (highScores[game.mapType][slot] >
                                 carSprites2[0].getLapTime())) {
                            helpPage = game.mapType;
                            found = true;
                            break;
                        }
                    }

                    // new best time: ask for the player's name
                    if (found) {
                        int lapTime = carSprites2[0].getLapTime();

                        if (form != null) {
                            // Items are deleted from the end so the remaining indices stay valid.
                            // The form, field and command are built once and reused.
                            for (int msgIndex = (form.size() - 1); msgIndex >= 0;
                                     --msgIndex) {
                                form.delete(msgIndex);
                            }
                        } else {
                            form = new Form(GameConfig.nameFormTitle);

                            nameField =
                                    new TextField("", "", 100,
                                                  TextField.ANY);
                            form.setCommandListener(this);
                            okCommand = new Command(GameConfig.confirmLabel, Command.OK, 0);
                        }
                        nameField.setString("");
                        form.append("所用时间:");
                        // lapTime is in hundredths of a second and is printed as MM:SS:hh one
                        // digit at a time. For example, 7523 gives 0,1 : 1,5 : 2,3, which is
                        // "01:15:23".
                        String timeText =
                                (new StringBuffer()).append(lapTime / (60 * 100
                                        * 10)).append(lapTime / (60 * 100) % 10)
                                .append(":").append(lapTime % (60 * 100) /
                                                    (100 * 10)).append(lapTime %
                                (60 * 100) / (100) % 10).append(":").append(lapTime %
                                100 / (10)).append(lapTime % (10)).toString();

                        form.append(timeText);
                        form.append("姓名:(不超过6个字符)");
                        form.append(nameField);
                        // In MIDP, adding a command that is already on the screen has no effect.
                        form.addCommand(okCommand);
                        display.setCurrent(form);
                        repaint();
                    } else {
                        beginRound();
                    }
                } else {
                    beginRound();
                }
            } else {
                // After the finish, the cars keep rolling while distance slides to 160 in steps of
                // 10, which takes 16 ticks. Only after that does the banner sequence advance.
                int[] steer = new int[2];

                if (ghostState > 0) {
                    --ghostState;
                }
                for (int carIndex = 0; carIndex < carSprites2.length; ++carIndex) {
                    computeHeading(steer, carIndex);
                    carSprites2[carIndex].advance(UiCanvas.abs(steer[1]),
                                                  game.getPathLength(), (byte) carIndex);
                    carSprites2[carIndex].resetRound();
                }
                driver.decay();

                if (distance < 160) {
                    distance += 10;
                    if (distance >= 160) {
                        distance = 160;
                    }
                } else if ((gearCount < 5) && (gearCount < carSprites2.length)) {
                    // bannerTimer runs 0 to 5. Each full cycle counts one more shown banner in
                    // gearCount.
                    ++bannerTimer;
                    if (bannerTimer > 5) {
                        bannerTimer = 0;
                        ++gearCount;
                    }
                    switch (bannerTimer / 2) {
                    case 0:
                        bannerX = (short) (5 - bannerImage2.getWidth());
                        break;
                    case 1:
                        // Because "-" binds tighter than ">>", this is (240 - width) / 2 + 6. For
                        // a 100-pixel banner it gives 76. Case 2 then gives 70, the centre, and
                        // case 0 gives -95, off the left edge, so the banner slides in and settles
                        // back.
                        bannerX = (short) ((240 - bannerImage2.getWidth() >> 1) + 6);
                        break;
                    case 2:
                        bannerX = (short) (240 - bannerImage2.getWidth() >> 1);
                        break;
                    default:
                        break;
                    }
                }
            }
            break;

        case 3:
        updateGame();
            break;

        }

        if (game != null) {
            game.updatePosition();
        }
    }

    /**
     * With bonusFlag set, the round opens with the countdown. Otherwise it opens in the result
     * phase.
     */
    public final void start() {
        if (bonusFlag) {
            gameState = 1;

            enterState(GameConfig.SCREEN_STORY_TALK);
        } else {
            gameState = 2;
        }
    }

    private void beginRound() {
        // Nothing happens until every result banner has been shown.
        if ((gearCount >= 5) || (gearCount >= carSprites2.length)) {
            if (gameMode == 1) {
                // At these checkpoints, the lap time in seconds must stay below
                // extraTable[currentIndex - 3] to advance. That reads entries 0, 2, 4 and 7.
                if (currentIndex == 3 || currentIndex == 5 ||
                    currentIndex == 7 || currentIndex == 10) {
                    if (carSprites2[0].getLapTime() / 100 >=
                        GameConfig.extraTable[
                        currentIndex - 3]) {
                        setDialog(
                                25,
                                (new StringBuffer(String.valueOf(
                                GameConfig.resultTexts[1]))).append(GameConfig.retryPrompt[0]).
                                toString());

                        return;
                    } else {
                        gameState = 1;
                        gearCount = 0;
                        distance = 0;
                        bannerTimer = 0;
                        enterState(GameConfig.SCREEN_STORY_TALK);
                        levelIndex++;

                        return;
                    }
                }

                if ((fuelBuffer[0]) != 0 &&
                    (stage.getFrontNum(levelIndex)) != 0) {
                    setDialog(
                            25,
                            (new StringBuffer(String.valueOf(GameConfig.resultTexts[1])))
                            .append(GameConfig.retryPrompt[0]).toString());
                } else {
                    gameState = 1;
                    gearCount = 0;
                    distance = 0;
                    bannerTimer = 0;
                    enterState(GameConfig.SCREEN_STORY_TALK);
                    levelIndex++;
                }
            } else if (gameMode == 2) {

                // 20 serves only as a pass marker. Any failed condition zeroes it. A zero column
                // disables its check, except column 5, which uses -1.
                bet = 20;

                if (GameConfig.stageRuleTable[selectedItem2][1] != 0) {
                    if ((carSprites2[0].getLapTime() / 100) >=
                        GameConfig.stageRuleTable[selectedItem2][1]) {
                        bet = 0;
                    }
                }
                if (GameConfig.stageRuleTable[selectedItem2][5] != -1) {
                    if (digits[2] >
                        GameConfig.stageRuleTable[selectedItem2][5]) {
                        bet = 0;
                    }
                }
                if (GameConfig.stageRuleTable[selectedItem2][6] != 0) {
                    if (digits[1] <
                        GameConfig.stageRuleTable[selectedItem2][6]) {
                        bet = 0;
                    }
                }
                if (GameConfig.stageRuleTable[selectedItem2][7] != 0) {
                    if (carSprites2[0].variant >
                        GameConfig.stageRuleTable[selectedItem2][7]) {
                        bet = 0;
                    }
                }
                if (GameConfig.stageRuleTable[selectedItem2][9] != 0) {
                    if (digits[0] <
                        GameConfig.stageRuleTable[selectedItem2][9]) {
                        bet = 0;
                    }
                }

                if (GameConfig.stageRuleTable[selectedItem2][11] != 0) {
                    if (digits[3] <
                        GameConfig.stageRuleTable[selectedItem2][11]) {
                        bet = 0;
                    }
                }

                if (bet == 0) {
                    bet = 0;

                    setDialog(
                            25,
                            (new StringBuffer(String.valueOf(GameConfig.resultTexts[1])))
                            .append(GameConfig.retryPrompt[0]).toString());
                } else if (checkedFlags[selectedItem2]) {
                    enterState(GameConfig.SCREEN_TASK);
                } else {

                    // The reward replaces the pass marker. bestTime is a fifth of it, so 500 gives
                    // 100.
                    bet = GameConfig.rewardLimitTable[
                          selectedItem2][
                          1];

                    bestTime = bet / 5;
                    setDialog(
                            20,
                            (new StringBuffer(String.valueOf(GameConfig.stageRewardLabel))).
                            append(bet)
                            .append(GameConfig.moneyLabel).toString());
                }
            } else {
                bet = 0;

                // The first empty slot among the first three sets the price. Slots 0, 1 and 2 read
                // columns 1, 3 and 5, from row fuelBuffer.length - 2. If every slot is filled,
                // dialog 24 is shown instead.
                for (int slot = 0; slot < 3; ++slot) {
                    if (slot >= fuelBuffer.length) {
                        break;
                    }

                    boolean hasItem = (fuelBuffer[slot]) != 0;
                    if (hasItem == false) {
                        bet =
                                GameConfig.partPriceTable[
                                (fuelBuffer.length - 2)][
                                (slot << 1) + 1];
                        break;
                    }
                }

                if (bet == 0) {
                    setDialog(24, null);
                } else {
                    bestTime = bet / 5;
                    setDialog(
                            20,
                            (new StringBuffer(String.valueOf(GameConfig.stageRewardLabel))).
                            append(bet)
                            .append(GameConfig.moneyLabel).toString());
                }
            }
        }
    }

    private void updateGame() {

        if (titleText != GameConfig.menuLabel) {
            titleText = GameConfig.menuLabel;
        }
        if (subtitleText != GameConfig.pauseLabel) {
            subtitleText = GameConfig.pauseLabel;
        }

        // Touch boxes are placed from the bottom-right of a 240x320 screen. Column 2 of
        // mapSpriteTable is the width and column 3 is the height.
        if (firstRun) {
            if (loaded) {

                // touch areas of the on-screen buttons
                int x = 240 - GameConfig.mapSpriteTable[1][2];
                int y = 320 - GameConfig.mapSpriteTable[8][3] - 20;

                if (UiCanvas.containsPoint(pointerPos[0], pointerPos[1], x, y,
                                          GameConfig.mapSpriteTable[1][2],
                                          GameConfig.mapSpriteTable[1][3])) {
                    keyFlags |= 0x20;
                }

                x = 240 - GameConfig.mapSpriteTable[8][2] - 25;
                y += 20;
                if (UiCanvas.containsPoint(pointerPos[0], pointerPos[1], x, y,
                                          GameConfig.mapSpriteTable[8][2],
                                          GameConfig.mapSpriteTable[8][3])) {
                    keyFlags |= 0x20;
                }

                x = 240 - GameConfig.mapSpriteTable[8][2] - 25 -
                      GameConfig.mapSpriteTable[0][2] + 4 + 5;
                y = 320 - GameConfig.mapSpriteTable[0][3] + 8;

                if (UiCanvas.containsPoint(pointerPos[0], pointerPos[1],
                                          x - 3, y,
                                          ballImage.getWidth(),
                                          12)) {
                    keyFlags |= 0x80;
                }

            }
        }

        handlePointerInput();

        // frameDelta is the milliseconds since the previous frame, and it is 0 on the first frame.
        // Advancing startTime by the delta keeps the sum exact.
        if (startTime == 0L) {
            startTime = System.currentTimeMillis();

            frameDelta = 0;
        } else {
            frameDelta = (int) (System.currentTimeMillis() - startTime);
            startTime += frameDelta;
        }

        // A pressed keyState is released after 3 seconds. The first tick stamps the start.
        if (keyState != -1) {

            if (elapsedTicks2 == 0L) {
                elapsedTicks2 = System.currentTimeMillis();
            } else if ((System.currentTimeMillis() - elapsedTicks2) >
                       3000L) {
                keyState = -1;
                elapsedTicks2 = 0L;
            }
        }

        // Opening the menu or restart dialog drops every other pending key for this tick.
        if ((keyFlags & 0x100) == 0x100) {
            setDialog(21, null);
            keyFlags = 0;

            return;
        }
        else if ((keyFlags & 0x200) == 0x200) {
            setDialog(15, GameConfig.pauseLabel);
            keyFlags = 0;

            return;
        }

        if (!bonusFlag) {

            // left and right together cancel out
            if ((keyFlags & 0x4) == 0x4 && (keyFlags & 0x8) == 0x8) {
                // Both bits are known to be set, so XOR clears them.
                keyFlags ^= 4;
                keyFlags ^= 8;
            }

            // Only one of 0x20, 0x40 and 0x10 is handled per tick. Bits not handled stay set and
            // are served on later ticks.
            if ((keyFlags & 0x20) == 0x20) {
                keyFlags ^= 32;
                carSprites2[0].swapQueue();
            }

            else if ((keyFlags & 0x40) == 0x40) {
                keyFlags ^= 64;
                carSprites2[0].swapQueue();
            }

            else if ((keyFlags & 0x10) == 0x10) {
                if (carSprites2[0].applyItem(
                        (focusIndex == -1) ? null : carSprites2[focusIndex])) {
                    driver.charge();
                }
                // The bit is cleared whether or not the item was applied.
                keyFlags ^= 0x10;
            }

            if ((keyFlags & (1)) == (1)) {
                if (carSprites2[0].getScore() == 100) {
                    carSprites2[0].addStatus((byte) 4);
                    carSprites2[0].resetNitro();
                }
                // Nitro fires only when the score is exactly 100. The press is consumed either
                // way.
                keyFlags ^= (1);
            }

            // Bit 2 is a held input and is never cleared here. comboCount cycles through 0 to 5
            // while it is held.
            if ((keyFlags & (2)) == (2)) {
                carSprites2[0].applySteer((byte) 8);

                ++comboCount;
                if (comboCount > 5) {
                    comboCount = 0;
                }
            } else {
                carSprites2[0].clearBrake((byte) 8);
            }

            // steering is reversed while this effect runs
            if (carSprites2[0].effectTimers[3] != 0) {

                if ((keyFlags & (4)) == (4)) {
                    carSprites2[0].applySteer((byte) 4);
                } else if ((keyFlags & (8)) == (8)) {
                    carSprites2[0].applySteer((byte) 2);
                } else {
                    carSprites2[0].applySteer((byte) 1);
                }

            } else {

                if ((keyFlags & (4)) == (4)) {
                    carSprites2[0].applySteer((byte) 2);
                } else if ((keyFlags & (8)) == (8)) {
                    carSprites2[0].applySteer((byte) 4);
                } else {
                    carSprites2[0].applySteer((byte) 1);
                }
            }

            // A full gauge is spent, counted in digits[0] and flagged. The return skips the rest
            // of this tick. digits[0] is later checked against stageRuleTable column 9.
            if ((keyFlags & (0x80)) == (0x80)) {
                if (driver.getPercent() == 100) {
                    driver.reset();
                    ++digits[0];

                    addFlags((short) 2048);

                    keyFlags ^= (0x80);

                    return;
                } else {
                    keyFlags ^= (0x80);
                }
            }

        } else {
            // With bonusFlag set, input is dropped and the player car is driven by steerCar, like
            // a rival.
            keyFlags = 0;
            steerCar(0);
        }

        int nearCorner = 15;
        int turnType;
        // A turn within 10 segments ahead starts a 2000 ms warning in coins. boostLeft records the
        // turn type, 1 or 2.
        if ((turnType =
             game.turnDirection(carSprites2[0].segment + 10, nearCorner)) !=
            0) {
            coins = 2000;

            boostLeft = 1;
            if (turnType == 2) {
                boostLeft = 2;
            }
        }

        if (coins > 0) {
            coins -= frameDelta;
            if (coins <= 0) {
                coins = 0;
            }
        }

        if (++blinkTimer > 2) {
            blinkTimer = 0;

        }

        if (++barFrame > 8) {
            barFrame = 0;
        }

        if (++blinkCounter > 5) {
            blinkCounter =
                         0;

        }

        animPhase = (byte) (++animPhase % 4);

        // An item's first pickup marks it seen, saves progress and shows its description. Later
        // pickups go straight to the queue.
        if (carSprites2[0].pendingItem[0] != -1) {

            if (keyDown[carSprites2[0].pendingItem[0]] ==
                false) {
                keyDown[carSprites2[0].pendingItem[0]] = true;

                saveProgress();

                // Item descriptions are packed. Ids 4 and 5 step back by one and ids 6 and 7 by
                // two, so id 7 reads entry 5 and id 4 reads entry 3.
                int del = 0;
                if (carSprites2[0].pendingItem[0] > 5) {
                    --del;
                }
                if (carSprites2[0].pendingItem[0] > 3) {
                    --del;
                }

                setDialog(26,
                          (new StringBuffer(String.valueOf(GameConfig.itemDescriptions[
                        carSprites2[0].pendingItem[0] + del]))).append(GameConfig.tutorialLines[0]).toString());
            } else {
                carSprites2[0].moveItemToQueue();
            }

        } else if (carSprites2[0].itemQueue[0][0] != -1) {
            unlockItem((byte) 3);
        }

        int[] steer = new int[2];

        // The gauge fills with time, except in mode 2 when stageRuleTable column 8 is 0.
        if ((gameMode != 2) || (GameConfig.stageRuleTable[selectedItem2][8] != 0)) {
            driver.gain(frameDelta);
            if (driver.getPercent() == 100) {
                unlockItem((byte) 2);
            }
        }

        // ghostState ramps toward +5 while invulnerable and toward -5 while braking. Otherwise it
        // decays back to 0.
        if (carSprites2[0].isInvulnerable() == true) {
            ++ghostState;
            if (ghostState >= 5) {
                ghostState = 5;
            }
        }
        else if (carSprites2[0].isBraking() == true) {
            --ghostState;
            if (ghostState <= -5) {
                ghostState = -5;
            }
        } else {
            if (ghostState > 0) {
                --ghostState;
            } else if (ghostState < 0) {
                ++ghostState;
            }
        }

        dirtyFlag = false;
        for (int carIndex = 0; carIndex < carSprites2.length; ++carIndex) {

            carSprites2[carIndex].addNitroGain(frameDelta);
            if ((carIndex == 0) && (carSprites2[carIndex].getScore() == 100)) {
                unlockItem((byte) 1);
            }

            carSprites2[carIndex].update(game.headingAt(carSprites2[carIndex].
                    segment));

            boolean gap = computeHeading(steer, carIndex);

            carSprites2[carIndex].advance(UiCanvas.abs(steer[1]),
                                          game.
                                          getPathLength(), (byte) carIndex);
            // If gameState has left 3 during this loop, the rest of the tick is skipped, including
            // the remaining cars and ranking.
            if (gameState != 3) {
                return;
            }

            // The sideways part came from an absolute angle. Its sign is flipped when the road
            // heading does not exceed the car's.
            if (gap == false) {
                steer[0] = -steer[0];
            }

            // The player corrects harder than rivals. A sideways value of -70 becomes -10 for the
            // player and -7 for a rival.
            carSprites2[carIndex].steer(
                    (carIndex == 0) ? (steer[0] / 7) : (steer[0] / 10),
                    Road.getRoadHalfWidth());

            carSprites2[carIndex].tickTimers(frameDelta);
            carSprites2[carIndex].accelerate(frameDelta);

            if (carIndex == 0) {
                if (comboTimer > 0) {
                    comboTimer -= frameDelta;
                }
                if (comboTimer < 0) {
                    comboTimer = 0;
                }
            }

            else {
                // The collision timer starts only when it is idle, so continued contact does not
                // restart it.
                if (((comboTimer == 0)) &&
                    (carSprites2[0].collidesWith(carSprites2[carIndex]))) {
                    comboTimer = 1000;
                }

                steerCar(carIndex);

                applySkill(carIndex);
            }
        }

        rankHeads();

        game.advanceBarriers(frameDelta);
        game.advanceHazards();

        carSprites2[0].tickPose();

        if (driver.tickCooldown(frameDelta)) {
            carSprites2[0].state = 0;
            if (driver.type == 4) {
                carSprites2[0].clearBonus();
            }
        }

        // look ahead on the track for a rival to target
        for (int aheadDist = 19; aheadDist > 0; --aheadDist) {
            if ((carSprites2[0].itemQueue[1][0] <= 2) ||
                (carSprites2[0].itemQueue[1][0] >= 7)) {
                break;
            }

            if (carSprites2[0].segment == game.wrapIndex(game.position + aheadDist)) {
                break;
            }

            if (aheadDist >= 3) {
                for (int carIndex = 1; carIndex < carSprites2.length;
                        ++carIndex) {
                    if (carSprites2[carIndex].segment ==
                        game.wrapIndex(game.position + aheadDist)) {
                        focusIndex = (byte) carIndex;

                        return;
                    }
                }
            }

        }
        focusIndex = -1;

        if (carSprites2[0].speed > 0) {
            extraOffset = (byte) (++extraOffset % 2);
        } else {
            extraOffset = 0;
        }

        if (dirtyFlag) {
            hintStep = (byte) (++hintStep % 6);
        }
    }

    // Splits the car's speed into sideways and forward parts against the road
    // heading; returns true when the road heading is greater than the car's.
    private boolean computeHeading(int[] steer, int carIndex) {
        // The angle is taken as an absolute difference. The caller restores the direction from the
        // return value. Differences of 5 or less count as aligned.
        int dir =
                UiCanvas.abs(game.headingAt(
                        carSprites2[carIndex].segment) -
                        carSprites2[carIndex].getHeading());
        steer[0] = steer[1] = 0;
        if (dir > 5) {
            int sinVal = Road.sine(dir);
            int cosVal = Road.cosine(dir);
            // steer[0] was just zeroed, so only the speed term survives. The ">> 16" removes the
            // fixed-point scale of the sine and cosine products.
            steer[1] = (steer[0] * sinVal + (carSprites2[carIndex].speed) *
                              cosVal) >> (16);
            steer[0] = (steer[0] * cosVal - (carSprites2[carIndex].speed) *
                              sinVal) >> (16);
        }
        else {
            steer[0] = 0;
            steer[1] = carSprites2[carIndex].speed;
        }

        // On a near-straight profile, with neither input bit 2 nor bit 4 set, the player runs
        // straight. The player's heading also snaps to the road's.
        if ((carIndex == 0) &&
            (UiCanvas.abs(game.profile[game.profile.length - 1][0]) < 15) &&
            ((carSprites2[0].inputFlags & (2)) != (2)) &&
            ((carSprites2[0].inputFlags & (4)) != (4))) {
            steer[0] = 0;
            steer[1] = carSprites2[carIndex].speed;
            carSprites2[carIndex].heading =
                    (short) game.headingAt(carSprites2[carIndex].segment);
        }

        if ((game.headingAt(carSprites2[carIndex].segment) -
             carSprites2[carIndex].getHeading()) > 0) {
            return true;
        }

        return false;
    }

    /*
     * 游戏画布，负责绘制界面并处理按键与动画。
     */

    private void tick() {
        if (titleText != GameConfig.confirmLabel) {
            titleText = GameConfig.confirmLabel;
        }
        if (subtitleText != GameConfig.backLabel) {
            subtitleText = GameConfig.quitPrompt;
        }
        //移动未结束时忽略按键
        if (currentIndex != highlightLevel) {
            // Keys are discarded until the move between levels finishes, that is until menuCursor
            // passes 10 and currentIndex catches up with highlightLevel.
            keyFlags = 0;
        }

        // Bits 0x100 and 0x10 both act as confirm and open dialog 11. Bit 0x200 opens dialog 27.
        // Only one direction key is handled per tick, checked in the order left, up, right, down.
        if ((keyFlags & 0x100) != 256 && (keyFlags & 0x10) != 16) {
            if ((keyFlags & 0x200) == 512) {
                setDialog(27, null);
            } else if ((keyFlags & 4) == 4) {
                //向左：移到左侧相邻的关卡
                if (highlightLevel == currentIndex) {
                    // Indices 0 and 13 are the ends of the path and have only one neighbour, so
                    // they are handled apart to keep the lookups from reaching index -1 or 14.
                    // pointTable needs at least 14 rows. The key picks whichever neighbour lies
                    // further in that direction, checking the previous index first.
                    if (highlightLevel != 0 && highlightLevel != 13) {
                        if (GameConfig.pointTable[currentIndex - 1][0] >= GameConfig.pointTable[currentIndex][0] || GameConfig.pointTable[currentIndex + 1][0] >= GameConfig.pointTable[currentIndex][0]) {
                            if (GameConfig.pointTable[currentIndex - 1][0] < GameConfig.pointTable[currentIndex][0]) {
                                --highlightLevel;
                                if (highlightLevel < 0) {
                                    highlightLevel = 0;
                                }
                            } else if (GameConfig.pointTable[currentIndex + 1][0] < GameConfig.pointTable[currentIndex][0]) {
                                ++highlightLevel;
                                // Moving forward is capped at coins, so no level beyond index
                                // coins can be reached. The later cap keeps the index at 13 or
                                // below.
                                if (highlightLevel > coins2) {
                                    highlightLevel = (byte) coins2;
                                }
                                if (highlightLevel > 13) {
                                    highlightLevel = 13;
                                }
                            }
                        }
                    } else if (highlightLevel == 0) {
                        if (GameConfig.pointTable[currentIndex + 1][0] < GameConfig.pointTable[currentIndex][0]) {
                            ++highlightLevel;
                            if (highlightLevel > coins2) {
                                highlightLevel = (byte) coins2;
                            }
                            if (highlightLevel > 13) {
                                highlightLevel = 13;
                            }
                        }
                    } else if (highlightLevel == 13 && GameConfig.pointTable[currentIndex - 1][0] < GameConfig.pointTable[currentIndex][0]) {
                        --highlightLevel;
                        if (highlightLevel < 0) {
                            highlightLevel = 0;
                        }
                    }
                }
            } else if ((keyFlags & 1) == 1) {
                //向上：移到上方相邻的关卡
                if (highlightLevel == currentIndex) {
                    if (highlightLevel != 0 && highlightLevel != 13) {
                        if (GameConfig.pointTable[currentIndex - 1][1] >= GameConfig.pointTable[currentIndex][1] || GameConfig.pointTable[currentIndex + 1][1] >= GameConfig.pointTable[currentIndex][1]) {
                            if (GameConfig.pointTable[currentIndex - 1][1] < GameConfig.pointTable[currentIndex][1]) {
                                --highlightLevel;
                                if (highlightLevel < 0) {
                                    highlightLevel = 0;
                                }
                            } else if (GameConfig.pointTable[currentIndex + 1][1] < GameConfig.pointTable[currentIndex][1]) {
                                ++highlightLevel;
                                if (highlightLevel > coins2) {
                                    highlightLevel = (byte) coins2;
                                }
                                if (highlightLevel > 13) {
                                    highlightLevel = 13;
                                }
                            }
                        }
                    } else if (highlightLevel == 0) {
                        if (GameConfig.pointTable[currentIndex + 1][1] < GameConfig.pointTable[currentIndex][1]) {
                            ++highlightLevel;
                            if (highlightLevel > coins2) {
                                highlightLevel = (byte) coins2;
                            }
                            if (highlightLevel > 13) {
                                highlightLevel = 13;
                            }
                        }
                    } else if (highlightLevel == 13 && GameConfig.pointTable[currentIndex - 1][1] < GameConfig.pointTable[currentIndex][1]) {
                        --highlightLevel;
                        if (highlightLevel < 0) {
                            highlightLevel = 0;
                        }
                    }
                }
            } else if ((keyFlags & 8) == 8) {
                //向右：移到右侧相邻的关卡
                if (highlightLevel == currentIndex) {
                    // From index 9 the right key sets the target to 10 before the neighbour checks
                    // run. Those checks still read index 9's neighbours and move highlightLevel
                    // from its new value.
                    if (currentIndex == 9) {
                        highlightLevel = 10;
                    }
                    if (highlightLevel != 0 && highlightLevel != 13) {
                        if (GameConfig.pointTable[currentIndex - 1][0] <= GameConfig.pointTable[currentIndex][0] || GameConfig.pointTable[currentIndex + 1][0] <= GameConfig.pointTable[currentIndex][0]) {
                            if (GameConfig.pointTable[currentIndex - 1][0] > GameConfig.pointTable[currentIndex][0]) {
                                --highlightLevel;
                                if (highlightLevel < 0) {
                                    highlightLevel = 0;
                                }
                            } else if (GameConfig.pointTable[currentIndex + 1][0] > GameConfig.pointTable[currentIndex][0]) {
                                ++highlightLevel;
                                if (highlightLevel > coins2) {
                                    highlightLevel = (byte) coins2;
                                }
                                if (highlightLevel > 13) {
                                    highlightLevel = 13;
                                }
                            }
                        }
                    } else if (highlightLevel == 0) {
                        if (GameConfig.pointTable[currentIndex + 1][0] > GameConfig.pointTable[currentIndex][0]) {
                            ++highlightLevel;
                            if (highlightLevel > coins2) {
                                highlightLevel = (byte) coins2;
                            }
                            if (highlightLevel > 13) {
                                highlightLevel = 13;
                            }
                        }
                    } else if (highlightLevel == 13 && GameConfig.pointTable[currentIndex - 1][0] > GameConfig.pointTable[currentIndex][0]) {
                        --highlightLevel;
                        if (highlightLevel < 0) {
                            highlightLevel = 0;
                        }
                    }
                }
            } else if ((keyFlags & 2) == 2 && highlightLevel == currentIndex) {
                //向下：移到下方相邻的关卡
                if (highlightLevel != 0 && highlightLevel != 13) {
                    if (GameConfig.pointTable[currentIndex - 1][1] <= GameConfig.pointTable[currentIndex][1] || GameConfig.pointTable[currentIndex + 1][1] <= GameConfig.pointTable[currentIndex][1]) {
                        if (GameConfig.pointTable[currentIndex - 1][1] > GameConfig.pointTable[currentIndex][1]) {
                            --highlightLevel;
                            if (highlightLevel < 0) {
                                highlightLevel = 0;
                            }
                        } else if (GameConfig.pointTable[currentIndex + 1][1] > GameConfig.pointTable[currentIndex][1]) {
                            ++highlightLevel;
                            if (highlightLevel > coins2) {
                                highlightLevel = (byte) coins2;
                            }
                            if (highlightLevel > 13) {
                                highlightLevel = 13;
                            }
                        }
                    }
                } else if (highlightLevel == 0) {
                    if (GameConfig.pointTable[currentIndex + 1][1] > GameConfig.pointTable[currentIndex][1]) {
                        ++highlightLevel;
                        if (highlightLevel > coins2) {
                            highlightLevel = (byte) coins2;
                        }
                        if (highlightLevel > 13) {
                            highlightLevel = 13;
                        }
                    }
                } else if (highlightLevel == 13 && GameConfig.pointTable[currentIndex - 1][1] > GameConfig.pointTable[currentIndex][1]) {
                    --highlightLevel;
                    if (highlightLevel < 0) {
                        highlightLevel = 0;
                    }
                }
            }
        } else {
            setDialog(11, null);
        }
        // hoverOffset swings between -1 and 11. It flips direction only after passing a bound, so
        // each end value is shown for one tick.
        if (pulseUp) {
            hoverOffset = (byte) (hoverOffset + 1);

            if (hoverOffset > 10) {
                //到达最大值时反向递减（脉冲效果）
                pulseUp = !pulseUp;
            }
        } else {
            hoverOffset = (byte) (hoverOffset - 1);

            if (hoverOffset < 0) {
                //递减到0以下时反向为递增
                pulseUp = !pulseUp;
            }
        }
        // animY must be at least as long as animX. Each pair swings like hoverOffset, over -1..11.
        if (lockProgress != null) {
            for (int i = 0; i < lockProgress.length; ++i) {
                if (animY[i]) {
                    lockProgress[i] = (byte) (lockProgress[i] + 1);
                    if (lockProgress[i] > 10) {
                        animY[i] = !animY[i];
                    }
                } else {
                    lockProgress[i] = (byte) (lockProgress[i] - 1);
                    if (lockProgress[i] < 0) {
                        animY[i] = !animY[i];
                    }
                }
            }
        }
        // blinkTimer cycles 0..blinkPeriod; with a period of 5, that is a 6-tick cycle.
        ++blinkTimer2;
        if (blinkTimer2 > blinkPeriod) {
            blinkTimer2 = 0;
        }
        //闪烁二值切换
        blink = !blink;
        int v1 = 0;
        int v2 = 0;
        if (currentIndex != highlightLevel) {
            // A move lasts 11 ticks (menuCursor 1..11) and shifts by one tenth of the gap each
            // tick, truncated. For example, a gap of 57 px moves 5 px per tick. The offsets are
            // zeroed on arrival, so they only matter while moving.
            v1 = GameConfig.pointTable[currentIndex][0] - GameConfig.pointTable[highlightLevel][0];
            v2 = GameConfig.pointTable[currentIndex][1] - GameConfig.pointTable[highlightLevel][1];
            //平滑移动累计到offsetX/offsetY
            offsetX += v1 / 10;
            offsetY += v2 / 10;
            ++menuCursor;
            if (menuCursor > 10) {
                //移动完成
                currentIndex = highlightLevel;
                menuCursor = 0;
                offsetX = 0;
                offsetY = 0;
            }
        }
        //目标靠近屏幕边缘时滚动地图
        if (GameConfig.pointTable[highlightLevel][0] + scrollX >= 220) {
            scrollX += v1 / 10;
            if (scrollX < -240) {
                scrollX = -240;
            }
        }
        if (GameConfig.pointTable[highlightLevel][0] + scrollX <= 20) {
            scrollX += v1 / 10;
            if (scrollX > 0) {
                scrollX = 0;
            }
        }
        // Only the right-edge branch clamps the lower bound, so this final clamp keeps scrollX
        // from going positive.
        if (scrollX > 0) {
            scrollX = 0;
        }
        // Keys are consumed once per tick, so a held key is handled only when the flags are set
        // again.
        keyFlags = 0;
    }

    private void paint2() {
        // Tiles the backdrop across the 240 px width. The count comes from tireRectTable[3][2],
        // but the step comes from backImg.getWidth(), so the two must match. The +1 covers any
        // remainder; a width of 100 gives 3 tiles.
        int n = 240 / GameConfig.tireRectTable[3][2] + 1;
        for (int i = 0; i < n; ++i) {
            UiCanvas.drawImage(graphics, backImg, i * backImg.getWidth(), 0);
        }

        UiCanvas.drawImageRegion(graphics, chooseMenImg, GameConfig.tireRectTable[0][0], GameConfig.tireRectTable[0][1], GameConfig.tireRectTable[0][2], GameConfig.tireRectTable[0][3], 0, offsetX2);
        if (clipH == 0) {
            for (int i = 0; i < GameConfig.menuPointTable.length; ++i) {
                UiCanvas.drawImage(graphics, buttonImages[i], GameConfig.menuPointTable[i][0] + 2, offsetX2 + GameConfig.menuPointTable[i][1] + 2);
                if (i == selectedCar) {
                    UiCanvas.drawImage(graphics, buttonOn, GameConfig.menuPointTable[i][0] - 3, offsetX2 + GameConfig.menuPointTable[i][1] - 3);
                } else {
                    UiCanvas.drawImage(graphics, background, GameConfig.menuPointTable[i][0] + 2, offsetX2 + GameConfig.menuPointTable[i][1] + 2);
                }
            }
        }
        // The upper half's clip is anchored at its bottom edge and the lower half's at its top
        // edge. As clipH shrinks toward 0, both halves close toward their shared edge, and the
        // buttons above appear only once clipH is 0.
        graphics.setClip(GameConfig.stageRectTable[7][0], offsetX2 + GameConfig.stageRectTable[7][1] + GameConfig.tireRectTable[5][3] - clipH, GameConfig.tireRectTable[5][2], clipH);
        UiCanvas.drawImageRegionTransformed(graphics, chooseMenImg, GameConfig.tireRectTable[5][0], GameConfig.tireRectTable[5][1], GameConfig.tireRectTable[5][2], GameConfig.tireRectTable[5][3], GameConfig.stageRectTable[7][0], offsetX2 + GameConfig.stageRectTable[7][1], 1);
        graphics.setClip(GameConfig.stageRectTable[6][0], offsetX2 + GameConfig.stageRectTable[6][1], GameConfig.tireRectTable[5][2], clipH);
        UiCanvas.drawImageRegion(graphics, chooseMenImg, GameConfig.tireRectTable[5][0], GameConfig.tireRectTable[5][1], GameConfig.tireRectTable[5][2], GameConfig.tireRectTable[5][3], GameConfig.stageRectTable[6][0], offsetX2 + GameConfig.stageRectTable[6][1]);
        // Every clipped draw must be followed by a reset to the full 240x320 screen, or later
        // draws are cut off.
        graphics.setClip(0, 0, 240, 320);

        if (menuStep == 1) {
            UiCanvas.drawImageRegion(graphics, buttonSheet, GameConfig.engineRectTable[18][0], GameConfig.engineRectTable[18][1], GameConfig.engineRectTable[18][2], GameConfig.engineRectTable[18][3], 93, 24);
        } else if (menuStep == 2) {
            UiCanvas.drawImageRegion(graphics, buttonSheet, GameConfig.engineRectTable[19][0], GameConfig.engineRectTable[19][1], GameConfig.engineRectTable[19][2], GameConfig.engineRectTable[19][3], 93, 24);
        }
        UiCanvas.drawImageRegion(graphics, chooseMenImg, GameConfig.tireRectTable[1][0], GameConfig.tireRectTable[1][1], GameConfig.tireRectTable[1][2], GameConfig.tireRectTable[1][3], headerX, GameConfig.tireRectTable[0][3]);
        if (carBadgeIndex != -1) {
            UiCanvas.drawImageRegion(graphics, chooseMenImg, GameConfig.tireRectTable[19 + carBadgeIndex][0], GameConfig.tireRectTable[19 + carBadgeIndex][1], GameConfig.tireRectTable[19 + carBadgeIndex][2], GameConfig.tireRectTable[19 + carBadgeIndex][3], headerX + GameConfig.stageRectTable[2 + carBadgeIndex][0],
                    GameConfig.tireRectTable[0][3] + GameConfig.stageRectTable[2 + carBadgeIndex][1]);
        }
        //属性条按宽度裁剪绘制
        for (int i = 0; i < GameConfig.characterLevelOffsets.length; ++i) {
            // Each stat bar is the same image clipped to barWidths[i] pixels, which shows partial
            // fill. barWidths must be at least as long as characterLevelOffsets.
            graphics.setClip(headerX + 27, GameConfig.tireRectTable[0][3] + GameConfig.characterLevelOffsets[i], barWidths[i], barImages[0].getHeight());
            UiCanvas.drawImage(graphics, barImages[0], headerX + 27, GameConfig.tireRectTable[0][3] + GameConfig.characterLevelOffsets[i]);
        }
        graphics.setClip(0, 0, 240, 320);

        int i = 0;

        UiCanvas.drawImageRegion(graphics, chooseMenImg, GameConfig.tireRectTable[14][0], GameConfig.tireRectTable[14][1], GameConfig.tireRectTable[14][2], GameConfig.tireRectTable[14][3], listX + 14, listY + GameConfig.tireRectTable[0][3] + 9);

        // The cursor row is (brake - scrollTop) rows down, each row as tall as bombImage. For
        // example, brake 4, scrollTop 2 and a height of 20 put it 43 px below the list top.
        UiCanvas.drawImage(graphics, bombImage, listX + 27, listY + GameConfig.tireRectTable[0][3] + 9 + (brake - scrollTop) * bombImage.getHeight() + 3);

        //绘制车辆列表
        if (carImages2 != null) {
            // Shows at most rampCount rows, starting at scrollTop. Car icons sit at index 6 + id
            // in drawIcons.
            for (int k = scrollTop; k < filteredCarIds.length && k - scrollTop < rampCount; ++k) {
                drawIcons(graphics, 6 + filteredCarIds[k], listX + 25, listY + GameConfig.tireRectTable[0][3] + 9 + (k - scrollTop) * bombImage.getHeight() + 3, 0);
            }
        }

        //绘制车型介绍面板
        if (menuStep == 0) {
            // The shift applies to the whole sum, because >> binds looser than + and -. A panel
            // height of 200 gives y = 80, which is centred and then 20 px lower.
            UiCanvas.drawImageRegion(graphics, chooseMenImg, GameConfig.tireRectTable[2][0], GameConfig.tireRectTable[2][1], GameConfig.tireRectTable[2][2], GameConfig.tireRectTable[2][3], 120 - lapLength - GameConfig.tireRectTable[2][2],
                    320 - GameConfig.tireRectTable[2][3] + 40 >> 1);
            UiCanvas.drawImageRegionTransformed(graphics, chooseMenImg, GameConfig.tireRectTable[2][0], GameConfig.tireRectTable[2][1], GameConfig.tireRectTable[2][2], GameConfig.tireRectTable[2][3], 120 + lapLength, 320 - GameConfig.tireRectTable[2][3] + 40 >> 1, 2);
            if (dirtyFlags == 0) {
                // The text box is centred on x = 120 and spans both mirrored panel halves, less 28
                // px on each side. A width of 100 gives x = 48 and a box width of 144.
                graphics.setClip(120 - GameConfig.tireRectTable[2][2] + 28, (320 - GameConfig.tireRectTable[2][3] + 40 >> 1) + 21, GameConfig.tireRectTable[2][2] - 28 << 1,
                        GameConfig.tireRectTable[2][3] - 42);
                // The height returned here sets bounceLimit, the scroll range. The text is drawn a
                // second time 1 px to the right with outlineColor.
                bounceLimit = drawWrappedTextHeight(GameConfig.characterBios[selectedCar], graphics, GameConfig.textColor, 120 - GameConfig.tireRectTable[2][2] + 28, (320 - GameConfig.tireRectTable[2][3] + 40 >> 1) + 21 + bounceTimer,
                        GameConfig.tireRectTable[2][2] - 28 << 1);
                drawWrappedTextHeight(GameConfig.characterBios[selectedCar], graphics, GameConfig.outlineColor, 120 - GameConfig.tireRectTable[2][2] + 28 + 1, (320 - GameConfig.tireRectTable[2][3] + 40 >> 1) + 21 + bounceTimer,
                        GameConfig.tireRectTable[2][2] - 28 << 1);
                graphics.setClip(0, 0, 240, 320);
            }
        }
        UiCanvas.drawImageRegion(graphics, chooseMenImg, GameConfig.tireRectTable[2][0], GameConfig.tireRectTable[2][1], GameConfig.tireRectTable[2][2], GameConfig.tireRectTable[2][3], listX, GameConfig.tireRectTable[0][3] + 9);
        if (flagIndex != -1) {
            UiCanvas.drawImageRegion(graphics, chooseMenImg, GameConfig.tireRectTable[15 + flagIndex][0], GameConfig.tireRectTable[15 + flagIndex][1], GameConfig.tireRectTable[15 + flagIndex][2], GameConfig.tireRectTable[15 + flagIndex][3], listX + GameConfig.stageRectTable[5][0],
                    GameConfig.tireRectTable[0][3] + GameConfig.stageRectTable[5][1] - GameConfig.tireRectTable[15 + flagIndex][3] / 2 + 9);
        }

        if (keyLocked) {
            UiCanvas.drawImageRegion(graphics, chooseMenImg, GameConfig.tireRectTable[4][0], GameConfig.tireRectTable[4][1], GameConfig.tireRectTable[4][2], GameConfig.tireRectTable[4][3], GameConfig.stageRectTable[0][0], offsetX2 + GameConfig.stageRectTable[0][1]);
            UiCanvas.drawImageRegionTransformed(graphics, chooseMenImg, GameConfig.tireRectTable[4][0], GameConfig.tireRectTable[4][1], GameConfig.tireRectTable[4][2], GameConfig.tireRectTable[4][3], GameConfig.stageRectTable[1][0], offsetX2 + GameConfig.stageRectTable[1][1], 2);
        }
        if (badgeIndex != -1) {
            UiCanvas.drawImageRegion(graphics, chooseMenImg, GameConfig.tireRectTable[6 + badgeIndex][0], GameConfig.tireRectTable[6 + badgeIndex][1], GameConfig.tireRectTable[6 + badgeIndex][2], GameConfig.tireRectTable[6 + badgeIndex][3], 240 - GameConfig.tireRectTable[6 + badgeIndex][2] >> 1,
                    GameConfig.tireRectTable[0][3]);
            UiCanvas.drawImageRegion(graphics, chooseMenImg, GameConfig.tireRectTable[6 + badgeIndex][0], GameConfig.tireRectTable[6 + badgeIndex][1], GameConfig.tireRectTable[6 + badgeIndex][2], GameConfig.tireRectTable[6 + badgeIndex][3], 240 - GameConfig.tireRectTable[6 + badgeIndex][2] >> 1,
                    GameConfig.tireRectTable[0][3] + GameConfig.tireRectTable[2][3] - GameConfig.tireRectTable[6 + badgeIndex][2] + badgeIndex * 3);
        }
        // keyMenu % 4 picks one of rows 8..11. Values of 4 and above draw the same row with
        // transform 1 instead of 0.
        UiCanvas.drawImageRegion(graphics, chooseMenImg, GameConfig.tireRectTable[12][0], GameConfig.tireRectTable[12][1], GameConfig.tireRectTable[12][2], GameConfig.tireRectTable[12][3], footerX + GameConfig.tireRectTable[8 + keyMenu % 4][2], 290 - GameConfig.tireRectTable[12][3] + 9);
        i = 0;
        if (keyMenu / 4 > 0) {
            i = 1;
        }

        UiCanvas.drawImageRegionTransformed(graphics, chooseMenImg, GameConfig.tireRectTable[8 + keyMenu % 4][0], GameConfig.tireRectTable[8 + keyMenu % 4][1], GameConfig.tireRectTable[8 + keyMenu % 4][2], GameConfig.tireRectTable[8 + keyMenu % 4][3], footerX,
                290 - GameConfig.tireRectTable[8 + keyMenu % 4][3] / 2, i);
        graphics.setClip(footerX + GameConfig.stageRectTable[8][0], 290 - indicatorHeight / 2, carIcons[0].getWidth(), indicatorHeight);
        // carIcons has only six entries (0..5) while there are seven categories, so category 6
        // reuses icon 0; computeStats in handleInput2 makes the same mapping.
        UiCanvas.drawImage(graphics, carIcons[selectedCar == 6 ? 0 : (int) selectedCar], footerX + GameConfig.stageRectTable[8][0], 290 - carIcons[0].getHeight() / 2);
        graphics.setClip(0, 0, 240, 320);

        UiCanvas.drawImage(graphics, carImages[selectedCar], 5, footerY);
        UiCanvas.drawImageRegion(graphics, chooseMenImg, GameConfig.tireRectTable[13][0], GameConfig.tireRectTable[13][1], GameConfig.tireRectTable[13][2], GameConfig.tireRectTable[13][3], 72, footerY + carImages[selectedCar].getHeight() - GameConfig.tireRectTable[13][3]);

        drawIcons(graphics, selectedCar, 90, footerY + carImages[selectedCar].getHeight() - GameConfig.tireRectTable[13][3] + 3, 0);
        //选中车辆的预览图
        if (carImages2 != null && carImages2[brake] != null && menuStep != 0) {
            UiCanvas.drawImage(graphics, carImages2[brake], previewX, GameConfig.tireRectTable[0][3]);
        }
        if (menuStep == 2) {
            UiCanvas.drawImageRegion(graphics, buttonSheet, GameConfig.engineRectTable[0][0], GameConfig.engineRectTable[0][1], GameConfig.engineRectTable[0][2], GameConfig.engineRectTable[0][3], 240 - GameConfig.engineRectTable[0][2] >> 1,
                    (320 - buttonImage.getHeight() >> 1) - 30);

            // Counts the middle tiles needed to span the panel, plus one for the remainder. With a
            // panel height of 150, a top piece of 60 and a middle tile of 20, the result is (150 -
            // 30) / 20 + 1 = 7.
            i = (buttonImage.getHeight() - (GameConfig.engineRectTable[0][3] - 30)) / GameConfig.engineRectTable[1][3] + 1;
            for (int y = 0; y < i; ++y) {
                UiCanvas.drawImageRegion(graphics, buttonSheet, GameConfig.engineRectTable[1][0], GameConfig.engineRectTable[1][1], GameConfig.engineRectTable[1][2], GameConfig.engineRectTable[1][3], 240 - GameConfig.engineRectTable[1][2] >> 1,
                        (320 - buttonImage.getHeight() >> 1) - 30 + GameConfig.engineRectTable[0][3] + y * GameConfig.engineRectTable[1][3]);
            }
            UiCanvas.drawImageRegion(graphics, buttonSheet, GameConfig.engineRectTable[2][0], GameConfig.engineRectTable[2][1], GameConfig.engineRectTable[2][2], GameConfig.engineRectTable[2][3], 240 - GameConfig.engineRectTable[2][2] >> 1, 320 + buttonImage.getHeight() >> 1);
            UiCanvas.drawImage(graphics, buttonImage, 240 - buttonImage.getWidth() >> 1, 320 - buttonImage.getHeight() >> 1);

            drawScore(graphics, (240 - buttonImage.getWidth() >> 1) + 91, (320 - buttonImage.getHeight() >> 1) + 6, colorIndex);
            UiCanvas.drawImageRegion(graphics, cardImage, GameConfig.numberRectTable[mapNo][0], GameConfig.numberRectTable[mapNo][1], GameConfig.numberRectTable[mapNo][2], GameConfig.numberRectTable[mapNo][3], (240 - buttonImage.getWidth() >> 1) + 69,
                    (320 - buttonImage.getHeight() >> 1) + 32);
            UiCanvas.drawImage(graphics, smallMapImages[mapNo], (240 - buttonImage.getWidth() >> 1) + 12, (320 - buttonImage.getHeight() >> 1) + 65);
            // The arrow moves 28 px per row; clutch is only 0 or 1.
            UiCanvas.drawImage(graphics, selectEnemyImage, (240 - buttonImage.getWidth() >> 1) + 54, (320 - buttonImage.getHeight() >> 1) + 1 + clutch * 28);
        }
    }

    private void handleInput2() {
        if (titleText != GameConfig.confirmLabel) {
            titleText = GameConfig.confirmLabel;
        }
        if (subtitleText != GameConfig.backLabel) {
            subtitleText = GameConfig.backLabel;
        }

        if ((keyFlags & 0x100) != 256 && (keyFlags & 0x10) != 16) {
            if ((keyFlags & 0x200) == 512) {
                // Back steps one menu level down. Returning to level 0 resets layout part 4 and
                // restarts the text scroll. Back at level 0 leaves the screen.
                if (menuStep > 0) {
                    menuStep--;
                    if (menuStep == 0) {
                        resetA((short) 4);
                        bounceTimer = 30;
                        addFlags((short) 64);
                    }
                } else {
                    enterState(GameConfig.SCREEN_MENU);
                }
            } else if ((keyFlags & 4) == 4) {
                if (menuStep == 0) {
                    selectedCar = (byte) (selectedCar - 1);
                    if (selectedCar < 0) {
                        // selectedCar wraps within 0..categoryCount-1.
                        selectedCar = (byte) (categoryCount - 1);
                    }
                    bounceTimer = 30;
                    addFlags((short) 8);
                    addFlags((short) 64);
                } else if (menuStep == 2) {
                    if (clutch == 0) {
                        colorIndex = (byte) (colorIndex - 1);
                        // colorIndex cycles 1..7 and mapNo cycles 0..5, matching the six
                        // numberSprites.
                        if (colorIndex < 1) {
                            colorIndex = 7;
                        }
                    } else {
                        mapNo = (byte) (mapNo - 1);
                        if (mapNo < 0) {
                            mapNo = 5;
                        }
                    }
                }
            } else if ((keyFlags & 1) == 1) {
                if (menuStep == 1) {
                    byte oldIndex = brake;
                    brake = (byte) (brake - 1);
                    if (brake < 0) {
                        // Wrapping up lands on the last car and scrolls so the last rampCount rows
                        // are visible. For example, 5 cars with rampCount 3 give scrollTop 2.
                        brake = (byte) (carImages2.length - 1);
                        scrollTop = (byte) (carImages2.length - rampCount > 0 ? carImages2.length - rampCount : 0);
                    }
                    if (brake < scrollTop) {
                        --scrollTop;
                    }
                    if (oldIndex != brake) {
                        addFlags((short) 16);
                    }

                    // Finds the filtered id's position in allCarIds for computeStats. If an id
                    // appears more than once, the last match wins.
                    for (int k = 0; k < allCarIds.length; ++k) {
                        if (filteredCarIds[brake] == allCarIds[k]) {
                            computeStats(k);
                        }
                    }
                } else {
                    // The else branch covers every step but 1, so up and down both toggle clutch
                    // between 0 and 1.
                    clutch = (byte) (clutch + 1);
                    clutch %= 2;
                }
            } else if ((keyFlags & 8) == 8) {
                if (menuStep == 0) {
                    selectedCar = (byte) (selectedCar + 1);
                    if (selectedCar >= categoryCount) {
                        selectedCar = 0;
                    }
                    bounceTimer = 30;
                    addFlags((short) 8);
                    addFlags((short) 64);
                } else if (menuStep == 2) {
                    if (clutch == 0) {
                        colorIndex = (byte) (colorIndex + 1);
                        if (colorIndex > 7) {
                            colorIndex = 1;
                        }
                    } else {
                        mapNo = (byte) (mapNo + 1);
                        if (mapNo > 5) {
                            mapNo = 0;
                        }
                    }
                }
            } else if ((keyFlags & 2) == 2) {
                if (menuStep == 1) {
                    byte oldIndex = brake;
                    brake = (byte) (brake + 1);
                    // Wrapping down returns to the first car and the top of the list.
                    if (brake == carImages2.length) {
                        brake = 0;
                        scrollTop = 0;
                    }
                    // Keeps the cursor inside the visible window of rampCount rows.
                    if (brake - scrollTop >= rampCount) {
                        ++scrollTop;
                    }
                    if (oldIndex != brake) {
                        addFlags((short) 16);
                    }

                    for (int k = 0; k < allCarIds.length; ++k) {
                        if (filteredCarIds[brake] == allCarIds[k]) {
                            computeStats(k);
                        }
                    }
                } else {
                    clutch = (byte) (clutch + 1);
                    clutch %= 2;
                }
            }
        } else if (menuStep == 0) {
            // Clearing carImages2 makes the null check below always pass, so the list is rebuilt
            // on every confirm.
            carImages2 = null;
            brake = 0;
            scrollTop = 0;
            //构建当前车型类别下可选车辆图片数组
            if (carImages2 == null) {
                filteredCarIds = null;
                int l = 0;
                for (int k = 0; k < carCount; ++k) {
                    // The counting pass must use the same test as the filling pass below, or the
                    // arrays are sized wrong. When duplicateIndex equals selectedCar, every car
                    // passes, so the list holds all carCount ids. carCount must not exceed
                    // allCarIds.length.
                    if (findLevelIndex(allCarIds[k]) == selectedCar || duplicateIndex == selectedCar) {
                        ++l;
                    }
                }
                carImages2 = new Image[l];
                filteredCarIds = new byte[l];
                int i2 = 0;
                for (int i = 0; i < carCount; ++i) {
                    if (findLevelIndex(allCarIds[i]) == selectedCar) {
                        // Image paths come from the numeric id; id 12 loads "/res/car/12.png".
                        carImages2[i2] = UiCanvas.loadImage(new StringBuffer("/res/car/").append(allCarIds[i]).append(".png").toString());
                        filteredCarIds[i2] = allCarIds[i];
                        ++i2;
                    } else if (duplicateIndex == selectedCar) {
                        carImages2[i2] = UiCanvas.loadImage(new StringBuffer("/res/car/").append(allCarIds[i]).append(".png").toString());
                        filteredCarIds[i2] = allCarIds[i];
                        ++i2;
                    }
                }
            }
            colorIndex = 0;
            mapNo = 0;
            // Category 6 shows the stats of category 0, matching the icon choice in paint2.
            computeStats(selectedCar == 6 ? 0 : (int) selectedCar);
            menuStep = 1;
            addFlags((short) 4);
        } else if (menuStep == 1) {
            menuStep = 2;
            // The colour choice starts at 7 when step 2 opens.
            colorIndex = 7;
        } else {
            enterState(GameConfig.SCREEN_RACE);
        }

        //介绍文字循环滚动
        if (menuStep == 0 && dirtyFlags == 0) {
            // The bio scrolls up one pixel per tick from 30 until its full height has passed, then
            // restarts. With a bounceLimit of 120, one cycle lasts 151 ticks.
            bounceTimer = (short) (bounceTimer - 1);
            if (bounceTimer < -bounceLimit) {
                bounceTimer = 30;
            }
        }
        keyFlags = 0;
    }

    /**
     * Puts every panel just off screen: the header above the top or left edge, the list and footer
     * past the right or bottom edge. clipH is set to its full height. Index values of -1 mean the
     * badge, flag and car badge are not drawn.
     */
    private void resetLayout() {
        keyLocked = false;
        offsetX2 = (short) -GameConfig.tireRectTable[0][3];

        headerX = (short) -GameConfig.tireRectTable[1][2];

        listX = 240;

        clipH = GameConfig.tireRectTable[5][3];

        listY = 0;
        badgeIndex = -1;
        flagIndex = -1;
        footerY = 320;
        footerX = 240;
        previewX = 240;
        keyMenu = 0;
        indicatorHeight = 0;
        this.carBadgeIndex = -1;
    }

    /*
     * Menu, shop, stage-list and credits screen for a fixed 240x320 canvas; all coordinates below
     * assume that size.
     */

    private void drawCredits() {
        drawImage(this.graphics, this.imgBackground, 0, 0);
        // One extra tile covers the remainder. With a tile width of 24, 230 / 24 + 1 = 10 tiles,
        // enough to span the 240 width.
        byte background_cntx = (byte)(230 / GameConfig.trackRectTable[1][2] + 1);
        byte background_cnty = (byte)(60 / GameConfig.trackRectTable[3][3] + 1);

        for(int i = 0; i < background_cntx; ++i) {
            drawImageRegion(this.graphics, this.tileImage, GameConfig.trackRectTable[1][0], GameConfig.trackRectTable[1][1], GameConfig.trackRectTable[1][2], GameConfig.trackRectTable[1][3], GameConfig.trackRectTable[0][0] + i * GameConfig.trackRectTable[1][2], 45);
            drawImageRegion(this.graphics, this.tileImage, GameConfig.trackRectTable[5][0], GameConfig.trackRectTable[5][1], GameConfig.trackRectTable[5][2], GameConfig.trackRectTable[5][3], GameConfig.trackRectTable[0][0] + i * GameConfig.trackRectTable[1][2], 135 - GameConfig.trackRectTable[5][3]);
        }

        for(int i = 0; i < background_cnty; ++i) {
            drawImageRegion(this.graphics, this.tileImage, GameConfig.trackRectTable[3][0], GameConfig.trackRectTable[3][1], GameConfig.trackRectTable[3][2], GameConfig.trackRectTable[3][3], 0, 45 + GameConfig.trackRectTable[0][3] + i * GameConfig.trackRectTable[3][3]);
            drawImageRegion(this.graphics, this.tileImage, GameConfig.trackRectTable[7][0], GameConfig.trackRectTable[7][1], GameConfig.trackRectTable[7][2], GameConfig.trackRectTable[7][3], 240 - GameConfig.trackRectTable[7][2], 45 + GameConfig.trackRectTable[0][3] + i * GameConfig.trackRectTable[3][3]);
        }

        drawImageRegion(this.graphics, this.tileImage, GameConfig.trackRectTable[0][0], GameConfig.trackRectTable[0][1], GameConfig.trackRectTable[0][2], GameConfig.trackRectTable[0][3], 0, 45);
        drawImageRegion(this.graphics, this.tileImage, GameConfig.trackRectTable[4][0], GameConfig.trackRectTable[4][1], GameConfig.trackRectTable[4][2], GameConfig.trackRectTable[4][3], 0, 135 - GameConfig.trackRectTable[4][3]);
        drawImageRegion(this.graphics, this.tileImage, GameConfig.trackRectTable[2][0], GameConfig.trackRectTable[2][1], GameConfig.trackRectTable[2][2], GameConfig.trackRectTable[0][3], 240 - GameConfig.trackRectTable[2][2], 45);
        drawImageRegion(this.graphics, this.tileImage, GameConfig.trackRectTable[6][0], GameConfig.trackRectTable[6][1], GameConfig.trackRectTable[6][2], GameConfig.trackRectTable[6][3], 240 - GameConfig.trackRectTable[6][2], 135 - GameConfig.trackRectTable[6][3]);
        // energy is 0, 1 or 2 and indexes the three-entry buttonImages2 array.
        drawImage(this.graphics, this.buttonImages2[this.energy], 240 - this.buttonImages2[this.energy].getWidth() >> 1, 60);
        // Text is clipped to the band below the header image, so lines scrolled above it vanish
        // there instead of over the picture.
        this.graphics.setClip(0, 120 + this.buttonImages2[this.energy].getHeight(), 240, 180 - this.buttonImages2[this.energy].getHeight());
        int tempstr_line = 40;
        int tempstr_y = this.scrollOffset;

        for(int i = 0; i < GameConfig.helpTexts[0].length(); ++i) {
            if (GameConfig.helpTexts[0].charAt(i) != '\n') {
                this.graphics.setColor(GameConfig.textColor);
                drawVerticalText(GameConfig.helpTexts[0], this.graphics, i, 1, tempstr_line, tempstr_y);
                this.graphics.setColor(GameConfig.outlineColor);
                drawVerticalText(GameConfig.helpTexts[0], this.graphics, i, 1, tempstr_line + 1, tempstr_y + 1);
            }

            // A newline is not drawn but still takes a character slot. Lines wrap only by width:
            // text starts at x 40 and wraps before passing x 200.
            tempstr_line += charWidth;
            if (tempstr_line + charWidth > 200) {
                tempstr_line = 40;
                tempstr_y += lineHeight + 1;
            }
        }

        // Restore the full-screen clip, or later painting this frame would be cut to the text
        // band.
        this.graphics.setClip(0, 0, 240, 320);
    }

    private void scrollCredits() {
        if (this.titleText != null) {
            this.titleText = null;
        }

        if (this.subtitleText != GameConfig.skipLabel) {
            this.subtitleText = GameConfig.skipLabel;
        }

        // Bit 512, the right soft key, skips the credits. It also sets finished, which later makes
        // Back goes to SCREEN_MAP.
        if ((this.keyFlags & 512) == 512) {
            this.finished = true;
            this.enterState(GameConfig.SCREEN_MAP);
            this.keyFlags = 0;
        } else {
            // Credits move up 2 px per tick.
            this.scrollOffset = (short)(this.scrollOffset - 2);
            // Estimated line count. With charWidth 10 and 100 characters: 100 / (200 / 10) + 1 =
            // 6.
            int tempstr_line = GameConfig.helpTexts[0].length() / (200 / charWidth) + 1;
            // Ends once the offset passes the clip top minus the text height. With lineHeight 15,
            // an image height of 40 and 6 lines: 160 - 96 = 64.
            if (this.scrollOffset < -(lineHeight + 1) * tempstr_line + (120 + this.buttonImages2[this.energy].getHeight())) {
                this.finished = true;
                this.enterState(GameConfig.SCREEN_MAP);
                this.keyFlags = 0;
            } else {
                // The header image changes at one third and two thirds of the scroll. Same
                // numbers: below 128 it becomes image 1, below 96 image 2. It never goes back.
                if (this.energy == 0 && this.scrollOffset < -(lineHeight + 1) * tempstr_line / 3 + (120 + this.buttonImages2[this.energy].getHeight())) {
                    this.energy = 1;
                } else if (this.energy == 1 && this.scrollOffset < (-(lineHeight + 1) * tempstr_line << 1) / 3 + (120 + this.buttonImages2[this.energy].getHeight())) {
                    this.energy = 2;
                }

                this.keyFlags = 0;
            }
        }
    }

    private void updateListSelection() {
        if (this.titleText != GameConfig.confirmLabel) {
            this.titleText = GameConfig.confirmLabel;
        }

        if (this.subtitleText != GameConfig.backLabel) {
            this.subtitleText = GameConfig.backLabel;
        }

        // Bits 256 and 16 both confirm.
        if ((this.keyFlags & 256) == 256 || (this.keyFlags & 16) == 16) {
            if (this.selectedItem2 != -1) {
                this.enterState(GameConfig.SCREEN_CAR_SELECT);
            }
        } else if ((this.keyFlags & 512) == 512) {
            // Back returns to SCREEN_MAP once the credits have been seen, otherwise to SCREEN_MENU.
            this.enterState(this.finished ? GameConfig.SCREEN_MAP : GameConfig.SCREEN_MENU);
        } else if ((this.keyFlags & 4) == 4) {
            // Bit 4 jumps a page of four up, clamped at the first item. From -1 this also lands on
            // 0.
            this.selectedItem2 = (byte)(this.selectedItem2 - 4);
            if (this.selectedItem2 < 0) {
                this.selectedItem2 = 0;
            }

            this.firstOpen = (byte)(this.firstOpen - 4);
            if (this.firstOpen < 0) {
                this.firstOpen = 0;
            }

            // Resets the name ticker so the text starts at the right edge of its clip. With
            // layoutRects[2][2] = 50 the clip is (50 - 26) * 2 = 48 wide, so the scroll starts at
            // -48.
            this.itemTextScroll = (short)(-(GameConfig.tireRectTable[2][2] - 26) << 1);
        } else if ((this.keyFlags & 1) == 1) {
            this.selectedItem2 = (byte)(this.selectedItem2 - 1);
            if (this.selectedItem2 < this.firstOpen) {
                // Moves the four-row window up by four, or by less so it never goes below 0.
                this.firstOpen = (byte)(this.firstOpen - (this.firstOpen - 4 < 0 ? this.firstOpen : 4));
            }

            if (this.selectedItem2 < 0) {
                this.selectedItem2 = 0;
            }

            this.itemTextScroll = (short)(-(GameConfig.tireRectTable[2][2] - 26) << 1);
        } else if ((this.keyFlags & 8) == 8) {
            // Thirty stages (0..29) shown four at a time, so the window start firstOpen stays
            // within 0..26.
            this.selectedItem2 = (byte)(this.selectedItem2 + 4);
            if (this.selectedItem2 > 29) {
                this.selectedItem2 = 29;
            }

            this.firstOpen = (byte)(this.firstOpen + 4);
            if (this.firstOpen > 26) {
                this.firstOpen = 26;
            }

            this.itemTextScroll = (short)(-(GameConfig.tireRectTable[2][2] - 26) << 1);
        } else if ((this.keyFlags & 2) == 2) {
            this.selectedItem2 = (byte)(this.selectedItem2 + 1);
            if (this.selectedItem2 > this.firstOpen + 3) {
                // Advancing the window past 24 pins it at 26, which keeps the last row at stage
                // 29.
                this.firstOpen = (byte)(this.firstOpen + (this.firstOpen + 4 >= 28 ? 26 - this.firstOpen : 4));
            }

            if (this.selectedItem2 > 29) {
                this.selectedItem2 = 29;
            }

            this.itemTextScroll = (short)(-(GameConfig.tireRectTable[2][2] - 26) << 1);
        }

        // The ticker moves 5 px per tick and restarts once the whole name has passed.
        this.itemTextScroll = (short)(this.itemTextScroll + 5);
        if (this.selectedItem2 != -1 && this.itemTextScroll > this.font.stringWidth(GameConfig.stageNames[this.selectedItem2])) {
            this.itemTextScroll = (short)(-(GameConfig.tireRectTable[2][2] - 26) << 1);
        }

        this.keyFlags = 0;
    }

    private void paintOptionsMenu() {
        for(int i = 0; i < 240 / GameConfig.tireRectTable[3][2] + 1; ++i) {
            drawImage(this.graphics, this.backImg, i * this.backImg.getWidth(), 0);
        }

        drawImageRegion(this.graphics, this.buttonSheet, GameConfig.engineRectTable[16][0], GameConfig.engineRectTable[16][1], GameConfig.engineRectTable[16][2], GameConfig.engineRectTable[16][3], 240 - GameConfig.engineRectTable[16][2] >> 1, this.lapCount2);
        if (this.itemCount > 0) {
            drawImageRegionTransformed(this.graphics, this.buttonSheet, GameConfig.engineRectTable[21][0], GameConfig.engineRectTable[21][1], GameConfig.engineRectTable[21][2], GameConfig.engineRectTable[21][3], 240 - GameConfig.engineRectTable[21][2] >> 1, this.lapCount2 + GameConfig.engineRectTable[16][3], 1);
        }

        // Middle row pieces are drawn only while itemCount is below 4.
        for(int i = 0; i < this.itemCount - 1 && this.itemCount < 4; ++i) {
            drawImageRegion(this.graphics, this.buttonSheet, GameConfig.engineRectTable[20][0], GameConfig.engineRectTable[20][1], GameConfig.engineRectTable[20][2], GameConfig.engineRectTable[20][3], 240 - GameConfig.engineRectTable[20][2] >> 1, this.lapCount2 + GameConfig.engineRectTable[16][3] + GameConfig.engineRectTable[21][3] + i * GameConfig.engineRectTable[20][3]);
        }

        if (this.itemCount > 0) {
            drawImageRegion(this.graphics, this.buttonSheet, GameConfig.engineRectTable[21][0], GameConfig.engineRectTable[21][1], GameConfig.engineRectTable[21][2], GameConfig.engineRectTable[21][3], 240 - GameConfig.engineRectTable[21][2] >> 1, this.lapCount2 + GameConfig.engineRectTable[16][3] + GameConfig.engineRectTable[21][3] + (this.itemCount - 1) * GameConfig.engineRectTable[20][3]);
        }

        drawImageRegion(this.graphics, this.chooseMenImg, GameConfig.tireRectTable[2][0], GameConfig.tireRectTable[2][1], GameConfig.tireRectTable[2][2], GameConfig.tireRectTable[2][3], 120 - this.lapLength - GameConfig.tireRectTable[2][2], 320 - GameConfig.tireRectTable[2][3] - 20);
        // The right-hand copy is the same region drawn with transform 2, placed lapLength right of
        // centre.
        drawImageRegionTransformed(this.graphics, this.chooseMenImg, GameConfig.tireRectTable[2][0], GameConfig.tireRectTable[2][1], GameConfig.tireRectTable[2][2], GameConfig.tireRectTable[2][3], 120 + this.lapLength, 320 - GameConfig.tireRectTable[2][3] - 20, 2);
        if (this.selectedItem2 != -1) {
            for(int i = 0; i < 4; ++i) {
                // Label numbers are one-based: stage index plus 1.
                TaskScript.drawTaskLabel(this.graphics, (240 - GameConfig.engineRectTable[20][2] >> 1) + 36, this.lapCount2 + GameConfig.engineRectTable[16][3] + i * GameConfig.engineRectTable[20][3] + 8, i + this.firstOpen + 1);
                Graphics target = this.graphics;
                int starX = (240 - GameConfig.engineRectTable[20][2] >> 1) + 36;
                int starY = this.lapCount2 + GameConfig.engineRectTable[16][3] + i * GameConfig.engineRectTable[20][3] + 6 + lineHeight;
                int stage = i + this.firstOpen;
                int y = starY;
                int x = starX;
                GameScreen screen = this;

                // One star icon per level of the stage
                for(int star = 0; star < GameConfig.stageLevelByIndex[stage]; ++star) {
                    drawImageRegion(target, screen.buttonSheet, GameConfig.engineRectTable[15][0], GameConfig.engineRectTable[15][1], GameConfig.engineRectTable[15][2], GameConfig.engineRectTable[15][3], x, y);
                    x += GameConfig.engineRectTable[15][2] + 2;
                }

                // checkedFlags is indexed by stage and must hold at least 30 entries.
                if (this.checkedFlags[i + this.firstOpen]) {
                    drawImageRegion(this.graphics, this.buttonSheet, GameConfig.engineRectTable[14][0], GameConfig.engineRectTable[14][1], GameConfig.engineRectTable[14][2], GameConfig.engineRectTable[14][3], 205 - GameConfig.engineRectTable[14][2], this.lapCount2 + GameConfig.engineRectTable[16][3] + i * GameConfig.engineRectTable[20][3] + GameConfig.engineRectTable[20][3] + 5 - GameConfig.engineRectTable[14][3] - 3);
                } else {
                    drawImageRegion(this.graphics, this.buttonSheet, GameConfig.engineRectTable[13][0], GameConfig.engineRectTable[13][1], GameConfig.engineRectTable[13][2], GameConfig.engineRectTable[13][3], 205 - GameConfig.engineRectTable[13][2], this.lapCount2 + GameConfig.engineRectTable[16][3] + i * GameConfig.engineRectTable[20][3] + GameConfig.engineRectTable[20][3] + 5 - GameConfig.engineRectTable[13][3] - 3);
                }

                if (this.selectedItem2 == i + this.firstOpen) {
                    drawImage(this.graphics, this.selectorImage, (240 - GameConfig.engineRectTable[20][2] >> 1) + 33, this.lapCount2 + GameConfig.engineRectTable[16][3] + i * GameConfig.engineRectTable[20][3] + 6);
                }
            }

            // The clip is (layoutRects[2][2] - 26) * 2 wide and centred on x 120; the stage name
            // scrolls inside it by itemTextScroll.
            this.graphics.setClip(120 - GameConfig.tireRectTable[2][2] + 26, 300 - (GameConfig.tireRectTable[2][3] >> 1) - (lineHeight >> 1) - 1, GameConfig.tireRectTable[2][2] - 26 << 1, lineHeight + 2);
            // Text is drawn twice, 1 px apart, in textColor and then outlineColor, for an outlined
            // look; the same pattern repeats below.
            drawText(GameConfig.stageNames[this.selectedItem2], this.graphics, GameConfig.textColor, 120 - GameConfig.tireRectTable[2][2] + 26 - this.itemTextScroll, 300 - (GameConfig.tireRectTable[2][3] >> 1) - (lineHeight >> 1) - 1);
            drawText(GameConfig.stageNames[this.selectedItem2], this.graphics, GameConfig.outlineColor, 120 - GameConfig.tireRectTable[2][2] + 27 - this.itemTextScroll, 300 - (GameConfig.tireRectTable[2][3] >> 1) - (lineHeight >> 1));
            this.graphics.setClip(0, 0, 240, 320);
        }
    }

    private void paintLevelSelect() {
        for(int i = 0; i < 240 / GameConfig.tireRectTable[3][2] + 1; ++i) {
            drawImage(this.graphics, this.backImg, i * this.backImg.getWidth(), 0);
        }

        drawImageRegion(this.graphics, this.buttonSheet, GameConfig.engineRectTable[0][0], GameConfig.engineRectTable[0][1], GameConfig.engineRectTable[0][2], GameConfig.engineRectTable[0][3], 240 - GameConfig.engineRectTable[0][2] >> 1, 10);

        int i;
        for(i = 0; i < this.currentPage; ++i) {
            drawImageRegion(this.graphics, this.buttonSheet, GameConfig.engineRectTable[1][0], GameConfig.engineRectTable[1][1], GameConfig.engineRectTable[1][2], GameConfig.engineRectTable[1][3], 240 - GameConfig.engineRectTable[0][2] >> 1, i * GameConfig.engineRectTable[1][3] + 10 + GameConfig.engineRectTable[0][3]);
        }

        // The panel body grows one row piece per currentPage. Only when it reaches nameLength does
        // the footer move to the screen bottom and the list appear.
        if (this.currentPage == this.nameLength) {
            drawImageRegion(this.graphics, this.buttonSheet, GameConfig.engineRectTable[2][0], GameConfig.engineRectTable[2][1], GameConfig.engineRectTable[2][2], GameConfig.engineRectTable[2][3], 240 - GameConfig.engineRectTable[0][2] >> 1, 310 - GameConfig.engineRectTable[2][3]);
        } else {
            drawImageRegion(this.graphics, this.buttonSheet, GameConfig.engineRectTable[2][0], GameConfig.engineRectTable[2][1], GameConfig.engineRectTable[2][2], GameConfig.engineRectTable[2][3], 240 - GameConfig.engineRectTable[0][2] >> 1, 10 + GameConfig.engineRectTable[0][3] + this.currentPage * GameConfig.engineRectTable[1][3]);
        }

        drawImageRegion(this.graphics, this.buttonSheet, GameConfig.engineRectTable[17][0], GameConfig.engineRectTable[17][1], GameConfig.engineRectTable[17][2], GameConfig.engineRectTable[17][3], 240 - GameConfig.engineRectTable[17][2] >> 1, 32);

        for(i = 0; i < 7; ++i) {
            drawImageRegion(this.graphics, this.buttonSheet, GameConfig.engineRectTable[12][0], GameConfig.engineRectTable[12][1], GameConfig.engineRectTable[12][2], GameConfig.engineRectTable[12][3], (240 - GameConfig.engineRectTable[17][2] + 6 >> 1) + i * (GameConfig.engineRectTable[12][2] + 8), 32 + GameConfig.engineRectTable[17][3] + 3);
            // checkSheet holds 15x15 cells side by side. Cell i is tab i's icon, and the cell at x
            // 105 is the highlight drawn over the current tab.
            drawImageRegion(this.graphics, this.checkSheet, i * 15, 0, 15, 15, (240 - GameConfig.engineRectTable[17][2] + 6 >> 1) + i * (GameConfig.engineRectTable[12][2] + 8), 32 + GameConfig.engineRectTable[17][3] + 3);
            if (i == this.inputMode) {
                drawImageRegion(this.graphics, this.checkSheet, 105, 0, 15, 15, (240 - GameConfig.engineRectTable[17][2] + 6 >> 1) + i * (GameConfig.engineRectTable[12][2] + 8), 32 + GameConfig.engineRectTable[17][3] + 3);
            }
        }

        if (this.currentPage == this.nameLength) {
            int[] margins = new int[]{35, 53};
            // One extra column covers the remainder; the clip trims it. With a panel width of 200
            // and a cell width of 26: (200 - 70) / 26 + 1 = 6.
            int columns = (GameConfig.engineRectTable[0][2] - (margins[0] << 1)) / GameConfig.engineRectTable[5][2] + 1;
            // Rows that fit between y 63 and 268. A row height of 19 gives 205 / 20 = 10 rows.
            int rows = (268 - (10 + margins[1])) / (GameConfig.engineRectTable[4][3] + 1);
            this.graphics.setClip((240 - GameConfig.engineRectTable[0][2] >> 1) + margins[0], 10 + margins[1], GameConfig.engineRectTable[0][2] - (margins[0] << 1), GameConfig.engineRectTable[5][3]);

            for(int j = 0; j < columns; ++j) {
                drawImageRegion(this.graphics, this.buttonSheet, GameConfig.engineRectTable[5][0], GameConfig.engineRectTable[5][1], GameConfig.engineRectTable[5][2], GameConfig.engineRectTable[5][3], (240 - GameConfig.engineRectTable[0][2] >> 1) + margins[0] + j * GameConfig.engineRectTable[5][2], 10 + margins[1]);
                drawImageRegion(this.graphics, this.bannerSheet, GameConfig.statIconTable[this.inputMode + 3][0], GameConfig.statIconTable[this.inputMode + 3][1], GameConfig.statIconTable[this.inputMode + 3][2], GameConfig.statIconTable[this.inputMode + 3][3], 240 - GameConfig.statIconTable[this.inputMode + 3][2] >> 1, 10 + margins[1] + (GameConfig.engineRectTable[5][3] - GameConfig.statIconTable[this.inputMode + 3][3] >> 1));
            }

            this.graphics.setClip((240 - GameConfig.engineRectTable[0][2] >> 1) + margins[0], 0, GameConfig.engineRectTable[0][2] - (margins[0] << 1), 320);

            for(int row = 0; row < rows; ++row) {
                for(int column = 0; column < columns; ++column) {
                    drawImageRegion(this.graphics, this.buttonSheet, GameConfig.engineRectTable[4][0], GameConfig.engineRectTable[4][1], GameConfig.engineRectTable[4][2], GameConfig.engineRectTable[4][3], (240 - GameConfig.engineRectTable[0][2] >> 1) + margins[0] + column * GameConfig.engineRectTable[5][2], 12 + margins[1] + GameConfig.engineRectTable[5][3] + row * (GameConfig.engineRectTable[4][3] + 1));
                }

                // Row 0 is the header, so the item at caret is drawn in row caret + 1.
                if (row == this.caret + 1) {
                    this.graphics.setColor(9265012);
                    this.graphics.fillRect((240 - GameConfig.engineRectTable[0][2] >> 1) + margins[0] + 1, 12 + margins[1] + GameConfig.engineRectTable[5][3] + row * (GameConfig.engineRectTable[4][3] + 1) + 1, GameConfig.engineRectTable[0][2] - (margins[0] << 1) - 2, GameConfig.engineRectTable[4][3] - 2);
                    this.graphics.setColor(2503739);
                    this.graphics.drawRect((240 - GameConfig.engineRectTable[0][2] >> 1) + margins[0], 12 + margins[1] + GameConfig.engineRectTable[5][3] + row * (GameConfig.engineRectTable[4][3] + 1), GameConfig.engineRectTable[0][2] - (margins[0] << 1) - 1, GameConfig.engineRectTable[4][3]);
                }
            }

            for(int row = 0; row < rows; ++row) {
                if (row == 0) {
                    drawText(GameConfig.partNameLabel, this.graphics, GameConfig.textColor, (240 - GameConfig.engineRectTable[0][2] >> 1) + margins[0] + 15, 12 + margins[1] + GameConfig.engineRectTable[5][3] + row * (GameConfig.engineRectTable[4][3] + 1 + (lineHeight - GameConfig.engineRectTable[4][3])) - 1);
                    drawText(GameConfig.partNameLabel, this.graphics, GameConfig.outlineColor, (240 - GameConfig.engineRectTable[0][2] >> 1) + margins[0] + 16, 12 + margins[1] + GameConfig.engineRectTable[5][3] + row * (GameConfig.engineRectTable[4][3] + 1 + (lineHeight - GameConfig.engineRectTable[4][3])));
                    drawText(GameConfig.priceLabel, this.graphics, GameConfig.textColor, 150, 12 + margins[1] + GameConfig.engineRectTable[5][3] + row * (GameConfig.engineRectTable[4][3] + 1 + (lineHeight - GameConfig.engineRectTable[4][3])) - 1);
                    drawText(GameConfig.priceLabel, this.graphics, GameConfig.outlineColor, 151, 12 + margins[1] + GameConfig.engineRectTable[5][3] + row * (GameConfig.engineRectTable[4][3] + 1 + (lineHeight - GameConfig.engineRectTable[4][3])));
                } else if (row <= GameConfig.partCategoryNames[this.inputMode].length) {
                    // Only the highlighted row's name scrolls; the others are drawn at offset 0.
                    short scroll = this.nameX;
                    if (row != this.caret + 1) {
                        scroll = 0;
                    }

                    // Names are clipped to the left half of the panel and prices to the right half
                    // from x 120, so a long name cannot overrun the price.
                    this.graphics.setClip((240 - GameConfig.engineRectTable[0][2] >> 1) + margins[0], 0, (GameConfig.engineRectTable[0][2] >> 1) - margins[0], 320);
                    drawText(GameConfig.partCategoryNames[this.inputMode][row - 1], this.graphics, GameConfig.textColor, (240 - GameConfig.engineRectTable[0][2] >> 1) + margins[0] + 2 - scroll, 12 + margins[1] + GameConfig.engineRectTable[5][3] + row * (GameConfig.engineRectTable[4][3] + 1) - 1);
                    drawText(GameConfig.partCategoryNames[this.inputMode][row - 1], this.graphics, GameConfig.outlineColor, (240 - GameConfig.engineRectTable[0][2] >> 1) + margins[0] + 3 - scroll, 12 + margins[1] + GameConfig.engineRectTable[5][3] + row * (GameConfig.engineRectTable[4][3] + 1));
                    this.graphics.setClip(120, 0, (GameConfig.engineRectTable[0][2] >> 1) - margins[0], 320);
                    // Items already in achieved show the tick image instead of a price.
                    if (this.achieved[this.inputMode][row - 1]) {
                        drawImage(this.graphics, this.arrowImages[1], 180 - this.arrowImages[1].getWidth() / 2, 12 + margins[1] + GameConfig.engineRectTable[5][3] + row * (GameConfig.engineRectTable[4][3] + 1) + (GameConfig.engineRectTable[4][3] - this.arrowImages[1].getHeight()) - 1);
                    } else {
                        this.drawScore(this.graphics, 240 - margins[0] - (240 - GameConfig.engineRectTable[0][2] >> 1) - 10, 12 + margins[1] + GameConfig.engineRectTable[5][3] + row * (GameConfig.engineRectTable[4][3] + 1) + (lineHeight - GameConfig.engineRectTable[4][3]) - 1 + (GameConfig.engineRectTable[4][3] - this.labelImage.getHeight() >> 1), GameConfig.priceTierTable[this.inputMode][row - 1]);
                    }
                }
            }

            // The last row shows the cloudOffset value, below the item rows.
            this.drawScore(this.graphics, 240 - margins[0] - (240 - GameConfig.engineRectTable[0][2] >> 1) - 10, 12 + margins[1] + GameConfig.engineRectTable[5][3] + (rows - 1) * (GameConfig.engineRectTable[4][3] + 1) - (this.labelImage.getHeight() - GameConfig.engineRectTable[4][3]), this.cloudOffset);
            this.graphics.setClip(0, 0, 240, 320);
            drawText(GameConfig.partDescriptionPrefix, this.graphics, GameConfig.textColor, (240 - GameConfig.engineRectTable[0][2] >> 1) + margins[0] + 5, 304 - lineHeight - 4);
            drawText(GameConfig.partDescriptionPrefix, this.graphics, GameConfig.outlineColor, (240 - GameConfig.engineRectTable[0][2] >> 1) + margins[0] + 6, 304 - lineHeight - 3);
            int prefixWidth = this.font.stringWidth(GameConfig.partDescriptionPrefix);
            this.graphics.setClip((240 - GameConfig.engineRectTable[0][2] >> 1) + margins[0] + 6 + prefixWidth, 304 - lineHeight - 3, GameConfig.engineRectTable[0][2] - (margins[0] << 1) - prefixWidth - 4, lineHeight + 1);
            // The effect text scrolls by hintScrollX inside the space left after the prefix.
            drawText(describeEffects(this.inputMode, this.caret), this.graphics, GameConfig.textColor, (240 - GameConfig.engineRectTable[0][2] >> 1) + margins[0] + 5 + prefixWidth - this.hintScrollX, 304 - lineHeight - 4);
            drawText(describeEffects(this.inputMode, this.caret), this.graphics, GameConfig.outlineColor, (240 - GameConfig.engineRectTable[0][2] >> 1) + margins[0] + 6 + prefixWidth - this.hintScrollX, 304 - lineHeight - 3);
            this.graphics.setClip(0, 0, 240, 320);
        }
    }

    private void updateLevelSelect() {
        if (this.titleText != GameConfig.confirmLabel) {
            this.titleText = GameConfig.confirmLabel;
        }

        if (this.subtitleText != GameConfig.backLabel) {
            this.subtitleText = GameConfig.backLabel;
        }

        int[] margins = new int[]{35, 53};
        // Pointer taps are turned into key bits first, so a soft-key tap is handled by the same
        // checks as a key press.
        this.handlePointerInput();
        if ((this.keyFlags & 256) == 256 || (this.keyFlags & 16) == 16) {
            if (this.achieved[this.inputMode][this.caret]) {
                this.setDialog(15, GameConfig.alreadyBoughtMessage);
            } else if (this.changeScore(-GameConfig.priceTierTable[this.inputMode][this.caret])) {
                this.changeScore(GameConfig.priceTierTable[this.inputMode][this.caret]);
                this.setDialog(22, GameConfig.confirmPurchasePrompt);
            } else {
                this.setDialog(15, GameConfig.notEnoughMoneyMessage);
            }
        } else if ((this.keyFlags & 512) == 512) {
            this.enterState(this.finished ? GameConfig.SCREEN_MAP : GameConfig.SCREEN_MENU);
        } else if ((this.keyFlags & 4) == 4) {
            // Bits 4 and 8 switch category with wrap-around. caret and both tickers reset because
            // categories differ in length.
            this.inputMode = (byte)(this.inputMode - 1);
            if (this.inputMode < 0) {
                this.inputMode = (byte)(GameConfig.partCategoryNames.length - 1);
            }

            this.nameX = 0;
            this.caret = 0;
            this.hintScrollX = 0;
        } else if ((this.keyFlags & 8) == 8) {
            this.inputMode = (byte)(this.inputMode + 1);
            if (this.inputMode >= GameConfig.partCategoryNames.length) {
                this.inputMode = 0;
            }

            this.nameX = 0;
            this.caret = 0;
            this.hintScrollX = 0;
        } else if ((this.keyFlags & 1) == 1) {
            // Bits 1 and 2 move the item with wrap-around inside the current category.
            this.caret = (byte)(this.caret - 1);
            if (this.caret < 0) {
                this.caret = (byte)(GameConfig.partCategoryNames[this.inputMode].length - 1);
            }

            this.nameX = 0;
        } else if ((this.keyFlags & 2) == 2) {
            this.caret = (byte)(this.caret + 1);
            if (this.caret >= GameConfig.partCategoryNames[this.inputMode].length) {
                this.caret = 0;
            }

            this.nameX = 0;
        }

        // A name scrolls only when it is wider than the half-panel column it is clipped to.
        if ((GameConfig.engineRectTable[0][2] >> 1) - margins[0] < this.font.stringWidth(GameConfig.partCategoryNames[this.inputMode][this.caret])) {
            this.nameX = (short)(this.nameX + 3);
            if (this.nameX > this.font.stringWidth(GameConfig.partCategoryNames[this.inputMode][this.caret])) {
                // It restarts 6 px short of its full width to the left of the start point.
                this.nameX = (short)(-this.font.stringWidth(GameConfig.partCategoryNames[this.inputMode][this.caret]) + 6);
            }
        }

        int tempstr_line = this.font.stringWidth(describeEffects(this.inputMode, this.caret));
        this.hintScrollX = (short)(this.hintScrollX + 3);
        // The effect text always scrolls. With a width of 100 it runs from 0 to 99, then restarts
        // at -94.
        if (this.hintScrollX >= tempstr_line) {
            this.hintScrollX = (short)(-tempstr_line + 6);
        }

        this.keyFlags = 0;
    }

    // Maps a pointer tap on the left or right soft-key area to the matching key flag
    private void handlePointerInput() {
        // The char literal is 319, the last pixel row, so both soft-key areas sit on the bottom
        // edge, hoodTable[0] high.
        int tempstr_line = '\u013f' - GameConfig.hoodTable[0][3];
        int tempstr_line2 = 240 - GameConfig.hoodTable[0][2];
        // loaded is cleared after one check, so each tap is handled once. A soft key with no label
        // (null text) ignores taps.
        if (this.firstRun && this.loaded) {
            if (this.titleText != null && containsPoint(this.pointerPos[0], this.pointerPos[1], 0, tempstr_line, GameConfig.hoodTable[0][2], GameConfig.hoodTable[0][3])) {
                // The left area maps to confirm bit 256 and the right area to back bit 512.
                this.keyFlags |= 256;
            } else if (this.subtitleText != null && containsPoint(this.pointerPos[0], this.pointerPos[1], tempstr_line2, tempstr_line, GameConfig.hoodTable[0][2], GameConfig.hoodTable[0][3])) {
                this.keyFlags |= 512;
            }

            this.loaded = false;
        }

    }

    // Draws the soft-key labels at the bottom corners of the screen.
    private void drawTitleText() {
        // Labels are matched by reference with ==, so titleText and subtitleText must hold the
        // very String instances from GameConfig; an equal copy draws nothing.
        if (this.titleText == null && this.subtitleText == null) {
            return;
        }
        // Both offsets come from entry 0 only. offsetX is passed as the last argument for every
        // label, and offsetY moves only the right-hand labels, so those entries are placed by
        // entry 0's size, not their own.
        int offsetX = 319 - GameConfig.hoodTable[0][3];
        int offsetY = 240 - GameConfig.hoodTable[0][2];
        if (this.titleText == GameConfig.confirmLabel) {
            UiCanvas.drawImageRegion(graphics, leftMenuImg, GameConfig.hoodTable[0][0], GameConfig.hoodTable[0][1], 
                GameConfig.hoodTable[0][2], GameConfig.hoodTable[0][3], 0, offsetX);
        } else if (this.titleText == GameConfig.menuLabel) {
            UiCanvas.drawImageRegion(graphics, leftMenuImg, GameConfig.hoodTable[1][0], GameConfig.hoodTable[1][1], 
                GameConfig.hoodTable[1][2], GameConfig.hoodTable[1][3], 0, offsetX);
        }
        
        if (this.subtitleText == GameConfig.backLabel) {
            UiCanvas.drawImageRegion(graphics, leftMenuImg, GameConfig.hoodTable[2][0], GameConfig.hoodTable[2][1], 
                GameConfig.hoodTable[2][2], GameConfig.hoodTable[2][3], offsetY, offsetX);
        } else if (this.subtitleText == GameConfig.skipLabel) {
            UiCanvas.drawImageRegion(graphics, leftMenuImg, GameConfig.hoodTable[3][0], GameConfig.hoodTable[3][1], 
                GameConfig.hoodTable[3][2], GameConfig.hoodTable[3][3], offsetY, offsetX);
        } else if (this.subtitleText == GameConfig.pauseLabel) {
            UiCanvas.drawImageRegion(graphics, leftMenuImg, GameConfig.hoodTable[4][0], GameConfig.hoodTable[4][1], 
                GameConfig.hoodTable[4][2], GameConfig.hoodTable[4][3], offsetY, offsetX);
        } else if (this.subtitleText == GameConfig.quitPrompt) {
            UiCanvas.drawImageRegion(graphics, leftMenuImg, GameConfig.hoodTable[5][0], GameConfig.hoodTable[5][1], 
                GameConfig.hoodTable[5][2], GameConfig.hoodTable[5][3], offsetY, offsetX);
        }
    }

    private void resetItemIndices() {
        this.menuCount = 9;
        // menuCount and the slots written here must agree: itemIndices needs at least 9 entries.
        // Slot 4 holds item 8 and items 4 to 7 move down one slot.
        this.itemIndices[0] = 0;
        this.itemIndices[1] = 1;
        this.itemIndices[2] = 2;
        this.itemIndices[3] = 3;
        this.itemIndices[4] = 8;
        this.itemIndices[5] = 4;
        this.itemIndices[6] = 5;
        this.itemIndices[8] = 7;
        this.itemIndices[7] = 6;
    }

    private void drawCarSelect() {
        // The + 1 covers a partial tile at the right edge. Example: width 100 gives 3 tiles
        // covering 300 pixels. The count uses the table width while the step uses the image width,
        // so the two must agree.
        int tileCount = 240 / GameConfig.tireRectTable[3][2] + 1;
        for (int tile = 0; tile < tileCount; tile++) {
            UiCanvas.drawImage(graphics, this.backImg, tile * this.backImg.getWidth(), 0);
        }

        UiCanvas.drawImageRegion(graphics, this.chooseMenImg, GameConfig.tireRectTable[1][0], 
            GameConfig.tireRectTable[1][1], GameConfig.tireRectTable[1][2], GameConfig.tireRectTable[1][3], 
            this.headerX, 5);

        // -1 means no badge. Rows start at index 19 of tireRectTable and index 2 of
        // stageRectTable.
        if (this.carBadgeIndex != -1) {
            UiCanvas.drawImageRegion(graphics, this.chooseMenImg, GameConfig.tireRectTable[19 + this.carBadgeIndex][0], 
                GameConfig.tireRectTable[19 + this.carBadgeIndex][1], 
                GameConfig.tireRectTable[19 + this.carBadgeIndex][2], 
                GameConfig.tireRectTable[19 + this.carBadgeIndex][3], 
                this.headerX + GameConfig.stageRectTable[2 + this.carBadgeIndex][0], 
                5 + GameConfig.stageRectTable[2 + this.carBadgeIndex][1]);
        }

        // Stat bars: base bar, then a lower or higher comparison bar scaled to 999
        for (int bar = 0; bar < GameConfig.characterLevelOffsets.length; bar++) {
            graphics.setClip(this.headerX + 27, 5 + GameConfig.characterLevelOffsets[bar], 
                this.barWidths[bar], this.barImages[0].getHeight());
            UiCanvas.drawImage(graphics, this.barImages[0], this.headerX + 27, 5 + GameConfig.characterLevelOffsets[bar]);
            // A value below the maximum draws lifeImg[1] and a value above it draws lifeImg[2],
            // clipped to value/999 of the image width. Zero or equal to the maximum draws only the
            // base bar. Example: value 500 with a 120-pixel image clips to 500*120/999 = 60
            // pixels.
            if (this.barValues[bar] != 0 && this.barValues[bar] != this.barMax[bar] && this.barValues[bar] < this.barMax[bar]) {
                graphics.setClip(this.headerX + 27, 5 + GameConfig.characterLevelOffsets[bar], 
                    this.barValues[bar] * this.barImages[1].getWidth() / 999, this.barImages[1].getHeight());
                UiCanvas.drawImage(graphics, this.barImages[1], this.headerX + 27, 5 + GameConfig.characterLevelOffsets[bar]);
            } else if (this.barValues[bar] != 0 && this.barValues[bar] != this.barMax[bar] && this.barValues[bar] > this.barMax[bar]) {
                graphics.setClip(this.headerX + 27, 5 + GameConfig.characterLevelOffsets[bar], 
                    this.barValues[bar] * this.barImages[2].getWidth() / 999, this.barImages[2].getHeight());
                UiCanvas.drawImage(graphics, this.barImages[2], this.headerX + 27, 5 + GameConfig.characterLevelOffsets[bar]);
            }
        }
        // Restore the full 240x320 clip, since each bar narrowed it.
        graphics.setClip(0, 0, 240, 320);

        UiCanvas.drawImageRegion(graphics, this.chooseMenImg, GameConfig.tireRectTable[2][0], GameConfig.tireRectTable[2][1], 
            GameConfig.tireRectTable[2][2], GameConfig.tireRectTable[2][3], 
            this.listX, 14);

        if (this.flagIndex != -1) {
            UiCanvas.drawImageRegion(graphics, this.chooseMenImg, GameConfig.tireRectTable[15 + this.flagIndex][0], 
                GameConfig.tireRectTable[15 + this.flagIndex][1], GameConfig.tireRectTable[15 + this.flagIndex][2], 
                GameConfig.tireRectTable[15 + this.flagIndex][3], 
                this.listX + GameConfig.stageRectTable[5][0], 
                5 + GameConfig.stageRectTable[5][1] - GameConfig.tireRectTable[15 + this.flagIndex][3] / 2 + 9);
        }

        if (this.badgeIndex != -1) {
            UiCanvas.drawImageRegion(graphics, this.chooseMenImg, GameConfig.tireRectTable[6 + this.badgeIndex][0], 
                GameConfig.tireRectTable[6 + this.badgeIndex][1], GameConfig.tireRectTable[6 + this.badgeIndex][2], 
                GameConfig.tireRectTable[6 + this.badgeIndex][3], 
                240 - GameConfig.tireRectTable[6 + this.badgeIndex][2] >> 1, 5);
            
            UiCanvas.drawImageRegion(graphics, this.chooseMenImg, GameConfig.tireRectTable[6 + this.badgeIndex][0], 
                GameConfig.tireRectTable[6 + this.badgeIndex][1], GameConfig.tireRectTable[6 + this.badgeIndex][2], 
                GameConfig.tireRectTable[6 + this.badgeIndex][3], 
                240 - GameConfig.tireRectTable[6 + this.badgeIndex][2] >> 1, 
                5 + GameConfig.tireRectTable[2][3] - GameConfig.tireRectTable[6 + this.badgeIndex][2] + this.badgeIndex * 3);
        }

        // carImages2 and the slot for currentCar may be null while images load, so the preview is
        // skipped.
        if (this.carImages2 != null && this.carImages2[this.currentCar] != null) {
            UiCanvas.drawImage(graphics, this.carImages2[this.currentCar], this.previewX, 5);
        }

        UiCanvas.drawImageRegion(graphics, this.buttonSheet, GameConfig.engineRectTable[0][0], GameConfig.engineRectTable[0][1], 
            GameConfig.engineRectTable[0][2], GameConfig.engineRectTable[0][3], 
            240 - GameConfig.engineRectTable[0][2] >> 1, 10 + GameConfig.tireRectTable[1][3]);

        // One middle strip is drawn per unrolled page. The bottom cap follows the last strip until
        // currentPage reaches nameLength, then it is pinned to 310.
        for (int row = 0; row < this.currentPage; row++) {
            UiCanvas.drawImageRegion(graphics, this.buttonSheet, GameConfig.engineRectTable[1][0], GameConfig.engineRectTable[1][1], 
                GameConfig.engineRectTable[1][2], GameConfig.engineRectTable[1][3], 
                240 - GameConfig.engineRectTable[0][2] >> 1, 
                row * GameConfig.engineRectTable[1][3] + 10 + GameConfig.tireRectTable[1][3] + GameConfig.engineRectTable[0][3]);
        }
        
        if (this.currentPage == this.nameLength) {
            UiCanvas.drawImageRegion(graphics, this.buttonSheet, GameConfig.engineRectTable[2][0], GameConfig.engineRectTable[2][1], 
                GameConfig.engineRectTable[2][2], GameConfig.engineRectTable[2][3], 
                240 - GameConfig.engineRectTable[0][2] >> 1, 
                310 - GameConfig.engineRectTable[2][3]);
        } else {
            UiCanvas.drawImageRegion(graphics, this.buttonSheet, GameConfig.engineRectTable[2][0], GameConfig.engineRectTable[2][1], 
                GameConfig.engineRectTable[2][2], GameConfig.engineRectTable[2][3], 
                240 - GameConfig.engineRectTable[0][2] >> 1, 
                10 + GameConfig.tireRectTable[1][3] + GameConfig.engineRectTable[0][3] + this.currentPage * GameConfig.engineRectTable[1][3]);
        }

        // Panel fully unrolled: draw the header and the scrollable list of cars
        if (this.currentPage == this.nameLength) {
            int[] inset = {35, 23};
            // The + 1 adds a column to cover any remainder of the inner width. The clip set below
            // trims the overhang.
            int cols = (GameConfig.engineRectTable[0][2] - (inset[0] << 1)) / GameConfig.engineRectTable[5][2] + 1;
            // Number of list rows that fit above y 268, each row being its height plus a 1-pixel
            // gap.
            int rows = (268 - (10 + GameConfig.tireRectTable[1][3] + inset[1] + GameConfig.engineRectTable[5][3])) / (GameConfig.engineRectTable[4][3] + 1);
            
            UiCanvas.drawImageRegion(graphics, this.buttonSheet, GameConfig.engineRectTable[6][0], GameConfig.engineRectTable[6][1], 
                GameConfig.engineRectTable[6][2], GameConfig.engineRectTable[6][3], 
                118 - GameConfig.engineRectTable[6][2], 10 + GameConfig.tireRectTable[1][3] + inset[1]);
            
            UiCanvas.drawImageRegion(graphics, this.buttonSheet, GameConfig.engineRectTable[8][0], GameConfig.engineRectTable[8][1], 
                GameConfig.engineRectTable[8][2], GameConfig.engineRectTable[8][3], 
                118 - GameConfig.engineRectTable[6][2] + (GameConfig.engineRectTable[6][2] - GameConfig.engineRectTable[8][2]) / 2, 
                10 + GameConfig.tireRectTable[1][3] + inset[1] + (GameConfig.engineRectTable[6][3] - GameConfig.engineRectTable[8][3]) / 2);

            graphics.setClip((240 - GameConfig.engineRectTable[0][2] >> 1) + inset[0], 
                             10 + GameConfig.tireRectTable[1][3] + inset[1] + GameConfig.engineRectTable[6][3] - 1, 
                             GameConfig.engineRectTable[0][2] - (inset[0] << 1), GameConfig.engineRectTable[5][3]);
            for (int r = 0; r < cols; r++) {
                UiCanvas.drawImageRegion(graphics, this.buttonSheet, GameConfig.engineRectTable[5][0], GameConfig.engineRectTable[5][1], 
                    GameConfig.engineRectTable[5][2], GameConfig.engineRectTable[5][3], 
                    (240 - GameConfig.engineRectTable[0][2] >> 1) + inset[0] + r * GameConfig.engineRectTable[5][2], 
                    10 + GameConfig.tireRectTable[1][3] + inset[1] + GameConfig.engineRectTable[6][3] - 1);
            }
            graphics.setClip(0, 0, 240, 320);

            UiCanvas.drawImageRegion(graphics, this.bannerSheet, GameConfig.statIconTable[0][0], GameConfig.statIconTable[0][1], 
                GameConfig.statIconTable[0][2], GameConfig.statIconTable[0][3], 
                (240 - GameConfig.engineRectTable[0][2] >> 1) + inset[0] + 15, 
                10 + GameConfig.tireRectTable[1][3] + inset[1] + GameConfig.engineRectTable[6][3] - 1 + 
                (GameConfig.engineRectTable[5][3] - GameConfig.statIconTable[0][3] >> 1));

            UiCanvas.drawImageRegion(graphics, this.bannerSheet, GameConfig.statIconTable[1][0], GameConfig.statIconTable[1][1], 
                GameConfig.statIconTable[1][2], GameConfig.statIconTable[1][3], 
                135, 
                10 + GameConfig.tireRectTable[1][3] + inset[1] + GameConfig.engineRectTable[6][3] - 1 + 
                (GameConfig.engineRectTable[5][3] - GameConfig.statIconTable[0][3] >> 1));

            graphics.setClip((240 - GameConfig.engineRectTable[0][2] >> 1) + inset[0], 
                             11 + GameConfig.tireRectTable[1][3] + inset[1] + GameConfig.engineRectTable[6][3] + GameConfig.engineRectTable[5][3], 
                             GameConfig.engineRectTable[0][2] - (inset[0] << 1), 
                             268 - (10 + GameConfig.tireRectTable[1][3] + inset[1]));
            for (int r = 0; r < rows; r++) {
                for (int c = 0; c < cols; c++) {
                    UiCanvas.drawImageRegion(graphics, this.buttonSheet, GameConfig.engineRectTable[4][0], GameConfig.engineRectTable[4][1], 
                        GameConfig.engineRectTable[4][2], GameConfig.engineRectTable[4][3], 
                        (240 - GameConfig.engineRectTable[0][2] >> 1) + inset[0] + c * GameConfig.engineRectTable[5][2], 
                        11 + GameConfig.tireRectTable[1][3] + inset[1] + GameConfig.engineRectTable[6][3] + GameConfig.engineRectTable[5][3] + 
                        r * (GameConfig.engineRectTable[4][3] + 1));
                }
                
                // bestLap is the index of the first visible row, so row r shows car r + bestLap.
                if (r + this.bestLap == this.currentCar) {
                    graphics.setColor(9265012);
                    graphics.fillRect((240 - GameConfig.engineRectTable[0][2] >> 1) + inset[0] + 1, 
                        11 + GameConfig.tireRectTable[1][3] + inset[1] + GameConfig.engineRectTable[6][3] + GameConfig.engineRectTable[5][3] + 
                        r * (GameConfig.engineRectTable[4][3] + 1) + 1, 
                        GameConfig.engineRectTable[0][2] - (inset[0] << 1) - 2, GameConfig.engineRectTable[4][3] - 2);
                    graphics.setColor(2503739);
                    graphics.drawRect((240 - GameConfig.engineRectTable[0][2] >> 1) + inset[0], 
                        11 + GameConfig.tireRectTable[1][3] + inset[1] + GameConfig.engineRectTable[6][3] + GameConfig.engineRectTable[5][3] + 
                        r * (GameConfig.engineRectTable[4][3] + 1), 
                        GameConfig.engineRectTable[0][2] - (inset[0] << 1) - 1, GameConfig.engineRectTable[4][3]);
                }

                // Rows past the end of the car list are left empty, which also keeps the allCarIds
                // index in range.
                if (r + this.bestLap < this.carCount) {
                    drawIcons(graphics, 6 + this.allCarIds[r + this.bestLap], 
                        (240 - GameConfig.engineRectTable[0][2] >> 1) + inset[0] + 3, 
                        11 + GameConfig.tireRectTable[1][3] + inset[1] + GameConfig.engineRectTable[6][3] + GameConfig.engineRectTable[5][3] + 
                        r * (GameConfig.engineRectTable[4][3] + 1), 2);
                    
                    drawIcons(graphics, 0, 130, 
                        11 + GameConfig.tireRectTable[1][3] + inset[1] + GameConfig.engineRectTable[6][3] + GameConfig.engineRectTable[5][3] + 
                        r * (GameConfig.engineRectTable[4][3] + 1), 2);
                }
            }
            graphics.setClip(0, 0, 240, 320);
            return;
        }
    }

    private void handleSelectKeys() {
        if (this.titleText != GameConfig.confirmLabel) {
            this.titleText = GameConfig.confirmLabel;
        }
        if (this.subtitleText != GameConfig.backLabel) {
            this.subtitleText = GameConfig.backLabel;
        }
        
        if ((this.keyFlags & 256) == 256 || (this.keyFlags & 16) == 16) {
            enterState(GameConfig.SCREEN_RACE);
        } else if ((this.keyFlags & 512) == 512) {
            // gameMode 0 and 1 lead to their own states, and any other value leads to SCREEN_TASK.
            if (this.gameMode == 0) {
                enterState(GameConfig.SCREEN_TEAM);
            } else if (this.gameMode == 1) {
                enterState(GameConfig.SCREEN_MAP);
            } else {
                enterState(GameConfig.SCREEN_TASK);
            }
        } else if ((this.keyFlags & 1) == 1) {
            // Keys are handled one per call in the order of this chain, and keyFlags is cleared at
            // the end so a press acts once.
            byte previousCar = this.currentCar;
            this.currentCar--;
            if (this.currentCar < 0) {
                // currentCar is a byte, so the car list must hold at most 127 entries.
                this.currentCar = (byte) (this.carImages2.length - 1);
                // Wrapping to the last car scrolls so the final carCountFrom cars fill the list.
                // Example: 10 cars, carCountFrom 5 gives bestLap 5, showing cars 5..9.
                this.bestLap = (byte) (this.carImages2.length - this.carCountFrom);
            }
            // Moving up past the first visible row scrolls the list up one row.
            if (this.bestLap > this.currentCar) {
                this.bestLap--;
            }
            // A one-car list wraps to the same index, so no flag is added when nothing changed.
            if (previousCar != this.currentCar) {
                addFlags((short) 16);
            }
            computeStats(this.currentCar);
        } else if ((this.keyFlags & 2) == 2) {
            byte previousCar = this.currentCar;
            this.currentCar++;
            if (this.currentCar >= this.carImages2.length) {
                this.currentCar = 0;
                this.bestLap = 0;
            }
            // Scroll down once the selection passes the last visible row. Example: bestLap 0,
            // carCountFrom 5, moving to car 5 gives 0 <= 0, so bestLap becomes 1 and rows 1..5
            // show.
            if (this.bestLap <= this.currentCar - this.carCountFrom) {
                this.bestLap++;
            }
            if (previousCar != this.currentCar) {
                addFlags((short) 16);
            }
            computeStats(this.currentCar);
        }
        this.keyFlags = 0;
    }

    private void updateIntro() {
        if (this.titleText != null) {
            this.titleText = null;
        }
        if (this.subtitleText != GameConfig.skipLabel) {
            this.subtitleText = GameConfig.skipLabel;
        }

        this.rainLevel -= 3;
        // rainLevel falls by 3 per call and is clamped at 80. Rising above 80 again resets the
        // wait.
        if (this.rainLevel <= 80) {
            this.rainLevel = 80;
            if (this.lastSave == 0) {
                this.lastSave = System.currentTimeMillis();
            }
        } else {
            this.lastSave = 0;
        }

        // Leave after 3 seconds at rest or on key press
        if (this.lastSave != 0 && System.currentTimeMillis() - this.lastSave >= 3000L) {
            // Clearing keyFlags first stops the key check below from entering the state a second
            // time in the same call.
            this.keyFlags = 0;
            enterState(GameConfig.SCREEN_MAP);
        }

        if ((this.keyFlags & 512) == 512) {
            this.keyFlags = 0;
            enterState(GameConfig.SCREEN_MAP);
        }
    }

    private void updateSplash() {
        if (this.titleText != null) {
            this.titleText = null;
        }
        if (this.subtitleText != null) {
            this.subtitleText = null;
        }

        // A zero startTime marks the first tick, which runs with a delta of 0.
        if (this.startTime == 0) {
            this.startTime = System.currentTimeMillis();
            this.frameDelta = 0;
        } else {
            // Advancing startTime by the measured delta, instead of re-reading the clock, means no
            // milliseconds are lost between the two reads.
            this.frameDelta = (int) (System.currentTimeMillis() - this.startTime);
            this.startTime += this.frameDelta;
        }
        // frameCount accumulates elapsed milliseconds, not frames, so the thresholds below are
        // times.
        this.frameCount += this.frameDelta;

        // Runs for up to 26 seconds or until a key is pressed
        if (this.keyFlags == 0 && this.frameCount <= 26000) {
            this.keyFlags = 0;
            // hintStep cycles 0..5 once per tick.
            this.hintStep++;
            this.hintStep %= 6;

            int[] deltas = new int[2];
            for (int idx = 0; idx < this.carSprites2.length; idx++) {
                this.carSprites2[idx].addNitroGain(this.frameDelta);
                this.carSprites2[idx].update(this.game.headingAt(this.carSprites2[idx].segment));
                boolean positive = computeHeading(deltas, idx);
                this.carSprites2[idx].advance(UiCanvas.abs(deltas[1]), this.game.getPathLength(), (byte) idx);
                // advance takes the magnitude only, and the sign is put back on the steering term.
                // Car 0 steers with a divisor of 7, the others with 10.
                if (!positive) {
                    deltas[0] = -deltas[0];
                }
                this.carSprites2[idx].steer((idx == 0) ? (deltas[0] / 7) : (deltas[0] / 10), Road.getRoadHalfWidth());
                this.carSprites2[idx].tickTimers(this.frameDelta);
                this.carSprites2[idx].accelerate(this.frameDelta);
                
                // Car 0 is updated first, so the combo timer counts down before other cars test
                // for a collision in the same tick. A new collision only starts the timer when it
                // has reached 0.
                if (idx == 0) {
                    if (this.comboTimer > 0) {
                        this.comboTimer -= this.frameDelta;
                    }
                    if (this.comboTimer < 0) {
                        this.comboTimer = 0;
                    }
                } else if (this.comboTimer == 0 && this.carSprites2[0].collidesWith(this.carSprites2[idx])) {
                    this.comboTimer = 1000;
                }
                steerCar(idx);
            }

            // Timed skill use
            if (this.frameCount > 5000 && this.carSprites2[7].itemQueue[0][0] != -1) {
                applySkill(7);
                applySkill(5);
                applySkill(4);
                applySkill(3);
                applySkill(1);
                applySkill(0);
            }
            if (this.frameCount > 8000 && this.carSprites2[2].itemQueue[0][0] != -1) {
                applySkill(2);
            }
            if (this.frameCount > 12000 && this.carSprites2[6].itemQueue[0][0] != -1) {
                applySkill(6);
            }
            if (this.frameCount > 15000 && this.carSprites2[7].itemQueue[1][0] != -1) {
                applySkill(7);
                applySkill(5);
                applySkill(4);
                applySkill(3);
                applySkill(6);
            }
            if (this.frameCount > 19000 && this.carSprites2[0].getScore() == 100) {
                this.carSprites2[0].addStatus((byte) 4);
                this.carSprites2[0].resetNitro();
            }

            rankHeads();
            this.game.updatePosition();
            this.game.advanceBarriers(this.frameDelta);
            this.game.advanceHazards();
            this.driver.gain(this.frameDelta);
            
            // When the cooldown reports true, car 0 goes back to state 0.
            if (this.driver.tickCooldown(this.frameDelta)) {
                this.carSprites2[0].state = 0;
            }
            this.carSprites2[0].tickPose();
            // barFrame cycles 0..8.
            this.barFrame++;
            if (this.barFrame > 8) {
                this.barFrame = 0;
            }
        } else {
            enterState(GameConfig.SCREEN_TITLE);
        }
    }

    /*
     * Race screen that draws the road, the racers and the HUD into a 240x320 area with the player's
     * car fixed at x 120.
     */

    /**
     * Draws the whole scene: the road, every visible car sprite, and all of the
     * HUD elements and overlays.
     */
    private void drawScene()
    {
        // --- Draw road background ------------------------------------------------
        game.render(graphics, 120, 320, false);

        // ------------------------------------------------------------------------
        // Render all road sprites from distant to near so closer ones overpaint.
        // ------------------------------------------------------------------------
        for (int row = 19; row >= 0; row--)
        {
            // Row 0 is the segment the player is on; higher rows look further ahead, wrapped so
            // the track loops.
            int seg = game.wrapIndex(row + game.position);
            for (int idx = 0; idx < carSprites2.length; idx++)
            {
                if (carSprites2[idx].segment == seg)
                {
                    // Scales a racer's lateral distance to the row's on-screen road width. With
                    // widthAt 200, distance 50 and roadWidth 400 this gives 25. Multiplying before
                    // dividing keeps the integer result from truncating to 0.
                    int offset = game.widthAt(row)
                                                 * carSprites2[idx].getDistance() / Road.roadWidth;

                    // The player stays centred at x 120 on row 0. Enemies are shifted by the
                    // player's own distance, so the road appears to slide under the player.
                    if (idx == 0)                           // player's car at bottom
                    {
                        carSprites2[idx].draw(graphics, 120,
                                                                     320 - game.profile[row][1] - ghostState - extraOffset,
                                                                     0,
                                                                     getCarImage(carSprites2[idx].carType),
                                                                     carSprites, bodyImage, carAcceImg,
                                                                     bonusImage, armImage, badImg,
                                                                     carHitImg,aimImg ,null);
                    }
                    else                                  // enemy car
                    {
                        // Enemies get fountain effects only. Hit, boost, bonus and aim images are
                        // reserved for the player.
                        carSprites2[idx].draw(graphics,
                                                                     120 + game.profile[row][0]
                                                                     + offset - carSprites2[0].getDistance(),
                                                                     320 - game.profile[row][1],
                                                                     row,
                                                                     getCarImage(carSprites2[idx].carType),
                                                                     carSprites, null, null, null, null, null, null, null,carFountImg);
                    }
                }
                // Aim marker over the targeted racer
                if (idx == focusIndex)
                {
                    // Move the marker only when the target drifted more than 7 px.
                    if (abs(cursorPos[0] - carSprites2[idx].screenX)
                        > 7
                        || abs(cursorPos[1] - carSprites2[idx].screenY)
                        > 7
                    )
                    {
                        // Hysteresis: moves of 7 px or less are ignored, which keeps the marker
                        // from jittering on small target motion.
                        cursorPos[0] = carSprites2[idx].screenX;
                        cursorPos[1] = carSprites2[idx].screenY;
                    }
                    // Centres the marker frame on cursorPos by subtracting half its width and
                    // height.
                    drawImageRegion(graphics, aimImg,
                            GameConfig.wheelShapeTable[animPhase][0],
                            GameConfig.wheelShapeTable[animPhase][1],
                            GameConfig.wheelShapeTable[animPhase][2],
                            GameConfig.wheelShapeTable[animPhase][3],
                            cursorPos[0]
                            - GameConfig.wheelShapeTable[animPhase][2] / 2,
                            cursorPos[1]
                            - GameConfig.wheelShapeTable[animPhase][3] / 2
                  );
                }
            }

            // Draw trackside hazards and barriers for this segment row.
            game.renderBarriers(graphics, 120, 320, seg, row, arkImg);
            // Hazard drawing depends on the player's lap, not on the racer nearest the hazard.
            game.renderHazards(graphics, 120, 320,
                                   carSprites2[0].getLap(), seg, row, roadMoneyImage);
        }        // ----- Lap counter (top-left corner) ------------------------------------
        int pad1 = 0;
        int pad2 = 0;
        // Offset by the height difference so the label's bottom lines up with the lap digits drawn
        // at y 5.
        drawImageRegion(graphics, drawCommandLabels,
                GameConfig.mapSpriteTable[7][0],
                GameConfig.mapSpriteTable[7][1],
                GameConfig.mapSpriteTable[7][2],
                GameConfig.mapSpriteTable[7][3],
                10,
                5 + (GameConfig.raceIconTable[0][3] - GameConfig.mapSpriteTable[7][3])
        );int x1 = 10 + (GameConfig.mapSpriteTable[7][2] + 3);
        // Lap 0 is shown as 1, and the value is capped at Road.speed. Entry level - 1 must exist,
        // so level is never below 1.
        byte level = carSprites2[0].getLap() == 0 ? (byte) 1 : carSprites2[0].getLap();

        if (level > Road.speed)
        {
            level = Road.speed;
        }

        drawImageRegion(graphics, gearImage,
                GameConfig.raceIconTable[level - 1][0],
                GameConfig.raceIconTable[level - 1][1],
                GameConfig.raceIconTable[level - 1][2],
                GameConfig.raceIconTable[level - 1][3],
                x1,
                5);
        int x2 = x1 + (GameConfig.raceIconTable[level - 1][2] + 3);

        // Entry 3 is the separator between the current and total lap.
        drawImageRegion(graphics, gearImage,
                GameConfig.raceIconTable[3][0],
                GameConfig.raceIconTable[3][1],
                GameConfig.raceIconTable[3][2],
                GameConfig.raceIconTable[3][3],
                x2,
                5 + (GameConfig.raceIconTable[0][3] - GameConfig.raceIconTable[3][3])
        );int x3 = x2 + (GameConfig.raceIconTable[3][2] + 3);

        // The total is entry 3 + Road.speed, so the table needs at least 4 + Road.speed rows.
        drawImageRegion(graphics, gearImage,
                GameConfig.raceIconTable[3 + Road.speed][0],
                GameConfig.raceIconTable[3 + Road.speed][1],
                GameConfig.raceIconTable[3 + Road.speed][2],
                GameConfig.raceIconTable[3 + Road.speed][3],
                x3,
                5 + (GameConfig.raceIconTable[0][3] - GameConfig.raceIconTable[3 + Road.speed][3]));
		// Other racers' markers go first and the player's last, so the player's marker is drawn on
		// top.
		game.renderMinimap(graphics, 10, 20); int mi = 1;
        while (mi < carSprites2.length)
        {
            game.drawMarker(graphics, 10, 20, carSprites2[mi].segment, false);
            mi++;
        }
        game.drawMarker(graphics, 10, 20, carSprites2[0].segment,true);

        int lapTime
                = carSprites2[0].getLapTime();
        // Piece 21 sits flush with the right edge at 240 and piece 20 directly to its left.
        drawImageRegion(graphics, drawCommandLabels,
                GameConfig.mapSpriteTable[20][0],
                GameConfig.mapSpriteTable[20][1],
                GameConfig.mapSpriteTable[20][2],
                GameConfig.mapSpriteTable[20][3],
                240 - GameConfig.mapSpriteTable[20][2]
                - GameConfig.mapSpriteTable[21][2],
                0);

        drawImageRegion(graphics, drawCommandLabels,
                GameConfig.mapSpriteTable[21][0],
                GameConfig.mapSpriteTable[21][1],
                GameConfig.mapSpriteTable[21][2],
                GameConfig.mapSpriteTable[21][3],
                240 - GameConfig.mapSpriteTable[21][2],
                0);

        // lapTime counts hundredths of a second: %100 gives hundredths, %6000/100 seconds, /6000
        // minutes. Digits are drawn right to left 7 px apart, with -1 as the separator. 12345
        // shows as 02:03:45.
        drawBigNumber(graphics, 230, 9, lapTime % 100 % 10);
        drawBigNumber(graphics, 223, 9, lapTime % 100 / 10);
        drawBigNumber(graphics, 216, 9, -1);
        drawBigNumber(graphics, 209, 9, lapTime % 6000 / 100 % 10);
        drawBigNumber(graphics, 202, 9, lapTime % 6000 / 100 / 10);
        drawBigNumber(graphics, 195, 9, -1);
        drawBigNumber(graphics, 188, 9, lapTime / 6000 % 10);
        drawBigNumber(graphics, 181, 9, lapTime / 6000 / 10);

        // Starts 8 px into the header; the position badge follows 26 px to the right.
        int lx = (240 - GameConfig.mapSpriteTable[20][2]
                - GameConfig.mapSpriteTable[21][2]) + 8;

        drawImage(graphics, headImages[0], lx, 0);
        lx += 26;

        // variant is 1-based. The badge is bottom-aligned at y 21.
        drawImageRegion(graphics, arrowImage,
                GameConfig.frameTable[carSprites2[0].variant - 1][0],
                GameConfig.frameTable[carSprites2[0].variant - 1][1],
                GameConfig.frameTable[carSprites2[0].variant - 1][2],
                GameConfig.frameTable[carSprites2[0].variant - 1][3],
                lx,
                21 - GameConfig.frameTable[carSprites2[0].variant - 1][3]);


        // The score panel is right-aligned and placed just below the header, whose height is barY.
        int sx = 240 - GameConfig.mapSpriteTable[2][2];
        short barY = GameConfig.mapSpriteTable[20][3];
        drawImageRegion(graphics, drawCommandLabels,
                GameConfig.mapSpriteTable[2][0],
                GameConfig.mapSpriteTable[2][1],
                GameConfig.mapSpriteTable[2][2],
                GameConfig.mapSpriteTable[2][3],
                sx,
                barY);

        sx += 75;
        int barBottom = barY + GameConfig.mapSpriteTable[2][3];
        // The score sits 5 px above the panel's bottom, after allowing for the label's height.
        drawScore(graphics, sx,
                (barBottom - 5)
                - labelImage.getHeight(),
                cloudOffset);

        // Driver gauge panel, filled by the driver's percentage
        int gx = (240 - GameConfig.mapSpriteTable[8][2]
                - 25) - GameConfig.mapSpriteTable[0][2] + 4;
        // The panel's right edge ends 4 px past the left edge of the second item slot, which is at
        // 240 - width - 25.
        int gy = 320 - GameConfig.mapSpriteTable[0][3];
        drawImageRegion(graphics, drawCommandLabels,
                GameConfig.mapSpriteTable[0][0],
                GameConfig.mapSpriteTable[0][1],
                GameConfig.mapSpriteTable[0][2],
                GameConfig.mapSpriteTable[0][3],
                gx,
                gy);
        // Inset of the fill inside the panel frame.
        gx += 5;
        gy += 8;
        // Fill width in proportion to the percentage: a 60 px fill at 45% gives 27 px.
        int gaugeW = GameConfig.mapSpriteTable[5][2] * driver.getPercent() / 100;
        if (driver.getPercent() == 100)
        {
            // At 100% an animated strip is drawn instead. Frames are 6 px rows, selected by
            // barFrame.
            drawImageRegion(graphics, ballImage,
                    0,
                    barFrame * 6,
                    ballImage.getWidth(),
                    6,
                    gx,
                    gy);
        }
        else
        {
            // The clip cuts the full-width fill down to gaugeW.
            graphics.setClip(gx,
                                                    gy,
                                                    gaugeW,
                                                    GameConfig.mapSpriteTable[5][3]);
            drawImageRegion(graphics, drawCommandLabels,
                    GameConfig.mapSpriteTable[5][0],
                    GameConfig.mapSpriteTable[5][1],
                    GameConfig.mapSpriteTable[5][2],
                    GameConfig.mapSpriteTable[5][3],
                    gx,
                    gy);
            // Restores the full-screen clip; every later draw relies on it.
            graphics.setClip(0, 0, 240, 320);
        }

        // First item slot
        int ix = 240 - GameConfig.mapSpriteTable[1][2];
        // Both item slots are placed relative to the height of slot 8, 20 px apart vertically.
        int iy = (320 - GameConfig.mapSpriteTable[8][3])
                - 20;
        drawImageRegion(graphics, drawCommandLabels,
                GameConfig.mapSpriteTable[1][0],
                GameConfig.mapSpriteTable[1][1],
                GameConfig.mapSpriteTable[1][2],
                GameConfig.mapSpriteTable[1][3],
                ix,
                iy);

        // -1 in the first field marks an empty slot.
        if (carSprites2[0].itemQueue[0][0] != -1)
        {
            // The first slot uses the right half of the icon sheet and the second slot the left
            // half. Each sheet has 8 rows, selected by the item kind.
            drawImageRegion(graphics, arrowImage3,
                    arrowImage3.getWidth()
                    >> 1,
                    carSprites2[0].itemQueue[0][0]
                    * (arrowImage3.getHeight() / 8),
                    arrowImage3.getWidth() >> 1,
                    arrowImage3.getHeight() / 8,
                    ix + 3,
                    iy + 3);

            // The second field picks a 7x10 frame from the coin strip.
            drawImageRegion(graphics, coinImage, carSprites2[0].itemQueue[0][1] * 7,
                    0,
                    7,
                    10,
                    ix + 15,
                    iy + 15);
        }

        // Second item slot
        int ix2 = (240 - GameConfig.mapSpriteTable[8][2])
                - 25;
        iy += 20;
        drawImageRegion(graphics, drawCommandLabels,
                GameConfig.mapSpriteTable[8][0],
                GameConfig.mapSpriteTable[8][1],
                GameConfig.mapSpriteTable[8][2],
                GameConfig.mapSpriteTable[8][3],
                ix2,
                iy);

        if (carSprites2[0].itemQueue[1][0] != -1)
        {
            drawImageRegion(graphics, arrowImage3, 0,
                    carSprites2[0].itemQueue[1][0]
                    * (arrowImage3.getHeight() / 8),
                    arrowImage3.getWidth() >> 1,
                    arrowImage3.getHeight() / 8,
                    ix2 + 6,
                    iy + 6);

            drawImageRegion(graphics, coinImage, carSprites2[0].itemQueue[1][1] * 7,
                    0,
                    7,
                    10,
                    ix2 + 20,
                    iy + 20);
        }

        // --- Bottom-left gauge ----------------------------------------------
        int sy = 320 - GameConfig.mapSpriteTable[3][3];
        drawImageRegionTransformed(graphics, drawCommandLabels,
                GameConfig.mapSpriteTable[3][0],
                GameConfig.mapSpriteTable[3][1],
                GameConfig.mapSpriteTable[3][2],
                GameConfig.mapSpriteTable[3][3],
                0,
                sy,
                2);

        sy += 29;
        // The score runs 0..100 and is clipped to the same fraction of the fill width, starting at
        // x 66.
        int fillW = GameConfig.mapSpriteTable[4][2] * carSprites2[0].getScore() / 100;
        graphics.setClip(66, sy, fillW, GameConfig.mapSpriteTable[4][3]);
        drawImageRegion(graphics, drawCommandLabels,
                GameConfig.mapSpriteTable[4][0],
                GameConfig.mapSpriteTable[4][1],
                GameConfig.mapSpriteTable[4][2],
                GameConfig.mapSpriteTable[4][3],
                66,
                sy);
        // Restores the full-screen clip after the fill.
        graphics.setClip(0, 0, 240, 320);

        // At a full score the overlay alternates between the image's halves every 2 counts, and is
        // drawn with transform 1 only while blinkCounter / 2 is 2.
        if (carSprites2[0].getScore() == 100)
        {
            int flip = 0;
            if (blinkCounter
                                          / 2
                                          == 2)
            {
                flip = 1;
            }
            drawImageRegionTransformed(graphics, blinkImage,
                    0,
                    (blinkCounter
                    / 2
                    % 2) * (blinkImage
                    .getHeight()
                    >> 1),
                    blinkImage.getWidth(),
                    blinkImage.getHeight()
                    >> 1,
                    66,
                    sy
                    - 1,
                    flip);
        }

        sy += 7;

        // Speed bars, at most 10
        int bars
                = carSprites2[0].speed
                * 10 / carSprites2[0].getSpeedLimit();
        // Bar count is speed * 10 / limit, capped at 10: speed 150 with limit 200 gives 7. Bar k
        // uses rect 10 + k, centred on x 34 and bottom-aligned at sy.
        for (int k = 0; k < (bars > 10
                ? 10 : bars); k++)
        {
            drawImageRegion(graphics, drawCommandLabels,
                    GameConfig.mapSpriteTable[k
                    + 10][0],
                    GameConfig.mapSpriteTable[k
                    + 10][1],
                    GameConfig.mapSpriteTable[k
                    + 10][2],
                    GameConfig.mapSpriteTable[k
                    + 10][3],
                    34
                    - (GameConfig.mapSpriteTable[k
                    + 10][2]
                    >> 1), sy
                    - GameConfig.mapSpriteTable[k
                    + 10][3]);
        }

        drawTimer(graphics, 46, 290, carSprites2[0].speed);
        // The condition reduces to dirtyFlag && hintStep > 2. Shift binds looser than minus, so
        // the x is (240 - width) >> 1, which centres the text.
        if ((dirtyFlag == false) == false && hintStep > 2)
        {
            drawOutlinedText(GameConfig.
                    tutorialLines[1],
                    240
                    - font.
                    stringWidth(GameConfig.
                    tutorialLines[1]) >> 1,
                    290);
        }

        // blinkTimer picks the upper or lower half of the cloud image. Each half is centred on
        // screen with the same (a - b) >> 1 precedence.
        if (coins
                != 0 && blinkTimer != 2)
        {
            switch (boostLeft)
            {
                case 1:
                    drawImageRegion(graphics, cloudImage,
                            0,
                            blinkTimer
                            * (cloudImage
                            .getHeight()
                            >> 1),
                            cloudImage
                            .getWidth(),
                            cloudImage
                            .getHeight()
                            >> 1,
                            240
                            - cloudImage
                            .getWidth() >> 1,
                            320
                            - cloudImage
                            .getHeight() >> 1);
                    break;
                case 2:
                    drawImageRegionTransformed(graphics, cloudImage,
                            0,
                            blinkTimer
                            * (cloudImage
                            .getHeight()
                            >> 1),
                            cloudImage
                            .getWidth(),
                            cloudImage
                            .getHeight()
                            >> 1,
                            240
                            - cloudImage
                            .getWidth() >> 1,
                            320
                            - cloudImage
                            .getHeight() >> 1,
                            2);
                    break;
            }
        }
        // Entries 6 and 7 frame the chosen entry: one ends 25 px left of centre and the other
        // starts 25 px right of it. The chosen entry is centred.
        if (keyState != -1)
        {
            drawImageRegion(graphics, dialogImage,
                    GameConfig.itemSpriteTable[6][0],
                    GameConfig.itemSpriteTable[6][1],
                    GameConfig.itemSpriteTable[6][2],
                    GameConfig.itemSpriteTable[6][3],
                    120
                    - GameConfig.itemSpriteTable[6][2]
                    - 25,
                    320
                    - GameConfig.itemSpriteTable[6][3]
                    >> 1);

            drawImageRegion(graphics, dialogImage,
                    GameConfig.itemSpriteTable[keyState
                    - 1][0],
                    GameConfig.itemSpriteTable[keyState
                    - 1][1],
                    GameConfig.itemSpriteTable[keyState
                    - 1][2],
                    GameConfig.itemSpriteTable[keyState
                    - 1][3],
                    (240
                    - GameConfig.itemSpriteTable[keyState
                    - 1][2])
                    >> 1,
                    (320
                    - GameConfig.itemSpriteTable[keyState
                    - 1][3])
                    >> 1);

            drawImageRegion(graphics, dialogImage,
                    GameConfig.itemSpriteTable[7][0],
                    GameConfig.itemSpriteTable[7][1],
                    GameConfig.itemSpriteTable[7][2],
                    GameConfig.itemSpriteTable[7][3],
                    120 + 25,
                    (320
                    - GameConfig.itemSpriteTable[7][3])
                    >> 1);
        }

        if (carSprites2[0].isAirborne())
        {
            // 0xFFFFFF, white.
            graphics.setColor(16777215);
            // shuffleRandomA's count indexes highlightLines, so it must not exceed 12. White lines
            // are offset 50 px above the car, gray ones are not.
            for (int k = 0; k < shuffleRandomA();
                 k++)
            {
                graphics.drawLine(carSprites2[0].screenX
                        + GameConfig.
                        sprayRectTable[highlightLines[k]][
                                                                   0],
                                                         carSprites2[0].
                                                                 screenY
                                                         - 50
                                                         + GameConfig.sprayRectTable[
                                 highlightLines[k]][1],
                                                         carSprites2[0].
                                                                 screenX
                                                         + GameConfig.sprayRectTable[
                                 highlightLines[k]][2],
                                                         carSprites2[0].
                                                                 screenY
                                                         - 50
                                                         + GameConfig.sprayRectTable[
                                 highlightLines[k]][3]);
            }
            // 0xA0A0A0, gray.
            graphics.setColor(
                    10526880);
            // The count indexes hudLinesB and must not exceed 4.
            for (int k = 0; k < shuffleRandomB();
                 k++)
            {
                graphics.drawLine(carSprites2[0].screenX
                        + GameConfig.
                        paintTable[hudLinesB[k]][0],
                                                         carSprites2[0].
                                                                 screenY
                                                         + GameConfig.paintTable[
                                 hudLinesB[k]][1],
                                                         carSprites2[0].
                                                                 screenX
                                                         + GameConfig.paintTable[
                                 hudLinesB[k]][2],
                                                         carSprites2[0].
                                                                 screenY
                                                         + GameConfig.paintTable[
                                 hudLinesB[k]][3]);
            }
        }

        // Prompt text once the hint stage passes 2
        if (hintStep > 2)
        {
            // Centred like message 1 above, but 20 px higher so the two can show together.
            drawOutlinedText(GameConfig.
                                  pressKeyLabel,
                                  240
                                  - font.
                                  stringWidth(GameConfig.
                                  pressKeyLabel) >> 1,
                                  270);
        }
    }

    /*
     * Canvas that owns screen switching and the frame loop. enterState() swaps the resources held in
     * the image and table fields below, and run() paces the frames.
     */

    /**
     * Switches to screenId. It resets per-screen counters, releases the previous screen's
     * resources (except for the story continuation screens), then loads what the new screen needs,
     * calling yieldFrame() between groups of loads. Two branches recurse into enterState and
     * return, so the rest of this call is done by the inner call.
     */
    private void enterState(int screenId) {
        stopMusic();
        dirtyFlag = false;
        coins = 0;
        boostLeft = 0;
        if (titleText != null) {
            titleText = null;
        }
        if (subtitleText != null) {
            subtitleText = null;
        }
        lastScreenId = -1;
        animFrame = 0;
        System.gc();
        // The loading and back images are loaded once and never cleared in the release block, so
        // they stay across screens.
        if (loadingImage == null) {
            loadingImage = loadImage("/res/loading.png");
        }
        if (backImg == null) {
            backImg = loadImage("/res/back.png");
        }
        // The phase is set to the loading screen before anything is released or loaded. Only the
        // slide-in and stay branches replace it in this method.
        this.phase = GameConfig.SCREEN_LOADING;
        yieldFrame();
        flags = 0;
        elapsedTicks = 0;
        dirtyFlags = 0;
        bonusFlag = false;
        int mapId = 0;
        pendingScreen = 2;
        // Release the resources of the previous screen unless a story race continues
        if (screenId != GameConfig.SCREEN_STORY_RACE && screenId != GameConfig.SCREEN_STORY_TALK
                && screenId != GameConfig.SCREEN_MAP_SWITCH) {
            // The story race, story talk and map switch branches below go on using stage, game and
            // carSprites2. Clearing them here would leave those branches with no script, road or
            // racers.
            stage = null;
            GameScreen screen = this;
            carSprites2 = null;
            screen.game = null;
            System.gc();
            for (int i = 0; i < screen.effectSheets.length; i++) {
                screen.effectSheets[i] = null;
                screen.frameRects[i] = null;
                screen.frameData[i] = null;
            }
            screen.lineImage = null;
            screen.layoutRects = null;
            screen.listRects = null;
            screen.roadMoneyImage = null;
            screen.imgTitle = null;
            screen.imgBackground = null;
            screen.titleFrameImage = null;
            screen.cornerImage = null;
            screen.imgFrame = null;
            screen.menuImage = null;
            screen.drawCommandLabels = null;
            screen.cloudImage = null;
            screen.labelImage = null;
            screen.bannerImage = null;
            screen.arrowImage = null;
            screen.dialogImage = null;
            screen.gearImage = null;
            screen.chooseMenImg = null;
            screen.blinkImage = null;
            screen.fillImage = null;
            screen.bridgeImage = null;
            screen.ballImage = null;
            screen.bodyImage = null;
            screen.carAcceImg = null;
            screen.bonusImage = null;
            screen.badImg = null;
            screen.armImage = null;
            screen.carFountImg = null;
            screen.oilImage = null;
            screen.helpImage = null;
            screen.carHitImg = null;
            System.gc();
            for (int i = 0; i < screen.carIcons.length; i++) {
                screen.carIcons[i] = null;
            }
            for (int i = 0; i < screen.effectSheets.length; i++) {
                screen.effectSheets[i] = null;
            }
            for (int i = 0; i < screen.arrowImages.length; i++) {
                screen.arrowImages[i] = null;
            }
            if (screen.carImages != null) {
                for (int i = 0; i < screen.carImages.length; i++) {
                    screen.carImages[i] = null;
                }
            }
            for (int i = 0; i < screen.buttonImages.length; i++) {
                screen.buttonImages[i] = null;
            }
            for (int i = 0; i < screen.buttonImages2.length; i++) {
                screen.buttonImages2[i] = null;
            }
            screen.background = null;
            System.gc();
            screen.buttonOn = null;
            if (screen.carImages2 != null) {
                for (int i = 0; i < screen.carImages2.length; i++) {
                    screen.carImages2[i] = null;
                }
                screen.carImages2 = null;
            }
            System.gc();
            for (int i = 0; i < screen.barImages.length; i++) {
                screen.barImages[i] = null;
            }
            if (screen.headImages != null) {
                for (int i = 0; i < screen.headImages.length; i++) {
                    screen.headImages[i] = null;
                }
                screen.headImages = null;
            }
            screen.buttonSheet = null;
            screen.bombImage = null;
            screen.selectorImage = null;
            System.gc();
            screen.buttonImage = null;
            screen.selectEnemyImage = null;
            screen.nameWordImage = null;
            screen.bulletImage = null;
            System.gc();
            screen.bannerSheet = null;
            screen.checkSheet = null;
            screen.skillImage = null;
            screen.tileImage = null;
            for (int i = 0; i < screen.mapArrowImages.length; i++) {
                screen.mapArrowImages[i] = null;
            }
            screen.bigMapSelectImg = null;
            screen.digitSheet = null;
            System.gc();
            screen.cardImage = null;
            for (int i = 0; i < screen.smallMapImages.length; i++) {
                screen.smallMapImages[i] = null;
            }
            screen.arkImg = null;
            screen.arrowImage3 = null;
            screen.coinImage = null;
            screen.aimImg = null;
            for (int i = 0; i < screen.carImages3.length; i++) {
                screen.carImages3[i] = null;
            }
            screen.carSprites = null;
            screen.layoutRects = null;
            screen.listRects = null;
            screen.bannerImage2 = null;
            System.gc();
            screen.yieldFrame();
        }
        // The progress arrays achieved, alive, checkedFlags, lockProgress and lockFlags are not
        // touched by the release block, so they survive the switch.
        active = true;
        resetA((short) -1);
        if (screenId == GameConfig.SCREEN_MENU) {
            helpPage = 0;
            cornerImage = loadImage("/res/bianjiao.png");
            yieldFrame();
            drawCommandLabels = loadImage("/res/gamestart.png");
            yieldFrame();
            imgBackground = loadImage("/res/menuback.png");
            yieldFrame();
            gameMode = 0;
            finished = false;
            menuImage = loadImage("/res/menu.png");
            yieldFrame();
            cardImage = loadImage("/res/smallmap/smallmapname.png");
            yieldFrame();
            arrowImage3 = loadImage("/res/smalltool.png");
            yieldFrame();
            labelImage = loadImage("/res/moneynum.png");
            yieldFrame();
            oilImage = loadImage("/res/trun.png");
            yieldFrame();
            helpImage = loadImage("/res/help.png");
            yieldFrame();
            itemIndices = new byte[10];
            loadHighScores();
            resetItemIndices();
            // + binds tighter than >>, so this is ((320 - 2a) / b + 1) halved. For example, a = 40
            // and b = 48 give (240 / 48 + 1) >> 1 = 3.
            slideDistance = (byte) ((320 - (GameConfig.menuFrameRects[0][3] << 1)) / GameConfig.menuFrameRects[1][3] + 1 >> 1);
            baseTimer = slideDistance;
            bonusCount = 0;
            combo = 0;
            centerX = 500;
            cursorIndex = -1;
            pendingScreen = 1;
            yieldFrame();
        } else if (screenId == GameConfig.SCREEN_CAR_SHOP) {
            arrowImages[1] = loadImage("/res/otherword2.png");
            chooseMenImg = loadImage("/res/choosemen.png");
            bannerSheet = loadImage("/res/word.png");
            yieldFrame();
            buttonSheet = loadImage("/res/shop.png");
            labelImage = loadImage("/res/moneynum.png");
            yieldFrame();
            barImages[0] = loadImage("/res/attnum1.png");
            barImages[1] = loadImage("/res/attnum2.png");
            barImages[2] = loadImage("/res/attnum3.png");
            buildActiveIds();
            // shopCarIds is filled by loadShop() just above. It must hold at least one id, because
            // barMax is read from shopCarIds[0].
            carImages2 = new Image[activeIds.length];
            nameWordImage = loadImage("/res/nameword.png");
            for (int i = 0; i < carImages2.length; i++) {
                // Shop ids start at 0 while the files start at 1, so id 0 loads /res/car/1.png.
                carImages2[i] = loadImage(new StringBuffer("/res/car/").append(activeIds[i] + 1).append(".png").toString());
                yieldFrame();
            }
            itemPosition = 0;
            for (int i = 0; i < barWidths.length; i++) {
                barWidths[i] = 0;
                barValues[i] = 0;
                barMax[i] = GameConfig.carSpecTable[activeIds[0]][i];
            }
            yieldFrame();
            carCountFrom = 7;
            bestLap = 0;
            // This is the rows that fit in 310 after subtracting the three table heights and 10,
            // plus one. For example, 30, 20, 30 and a row height of 40 give (310 - 30 - 60) / 40 +
            // 1 = 6.
            nameLength = (byte) ((310 - GameConfig.engineRectTable[2][3] - (10 + GameConfig.tireRectTable[1][3] + GameConfig.engineRectTable[0][3])) / GameConfig.engineRectTable[1][3] + 1);
            yieldFrame();
        } else if (screenId == GameConfig.SCREEN_TOOL_SHOP) {
            arrowImages[1] = loadImage("/res/otherword2.png");
            yieldFrame();
            checkSheet = loadImage("/res/tool.png");
            labelImage = loadImage("/res/moneynum.png");
            buttonSheet = loadImage("/res/shop.png");
            yieldFrame();
            bannerSheet = loadImage("/res/word.png");
            selectEnemyImage = loadImage("/res/selectenemy.png");
            // No extra row is added here. With 30 and 40 this gives (228 - 30) / 40 = 4.
            nameLength = (byte) ((228 - GameConfig.engineRectTable[2][3]) / GameConfig.engineRectTable[1][3]);
            yieldFrame();
        } else if (screenId == GameConfig.SCREEN_GARAGE) {
            yieldFrame();
            brake = 0;
            arrowImages[0] = loadImage("/res/otherword1.png");
            chooseMenImg = loadImage("/res/choosemen.png");
            yieldFrame();
            checkSheet = loadImage("/res/tool.png");
            playerName = "";
            nameLen = 0;
            nameWordImage = loadImage("/res/nameword.png");
            buttonSheet = loadImage("/res/shop.png");
            yieldFrame();
            if (barImages == null) {
                barImages = new Image[3];
            }
            barImages[0] = loadImage("/res/attnum1.png");
            barImages[1] = loadImage("/res/attnum2.png");
            barImages[2] = loadImage("/res/attnum3.png");
            bannerSheet = loadImage("/res/word.png");
            yieldFrame();
            // allCarIds must hold at least carCount entries. Each stored value is used as the file
            // number as it is, without the +1 used in the car shop.
            carImages2 = new Image[carCount];
            for (int i = 0; i < carCount; i++) {
                carImages2[i] = loadImage(new StringBuffer("/res/car/").append(allCarIds[i]).append(".png").toString());
            }
            yieldFrame();
            for (int i = 0; i < barWidths.length; i++) {
                barWidths[i] = 0;
                barValues[i] = 0;
            }
            computeStats(0);
            carCountFrom = 6;
            bestLap = 0;
            bestRank = 0;
            categoryIndex = 0;
            nameLength = (byte) ((310 - GameConfig.engineRectTable[2][3] - (10 + GameConfig.tireRectTable[1][3] + GameConfig.engineRectTable[0][3])) / GameConfig.engineRectTable[1][3] + 1);
            yieldFrame();
        } else if (screenId == GameConfig.SCREEN_RACE) {
            // driver must already exist on entry. In this method it is created only by the demo
            // branch.
            driver.reset();
            levelIndex = 0;
            headImages = null;
            startTime = 0L;
            game = null;
            stage = null;
            fuelBuffer = null;
            lapTimes = null;
            gearCount = 0;
            distance = 0;
            bannerTimer = 0;
            hitCount = 0;
            lapCount = 0;
            pendingScreen = 3;
            // The default road speed is 3. Mode 2 lowers it to 1 below.
            Road.speed = 3;
            focusIndex = -1;
            yieldFrame();
            // gameMode 1 runs a TaskScript, 2 uses a stageRuleTable row, and anything else races
            // on mapNo.
            if (gameMode == 1) {
                stage = new TaskScript(currentIndex);
                selectedCar = 0;
                carSprites2 = new Racer[1];
                carSprites2[0] = new Racer((byte) 0, true, null, this, (byte) 0);
                loadCarImage(1);
                yieldFrame();
                // When currentIndex is not the newest unlocked level, the script is stepped to its
                // first race. On the newest level the race starts on the script's first map.
                if (currentIndex != coins2) {
                    // Step the task script until it reaches a race, remembering the last map
                    int step = 0;
                    // Every command before the one that returns 2 records its map id, and the last
                    // one recorded picks the map. If the first command already returns 2, mapId
                    // keeps its initial 0.
                    while (stage.runCommand(this) != 2) {
                        mapId = stage.getMapId(step);
                        step++;
                    }
                    bulletImage = loadImage(new StringBuffer("/res/map").append(mapId).append(".png").toString());
                    // Map files are numbered from 1 and Road map types from 0. For example, mapId
                    // 3 loads /res/map3.png and builds type 2.
                    game = new Road((byte) (mapId - 1), carSprites2[0], bulletImage);
                } else {
                    int firstMapId = stage.getMapId(0);
                    bulletImage = loadImage(new StringBuffer("/res/map").append(firstMapId).append(".png").toString());
                    game = new Road((byte) (firstMapId - 1), carSprites2[0], bulletImage);
                }
                game.loadMap();
                game.initMarkers();
                game.initBarriers(true);
                game.initRandomHazards();
                yieldFrame();
                // Portraits are indexed by person id and loaded only when missing. For example,
                // person 4 loads /res/half/5.png.
                for (int i = 0; i < stage.personIds.length; i++) {
                    if (carImages[stage.personIds[i]] == null) {
                        carImages[stage.personIds[i]] = loadImage(new StringBuffer("/res/half/").append(stage.personIds[i] + 1).append(".png")
                                .toString());
                    }
                }
                yieldFrame();
                carSprites = loadImage("/res/tyre.png");
            } else if (gameMode == 2) {
                Road.speed = 1;
                // Row columns used here: [2] picks the map (file [2] + 1), [0] sizes the setup,
                // [3] == 1 fills the gauge, [4] non-zero presets tool slot 1, [10] == 1 loads tool
                // effects and enables barriers, [8] == 1 loads skill art, and [12] goes to
                // initHazards.
                bulletImage = loadImage(new StringBuffer("/res/map").append(GameConfig.stageRuleTable[selectedItem2][2] + 1).append(".png").toString());
                // There is one slot per count in [0], plus slot 0, which is filled below.
                headImages = new Image[GameConfig.stageRuleTable[selectedItem2][0] + 1];
                setupLevel(GameConfig.stageRuleTable[selectedItem2][0], allCarIds[currentCar]);
                yieldFrame();
                game = new Road(GameConfig.stageRuleTable[selectedItem2][2], carSprites2[0], bulletImage);
                game.loadMap();
                game.initMarkers();
                yieldFrame();
                if (GameConfig.stageRuleTable[selectedItem2][3] == 1) {
                    driver.fill();
                }
                if (GameConfig.stageRuleTable[selectedItem2][4] != 0) {
                    carSprites2[0].itemQueue[1][0] = 7;
                    carSprites2[0].itemQueue[1][1] = 3;
                }
                yieldFrame();
                if (GameConfig.stageRuleTable[selectedItem2][10] == 1) {
                    // Index 1 is skipped, so effectSheets[1], frameRects[1] and frameData[1] stay
                    // null after this loop.
                    for (int i = 0; i < effectSheets.length; i++) {
                        if (i != 1) {
                            effectSheets[i] = loadImage(new StringBuffer("/res/tooleffect/").append(i).append(".png").toString());
                            frameRects[i] = loadShortQuads(new StringBuffer("/res/tooleffect/toolclip").append(i).append(".bin").toString());
                            frameData[i] = loadBytes3(new StringBuffer("/res/tooleffect/toolframe").append(i).append(".bin")
                                    .toString());
                        }
                    }
                    lineImage = loadImage("/res/line.png");
                    arkImg = loadImage("/res/ark.png");
                    aimImg = loadImage("/res/aim.png");
                    coinImage = loadImage("/res/toolnum.png");
                    game.initBarriers(true);
                } else {
                    game.initBarriers(false);
                }
                yieldFrame();
                if (GameConfig.stageRuleTable[selectedItem2][8] == 1) {
                    skillImage = loadImage("/res/tooleffect/skill/0.png");
                    ballImage = loadImage("/res/skillfull.png");
                    fillImage = loadImage("/res/tooleffect/skill/skill.png");
                    bridgeImage = loadImage("/res/tooleffect/skill/s1.png");
                }
                yieldFrame();
                if (GameConfig.stageRuleTable[selectedItem2][12] != 0) {
                    roadMoneyImage = loadImage("/res/roadmoney.png");
                    game.initHazards(GameConfig.stageRuleTable[selectedItem2][12]);
                } else {
                    game.initHazards(0);
                }
                for (int i = 0; i < digits.length; i++) {
                    digits[i] = 0;
                }
                carImages[0] = loadImage("/res/half/1.png");
                carSprites = loadImage("/res/tyre.png");
                bodyImage = loadImage("/res/carrise.png");
                yieldFrame();
                carAcceImg = loadImage("/res/caracce.png");
                carHitImg = loadImage("/res/carhit.png");
                bonusImage = loadImage("/res/caredge.png");
                badImg = loadImage("/res/bad.png");
                yieldFrame();
                armImage = loadImage("/res/carswerve.png");
                carFountImg = loadImage("/res/carfount.png");
                headImages[0] = loadImage("/res/headimg/1.png");
                selectedCar = 0;
                driver.type = 0;
                yieldFrame();
                gameState = 1;
            } else {
                bulletImage = loadImage(new StringBuffer("/res/map").append(mapNo + 1).append(".png").toString());
                headImages = new Image[colorIndex + 1];
                setupShuffledLevel(colorIndex, filteredCarIds[brake]);
                game = new Road(mapNo, carSprites2[0], bulletImage);
                game.loadMap();
                game.initMarkers();
                game.initBarriers(true);
                game.initRandomHazards();
                yieldFrame();
                driver.type = selectedCar;
                // As in every effect loop here, index 1 is skipped and stays null.
                for (int i = 0; i < effectSheets.length; i++) {
                    if (i != 1) {
                        effectSheets[i] = loadImage(new StringBuffer("/res/tooleffect/").append(i).append(".png").toString());
                        frameRects[i] = loadShortQuads(new StringBuffer("/res/tooleffect/toolclip").append(i).append(".bin").toString());
                        frameData[i] = loadBytes3(new StringBuffer("/res/tooleffect/toolframe").append(i).append(".bin").toString());
                    }
                }
                yieldFrame();
                lineImage = loadImage("/res/line.png");
                arkImg = loadImage("/res/ark.png");
                aimImg = loadImage("/res/aim.png");
                yieldFrame();
                coinImage = loadImage("/res/toolnum.png");
                // selectedCar still holds the chosen car here. It is reset to 0 only after the
                // head image is loaded below, while driver.type keeps the choice.
                skillImage = loadImage(new StringBuffer("/res/tooleffect/skill/").append(selectedCar).append(".png").toString());
                carImages[selectedCar] = loadImage(new StringBuffer("/res/half/").append(selectedCar + 1).append(".png").toString());
                yieldFrame();
                ballImage = loadImage("/res/skillfull.png");
                fillImage = loadImage("/res/tooleffect/skill/skill.png");
                yieldFrame();
                // Car 6 uses s6.png. Every other car n uses s(n + 1), so car 2 loads s3.png.
                if (selectedCar == 6) {
                    bridgeImage = loadImage("/res/tooleffect/skill/s6.png");
                } else {
                    bridgeImage = loadImage(new StringBuffer("/res/tooleffect/skill/s").append(selectedCar + 1).append(".png").toString());
                }
                yieldFrame();
                // Car 0 loads no skill layout files, so for it layoutRects and listRects stay null
                // from the release block.
                if (selectedCar != 0) {
                    layoutRects = loadByteQuads(new StringBuffer("/res/tooleffect/skill/").append(selectedCar).append(".bin").toString());
                    listRects = loadByteRows(new StringBuffer("/res/tooleffect/skill/data").append(selectedCar).append(".bin").toString());
                }
                roadMoneyImage = loadImage("/res/roadmoney.png");
                yieldFrame();
                carSprites = loadImage("/res/tyre.png");
                bodyImage = loadImage("/res/carrise.png");
                carAcceImg = loadImage("/res/caracce.png");
                carHitImg = loadImage("/res/carhit.png");
                yieldFrame();
                bonusImage = loadImage("/res/caredge.png");
                badImg = loadImage("/res/bad.png");
                armImage = loadImage("/res/carswerve.png");
                yieldFrame();
                carFountImg = loadImage("/res/carfount.png");
                headImages[0] = loadImage(new StringBuffer("/res/headimg/").append(selectedCar + 1).append(".png").toString());
                selectedCar = 0;
                gameState = 1;
            }
            startTime2 = 0L;
            elapsedTicks2 = 0L;
            keyState = -1;
            gearImage = loadImage("/res/loop.png");
            winImage = loadImage("/res/win.png");
            blinkImage = loadImage("/res/maxacce.png");
            arrowImage = loadImage("/res/list.png");
            dialogImage = loadImage("/res/other.png");
            yieldFrame();
            bannerImage2 = loadImage("/res/result.png");
            // The result banner starts one full image width left of x = 0, fully off screen.
            bannerX = (short) -bannerImage2.getWidth();
            bannerImage = loadImage("/res/speednum.png");
            labelImage = loadImage("/res/moneynum.png");
            yieldFrame();
            drawCommandLabels = loadImage("/res/gamestart.png");
            oilImage = loadImage("/res/trun.png");
            helpImage = loadImage("/res/help.png");
            cloudImage = loadImage("/res/showdir.png");
            numberSheet = loadImage("/res/toolword.png");
            yieldFrame();
            arrowImage3 = loadImage("/res/smalltool.png");
            tileImage = loadImage("/res/rect.png");
            cardImage = loadImage("/res/smallmap/smallmapname.png");
            yieldFrame();
            // reloadStats runs for every racer, last to first, before layoutTrack(). Both are
            // skipped when no racers were built.
            if (carSprites2 != null) {
                for (int i = carSprites2.length - 1; i >= 0; i--) {
                    carSprites2[i].reloadStats();
                }
                layoutTrack();
            }
            yieldFrame();
        } else if (screenId == GameConfig.SCREEN_TEAM) {
            brake = 0;
            chooseMenImg = loadImage("/res/choosemen.png");
            yieldFrame();
            for (int i = 0; i < carIcons.length; i++) {
                carIcons[i] = loadImage(new StringBuffer("/res/teamsign/").append(i).append(".png").toString());
            }
            yieldFrame();
            // Only the first 7 of the 13 carImages slots are filled, matching the 7
            // selectHeadImages.
            for (int i = 0; i < 7; i++) {
                carImages[i] = loadImage(new StringBuffer("/res/half/").append(i + 1).append(".png").toString());
                buttonImages[i] = loadImage(new StringBuffer("/res/headimg/").append(i + 1).append(".png").toString());
            }
            yieldFrame();
            background = loadImage("/res/clip.png");
            buttonOn = loadImage("/res/selectrect.png");
            barImages[0] = loadImage("/res/attnum1.png");
            barImages[1] = loadImage("/res/attnum2.png");
            barImages[2] = loadImage("/res/attnum3.png");
            yieldFrame();
            bombImage = loadImage("/res/selectcar.png");
            buttonImage = loadImage("/res/chooseenemy.png");
            buttonSheet = loadImage("/res/shop.png");
            yieldFrame();
            selectEnemyImage = loadImage("/res/selectenemy.png");
            nameWordImage = loadImage("/res/nameword.png");
            labelImage = loadImage("/res/moneynum.png");
            yieldFrame();
            for (int i = 0; i < smallMapImages.length; i++) {
                smallMapImages[i] = loadImage(new StringBuffer("/res/smallmap/").append(i + 1).append(".png").toString());
            }
            yieldFrame();
            cardImage = loadImage("/res/smallmap/smallmapname.png");
            for (int i = 0; i < barWidths.length; i++) {
                barWidths[i] = 0;
                barMax[i] = 0;
            }
            clutch = 0;
            startTime = 0L;
            bounceTimer = 30;
            selectedCar = 0;
            resetLayout();
            menuStep = 0;
            categoryCount = 7;
            yieldFrame();
        } else if (screenId == GameConfig.SCREEN_MAP) {
            carSprites2 = null;
            game = null;
            System.gc();
            yieldFrame();
            finished = true;
            mapArrowImages[0] = loadImage("/res/leftmap.png");
            mapArrowImages[1] = loadImage("/res/rightmap.png");
            yieldFrame();
            bigMapSelectImg = loadImage("/res/bigMapSelect.png");
            digitSheet = loadImage("/res/mapother.png");
            yieldFrame();
            // -1 means no level has been chosen yet. It defaults to the last unlocked level, never
            // below 0: unlockedLevels of 0 or 1 gives 0, and 5 gives 4.
            if (currentIndex == -1) {
                currentIndex = (byte) (coins2 - 1 < 0 ? 0 : coins2 - 1);
            }
            // The map has two views, scrollX 0 and -240. A point at x 300 is past 220 in view 0,
            // so the view shifts and the point shows at 60. The second check runs after the first
            // one and can move the view back to 0.
            if (GameConfig.pointTable[currentIndex][0] + scrollX >= 220) {
                scrollX = -240;
            }
            if (GameConfig.pointTable[currentIndex][0] + scrollX <= 20) {
                scrollX = 0;
            }
            highlightLevel = currentIndex;
            // There are 14 levels in all, with one lock entry per level still locked. The arrays
            // are built only while lockProgress is null, so the random values are not rebuilt on
            // later visits. With all 14 unlocked, both arrays stay null.
            if (lockProgress == null && coins2 < 14) {
                lockProgress = new byte[14 - coins2];
                animY = new boolean[14 - coins2];
                for (int i = 0; i < lockProgress.length; i++) {
                    lockProgress[i] = (byte) randomInRange(0, 10);
                    animY[i] = false;
                }
            }
            yieldFrame();
            menuCursor = 0;
        } else if (screenId == GameConfig.SCREEN_GUIDE) {
            yieldFrame();
            scrollOffset = 300;
            energy = 0;
            for (int i = 0; i < buttonImages2.length; i++) {
                buttonImages2[i] = loadImage(new StringBuffer("/res/gur").append(i).append(".png").toString());
            }
            yieldFrame();
            tileImage = loadImage("/res/rect.png");
            yieldFrame();
            imgBackground = loadImage("/res/menuback.png");
            yieldFrame();
        } else if (screenId == GameConfig.SCREEN_TASK) {
            yieldFrame();
            chooseMenImg = loadImage("/res/choosemen.png");
            itemTextScroll = 0;
            yieldFrame();
            buttonSheet = loadImage("/res/shop.png");
            selectorImage = loadImage("/res/taskselect.png");
            yieldFrame();
            selectedItem2 = -1;
            firstOpen = 0;
            // Find the first task that is not yet done
            int i = 0;
            // This scans the first 29 flags, so checkedFlags, which is sized on the title screen,
            // must hold at least 29. If every task is done, firstOpenTask stays 0. Otherwise it is
            // capped at 26.
            while (i < 29) {
                if (checkedFlags[i]) {
                    i++;
                    continue;
                }
                firstOpen = (byte) i;
                if (firstOpen > 26) {
                    firstOpen = 26;
                }
                break;
            }
            if (stage == null) {
                stage = new TaskScript();
            }
            // Unary minus applies before the shift, giving -(w - 26) * 2. For example, w = 100
            // gives -148. This replaces the 0 set above.
            itemTextScroll = (short) (-(GameConfig.tireRectTable[2][2] - 26) << 1);
            yieldFrame();
        } else if (screenId == GameConfig.SCREEN_TITLE) {
            carSprites2 = null;
            game = null;
            System.gc();
            yieldFrame();
            pendingScreen = 0;
            String text = "";
            // Joins all the about parts into one string, which becomes help page 3 below.
            for (int i = 0; i < GameConfig.itemDescriptions.length; i++) {
                text = new StringBuffer(String.valueOf(text)).append(GameConfig.itemDescriptions[i]).toString();
            }
            // There are four pages. helpPages fills the leading entries and page 3 is always given
            // the about text, so a fourth help page would be overwritten and a fifth would
            // overflow the array.
            helpText = new String[4][];
            for (int i = 0; i < GameConfig.helpTexts.length; i++) {
                helpText[i] = splitLines(GameConfig.helpTexts[i]);
            }
            yieldFrame();
            helpText[3] = splitLines(text);
            leftMenuImg = loadImage("/res/leftmenu.png");
            achieved = new boolean[GameConfig.partCategoryNames.length][];
            for (int i = 0; i < GameConfig.partCategoryNames.length; i++) {
                achieved[i] = new boolean[GameConfig.partCategoryNames[i].length];
            }
            // These are sized from the config tables before loadProgress() is called.
            alive = new boolean[GameConfig.carSpecTable.length - 14];
            checkedFlags = new boolean[GameConfig.stageNames.length];
            loadProgress();
            yieldFrame();
            imgTitle = loadImage("/title.png");
            titleFrameImage = loadImage("/res/titleframe.png");
            yieldFrame();
        } else if (screenId == GameConfig.SCREEN_CAR_SELECT) {
            // In task mode with a non-zero first user id, car selection is skipped. enterState
            // recurses straight into the race and this call returns. The inner call clears this
            // TaskScript in its release block and builds a new one from currentIndex.
            if (gameMode == 1) {
                stage = new TaskScript(currentIndex);
                int userId;
                if ((userId = stage.getUserId(0)) != 0) {
                    enterState(GameConfig.SCREEN_RACE);
                    return;
                }
            }
            playerName = "";
            nameLen = 0;
            currentCar = 0;
            yieldFrame();
            chooseMenImg = loadImage("/res/choosemen.png");
            yieldFrame();
            nameWordImage = loadImage("/res/nameword.png");
            buttonSheet = loadImage("/res/shop.png");
            yieldFrame();
            barImages[0] = loadImage("/res/attnum1.png");
            barImages[1] = loadImage("/res/attnum2.png");
            barImages[2] = loadImage("/res/attnum3.png");
            bannerSheet = loadImage("/res/word.png");
            yieldFrame();
            carImages2 = new Image[carCount];
            yieldFrame();
            for (int i = 0; i < carCount; i++) {
                carImages2[i] = loadImage(new StringBuffer("/res/car/").append(allCarIds[i]).append(".png").toString());
            }
            yieldFrame();
            for (int i = 0; i < barWidths.length; i++) {
                barWidths[i] = 0;
                barValues[i] = 0;
            }
            computeStats(0);
            carCountFrom = 6;
            bestLap = 0;
            bestRank = 0;
            categoryIndex = 0;
            nameLength = (byte) ((310 - GameConfig.engineRectTable[2][3] - (10 + GameConfig.tireRectTable[1][3] + GameConfig.engineRectTable[0][3])) / GameConfig.engineRectTable[1][3] + 1);
            yieldFrame();
        } else if (screenId == GameConfig.SCREEN_SLIDE_IN) {
            // Slide-in and stay set the phase directly. Stay also leaves lastScreenId unchanged,
            // since the final else excludes it.
            rainLevel = 320;
            this.phase = screenId;
        } else if (screenId == GameConfig.SCREEN_STAY) {
            this.phase = screenId;
        } else if (screenId == GameConfig.SCREEN_DEMO) {
            carImages[0] = loadImage("/res/half/1.png");
            yieldFrame();
            skillImage = loadImage("/res/tooleffect/skill/0.png");
            carImages[0] = loadImage("/res/half/1.png");
            yieldFrame();
            bridgeImage = loadImage("/res/tooleffect/skill/s1.png");
            if (driver == null) {
                driver = new ScoreGauge();
            }
            driver.type = 0;
            yieldFrame();
            // Index 1 is skipped here too and stays null.
            for (int i = 0; i < effectSheets.length; i++) {
                if (i != 1) {
                    effectSheets[i] = loadImage(new StringBuffer("/res/tooleffect/").append(i).append(".png").toString());
                    frameRects[i] = loadShortQuads(new StringBuffer("/res/tooleffect/toolclip").append(i).append(".bin").toString());
                    frameData[i] = loadBytes3(new StringBuffer("/res/tooleffect/toolframe").append(i).append(".bin").toString());
                }
            }
            yieldFrame();
            lineImage = loadImage("/res/line.png");
            arkImg = loadImage("/res/ark.png");
            aimImg = loadImage("/res/aim.png");
            coinImage = loadImage("/res/toolnum.png");
            yieldFrame();
            ballImage = loadImage("/res/skillfull.png");
            fillImage = loadImage("/res/tooleffect/skill/skill.png");
            yieldFrame();
            // The demo builds 8 racers. Racer 0 uses car 2, and the others come from row 6 of
            // unlockLevelTable, with ids of 24 and above built as 24.
            carSprites2 = new Racer[8];
            carSprites2[0] = new Racer((byte) 2, true, null, this, (byte) 16);
            loadCarImage(3);
            for (int i = 1; i < carSprites2.length; i++) {
                if (GameConfig.unlockLevelTable[6][i - 1] >= 24) {
                    carSprites2[i] = new Racer((byte) 24, false, null, this, GameConfig.unlockLevelTable[6][i - 1]);
                    loadCarImage(24);
                } else {
                    carSprites2[i] = new Racer(GameConfig.unlockLevelTable[6][i - 1], false, null, this, GameConfig.unlockLevelTable[6][i - 1]);
                    loadCarImage(GameConfig.unlockLevelTable[6][i - 1] + 1);
                }
            }
            // Opponents step back 4 segments each: 150, 146, 142, 138, then 130, 126, 122. Racers
            // 5 to 7 take an extra 4 off and use variant i + 1. That leaves segment 134 and
            // variant 5 for racer 0, which are set below.
            int segment = 150;
            for (int i = 1; i < carSprites2.length; i++) {
                if (i < 5) {
                    carSprites2[i].variant = (byte) i;
                    carSprites2[i].segment = segment;
                } else {
                    carSprites2[i].variant = (byte) (i + 1);
                    carSprites2[i].segment = segment - 4;
                }
                carSprites2[i].speed = 200;
                segment -= 4;
            }
            carSprites2[0].distance = 0;
            carSprites2[1].distance = -120;
            carSprites2[2].distance = -20;
            carSprites2[3].distance = -80;
            carSprites2[4].distance = 30;
            carSprites2[5].distance = 0;
            carSprites2[6].distance = -20;
            carSprites2[7].distance = 120;
            carSprites2[0].variant = 5;
            carSprites2[0].segment = 134;
            carSprites2[1].itemQueue[0][0] = 0;
            carSprites2[1].itemQueue[0][1] = 1;
            carSprites2[1].itemQueue[1][0] = 0;
            carSprites2[1].itemQueue[1][1] = 1;
            carSprites2[0].itemQueue[0][0] = 0;
            carSprites2[0].itemQueue[0][1] = 1;
            carSprites2[0].itemQueue[1][0] = 0;
            carSprites2[0].itemQueue[1][1] = 1;
            carSprites2[2].itemQueue[0][0] = 6;
            carSprites2[2].itemQueue[0][1] = 1;
            carSprites2[2].itemQueue[1][0] = 6;
            carSprites2[2].itemQueue[1][1] = 1;
            carSprites2[3].itemQueue[0][0] = 0;
            carSprites2[3].itemQueue[0][1] = 1;
            carSprites2[3].itemQueue[1][0] = 0;
            carSprites2[3].itemQueue[1][1] = 1;
            carSprites2[4].itemQueue[0][0] = 0;
            carSprites2[4].itemQueue[0][1] = 1;
            carSprites2[4].itemQueue[1][0] = 0;
            carSprites2[4].itemQueue[1][1] = 1;
            carSprites2[5].itemQueue[0][0] = 0;
            carSprites2[5].itemQueue[0][1] = 1;
            carSprites2[5].itemQueue[1][0] = 0;
            carSprites2[5].itemQueue[1][1] = 1;
            carSprites2[6].itemQueue[0][0] = 4;
            carSprites2[6].itemQueue[0][1] = 1;
            carSprites2[6].itemQueue[1][0] = 4;
            carSprites2[6].itemQueue[1][1] = 1;
            carSprites2[7].itemQueue[0][0] = 7;
            carSprites2[7].itemQueue[0][1] = 1;
            carSprites2[7].itemQueue[1][0] = 7;
            carSprites2[7].itemQueue[1][1] = 1;
            bulletImage = loadImage("/res/map3.png");
            Road.speed = 3;
            game = new Road((byte) 2, carSprites2[0], bulletImage);
            game.loadMap();
            game.initMarkers();
            game.initBarriers(true);
            game.initRandomHazards();
            headImages = new Image[1];
            headImages[0] = loadImage("/res/headimg/1.png");
            gearImage = loadImage("/res/loop.png");
            roadMoneyImage = loadImage("/res/roadmoney.png");
            yieldFrame();
            carSprites = loadImage("/res/tyre.png");
            bodyImage = loadImage("/res/carrise.png");
            carAcceImg = loadImage("/res/caracce.png");
            carHitImg = loadImage("/res/carhit.png");
            yieldFrame();
            bonusImage = loadImage("/res/caredge.png");
            badImg = loadImage("/res/bad.png");
            armImage = loadImage("/res/carswerve.png");
            yieldFrame();
            carFountImg = loadImage("/res/carfount.png");
            blinkImage = loadImage("/res/maxacce.png");
            arrowImage = loadImage("/res/list.png");
            yieldFrame();
            bannerImage = loadImage("/res/speednum.png");
            labelImage = loadImage("/res/moneynum.png");
            yieldFrame();
            drawCommandLabels = loadImage("/res/gamestart.png");
            cloudImage = loadImage("/res/showdir.png");
            numberSheet = loadImage("/res/toolword.png");
            yieldFrame();
            arrowImage3 = loadImage("/res/smalltool.png");
            yieldFrame();
            frameCount = 0;
            startTime = 0L;
            carSprites2[0].state = 1;
            carSprites2[0].addNitroGain(100000);
            driver.setCooldownForType();
            driver.tickCooldown(1000);
        }
        if (screenId == GameConfig.SCREEN_STORY_RACE) {
            pendingScreen = 3;
            // A previous command ending in 5 (for example 15 or 25) starts the race in state 3,
            // placed 300 before the end of the path on lap 3.
            if (stage.getPreviousCommand() % 10 == 5) {
                bonusFlag = true;
            }
            elapsedTicks = 1;
            yieldFrame();
            // The talk portraits are dropped before the race art is loaded.
            if (carImages != null) {
                for (int i = 0; i < carImages.length; i++) {
                    carImages[i] = null;
                }
            }
            System.gc();
            bodyImage = loadImage("/res/carrise.png");
            carAcceImg = loadImage("/res/caracce.png");
            bonusImage = loadImage("/res/caredge.png");
            yieldFrame();
            badImg = loadImage("/res/bad.png");
            armImage = loadImage("/res/carswerve.png");
            yieldFrame();
            carFountImg = loadImage("/res/carfount.png");
            carHitImg = loadImage("/res/carhit.png");
            yieldFrame();
            // Index 1 is skipped and stays null.
            for (int i = 0; i < effectSheets.length; i++) {
                if (i != 1) {
                    effectSheets[i] = loadImage(new StringBuffer("/res/tooleffect/").append(i).append(".png").toString());
                    frameRects[i] = loadShortQuads(new StringBuffer("/res/tooleffect/toolclip").append(i).append(".bin").toString());
                    frameData[i] = loadBytes3(new StringBuffer("/res/tooleffect/toolframe").append(i).append(".bin").toString());
                }
            }
            yieldFrame();
            lineImage = loadImage("/res/line.png");
            arkImg = loadImage("/res/ark.png");
            aimImg = loadImage("/res/aim.png");
            yieldFrame();
            winImage = loadImage("/res/win.png");
            roadMoneyImage = loadImage("/res/roadmoney.png");
            coinImage = loadImage("/res/toolnum.png");
            yieldFrame();
            game.initBarriers(true);
            // Task 0 races with car 1's skill set and driver type 1. Every other task uses car 0,
            // which has no layout data.
            if (stage.taskIndex == 0) {
                skillImage = loadImage("/res/tooleffect/skill/1.png");
                layoutRects = loadByteQuads("/res/tooleffect/skill/1.bin");
                listRects = loadByteRows("/res/tooleffect/skill/data1.bin");
                carImages[1] = loadImage("/res/half/2.png");
                bridgeImage = loadImage("/res/tooleffect/skill/s2.png");
                driver.type = 1;
            } else {
                layoutRects = null;
                skillImage = loadImage("/res/tooleffect/skill/0.png");
                carImages[0] = loadImage("/res/half/1.png");
                bridgeImage = loadImage("/res/tooleffect/skill/s1.png");
                driver.type = 0;
            }
            yieldFrame();
            ballImage = loadImage("/res/skillfull.png");
            yieldFrame();
            fillImage = loadImage("/res/tooleffect/skill/skill.png");
            yieldFrame();
            // This is recorded as SCREEN_RACE rather than as the story screen id.
            lastScreenId = GameConfig.SCREEN_RACE;
            if (bonusFlag) {
                gameState = 3;
                carSprites2[0].segment = game.getPathLength() - 300;
                carSprites2[0].lap = 3;
            } else {
                gameState = 1;
            }
        } else if (screenId == GameConfig.SCREEN_STORY_TALK) {
            pendingScreen = 3;
            // On the newest unlocked level the script is not stepped here. Otherwise it runs until
            // a command returns 2 or 1. A result of 1 switches to the map screen instead, and this
            // call returns without loading any talk resources.
            if (currentIndex != coins2) {
                int result;
                // Run the task script until it waits for a race (2) or ends (1)
                while ((result = stage.runCommand(this)) != 2 && result != 1) {}
                if (result == 1) {
                    enterState(GameConfig.SCREEN_MAP);
                    return;
                }
            }
            elapsedTicks = 2;
            // The race images and tool effect tables are dropped before the portraits for the
            // script's persons are loaded.
            bodyImage = null;
            carAcceImg = null;
            bonusImage = null;
            badImg = null;
            armImage = null;
            carFountImg = null;
            carHitImg = null;
            roadMoneyImage = null;
            yieldFrame();
            for (int i = 0; i < effectSheets.length; i++) {
                effectSheets[i] = null;
                frameRects[i] = null;
                frameData[i] = null;
            }
            lineImage = null;
            arkImg = null;
            aimImg = null;
            coinImage = null;
            skillImage = null;
            ballImage = null;
            layoutRects = null;
            bridgeImage = null;
            winImage = null;
            fillImage = null;
            yieldFrame();
            System.gc();
            for (int i = 0; i < stage.personIds.length; i++) {
                if (carImages[stage.personIds[i]] == null) {
                    carImages[stage.personIds[i]] = loadImage(new StringBuffer("/res/half/").append(stage.personIds[i] + 1).append(".png").toString());
                }
                yieldFrame();
            }
            yieldFrame();
            // The talk screen is also recorded as SCREEN_RACE.
            lastScreenId = GameConfig.SCREEN_RACE;
            yieldFrame();
        } else if (screenId == GameConfig.SCREEN_MAP_SWITCH) {
            yieldFrame();
            // The field drops the old map image before the new one is loaded.
            bulletImage = null;
            bulletImage = loadImage(new StringBuffer("/res/map").append(mapNumber).append(".png").toString());
            // mapNumber is one-based here, so mapNumber 4 loads /res/map4.png and sets map type 3.
            game.setMapType((byte) (mapNumber - 1), bulletImage);
            yieldFrame();
            game.loadMap();
            game.initMarkers();
            yieldFrame();
            lastScreenId = GameConfig.SCREEN_RACE;
        } else if (screenId != GameConfig.SCREEN_STAY) {
            lastScreenId = screenId;
        }
        keyFlags = 0;
    }

    /**
     * The frame loop never exits. Each pass calls yieldFrame() once and is paced to at most one
     * pass per 100 ms.
     */
    public final void run() {
        long now = 0L;
        while (true) {
            long start = System.currentTimeMillis();
            yieldFrame();
            long usedMemory;
            // A collection is forced once the used heap passes 700000 bytes.
            if ((usedMemory = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) > 700000L) {
                System.gc();
            }
            now = System.currentTimeMillis();
            int elapsed = (int) (now - start);
            // Run at most one frame per 100 ms
            try {
                // A pass that took 30 ms sleeps for 70 ms. A pass of 100 ms or more does not sleep
                // at all. An interrupt only cuts the sleep short, and the loop goes on.
                if (elapsed < 100) {
                    Thread.sleep(100 - elapsed);
                }
            } catch (InterruptedException ignored) {}
        }
    }

    /*
     * Game canvas. Each yieldFrame call handles input, steps the overlay animations, runs the current
     * phase's logic, then paints.
     */

    /**
     * Order per frame: reactivation check, timed logo phase, or overlay handling followed by
     * per-phase logic. Repaint always runs last.
     */
    private void yieldFrame() {
        if (!shown) {
            // While inactive only bit 0x100 reactivates. All other key bits are dropped.
            if ((keyFlags & 0x100) == 256) {
                shown = true;
                if (debugMode) {
                    resumeMusic();
                }
            }
            keyFlags = 0;
        } else if (phase == 0) {
            // Every 3000 ms the next logo is tried. Once loadLogo returns false, the sound prompt
            // follows.
            frameDelta = (int) (System.currentTimeMillis() - startTime);
            if (frameDelta > 3000) {
                startTime = System.currentTimeMillis();
                tilt++;
                if (!loadLogo()) {
                    tilt = 0;
                    keyFlags = 0;
                    enterState(GameConfig.SCREEN_STAY);
                }
            }
        } else {
            // Labelled so the story-script branch can stop overlay handling with "break update".
            // The per-phase dispatch and the repaint below still run after such a break.
            update:
            if (dirtyFlags != 0) {
                // menu / dialog input
                menuInput:
                if ((dirtyFlags & 4) == 4) {
                    boolean finished = false;
                    // && binds tighter than ||, so screen 26 gets the back label only once its
                    // 1000 ms key lock has ended (dialogStart == 0).
                    if ((screenMode == 6 || screenMode == 15 || screenMode == 26 && dialogStart == 0L
                            || screenMode == 1 || screenMode == 3)
                            && subtitleText != GameConfig.backLabel) {
                        subtitleText = GameConfig.backLabel;
                    }
                    if (screenMode != 26 && screenMode != 15 && titleText != GameConfig.confirmLabel) {
                        titleText = GameConfig.confirmLabel;
                    }
                    handlePointerInput();
                    int menuCount = menuItems == null ? 0 : menuItems.length;
                    // cols != boardCols means the dialog box is still growing under flag 0x200.
                    // Until it reaches full size, keys are discarded and both soft labels are
                    // hidden.
                    if (cols != boardCols) {
                        keyFlags = 0;
                        titleText = null;
                        subtitleText = null;
                    }
                    // No key input while the reward is still being counted into the score.
                    if (screenMode == 20 && bet != 0) {
                        keyFlags = 0;
                    }
                    // Screen 26 skips the grow-in: it snaps to full size at once. For 1000 ms
                    // after dialogStart all keys are dropped. Clearing dialogStart afterwards also
                    // re-enables the back label above.
                    if (screenMode == 26) {
                        boardCols = cols;
                        boardRows = rows;
                        if (dialogStart != 0L) {
                            keyFlags = 0;
                            if (System.currentTimeMillis() - dialogStart > 1000L) {
                                dialogStart = 0L;
                            }
                        }
                    }
                    // count the reward into the score step by step
                    if (cols == boardCols && screenMode == 20 && bet != 0) {
                        changeScore(bet - bestTime >= 0 ? bestTime : bet);
                        bet -= bestTime;
                        if (bet < 0) {
                            bet = 0;
                        }
                        if (bet != 0) {
                            keyFlags = 0;
                        }
                    }
                    // Bits 0x100 and 0x10 both take the confirm branch below. Otherwise one move
                    // is taken per frame, in the priority 0x200, 4, 1, 8, 2.
                    if ((keyFlags & 0x100) != 256 && (keyFlags & 0x10) != 16) {
                        if ((keyFlags & 0x200) == 512) {
                            if (subtitleText != null) {
                                // XOR is used as a clear here: bit 4 is known to be set inside
                                // this block.
                                dirtyFlags ^= 4;
                            }
                            // On the result screen, back progresses as confirm does, except
                            // challenges show dialog 25 instead of returning to the list.
                            if (screenMode == 20) {
                                if (gameMode == 1) {
                                    // coins2 is the next task to clear. It advances only when the
                                    // task just played equals it, so replays never move progress.
                                    // Reaching 14 shows the ending instead of mission select.
                                    if (coins2 == stage.taskIndex) {
                                        coins2++;
                                        saveProgress();
                                        if (coins2 == 14) {
                                            enterState(GameConfig.SCREEN_SLIDE_IN);
                                            finished = true;
                                        }
                                    }
                                    if (!finished) {
                                        enterState(GameConfig.SCREEN_MAP);
                                    }
                                } else if (gameMode == 2) {
                                    // selectedItem2 indexes checkedFlags. Marking and saving
                                    // happen only on the first clear of a challenge.
                                    if (!checkedFlags[selectedItem2]) {
                                        checkedFlags[selectedItem2] = true;
                                        saveProgress();
                                    }
                                    setDialog(25, GameConfig.resultTexts[0] + GameConfig.retryPrompt[0]);
                                } else {
                                    saveProgress();
                                    setDialog(24, null);
                                }
                            }
                        } else if ((keyFlags & 4) == 4) {
                            if (screenMode == 5) {
                                // Column wraps 0..3 and restarts scrolling at the top.
                                hoverRow--;
                                if (hoverRow < 0) {
                                    hoverRow = 3;
                                }
                                scrollIndex = 0;
                            }
                            if (screenMode == 2) {
                                // Help pages wrap 0..5.
                                helpPage--;
                                if (helpPage < 0) {
                                    helpPage = 5;
                                }
                            }
                        } else if ((keyFlags & 1) == 1) {
                            if (menuCount != 0) {
                                selectedItem--;
                                if (selectedItem < 0) {
                                    selectedItem = menuCount - 1;
                                }
                            }
                            // On screen 4 both up and down toggle debugMode and flush or save the
                            // store to match.
                            if (screenMode == 4) {
                                debugMode = !debugMode;
                                if (!debugMode) {
                                    stopMusic();
                                } else {
                                    resumeMusic();
                                }
                            }
                            if (screenMode == 5) {
                                scrollIndex--;
                                if (scrollIndex < 0) {
                                    scrollIndex = 0;
                                }
                            }
                        } else if ((keyFlags & 8) == 8) {
                            if (screenMode == 5) {
                                hoverRow++;
                                if (hoverRow > 3) {
                                    hoverRow = 0;
                                }
                                scrollIndex = 0;
                            }
                            if (screenMode == 2) {
                                helpPage++;
                                if (helpPage > 5) {
                                    helpPage = 0;
                                }
                            }
                        } else if ((keyFlags & 2) == 2) {
                            if (menuCount != 0) {
                                selectedItem++;
                                if (selectedItem >= menuCount) {
                                    selectedItem = 0;
                                }
                            }
                            if (screenMode == 4) {
                                debugMode = !debugMode;
                                if (!debugMode) {
                                    stopMusic();
                                } else {
                                    resumeMusic();
                                }
                            }
                            if (screenMode == 5) {
                                // lineHeight 17 gives 10 visible lines. Scrolling stops when the
                                // last line is on screen.
                                int visibleLines = 186 / (lineHeight + 1);
                                scrollIndex++;
                                if (scrollIndex + visibleLines >= helpText[hoverRow].length) {
                                    scrollIndex = (byte) Math.max(0, helpText[hoverRow].length - visibleLines);
                                }
                            }
                        }
                    } else {
                        if (titleText == null) {
                            // Confirm with no left label leaves the menu block early. It skips the
                            // blink step and the keyFlags reset at its end, so the key bits
                            // survive into the rest of this frame.
                            break menuInput;
                        }
                        // Screen 26 stays open on confirm.
                        if (screenMode != 26) {
                            dirtyFlags ^= 4;
                        }
                        if (phase == GameConfig.SCREEN_RACE
                                && (screenMode == 4 || screenMode == 5 || screenMode == 5 || screenMode == 28 && selectedItem != 0)) {
                            setDialog(21, null);
                        }
                        if (screenMode == 7) {
                            if (selectedItem == 0) {
                                phase = GameConfig.SCREEN_EXIT;
                            }
                        } else if (screenMode == 3) {
                            switch (selectedItem) {
                                case 0:
                                    enterState(GameConfig.SCREEN_CAR_SHOP);
                                    break;
                                case 1:
                                    enterState(GameConfig.SCREEN_TOOL_SHOP);
                                    break;
                                case 2:
                                    enterState(GameConfig.SCREEN_GARAGE);
                                    break;
                                default:
                                    break;
                            }
                        } else if (screenMode != 13) {
                            if (screenMode == 10) {
                                switch (selectedItem) {
                                    case 0:
                                        enterState(GameConfig.SCREEN_RACE);
                                        break;
                                    case 1:
                                        midlet.quit();
                                        break;
                                    default:
                                        break;
                                }
                            } else if (screenMode == 11) {
                                switch (selectedItem) {
                                    case 0:
                                        gameMode = 1;
                                        // A task other than the current one may be replayed only
                                        // if its command table has some entry above 9. Otherwise a
                                        // message is shown and the script is not entered.
                                        if (currentIndex != coins2) {
                                            boolean flag = false;
                                            for (int i = 0; i < TaskScript.commandTable[currentIndex].length; i++) {
                                                if (TaskScript.commandTable[currentIndex][i] > 9) {
                                                    flag = true;
                                                    break;
                                                }
                                            }
                                            if (!flag) {
                                                setDialog(15, GameConfig.cannotReenterMessage);
                                                break;
                                            }
                                            enterState(GameConfig.SCREEN_CAR_SELECT);
                                            break;
                                        }
                                        enterState(GameConfig.SCREEN_CAR_SELECT);
                                        break;
                                    case 1:
                                        gameMode = 2;
                                        enterState(GameConfig.SCREEN_TASK);
                                        break;
                                    case 2:
                                        enterState(GameConfig.SCREEN_TOOL_SHOP);
                                        break;
                                    case 3:
                                        enterState(GameConfig.SCREEN_GARAGE);
                                        break;
                                    default:
                                        break;
                                }
                            } else if (screenMode == 18) {
                                if (selectedItem == 0) {
                                    // fit the chosen part to every car
                                    int owned = 0;
                                    for (int i = 0; i < achieved[categoryIndex].length; i++) {
                                        if (achieved[categoryIndex][i]) {
                                            if (itemIndex == owned) {
                                                // Writes the part into every car's row. There is no
                                                // break, so the scan goes on past the match.
                                                for (int j = 0; j < carCount; j++) {
                                                    entryRows[j][categoryIndex] = (byte) i;
                                                    computeStats(brake);
                                                }
                                            }
                                            owned++;
                                        }
                                    }
                                    for (int i = 0; i < barWidths.length; i++) {
                                        // Scales a 0..999 stat to pixels of the bar image: barMax
                                        // 500 with an 80 px bar gives 40 px.
                                        barWidths[i] = barMax[i] * barImages[0].getWidth() / 999;
                                    }
                                    saveProgress();
                                    setDialog(15, GameConfig.replaceAllSuccessMessage);
                                } else {
                                    // fit the chosen part to the current car only
                                    int owned = 0;
                                    for (int i = 0; i < achieved[categoryIndex].length; i++) {
                                        if (achieved[categoryIndex][i]) {
                                            if (itemIndex == owned) {
                                                entryRows[brake][categoryIndex] = (byte) i;
                                                computeStats(brake);
                                                break;
                                            }
                                            owned++;
                                        }
                                    }
                                    for (int i = 0; i < barWidths.length; i++) {
                                        barWidths[i] = barMax[i] * barImages[0].getWidth() / 999;
                                    }
                                    saveProgress();
                                    setDialog(15, GameConfig.replaceSuccessMessage);
                                }
                                // Clears barValues after a fit, in both the all-cars and
                                // current-car cases.
                                for (int i = 0; i < barValues.length; i++) {
                                    barValues[i] = 0;
                                }
                            } else if (screenMode == 20) {
                                if (gameMode == 1) {
                                    if (coins2 == stage.taskIndex) {
                                        coins2++;
                                        saveProgress();
                                        if (coins2 == 14) {
                                            enterState(GameConfig.SCREEN_SLIDE_IN);
                                            finished = true;
                                        }
                                    }
                                    if (!finished) {
                                        enterState(GameConfig.SCREEN_MAP);
                                    }
                                } else if (gameMode == 2) {
                                    if (!checkedFlags[selectedItem2]) {
                                        checkedFlags[selectedItem2] = true;
                                        saveProgress();
                                    }
                                    enterState(GameConfig.SCREEN_TASK);
                                } else {
                                    saveProgress();
                                    setDialog(24, null);
                                }
                            } else if (screenMode == 21) {
                                if (selectedItem == 1) {
                                    setDialog(5, null);
                                } else if (selectedItem == 2) {
                                    setDialog(4, null);
                                } else if (selectedItem == 3) {
                                    setDialog(28, null);
                                }
                            } else if (screenMode == 22) {
                                if (selectedItem == 0) {
                                    if (phase == GameConfig.SCREEN_TOOL_SHOP) {
                                        // The price is taken from the score before the part is
                                        // marked owned, and both are saved together.
                                        changeScore(-GameConfig.priceTierTable[inputMode][caret]);
                                        achieved[inputMode][caret] = true;
                                        saveProgress();
                                        setDialog(15, GameConfig.purchaseSuccessMessage);
                                    } else {
                                        // shopCarIds hold 0-based car indices, as used by alive[].
                                        // addEntry takes the 1-based id, the same scheme as
                                        // allCarIds.
                                        changeScore(-GameConfig.unlockPriceTable[activeIds[itemPosition]]);
                                        addEntry((byte) (activeIds[itemPosition] + 1));
                                        alive[activeIds[itemPosition]] = true;
                                        saveProgress();
                                        setDialog(15, GameConfig.purchaseSuccessMessage);
                                    }
                                }
                            } else if (screenMode == 23) {
                                if (selectedItem == 0) {
                                    // -1 marks an empty part slot, the same value a new game fills
                                    // entryRows with.
                                    entryRows[brake][categoryIndex] = -1;
                                    computeStats(brake);
                                    saveProgress();
                                }
                            } else if (screenMode == 24) {
                                switch (selectedItem) {
                                    case 0:
                                        resetRace();
                                        break;
                                    case 1:
                                        enterState(GameConfig.SCREEN_TEAM);
                                        break;
                                    case 2:
                                        enterState(GameConfig.SCREEN_MENU);
                                        break;
                                    default:
                                        break;
                                }
                            } else if (screenMode == 25) {
                                if (selectedItem == 0) {
                                    resetRace();
                                } else {
                                    enterState(GameConfig.SCREEN_MAP);
                                }
                            } else if (screenMode == 2) {
                                if (phase == GameConfig.SCREEN_RACE) {
                                    beginRound();
                                }
                            } else if (screenMode == 27) {
                                if (selectedItem == 0) {
                                    enterState(GameConfig.SCREEN_MENU);
                                }
                            } else if (screenMode == 28) {
                                if (selectedItem == 0) {
                                    if (gameMode == 0) {
                                        enterState(GameConfig.SCREEN_MENU);
                                    } else {
                                        enterState(GameConfig.SCREEN_MAP);
                                    }
                                }
                            } else if (screenMode == 1) {
                                if (selectedItem == 0) {
                                    if (hasSave) {
                                        enterState(GameConfig.SCREEN_MAP);
                                    } else {
                                        enterState(GameConfig.SCREEN_GUIDE);
                                    }
                                } else {
                                    setDialog(29, null);
                                    keyFlags = 0;
                                }
                            } else if (screenMode == 29 && selectedItem == 0) {
                                // start a new game: clear all progress
                                for (int i = 0; i < highScores.length; i++) {
                                    for (int j = 0; j < highScores[i].length; j++) {
                                        highScores[i][j] = -1;
                                        labels[i][j] = "";
                                    }
                                }
                                saveHighScores();
                                storyStarted = false;
                                for (int i = 0; i < achieved.length; i++) {
                                    for (int j = 0; j < achieved[i].length; j++) {
                                        achieved[i][j] = false;
                                    }
                                }
                                // Starts at 1 because index 0 is set true just below along with
                                // the other starting cars.
                                for (int i = 1; i < alive.length; i++) {
                                    alive[i] = false;
                                }
                                // The starting cars are alive indices 0, 4, 7, 10, 13 and 16.
                                // allCarIds below stores the same cars as index + 1 (1, 5, 8, 11,
                                // 14, 17).
                                alive[0] = true;
                                alive[4] = true;
                                alive[7] = true;
                                alive[10] = true;
                                alive[13] = true;
                                alive[16] = true;
                                for (int i = 0; i < checkedFlags.length; i++) {
                                    checkedFlags[i] = false;
                                }
                                carCount = 6;
                                allCarIds = new byte[carCount];
                                allCarIds[0] = 1;
                                allCarIds[1] = 5;
                                allCarIds[2] = 8;
                                allCarIds[3] = 11;
                                allCarIds[4] = 14;
                                allCarIds[5] = 17;
                                // One row per owned car with 7 part categories. All are set to -1,
                                // so a new game starts with no parts fitted.
                                entryRows = new byte[carCount][7];
                                for (int i = 0; i < 7; i++) {
                                    for (int j = 0; j < carCount; j++) {
                                        entryRows[j][i] = -1;
                                    }
                                }
                                coins2 = 0;
                                cloudOffset = 0;
                                for (int i = 0; i < 8; i++) {
                                    keyDown[i] = false;
                                }
                                for (int i = 0; i < dirKeys.length; i++) {
                                    dirKeys[i] = false;
                                }
                                hasSave = false;
                                saveProgress();
                                enterState(GameConfig.SCREEN_GUIDE);
                            }
                        }
                    }
                    // blinkCounter cycles 0..3, once per handled menu frame.
                    buttonSpacing++;
                    if (buttonSpacing > 3) {
                        buttonSpacing = 0;
                    }
                    keyFlags = 0;
                }
                // Each bit of flags drives a counter that is -1 while idle. The counter steps once
                // per frame through its cases. On reaching its limit the counter returns to -1 and
                // the bit is cleared by XOR.
                if ((dirtyFlags & 1) == 1) {
                    // step the running animations
                    if (titleText != null) {
                        titleText = null;
                    }
                    if (subtitleText != null) {
                        subtitleText = null;
                    }
                    if ((flags & 1) == 1) {
                        // Steps once through the 4 lane offsets, then stops.
                        ghostIndex++;
                        if (ghostIndex >= laneOffsets.length) {
                            ghostIndex = -1;
                            flags ^= 1;
                        }
                    }
                    if ((flags & 2) == 2) {
                        phaseB++;
                        // keyLeft serves as the frame count for bit 2. At 9 it runs cases 0..8.
                        if (phaseB >= keyLeft) {
                            phaseB = -1;
                            flags ^= 2;
                        } else {
                            switch (phaseB) {
                                case 0:
                                    // Unary minus applies before the shift, so the result rounds
                                    // toward negative infinity: height 40 gives -20, height 41
                                    // gives -21.
                                    offsetX2 = (short) (-GameConfig.tireRectTable[0][3] >> 1);
                                    keyLocked = false;
                                    clipH = GameConfig.tireRectTable[5][3];
                                    break;
                                case 1:
                                    offsetX2 = 0;
                                    break;
                                case 2:
                                    offsetX2 = 6;
                                    break;
                                case 3:
                                    offsetX2 = 4;
                                    break;
                                case 4:
                                    offsetX2 = 2;
                                    break;
                                case 5:
                                    offsetX2 = 0;
                                    break;
                                case 6:
                                    keyLocked = !keyLocked;
                                    // Steps the height down to two thirds, one third, then 0: 30
                                    // gives 20, 10, 0. keyLocked toggles on each of these three
                                    // frames, starting from false in case 0, so it ends true.
                                    clipH = (short) ((GameConfig.tireRectTable[5][3] << 1) / 3);
                                    break;
                                case 7:
                                    keyLocked = !keyLocked;
                                    clipH = (short) (GameConfig.tireRectTable[5][3] / 3);
                                    break;
                                case 8:
                                    keyLocked = !keyLocked;
                                    clipH = 0;
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    if ((flags & 4) == 4) {
                        markerA++;
                        // keyRight serves as the frame count for bit 4. At 13 it runs cases 0..12.
                        if (markerA >= keyRight) {
                            markerA = -1;
                            flags ^= 4;
                        } else {
                            switch (markerA) {
                                case 0:
                                    // The header slides in from its own width off the left edge,
                                    // and the list slides in from x = 240. Both settle with a 2 px
                                    // bounce.
                                    headerX = (short) -GameConfig.tireRectTable[1][2];
                                    listX = 240;
                                    listY = 0;
                                    badgeIndex = -1;
                                    carBadgeIndex = -1;
                                    previewX = 240;
                                    break;
                                case 1:
                                    headerX = (short) (-GameConfig.tireRectTable[1][2] >> 1);
                                    listX = (short) (240 - (GameConfig.tireRectTable[2][2] >> 1));
                                    break;
                                case 2:
                                    headerX = 0;
                                    listX = (short) (240 - GameConfig.tireRectTable[2][2]);
                                    badgeIndex = 0;
                                    break;
                                case 3:
                                    headerX = -2;
                                    listX = (short) (240 - GameConfig.tireRectTable[2][2] + 2);
                                    badgeIndex = 1;
                                    break;
                                case 4:
                                    headerX = 0;
                                    listX = (short) (240 - GameConfig.tireRectTable[2][2]);
                                    badgeIndex = -1;
                                    break;
                                case 5:
                                    headerX = -2;
                                    listX = (short) (240 - GameConfig.tireRectTable[2][2] + 2);
                                    break;
                                case 6:
                                    headerX = 0;
                                    listX = (short) (240 - GameConfig.tireRectTable[2][2]);
                                    carBadgeIndex = 0;
                                    break;
                                case 7:
                                    carBadgeIndex = 1;
                                    listY = (short) (GameConfig.tireRectTable[2][3] >> 1);
                                    break;
                                case 8:
                                    carBadgeIndex = 2;
                                    listY = GameConfig.tireRectTable[2][3];
                                    break;
                                case 9:
                                    carBadgeIndex = -1;
                                    listY = (short) (GameConfig.tireRectTable[2][3] - 2);
                                    break;
                                case 10:
                                    listY = GameConfig.tireRectTable[2][3];
                                    break;
                                case 11:
                                    listY = (short) (GameConfig.tireRectTable[2][3] - 2);
                                    break;
                                case 12:
                                    listY = GameConfig.tireRectTable[2][3];
                                    // At its last frame this animation starts bit 0x10, the stat
                                    // bar and preview slide.
                                    addFlags((short) 16);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    if ((flags & 0x10) == 16) {
                        markerC++;
                        // menuSlideFrames 12 runs cases 0..11.
                        if (markerC >= menuSlideFrames) {
                            markerC = -1;
                            flags ^= 0x10;
                        } else {
                            switch (markerC) {
                                case 0:
                                    flagIndex = -1;
                                    previewX = 240;
                                    break;
                                case 1:
                                    flagIndex = 0;
                                    for (int i = 0; i < barWidths.length; i++) {
                                        // Moves each bar toward its scaled target in steps 1 to 5
                                        // of 5 over frames 1..5.
                                        barWidths[i] = interpolate(barWidths[i], barMax[i] * barImages[0].getWidth() / 999, 5, 1);
                                    }
                                    break;
                                case 2:
                                    flagIndex = 1;
                                    for (int i = 0; i < barWidths.length; i++) {
                                        barWidths[i] = interpolate(barWidths[i], barMax[i] * barImages[0].getWidth() / 999, 5, 2);
                                    }
                                    break;
                                case 3:
                                    flagIndex = 3;
                                    for (int i = 0; i < barWidths.length; i++) {
                                        barWidths[i] = interpolate(barWidths[i], barMax[i] * barImages[0].getWidth() / 999, 5, 3);
                                    }
                                    break;
                                case 4:
                                    flagIndex = 2;
                                    for (int i = 0; i < barWidths.length; i++) {
                                        barWidths[i] = interpolate(barWidths[i], barMax[i] * barImages[0].getWidth() / 999, 5, 4);
                                    }
                                    break;
                                case 5:
                                    flagIndex = 1;
                                    for (int i = 0; i < barWidths.length; i++) {
                                        barWidths[i] = interpolate(barWidths[i], barMax[i] * barImages[0].getWidth() / 999, 5, 5);
                                    }
                                    break;
                                case 6:
                                    flagIndex = 3;
                                    break;
                                case 7:
                                    flagIndex = 3;
                                    previewX = 235;
                                    break;
                                case 8:
                                    flagIndex = -1;
                                    // The car preview is right-aligned at x = 240 and settles with
                                    // a 2 px bounce.
                                    previewX = (short) (240 - carImages2[brake].getWidth() - 2);
                                    break;
                                case 9:
                                    previewX = (short) (240 - carImages2[brake].getWidth());
                                    break;
                                case 10:
                                    previewX = (short) (240 - carImages2[brake].getWidth() - 2);
                                    break;
                                case 11:
                                    previewX = (short) (240 - carImages2[brake].getWidth());
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    if ((flags & 8) == 8) {
                        markerB++;
                        // keyFire serves as the frame count for bit 8. At 15 it runs cases 0..14.
                        if (markerB >= keyFire) {
                            markerB = -1;
                            flags ^= 8;
                        } else {
                            switch (markerB) {
                                case 0:
                                    footerY = 320;
                                    keyMenu = 0;
                                    indicatorHeight = 0;
                                    footerX = 240;
                                    break;
                                case 1:
                                    // The car image rises from y = 320 by a third, overshoots 2
                                    // px, then settles flush. A 90 px image gives 290, 232, 230,
                                    // 232, 230.
                                    footerY = (short) (320 - carImages[selectedCar].getHeight() / 3);
                                    break;
                                case 2:
                                    footerY = (short) (320 - carImages[selectedCar].getHeight() + 2);
                                    footerX = (short) (240 - GameConfig.tireRectTable[8][2] - GameConfig.tireRectTable[12][2]);
                                    break;
                                case 3:
                                    footerY = (short) (320 - carImages[selectedCar].getHeight());
                                    footerX = (short) (240 - GameConfig.tireRectTable[8][2] - GameConfig.tireRectTable[12][2] + 2);
                                    break;
                                case 4:
                                    footerY = (short) (320 - carImages[selectedCar].getHeight() + 2);
                                    break;
                                case 5:
                                    footerY = (short) (320 - carImages[selectedCar].getHeight());
                                    footerX = (short) (240 - GameConfig.tireRectTable[8][2] - GameConfig.tireRectTable[12][2] + 2);
                                    break;
                                case 6:
                                    footerY = (short) (320 - carImages[selectedCar].getHeight() + 2);
                                    footerX = (short) (240 - GameConfig.tireRectTable[9][2] - GameConfig.tireRectTable[12][2]);
                                    keyMenu = 1;
                                    break;
                                case 7:
                                    footerY = (short) (320 - carImages[selectedCar].getHeight());
                                    footerX = (short) (240 - GameConfig.tireRectTable[10][2] - GameConfig.tireRectTable[12][2]);
                                    keyMenu = 2;
                                    break;
                                case 8:
                                    footerX = (short) (240 - GameConfig.tireRectTable[11][2] - GameConfig.tireRectTable[12][2]);
                                    keyMenu = 3;
                                    break;
                                case 9:
                                    footerX = (short) (240 - GameConfig.tireRectTable[10][2] - GameConfig.tireRectTable[12][2]);
                                    keyMenu = 6;
                                    break;
                                case 10:
                                    footerX = (short) (240 - GameConfig.tireRectTable[9][2] - GameConfig.tireRectTable[12][2]);
                                    keyMenu = 5;
                                    break;
                                case 11:
                                    footerX = (short) (240 - GameConfig.tireRectTable[8][2] - GameConfig.tireRectTable[12][2]);
                                    keyMenu = 0;
                                    break;
                                case 12:
                                    indicatorHeight = (short) (carIcons[0].getWidth() >> 1);
                                    break;
                                case 13:
                                    indicatorHeight = (short) carIcons[0].getWidth();
                                    break;
                                case 14:
                                    indicatorHeight = (short) carIcons[0].getWidth();
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    if ((flags & 0x20) == 32) {
                        nameRevealFrame++;
                        if (nameRevealFrame >= nameRevealFrames) {
                            nameRevealFrame = -1;
                            flags ^= 0x20;
                        } else {
                            switch (nameRevealFrame) {
                                case 0:
                                    currentPage = 0;
                                    break;
                                case 1:
                                    currentPage = 0;
                                    break;
                                case 2:
                                    currentPage = 0;
                                    break;
                                case 3:
                                    // Reveals the name in quarters after three blank frames:
                                    // maxNameLength 10 gives 0, 0, 0, 2, 5, 7, 10.
                                    currentPage = (byte) (nameLength / 4);
                                    break;
                                case 4:
                                    currentPage = (byte) ((nameLength << 1) / 4);
                                    break;
                                case 5:
                                    currentPage = (byte) (nameLength * 3 / 4);
                                    break;
                                case 6:
                                    currentPage = nameLength;
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    if ((flags & 0x40) == 64) {
                        flagState++;
                        // raceMode serves as the frame count for bit 0x40. At 13 it runs cases
                        // 0..12.
                        if (flagState >= raceMode) {
                            flagState = -1;
                            flags ^= 0x40;
                        } else {
                            switch (flagState) {
                                case 0:
                                    // Starts one element height above the top edge and settles at
                                    // 0 with a 3 px bounce.
                                    lapCount2 = (short) -GameConfig.engineRectTable[16][3];
                                    lapLength = 120;
                                    itemCount = 0;
                                    break;
                                case 1:
                                    lapCount2 = (short) (-GameConfig.engineRectTable[16][3] + 3);
                                    break;
                                case 2:
                                    lapCount2 = 0;
                                    break;
                                case 3:
                                    lapCount2 = 3;
                                    break;
                                case 4:
                                    lapCount2 = 0;
                                    itemCount = 1;
                                    break;
                                case 5:
                                    itemCount = 2;
                                    break;
                                case 6:
                                    itemCount = 3;
                                    break;
                                case 7:
                                    itemCount = 2;
                                    break;
                                case 8:
                                    itemCount = 3;
                                    lapLength = 116;
                                    break;
                                case 9:
                                    lapLength = 2;
                                    break;
                                case 10:
                                    lapLength = 0;
                                    break;
                                case 11:
                                    lapLength = 2;
                                    break;
                                case 12:
                                    lapLength = 0;
                                    // preselect the first challenge not yet cleared
                                    selectedItem2 = 0;
                                    for (int i = 0; i < 29; i++) {
                                        if (!checkedFlags[i]) {
                                            selectedItem2 = (byte) i;
                                            break;
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    if ((flags & 0x80) == 128) {
                        cursorIndex++;
                        // maxMenu 10 runs cases 0..9.
                        if (cursorIndex >= maxMenu) {
                            cursorIndex = -1;
                            flags ^= 0x80;
                        } else {
                            switch (cursorIndex) {
                                case 0:
                                    baseTimer = slideDistance;
                                    combo = 0;
                                    break;
                                case 1:
                                    // Eases baseTimer to 0 in fifths: slideDistance 50 gives 50,
                                    // 40, 30, 20, 10, 0. combo then doubles 15, 30, 60, 120.
                                    baseTimer = (byte) ((slideDistance << 2) / 5);
                                    break;
                                case 2:
                                    baseTimer = (byte) (slideDistance * 3 / 5);
                                    break;
                                case 3:
                                    baseTimer = (byte) ((slideDistance << 1) / 5);
                                    break;
                                case 4:
                                    baseTimer = (byte) (slideDistance / 5);
                                    break;
                                case 5:
                                    baseTimer = 0;
                                    break;
                                case 6:
                                    combo = 15;
                                    break;
                                case 7:
                                    combo = 30;
                                    break;
                                case 8:
                                    combo = 60;
                                    break;
                                case 9:
                                    combo = 120;
                                    centerX = 120;
                                    // On the last frame this starts the lane animation (bit 1).
                                    // Dialog 3 opens when the current item index is 3.
                                    addFlags((short) 1);
                                    if (itemIndices[hitCount] == 3) {
                                        setDialog(3, null);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    if ((flags & 0x100) == 256) {
                        currentLevel++;
                        // pageSize 5 runs cases 0..4, and bonusCount returns to 0 on the last one.
                        if (currentLevel >= pageSize) {
                            currentLevel = -1;
                            flags ^= 0x100;
                        } else {
                            switch (currentLevel) {
                                case 0:
                                    bonusCount = 0;
                                    break;
                                case 1:
                                    bonusCount = 1;
                                    break;
                                case 2:
                                    bonusCount = 2;
                                    break;
                                case 3:
                                    bonusCount = 3;
                                    break;
                                case 4:
                                    bonusCount = 0;
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    if ((flags & 0x200) == 512) {
                        boolean finished = false;
                        // Grows the dialog by 4 columns a frame, with rows kept in proportion:
                        // cols 40, rows 20 gives 12 columns and 6 rows after three frames. The
                        // product is formed in int before the byte cast.
                        boardCols += 4;
                        boardRows = (byte) (boardCols * rows / cols);
                        // Clamps to the full size on the last step so the box never overshoots.
                        if (boardCols >= cols) {
                            boardCols = cols;
                            boardRows = rows;
                            finished = true;
                        }
                        if (finished) {
                            flags ^= 0x200;
                        }
                    }
                    // black curtain sweeping in and out before a map change
                    if ((flags & 0x400) == 1024) {
                        if (fadeOut) {
                            curtainTop -= 2;
                            if (curtainTop <= 0) {
                                curtainTop = 0;
                                curtainBottom -= 2;
                                if (curtainBottom <= 0) {
                                    curtainBottom = 0;
                                }
                            }
                            curtainWidth -= 20;
                            if (curtainWidth <= 0) {
                                curtainWidth = 0;
                            }
                        } else {
                            curtainTop += 2;
                            if (curtainTop >= defaultTimer) {
                                curtainTop = defaultTimer;
                                curtainBottom += 2;
                                if (curtainBottom >= defaultTimer) {
                                    curtainBottom = defaultTimer;
                                }
                            }
                            curtainWidth += 20;
                            if (curtainWidth >= 240) {
                                curtainWidth = 240;
                            }
                        }
                        // Closing ends on width alone. From 0 with curtainMax 16 that takes 12
                        // frames and leaves top 16, bottom 8. Opening then needs top 8 frames plus
                        // bottom 4 frames, and width 12 frames, so both reach 0 on frame 12. Only
                        // the end of opening moves on to the map transition.
                        if (fadeOut && curtainBottom == 0 && curtainWidth == 0) {
                            flags ^= 0x400;
                            enterState(GameConfig.SCREEN_MAP_SWITCH);
                            fadeOut = false;
                        } else if (!fadeOut && curtainWidth == 240) {
                            flags ^= 0x400;
                            fadeOut = true;
                        }
                    }
                    if ((flags & 0x800) == 2048) {
                        // Uses > rather than >=, so with maxSpeed 30 the counter runs 31 frames
                        // (0..30). Frames 12..30 change nothing and only hold the effect.
                        boostFrame++;
                        if (boostFrame > maxSpeed) {
                            boostFrame = -1;
                            flags ^= 0x800;
                            // At the end the first sprite's state becomes driver.type + 1 and the
                            // driver's cooldown is set. Type 4 also earns a 50 bonus.
                            carSprites2[0].state = (byte) (driver.type + 1);
                            driver.setCooldownForType();
                            if (driver.type == 4) {
                                carSprites2[0].addBonus(50);
                            }
                        } else {
                            switch (boostFrame) {
                                case 0:
                                    ghostIndex = 2;
                                    panelX = 80;
                                    panelY = 240;
                                    break;
                                case 1:
                                    ghostIndex = 3;
                                    panelX = 0;
                                    break;
                                case 2:
                                    ghostIndex = -1;
                                    break;
                                case 3:
                                    panelY = 60;
                                    break;
                                case 4:
                                    panelY = -60;
                                    break;
                                case 5:
                                    panelY = 0;
                                    break;
                                case 6:
                                    ghostIndex = 2;
                                    break;
                                case 7:
                                    ghostIndex = 3;
                                    break;
                                case 8:
                                    crashed = true;
                                    break;
                                case 9:
                                    ghostIndex = 2;
                                    break;
                                case 10:
                                    ghostIndex = 3;
                                    break;
                                case 11:
                                    ghostIndex = -1;
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    if ((flags & 0x1000) == 4096) {
                        boolean finished = false;
                        // Runs 11 frames: decalIndex counts 1..10, then wraps to 0 and clears the
                        // bit.
                        decalIndex++;
                        if (decalIndex > 10) {
                            decalIndex = 0;
                            finished = true;
                        }
                        if (finished) {
                            flags ^= 0x1000;
                        }
                    }
                    // When no animation bits remain the animation overlay ends and active is
                    // forced false.
                    if (flags == 0) {
                        dirtyFlags ^= 1;
                        if (active) {
                            active = !active;
                        }
                    }
                } else if ((dirtyFlags & 2) == 2) {
                    // story script text
                    if (titleText != null) {
                        titleText = null;
                    }
                    if (subtitleText != GameConfig.skipLabel) {
                        subtitleText = GameConfig.skipLabel;
                    }
                    boolean skipText = false;
                    if ((keyFlags & 0x100) != 256 && (keyFlags & 0x10) != 16) {
                        if ((keyFlags & 0x200) == 512) {
                            keyFlags = 0;
                            hoverIndex = -1;
                            int state;
                            // runCommand returning 1 ends the script. A value of 10 or more
                            // requests map change number state - 10, so 12 means map 2.
                            if ((state = stage.runCommand(this)) == 1) {
                                dirtyFlags ^= 2;
                                // Only a first clear pays. With a non-zero reward, coins2 is
                                // advanced later by the result screen after counting. A zero
                                // reward advances and saves here.
                                if (coins2 == stage.taskIndex) {
                                    bet = GameConfig.rewardAmountTable[stage.taskIndex][1];
                                    if (bet != 0) {
                                        // One fifth of the reward, so the result screen counts it
                                        // in over five frames.
                                        bestTime = bet / 5;
                                        setDialog(20, GameConfig.stageRewardLabel + bet);
                                        break update;
                                    }
                                    coins2++;
                                    enterState(GameConfig.SCREEN_MAP);
                                    saveProgress();
                                    break update;
                                }
                                enterState(GameConfig.SCREEN_MAP);
                                break update;
                            }
                            // Starts the closing curtain. The curtain code moves on to the map
                            // transition once it has opened again.
                            if (state >= 10) {
                                mapNumber = (byte) (state - 10);
                                addFlags((short) 1024);
                                break update;
                            }
                        }
                    } else {
                        skipText = true;
                    }
                    // While text slides in, animOffset climbs by 15 to 0 and keys are dropped.
                    if (animating) {
                        animOffset += 15;
                        if (animOffset > 0) {
                            animOffset = 0;
                            animating = false;
                        }
                        keyFlags = 0;
                    } else {
                        int state;
                        // A confirm press passes skipText to the script.
                        if ((state = stage.advanceText(skipText)) >= 10) {
                            mapNumber = (byte) (state - 10);
                            addFlags((short) 1024);
                        } else if (state == 1) {
                            dirtyFlags ^= 2;
                            if (coins2 == stage.taskIndex) {
                                bet = GameConfig.rewardAmountTable[stage.taskIndex][1];
                                if (bet != 0) {
                                    bestTime = bet / 5;
                                    setDialog(20, GameConfig.stageRewardLabel + bet);
                                } else {
                                    coins2++;
                                    enterState(GameConfig.SCREEN_MAP);
                                    saveProgress();
                                }
                            } else {
                                enterState(GameConfig.SCREEN_MAP);
                            }
                        } else if (state == 2) {
                            addFlags((short) 1);
                        } else {
                            if (state == 3) {
                                addEntry((byte) stage.giveAmount);
                            } else if (state == 4) {
                                addFlags((short) 4096);
                            } else if (state != 0) {
                                hoverIndex = -1;
                            }
                            // When the script reports its text is done, the overlay is cleared and
                            // the story race begins.
                            if (stage.consumeAdvance()) {
                                endStoryScript();
                                dirtyFlags = 0;
                                setupCars();
                                enterState(GameConfig.SCREEN_STORY_RACE);
                            }
                            keyFlags = 0;
                        }
                    }
                }
            }
            // The per-phase logic runs only when no overlay is active. It also runs when the
            // animation bit is set but active is false. With active true, running animations block
            // all phase logic until every animation flag has finished.
            if (dirtyFlags == 0 || !active && (dirtyFlags & 1) == 1) {
                if (phase == GameConfig.SCREEN_LOADING) {
                    animFrame += 5;
                    animSpeed++;
                    animSpeed %= 2;
                    // animFrame climbs by 5, reaching 100 after 20 frames. While lastScreenId is
                    // -1 the loader holds at 100.
                    if (animFrame >= 100 && lastScreenId != -1) {
                        phase = lastScreenId;
                        if (phase == GameConfig.SCREEN_MENU) {
                            addFlags((short) 128);
                        } else if (phase == GameConfig.SCREEN_CAR_SHOP) {
                            addFlags((short) 4);
                            addFlags((short) 32);
                        } else if (phase == GameConfig.SCREEN_TOOL_SHOP) {
                            addFlags((short) 32);
                        } else if (phase == GameConfig.SCREEN_GARAGE) {
                            addFlags((short) 4);
                            addFlags((short) 32);
                        } else if (phase == GameConfig.SCREEN_RACE && gameMode == 1 && (elapsedTicks == 0 || elapsedTicks == 2)) {
                            dirtyFlags = 2;
                        } else if (phase == GameConfig.SCREEN_TEAM) {
                            addFlags((short) 2);
                            addFlags((short) 8);
                            addFlags((short) 64);
                        } else if (phase == GameConfig.SCREEN_TASK) {
                            addFlags((short) 64);
                        } else if (phase == GameConfig.SCREEN_CAR_SELECT) {
                            addFlags((short) 4);
                            addFlags((short) 32);
                        } else if (phase == GameConfig.SCREEN_DEMO) {
                            frameCount = 0;
                            startTime = 0L;
                        } else if (phase == GameConfig.SCREEN_MAP_SWITCH) {
                            // Entering the map transition reopens both overlays and toggles the
                            // curtain bit back on.
                            dirtyFlags |= 2;
                            dirtyFlags |= 1;
                            flags ^= 0x400;
                        }
                        // Settings are saved each time loading hands over to its target screen.
                        playMusic();
                    }
                    if (animFrame >= 100) {
                        animFrame = 100;
                    }
                } else if (phase == GameConfig.SCREEN_MENU) {
                    handleKeys();
                } else if (phase == GameConfig.SCREEN_CAR_SHOP) {
                    handleInput();
                } else if (phase == GameConfig.SCREEN_TOOL_SHOP) {
                    updateLevelSelect();
                } else if (phase == GameConfig.SCREEN_GARAGE) {
                    processKeys();
                } else if (phase == GameConfig.SCREEN_RACE) {
                    updateState();
                } else if (phase == GameConfig.SCREEN_MAP) {
                    tick();
                } else if (phase == GameConfig.SCREEN_TEAM) {
                    handleInput2();
                } else if (phase == GameConfig.SCREEN_GUIDE) {
                    scrollCredits();
                } else if (phase == GameConfig.SCREEN_TASK) {
                    updateListSelection();
                } else if (phase == GameConfig.SCREEN_TITLE) {
                    // Any key skips straight to the main menu. animPhase cycles 0..10.
                    if (keyFlags != 0) {
                        keyFlags = 0;
                        enterState(GameConfig.SCREEN_MENU);
                    }
                    pickupState++;
                    if (pickupState > 10) {
                        pickupState = 0;
                    }
                } else if (phase == GameConfig.SCREEN_CAR_SELECT) {
                    handleSelectKeys();
                } else if (phase == GameConfig.SCREEN_SLIDE_IN) {
                    updateIntro();
                } else if (phase == GameConfig.SCREEN_STAY) {
                    // Waits for the prompt's answer. debugMode takes the chosen value before the
                    // splash.
                    if (MenuScreen.confirmed) {
                        debugMode = MenuScreen.confirmedValue;
                        enterState(GameConfig.SCREEN_DEMO);
                    }
                    keyFlags = 0;
                } else if (phase == GameConfig.SCREEN_DEMO) {
                    updateSplash();
                } else if (phase == GameConfig.SCREEN_EXIT) {
                    if ((keyFlags & 0x100) == 256) {
                        // An exception from the platform request is swallowed so that quit still
                        // runs.
                        try {
                            midlet.platformRequest("http://wap.portal.example/?from=game");
                        } catch (Exception e) {
                            e.toString();
                        }
                        midlet.quit();
                    } else if ((keyFlags & 0x200) == 512) {
                        midlet.quit();
                    }
                }
            }
        }
        // serviceRepaints waits for the paint to finish, so each frame is drawn before the next
        // update.
        repaint();
        serviceRepaints();
    }

    /**
     * Closes the story dialogue overlay: no picture slides in or stays shown. The script, the
     * road and the cars are kept for the race that follows.
     */
    private void endStoryScript() {
        animating = false;
        animOffset = 0;
        hoverIndex = -1;
    }

    /**
     * Each frame is composed on the graphics field, not on the parameter, and backgroundImage is
     * then copied onto the parameter at the end. The exit screen and the checkerboard reveal are
     * the only parts drawn straight onto the parameter.
     */
    protected final void paint(Graphics graphics) {
        byte slop = 0;
        // Every frame starts from white with a full-screen clip, so no clip left by a previous
        // frame carries over.
        this.graphics.setColor(16777215);
        this.graphics.fillRect(0, 0, 240, 320);
        this.graphics.setClip(0, 0, 240, 320);
        // While inactive, only a centred prompt on black is drawn.
        if (!shown) {
            this.graphics.setColor(0);
            this.graphics.fillRect(0, 0, 240, 320);
            this.graphics.setColor(16777215);
            // Subtraction binds before the shift, so this is (240 - width) >> 1. Anchor 20 is TOP
            // | LEFT.
            this.graphics.drawString("\u6309\u5de6\u8f6f\u952e\u7ee7\u7eed", 240 - font.stringWidth("\u6309\u5de6\u8f6f\u952e\u7ee7\u7eed") >> 1, 160, 20);
        } else if (this.phase == 0) {
            this.graphics.setColor(16777215);
            this.graphics.fillRect(0, 0, 240, 320);
            if (this.imgFrame != null) {
                UiCanvas.drawImage(this.graphics, this.imgFrame, 240 - this.imgFrame.getWidth() >> 1, 320 - this.imgFrame.getHeight() >> 1);
            }
        } else {
            if (this.phase == GameConfig.SCREEN_LOADING) {
                // The +1 covers what the integer division leaves over. For example, a width of 50
                // gives 240/50+1 = 5 tiles, 250 px.
                int tiles = 240 / GameConfig.tireRectTable[3][2] + 1;
                for (int tile = 0; tile < tiles; tile++) {
                    UiCanvas.drawImage(this.graphics, this.backImg, tile * this.backImg.getWidth(), 0);
                }
                // The left half ends at the centre column 120. The same region is drawn again from
                // 120 with transform 2, so the picture is centred on the screen.
                UiCanvas.drawImageRegion(this.graphics, this.loadingImage, GameConfig.loadingRects[0][0], GameConfig.loadingRects[0][1], GameConfig.loadingRects[0][2], GameConfig.loadingRects[0][3], 120 - GameConfig.loadingRects[0][2], 280 - GameConfig.loadingRects[0][3]);
                UiCanvas.drawImageRegionTransformed(this.graphics, this.loadingImage, GameConfig.loadingRects[0][0], GameConfig.loadingRects[0][1], GameConfig.loadingRects[0][2], GameConfig.loadingRects[0][3], 120, 280 - GameConfig.loadingRects[0][3], 2);
                // width of the filled part of the progress bar
                int fill = (this.animFrame * GameConfig.loadingRects[1][2] << 1) / 100;
                // The clip starts at the bar's left edge and is fill pixels wide, so both the left
                // half and the mirrored right half show only up to the fill point.
                this.graphics.setClip((120 - GameConfig.loadingRects[0][2]) + 10, 236, fill, GameConfig.loadingRects[1][3]);
                UiCanvas.drawImageRegion(this.graphics, this.loadingImage, GameConfig.loadingRects[1][0], GameConfig.loadingRects[1][1], GameConfig.loadingRects[1][2], GameConfig.loadingRects[1][3], (120 - GameConfig.loadingRects[0][2]) + 10, 236);
                UiCanvas.drawImageRegionTransformed(this.graphics, this.loadingImage, GameConfig.loadingRects[1][0], GameConfig.loadingRects[1][1], GameConfig.loadingRects[1][2], GameConfig.loadingRects[1][3], 120, 236, 2);
                // The marker's right edge sits on the end of the fill, so the marker travels with
                // the progress.
                UiCanvas.drawImageRegion(this.graphics, this.loadingImage, GameConfig.loadingRects[2][0], GameConfig.loadingRects[2][1], GameConfig.loadingRects[2][2], GameConfig.loadingRects[2][3], ((120 - GameConfig.loadingRects[0][2]) + 10) + fill - GameConfig.loadingRects[2][2], 238);
                // With animSpeed 0 or 1 the two sprites use frames 3 and 4 and swap them when
                // animSpeed flips. Any other value reads outside those two frames.
                UiCanvas.drawImageRegion(this.graphics, this.loadingImage, GameConfig.loadingRects[3 + this.animSpeed][0], GameConfig.loadingRects[3 + this.animSpeed][1], GameConfig.loadingRects[3 + this.animSpeed][2], GameConfig.loadingRects[3 + this.animSpeed][3], ((((120 - GameConfig.loadingRects[0][2]) + 10) + fill) - GameConfig.loadingRects[2][2]) + 6, 245);
                UiCanvas.drawImageRegion(this.graphics, this.loadingImage, GameConfig.loadingRects[4 - this.animSpeed][0], GameConfig.loadingRects[4 - this.animSpeed][1], GameConfig.loadingRects[4 - this.animSpeed][2], GameConfig.loadingRects[4 - this.animSpeed][3], ((((120 - GameConfig.loadingRects[0][2]) + 10) + fill) - GameConfig.loadingRects[2][2]) + 36, 245);
                this.graphics.setClip(0, 0, 240, 320);
            } else if (this.phase == GameConfig.SCREEN_MENU) {
                UiCanvas.drawImage(this.graphics, this.imgBackground, 0, 0);
                // One corner piece is drawn four times: plain at top right, and with transform 2
                // at top left, 3 at bottom left and 1 at bottom right.
                UiCanvas.drawImageRegionTransformed(this.graphics, this.cornerImage, GameConfig.menuFrameRects[0][0], GameConfig.menuFrameRects[0][1], GameConfig.menuFrameRects[0][2], GameConfig.menuFrameRects[0][3], 0, 0, 2);
                UiCanvas.drawImageRegion(this.graphics, this.cornerImage, GameConfig.menuFrameRects[0][0], GameConfig.menuFrameRects[0][1], GameConfig.menuFrameRects[0][2], GameConfig.menuFrameRects[0][3], 120, 0);
                UiCanvas.drawImageRegionTransformed(this.graphics, this.cornerImage, GameConfig.menuFrameRects[0][0], GameConfig.menuFrameRects[0][1], GameConfig.menuFrameRects[0][2], GameConfig.menuFrameRects[0][3], 0, 320 - GameConfig.menuFrameRects[0][3], 3);
                UiCanvas.drawImageRegionTransformed(this.graphics, this.cornerImage, GameConfig.menuFrameRects[0][0], GameConfig.menuFrameRects[0][1], GameConfig.menuFrameRects[0][2], GameConfig.menuFrameRects[0][3], 120, 320 - GameConfig.menuFrameRects[0][3], 1);
                // baseTimer side segments are stacked down from the top corners and up from the
                // bottom corners.
                for (int row = 0; row < this.baseTimer; row++) {
                    UiCanvas.drawImageRegionTransformed(this.graphics, this.cornerImage, GameConfig.menuFrameRects[1][0], GameConfig.menuFrameRects[1][1], GameConfig.menuFrameRects[1][2], GameConfig.menuFrameRects[1][3], 0, GameConfig.menuFrameRects[0][3] + (row * GameConfig.menuFrameRects[1][3]), 2);
                    UiCanvas.drawImageRegion(this.graphics, this.cornerImage, GameConfig.menuFrameRects[1][0], GameConfig.menuFrameRects[1][1], GameConfig.menuFrameRects[1][2], GameConfig.menuFrameRects[1][3], 120, GameConfig.menuFrameRects[0][3] + (row * GameConfig.menuFrameRects[1][3]));
                    UiCanvas.drawImageRegionTransformed(this.graphics, this.cornerImage, GameConfig.menuFrameRects[1][0], GameConfig.menuFrameRects[1][1], GameConfig.menuFrameRects[1][2], GameConfig.menuFrameRects[1][3], 0, (320 - GameConfig.menuFrameRects[0][3]) - ((row + 1) * GameConfig.menuFrameRects[1][3]), 2);
                    UiCanvas.drawImageRegion(this.graphics, this.cornerImage, GameConfig.menuFrameRects[1][0], GameConfig.menuFrameRects[1][1], GameConfig.menuFrameRects[1][2], GameConfig.menuFrameRects[1][3], 120, (320 - GameConfig.menuFrameRects[0][3]) - ((row + 1) * GameConfig.menuFrameRects[1][3]));
                }
                // Rows share the height left between the top and bottom frame pieces, less 20 px.
                // For example, a frame piece 40 px tall and 5 rows give (320 - 80 - 20) / 5 = 44
                // px per row. menuPageSize must not be zero.
                int rowHeight = ((320 - (GameConfig.menuFrameRects[0][3] << 1)) - 20) / this.menuPageSize;
                // lapCount is the index of the first visible item, so the up arrow appears only
                // when items are scrolled off above.
                if (this.lapCount > 0) {
                    UiCanvas.drawImageRegion(this.graphics, this.menuImage, GameConfig.menuItemRects[27][0], GameConfig.menuItemRects[27][1], GameConfig.menuItemRects[27][2], GameConfig.menuItemRects[27][3], 120, GameConfig.menuFrameRects[0][3] + 3);
                }
                // The down arrow shows while items remain below the page. For example, with 5 per
                // page, lapCount 2 and 8 items, 2 + 5 < 8.
                if (this.lapCount + this.menuPageSize < this.menuCount) {
                    UiCanvas.drawImageRegionTransformed(this.graphics, this.menuImage, GameConfig.menuItemRects[27][0], GameConfig.menuItemRects[27][1], GameConfig.menuItemRects[27][2], GameConfig.menuItemRects[27][3], 120, (320 - GameConfig.menuFrameRects[0][3] - 3) - GameConfig.menuItemRects[27][3], 1);
                }
                // combo is the x position of the row art, and while it is 0 no rows are drawn.
                // Even rows anchor at combo and odd rows at 240 - combo, so rows alternate sides.
                // The loop runs menuPageSize rows whatever menuCount is, so itemIndices must hold
                // at least lapCount + menuPageSize entries.
                for (int row = 0; row < this.menuPageSize && this.combo != 0; row++) {
                    // The selected row is hitCount - lapCount. While currentLevel is set, that row
                    // uses highlight frame 20 + bonusCount for bonusCount 1..3 (frames 21..23),
                    // and plain frame 20 otherwise.
                    if (this.currentLevel != -1 && row == this.hitCount - this.lapCount) {
                        if (this.bonusCount > 0 && this.bonusCount < 4) {
                            UiCanvas.drawImageRegionTransformed(this.graphics, this.menuImage, GameConfig.menuItemRects[20 + this.bonusCount][0], GameConfig.menuItemRects[20 + this.bonusCount][1], GameConfig.menuItemRects[20 + this.bonusCount][2], GameConfig.menuItemRects[20 + this.bonusCount][3], this.combo - GameConfig.menuItemRects[20 + this.bonusCount][2], (GameConfig.menuFrameRects[0][3] + 20) + (row * rowHeight), 2);
                            UiCanvas.drawImageRegion(this.graphics, this.menuImage, GameConfig.menuItemRects[20 + this.bonusCount][0], GameConfig.menuItemRects[20 + this.bonusCount][1], GameConfig.menuItemRects[20 + this.bonusCount][2], GameConfig.menuItemRects[20 + this.bonusCount][3], this.combo, (GameConfig.menuFrameRects[0][3] + 20) + (row * rowHeight));
                        } else {
                            UiCanvas.drawImageRegionTransformed(this.graphics, this.menuImage, GameConfig.menuItemRects[20][0], GameConfig.menuItemRects[20][1], GameConfig.menuItemRects[20][2], GameConfig.menuItemRects[20][3], this.combo - GameConfig.menuItemRects[20][2], (GameConfig.menuFrameRects[0][3] + 20) + (row * rowHeight), 2);
                            UiCanvas.drawImageRegion(this.graphics, this.menuImage, GameConfig.menuItemRects[20][0], GameConfig.menuItemRects[20][1], GameConfig.menuItemRects[20][2], GameConfig.menuItemRects[20][3], this.combo, (GameConfig.menuFrameRects[0][3] + 20) + (row * rowHeight));
                        }
                    } else if (row % 2 == 0) {
                        UiCanvas.drawImageRegion(this.graphics, this.menuImage, GameConfig.menuItemRects[24][0], GameConfig.menuItemRects[24][1], GameConfig.menuItemRects[24][2], GameConfig.menuItemRects[24][3], (this.combo - 1) - GameConfig.menuItemRects[20][2], (GameConfig.menuFrameRects[0][3] + 20) + (row * rowHeight) - 3);
                        UiCanvas.drawImageRegionTransformed(this.graphics, this.menuImage, GameConfig.menuItemRects[24][0], GameConfig.menuItemRects[24][1], GameConfig.menuItemRects[24][2], GameConfig.menuItemRects[24][3], this.combo, (GameConfig.menuFrameRects[0][3] + 20) + (row * rowHeight) - 3, 2);
                        UiCanvas.drawImageRegionTransformed(this.graphics, this.menuImage, GameConfig.menuItemRects[24][0], GameConfig.menuItemRects[24][1], GameConfig.menuItemRects[24][2], GameConfig.menuItemRects[24][3], (this.combo - 1) - GameConfig.menuItemRects[20][2], ((GameConfig.menuFrameRects[0][3] + 20) + (row * rowHeight)) + 19, 1);
                        UiCanvas.drawImageRegionTransformed(this.graphics, this.menuImage, GameConfig.menuItemRects[24][0], GameConfig.menuItemRects[24][1], GameConfig.menuItemRects[24][2], GameConfig.menuItemRects[24][3], this.combo, ((GameConfig.menuFrameRects[0][3] + 20) + (row * rowHeight)) + 19, 3);
                        UiCanvas.drawImageRegionTransformed(this.graphics, this.menuImage, GameConfig.menuItemRects[20][0], GameConfig.menuItemRects[20][1], GameConfig.menuItemRects[20][2], GameConfig.menuItemRects[20][3], this.combo - GameConfig.menuItemRects[20][2], (GameConfig.menuFrameRects[0][3] + 20) + (row * rowHeight), 2);
                        UiCanvas.drawImageRegion(this.graphics, this.menuImage, GameConfig.menuItemRects[20][0], GameConfig.menuItemRects[20][1], GameConfig.menuItemRects[20][2], GameConfig.menuItemRects[20][3], this.combo, (GameConfig.menuFrameRects[0][3] + 20) + (row * rowHeight));
                    } else {
                        UiCanvas.drawImageRegion(this.graphics, this.menuImage, GameConfig.menuItemRects[24][0], GameConfig.menuItemRects[24][1], GameConfig.menuItemRects[24][2], GameConfig.menuItemRects[24][3], ((240 - this.combo) - 1) - GameConfig.menuItemRects[20][2], (GameConfig.menuFrameRects[0][3] + 20) + (row * rowHeight) - 3);
                        UiCanvas.drawImageRegionTransformed(this.graphics, this.menuImage, GameConfig.menuItemRects[24][0], GameConfig.menuItemRects[24][1], GameConfig.menuItemRects[24][2], GameConfig.menuItemRects[24][3], 240 - this.combo, (GameConfig.menuFrameRects[0][3] + 20) + (row * rowHeight) - 3, 2);
                        UiCanvas.drawImageRegionTransformed(this.graphics, this.menuImage, GameConfig.menuItemRects[24][0], GameConfig.menuItemRects[24][1], GameConfig.menuItemRects[24][2], GameConfig.menuItemRects[24][3], ((240 - this.combo) - 1) - GameConfig.menuItemRects[20][2], ((GameConfig.menuFrameRects[0][3] + 20) + (row * rowHeight)) + 19, 1);
                        UiCanvas.drawImageRegionTransformed(this.graphics, this.menuImage, GameConfig.menuItemRects[24][0], GameConfig.menuItemRects[24][1], GameConfig.menuItemRects[24][2], GameConfig.menuItemRects[24][3], 240 - this.combo, ((GameConfig.menuFrameRects[0][3] + 20) + (row * rowHeight)) + 19, 3);
                        UiCanvas.drawImageRegionTransformed(this.graphics, this.menuImage, GameConfig.menuItemRects[20][0], GameConfig.menuItemRects[20][1], GameConfig.menuItemRects[20][2], GameConfig.menuItemRects[20][3], (240 - this.combo) - GameConfig.menuItemRects[20][2], (GameConfig.menuFrameRects[0][3] + 20) + (row * rowHeight), 2);
                        UiCanvas.drawImageRegion(this.graphics, this.menuImage, GameConfig.menuItemRects[20][0], GameConfig.menuItemRects[20][1], GameConfig.menuItemRects[20][2], GameConfig.menuItemRects[20][3], 240 - this.combo, (GameConfig.menuFrameRects[0][3] + 20) + (row * rowHeight));
                    }
                    if (row % 2 == 0) {
                        UiCanvas.drawImageRegion(this.graphics, this.menuImage, GameConfig.menuItemRects[25][0], GameConfig.menuItemRects[25][1], GameConfig.menuItemRects[25][2], GameConfig.menuItemRects[25][3], (this.combo - 18) - GameConfig.menuItemRects[20][2], (GameConfig.menuFrameRects[0][3] + 20) + (row * rowHeight) - 4);
                        UiCanvas.drawImageRegionTransformed(this.graphics, this.menuImage, GameConfig.menuItemRects[25][0], GameConfig.menuItemRects[25][1], GameConfig.menuItemRects[25][2], GameConfig.menuItemRects[25][3], (this.combo + GameConfig.menuItemRects[20][2]) - 1, (GameConfig.menuFrameRects[0][3] + 20) + (row * rowHeight) - 4, 2);
                    } else {
                        UiCanvas.drawImageRegion(this.graphics, this.menuImage, GameConfig.menuItemRects[25][0], GameConfig.menuItemRects[25][1], GameConfig.menuItemRects[25][2], GameConfig.menuItemRects[25][3], ((240 - this.combo) - 18) - GameConfig.menuItemRects[20][2], (GameConfig.menuFrameRects[0][3] + 20) + (row * rowHeight) - 4);
                        UiCanvas.drawImageRegionTransformed(this.graphics, this.menuImage, GameConfig.menuItemRects[25][0], GameConfig.menuItemRects[25][1], GameConfig.menuItemRects[25][2], GameConfig.menuItemRects[25][3], ((240 - this.combo) + GameConfig.menuItemRects[20][2]) - 1, (GameConfig.menuFrameRects[0][3] + 20) + (row * rowHeight) - 4, 2);
                    }
                    // Each item has two label frames: itemIndices value * 2 when selected and * 2
                    // + 1 otherwise. For example, item 3 uses frame 6 or frame 7.
                    if (row == this.hitCount - this.lapCount && this.currentLevel == -1) {
                        UiCanvas.drawImageRegion(this.graphics, this.menuImage, GameConfig.menuItemRects[this.itemIndices[row + this.lapCount] << 1][0], GameConfig.menuItemRects[this.itemIndices[row + this.lapCount] << 1][1], GameConfig.menuItemRects[this.itemIndices[row + this.lapCount] << 1][2], GameConfig.menuItemRects[this.itemIndices[row + this.lapCount] << 1][3], this.centerX - (GameConfig.menuItemRects[this.itemIndices[row + this.lapCount] << 1][2] >> 1), (GameConfig.menuFrameRects[0][3] + 20) + (row * rowHeight) + 1);
                        UiCanvas.drawImageRegion(this.graphics, this.menuImage, GameConfig.menuItemRects[26][0], GameConfig.menuItemRects[26][1], GameConfig.menuItemRects[26][2], GameConfig.menuItemRects[26][3], (this.centerX - GameConfig.menuItemRects[20][2]) + 5, (GameConfig.menuFrameRects[0][3] + 20) + (row * rowHeight) + 5);
                        UiCanvas.drawImageRegion(this.graphics, this.menuImage, GameConfig.menuItemRects[26][0], GameConfig.menuItemRects[26][1], GameConfig.menuItemRects[26][2], GameConfig.menuItemRects[26][3], ((this.centerX + GameConfig.menuItemRects[20][2]) - 5) - GameConfig.menuItemRects[26][2], (GameConfig.menuFrameRects[0][3] + 20) + (row * rowHeight) + 5);
                    } else if (row != this.hitCount - this.lapCount || this.currentLevel == -1) {
                        UiCanvas.drawImageRegion(this.graphics, this.menuImage, GameConfig.menuItemRects[(this.itemIndices[row + this.lapCount] << 1) + 1][0], GameConfig.menuItemRects[(this.itemIndices[row + this.lapCount] << 1) + 1][1], GameConfig.menuItemRects[(this.itemIndices[row + this.lapCount] << 1) + 1][2], GameConfig.menuItemRects[(this.itemIndices[row + this.lapCount] << 1) + 1][3], this.centerX - (GameConfig.menuItemRects[(this.itemIndices[row + this.lapCount] << 1) + 1][2] >> 1), (GameConfig.menuFrameRects[0][3] + 20) + (row * rowHeight) + 1);
                    }
                }
            } else if (this.phase == GameConfig.SCREEN_CAR_SHOP) {
                int tiles = 240 / GameConfig.tireRectTable[3][2] + 1;
                for (int tile = 0; tile < tiles; tile++) {
                    UiCanvas.drawImage(this.graphics, this.backImg, tile * this.backImg.getWidth(), 0);
                }
                UiCanvas.drawImageRegion(this.graphics, this.chooseMenImg, GameConfig.tireRectTable[1][0], GameConfig.tireRectTable[1][1], GameConfig.tireRectTable[1][2], GameConfig.tireRectTable[1][3], this.headerX, 5);
                if (this.carBadgeIndex != -1) {
                    UiCanvas.drawImageRegion(this.graphics, this.chooseMenImg, GameConfig.tireRectTable[19 + this.carBadgeIndex][0], GameConfig.tireRectTable[19 + this.carBadgeIndex][1], GameConfig.tireRectTable[19 + this.carBadgeIndex][2], GameConfig.tireRectTable[19 + this.carBadgeIndex][3], this.headerX + GameConfig.stageRectTable[2 + this.carBadgeIndex][0], 5 + GameConfig.stageRectTable[2 + this.carBadgeIndex][1]);
                }
                // Every stat bar draws the same full image clipped to barWidths[bar] pixels, so
                // the width alone shows the value. barOffsets must not be longer than barWidths,
                // which has 7 entries.
                for (int bar = 0; bar < GameConfig.characterLevelOffsets.length; bar++) {
                    this.graphics.setClip(this.headerX + 27, 5 + GameConfig.characterLevelOffsets[bar], this.barWidths[bar], this.barImages[0].getHeight());
                    UiCanvas.drawImage(this.graphics, this.barImages[0], this.headerX + 27, 5 + GameConfig.characterLevelOffsets[bar]);
                }
                // The clip is reset so the bar clip does not cut off the rest of the screen.
                this.graphics.setClip(0, 0, 240, 320);
                int mod = 0;
                UiCanvas.drawImageRegion(this.graphics, this.chooseMenImg, GameConfig.tireRectTable[2][0], GameConfig.tireRectTable[2][1], GameConfig.tireRectTable[2][2], GameConfig.tireRectTable[2][3], this.listX, 14);
                if (this.flagIndex != -1) {
                    // This centres the flag vertically on the offset point, 9 px lower.
                    UiCanvas.drawImageRegion(this.graphics, this.chooseMenImg, GameConfig.tireRectTable[15 + this.flagIndex][0], GameConfig.tireRectTable[15 + this.flagIndex][1], GameConfig.tireRectTable[15 + this.flagIndex][2], GameConfig.tireRectTable[15 + this.flagIndex][3], this.listX + GameConfig.stageRectTable[5][0], ((5 + GameConfig.stageRectTable[5][1]) - (GameConfig.tireRectTable[15 + this.flagIndex][3] / 2)) + 9);
                }
                if (this.badgeIndex != -1) {
                    UiCanvas.drawImageRegion(this.graphics, this.chooseMenImg, GameConfig.tireRectTable[6 + this.badgeIndex][0], GameConfig.tireRectTable[6 + this.badgeIndex][1], GameConfig.tireRectTable[6 + this.badgeIndex][2], GameConfig.tireRectTable[6 + this.badgeIndex][3], (240 - GameConfig.tireRectTable[6 + this.badgeIndex][2]) >> 1, 5);
                    UiCanvas.drawImageRegion(this.graphics, this.chooseMenImg, GameConfig.tireRectTable[6 + this.badgeIndex][0], GameConfig.tireRectTable[6 + this.badgeIndex][1], GameConfig.tireRectTable[6 + this.badgeIndex][2], GameConfig.tireRectTable[6 + this.badgeIndex][3], (240 - GameConfig.tireRectTable[6 + this.badgeIndex][2]) >> 1, (5 + GameConfig.tireRectTable[2][3]) - GameConfig.tireRectTable[6 + this.badgeIndex][2] + (this.badgeIndex * 3));
                }
                UiCanvas.drawImage(this.graphics, this.carImages2[this.itemPosition], this.previewX, 5);
                UiCanvas.drawImageRegion(this.graphics, this.buttonSheet, GameConfig.engineRectTable[0][0], GameConfig.engineRectTable[0][1], GameConfig.engineRectTable[0][2], GameConfig.engineRectTable[0][3], (240 - GameConfig.engineRectTable[0][2]) >> 1, 10 + GameConfig.tireRectTable[1][3]);
                // The panel body grows by one segment per currentPage. Only when currentPage
                // reaches nameLength does the footer move to its fixed place at y 310 and the list
                // get drawn.
                for (int page = 0; page < this.currentPage; page++) {
                    UiCanvas.drawImageRegion(this.graphics, this.buttonSheet, GameConfig.engineRectTable[1][0], GameConfig.engineRectTable[1][1], GameConfig.engineRectTable[1][2], GameConfig.engineRectTable[1][3], (240 - GameConfig.engineRectTable[0][2]) >> 1, (page * GameConfig.engineRectTable[1][3]) + 10 + GameConfig.tireRectTable[1][3] + GameConfig.engineRectTable[0][3]);
                }
                if (this.currentPage == this.nameLength) {
                    UiCanvas.drawImageRegion(this.graphics, this.buttonSheet, GameConfig.engineRectTable[2][0], GameConfig.engineRectTable[2][1], GameConfig.engineRectTable[2][2], GameConfig.engineRectTable[2][3], (240 - GameConfig.engineRectTable[0][2]) >> 1, 310 - GameConfig.engineRectTable[2][3]);
                } else {
                    UiCanvas.drawImageRegion(this.graphics, this.buttonSheet, GameConfig.engineRectTable[2][0], GameConfig.engineRectTable[2][1], GameConfig.engineRectTable[2][2], GameConfig.engineRectTable[2][3], (240 - GameConfig.engineRectTable[0][2]) >> 1, (10 + GameConfig.tireRectTable[1][3]) + GameConfig.engineRectTable[0][3] + (this.currentPage * GameConfig.engineRectTable[1][3]));
                }
                if (this.currentPage == this.nameLength) {
                    // horizontal and vertical inner margins of the list panel
                    int[] margins = {35, 23};
                    // The +1 covers the remainder of the division, and the clip set next trims the
                    // extra tile.
                    int columns = (GameConfig.engineRectTable[0][2] - (margins[0] << 1)) / GameConfig.engineRectTable[5][2] + 1;
                    // This is the number of list rows that fit between the header strip and y 268.
                    // Each row takes one pixel more than its background piece, for spacing.
                    int rows = (268 - (10 + GameConfig.tireRectTable[1][3] + margins[1])) / (GameConfig.engineRectTable[4][3] + 1);
                    // The inner width is cut into thirds to place the label columns.
                    int third = (GameConfig.engineRectTable[0][2] - (margins[0] << 1)) / 3;
                    this.graphics.setClip(((240 - GameConfig.engineRectTable[0][2]) >> 1) + margins[0], 10 + GameConfig.tireRectTable[1][3] + margins[1], GameConfig.engineRectTable[0][2] - (margins[0] << 1), GameConfig.engineRectTable[5][3]);
                    for (int column = 0; column < columns; column++) {
                        UiCanvas.drawImageRegion(this.graphics, this.buttonSheet, GameConfig.engineRectTable[5][0], GameConfig.engineRectTable[5][1], GameConfig.engineRectTable[5][2], GameConfig.engineRectTable[5][3], ((240 - GameConfig.engineRectTable[0][2]) >> 1) + margins[0] + (column * GameConfig.engineRectTable[5][2]), 10 + GameConfig.tireRectTable[1][3] + margins[1]);
                    }
                    UiCanvas.drawImageRegion(this.graphics, this.bannerSheet, GameConfig.statIconTable[0][0], GameConfig.statIconTable[0][1], GameConfig.statIconTable[0][2], GameConfig.statIconTable[0][3], ((240 - GameConfig.engineRectTable[0][2]) >> 1) + margins[0], 10 + GameConfig.tireRectTable[1][3] + margins[1] + ((GameConfig.engineRectTable[5][3] - GameConfig.statIconTable[0][3]) >> 1));
                    UiCanvas.drawImageRegion(this.graphics, this.bannerSheet, GameConfig.statIconTable[10][0], GameConfig.statIconTable[10][1], GameConfig.statIconTable[10][2], GameConfig.statIconTable[10][3], ((240 - GameConfig.engineRectTable[0][2]) >> 1) + margins[0] + (third << 1), 10 + GameConfig.tireRectTable[1][3] + margins[1] + ((GameConfig.engineRectTable[5][3] - GameConfig.statIconTable[0][3]) >> 1));
                    UiCanvas.drawImageRegion(this.graphics, this.bannerSheet, GameConfig.statIconTable[2][0], GameConfig.statIconTable[2][1], GameConfig.statIconTable[2][2], GameConfig.statIconTable[2][3], ((240 - GameConfig.engineRectTable[0][2]) >> 1) + margins[0] + third + 20, 10 + GameConfig.tireRectTable[1][3] + margins[1] + ((GameConfig.engineRectTable[5][3] - GameConfig.statIconTable[0][3]) >> 1));
                    // The clip is widened down to y 298 for the row backgrounds.
                    this.graphics.setClip(((240 - GameConfig.engineRectTable[0][2]) >> 1) + margins[0], 10 + GameConfig.tireRectTable[1][3] + margins[1], GameConfig.engineRectTable[0][2] - (margins[0] << 1), 298 - (10 + GameConfig.tireRectTable[1][3] + margins[1]));
                    for (int column = 0; column < columns; column++) {
                        for (int row = 0; row < rows; row++) {
                            UiCanvas.drawImageRegion(this.graphics, this.buttonSheet, GameConfig.engineRectTable[4][0], GameConfig.engineRectTable[4][1], GameConfig.engineRectTable[4][2], GameConfig.engineRectTable[4][3], ((240 - GameConfig.engineRectTable[0][2]) >> 1) + margins[0] + (column * GameConfig.engineRectTable[5][2]), 12 + GameConfig.tireRectTable[1][3] + margins[1] + GameConfig.engineRectTable[5][3] + (row * (GameConfig.engineRectTable[4][3] + 1)));
                        }
                    }
                    this.graphics.setClip(0, 0, 240, 320);
                    // Entries are shown from bestLap for up to carCountFrom rows, stopping early
                    // at the end of activeIds.
                    for (int index = this.bestLap; index < this.activeIds.length && index < this.bestLap + this.carCountFrom; index++) {
                        // The entry at itemPosition gets a filled box with a one-pixel outline.
                        if (index == this.itemPosition) {
                            this.graphics.setColor(9265012);
                            this.graphics.fillRect(((240 - GameConfig.engineRectTable[0][2]) >> 1) + margins[0] + 1, 12 + GameConfig.tireRectTable[1][3] + margins[1] + GameConfig.engineRectTable[5][3] + ((index - this.bestLap) * (GameConfig.engineRectTable[4][3] + 1)) + 1, GameConfig.engineRectTable[0][2] - (margins[0] << 1) - 2, GameConfig.engineRectTable[4][3] - 2);
                            this.graphics.setColor(2503739);
                            this.graphics.drawRect(((240 - GameConfig.engineRectTable[0][2]) >> 1) + margins[0], 12 + GameConfig.tireRectTable[1][3] + margins[1] + GameConfig.engineRectTable[5][3] + ((index - this.bestLap) * (GameConfig.engineRectTable[4][3] + 1)), GameConfig.engineRectTable[0][2] - (margins[0] << 1) - 1, GameConfig.engineRectTable[4][3]);
                        }
                        drawIcons(this.graphics, this.activeIds[index] + 7, ((240 - GameConfig.engineRectTable[0][2]) >> 1) + margins[0], 12 + GameConfig.tireRectTable[1][3] + margins[1] + GameConfig.engineRectTable[5][3] + ((index - this.bestLap) * (GameConfig.engineRectTable[4][3] + 1)), 2);
                        // Entries flagged in alive show the arrow image centred on the row; the
                        // others show their itemValues number.
                        if (this.alive[this.activeIds[index]]) {
                            UiCanvas.drawImage(this.graphics, this.arrowImages[1], 120 - this.arrowImages[1].getWidth() / 2, 12 + GameConfig.tireRectTable[1][3] + margins[1] + GameConfig.engineRectTable[5][3] + ((index - this.bestLap) * (GameConfig.engineRectTable[4][3] + 1)) + ((GameConfig.engineRectTable[4][3] - this.arrowImages[1].getHeight()) >> 1));
                        } else {
                            drawScore(this.graphics, ((240 - GameConfig.engineRectTable[0][2]) >> 1) + margins[0] + (third << 1) - 10, 12 + GameConfig.tireRectTable[1][3] + margins[1] + GameConfig.engineRectTable[5][3] + ((index - this.bestLap) * (GameConfig.engineRectTable[4][3] + 1)) + ((GameConfig.engineRectTable[4][3] - this.labelImage.getHeight()) >> 1), GameConfig.unlockPriceTable[this.activeIds[index]]);
                        }
                        drawIcons(this.graphics, findLevelIndex(this.activeIds[index] + 1), ((240 - GameConfig.engineRectTable[0][2]) >> 1) + margins[0] + (third << 1) + 10, 12 + GameConfig.tireRectTable[1][3] + margins[1] + GameConfig.engineRectTable[5][3] + ((index - this.bestLap) * (GameConfig.engineRectTable[4][3] + 1)), 2);
                    }
                    drawScore(this.graphics, 240 - ((240 - GameConfig.engineRectTable[0][2]) >> 1) - margins[0] - 10, 290, this.cloudOffset);
                }
            } else if (this.phase == GameConfig.SCREEN_TOOL_SHOP) {
                paintLevelSelect();
            } else if (this.phase == GameConfig.SCREEN_GARAGE) {
                drawAll();
            } else if (this.phase == GameConfig.SCREEN_RACE) {
                paintScene();
            } else if (this.phase == GameConfig.SCREEN_MAP) {
                UiCanvas.drawImage(this.graphics, this.mapArrowImages[0], this.scrollX, 0);
                UiCanvas.drawImage(this.graphics, this.mapArrowImages[1], this.mapArrowImages[0].getWidth() + this.scrollX, 0);
                // coins2 - 1 is clamped so that a coins2 of 0 still uses the first map point.
                UiCanvas.drawImageRegion(this.graphics, this.bigMapSelectImg, GameConfig.markerRects[1][0], GameConfig.markerRects[1][1], GameConfig.markerRects[1][2], GameConfig.markerRects[1][3], (this.scrollX + GameConfig.pointTable[this.coins2 - 1 < 0 ? 0 : this.coins2 - 1][0]) - (GameConfig.markerRects[1][2] >> 1), GameConfig.pointTable[this.coins2 - 1 < 0 ? 0 : this.coins2 - 1][1] - (GameConfig.markerRects[1][3] >> 1));
                if (this.blink) {
                    UiCanvas.drawImageRegion(this.graphics, this.bigMapSelectImg, GameConfig.markerRects[3][0], GameConfig.markerRects[3][1], GameConfig.markerRects[3][2], GameConfig.markerRects[3][3], ((this.scrollX + 9) + GameConfig.pointTable[this.coins2 - 1 < 0 ? 0 : this.coins2 - 1][0]) - (GameConfig.markerRects[1][2] >> 1), (GameConfig.pointTable[this.coins2 - 1 < 0 ? 0 : this.coins2 - 1][1] + 4) - (GameConfig.markerRects[1][3] >> 1));
                }
                // Path dots are drawn only while coins2 is in 1..mapPoints.length - 1. They run
                // from point coins2 - 1 toward point coins2.
                if (this.coins2 < GameConfig.pointTable.length && this.coins2 != 0) {
                    int dx = GameConfig.pointTable[this.coins2 - 1][0] - GameConfig.pointTable[this.coins2][0];
                    int dy = GameConfig.pointTable[this.coins2 - 1][1] - GameConfig.pointTable[this.coins2][1];
                    for (int step = 0; step < this.blinkTimer2; step++) {
                        // -dx is the full step toward the next point, divided into blinkPeriod
                        // parts. For example, from (20, 100) to (70, 100) with blinkPeriod 5 the
                        // dots fall at x 30, 40, 50, 60 and 70, and the first blinkTimer2 of them
                        // are shown. blinkPeriod must not be zero.
                        int px = GameConfig.pointTable[this.coins2 - 1][0] + -dx * (step + 1) / this.blinkPeriod;
                        int py = GameConfig.pointTable[this.coins2 - 1][1] + -dy * (step + 1) / this.blinkPeriod;
                        UiCanvas.drawImageRegion(this.graphics, this.bigMapSelectImg, GameConfig.markerRects[2][0], GameConfig.markerRects[2][1], GameConfig.markerRects[2][2], GameConfig.markerRects[2][3], (this.scrollX + px) - (GameConfig.markerRects[2][2] >> 1), py - (GameConfig.markerRects[2][3] >> 1));
                    }
                }
                // Every point from coins2 onward gets a lock icon raised by lockProgress[level -
                // coins2], so lockProgress needs mapPoints.length - coins2 entries.
                for (int level = this.coins2; level < GameConfig.pointTable.length; level++) {
                    UiCanvas.drawImageRegion(this.graphics, this.digitSheet, GameConfig.mapHudRects[1][0], GameConfig.mapHudRects[1][1], GameConfig.mapHudRects[1][2], GameConfig.mapHudRects[1][3], (this.scrollX + GameConfig.pointTable[level][0]) - (GameConfig.mapHudRects[1][2] / 2), GameConfig.pointTable[level][1] - 30 - this.lockProgress[level - this.coins2]);
                }
                // The cursor marker sits above point currentIndex, lifted by hoverOffset and
                // shifted by offsetX and offsetY.
                UiCanvas.drawImageRegion(this.graphics, this.bigMapSelectImg, GameConfig.markerRects[0][0], GameConfig.markerRects[0][1], GameConfig.markerRects[0][2], GameConfig.markerRects[0][3], ((this.scrollX + GameConfig.pointTable[this.currentIndex][0]) - (GameConfig.markerRects[0][2] >> 1)) - this.offsetX, ((GameConfig.pointTable[this.currentIndex][1] - 10) - this.hoverOffset) - GameConfig.markerRects[0][3] - this.offsetY);
                UiCanvas.drawImageRegion(this.graphics, this.digitSheet, GameConfig.mapHudRects[0][0], GameConfig.mapHudRects[0][1], GameConfig.mapHudRects[0][2], GameConfig.mapHudRects[0][3], 0, 0);
                // The shown number is currentIndex + 1, built from digit frames starting at
                // mapHudRects[2]. Units go at x 58; tens go at x 49, from 10 up only. For example,
                // index 11 shows 1 then 2. Only two digits are drawn, so the number must stay at
                // or below 99.
                UiCanvas.drawImageRegion(this.graphics, this.digitSheet, GameConfig.mapHudRects[2 + ((this.currentIndex + 1) % 10)][0], GameConfig.mapHudRects[2 + ((this.currentIndex + 1) % 10)][1], GameConfig.mapHudRects[2 + ((this.currentIndex + 1) % 10)][2], GameConfig.mapHudRects[2 + ((this.currentIndex + 1) % 10)][3], 58, 6);
                if ((this.currentIndex + 1) / 10 > 0) {
                    UiCanvas.drawImageRegion(this.graphics, this.digitSheet, GameConfig.mapHudRects[2 + ((this.currentIndex + 1) / 10)][0], GameConfig.mapHudRects[2 + ((this.currentIndex + 1) / 10)][1], GameConfig.mapHudRects[2 + ((this.currentIndex + 1) / 10)][2], GameConfig.mapHudRects[2 + ((this.currentIndex + 1) / 10)][3], 49, 6);
                }
            } else if (this.phase == GameConfig.SCREEN_TEAM) {
                paint2();
            } else if (this.phase == GameConfig.SCREEN_GUIDE) {
                drawCredits();
            } else if (this.phase == GameConfig.SCREEN_TASK) {
                paintOptionsMenu();
            } else if (this.phase == GameConfig.SCREEN_TITLE) {
                if (this.imgTitle != null) {
                    UiCanvas.drawImage(this.graphics, this.imgTitle, 240 - this.imgTitle.getWidth() >> 1, 320 - this.imgTitle.getHeight() >> 1);
                }
                // pickupState 1..4 adds titleRects[pickupState - 1]; a value of 0, or 5 and above,
                // adds nothing.
                if (this.pickupState != (byte) 0 && this.pickupState < (byte) 5) {
                    UiCanvas.drawImageRegion(this.graphics, this.titleFrameImage, GameConfig.titleRects[this.pickupState - 1][0], GameConfig.titleRects[this.pickupState - 1][1], GameConfig.titleRects[this.pickupState - 1][2], GameConfig.titleRects[this.pickupState - 1][3], GameConfig.titlePositions[this.pickupState - 1][0], GameConfig.titlePositions[this.pickupState - 1][1]);
                }
            } else if (this.phase == GameConfig.SCREEN_CAR_SELECT) {
                drawCarSelect();
            } else if (this.phase == GameConfig.SCREEN_SLIDE_IN) {
                this.graphics.setColor(0);
                this.graphics.fillRect(0, 0, 240, 320);
                this.graphics.setClip(0, 0, 240, 300);
                this.graphics.setColor(16777215);
                int x = 10;
                // rainLevel is the starting y of the text, so changing it scrolls the page. The
                // clip keeps the text above y 300.
                int y = this.rainLevel;
                for (int pos = 0; pos < GameConfig.storyEnding.length(); pos++) {
                    UiCanvas.drawVerticalText(GameConfig.storyEnding, this.graphics, pos, 1, x, y);
                    x += UiCanvas.charWidth;
                    // Characters wrap to a new line once x passes 230.
                    if (x > 230) {
                        x = 10;
                        y += UiCanvas.lineHeight + 1;
                    }
                }
                y += UiCanvas.lineHeight + 1;
                UiCanvas.drawText(GameConfig.chapterEndLabel, this.graphics, 16777215, (240 - this.font.stringWidth(GameConfig.chapterEndLabel)) >> 1, y + (UiCanvas.lineHeight + 1));
                this.graphics.setClip(0, 0, 240, 320);
            } else if (this.phase == GameConfig.SCREEN_STAY) {
                this.graphics.setColor(0);
                this.graphics.fillRect(0, 0, 240, 320);
            } else if (this.phase == GameConfig.SCREEN_DEMO) {
                drawScene();
            }
            // Overlays are drawn after the screen in this order: popup (bit 4), soft keys (bit 1),
            // then notice (bit 2). Each later overlay covers the earlier ones.
            if ((this.dirtyFlags & 4) == 4) {
                drawBoard();
            }
            if ((this.dirtyFlags & 1) == 1) {
                drawOverlay();
            }
            if ((this.dirtyFlags & 2) == 2) {
                drawPanel();
            }
            // This branch draws through the parameter, so its pixels go directly to the screen.
            // The final copy of backgroundImage is skipped for this screen so that it does not
            // paint over them.
            if (this.phase == GameConfig.SCREEN_EXIT) {
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, 240, 320);
                try {
                    // The four exit images are loaded on the first exit frame and then kept. Only
                    // backImage is tested, so all four are treated as loaded together. If a load
                    // throws IOException, the trace is printed and the frame keeps what was drawn
                    // before the failing step.
                    if (this.backImage == null) {
                        this.backImage = Image.createImage("/g/last_da.png");
                        this.backdrop = Image.createImage("/g/world.png");
                        this.hudImage = Image.createImage("/g/ok.png");
                        this.wheelImage = Image.createImage("/g/exit.png");
                    }
                    graphics.drawImage(this.backImage, (240 - this.backImage.getWidth()) >> 1, (320 - this.backImage.getHeight()) >> 1, 0);
                    graphics.drawImage(this.backdrop, (240 - this.backdrop.getWidth()) >> 1, (320 - this.backdrop.getHeight()) >> 1, 0);
                    graphics.drawImage(this.hudImage, 0, 320 - this.hudImage.getHeight(), 0);
                    graphics.drawImage(this.wheelImage, 240 - this.hudImage.getWidth(), 320 - this.wheelImage.getHeight(), 0);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        if (this.shown && this.phase != GameConfig.SCREEN_EXIT) {
            // A nonzero decalIndex blanks everything the screen branch drew before paintForeground
            // runs.
            if (this.decalIndex != (byte) 0) {
                this.graphics.setColor(0);
                this.graphics.fillRect(0, 0, 240, 320);
            }
            drawTitleText();
            // ghostIndex picks a vertical offset from laneOffsets for the final copy, alternating
            // +5 and -5, and must stay within 0..3. At -1 the offset stays 0.
            if (this.ghostIndex != (byte) -1) {
                slop = this.laneOffsets[this.ghostIndex];
            }
            // Bit 1024 of flags turns the final copy into a checkerboard of defaultTimer-sized
            // cells. With defaultTimer 16 that is 240/16+1 = 16 columns by 320/16+1 = 21 rows. A
            // column is drawn only once its left edge is below curtainWidth, so raising curtainWidth
            // uncovers the screen from left to right. defaultTimer must not be zero.
            if ((this.flags & 1024) == 1024) {
                // checkerboard reveal of the off-screen buffer
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                for (int col = 0; col < (240 / this.defaultTimer) + 1 && col * this.defaultTimer < this.curtainWidth; col++) {
                    for (int row = 0; row < (320 / this.defaultTimer) + 1; row++) {
                        // Cells alternate between a curtainTop-sized and a curtainBottom-sized square
                        // clip, so the two halves of the checkerboard can grow at different rates.
                        // A size of 0 leaves that cell black.
                        if ((col % 2) != (row % 2)) {
                            graphics.setClip(col * this.defaultTimer, row * this.defaultTimer, this.curtainTop, this.curtainTop);
                        } else {
                            graphics.setClip(col * this.defaultTimer, row * this.defaultTimer, this.curtainBottom, this.curtainBottom);
                        }
                        UiCanvas.drawImage(graphics, this.backgroundImage, 0, 0);
                    }
                }
            } else {
                UiCanvas.drawImage(graphics, this.backgroundImage, 0, slop + 0);
            }
        } else if (this.phase != GameConfig.SCREEN_EXIT) {
            UiCanvas.drawImage(graphics, this.backgroundImage, 0, 0);
        }
    }

	private void playMusic()
	{
		// Music plays only while debugMode is true.
		if( !debugMode )
			return;

		if( config == null )
			config = new MidiPlayer();

		if( config.play( pendingScreen, pendingScreen ) )
		{
			config.loop( 3 );
			return;
		}

		// reset the player and try once more
		config.currentTrack = -1;
		config.play( pendingScreen, pendingScreen );
		config.loop( 3 );
	}

	private void stopMusic()
	{
		if( config != null )
			config.stop();
	}

	private void resumeMusic()
	{
		playMusic();
	}

    protected final void keyPressed( int keyCode )
	{

		if( keyCode == -6 )
		{
			keyFlags |= 1 << 8;
		}
		else if( keyCode == -7 )
		{
			keyFlags |= 0x200;
		}
		else if( ( keyCode == -1 ) || ( keyCode == '2' ) )
		{
			keyFlags |= 1;
		}
		else if( ( keyCode == -2 ) || ( keyCode == '8' ) )
		{
			keyFlags |= 2;
		}
		else if( ( keyCode == -3 ) || ( keyCode == '4' ) )
		{
			keyFlags |= 4;
		}
		else if( ( ( keyCode == -4 ) || ( keyCode == '6' ) ) )
		{
			keyFlags |= 8;
		}
		else if( keyCode == '1' )
		{
			keyFlags |= 1 << 5;
		}
		else if( keyCode == '3' )
		{
			keyFlags |= 1 << 6;
		}
		else if( ( keyCode == -5 ) || ( keyCode == '5' ) )
		{
			keyFlags |= 0x10;
		}
		else if( keyCode == '0' )
		{
			keyFlags |= 0x80;
		}
		else
		{
			// Bit 0x400 stands for any key not matched above.
			keyFlags |= 0x400;
		}
	}

    protected final void pointerPressed( int x, int y )
	{
		// loaded is true only while the pointer is down.
		loaded = true;
		pointerPos[ 0 ] = ( short ) x;
		pointerPos[ 1 ] = ( short ) y;
	}

    protected final void pointerReleased( int x, int y )
	{
		loaded = false;
	}

    protected final void keyReleased( int keyCode )
	{
		// Nothing is held, so there is nothing to clear.
		if( keyFlags == 0 )
			return;

		// A bit is cleared only when it is already set, so the XOR always acts as a clear and
		// never turns a bit on.
		if( ( ( keyCode == -6 ) ) && ( ( keyFlags & ( 1 << 8 ) ) == ( 1 << 8 ) ) )
		{
			keyFlags ^= 1 << 8;
		}
		else if( ( ( keyCode == -7 ) ) && ( ( keyFlags & 0x200 ) == 0x200 ) )
		{
			keyFlags ^= 0x200;
		}
		else if( ( ( keyCode == -1 ) || ( keyCode == '2' ) ) && ( ( keyFlags & 1 ) == 1 ) )
		{
			keyFlags ^= 1;
		}
		else if( ( ( keyCode == -2 ) || ( keyCode == '8' ) ) && ( ( keyFlags & 2 ) == 2 ) )
		{
			keyFlags ^= 2;
		}
		else if( ( ( keyCode == -3 ) || ( keyCode == '4' ) ) && ( ( keyFlags & 4 ) == 4 ) )
		{
			keyFlags ^= 4;
		}
		else if( ( ( ( keyCode == -4 ) || ( keyCode == '6' ) ) ) && ( ( keyFlags & 8 ) == 8 ) )
		{
			keyFlags ^= 8;
		}
		else if( ( keyCode == '1' ) && ( ( keyFlags & ( 1 << 5 ) ) == ( 1 << 5 ) ) )
		{
			keyFlags ^= ( 1 << 5 );
		}
		else if( ( keyCode == '3' ) && ( ( keyFlags & ( 1 << 6 ) ) == ( 1 << 6 ) ) )
		{
			keyFlags ^= ( 1 << 6 );
		}
		else if( ( ( keyCode == -5 ) || ( keyCode == '5' ) ) && ( ( keyFlags & 0x10 ) == 0x10 ) )
		{
			keyFlags ^= 0x10;
		}
		else if( ( keyCode == '0' ) && ( ( keyFlags & 0x80 ) == 0x80 ) )
		{
			keyFlags ^= 0x80;
		}
	}

    private void loadHighScores()
	{
		// Loaded only once. The tables start as -1 scores with empty labels, and any store error
		// leaves those defaults.
		if( highScores == null )
		{
			highScores = new int[ 6 ][ 5 ];
			labels = new String[ 6 ][ 5 ];
			for( int i = 0; i < highScores.length; ++i )
			{
				for( int j = 0; j < highScores[ i ].length; ++j )
				{
					highScores[ i ][ j ] = -1;
					labels[ i ][ j ] = "";
				}
			}

			try
			{
				recordStore = RecordStore.openRecordStore( GameConfig.randomRecordStoreName, true );

				if( recordStore.getNumRecords() > 0 )
				{
					byte[] buf = recordStore.getRecord( 1 );
					DataInputStream dis = new DataInputStream( new ByteArrayInputStream( buf ) );
					for( int i = 0; i < highScores.length; ++i )
					{
						for( int j = 0; j < highScores[ i ].length; ++j )
						{
							highScores[ i ][ j ] = dis.readInt();
							labels[ i ][ j ] = dis.readUTF();
						}
					}
				}
				recordStore.closeRecordStore();
			}
			catch( Exception e )
			{
			}
		}
	}

	private void saveHighScores()
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream( bos );
		try
		{
			for( int i = 0; i < highScores.length; ++i )
			{
				for( int j = 0; j < highScores[ i ].length; ++j )
				{
					// Each entry is written as an int followed by a UTF label, row by row,
					// matching the read order in loadHighScores.
					dos.writeInt( highScores[ i ][ j ] );
					dos.writeUTF( labels[ i ][ j ] );
				}
			}
			dos.close();
			byte[] buf = bos.toByteArray();

			recordStore = RecordStore.openRecordStore( GameConfig.randomRecordStoreName, true );
			// Record 1 holds the whole table. On an empty store, addRecord creates that first
			// record, so later saves overwrite it with setRecord.
			if( recordStore.getNumRecords() > 0 )
				recordStore.setRecord( 1, buf, 0, buf.length );
			else
				recordStore.addRecord( buf, 0, buf.length );

			recordStore.closeRecordStore();
		}
		catch( Exception e )
		{

		}
	}

    private boolean loadProgress()
	{
		try
		{
			recordStore = RecordStore.openRecordStore( GameConfig.gameRecordStoreName, true );

			if( recordStore.getNumRecords() > 0 )
			{
				byte[] buf = recordStore.getRecord( 1 );
				DataInputStream dis = new DataInputStream( new ByteArrayInputStream( buf ) );
                // Fields are read back in exactly the order saveProgress writes them. The
                // achieved, alive and checkedFlags arrays must already be sized as they were when
                // saved, since only their contents are stored.
                this.storyStarted = dis.readBoolean();
                for( int i = 0; i < this.achieved.length; i++ )
                    for( int j = 0; j < this.achieved[ i ].length; j++ )
                        this.achieved[ i ][ j ] = dis.readBoolean();

                for( int i = 0; i < this.alive.length; i++ )
                    this.alive[ i ] = dis.readBoolean();

                for( int i = 0; i < this.checkedFlags.length; i++ )
                    this.checkedFlags[ i ] = dis.readBoolean();

                this.coins2 = dis.readInt();
                this.carCount = dis.readInt();

				// Upgrade rows are sized from the stored carCount, so the per-car data always
				// matches the number of owned cars that was saved.
				this.entryRows = new byte[ this.carCount ][ 7 ];
				this.allCarIds = new byte[ this.carCount ];
				for( int i = 0; i < this.carCount; ++i )
				{
					for( int j = 0; j < 7; ++j )
					{
						this.entryRows[ i ][ j ] = dis.readByte();
					}

				}
				for( int i = 0; i < this.carCount; ++i )
                    this.allCarIds[ i ] = dis.readByte();

				this.cloudOffset = dis.readInt();

				for( int i = 0; i < NUM_KEYS; ++i )
					this.keyDown[ i ] = dis.readBoolean();
				for( int i = 0; i < dirKeys.length; ++i )
					this.dirKeys[ i ] = dis.readBoolean();

				this.hasSave = dis.readBoolean();
				recordStore.closeRecordStore();


				return true;
			}
			else
			{
                this.storyStarted = false;
                for( int i = 0; i < this.achieved.length; i++ )
                    for( int j = 0; j < this.achieved[ i ].length; j++ )
                        this.achieved[ i ][ j ] = false;
                // Starts at 1 because alive[0] is set true just below anyway.
                for( int i = 1; i < this.alive.length; i++ )
                    this.alive[ i ] = false;

                // Each index set here is one of the starting allCarIds below minus one, e.g. car 5
                // gives index 4, car 17 gives index 16.
                this.alive[ 0 ] = true;
                this.alive[ 4 ] = true;
                this.alive[ 7 ] = true;
                this.alive[ 10 ] = true;
                this.alive[ 13 ] = true;
                this.alive[ 16 ] = true;

                for( int i = 0; i < this.checkedFlags.length; i++ )
                    this.checkedFlags[ i ] = false;


				this.carCount = 6;

				this.allCarIds = new byte[ this.carCount ];

                this.allCarIds[ 0 ] = 1;
                this.allCarIds[ 1 ] = 5;
                this.allCarIds[ 2 ] = 8;
                this.allCarIds[ 3 ] = 11;
                this.allCarIds[ 4 ] = 14;
                this.allCarIds[ 5 ] = 17;


                // -1 marks an empty upgrade slot, and computeStats skips such slots.
                this.entryRows = new byte[ this.carCount ][ 7 ];
                for( int i = 0; i < 7; ++i )
				{
					for( int j = 0; j < this.carCount; ++j )
                        this.entryRows[ j ][ i ] = -1;

				}


                this.coins2 = 0;
				this.cloudOffset = 0;

				for( int i = 0; i < keyDown.length; ++i )
					this.keyDown[ i ] = false;

				for( int i = 0; i < dirKeys.length; ++i )
					this.dirKeys[ i ] = false;

				this.hasSave = false;
				recordStore.closeRecordStore();
			}
		}
		catch( RecordStoreNotOpenException e )
		{
			e.printStackTrace();
		}
		catch( InvalidRecordIDException e )
		{
			e.printStackTrace();
		}
		catch( RecordStoreException e )
		{
			e.printStackTrace();
		}
		catch( IOException e )
		{
			e.printStackTrace();
		}

		return false;
	}

    private void saveProgress()
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream( bos );
		try
		{
            // The field order written here must match loadProgress field for field, because the
            // record carries no tags or lengths. Any field added on one side only shifts every
            // later read.
            dos.writeBoolean( this.storyStarted );
            for( int i = 0; i < this.achieved.length; i++ )
                for( int j = 0; j < this.achieved[ i ].length; j++ )
                    dos.writeBoolean( this.achieved[ i ][ j ] );

            for( int i = 0; i < this.alive.length; i++ )
                dos.writeBoolean( this.alive[ i ] );

            for( int i = 0; i < this.checkedFlags.length; i++ )
                dos.writeBoolean( this.checkedFlags[ i ] );

            dos.writeInt( this.coins2 );
			dos.writeInt( this.carCount );
			for( int i = 0; i < this.carCount; ++i )
			{
				for( int j = 0; j < 7; ++j )
					dos.writeByte( this.entryRows[ i ][ j ] );
			}
			for( int i = 0; i < this.carCount; ++i )
                dos.writeByte( this.allCarIds[ i ] );

			dos.writeInt( this.cloudOffset );

			for( int i = 0; i < keyDown.length; ++i )
				dos.writeBoolean( this.keyDown[ i ] );
			for( int i = 0; i < dirKeys.length; ++i )
				dos.writeBoolean( this.dirKeys[ i ] );
			dos.writeBoolean( this.hasSave );
			dos.close();

			byte[] buf = bos.toByteArray();
			recordStore = RecordStore.openRecordStore( GameConfig.gameRecordStoreName, true );
			// Record 1 holds the whole blob. On an empty store, addRecord creates that first
			// record, so later saves overwrite it with setRecord.
			if( recordStore.getNumRecords() > 0 )
				recordStore.setRecord( 1, buf, 0, buf.length );
			else
				recordStore.addRecord( buf, 0, buf.length );

			recordStore.closeRecordStore();
		}
		catch( IOException e )
		{
			e.printStackTrace();
		}
		catch( RecordStoreFullException e )
		{
			e.printStackTrace();
		}
		catch( RecordStoreNotFoundException e )
		{
			e.printStackTrace();
		}
		catch( RecordStoreException e )
		{
			e.printStackTrace();
		}
	}

    private static void drawWrappedText( String text, Graphics g, int color, int x, int y, int width, int height )
	{

		g.setClip( x, y, width, height );
		int charsPerLine = width / charWidth;
		int maxLines = height / ( lineHeight + 1 );
		int len = text.length();
		// Rounds up, e.g. 25 chars at 10 per line gives 3 lines, the last holding 5. width must be
		// at least charWidth, or charsPerLine is zero.
		int lineCount = ( len % charsPerLine == 0 ) ? ( len / charsPerLine ) : ( len / charsPerLine + 1 );

		g.setColor( color );
		for( int i = 0; i < maxLines && i < lineCount; ++i )
		{

			drawVerticalText( text,
								g,
								i * charsPerLine,
								( i == lineCount - 1 ) ? ( len - i * charsPerLine ) : charsPerLine,
								x,
								y
								);

			y += lineHeight + 1;
		}
		// Restores the clip to the full 240x320 screen.
		g.setClip( 0, 0, 240, 320 );
	}

	private static short drawWrappedTextHeight( String text, Graphics g, int color, int x, int y, int width )
	{

		int charsPerLine = width / charWidth;
		int lineCount = 0;
		g.setColor( color );
		for( int i = 0; i < text.length(); i += charsPerLine )
		{

			drawVerticalText( text, g, i, ( ( i + charsPerLine < text.length() ) ? charsPerLine : ( text.length() - i ) ), x, y );
			y += lineHeight + 1;
			lineCount++;
		}
		// Height used, with one pixel of gap per line, e.g. 3 lines take 3 * (lineHeight + 1).
		return ( short ) ( lineCount * ( lineHeight + 1 ) );
	}

	/**
	 * Digits are drawn right to left, ending left of x and always at row 290. The glyph for digit
	 * d starts at column d * 12 and is 11 wide. number must not be negative.
	 */
	private void drawTimer( Graphics g, int x, int y, int number )
	{
		String s = new StringBuffer().append( number ).toString();
		char[] cs = s.toCharArray();

		for( int i = cs.length - 1; i >= 0; --i )
		{

			x -= 11;
			drawImageRegion( g, bannerImage, ( cs[ i ] - '0' ) * 12, 0, 11, bannerImage.getHeight(), x, 290 );
		}
	}

	private void drawScore( Graphics g, int x, int y, int number )
	{
		String s = new StringBuffer().append( number ).toString();
		char[] cs = s.toCharArray();
		for( int i = cs.length - 1; i >= 0; --i )
		{


			drawImageRegion(
						   g,
						   labelImage,
						   GameConfig.rankIconTable[ cs[ i ] - '0' ][ 0 ],
						   GameConfig.rankIconTable[ cs[ i ] - '0' ][ 1 ],
						   GameConfig.rankIconTable[ cs[ i ] - '0' ][ 2 ],
						   GameConfig.rankIconTable[ cs[ i ] - '0' ][ 3 ],
						   x,
			y
			);
			// The rightmost digit is drawn at x, and each earlier digit sits 7 pixels further
			// left.
			x -= 7;
		}
	}

	private void drawBigNumber( Graphics g, int x, int y, int number )
	{
		// -1 draws sprite 9 of mapSpriteTable instead of digits.
		if( number == -1 )
		{
			drawImageRegion(
							g,
							drawCommandLabels,
							GameConfig.mapSpriteTable[ 9 ][ 0 ],
							GameConfig.mapSpriteTable[ 9 ][ 1 ],
							GameConfig.mapSpriteTable[ 9 ][ 2 ],
							GameConfig.mapSpriteTable[ 9 ][ 3 ],
							x,
							y
							);
			return;
		}

		String s = new StringBuffer().append( number ).toString();
		char[] cs = s.toCharArray();
		for( int i = cs.length - 1; i >= 0; --i )
		{

			drawImageRegion(
							g,
							drawCommandLabels,
							GameConfig.buttonSpriteTable[ cs[ i ] - '0' ][ 0 ],
							GameConfig.buttonSpriteTable[ cs[ i ] - '0' ][ 1 ],
							GameConfig.buttonSpriteTable[ cs[ i ] - '0' ][ 2 ],
							GameConfig.buttonSpriteTable[ cs[ i ] - '0' ][ 3 ],
							x,
			y
			);
			x -= 13;
		}
	}

	private void rankHeads()
	{
		// Racers that have finished are counted first, so unfinished ones are ranked after them.
		// Unfinished ones start at variant 0 until matched below.
		byte rank = 1;
		for( int i = 0; i < carSprites2.length; ++i )
		{
			if( carSprites2[ i ].finished )
				rank++;
			else
				carSprites2[ i ].variant = 0;
		}

		// Racers are ranked from the highest lap and the furthest segment downward, so the one
		// furthest ahead gets the lowest free rank. Ties keep array order.
		for( int lap = Road.speed; lap >= 0; --lap )
		{
			for( int segment = game.getPathLength(); segment >= 0; --segment )
			{
				for( int carId = 0; carId < carSprites2.length; ++carId )
				{
					if( carSprites2[ carId ].getLap() == lap )
					{
						if( carSprites2[ carId ].segment == segment )
						{
							if( !carSprites2[ carId ].finished )
							{
								carSprites2[ carId ].variant = rank++;
								// Every rank has been handed out, so the remaining loops can be
								// skipped.
								if( rank > carSprites2.length )
									return;
							}
						}
					}
				}
			}
		}
	}

	public final boolean changeScore( int delta )
	{
		// A change that would make the value negative is refused and leaves it unchanged, e.g. 50
		// with delta -60 returns false.
		if( cloudOffset < -delta )
			return false;

		cloudOffset += delta;

		// Capped at eight digits.
		if( cloudOffset > 99999999 )
			cloudOffset = 99999999;

		return true;
	}

	private void buildActiveIds()
	{
		// The first pass only counts, so the array can be sized exactly before the second pass
		// fills it with the same test.
		int count = 0;
		for( int i = 0; i < GameConfig.unlockPriceTable.length; ++i )
		{
			if( GameConfig.unlockPriceTable[ i ] > 0 )
			{
				if( GameConfig.unlockedFlags[ i ] )
					++count;
			}
		}

		this.activeIds = new byte[ count ];

		int j = 0;
		for( int i = 0; i < GameConfig.unlockPriceTable.length; ++i )
		{
			if( GameConfig.unlockPriceTable[ i ] > 0 )
			{
				if( GameConfig.unlockedFlags[ i ] )
				{
					this.activeIds[ j ] = ( byte ) i;
					++j;
				}
			}
		}
	}

	/**
	 * Returns the first row of raceSlotTable that contains carId, or -1 if none does.
	 * duplicateIndex ends as the last later row that also contains it, or -1.
	 */
	private int findLevelIndex( int carId )
	{
		this.duplicateIndex = -1;
		int foundIndex = -1;
		for( int world = 0; world < GameConfig.raceSlotTable.length; ++world )
		{
			for( int id = 0; id < GameConfig.raceSlotTable[ world ].length; ++id )
			{
				if( carId == GameConfig.raceSlotTable[ world ][ id ] )
				{
					if( foundIndex != -1 )
					{
						this.duplicateIndex = ( byte ) world;
						continue;
					}
					foundIndex = world;
				}
			}
		}
		return foundIndex;
	}

	private void drawIcons( Graphics g, int type, int x, int y, int spacing )
	{
		for( int i = 0; i < GameConfig.partPropertyTable[ type ].length; ++i )
		{
			// Values index a grid 15 tiles wide of 16x16 tiles, e.g. 17 gives column 2, row 1,
			// which is pixel (32,16).
			int j = GameConfig.partPropertyTable[ type ][ i ] % 15;
			int k = GameConfig.partPropertyTable[ type ][ i ] / 15;
			drawImageRegion( g, nameWordImage, j << 4, k << 4, 16, 16, x, y );
			// Each step is 14 - spacing wide, so the 16-pixel icons overlap by 2 + spacing pixels.
			x += 14 - spacing;
		}
	}

	/**
	 * carId is an index into allCarIds, not the car id itself. Car ids are one-based, hence the -1
	 * on the spec row.
	 */
	private void computeStats( int carId )
	{
		for( int i = 0; i < barMax.length; ++i )
			this.barMax[ i ] = GameConfig.carSpecTable[ this.allCarIds[ carId ] - 1 ][ i ];

		for( int i = 0; i < this.entryRows[ carId ].length; ++i )
		{
			if( this.entryRows[ carId ][ i ] != -1 )
			{
				// Each upgrade entry is a run of pairs: a stat index into barMax, then the amount
				// added to it.
				for( int j = 0; j < GameConfig.upgradeTable[ i ][ this.entryRows[ carId ][ i ] ].length; j += 2 )
				{
					this.barMax[ GameConfig.upgradeTable[ i ][ this.entryRows[ carId ][ i ] ][ j ] ] += GameConfig.upgradeTable[ i ][ this.entryRows[ carId ][ i ] ][ j + 1 ];
				}
			}
		}
	}

    /**
     * Slot 0 is the player, and slots 1..slotCount are opponents. Slot 0 stays null if entityType
     * is not among allCarIds.
     */
    private void setupLevel( int slotCount, int entityType )
	{
        this.carSprites2 = null;
        this.fuelBuffer = new byte[ slotCount + 1 ];

        for( int i = 0; i < this.fuelBuffer.length; i++ )
            this.fuelBuffer[ i ] = ( byte ) -1;

        this.lapTimes = new int[ slotCount + 1 ];
        this.carSprites2 = new Racer[ slotCount + 1 ];

		for( int i = 0; i < this.carCount; ++i )
		{
			if( this.allCarIds[ i ] == entityType )
			{
				this.carSprites2[ 0 ] = new Racer( ( byte ) ( this.allCarIds[ i ] - 1 ), true, entryRows[ i ], this, ( byte ) ( this.allCarIds[ i ] - 1 ) );
				loadCarImage( entityType );
				break;
			}
		}

        for( int i = 1; i < this.carSprites2.length; i++ )
        {
            // Table values of 24 or more all use type 24 and head image 8, while still passing the
            // table value on.
            if( GameConfig.unlockLevelTable[ slotCount - 1 ][ i - 1 ] >= 24 )
			{
                // Opponents get partLevelTable[2] only when there are more than five of them.
                this.carSprites2[ i ] = new Racer( ( byte ) 24, false, ( slotCount > 5 ) ? GameConfig.partLevelTable[ 2 ] : null, this, GameConfig.unlockLevelTable[ slotCount - 1 ][ i - 1 ] );
				if( headImages != null )
					this.headImages[ i ] = UiCanvas.loadImage( "/res/headimg/8.png" );
				loadCarImage( 24 );
			}
			else
			{
                this.carSprites2[ i ] = new Racer( GameConfig.unlockLevelTable[ slotCount - 1 ][ i - 1 ], false, ( slotCount > 5 ) ? GameConfig.partLevelTable[ 2 ] : null, this, GameConfig.unlockLevelTable[ slotCount - 1 ][ i - 1 ] );
				if( headImages != null )
					this.headImages[ i ] = UiCanvas.loadImage( new StringBuffer().append( "/res/headimg/" ).append( findLevelIndex( GameConfig.unlockLevelTable[ slotCount - 1 ][ i - 1 ] + 1 ) + 1 ).append( ".png" ).toString() );
                loadCarImage( GameConfig.unlockLevelTable[ slotCount - 1 ][ i - 1 ] + 1 );
			}
		}
	}

    private void setupShuffledLevel( int slotCount, int entityType )
	{
        this.carSprites2 = null;
        this.fuelBuffer = new byte[ slotCount + 1 ];
        for( int i = 0; i < this.fuelBuffer.length; i++ )
            this.fuelBuffer[ i ] = ( byte ) -1;

        this.lapTimes = new int[ slotCount + 1 ];

		// colorCache must already be allocated with more than slotCount entries. One selectedCar
		// entry can be skipped, so reads reach index slotCount.
		for( int i = 0; i < colorCache.length; ++i )
			colorCache[ i ] = i;

		// shuffle the first slotCount entries
		for( int i = 0; i < slotCount; i++ )
		{
			int j = UiCanvas.randomInRange( i, slotCount );
			int temp = colorCache[ i ];
			colorCache[ i ] = colorCache[ j ];
			colorCache[ j ] = temp;
		}

        this.carSprites2 = new Racer[ slotCount + 1 ];

		for( int i = 0; i < this.carCount; i++ )
		{
			if( this.allCarIds[ i ] == entityType )
			{
				this.carSprites2[ 0 ] = new Racer( ( byte ) ( this.allCarIds[ i ] - 1 ), true, entryRows[ i ], this, ( byte ) ( this.allCarIds[ i ] - 1 ) );
				loadCarImage( entityType );
				break;
			}
		}

        int index = 0;
        for( int i = 1; i < this.carSprites2.length; i++ )
		{

			// Skips the entry equal to selectedCar. It can be skipped only once, since colorCache
			// holds distinct values.
			if( colorCache[ index ] == selectedCar )
				index++;


			// Entry 7 always gives a type-24 racer with head image 8. Other entries pick a random
			// car from their raceSlotTable row.
			if( colorCache[ index ] == 7 )
			{
                this.carSprites2[ i ] = new Racer( ( byte ) 24, false, null, this, ( byte ) 26 );
				// headImages must be allocated here, unlike in setupLevel, which checks it for
				// null.
				this.headImages[ i ] = UiCanvas.loadImage( "/res/headimg/8.png" );
				loadCarImage( 24 );

				index++;
			}
			else
			{

				int rand = UiCanvas.randomInRange( 0, GameConfig.raceSlotTable[ colorCache[ index ] ].length );
				this.carSprites2[ i ] = new Racer( ( byte ) ( GameConfig.raceSlotTable[ colorCache[ index ] ][ rand ] - 1 ), false, null, this, ( byte ) ( GameConfig.raceSlotTable[ colorCache[ index ] ][ rand ] - 1 ) );
				this.headImages[ i ] = UiCanvas.loadImage( new StringBuffer().append( "/res/headimg/" ).append( colorCache[ index ] + 1 ).append( ".png" ).toString() );
				loadCarImage( GameConfig.raceSlotTable[ colorCache[ index ] ][ rand ] );

				index++;
			}
		}
	}

    // Creates the player's car first, then one opponent for each enemy id of the level.
    private void setupCars() {
        // Drops the old arrays first so they can be reclaimed before the new ones are allocated.
        headImages = null;
        carSprites2 = null;
        int entrants = 1;
        int[] enemyIds = this.stage.getEnemyIds(this.levelIndex);
        // When the previous command is 5, only the player's car is created and enemy ids are
        // ignored. A null enemy list likewise means no opponents.
        if (this.stage.getPreviousCommand() != 5) {
            entrants = 1 + (enemyIds == null ? 0 : enemyIds.length);
        }
        this.fuelBuffer = new byte[entrants];
        this.lapTimes = new int[entrants];
        this.headImages = new Image[entrants];
        for (int i = 0; i < this.fuelBuffer.length; i++) {
            this.fuelBuffer[i] = -1;
        }
        this.carSprites2 = new Racer[entrants];
        if (this.stage.getUserId(this.levelIndex) == 0) {
            // userId 0 means the player's own chosen car. Its sprite index and last argument are
            // both the chosen car id minus 1.
            this.carSprites2[0] = new Racer((byte) (this.allCarIds[this.currentCar] - 1), true, this.entryRows[this.currentCar], this, (byte) (this.allCarIds[this.currentCar] - 1));
            this.headImages[0] = UiCanvas.loadImage("/res/headimg/1.png");
            this.bridgeImage = UiCanvas.loadImage("/res/tooleffect/skill/s1.png");
            loadCarImage(this.allCarIds[this.currentCar]);
        } else if (this.stage.getUserId(this.levelIndex) != 2 && this.stage.getUserId(this.levelIndex) != 3) {
            // Ids above 24 all share sprite index 24 and car image 25.
            this.carSprites2[0] = new Racer((byte) (this.stage.getUserId(this.levelIndex) > 24 ? 24 : this.stage.getUserId(this.levelIndex) - 1), true, null, this, (byte) (this.stage.getUserId(this.levelIndex) - 1));
            this.bridgeImage = UiCanvas.loadImage("/res/tooleffect/skill/s2.png");
            this.headImages[0] = UiCanvas.loadImage("/res/headimg/2.png");
            loadCarImage(this.stage.getUserId(this.levelIndex) > 24 ? 25 : this.stage.getUserId(this.levelIndex));
        } else {
            this.carSprites2[0] = new Racer((byte) (this.stage.getUserId(this.levelIndex) > 24 ? 24 : this.stage.getUserId(this.levelIndex) - 1), true, null, this, (byte) (this.stage.getUserId(this.levelIndex) - 1));
            this.headImages[0] = UiCanvas.loadImage("/res/headimg/1.png");
            this.bridgeImage = UiCanvas.loadImage("/res/tooleffect/skill/s1.png");
            loadCarImage(this.stage.getUserId(this.levelIndex) > 24 ? 25 : this.stage.getUserId(this.levelIndex));
        }
        byte[] elems = null;
        if (this.currentIndex == 0 || this.currentIndex == 3 || this.currentIndex == 5 || this.currentIndex == 7 || this.currentIndex == 10) {
            elems = GameConfig.partLevelTable[2];
        }
        for (int i = 1; i < this.carSprites2.length; i++) {
            // The head tiles chosen above go only to the first opponent.
            if (i > 1) {
                elems = null;
            }
            int index;
            // Opponent ids above 29 go through carIndexTable, ids 25..29 share sprite 24, and the
            // rest are 1-based.
            if (enemyIds[i - 1] > 29) {
                index = GameConfig.carIndexTable[enemyIds[i - 1] - 30];
            } else if (enemyIds[i - 1] > 24) {
                index = 24;
            } else {
                index = enemyIds[i - 1] - 1;
            }
            this.carSprites2[i] = new Racer((byte) index, false, elems, this, (byte) (enemyIds[i - 1] - 1));
            int forkIdx;
            // Opponents without a level index fall back to head image 3 for id 26 and head image 8
            // otherwise.
            if ((forkIdx = findLevelIndex(enemyIds[i - 1])) == -1) {
                if (enemyIds[i - 1] == 26) {
                    this.headImages[i] = UiCanvas.loadImage("/res/headimg/3.png");
                } else {
                    this.headImages[i] = UiCanvas.loadImage("/res/headimg/8.png");
                }
            } else {
                this.headImages[i] = UiCanvas.loadImage("/res/headimg/" + (forkIdx + 1) + ".png");
            }
            loadCarImage(index + 1);
        }
        for (int i = this.carSprites2.length - 1; i >= 0; i--) {
            this.carSprites2[i].reloadStats();
        }
        // Grid placement comes after every car is created and has reloaded its stats. Only then is
        // the player's car handed to the road.
        layoutTrack();
        this.game.setGame(this.carSprites2[0]);
        this.game.initBarriers(true);
    }

    public final void drawSpriteGroup(int x, int y, int id, boolean below) {
        byte bestKey = -1;
        int bestVal = 0;
        if (this.listRects == null) {
            return;
        }
        // Each entry is 5 bytes: [0] is an index into layoutRects, [1] and [2] are x and y
        // offsets, and [4] is the layer. The entry with the largest x offset sets the group width
        // as offset plus rect width. Half of that width is taken off x so the group is centred.
        for (int i = 0; i < this.listRects[id].length; i += 5) {
            if (bestKey < this.listRects[id][i + 1]) {
                bestKey = this.listRects[id][i + 1];
                bestVal = this.listRects[id][i + 1] + this.layoutRects[this.listRects[id][i]][2];
            }
        }
        for (int i = 0; i < this.listRects[id].length; i += 5) {
            byte layer = this.listRects[id][i + 4];
            // Rect bytes are stored signed, so negative values get 256 added to read them as
            // 0..255. For example, a stored -56 becomes 200. Layer 1 selects transform 2, layer 2
            // selects transform 1, and anything else selects 0. Unless below is set, the piece is
            // lifted by its own height.
            UiCanvas.drawImageRegionTransformed(this.graphics, this.skillImage, this.layoutRects[this.listRects[id][i]][0] < 0 ? this.layoutRects[this.listRects[id][i]][0] + 256 : this.layoutRects[this.listRects[id][i]][0], this.layoutRects[this.listRects[id][i]][1] < 0 ? this.layoutRects[this.listRects[id][i]][1] + 256 : this.layoutRects[this.listRects[id][i]][1], this.layoutRects[this.listRects[id][i]][2] < 0 ? this.layoutRects[this.listRects[id][i]][2] + 256 : this.layoutRects[this.listRects[id][i]][2], this.layoutRects[this.listRects[id][i]][3] < 0 ? this.layoutRects[this.listRects[id][i]][3] + 256 : this.layoutRects[this.listRects[id][i]][3], x + this.listRects[id][i + 1] - (bestVal >> 1), y + this.listRects[id][i + 2] - (below ? 0 : this.layoutRects[this.listRects[id][i]][3]), layer == 1 ? 2 : layer == 2 ? 1 : 0);
        }
    }

    public final void drawTitleBadge(int x, int y, int id) {
        if (this.skillImage == null) {
            return;
        }
        // Two copies of the same region leave an 8-pixel gap centred on x. The left one is drawn
        // with transform 2, and the right one plain.
        x -= 4;
        UiCanvas.drawImageRegionTransformed(this.graphics, this.skillImage, GameConfig.badgeRects[id][0], GameConfig.badgeRects[id][1], GameConfig.badgeRects[id][2], GameConfig.badgeRects[id][3], x - GameConfig.badgeRects[id][4] - GameConfig.badgeRects[id][2], y + GameConfig.badgeRects[id][5], 2);
        x += 8;
        UiCanvas.drawImageRegion(this.graphics, this.skillImage, GameConfig.badgeRects[id][0], GameConfig.badgeRects[id][1], GameConfig.badgeRects[id][2], GameConfig.badgeRects[id][3], x + GameConfig.badgeRects[id][4], y + GameConfig.badgeRects[id][5]);
    }

    public final void drawEffectFrames(int x, int y, int group, int anim, int frameId) {
        // Each frame entry is 4 bytes: a rect index, x offset, y offset and flip flag. A flag of 1
        // selects transform 2.
        for (int i = 0; i < this.frameData[group][anim][frameId].length; i += 4) {
            UiCanvas.drawImageRegionTransformed(this.graphics, this.effectSheets[group], this.frameRects[group][this.frameData[group][anim][frameId][i]][0], this.frameRects[group][this.frameData[group][anim][frameId][i]][1], this.frameRects[group][this.frameData[group][anim][frameId][i]][2], this.frameRects[group][this.frameData[group][anim][frameId][i]][3], x + this.frameData[group][anim][frameId][i + 1], y + (this.frameData[group][anim][frameId][i + 2] > 0 ? this.frameData[group][anim][frameId][i + 2] - 256 : this.frameData[group][anim][frameId][i + 2]), this.frameData[group][anim][frameId][i + 3] == 1 ? 2 : 0);
        }
    }

    public final void drawSkillIcon(int x, int y, int id, int index) {
        // Centred on x. The id argument is not read.
        UiCanvas.drawImageRegion(this.graphics, this.effectSheets[3], this.frameRects[3][index][0], this.frameRects[3][index][1], this.frameRects[3][index][2], this.frameRects[3][index][3], x - this.frameRects[3][index][2] / 2, y);
    }

    public final void drawButtonA(int x, int y, int blink, int type) {
        // buttonRects holds 8 entries per type and 2 per blink state, so blink runs 0..3. For
        // example, type 1 with blink 2 uses entry 12 here and 13 in drawButtonB. A is drawn ending
        // at y and B starting at y.
        UiCanvas.drawImageRegion(this.graphics, this.lineImage, GameConfig.buttonRects[(type << 3) + (blink << 1)][0], GameConfig.buttonRects[(type << 3) + (blink << 1)][1], GameConfig.buttonRects[(type << 3) + (blink << 1)][2], GameConfig.buttonRects[(type << 3) + (blink << 1)][3], x - GameConfig.buttonRects[(type << 3) + (blink << 1)][2] / 2, y - GameConfig.buttonRects[(type << 3) + (blink << 1)][3]);
    }

    public final void drawButtonB(int x, int y, int blink, int type) {
        UiCanvas.drawImageRegion(this.graphics, this.lineImage, GameConfig.buttonRects[(type << 3) + (blink << 1) + 1][0], GameConfig.buttonRects[(type << 3) + (blink << 1) + 1][1], GameConfig.buttonRects[(type << 3) + (blink << 1) + 1][2], GameConfig.buttonRects[(type << 3) + (blink << 1) + 1][3], x - GameConfig.buttonRects[(type << 3) + (blink << 1) + 1][2] / 2, y);
    }

    public final void markIdleCars(Racer mine) {
        for (int i = 0; i < this.carSprites2.length; i++) {
            if (this.carSprites2[i] != mine && this.carSprites2[i].effectTimers[0] == 0) {
                // Bit 0x80 marks every other car whose first effect timer has run out.
                this.carSprites2[i].effectFlags |= 0x80;
            }
        }
    }

    public final void activateLeader() {
        this.carSprites2[0].triggerBoost();
    }

    private void steerCar(int index) {
        // While effectTimers[3] is set, steering is reversed. A car more than 20 left or right of
        // centre is pushed the other way than in the normal case.
        if (this.carSprites2[index].effectTimers[3] != 0 && this.carSprites2[index].getDistance() < -20) {
            this.carSprites2[index].applySteer((byte) 2);
        } else if (this.carSprites2[index].effectTimers[3] != 0 && this.carSprites2[index].getDistance() > 20) {
            this.carSprites2[index].applySteer((byte) 4);
        } else if (this.carSprites2[index].getDistance() < -20) {
            this.carSprites2[index].applySteer((byte) 4);
        } else if (this.carSprites2[index].getDistance() > 20) {
            this.carSprites2[index].applySteer((byte) 2);
        } else {
            this.carSprites2[index].applySteer((byte) 1);
        }
        for (int i = 1; i < this.carSprites2.length; i++) {
            // The gap counts whole laps as pathLength segments. For example, with a path length of
            // 100, an opponent one lap ahead at segment 10 against the player at segment 90 gives
            // 100+10-90=20. A handicap applies only to cars whose variant is within 2 of the
            // player's.
            int gap = (this.carSprites2[i].getLap() - this.carSprites2[0].getLap()) * this.game.getPathLength() + this.carSprites2[i].segment - this.carSprites2[0].segment;
            if (UiCanvas.abs(this.carSprites2[i].variant - this.carSprites2[0].variant) < 3) {
                this.carSprites2[i].setHandicap(gap);
            } else {
                this.carSprites2[i].setHandicap(0);
            }
        }
    }

    private void applySkill(int index) {
        // With a score of 100 in the phase resetRace sets, the car gets status 4 and its nitro
        // reset instead of using an item.
        if (this.carSprites2[index].getScore() == 100 && this.phase == GameConfig.SCREEN_RACE) {
            this.carSprites2[index].addStatus((byte) 4);
            this.carSprites2[index].resetNitro();
            return;
        }
        if (this.carSprites2[index].itemQueue[1][0] != -1) {
            switch (this.carSprites2[index].itemQueue[1][0]) {
                case 0:
                case 1:
                case 2:
                case 7:
                    // Items 0, 1, 2 and 7 take no target.
                    this.carSprites2[index].applyItem(null);
                    return;
                case 3:
                    // Item 3 is skipped entirely while bit 2 of itemFlags is set.
                    if ((this.carSprites2[index].itemFlags & 2) == 2) {
                        return;
                    }
                    // Scans from 19 segments ahead down to 3 ahead, wrapping round the path.
                    // applyItem is called for every car found there, so several cars can be hit
                    // and the nearest one is handled last.
                    for (int i = 19; i > 2; i--) {
                        for (int j = 0; j < this.carSprites2.length; j++) {
                            if (this.carSprites2[j].segment == this.game.wrapIndex(i + this.carSprites2[index].segment)) {
                                this.carSprites2[index].applyItem(this.carSprites2[j]);
                            }
                        }
                    }
                    return;
                case 4:
                    for (int i = 19; i > 2; i--) {
                        for (int j = 0; j < this.carSprites2.length; j++) {
                            if (this.carSprites2[j].segment == this.game.wrapIndex(i + this.carSprites2[index].segment)) {
                                this.carSprites2[index].applyItem(this.carSprites2[j]);
                            }
                        }
                    }
                    return;
                case 5:
                    for (int i = 19; i > 2; i--) {
                        for (int j = 0; j < this.carSprites2.length; j++) {
                            if (this.carSprites2[j].segment == this.game.wrapIndex(i + this.carSprites2[index].segment)) {
                                this.carSprites2[index].applyItem(this.carSprites2[j]);
                            }
                        }
                    }
                    return;
                case 6:
                    for (int i = 19; i > 2; i--) {
                        for (int j = 0; j < this.carSprites2.length; j++) {
                            if (this.carSprites2[j].segment == this.game.wrapIndex(i + this.carSprites2[index].segment)) {
                                this.carSprites2[index].applyItem(this.carSprites2[j]);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void loadCarImage(int id) {
        // Ids 24..28 all share car_25.png. Larger ids are mapped through carIndexTable. Each image
        // is loaded only once and cached at id-1.
        if (id > 28) {
            id = GameConfig.carIndexTable[id - 28] + 1;
        } else if (id > 23) {
            id = 25;
        }
        if (this.carImages3[id - 1] == null) {
            this.carImages3[id - 1] = UiCanvas.loadImage("/res/car_" + id + ".png");
        }
    }

    private Image getCarImage(int id) {
        // Takes a 0-based index, and every index from 23 up (ids 24..28) returns the shared image.
        return this.carImages3[id < 23 ? id : 24];
    }

    public final void addQueueItem(byte id, int extra) {
        // Gives the id the first free slot. If every slot is taken, the id is dropped without
        // notice.
        for (int i = 0; i < this.fuelBuffer.length; i++) {
            if (this.fuelBuffer[i] == -1) {
                this.fuelBuffer[i] = id;
                this.lapTimes[i] = extra;
                return;
            }
        }
    }

    public final void sortQueue() {
        int j = this.fuelBuffer.length - 1;
        for (int k = 0; k < this.fuelBuffer.length; k++) {
            if (this.fuelBuffer[k] == -1) {
                j = k;
                break;
            }
        }
        // Inserts each running car into the ranking, ordered by ascending rank score.
        for (int i = 0; i < this.carSprites2.length; i++) {
            if (!this.carSprites2[i].finished) {
                int next = this.carSprites2[i].getRacePosition();
                int sortPos;
                for (sortPos = j; sortPos < this.lapTimes.length; sortPos++) {
                    if (this.fuelBuffer[sortPos] == -1) {
                        this.lapTimes[sortPos] = next;
                        this.fuelBuffer[sortPos] = (byte) i;
                        break;
                    }
                    // A smaller score takes this slot. The displaced id and score are then carried
                    // down one slot at a time until a free slot absorbs the last of them.
                    if (this.lapTimes[sortPos] > next) {
                        int variant = this.lapTimes[sortPos];
                        this.lapTimes[sortPos] = next;
                        byte base = this.fuelBuffer[sortPos];
                        this.fuelBuffer[sortPos] = (byte) i;
                        next = base;
                        for (int k = sortPos + 1; k < this.lapTimes.length; k++) {
                            if (this.fuelBuffer[k] == -1) {
                                this.lapTimes[k] = variant;
                                this.fuelBuffer[k] = (byte) next;
                                break;
                            }
                            int variantNext = this.lapTimes[k];
                            this.lapTimes[k] = variant;
                            variant = variantNext;
                            int baseNext = this.fuelBuffer[k];
                            this.fuelBuffer[k] = (byte) next;
                            next = baseNext;
                        }
                        break;
                    }
                }
            }
        }
        // In mode 1 with four cars, car 1 is put in first place whenever neither car 0 nor car 1
        // already leads. It swaps places with whichever car was leading.
        if (this.gameMode == 1 && this.carSprites2.length == 4 && this.fuelBuffer[0] != 1 && this.fuelBuffer[0] != 0) {
            for (int j2 = 1; j2 < this.fuelBuffer.length; j2++) {
                if (this.fuelBuffer[j2] == 1) {
                    byte leading = this.fuelBuffer[0];
                    this.fuelBuffer[0] = 1;
                    this.fuelBuffer[j2] = leading;
                    return;
                }
            }
        }
    }

    private void resetRace() {
        // Every slot must be freed before sortQueue rebuilds the ranking.
        for (int i = 0; i < this.fuelBuffer.length; i++) {
            this.fuelBuffer[i] = -1;
        }
        this.gearCount = 0;
        this.distance = 0;
        this.bannerTimer = 0;
        for (int i = this.carSprites2.length - 1; i >= 0; i--) {
            this.carSprites2[i].resetAll();
            this.carSprites2[i].reloadStats();
        }
        layoutTrack();
        this.phase = GameConfig.SCREEN_RACE;
        this.dirtyFlags = 0;
        this.gameState = 1;
        keyState = -1;
        this.elapsedTicks2 = 0;
        this.driver.reset();
        this.game.resetHazardKinds();
        // In mode 2, a skill whose column 4 is non-zero starts the player with item 7 and a second
        // field of 3. Mode 2 without one clears the digits instead.
        if (this.gameMode == 2 && GameConfig.stageRuleTable[this.selectedItem2][4] != 0) {
            this.carSprites2[0].itemQueue[1][0] = 7;
            this.carSprites2[0].itemQueue[1][1] = 3;
        } else if (this.gameMode == 2) {
            for (int j = 0; j < this.digits.length; j++) {
                this.digits[j] = 0;
            }
        }
        this.focusIndex = -1;
        this.coins = 0;
        this.boostLeft = 0;
    }

    // Places the cars on the starting grid, working forward from the last car.
    private void layoutTrack() {
        // Builds the grid backwards from the last car. For example, with screenWidth 240 and four
        // cars, the last car goes at segment pathLength-3 with offset 60. The next two cars sit 3
        // segments further back each, at offsets -60 and 60. The player sits 1 segment further
        // back, at offset 0.
        int offsetRow = Road.screenWidth >> 2;
        int j = this.carSprites2.length - 1;
        this.carSprites2[this.carSprites2.length - 1].segment = this.game.getPathLength() - 3;
        this.carSprites2[this.carSprites2.length - 1].variant = 1;
        this.carSprites2[this.carSprites2.length - 1].distance = offsetRow;
        offsetRow = offsetRow - (Road.screenWidth >> 1);
        for (int i = this.carSprites2.length - 2; i >= 0; i--) {
            // Only cars before the last get a heading. A mapType outside 0..5 leaves their heading
            // unchanged.
            switch (this.game.mapType) {
                case 0:
                case 1:
                    this.carSprites2[i].heading = 90;
                    break;
                case 2:
                    this.carSprites2[i].heading = 38;
                    break;
                case 3:
                    this.carSprites2[i].heading = 0;
                    break;
                case 4:
                    this.carSprites2[i].heading = 270;
                    break;
                case 5:
                    this.carSprites2[i].heading = 210;
            }
            this.carSprites2[i].segment = this.carSprites2[i + 1].segment - j;
            this.carSprites2[i].distance = offsetRow;
            // Variant counts up from 1 at the last car, so the player ends with variant equal to
            // the car count. steerCar compares these variants.
            this.carSprites2[i].variant = (byte) (this.carSprites2.length - i);
            // The player's car is always centred (distance 0) and the method returns here. So the
            // two calls after the loop run only when there is a single car.
            if (i == 0) {
                this.carSprites2[i].distance = 0;
                this.carSprites2[i].segment = this.carSprites2[i + 1].segment - j;
                this.game.updatePosition();
                return;
            } else {
                offsetRow = offsetRow - (Road.screenWidth >> 1);
                // Unary minus binds before the shift, so this compares against (-screenWidth)>>2.
                // When the lateral offset passes the left quarter it wraps back to the right
                // quarter. The segment gap then shrinks by half the car count, but never below 1.
                if (offsetRow < -Road.screenWidth >> 2) {
                    offsetRow = Road.screenWidth >> 2;
                    j -= this.carSprites2.length / 2;
                    if (j < 1) {
                        j = 1;
                    }
                }
            }
        }
        this.game.updatePosition();
        this.game.angle = this.game.getHeading();
    }

    public final void commandAction(Command command, Displayable s) {
        if (command == this.okCommand) {
            String name = this.nameField.getString();
            // The limit counts bytes in the platform's default encoding, not characters. A name of
            // multi-byte characters therefore reaches the limit sooner.
            int len = name.getBytes().length;
            if (len > 4) {
                if (this.alert == null) {
                    this.alert = new Alert("提示", "不能超过4个字", null, AlertType.WARNING);
                }
                this.alert.setTimeout(1000);
                // After the alert's 1000 ms timeout the display returns to the name form.
                this.display.setCurrent(this.alert, this.form);
                return;
            }
            for (int i = 0; i < this.highScores[this.helpPage].length; i++) {
                // The new time goes into the first free slot (-1). When the table is full, it
                // overwrites the last slot.
                if (this.highScores[this.helpPage][i] == -1 || i == this.highScores[this.helpPage].length - 1) {
                    this.highScores[this.helpPage][i] = this.carSprites2[0].getLapTime();
                    this.labels[this.helpPage][i] = name;
                    this.helpIndex = (byte) i;
                    break;
                }
            }
            int j;
            // Selection sort by ascending time that never picks a free slot. helpIndex follows the
            // new entry when it moves to the front of a swap.
            for (int i = 0; i < this.highScores[this.helpPage].length - 1; i++) {
                j = i;
                for (int k = i + 1; k < this.highScores[this.helpPage].length; k++) {
                    if (this.highScores[this.helpPage][k] != -1 && this.highScores[this.helpPage][j] > this.highScores[this.helpPage][k]) {
                        j = k;
                    }
                }
                if (j != i) {
                    if (this.helpIndex == j) {
                        this.helpIndex = (byte) i;
                    }
                    int highScore = this.highScores[this.helpPage][j];
                    this.highScores[this.helpPage][j] = this.highScores[this.helpPage][i];
                    this.highScores[this.helpPage][i] = highScore;
                    String name2 = this.labels[this.helpPage][j];
                    this.labels[this.helpPage][j] = this.labels[this.helpPage][i];
                    this.labels[this.helpPage][i] = name2;
                }
            }
            saveHighScores();
            setDialog(2, null);
            this.display.setCurrent(this);
            this.shown = true;
        }
    }

    private byte shuffleRandomA() {
        for (int i = 0; i < this.highlightLines.length; i++) {
            // Restarts from the identity order so each shuffle is independent of the last.
            this.highlightLines[i] = (byte) i;
        }
        for (int i = 0; i < this.highlightLines.length; i++) {
            int rand = UiCanvas.randomInRange(i, GameConfig.sprayRectTable.length);
            byte temp = this.highlightLines[i];
            this.highlightLines[i] = this.highlightLines[rand];
            this.highlightLines[rand] = temp;
        }
        return (byte) UiCanvas.randomInRange(3, GameConfig.sprayRectTable.length);
    }

    private byte shuffleRandomB() {
        for (int i = 0; i < this.hudLinesB.length; i++) {
            this.hudLinesB[i] = (byte) i;
        }
        for (int i = 0; i < this.hudLinesB.length; i++) {
            int rand = UiCanvas.randomInRange(i, this.hudLinesB.length);
            byte temp = this.hudLinesB[i];
            this.hudLinesB[i] = this.hudLinesB[rand];
            this.hudLinesB[rand] = temp;
        }
        return (byte) UiCanvas.randomInRange(0, this.hudLinesB.length);
    }

    public final void drawNumber(int x, int y) {
        // Only 1 or 10 is drawn. For 10, the units glyph 0 is centred and glyph 1 is placed left
        // of it by the width of glyph 0.
        int number = this.gameMode == 2 ? 1 : 10;
        UiCanvas.drawImageRegion(this.graphics, this.numberSheet, GameConfig.numberRects[number % 10][0], GameConfig.numberRects[number % 10][1], GameConfig.numberRects[number % 10][2], GameConfig.numberRects[number % 10][3], x - (GameConfig.numberRects[number % 10][2] >> 1), y);
        if (number >= 10) {
            UiCanvas.drawImageRegion(this.graphics, this.numberSheet, GameConfig.numberRects[1][0], GameConfig.numberRects[1][1], GameConfig.numberRects[1][2], GameConfig.numberRects[1][3], x - (GameConfig.numberRects[1][2] >> 1) - GameConfig.numberRects[0][2], y);
        }
    }

    public final void drawDoubleNumber(int x, int y, int value) {
        // Glyph 10 and glyph value+11 are centred together as one pair, so value+11 must stay
        // inside numberRects.
        int width = GameConfig.numberRects[10][2] + GameConfig.numberRects[value + 11][2];
        UiCanvas.drawImageRegion(this.graphics, this.numberSheet, GameConfig.numberRects[10][0], GameConfig.numberRects[10][1], GameConfig.numberRects[10][2], GameConfig.numberRects[10][3], x - (width >> 1), y);
        UiCanvas.drawImageRegion(this.graphics, this.numberSheet, GameConfig.numberRects[value + 11][0], GameConfig.numberRects[value + 11][1], GameConfig.numberRects[value + 11][2], GameConfig.numberRects[value + 11][3], x - (width >> 1) + GameConfig.numberRects[10][2], y);
    }

    private void drawOutlinedText(String text, int x, int y) {
        // The four diagonal copies in the outline colour go first so that the text drawn last sits
        // on top.
        UiCanvas.drawText(text, this.graphics, GameConfig.outlineColor, x - 1, y - 1);
        UiCanvas.drawText(text, this.graphics, GameConfig.outlineColor, x + 1, y - 1);
        UiCanvas.drawText(text, this.graphics, GameConfig.outlineColor, x - 1, y + 1);
        UiCanvas.drawText(text, this.graphics, GameConfig.outlineColor, x + 1, y + 1);
        UiCanvas.drawText(text, this.graphics, GameConfig.textColor, x, y);
    }

    private void unlockItem(byte id) {
        // Each tutorial line shows once, and the flag is saved right away. Id 1 sets dirtyFlag on
        // every call.
        if (!this.dirKeys[id]) {
            setDialog(26, GameConfig.tutorialLines[id]);
            this.dirKeys[id] = true;
            saveProgress();
        }
        if (id == 1) {
            this.dirtyFlag = true;
        }
    }

    protected final void hideNotify() {
        // Stored data is flushed before the screen is marked inactive.
        stopMusic();
        this.shown = false;
    }

    protected final void showNotify() {
    }
}
