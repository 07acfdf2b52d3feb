import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

/**
 * Main game canvas. It draws into a 240x320 off-screen image and runs its logic on its own thread,
 * which the constructor starts.
 */
public final class GameScreen extends UiCanvas implements Runnable, CommandListener {

	/** 对话框 */
	private Image dialogImg;
	private Image chooseMenImage;
	private Image panelImage;
	private Image overlayImage;

	private CarMidlet midlet = null;
	/** 游戏状态 */
	public Road game = null;
	private Racer[] carSprites2 = null;
	private ScoreGauge driver = null;
	private CarSprite sprite = null;

	private boolean paused = false;
	private boolean paused2 = false;

	private Display display = null;
	private boolean firstRun = true;
	private Font font = null;

	// 子线程，所有的逻辑都在里面
	private Thread thread = null;

	private static int[] indexTable = {0, 1, 2, 3, 4, 5, 6, 7};

	private Image imgTitle = null;
	private Image buttonImage2 = null;
	private Image imgFrame = null;
	private Image backgroundImage = null;
	private Image cursorImage = null;
	private Image drawCommandLabels = null;
	private Image labelImage = null;
	private Image bannerImage = null;
	private Image arrowImage = null;
	private Image dialogImage = null;
	private Image gearImage = null;
	private Image chooseMenImg = null;
	private Image[] carIcons = new Image[6];
	private Image[] carImages = new Image[13];
	private Image[] buttonImages = new Image[7];
	private Image background = null;
	private Image buttonOn = null;
	private Image[] carImages2 = null;
	private Image[] barImages = new Image[3];
	private Image buttonSheet = null;
	private Image bombImage = null;
	private Image auxImage = null;
	private Image buttonImage = null;
	/** 小车图 */
	private Image selectEnemyImage = null;
	private Image borderImage = null;
	private Image bulletImage = null;
	private Image bannerSheet = null;
	private Image checkSheet = null;
	private Image badgeImage = null;
	/** 对话盒背景图 */
	private Image rectImage = null;
	private Image[] flagImages = new Image[2];
	private Image bigMapSelectImg = null;
	private Image digitSheet = null;
	private Image cardImage = null;
	private Image[] numberSprites = new Image[6];
	private Image carSheet = null;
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
	private Image markImage = null;
	private Image[] arrowImages = new Image[2];
	private Image blinkImage = null;
	private Image fillImage = null;
	private Image bridgeImage = null;
	private Image arrowImage4 = null;
	private Image cloudImage = null;
	private Image oilImage = null;
	private Image imgBackground = null;
	private Image barrierImage = null;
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
	private Image buttonSheet2 = null;
	private Image fontImage = null;
	private Image numberSheet = null;

	private Graphics graphics = null;
	/** 游戏时间，帧计数 */
	private int phase = 0;
	public static boolean debugMode = false;
	private byte pendingScreen = -1;
	private MidiPlayer config = null;

	// 布局坐标
	private byte[][] itemRects = null;
	private byte[][] listRects = null;

	private short[][][] frameRects = new short[6][][];
	private byte[][][][] frameData = new byte[6][][][];

