import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Selection screen with two views, chosen by bestRank. At 0 it shows a scrolling car list with
 * stat bars. At 1 it shows the part list of one of seven categories for the selected car (brake).
 * processKeys only ever sets bestRank to 0 or 1.
 */
public final class GameScreen extends UiCanvas implements Runnable, CommandListener {

	/*-----------------------------------
		VARIABLES
	-----------------------------------*/

	private Image cursorImage;
	private Image chooseMenImg;
	private Image overlayImage;
	private CarMidlet midlet = null;
	private Font font = null;
	private Image titleImage = null;
	private Image hudImage = null;
	private Image[] carImages2 = null;
	private Image[] barImages = new Image[3];
	private Image buttonSheet = null;
	private Image bannerSheet = null;
	private Image checkSheet = null;
	private Image backImg = null;
	private Image[] arrowImages = new Image[2];

	private Graphics graphics = null;
	public static boolean debugMode;
	
	private int keyFlags = 0;
	
	private boolean finished = false;
	private boolean[][] achieved = null;
	private int carCount = 0;
	private byte[] allCarIds = null;
	
	private byte[][] entryRows = null;
	
	private byte nameLength = 0;
	private byte currentPage = 0;
	private byte carCountFrom = 0;
	
	private byte bestLap = 0;
	private byte bestRank = 0;
	private byte categoryIndex = 0;
	private byte itemIndex = 0;
	private String playerName = null;
	private short nameLen = 0;
	private byte nameScrollX = 0;
	
	public byte[] digits = new byte[4];

	private String titleText = null;
	private String subtitleText = null;

	private byte brake = 0;
	
	private byte badgeIndex = -1;
	private byte carBadgeIndex = -1;
	
	private byte flagIndex = -1;
	
	private short headerX = 0;
	private short listX = 0;
	private short previewX = 0;
	
	private int[] barWidths = new int[7];
	private int[] barMax = new int[7];
	private int[] barValues = new int[7];

