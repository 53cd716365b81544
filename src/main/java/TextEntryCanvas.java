/*
 * Provides a MIDP screen for entering text without multi-tap. Four picture frames each show a row
 * of ten characters: LEFT and RIGHT pick the frame, UP and DOWN switch between upper and lower
 * case, and a digit key inserts the character in that column. The cursor is kept as a '|'
 * character inside text, so every edit first finds it with indexOf. Star and pound move that
 * cursor, the CANCEL command deletes, and OK stores the trimmed result in
 * GermanVocabulary.searchWord before returning to the previous screen.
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

public final class TextEntryCanvas extends GameCanvas
implements CommandListener {

	/**
	 * Digit key N picks character N of the row for the current frame, so each row has ten
	 * characters, one for each digit key.
	 */
	private String[] upperCaseRows = {
			" ABCDEFGHI",
			" JKLMNOPQR",
			" STUVWXYZÄ",
			"0123456789"
	};
	/**
	 * The layout matches upperCaseRows: the row index is the current frame and the column is the
	 * digit key.
	 */
	private String[] lowerCaseRows = {
			" abcdefghi",
			" jklmnopqr",
			" stuvwxyzÄ",
			"@.,+-/()'?"
	};

	private Display display;
	private Displayable returnScreen;
	private Graphics graphics;
	private int spriteX;
	/**
	 * Sprite frames are 80 pixels tall, so a text line at y = 80 sits just below the character
	 * picture.
	 */
	private int textY = 80;
	private int spriteWidth = 54;
	private int canvasWidth;
	private int fontHeight;
	private int frame;
	private Command clearCommand, okCommand;
	private boolean upperCase;
	private Sprite upperSprite, lowerSprite;
	private StringBuffer buffer;
	String text;
	/**
	 * Width of the yellow band that repaintText draws behind the text while replaceMode is set.
	 */
	int highlightWidth;
	/**
	 * While this is true, the shown text counts as a whole: CANCEL throws it away, and any key
	 * press ends the mode.
	 */
	boolean replaceMode;
	private Image upperImage, lowerImage;

	public TextEntryCanvas(Display d, Displayable r) {
		super(false);
		graphics = getGraphics();
		display = d;
		returnScreen = r;
		clearCommand = new Command("LÖSCH/DEL", Command.CANCEL, 0);
		okCommand = new Command("OK", Command.OK, 1);
		addCommand(clearCommand);
		addCommand(okCommand);
		setCommandListener(this);
		canvasWidth = getWidth();
		fontHeight = Font.getDefaultFont().getHeight();
		// Centres the sprite. For example, a 176-pixel-wide canvas gives (176 - 54) / 2 = 61.
		spriteX = (canvasWidth - spriteWidth) / 2;

		try {
			upperImage = Image.createImage("/ABCG.png");
		} catch (IOException e) {
			upperImage = null;
		}
		try {
			lowerImage = Image.createImage("/abck.png");
		} catch (IOException e) {
			lowerImage = null;
		}
		// Cuts the image into 54x80 frames; frames 0 to 3 line up with the four character rows.
		upperSprite = new Sprite(upperImage, spriteWidth, 80);
		upperSprite.setPosition(spriteX, 0);
		lowerSprite = new Sprite(lowerImage, spriteWidth, 80);
		lowerSprite.setPosition(spriteX, 0);

		frame = 0;
		upperCase = false;

		replaceMode = true;
		text = "";
	} // construction

	public final void commandAction(Command c, Displayable s) {
		if (c.getCommandType() == Command.CANCEL) {
			if (replaceMode) {
				// In replace mode, CANCEL drops the whole text and leaves only the cursor.
				text = "|";
				replaceMode = false;
				repaintText();
			}
			else {
				int cursorPosition = text.indexOf('|');
				// Deletion needs a character left of the cursor, so "ab|c" becomes "a|c". With the
				// cursor at 0 or absent, nothing changes.
				if (cursorPosition > 0) {
					// remove char to the left of | if it exists
					buffer = new StringBuffer(text);
					buffer.deleteCharAt(cursorPosition - 1);
					text = buffer.toString();
					repaintText();
				}
			}
		}
		if (c.getCommandType() == Command.OK) {
			// Removes the cursor before storing the search word; trim drops leading and trailing
			// spaces entered from the space column.
			int cursorPosition = text.indexOf('|');
			buffer = new StringBuffer(text);
			if (cursorPosition >= 0)
				buffer.deleteCharAt(cursorPosition);
			text = buffer.toString();
			GermanVocabulary.searchWord = text.trim();
			display.setCurrent(returnScreen);
		}
	} // commandAction

	public final void keyPressed(int keyCode) {
		// The first key press only clears the highlight; the same key is then handled as usual
		// below.
		if (replaceMode) {
			replaceMode = false;
			repaintText();
		}
		if (keyCode >= '0' & keyCode <= '9') {
			char newChar;
			int cursorPosition;
			// The key code minus KEY_NUM0 gives the column, so the '7' key selects column 7.
			int column = keyCode - KEY_NUM0;
			if (upperCase) newChar = upperCaseRows[frame].charAt(column);
			else newChar = lowerCaseRows[frame].charAt(column);
			// Characters are inserted only when text holds a cursor.
			if ((cursorPosition = text.indexOf('|')) >= 0) {
				if (newChar == 'Ä') {
					// the umlaut key was pressed
					// if text.charAt(cursorPosition-1) == A, a, O, o, U, u
					// replace that char by its umlaut
					// else do nothing
					if (cursorPosition == 0) return; // nothing to be done
					// The umlaut column rewrites the vowel before the cursor in place. Any other
					// preceding character returns without a change or repaint.
					buffer = new StringBuffer(text);
					switch (buffer.charAt(cursorPosition - 1)) {
					case 'A' : // Ä
						buffer.setCharAt(cursorPosition - 1, 'Ä');
						break;
					case 'a' : // ä
						buffer.setCharAt(cursorPosition - 1, 'ä');
						break;
					case 'O' : // Ö
						buffer.setCharAt(cursorPosition - 1, 'Ö');
						break;
					case 'o' : // ö
						buffer.setCharAt(cursorPosition - 1, 'ö');
						break;
					case 'U' : // Ü
						buffer.setCharAt(cursorPosition - 1, 'Ü');
						break;
					case 'u' : // ü
						buffer.setCharAt(cursorPosition - 1, 'ü');
						break;
					default :
						return;
					}
					text = buffer.toString();
					repaintText();
				}
				else {
					buffer = new StringBuffer(text);
					// The width test measures the current text, including '|', plus the new
					// character. The key is ignored unless the result is narrower than the canvas.
					String testString = text + newChar;
					if (Font.getDefaultFont().stringWidth(testString) < canvasWidth) {
						// Inserting at the cursor index puts the character before '|', so the
						// cursor stays after it: "ab|" with 'c' gives "abc|".
						buffer.insert(cursorPosition, newChar);
						text = buffer.toString();
						repaintText();
					}
				}
			}
		}
		else if (keyCode == KEY_STAR) {
			int cursorPosition;
			char charToStar;
			cursorPosition = text.indexOf('|');
			if (cursorPosition < 0) return;
			buffer = new StringBuffer(text);
			// Star moves the cursor left by swapping it with its neighbour, so "ab|c" becomes
			// "a|bc". At the start it wraps to the end: "|ab" becomes "ab|".
			if (cursorPosition == 0) {
				// text = |text
				buffer.deleteCharAt(0);
				text = buffer.toString() + "|";
			}
			else {
				charToStar = buffer.charAt(cursorPosition - 1);
				buffer.setCharAt(cursorPosition, charToStar);
				buffer.setCharAt(cursorPosition - 1, '|');
				text = buffer.toString();
			}
			repaintText();
		}
		else if (keyCode == KEY_POUND) {
			int cursorPosition;
			char charToPound;
			cursorPosition = text.indexOf('|');
			if (cursorPosition < 0) return;
			buffer = new StringBuffer(text);
			// Pound mirrors star: "a|bc" becomes "ab|c", and at the end the cursor wraps to the
			// front, so "ab|" becomes "|ab".
			if (cursorPosition == buffer.length() - 1) {
				// text = text|
				buffer.deleteCharAt(buffer.length() - 1);
				text = '|' + buffer.toString();
			}
			else {
				charToPound = buffer.charAt(cursorPosition + 1);
				buffer.setCharAt(cursorPosition, charToPound);
				buffer.setCharAt(cursorPosition + 1, '|');
				text = buffer.toString();
			}
			repaintText();
		}
		else {
			switch (getGameAction(keyCode)) {
			case LEFT :
				// Setting the frame to 4 before the decrement wraps frame 0 round to 3.
				if (frame == 0) frame = 4;
				--frame;
				upperSprite.setFrame(frame);
				lowerSprite.setFrame(frame);
				paintSprite();
				flushGraphics();
				break;
			case RIGHT :
				++frame;
				if (frame == 4) frame = 0;
				upperSprite.setFrame(frame);
				lowerSprite.setFrame(frame);
				paintSprite();
				flushGraphics();
				break;
			case UP :
			case DOWN :
				upperCase = !upperCase;
				paintSprite();
				flushGraphics();
				break;
			default : break;
			}
		}
	} // keyPressed

	/**
	 * Draws only into the off-screen buffer, so callers must call flushGraphics to show it.
	 */
	public final void paintSprite() {
		if (upperCase) {
			upperSprite.setFrame(frame);
			upperSprite.paint(graphics);
		}
		else {
			lowerSprite.setFrame(frame);
			lowerSprite.paint(graphics);
		}
	}

	public final void repaintText() {
		graphics.setColor(0xFFFFFF);
		// Clears just the one text strip, fontHeight tall, leaving the sprite area untouched.
		graphics.fillRect(0, textY, canvasWidth, fontHeight);
		if (replaceMode) {
			graphics.setColor(0xFFFF00);
			graphics.fillRect(0, textY, highlightWidth, fontHeight);
		}
		graphics.setColor(0x000000);
		// An anchor of 0 is read as TOP | LEFT, so the text starts at the strip's top-left corner.
		graphics.drawString(text, 0, textY, 0);
		flushGraphics();
	}

}