	private int keyFlags = 0;
	private boolean dirtyFlag = false;
	private boolean pulseUp = true;
	private short[] pointerPos = new short[2];
	private int backdrop = 0;
	private int lastScreenId = -1;
	private int elapsedTicks = 0;
	private int dirtyFlags = 0;
	private int screenMode = 0;
	private int flags = 0;
	private byte levelIndex = 0;
	private boolean active = true;
	private byte[] currentRow = null;
	private boolean loaded = false;
	private byte baseTimer = 0;
	private byte columnsB = 0;
	private short progTime = 0;
	private short coins = 0;
	private byte mapNo = 0;
	private byte[] weatherGDM = null;
	private int[] scoreValues = null;
	private byte animSpeed = 0;
	private int frameDelta = 0;
	private int duplicateIndex = 0;
	private int comboTimer = 0;
	private byte cursorIndex = -1;
	private byte tileStride = 30;
	private short centerX = 0;
	private short displayY = 0;
	private boolean hasGap = false;
	private byte hoverOffset = 0;
	private short scrollY = 0;
	/** 天气系统 */
	private byte weatherPhase = 0;
	private byte groupCount = 0;
	private byte[] highlightLines = new byte[12];
	private byte[] hudLinesB = new byte[4];
	private short[] cursorPos = new short[2];
	private long dialogStart = 0L; // 文本滚屏特效，计时时间点
	private int startTextQuota = 0;
	private boolean[][] weatherGDM3 = null;
	private boolean[] weatherGDM4 = null;
	private boolean[] checkedFlags = null;
	private int coins2;
	private int saveTime = 0;
	private byte[] loadVehicleIds = null;
	private byte[][] weatherGDM2 = null;
	private int carCount = 0;
	private boolean hasSave = false;
	private boolean[] keyDown = new boolean[8];
	private boolean[] dirKeys = new boolean[4];
	private byte safeId = 0;
	private boolean purchasedLimit = false;
	private byte columns = 0;
	private byte addTgl = 0;
	private short scrollX = 0;
	private boolean noWeather = false;
	private byte rowHeight = 16;
	private short previewX = 0;
	private byte speedLevel = 0;
	private byte tilt = 0;
	private byte favoriteIndex = 0;
	private byte hitCount = 0;
	private byte menuCount = 0;
	private byte menuPageSize = 5;
	private byte lapCount = 0;
	private byte focusIndex = -1;
	private byte landIndex = -1;
	private byte defaultTimer = 10;
	private byte slotCount = 5;
	private byte itemCount = 0;
	private byte animPhase = 0;
	private byte bestLap = 0;
	private byte animFrame = 0;
	private short lapTime = 0;
	private byte[] itemIndices = null;
	private byte stateTimer = 0;
	private byte startTextTimer = 0;
	private long startTime = 0L;
	private int ticks = 0;
	private short viewOffsetX = 0;
	private short viewOffsetY = 0;
	private short viewHeight = 0;
	private byte bestRank = 0;
	private byte[] vehicleOwnership = null;
	private boolean[] unlockedFlags = null;
	private boolean hintVisible = true;
	private boolean dialogVisible = false;
	private byte blinkPeriod = 5;
	private byte containerY = 0;
	private byte selectedSlot = -1;
	private byte labelOffset = 0;
	private byte hintStep = 0;
	private String message = null;
	private String[] menuItems = null;
	private int index2 = 0;
	private short dialogX = 0;
	private short dialogY = 0;
	private short dialogWidth = 0;
	private short dialogHeight = 0;
	private byte cols = 0;
	private byte rows = 0;
	private byte boardCols = 0;
	private byte boardRows = 0;
	private byte buttonSpacing = 0;
	private byte scrollIndex = 0;
	private byte hoverRow = 0;
	private String[][] textPages = null;
	private byte helpPage = 0;
	private byte helpIndex = -1;
	private int[][] rankTable = null;
	private String[][] nameTable = null;
	private Form form = null;
	private Alert alert;
	private Command okCommand = null;
	private TextField textField = null;
	private byte horizontalSpacing = 0;
	private byte highlightFrame = 0;
	private byte taskHead = -1;
	private byte menuRows = 7;
	private byte cursorCol = 0;
	private byte cursorRow = 0;
	private short offsetX = 0;
	private short offsetY = 0;
	private byte[] rankData = null;
	private byte gameState = 0;
	private byte mapNumber = 0;
	private byte selectX = 0;
	private byte totalTime = 0;
	private byte carIndex = 0;
	private byte partIndex = 0;
	private String inputText = null;
	private short bonusScore = 0;
	private byte bonusCount = 0;
	private short timerValue = 0;
	private short timeLimit = 120;
	private byte selectedCar = -1;
	private byte carTotal = 13;
	private byte carPage = 0;
	private byte selectedPart = -1;
	private byte partPage = 0;
	private short partPrice = 0;
	private boolean purchased = false;
	private byte pendingMission = -1;
	private short missionTimer = 0;
	private byte missionIndex = 0;
	public byte[] digits = new byte[4];
	private byte rankIndex = 0;
	private boolean fadeIn = false;
	private boolean fadeOut = false;
	private short fadeTimer = 0;
	private long lastTick = 0L;
	private String titleText = null;
	private String subtitleText = null;
	private byte weatherType = 0;
	private byte weatherLength = 7;
	private byte roadLane = 0;
	private byte laneTarget = 0;
	private byte laneStep = 0;
	private byte laneOffset = 0;
	private byte alignMode = 3;
	private byte markedLane = -1;
	private byte direction = 1;
	private byte steer = 0;
	private short speed = 0;
	private short maxSpeed = 0;
	private byte gear = 0;
	public static byte selectedMission = -1;
	private byte shakeIndex = 0;
	/**
	 * Alternating offsets, so stepping through them moves the view back and forth by 5 pixels.
	 */
	private byte[] shakeOffsets = {5, -5, 5, -5};
	private byte lastHit = -1;
	private int distance = 0;
	private byte lapIndex = 0;
	private long raceStart = 0L;
	private long pauseStart = 0L;
	public byte distanceToLead = 0;
	private byte phaseB = -1;// 车辆选择模式下，光标位置
	private byte markerA = -1;
	private byte markerB = -1;
	private byte markerC = -1;
	private byte keyLeft = 9;
	private byte keyRight = 13;
	private byte keyFire = 15;
	private byte keyPause = 12;
	private byte prevLane = -1;
	private byte nextLane = -1;
	private byte targetLane = -1;
	private byte addSelector = 0;
	private boolean keyLocked = false;
	private short dialogX2 = 0;
	private short clipH = 0;
	private short headerX = 0;
	private short listX = 0;
	private short listY = 0;
	private short footerY = 0;
	private short footerX = 0;
	private short rowY = 0;
	private short listRows = 0;
	private int[] barWidths = new int[7];
	private int[] barMax = new int[7];
	private int[] barValues = new int[7];
	private byte addBit = -1;
	private RecordStore recordStore;
	private int comboCount = 0;

