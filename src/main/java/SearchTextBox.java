/*
 * A text box of up to 50 characters for editing the search word; its OK command stores the trimmed
 * text in GermanVocabulary.searchWord and shows returnScreen again.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class SearchTextBox extends TextBox implements CommandListener {
	private Display display;
	private Displayable returnScreen;

	private static final Command okCommand = new Command("OK", Command.OK, 1);

	public SearchTextBox(String searchWord, Display display,
			Displayable returnScreen) {
		super("", searchWord, 50, TextField.ANY);

		this.display = display;
		this.returnScreen = returnScreen;

		addCommand(okCommand);
		setCommandListener(this);
	}

	public final void commandAction(Command c, Displayable s) {
		if (c == okCommand) {
			// An input of only spaces becomes an empty word, which both searches ignore.
			GermanVocabulary.searchWord = this.getString().trim();
			display.setCurrent(returnScreen);
			return;
		}
	}
}
