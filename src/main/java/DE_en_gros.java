/*
 * MIDlet entry point that builds one DictionaryCanvas when constructed and makes it the current
 * screen each time the application starts.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class DE_en_gros extends MIDlet {
	private DictionaryCanvas mainCanvas = new DictionaryCanvas(this);

	public void startApp() {
		Display.getDisplay(this).setCurrent(this.mainCanvas);
	}

	public void destroyApp(boolean unconditional) {
	}

	public void pauseApp() {
	}
}
