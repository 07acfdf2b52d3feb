import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends UiCanvas
        implements Runnable, CommandListener {
    private Image backdrop;

    public Road game = null;

    private TaskScript stage = null;

    private Image cursorImage = null;

    private Image bannerImage = null;

    private Image arrowImage = null;

    private Image chooseMenImg = null;

    private Image[] carImages = new Image[13];

    private Image tileImage = null;

    private Image bigMapSelectImg = null;

    private Image carSheet = null;

    private Image leftMenuImg = null;

    private Image carFountImg = null;

    private Graphics graphics = null;

    public static boolean debugMode;

    private int keyFlags = 0;

    private int flags = 0;

    private boolean active = true;

    private byte animPhase = 0;

    private int bestTime = 0;

    private short panelX = 0;

    private short panelY = 0;

    private boolean crashed = false;

    private boolean[] alive = null;

    private int carCount = 0;

    private byte[] allCarIds = null;

    private byte[][] entryRows = null;

    private byte cursorRow = 0;

    private byte cursorCol = 0;

    private short scrollY = 0;

    private boolean fadeOut = false;

    private byte defaultTimer = 16;

    private byte cursorIndex = -1;

    private byte currentLevel = -1;

    private byte baseTimer = 0;

    private byte columnsB = 0;

    private byte combo = 0;

    private byte bonusCount = 0;

    private byte boardCols = 0;

    private byte currentPage = 0;

    private byte focusTarget = -1;

    private byte[] activeIds = null;

    private byte itemPosition = 0;

    private short lapCount2 = 0;

    private short lapLength = 120;

    private byte flagState = -1;

    private byte itemCount = 0;

    private boolean animating = false;

    private byte hoverIndex = -1;

    private short animOffset = 0;

    private boolean animDirection = false;

    private String titleText = null;

    private String subtitleText = null;

    private byte ghostIndex = -1;

    private byte phaseB = -1;

    private byte markerA = -1;

    private byte markerB = -1;

    private byte markerC = -1;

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

    private int[] barMax = new int[7];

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
                focusTarget = 0;
                break;

            case 64:
                lapCount2 = ((short) (-GameConfig.engineRectTable[16][3]));
                lapLength = 120;
                itemCount = 0;
                flagState = 0;
                break;

            case 128:
                baseTimer = columnsB;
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
                cursorRow = defaultTimer;
                cursorCol = defaultTimer;
                scrollY = 240;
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
                (GameConfig.trackRectTable[0][3]),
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
                    animDirection = !animDirection;
                    animOffset = (short) (-carImages[tmp].getWidth());
                }
                hoverIndex = ((byte) tmp);
            }
        }

        if (hoverIndex == -1 || hoverIndex == 7 || hoverIndex == 13) {
            return;
        }
        if (animDirection) {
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
        if (subtitleText != GameConfig.menuLabel) {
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
            enterState(GameConfig.kindTwo);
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
}
