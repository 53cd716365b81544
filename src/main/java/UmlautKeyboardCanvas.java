/*
 * Provides an on-screen letter keyboard for editing the search word: a grid of three rows by nine
 * columns drawn from a lower-case or an upper-case image, with the selected cell highlighted in
 * yellow. The edited text lives in text, with a single '|' marking the insertion point. Digit keys
 * and FIRE insert at the marker, star and pound move it, and the umlaut cell turns the vowel
 * before the marker into its umlaut. OK removes the marker, stores the trimmed text in
 * GermanVocabulary.searchWord and switches back to returnScreen. The package-visible fields text,
 * freshInput, textWidth, column and row are set by the code that shows this canvas.
 */
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

public final class UmlautKeyboardCanvas extends GameCanvas implements
		CommandListener {
	/**
	 * FIRE reads these strings by cell position to pick the typed character; the last cell of the
	 * third row is the umlaut key in both layouts.
	 */
	private String[] upperRows = { "ABCDEFGHI", "JKLMNOPQR", "STUVWXYZ\u00C4" };
	private String[] lowerRows = { "abcdefghi", "jklmnopqr", "stuvwxyz\u00C4" };

	private Display display;
	private Displayable returnScreen;

	private Graphics graphics = getGraphics();
	private int imageHeight;
	private int imageWidth;
	private int canvasWidth;
	private int fontHeight;
	/**
	 * Pixel width of the preloaded word, highlighted by redrawText while freshInput is true.
	 */
	int textWidth;

	private Command clearCommand;
	private Command okCommand;

	/**
	 * Current input including one '|' cursor marker; the marker is removed only on OK.
	 */
	String text;

	private Image upperImage;
	private Image lowerImage;

	private boolean shifted;
	/**
	 * True right after the canvas is prepared with an old word; the first key clears it and the
	 * highlight, while the first DEL replaces the whole text.
	 */
	boolean freshInput;

	/**
	 * Grid position of the highlighted cell; moveCursor reads these as the old cell before
	 * overwriting them.
	 */
	int column;
	int row;
	private int cellWidth;
	private int cellHeight;
	private int gridX;
	private int gridY;

	private StringBuffer textBuffer;

	public UmlautKeyboardCanvas(Display display, Displayable returnScreen) {
		// false so that keyPressed receives every key.
		super(false);

		this.display = display;
		this.returnScreen = returnScreen;

		clearCommand = new Command("LÖSCH/DEL", Command.CANCEL, 0);
		okCommand = new Command("OK", Command.OK, 1);
		addCommand(clearCommand);
		addCommand(okCommand);
		setCommandListener(this);

		canvasWidth = getWidth();
		fontHeight = Font.getDefaultFont().getHeight();

		try {
			upperImage = Image.createImage("/ABCG3.png");
		} catch (IOException err) {
			upperImage = null;
		}

		try {
			lowerImage = Image.createImage("/abck3.png");
		} catch (IOException err2) {
			lowerImage = null;
		}

		// The grid size comes from the lower-case image, so that image must load; both images are
		// cut into cells of the same size.
		imageWidth = lowerImage.getWidth();
		imageHeight = lowerImage.getHeight();

		// calculate position of keyboard image
		gridX = (canvasWidth - imageWidth) / 2;
		cellWidth = imageWidth / 9;
		cellHeight = imageHeight / 3;
		gridY = 0;

		shifted = false;
		freshInput = true;
		text = "";
	}

	public final void commandAction(Command c, Displayable d) {
		if (c.getCommandType() == Command.CANCEL) {// clicked LÖSCH/DEL
			// With fresh input, DEL discards the highlighted old word at once; otherwise it
			// deletes the character before the marker and does nothing when the marker is first.
			if (freshInput) {
				text = "|";
				freshInput = false;
				redrawText();
			} else {
				int cursorPosition = text.indexOf('|');
				if (cursorPosition > 0) {
					textBuffer = new StringBuffer(text);
					textBuffer.deleteCharAt(cursorPosition - 1);
					text = textBuffer.toString();
					redrawText();
				}
			}
		}
		if (c.getCommandType() == Command.OK) {
			// The marker is removed before trimming and storing, so it never reaches the search.
			int cursorPosition = text.indexOf('|');
			textBuffer = new StringBuffer(text);
			if (cursorPosition >= 0) {
				textBuffer.deleteCharAt(cursorPosition);
			}
			text = textBuffer.toString();

			GermanVocabulary.searchWord = text.trim();

			display.setCurrent(returnScreen);
		}
	}

	public final void keyPressed(int keyCode) {
		// The first key after showing only drops the highlight and is then handled normally, so
		// the old word stays for editing.
		if (freshInput) {
			freshInput = false;
			redrawText();
		}
		// input of text
		if (keyCode >= KEY_NUM0 & keyCode <= KEY_NUM9) {
			// Builds the digit character from the key offset, for example KEY_NUM7 gives '7'.
			char c = Integer.toString(keyCode - KEY_NUM0).charAt(0);
			int cursorPosition = text.indexOf('|');
			if (cursorPosition >= 0) {
				textBuffer = new StringBuffer(text);
				// show number only if less than canvasWidth
				if (Font.getDefaultFont().stringWidth(text + c) < canvasWidth) {
					textBuffer.insert(cursorPosition, c);
					text = textBuffer.toString();
					redrawText();
				}
			}
			return;
		}

		// cursor shifted to left, if possible
		if (keyCode == KEY_STAR) {
			int cursorPosition = text.indexOf('|');
			if (cursorPosition < 0) {
				return;
			}
			textBuffer = new StringBuffer(text);
			// At the start the marker wraps to the end, so "|ab" becomes "ab|"; otherwise it swaps
			// with its left neighbour, so "ab|" becomes "a|b".
			if (cursorPosition == 0) {
				textBuffer.deleteCharAt(0);
				text = textBuffer.toString() + '|';
			} else {
				char c = textBuffer.charAt(cursorPosition - 1);
				textBuffer.setCharAt(cursorPosition, c);
				textBuffer.setCharAt(cursorPosition - 1, '|');
				text = textBuffer.toString();
			}
			redrawText();
			return;
		}

		// cursor #-key shifted to right, if possible
		if (keyCode == KEY_POUND) {
			int cursorPosition = text.indexOf('|');
			if (cursorPosition < 0) {
				return;
			}
			textBuffer = new StringBuffer(text);
			// Mirror of star: "ab|" wraps to "|ab", and "a|b" becomes "ab|".
			if (cursorPosition == (textBuffer.length() - 1)) {
				textBuffer.deleteCharAt(textBuffer.length() - 1);
				text = '|' + textBuffer.toString();
			} else {
				char c = textBuffer.charAt(cursorPosition + 1);
				textBuffer.setCharAt(cursorPosition, c);
				textBuffer.setCharAt(cursorPosition + 1, '|');
				text = textBuffer.toString();
			}
			redrawText();
			return;
		}

		switch (getGameAction(keyCode)) {
		case UP: // move the keyboard cursor up one row
			// Moving up from row 0, or down from row 2, switches between lower and upper case and
			// keeps the cursor on the same cell.
			if (row == 0) {
				shifted = !shifted;
				drawKeyboard();
				moveCursor(column, row);
				flushGraphics();
				return;
			}
			// redraw keyboard in preparation for moving cursor
			drawKeyboard(); // erase
			moveCursor(column, row); // move cursor
			moveCursor(column, row - 1); // move up one row
			flushGraphics();
			break;

		case DOWN: // move the keyboard cursor down one row
			if (row == 2) {
				shifted = !shifted;
				drawKeyboard();
				moveCursor(column, row);
				flushGraphics();
				return;
			}
			// moveCursor repaints the old cell itself, so no full redraw is needed; it also wraps
			// LEFT and RIGHT at the edges.
			moveCursor(column, row + 1);
			flushGraphics();
			break;

		case LEFT: // move the keyboard cursor left one column
			moveCursor(column - 1, row);
			flushGraphics();
			break;

		case RIGHT: // move the keyboard cursor right one column
			moveCursor(column + 1, row);
			flushGraphics();
			break;

		case FIRE: // if the keyboard cursor is on an umlaut, replace existing
				   // char
			char c;
			// The character comes from the current case layout at the cursor cell.
			if (shifted) {
				c = upperRows[row].charAt(column);
			} else {
				c = lowerRows[row].charAt(column);
			}
			int cursorPosition = text.indexOf('|');
			if (cursorPosition < 0) {
				return;
			}
			// The umlaut cell converts a, o, u or A, O, U just before the marker, so "ha|" becomes
			// "hä|"; any other character, or a marker at the start, leaves the text unchanged.
			if (c == '\u00C4') {
				// replace existing char by its umlaut variant
				if (cursorPosition == 0) {
					return;
				}
				textBuffer = new StringBuffer(text);
				char e;
				switch (textBuffer.charAt(cursorPosition - 1)) {
				case 'a':
					e = '\u00E4';
					break;
				case 'o':
					e = '\u00F6';
					break;
				case 'u':
					e = '\u00FC';
					break;
				case 'A':
					e = '\u00C4';
					break;
				case 'O':
					e = '\u00D6';
					break;
				case 'U':
					e = '\u00DC';
					break;
				default:
					return;
				}
				textBuffer.setCharAt(cursorPosition - 1, e);
				text = textBuffer.toString();
				redrawText();
				return;
			}

			textBuffer = new StringBuffer(text);
			// keyboard character can be added only if less than canvasWidth
			if (Font.getDefaultFont().stringWidth(text + c) < canvasWidth) {
				textBuffer.insert(cursorPosition, c);
				text = textBuffer.toString();
				redrawText();
			}
			break;

		default:
			break;
		}
	}

	public final void redrawText() {
		graphics.setColor(0xffffff);
		// Clears one font line directly below the keyboard image, draws the yellow highlight while
		// freshInput holds, then the text, and flushes.
		graphics.fillRect(0, imageHeight, canvasWidth, fontHeight);
		if (freshInput) {
			graphics.setColor(0xffff00);
			graphics.fillRect(0, imageHeight, textWidth, fontHeight);
		}
		graphics.setColor(0x000000);
		graphics.drawString(text, 0, imageHeight, Graphics.TOP | Graphics.LEFT);
		flushGraphics();
	}

	public final void drawKeyboard() {
		// Grey fill behind the image of the current case; there is no flush, since callers flush
		// after placing the cursor.
		graphics.setColor(0xdcdcdc);
		graphics.fillRect(gridX, 0, imageWidth, imageHeight);

		if (shifted) {
			graphics.drawImage(upperImage, gridX, 0, Graphics.TOP
					| Graphics.LEFT);

		} else {
			graphics.drawImage(lowerImage, gridX, 0, Graphics.TOP
					| Graphics.LEFT);
		}
	}

	/**
	 * The parameters are the new position while the fields still hold the old one. Wrapping covers
	 * only one step past either edge (-1 to 8, 9 to 0), and rows outside 0 to 2 leave everything
	 * unchanged.
	 */
	public final void moveCursor(int column, int row) {
		// wrap the column around; ignore rows out of range
		if (column < 0) {
			column = 8;
		}
		if (column == 9) {
			column = 0;
		}
		if (row < 0) {
			return;
		}
		if (row == 3) {
			return;
		}
		// Repaints the old cell unhighlighted from the same region of the current image.
		int xpos = this.column * cellWidth;
		int ypos = this.row * cellHeight;
		graphics.setColor(0xdcdcdc);
		graphics.fillRect(xpos + gridX, ypos, cellWidth, cellHeight);
		if (shifted) {
			graphics.drawRegion(upperImage, xpos, ypos, cellWidth, cellHeight,
					Sprite.TRANS_NONE, xpos + gridX, ypos, Graphics.TOP | Graphics.LEFT);
		} else {
			graphics.drawRegion(lowerImage, xpos, ypos, cellWidth, cellHeight,
					Sprite.TRANS_NONE, xpos + gridX, ypos, Graphics.TOP | Graphics.LEFT);
		}
		// Stores the new position, then paints that cell's image region over a yellow fill;
		// nothing is flushed here.
		this.column = column;
		this.row = row;

		xpos = this.column * cellWidth;
		ypos = this.row * cellHeight;

		graphics.setColor(0xffff00);
		graphics.fillRect(xpos + gridX, ypos, cellWidth, cellHeight);

		if (shifted) {
			graphics.drawRegion(upperImage, xpos, ypos, cellWidth, cellHeight,
					Sprite.TRANS_NONE, xpos + gridX, ypos, Graphics.TOP | Graphics.LEFT);
		} else {
			graphics.drawRegion(lowerImage, xpos, ypos, cellWidth, cellHeight,
					Sprite.TRANS_NONE, xpos + gridX, ypos, Graphics.TOP | Graphics.LEFT);
		}
	}
}