	/**
	 * 创建游戏画面：离屏缓冲、字体度量，加载 logo 并启动逻辑线程
	 */
	public GameScreen(CarMidlet midlet) {
		this.midlet = midlet;
		this.display = Display.getDisplay(this.midlet);
		this.setFullScreenMode(true);
		backdrop = 0;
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
		// If the logo cannot be loaded, the screen goes straight to state kindSeventeen instead.
		if (!loadLogo()) {
			enterState(GameConstants.kindSeventeen);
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
				enterState(GameConstants.kindEight);
				break;
			case 1: // 继续游戏
				// On the first press with no save, paused2 is set and state kindNine is entered.
				// Later presses open dialog type 1 (continue or new game) instead.
				if (paused2) {
					setDialog(itemIndices[hitCount], null);
					break;
				}
				if (hasSave) {
					enterState(GameConstants.kindTen);
					break;
				}
				paused2 = true;
				enterState(GameConstants.kindNine);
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
		index2 = 0;
		startTime = 0L;
		// 对话盒背景图
		if (rectImage == null) {
			rectImage = UiCanvas.loadImage("/res/rect.png");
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
			menuItems[0] = GameConstants.continueGameLabel;
			menuItems[1] = GameConstants.newGameLabel;
			dialogWidth = 150;
			dialogHeight = (short) (2 * lineHeight + 4);
			titleText = null;
			subtitleText = null;
			break;
		case 10:
			message = null;
			menuItems = new String[2];
			menuItems[0] = GameConstants.restartLabel;
			menuItems[1] = GameConstants.quitGameLabel;
			dialogWidth = 200;
			dialogHeight = (short) (3 * lineHeight);
			titleText = GameConstants.confirmLabel;
			subtitleText = null;
			break;
		case 11:
			message = null;
			menuItems = new String[5];
			menuItems[0] = GameConstants.enterGameLabel;
			menuItems[1] = GameConstants.bountyTaskLabel;
			menuItems[2] = GameConstants.partsShopLabel;
			menuItems[3] = GameConstants.shopMenuItems[2];
			menuItems[4] = GameConstants.backLabel;
			dialogWidth = 100;
			dialogHeight = (short) (5 * lineHeight);
			titleText = GameConstants.confirmLabel;
			subtitleText = null;
			break;
		case 13:
		case 14: // 商店
			menuItems = new String[2];
			menuItems[0] = GameConstants.buyLabel;
			menuItems[1] = GameConstants.sellLabel;
			if (type == 14) {
				message = GameConstants.partsShopGreeting;
			} else {
				message = GameConstants.carShopGreeting;
			}
			dialogWidth = 200;
			dialogHeight = (short) (5 * lineHeight);
			titleText = GameConstants.confirmLabel;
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
			subtitleText = GameConstants.backLabel;
			break;
		case 18:
			message = GameConstants.sellAllConfirm;
			menuItems = new String[2];
			menuItems[0] = GameConstants.yesLabel;
			menuItems[1] = GameConstants.noLabel;
			dialogWidth = 150;
			dialogHeight = (short) (5 * lineHeight + 4);
			titleText = GameConstants.confirmLabel;
			subtitleText = GameConstants.backLabel;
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
			menuItems[0] = GameConstants.continueGameLabel;
			menuItems[1] = GameConstants.gameMenuItems[0];
			menuItems[2] = GameConstants.gameMenuItems[1];
			menuItems[3] = GameConstants.gameMenuItems[6];
			dialogHeight = (short) (5 * lineHeight + 4);
			dialogWidth = 150;
			break;

		case 24:
			message = text;
			menuItems = new String[3];
			menuItems[0] = GameConstants.retryMenuItems[0];
			menuItems[1] = GameConstants.retryMenuItems[1];
			menuItems[2] = GameConstants.retryMenuItems[2];
			dialogWidth = 150;
			dialogHeight = (short) (3 * lineHeight + 4);
			break;
		case 25:
			message = text;
			menuItems = new String[2];
			menuItems[0] = GameConstants.yesLabel;
			menuItems[1] = GameConstants.retryPrompt[1];
			dialogWidth = 150;
			dialogHeight = (short) (5 * lineHeight + 4);
			break;
		case 27:
			message = GameConstants.contactInfo;
			menuItems = new String[2];
			menuItems[0] = GameConstants.yesLabel;
			menuItems[1] = GameConstants.noLabel;
			titleText = GameConstants.confirmLabel;
			subtitleText = GameConstants.backLabel;
			dialogWidth = 150;
			dialogHeight = (short) (5 * lineHeight);
			break;
		case 28:
			message = GameConstants.quitPrompt;
			menuItems = new String[2];
			menuItems[0] = GameConstants.yesLabel;
			menuItems[1] = GameConstants.noLabel;
			titleText = GameConstants.confirmLabel;
			subtitleText = GameConstants.backLabel;
			dialogWidth = 150;
			dialogHeight = (short) (5 * lineHeight);
			break;
		case 22:
			message = text;
			menuItems = new String[2];
			menuItems[0] = GameConstants.yesLabel;
			menuItems[1] = GameConstants.noLabel;
			dialogWidth = 150;
			dialogHeight = (short) (5 * lineHeight + 4);
			break;
		case 2: // 排行榜
			message = GameConstants.rankingLabel;
			menuItems = null;
			titleText = null;
			// The back label is hidden when the ranking is shown over backdrop kindSeven.
			subtitleText = backdrop == GameConstants.kindSeven ? null : GameConstants.backLabel;
			dialogWidth = 240;
			dialogHeight = 270;
			break;

		case 23:
			message = text;
			menuItems = new String[2];
			menuItems[0] = GameConstants.yesLabel;
			menuItems[1] = GameConstants.noLabel;
			dialogWidth = 150;
			dialogHeight = (short) (5 * lineHeight + 4);
			break;
		case 3:
			message = null;
			menuItems = GameConstants.shopMenuItems;
			dialogWidth = 200;
			dialogHeight = (short) (4 * lineHeight);
			titleText = GameConstants.confirmLabel;
			subtitleText = GameConstants.backLabel;
			break;

		case 5:
			message = null;
			menuItems = null;
			titleText = null;
			subtitleText = GameConstants.backLabel;
			dialogWidth = 240;
			dialogHeight = 270;
			scrollIndex = 0;
			hoverRow = 0;
			break;

		case 6:
			message = null;
			menuItems = null;
			titleText = null;
			subtitleText = GameConstants.backLabel;
			dialogWidth = 240;
			dialogHeight = 270;
			break;
		case 7:
			// 退出
			message = GameConstants.quitPrompt;
			menuItems = new String[2];
			menuItems[0] = GameConstants.yesLabel;
			menuItems[1] = GameConstants.noLabel;
			titleText = GameConstants.confirmLabel;
			subtitleText = GameConstants.backLabel;
			dialogWidth = 150;
			dialogHeight = (short) (5 * lineHeight);
			break;
		case 4:
			// 音乐
			message = GameConstants.musicPrompt;
			menuItems = new String[2];
			menuItems[0] = GameConstants.onLabel;
			menuItems[1] = GameConstants.offLabel;
			titleText = GameConstants.confirmLabel;
			subtitleText = GameConstants.backLabel;
			// This overrides the index2 = 0 set above, so the focus starts on On when debugMode is
			// true and on Off otherwise.
			index2 = debugMode ? 0 : 1;
			dialogWidth = 150;
			dialogHeight = (short) (4 * lineHeight);
			break;

		case 29:// 新游戏提示
			message = GameConstants.newGameWarning;
			menuItems = new String[2];
			menuItems[0] = GameConstants.yesLabel;
			menuItems[1] = GameConstants.noLabel;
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
		cols = (byte) (dialogWidth / GameConstants.trackRectTable[1][3] + 1);
		rows = (byte) (dialogHeight / GameConstants.trackRectTable[3][3] + 1);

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
}
