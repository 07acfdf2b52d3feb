/*
 * Gathers static helpers for drawing, text layout and random numbers used by the game's canvases,
 * plus instance loaders that read binary resource tables. The text helpers need charWidth and
 * lineHeight to be set first, since the layout divides by charWidth. Each loader reads through
 * this class's resource stream and returns null when the resource is absent. On a read error it
 * prints a trace and returns whatever it had built so far.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class UiCanvas extends Canvas {
	public static int charWidth;
	public static int lineHeight;
	private static Random random = new Random();

	public static void drawText(String text, Graphics g, int color, int x, int y) {
		g.setColor(color);
		// Anchor 20 is TOP|LEFT, so x and y give the text's top-left corner.
		g.drawString(text, x, y, 20);
	}

	/**
	 * Draws charCount characters from startChar one at a time, each charWidth to the right of the
	 * last, so the spacing is fixed rather than measured from the font.
	 */
	public static void drawVerticalText(String text, Graphics g, int startChar, int charCount, int x, int y) {
		for (int i = startChar; i < (startChar + charCount); i++) {
			g.drawSubstring(text, i, 1, x, y, 20);
			x += charWidth;
		}
	}

	public static void drawWrappedText(Graphics g, String text, int startChar, int endChar, int color, int maxWidth,
			int unmaxHeight, int x, int y) {
		// With maxWidth 100 and charWidth 10 this is 9. The first line breaks after offset 9,
		// which is ten characters, and later lines break nine characters apart, at offsets 18 and
		// 27.
		int maxCharsPerLine = (maxWidth / charWidth) - 1;
		int line = 0;
		int currentX = x;
		g.setColor(color);
		for (int i = startChar; i < endChar; i++) {
			// An endChar past the end of the text is allowed, and drawing stops at the last
			// character.
			if (i >= text.length()) {
				return;
			}
			g.drawSubstring(text, i, 1, currentX, y + (line * lineHeight), 20);
			currentX += charWidth;
			if ((i - startChar) - (line * maxCharsPerLine) >= maxCharsPerLine) {
				line++;
				currentX = x;
				if ((line * lineHeight) - lineHeight > unmaxHeight) {
					return;
				}
			}
		}
	}

	/**
	 * Returns null instead of throwing when the image can't be read, so callers must check the
	 * result.
	 */
	public static Image loadImage(String name) {
		Image temp = null;
		try {
			temp = Image.createImage(name);
		} catch (IOException e) {
			System.err.println(name + " is not find");
			return null;
		}
		return temp;
	}

	public static void drawImage(Graphics g, Image image, int x, int y) {
		g.drawImage(image, x, y, 20);
	}

	public static void drawImageRegion(Graphics g, Image image, int x, int y, int widht, int height, int myx, int myy) {
		// Transform 0 means no transform. The rectangle at (x, y) in the image is drawn with its
		// top-left corner at (myx, myy).
		g.drawRegion(image, x, y, widht, height, 0, myx, myy, 20);
	}

	public static void drawImageRegionTransformed(Graphics g, Image image, int x, int y, int widht, int height, int myx,
			int myy, int transform) {
		g.drawRegion(image, x, y, widht, height, transform, myx, myy, 20);
	}

	/**
	 * Integer.MIN_VALUE has no positive counterpart and comes back unchanged.
	 */
	public static final int abs(int param) {
		if (param < 0) {
			return -param;
		}
		return param;
	}

	// Moves a toward b over five steps; from step 5 on the result is b.
	public static int interpolate(int a, int b, int unused, int step) {
		if (5 <= step) {
			return b;
		}

		// When each result is fed back as a, the gap closes evenly: from 0 to 100, steps 0 to 4
		// give 20, 40, 60, 80 and 100. Integer division truncates toward zero.
		return a + (b - a) / (5 - step);
	}

	public static int randomInRange(int min, int max) {
		// An empty or reversed range returns min, which also avoids a modulo by zero.
		if (min >= max) {
			return min;
		}
		// The modulo keeps the offset below max - min, so min 2 and max 5 give 2, 3 or 4.
		return min + Math.abs(random.nextInt()) % (max - min);
	}

	/**
	 * Reads a three-level table. It starts with a group count byte, then for each group a row
	 * count byte, and for each row a length byte followed by that many bytes.
	 */
	public final byte[][][] loadBytes3(String name) {
		Class cls = getClass();
		InputStream inputstream = cls.getResourceAsStream(name);
		if (inputstream == null) {
			System.out.println("找不到 " + name);
			return null;
		}

		DataInputStream datainputstream = new DataInputStream(inputstream);
		byte data[][][] = null;
		try {
			int count = datainputstream.readByte();
			// readByte is signed, so adding 256 reads the count as 0 to 255. For example, the byte
			// -56 gives 200.
			if (count < 0) {
				count += 256;
			}
			data = new byte[count][][];
			for (int i = 0; i < count; i++) {
				int rowCount = datainputstream.readByte();
				data[i] = new byte[rowCount][];
				for (int j = 0; j < rowCount; j++) {
					int length = datainputstream.readByte();
					data[i][j] = new byte[length];
					for (int k = 0; k < length; k++) {
						data[i][j][k] = datainputstream.readByte();
					}

				}

			}

			datainputstream.close();
		} catch (Exception exception) {
			System.out.println("not find file:" + name);
			exception.printStackTrace();
		}

		return data;
	}

	/**
	 * Uses the same layout as a single group of loadBytes3, but each length byte counts five-byte
	 * records, so a length byte of 3 reads 15 bytes.
	 */
	public final byte[][] loadByteRows(String name) {
		InputStream inputstream = null;
		byte row[][] = null;
		inputstream = getClass().getResourceAsStream(name);
		if (inputstream == null) {
			System.out.println("找不到 " + name);
			return null;
		} else {
			DataInputStream datainputstream = new DataInputStream(inputstream);
			try {
				int i = datainputstream.readByte();
				if (i < 0)
					i += 256;
				row = new byte[i][];
				for (int index = 0; index < i; index++) {
					// each entry holds five bytes per record
					int length = datainputstream.readByte() * 5;
					row[index] = new byte[length];
					for (int k = 0; k < length; k++) {
						row[index][k] = datainputstream.readByte();
					}
				}

				datainputstream.close();
			} catch (Exception exception) {
				System.out.println("not find file:" + name);
				exception.printStackTrace();
			}
			return row;
		}
	}

	/**
	 * Reads a signed 16-bit count, then that many four-byte records into a count-by-4 array.
	 */
	public final byte[][] loadByteQuads(String name) {
		InputStream inputstream = null;
		byte row[][] = null;
		inputstream = getClass().getResourceAsStream(name);
		if (inputstream == null) {
			System.out.println("找不到 " + name);
			return null;
		} else {
			DataInputStream datainputstream = new DataInputStream(inputstream);
			int index = 0;
			try {
				int i = datainputstream.readShort();
				row = new byte[i][4];
				while (index < i) {
					row[index][0] = datainputstream.readByte();
					row[index][1] = datainputstream.readByte();
					row[index][2] = datainputstream.readByte();
					row[index][3] = datainputstream.readByte();
					index++;
				}
				datainputstream.close();
			} catch (Exception exception) {
				System.out.println("not find file:" + name);
				exception.printStackTrace();
			}
			return row;
		}

	}

	/**
	 * Reads a 16-bit count, then that many records of four shorts each, eight bytes per record.
	 */
	public final short[][] loadShortQuads(String name) {
		InputStream inputstream = null;
		short quad[][] = null;
		inputstream = getClass().getResourceAsStream(name);

		if (inputstream == null) {
			System.out.println("找不到 " + name);
			return null;
		} else {
			DataInputStream datainputstream = new DataInputStream(inputstream);
			int index = 0;
			try {
				int i = datainputstream.readShort();
				quad = new short[i][4];
				while (index < i) {
					quad[index][0] = datainputstream.readShort();
					quad[index][1] = datainputstream.readShort();
					quad[index][2] = datainputstream.readShort();
					quad[index][3] = datainputstream.readShort();
					index++;
				}
				datainputstream.close();
			} catch (Exception exception) {
				System.out.println("not find file:" + name);
				exception.printStackTrace();
			}
			return quad;
		}
	}

	/**
	 * Returns the index of the first sellCosts entry greater than level, or sellCosts.length when
	 * there is none. With sellCosts {100, 300}, level 150 gives 1 and level 300 gives 2.
	 */
	public static int indexOfBound(int level) {
		int index = 0;
		for (int j = 0; j < GameConfig.sellCosts.length; j++) {
			if (level < GameConfig.sellCosts[j]) {
				index = j;
				return index;
			}
		}

		index = GameConfig.sellCosts.length;
		return index;
	}

	// Splits text into lines on '\n' or every 200 pixels' worth of characters;
	// a line starting with '@' leaves an empty slot after it.
	public static String[] splitLines(String text) {
		String lines[] = null;
		int inc = 0;
		int linesCount = 0;
		// The first pass only counts lines so the array can be sized. With charWidth 10, cnt is
		// 20, and a run reaching 20 characters past the last break starts a new line.
		int cnt = 200 / charWidth;
		linesCount = 1;
		for (int x = 0; x < text.length(); x++) {
			char c = text.charAt(x);
			if (c == '\n' || c == '@') {
				linesCount++;
				inc = x;
			} else if ((x - inc) >= cnt) {
				linesCount++;
				inc = x;
			}
		}

		lines = new String[linesCount];
		inc = 0;
		int line = 0;
		for (int x = 0; x < text.length(); x++) {
			char c2 = text.charAt(x);
			if (c2 == '\n') {
				lines[line] = text.substring(inc, x);
				inc = x + 1;
				if (lines[line].startsWith("@")) {
					line++;
				}
				line++;
				continue;
			}
			// A width break makes the character at x begin the next line, whereas a '\n' is
			// dropped from both lines.
			if ((x - inc) >= cnt) {
				lines[line] = text.substring(inc, x);
				inc = x;
				line++;
			} else if (x == text.length() - 1) {
				lines[line] = text.substring(inc, text.length());
			}
		}

		return lines;
	}

	/**
	 * The edges are inclusive: a point at rx + width or ry + height still counts as inside, so the
	 * box spans width + 1 pixels.
	 */
	protected static boolean containsPoint(int x, int y, int rx, int ry, int width, int height) {
		if (x < rx)
			return false;

		if (x > rx + width)
			return false;

		if (y < ry)
			return false;

		if (y > ry + height)
			return false;

		return true;
	}

}
