/*
 * Runs the DE_en_gros MIDlet in MicroEmulator's headless host and drives its dictionary list,
 * search text box, character wheel, umlaut keyboard and info alert. It calls their key and command
 * handlers directly. The static midlet, display and list fields are set once in startHost and
 * shared by every test, so each test starts from the screen and search word the one before it
 * left. Results are checked by reading private fields such as menuItem, topIndex and leftX through
 * reflection. The helpers poll the display because the host switches screens on its own event
 * thread.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts DE_en_gros in MicroEmulator's headless host once and drives its screens as a user does.
 * The methods run in name order: the start comes first and ENDE/EXIT last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DE_en_grosTest {
	/**
	 * Set once by startHost and never reset, so state carries over from one test to the next.
	 */
	private static MIDlet midlet;
	private static Display display;
	private static DictionaryCanvas list;

	@BeforeClass
	public static void startHost() throws Exception {
		// The host runs on its own daemon thread, so a host that keeps running does not keep the
		// test JVM alive.
		Thread host = new Thread(() -> Headless.main(new String[] { "--usesystemclassloader", "DE_en_gros" }));
		host.setDaemon(true);
		host.start();
		// Polls at most 300 times, 100 ms apart, which is about 30 seconds, for the MIDlet to
		// register. If it never does, midlet stays null.
		for (int wait = 0; wait < 300 && MIDletBridge.getCurrentMIDlet() == null; wait++) {
			Thread.sleep(100);
		}
		midlet = MIDletBridge.getCurrentMIDlet();
		display = Display.getDisplay(midlet);
		// The first screen must be the dictionary list, which every later helper uses as list.
		list = current(DictionaryCanvas.class);
	}

	/** The host shows a screen once its event thread gets to it, so this waits for the type. */
	private static <T> T current(Class<T> type) throws Exception {
		// Gives up after 50 tries, about 5 seconds. The cast then fails if another screen is
		// shown, or returns null if none is.
		for (int wait = 0; wait < 50 && !type.isInstance(display.getCurrent()); wait++) {
			Thread.sleep(100);
		}
		return type.cast(display.getCurrent());
	}

	/**
	 * getDeclaredField looks only at the runtime class itself and not its superclasses, so the
	 * field must be declared there. setAccessible lets private fields be read.
	 */
	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Hands one of the screen's own commands to its commandAction. */
	private static void command(Displayable screen, String name) throws Exception {
		((CommandListener) screen).commandAction((Command) field(screen, name), screen);
	}

	private static int intField(Object o, String name) throws Exception {
		return ((Integer) field(o, name)).intValue();
	}

	/** Hands a key code to the screen's own public keyPressed. */
	private static void key(Canvas screen, int keyCode) throws Exception {
		// Any exception thrown by keyPressed comes back wrapped in InvocationTargetException.
		screen.getClass().getMethod("keyPressed", int.class).invoke(screen, keyCode);
	}

	private static void press(Canvas screen, int gameAction) throws Exception {
		// getKeyCode maps a game action such as Canvas.DOWN to the key code the host assigns, so
		// the test does not depend on the emulated key layout.
		key(screen, screen.getKeyCode(gameAction));
	}

	private static void keys(Canvas screen, String keys) throws Exception {
		for (int i = 0; i < keys.length(); i++) {
			// Each character is sent as its char value, so '5' is key code 53, '*' is 42 and '#'
			// is 35, the MIDP codes for KEY_NUM5, KEY_STAR and KEY_POUND.
			key(screen, keys.charAt(i));
		}
	}

	private static void stepTo(int item) throws Exception {
		// Seven presses cover the whole bar, since RIGHT wraps from 6 back to 1. If the item is
		// never reached, for example 0, which the wrap passes over, the loop stops and the menu is
		// left where it ended.
		for (int i = 0; i < 7 && intField(list, "menuItem") != item; i++) {
			press(list, Canvas.RIGHT);
		}
	}

	/** Steps the menu bar to the item and fires it. */
	private static void choose(int item) throws Exception {
		stepTo(item);
		press(list, Canvas.FIRE);
	}

	/** Enters the search word in the text box (menu item 1), which also restarts both searches. */
	private static void searchWord(String word) throws Exception {
		choose(1);
		SearchTextBox box = current(SearchTextBox.class);
		box.setString(word);
		command(box, "okCommand");
		// Waits until the list is back so the next step does not act on the text box.
		current(DictionaryCanvas.class);
	}

	private static int top() throws Exception {
		return intField(list, "topIndex");
	}

	/**
	 * Pairs are stored as German, a tab, then English. A missing pair throws AssertionError with
	 * the pair as its message.
	 */
	private static int indexOf(String pair) {
		for (int i = 0; i < GermanVocabulary.vocabularyPairs.length; i++) {
			if (GermanVocabulary.vocabularyPairs[i].equals(pair)) {
				return i;
			}
		}
		throw new AssertionError(pair);
	}

	@Test
	public void test01StartShowsTheListFromTheFirstPair() throws Exception {
		assertTrue(midlet instanceof DE_en_gros);
		assertEquals(0, top());
		assertEquals(0, intField(list, "menuItem"));
		assertEquals("", GermanVocabulary.searchWord);
	}

	@Test
	public void test02PagingMovesByOneScreen() throws Exception {
		int page = intField(list, "visibleEntries");
		// Key 1 first returns to the first pair, so two DOWN presses from 0 land on 2 * page.
		// Three UP presses check that the top index stops at 0.
		keys(list, "1");
		press(list, Canvas.DOWN);
		press(list, Canvas.DOWN);
		assertEquals(2 * page, top());
		press(list, Canvas.UP);
		assertEquals(page, top());
		press(list, Canvas.UP);
		press(list, Canvas.UP);
		assertEquals("UP on the first page stays at the first pair", 0, top());
	}

	@Test
	public void test03DigitsJump() throws Exception {
		int pairs = GermanVocabulary.vocabularyPairs.length;
		keys(list, "0");
		// Key 0 shows the last full page, so with 900 pairs and 10 visible entries topIndex is
		// 890. Key 5 gives 900 * 4 / 9 = 400, multiplying before the integer division.
		assertEquals(pairs - intField(list, "visibleEntries"), top());
		keys(list, "5");
		assertEquals(4 * pairs / 9, top());
		keys(list, "1");
		assertEquals(0, top());
	}

	@Test
	public void test04ShiftSideways() throws Exception {
		// Each '#' shifts the list a quarter width left and each '*' a quarter back. For a width
		// of 240 that gives -120, then -60, then 0.
		int quarter = list.getWidth() / 4;
		keys(list, "##");
		assertEquals(-2 * quarter, intField(list, "leftX"));
		keys(list, "*");
		assertEquals(-quarter, intField(list, "leftX"));
		keys(list, "**");
		assertEquals("'*' at the left edge does nothing", 0, intField(list, "leftX"));
	}

	@Test
	public void test05MenuWrapsAndSkipsTheLabel() throws Exception {
		// From item 6, RIGHT wraps to 1 and not to 0, and LEFT from 1 wraps back to 6.
		stepTo(6);
		press(list, Canvas.RIGHT);
		assertEquals(1, intField(list, "menuItem"));
		press(list, Canvas.LEFT);
		assertEquals(6, intField(list, "menuItem"));
		press(list, Canvas.LEFT);
		assertEquals(5, intField(list, "menuItem"));
	}

	@Test
	public void test06TextBoxStoresTheTrimmedWord() throws Exception {
		searchWord("  Haus ");
		assertEquals("Haus", GermanVocabulary.searchWord);
		assertSame(list, current(DictionaryCanvas.class));
		assertEquals("the forward search is preselected", 4, intField(list, "menuItem"));
	}

	@Test
	public void test07CharacterWheel() throws Exception {
		searchWord("Haus");
		choose(2);
		TextEntryCanvas wheel = current(TextEntryCanvas.class);
		assertEquals("Haus|", wheel.text);
		command(wheel, "clearCommand");
		assertEquals("the first DEL clears the preset word", "|", wheel.text);
		keys(wheel, "2");
		press(wheel, Canvas.RIGHT);
		keys(wheel, "6");
		press(wheel, Canvas.UP);
		press(wheel, Canvas.RIGHT);
		press(wheel, Canvas.RIGHT);
		keys(wheel, "7");
		assertEquals("bo7|", wheel.text);
		// '*' moves the cursor left and '#' moves it right. So the 9 that follows acts on the o
		// left of the cursor, and the later 9 acts on the 7.
		keys(wheel, "*");
		press(wheel, Canvas.LEFT);
		keys(wheel, "9");
		assertEquals("the umlaut key turns o into ö", "bö|7", wheel.text);
		keys(wheel, "#");
		keys(wheel, "9");
		assertEquals("the umlaut key after a consonant changes nothing", "bö7|", wheel.text);
		press(wheel, Canvas.DOWN);
		press(wheel, Canvas.LEFT);
		press(wheel, Canvas.LEFT);
		keys(wheel, "3*");
		command(wheel, "clearCommand");
		assertEquals("a later DEL deletes left of the cursor", "bö|c", wheel.text);
		// OK stores the text without the '|' cursor marker and leaves the wheel's text with no
		// marker.
		command(wheel, "okCommand");
		assertEquals("böc", GermanVocabulary.searchWord);
		keys(wheel, "*#");
		assertEquals("a key that comes after OK finds no cursor and changes nothing", "böc", wheel.text);
		assertSame(list, current(DictionaryCanvas.class));
	}

	@Test
	public void test07LowerCaseWheelKeys() throws Exception {
		// With an empty search word the wheel opens with only the cursor, so typing starts without
		// a DEL.
		searchWord("");
		choose(2);
		TextEntryCanvas wheel = current(TextEntryCanvas.class);
		keys(wheel, "1");
		press(wheel, Canvas.RIGHT);
		press(wheel, Canvas.RIGHT);
		keys(wheel, "9");
		assertEquals("the umlaut key in lower case turns a into ä", "ä|", wheel.text);
		press(wheel, Canvas.RIGHT);
		keys(wheel, "9");
		assertEquals("ä?|", wheel.text);
		command(wheel, "okCommand");
	}

	@Test
	public void test08UmlautKeyboard() throws Exception {
		searchWord("Haus");
		choose(3);
		UmlautKeyboardCanvas keyboard = current(UmlautKeyboardCanvas.class);
		assertEquals("Haus|", keyboard.text);
		command(keyboard, "clearCommand");
		assertEquals("the first DEL clears the preset word", "|", keyboard.text);
		// The first FIRE types the a under the starting cell. LEFT and two DOWN presses then reach
		// the umlaut cell at column 8, row 2.
		press(keyboard, Canvas.FIRE);
		press(keyboard, Canvas.LEFT);
		press(keyboard, Canvas.DOWN);
		press(keyboard, Canvas.DOWN);
		assertEquals(8, keyboard.column);
		assertEquals(2, keyboard.row);
		press(keyboard, Canvas.FIRE);
		assertEquals("the umlaut cell turns a into ä", "ä|", keyboard.text);
		// Three UP presses from row 2 reach the cell that types I, and the digit key 4 is typed as
		// itself.
		press(keyboard, Canvas.UP);
		press(keyboard, Canvas.UP);
		press(keyboard, Canvas.UP);
		press(keyboard, Canvas.FIRE);
		keys(keyboard, "4");
		assertEquals("äI4|", keyboard.text);
		press(keyboard, Canvas.DOWN);
		press(keyboard, Canvas.DOWN);
		press(keyboard, Canvas.FIRE);
		assertEquals("the umlaut cell after a consonant changes nothing", "äI4|", keyboard.text);
		command(keyboard, "clearCommand");
		assertEquals("a later DEL deletes left of the cursor", "äI|", keyboard.text);
		command(keyboard, "okCommand");
		assertEquals("äI", GermanVocabulary.searchWord);
		keys(keyboard, "*#");
		assertEquals("a key that comes after OK finds no cursor and changes nothing", "äI", keyboard.text);
		assertSame(list, current(DictionaryCanvas.class));
	}

	@Test
	public void test09SearchForward() throws Exception {
		searchWord("apple");
		// The forward search matches anywhere in a pair, so pineapple in the Ananas pair comes
		// before Apfel. Each FIRE continues past the pair shown. After the last match it shows the
		// final pair, and the next FIRE starts again from the top.
		choose(4);
		assertEquals(indexOf("Ananas\tpineapple"), top());
		press(list, Canvas.FIRE);
		assertEquals(indexOf("Apfel\tapple"), top());
		press(list, Canvas.FIRE);
		assertEquals("past the last match", GermanVocabulary.vocabularyPairs.length - 1, top());
		press(list, Canvas.FIRE);
		assertEquals("then again from the top", indexOf("Ananas\tpineapple"), top());
	}

	@Test
	public void test10SearchAtWordStart() throws Exception {
		searchWord("port");
		choose(5);
		// The word-start search skips pairs where port sits inside a longer word.
		assertEquals("passes over report and airport", indexOf("Hafen,Anlegeplatz\tharbor,harbour,port"), top());
		searchWord("apple");
		choose(5);
		assertEquals("the English word after the tab", indexOf("Apfel\tapple"), top());
	}

	@Test
	public void test11EmptySearchWordChangesNothing() throws Exception {
		searchWord("");
		// Key 5 first moves away from the top, so a search that did move would show up as a
		// change.
		keys(list, "5");
		int shown = top();
		choose(4);
		choose(5);
		assertEquals(shown, top());
	}

	@Test
	public void test12ZoomHalvesThePaging() throws Exception {
		keys(list, "1");
		// Key 1 first returns to 0, so the one DOWN press lands exactly on halfVisibleEntries.
		// FIRE with the menu still on 6 turns zoom off again.
		choose(6);
		assertTrue((Boolean) field(list, "zoomed"));
		press(list, Canvas.DOWN);
		assertEquals(intField(list, "halfVisibleEntries"), top());
		press(list, Canvas.FIRE);
		assertFalse((Boolean) field(list, "zoomed"));
	}

	@Test
	public void test13InfoShowsTheLicenceText() throws Exception {
		command(list, "infoCommand");
		Alert info = current(Alert.class);
		assertEquals("DE_en_gros 3.0 (demo)", info.getTitle());
		assertTrue(info.getString().contains("the license fee"));
		// Puts the list back on screen so the exit test can reach its command.
		display.setCurrent(list);
	}

	@Test
	public void test14ExitEndsTheMidlet() throws Exception {
		command(list, "exitCommand");
		// Waits at most 100 tries, about 10 seconds, for the bridge to report a MIDlet other than
		// this one.
		for (int wait = 0; wait < 100 && MIDletBridge.getCurrentMIDlet() == midlet; wait++) {
			Thread.sleep(100);
		}
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}
}