	//===================== DRAW ALL =====================//
	private void drawAll() {

	    // The +1 covers the remainder of the 240 px width, e.g. a 50 px tile gives 240/50+1 = 5
	    // tiles spanning 250 px.
	    int tileCount = 240 / GameData.tireRectTable[3][2] + 1;
	    for (int tile = 0; tile < tileCount; tile++)
		UiCanvas.drawImage(graphics, backImg, tile * backImg.getWidth(), 0);

	    UiCanvas.drawImageRegion(graphics, hudImage,
		   GameData.tireRectTable[1][0], GameData.tireRectTable[1][1],
		   GameData.tireRectTable[1][2], GameData.tireRectTable[1][3],
		   headerX, 5);

	    if (carBadgeIndex != -1) {
		UiCanvas.drawImageRegion(graphics, hudImage,
		       GameData.tireRectTable[19 + carBadgeIndex][0], GameData.tireRectTable[19 + (int) carBadgeIndex][1],
		       GameData.tireRectTable[19 + (int) carBadgeIndex][2], GameData.tireRectTable[19 + (int) carBadgeIndex][3],
		       headerX + GameData.stageRectTable[2 + (int) carBadgeIndex][0], 5 + GameData.stageRectTable[2 + (int) carBadgeIndex][1]);
	    }

	    for (int bar = 0; bar < GameData.characterLevelOffsets.length; bar++) {
		// The base bar image is clipped to barWidths[bar], so only that many pixels of it show.
		graphics.setClip(headerX + 27, 5 + GameData.characterLevelOffsets[bar], barWidths[bar], barImages[0].getHeight());
		UiCanvas.drawImage(graphics, barImages[0], headerX + 27, 5 + GameData.characterLevelOffsets[bar]);
		// A value of zero or equal to barMax shows only the base bar. Smaller values use image 1
		// and larger ones image 2.
		if (barValues[bar] != 0 && barValues[bar] != barMax[bar]) {
		    if (barValues[bar] < barMax[bar]) {
			// The value is scaled against 999 as full width, e.g. 333 on a 90 px image gives a 30
			// px clip.
			graphics.setClip(headerX + 27, 5 + GameData.characterLevelOffsets[bar], barValues[bar] * barImages[1].getWidth() / 999, barImages[1].getHeight());
			UiCanvas.drawImage(graphics, barImages[1], headerX + 27, 5 + GameData.characterLevelOffsets[bar]);
		    } else if (barValues[bar] > barMax[bar]) {
			graphics.setClip(headerX + 27, 5 + GameData.characterLevelOffsets[bar], barValues[bar] * barImages[2].getWidth() / 999, barImages[2].getHeight());
			UiCanvas.drawImage(graphics, barImages[2], headerX + 27, 5 + GameData.characterLevelOffsets[bar]);
		    }
		}
	    }

	    // Restores the full-screen clip; without it everything below would be cut to the last
	    // bar's rectangle.
	    graphics.setClip(0, 0, 240, 320);

	    UiCanvas.drawImageRegion(graphics, hudImage,
		   GameData.tireRectTable[2][0], GameData.tireRectTable[2][1],
		   GameData.tireRectTable[2][2], GameData.tireRectTable[2][3],
		   listX, 14);

	    if (flagIndex != -1) {
		UiCanvas.drawImageRegion(graphics, hudImage,
		       GameData.tireRectTable[15 + (int) flagIndex][0], GameData.tireRectTable[15 + (int) flagIndex][1],
		       GameData.tireRectTable[15 + (int) flagIndex][2], GameData.tireRectTable[15 + (int) flagIndex][3],
		       listX + GameData.stageRectTable[5][0],
		       5 + GameData.stageRectTable[5][1] - GameData.tireRectTable[15 + (int) flagIndex][3] / 2 + 9);
	    }

	    if (badgeIndex != -1) {
		UiCanvas.drawImageRegion(graphics, hudImage,
		       GameData.tireRectTable[6 + (int) badgeIndex][0], GameData.tireRectTable[6 + (int) badgeIndex][1],
		       GameData.tireRectTable[6 + (int) badgeIndex][2], GameData.tireRectTable[6 + (int) badgeIndex][3],
		       240 - GameData.tireRectTable[6 + (int) badgeIndex][2] >> 1, 5);
		UiCanvas.drawImageRegion(graphics, hudImage,
		       GameData.tireRectTable[6 + (int) badgeIndex][0], GameData.tireRectTable[6 + (int) badgeIndex][1],
		       GameData.tireRectTable[6 + (int) badgeIndex][2], GameData.tireRectTable[6 + (int) badgeIndex][3],
		       240 - GameData.tireRectTable[6 + (int) badgeIndex][2] >> 1,
		       5 + GameData.tireRectTable[2][3] - GameData.tireRectTable[6 + (int) badgeIndex][2] + badgeIndex * 3);
	    }
	    
	    if (carImages2 != null && carImages2[brake] != null) {
		UiCanvas.drawImage(graphics, carImages2[brake], previewX, 5);
	    }

	    // FIRST BUTTON
	    UiCanvas.drawImageRegion(graphics, buttonSheet, GameData.engineRectTable[0][0], GameData.engineRectTable[0][1], GameData.engineRectTable[0][2], GameData.engineRectTable[0][3], 240 - GameData.engineRectTable[0][2] >> 1, 10 + GameData.tireRectTable[1][3]);
	    // One middle segment is stacked per row up to currentPage, below the first button.
	    for (int row = 0; row < currentPage; row++)
		UiCanvas.drawImageRegion(graphics, buttonSheet, GameData.engineRectTable[1][0], GameData.engineRectTable[1][1], GameData.engineRectTable[1][2], GameData.engineRectTable[1][3], 240 - GameData.engineRectTable[0][2] >> 1, row * GameData.engineRectTable[1][3] + 10 + GameData.tireRectTable[1][3] + GameData.engineRectTable[0][3]);

	    // On the last page the closing segment is pinned to the bottom (y = 310 minus its height);
	    // otherwise it sits right under the stacked rows.
	    if (currentPage == nameLength) // LAST BUTTON
		UiCanvas.drawImageRegion(graphics, buttonSheet, GameData.engineRectTable[2][0], GameData.engineRectTable[2][1], GameData.engineRectTable[2][2], GameData.engineRectTable[2][3], 240 - GameData.engineRectTable[0][2] >> 1, 300 + 10 - GameData.engineRectTable[2][3]);
	    else
		UiCanvas.drawImageRegion(graphics, buttonSheet, GameData.engineRectTable[2][0], GameData.engineRectTable[2][1], GameData.engineRectTable[2][2], GameData.engineRectTable[2][3], 240 - GameData.engineRectTable[0][2] >> 1, 10 + GameData.tireRectTable[1][3] + GameData.engineRectTable[0][3] + currentPage * GameData.engineRectTable[1][3]);

	    if (currentPage == nameLength) {
		int[] inset = { 35, 23 };
		// The +1 over-fills the strip, and the clip set later trims the excess, e.g. width 200 and
		// tile 20 give (200-70)/20+1 = 7 tiles covering 130 px.
		int columns = (GameData.engineRectTable[0][2] - (inset[0] << 1)) / GameData.engineRectTable[5][2] + 1;
		// Counts how many rows of height+1 fit between the list top and y = 268.
		int rowsCount = (268 - (10 + GameData.tireRectTable[1][3] + inset[1] + GameData.engineRectTable[5][3])) / (GameData.engineRectTable[4][3] + 1);

		// Index 6 is drawn in both views: 6 + 0 here, and 7 - 1 in the other branch. Likewise the
		// label comes from 8 in this view and from 10 in the other.
		if (bestRank == 0) {
		    UiCanvas.drawImageRegion(graphics, buttonSheet,
			   GameData.engineRectTable[6 + bestRank][0], GameData.engineRectTable[6 + bestRank][1],
			   GameData.engineRectTable[6 + bestRank][2], GameData.engineRectTable[6 + bestRank][3],
			   118 - GameData.engineRectTable[6][2], 10 + GameData.tireRectTable[1][3] + inset[1]);

		    UiCanvas.drawImageRegion(graphics, buttonSheet,
			   GameData.engineRectTable[8 + bestRank][0], GameData.engineRectTable[8 + bestRank][1],
			   GameData.engineRectTable[8 + bestRank][2], GameData.engineRectTable[8 + bestRank][3],
			   118 - GameData.engineRectTable[6][2] + (GameData.engineRectTable[6][2] - GameData.engineRectTable[8][2]) / 2,
			   10 + GameData.tireRectTable[1][3] + inset[1] + (GameData.engineRectTable[6][3] - GameData.engineRectTable[8][3]) / 2);
		} else {
		    UiCanvas.drawImageRegion(graphics, buttonSheet,
			   GameData.engineRectTable[7 - bestRank][0], GameData.engineRectTable[7 - bestRank][1],
			   GameData.engineRectTable[7 - bestRank][2], GameData.engineRectTable[7 - bestRank][3],
			   122, 10 + GameData.tireRectTable[1][3] + inset[1]);

		    UiCanvas.drawImageRegion(graphics, buttonSheet,
			   GameData.engineRectTable[11 - bestRank][0], GameData.engineRectTable[11 - bestRank][1],
			   GameData.engineRectTable[11 - bestRank][2], GameData.engineRectTable[11 - bestRank][3],
			   122 + (GameData.engineRectTable[6][2] - GameData.engineRectTable[8][2]) / 2,
			   10 + GameData.tireRectTable[1][3] + inset[1] + (GameData.engineRectTable[6][3] - GameData.engineRectTable[8][3]) / 2);
		}

		if (bestRank == 0) {
		    graphics.setClip((240 - GameData.engineRectTable[0][2] >> 1) + inset[0],
			    10 + GameData.tireRectTable[1][3] + inset[1] + GameData.engineRectTable[6][3] - 1,
			    GameData.engineRectTable[0][2] - (inset[0] << 1),
			    GameData.engineRectTable[5][3]);

		    for (int i = 0; i < columns; i++)
			UiCanvas.drawImageRegion(graphics, buttonSheet, GameData.engineRectTable[5][0], GameData.engineRectTable[5][1], GameData.engineRectTable[5][2], GameData.engineRectTable[5][3], (240 - GameData.engineRectTable[0][2] >> 1) + inset[0] + i * GameData.engineRectTable[5][2], 10 + GameData.tireRectTable[1][3] + inset[1] + GameData.engineRectTable[6][3] - 1);

		    graphics.setClip(0, 0, 240, 320);

		    UiCanvas.drawImageRegion(graphics, bannerSheet, GameData.statIconTable[0][0], GameData.statIconTable[0][1], GameData.statIconTable[0][2], GameData.statIconTable[0][3], (240 - GameData.engineRectTable[0][2] >> 1) + inset[0] + 15, 10 + GameData.tireRectTable[1][3] + inset[1] + GameData.engineRectTable[6][3] - 1 + (GameData.engineRectTable[5][3] - GameData.statIconTable[0][3] >> 1));
		    UiCanvas.drawImageRegion(graphics, bannerSheet, GameData.statIconTable[1][0], GameData.statIconTable[1][1], GameData.statIconTable[1][2], GameData.statIconTable[1][3], 120 + 15, 10 + GameData.tireRectTable[1][3] + inset[1] + GameData.engineRectTable[6][3] - 1 + (GameData.engineRectTable[5][3] - GameData.statIconTable[0][3] >> 1));

		    graphics.setClip((240 - GameData.engineRectTable[0][2] >> 1) + inset[0],
			    11 + GameData.tireRectTable[1][3] + inset[1] + GameData.engineRectTable[6][3] + GameData.engineRectTable[5][3],
			    GameData.engineRectTable[0][2] - (inset[0] << 1),
			    268 - (10 + GameData.tireRectTable[1][3] + inset[1]));

		    for (int row = 0; row < rowsCount; row++) {
			for (int col = 0; col < columns; col++)
			    UiCanvas.drawImageRegion(graphics, buttonSheet, GameData.engineRectTable[4][0], GameData.engineRectTable[4][1], GameData.engineRectTable[4][2], GameData.engineRectTable[4][3], (240 - GameData.engineRectTable[0][2] >> 1) + inset[0] + col * GameData.engineRectTable[5][2], 11 + GameData.tireRectTable[1][3] + inset[1] + GameData.engineRectTable[6][3] + GameData.engineRectTable[5][3] + row * (GameData.engineRectTable[4][3] + 1));

			// The list is windowed by bestLap, so row + bestLap is the absolute car index compared
			// against the selection.
			if (row + bestLap == brake) {
			    graphics.setColor(0x8D5F74);
			    graphics.fillRect((240 - GameData.engineRectTable[0][2] >> 1) + inset[0] + 1, 11 + GameData.tireRectTable[1][3] + inset[1] + GameData.engineRectTable[6][3] + GameData.engineRectTable[5][3] + row * (GameData.engineRectTable[4][3] + 1) + 1, GameData.engineRectTable[0][2] - (inset[0] << 1) - 2, GameData.engineRectTable[4][3] - 2);
			    graphics.setColor(0x26343B);
			    graphics.drawRect((240 - GameData.engineRectTable[0][2] >> 1) + inset[0], 11 + GameData.tireRectTable[1][3] + inset[1] + GameData.engineRectTable[6][3] + GameData.engineRectTable[5][3] + row * (GameData.engineRectTable[4][3] + 1), GameData.engineRectTable[0][2] - (inset[0] << 1) - 1, GameData.engineRectTable[4][3]);
			}

			// Rows past carCount are left empty when there are fewer cars than visible rows.
			if (row + bestLap < carCount) {
			    drawIcons(graphics, 6 + allCarIds[row + bestLap], (240 - GameData.engineRectTable[0][2] >> 1) + inset[0] + 3, 11 + GameData.tireRectTable[1][3] + inset[1] + GameData.engineRectTable[6][3] + GameData.engineRectTable[5][3] + row * (GameData.engineRectTable[4][3] + 1), 2);

			    drawIcons(graphics, finished ? 0 : findLevelIndex(allCarIds[row + bestLap]), 65 + 65, 11 + GameData.tireRectTable[1][3] + inset[1] + GameData.engineRectTable[6][3] + GameData.engineRectTable[5][3] + row * (GameData.engineRectTable[4][3] + 1), 2);
			}
		    }
		} else {
		    // Seven tabs match categoryIndex wrapping over 0..6 in processKeys. checkSheet holds
		    // 15 px cells: i * 15 picks the tab icon and cell 105 is the selection overlay.
		    for (int i = 0; i < 7; i++) {
			UiCanvas.drawImageRegion(graphics, buttonSheet, GameData.engineRectTable[12][0], GameData.engineRectTable[12][1], GameData.engineRectTable[12][2], GameData.engineRectTable[12][3], (240 - GameData.engineRectTable[17][2] + 6 >> 1) + i * (GameData.engineRectTable[12][2] + 8), 10 + GameData.tireRectTable[1][3] + inset[1] + GameData.engineRectTable[6][3]);
			UiCanvas.drawImageRegion(graphics, checkSheet, i * 15, 0, 15, 15, (240 - GameData.engineRectTable[17][2] + 6 >> 1) + i * (GameData.engineRectTable[12][2] + 8), 10 + GameData.tireRectTable[1][3] + inset[1] + GameData.engineRectTable[6][3]);
			if (i == categoryIndex)
			    UiCanvas.drawImageRegion(graphics, checkSheet, 105, 0, 15, 15, (240 - GameData.engineRectTable[17][2] + 6 >> 1) + i * (GameData.engineRectTable[12][2] + 8), 10 + GameData.tireRectTable[1][3] + inset[1] + GameData.engineRectTable[6][3]);
		    }

		    graphics.setClip((240 - GameData.engineRectTable[0][2] >> 1) + inset[0],
			    11 + GameData.tireRectTable[1][3] + inset[1] + GameData.engineRectTable[6][3] + GameData.engineRectTable[5][3],
			    GameData.engineRectTable[0][2] - (inset[0] << 1),
			    GameData.engineRectTable[5][3]);

		    for (int i = 0; i < columns; i++)
			UiCanvas.drawImageRegion(graphics, buttonSheet, GameData.engineRectTable[5][0], GameData.engineRectTable[5][1], GameData.engineRectTable[5][2], GameData.engineRectTable[5][3], (240 - GameData.engineRectTable[0][2] >> 1) + inset[0] + i * GameData.engineRectTable[5][2], 11 + GameData.tireRectTable[1][3] + inset[1] + GameData.engineRectTable[6][3] + GameData.engineRectTable[5][3]);

		    graphics.setClip(0, 0, 240, 320);

		    UiCanvas.drawImageRegion(graphics, bannerSheet, GameData.statIconTable[3 + (int) categoryIndex][0], GameData.statIconTable[3 + (int) categoryIndex][1], GameData.statIconTable[3 + (int) categoryIndex][2], GameData.statIconTable[3 + (int) categoryIndex][3], 240 - GameData.statIconTable[3 + (int) categoryIndex][2] >> 1, 11 + GameData.tireRectTable[1][3] + inset[1] + GameData.engineRectTable[6][3] + GameData.engineRectTable[5][3] + (GameData.engineRectTable[5][3] - GameData.statIconTable[3 + (int) categoryIndex][3] >> 1));

		    graphics.setClip((240 - GameData.engineRectTable[0][2] >> 1) + inset[0],
			    11 + GameData.tireRectTable[1][3] + inset[1] + GameData.engineRectTable[6][3] + GameData.engineRectTable[5][3],
			    GameData.engineRectTable[0][2] - (inset[0] << 1),
			    268 - (10 + GameData.tireRectTable[1][3] + inset[1]));

		    // Row 0 holds the category banner drawn above, so entries start at row 1 and row - 1
		    // is compared with itemIndex.
		    for (int row = 1; row < rowsCount; row++) {
			for (int col = 0; col < columns; col++)
			    UiCanvas.drawImageRegion(graphics, buttonSheet, GameData.engineRectTable[4][0], GameData.engineRectTable[4][1], GameData.engineRectTable[4][2], GameData.engineRectTable[4][3], (240 - GameData.engineRectTable[0][2] >> 1) + inset[0] + col * GameData.engineRectTable[5][2], 11 + GameData.tireRectTable[1][3] + inset[1] + GameData.engineRectTable[6][3] + GameData.engineRectTable[5][3] + row * (GameData.engineRectTable[4][3] + 1));

			if (row - 1 == itemIndex) {
			    graphics.setColor(0x8D5F74);
			    graphics.fillRect((240 - GameData.engineRectTable[0][2] >> 1) + inset[0] + 1, 11 + GameData.tireRectTable[1][3] + inset[1] + GameData.engineRectTable[6][3] + GameData.engineRectTable[5][3] + row * (GameData.engineRectTable[4][3] + 1) + 1, GameData.engineRectTable[0][2] - (inset[0] << 1) - 2, GameData.engineRectTable[4][3] - 2);
			    graphics.setColor(0x26343B);
			    graphics.drawRect((240 - GameData.engineRectTable[0][2] >> 1) + inset[0], 11 + GameData.tireRectTable[1][3] + inset[1] + GameData.engineRectTable[6][3] + GameData.engineRectTable[5][3] + row * (GameData.engineRectTable[4][3] + 1), GameData.engineRectTable[0][2] - (inset[0] << 1) - 1, GameData.engineRectTable[4][3]);
			}
		    }

		    // row advances only for achieved entries. If it is still 1 after the loop, nothing is
		    // available and the "none" label is drawn.
		    int row = 1;
		    // Names are clipped to the left half of the panel. processKeys uses the same half
		    // width to decide when the selected name must scroll.
		    graphics.setClip((240 - GameData.engineRectTable[0][2] >> 1) + inset[0], 0, GameData.engineRectTable[0][2] - inset[0] >> 1, 320);
		    for (int col = 0; col < achieved[categoryIndex].length; col++) {
			if (achieved[categoryIndex][col] == true) {
			    // Only the highlighted entry is offset by the scroll amount; the others stay
			    // still.
			    byte shiftX = (row - 1 == itemIndex) ? nameScrollX : 0;
			    // Each text is drawn twice, the second copy shifted one pixel right and down in
			    // the other style.
			    UiCanvas.drawText(GameData.partCategoryNames[categoryIndex][col], graphics, GameData.scoreLimitA, (240 - GameData.engineRectTable[0][2] >> 1) + inset[0] + shiftX, 11 + GameData.tireRectTable[1][3] + inset[1] + GameData.engineRectTable[6][3] + GameData.engineRectTable[5][3] + row * (GameData.engineRectTable[4][3] + 1));
			    UiCanvas.drawText(GameData.partCategoryNames[categoryIndex][col], graphics, GameData.scoreLimitB, (240 - GameData.engineRectTable[0][2] >> 1) + inset[0] + 1 + shiftX, 11 + GameData.tireRectTable[1][3] + inset[1] + GameData.engineRectTable[6][3] + GameData.engineRectTable[5][3] + row * (GameData.engineRectTable[4][3] + 1) + 1);
			    row++;
			}

			// The arrow marks the part equipped on the selected car. row has already advanced,
			// hence row - 1. The clip is widened because the arrow at x = 180 lies outside the
			// name clip, then narrowed again.
			if (entryRows[brake][categoryIndex] == col) {
			    graphics.setClip(0, 0, 240, 320);
			    UiCanvas.drawImage(graphics, arrowImages[0], 180 - (arrowImages[0].getWidth() >> 1), 11 + GameData.tireRectTable[1][3] + inset[1] + GameData.engineRectTable[6][3] + GameData.engineRectTable[5][3] + (row - 1) * (GameData.engineRectTable[4][3] + 1) + (GameData.engineRectTable[4][3] - arrowImages[0].getHeight() >> 1));
			    graphics.setClip((240 - GameData.engineRectTable[0][2] >> 1) + inset[0], 0, GameData.engineRectTable[0][2] - inset[0] >> 1, 320);
			}
		    }

		    graphics.setClip(0, 0, 240, 320);
		    if (row == 1) {
			UiCanvas.drawText(GameData.noneLabel, graphics, GameData.scoreLimitA, 240 - font.stringWidth(GameData.noneLabel) >> 1, 11 + GameData.tireRectTable[1][3] + inset[1] + GameData.engineRectTable[6][3] + GameData.engineRectTable[5][3] + row * (GameData.engineRectTable[4][3] + 1));
			UiCanvas.drawText(GameData.noneLabel, graphics, GameData.scoreLimitB, (240 - font.stringWidth(GameData.noneLabel) >> 1) + 1, 11 + GameData.tireRectTable[1][3] + inset[1] + GameData.engineRectTable[6][3] + GameData.engineRectTable[5][3] + row * (GameData.engineRectTable[4][3] + 1) + 1);
		    }

		    if (row != 1) {
			// The player name scrolls horizontally by nameLen inside this one-line clip.
			graphics.setClip((240 - GameData.engineRectTable[0][2] >> 1) + inset[0], 285, GameData.engineRectTable[0][2] - (inset[0] << 1), lineHeight + 2);
			UiCanvas.drawText(playerName, graphics, GameData.scoreLimitA, (240 - GameData.engineRectTable[0][2] >> 1) + inset[0] + nameLen, 285);
			UiCanvas.drawText(playerName, graphics, GameData.scoreLimitB, (240 - GameData.engineRectTable[0][2] >> 1) + inset[0] + 1 + nameLen, 286);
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

	    if (titleText != GameData.confirmLabel)
		titleText = GameData.confirmLabel;

	    if (subtitleText != GameData.menuLabel)
		subtitleText = GameData.backLabel;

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
			    setDialog(23, GameData.unequipPrompt);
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

			setDialog(15, GameData.replaceSuccessMessage);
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
		    enterState(finished ? GameData.finishedState : GameData.defaultState);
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
	    if ((nameWidth = font.stringWidth(playerName)) > GameData.engineRectTable[0][2] - (inset[0] << 1)) {
		nameLen -= 5;
		if (nameLen < -nameWidth)
		    nameLen = (short) (GameData.engineRectTable[0][2] - (inset[0] << 1));
	    }

	    // Finds the selected entry's name to decide whether it needs scrolling.
	    int k = 0;
	    for (int row = 0; row < achieved[categoryIndex].length; row++) {
		if (achieved[categoryIndex][row] == true) {
		    if (itemIndex == k) {
			label = GameData.partCategoryNames[categoryIndex][row];
			break;
		    }
		    k++;
		}
	    }

	    // Short names are reset to offset 0, so a name that stops overflowing is not left shifted.
	    if ((nameWidth = font.stringWidth(label)) > (GameData.engineRectTable[0][2] - inset[0] >> 1)) {
		nameScrollX -= 5;
		if (nameScrollX < -nameWidth)
		    nameScrollX = (byte) (GameData.engineRectTable[0][2] - inset[0] >> 1);
	    } else {
		nameScrollX = 0;
	    }

	    // Cleared so a held or repeated flag is not processed again on the next call.
	    keyFlags = 0;
	}

}
