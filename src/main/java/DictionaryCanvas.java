/*
 * Runs the whole dictionary screen. It draws pages of GermanVocabulary.vocabularyPairs entries
 * into the GameCanvas off-screen buffer, splitting each entry at its first tab into a word line
 * and a translation line. Key presses page through the list, jump by digit, scroll sideways and
 * cycle a one-line menu bar. The menu bar's FIRE action opens one of three input screens, runs one
 * of two searches or toggles a doubled-size zoom. The input screens write
 * GermanVocabulary.searchWord and switch back here, and the searches read it while keeping their
 * own resume indexes. Every redraw goes through drawPage, whose clamped start index callers store
 * as topIndex.
 */
import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

/**
 * This canvas contains the entire functionality of this program
 * 
 */
public final class DictionaryCanvas extends GameCanvas implements
        CommandListener {
    // MenuItems of the DictionaryCanvas
    private String titleText = "DE_en_gros 3.0 (demo)";
    /**
     * Index 0 is a heading shown only until the first LEFT or RIGHT; after that the bar cycles
     * through 1 to 6, and FIRE acts only on items 1 to 6.
     */
    private String[] menuItemText = { "<-- Menü-menu -->",
            "Input Suchwort-searchword",
            "Input II", "Input III", "*Such*-*find*",
            "Such*-find*", "Zoom" };
    /**
     * Drawn in blue inside every list entry and appended to the info text.
     */
    private String homepage = "www.author.example";

    private MIDlet midlet;
    private Display display;
    private Graphics graphics;

    private int menuItem;
    private int width;
    private int height;

    /**
     * Number of two-line entries that fit above the menu bar; a zoomed page holds
     * halfVisibleEntries instead.
     */
    private int visibleEntries;
    private int halfVisibleEntries;
    
    /**
     * Horizontal offset of the list text, zero or negative; star and pound change it by stepWidth.
     */
    private int leftX;
    /**
     * Top margin that centers the block of entries vertically in the area above the menu bar.
     */
    private int headerPos;
    private int stepWidth;

    private int fontHeight;
    private int halfFontHeight;
    /**
     * Index of the first entry on the current page, taken from the clamped value drawPage returns.
     */
    private int topIndex;
    /**
     * Next entry searchForward tests; it is kept between calls so repeated FIRE finds the
     * following match.
     */
    private int searchIndex;
    /**
     * Same role for searchWordStart, advanced independently of searchIndex.
     */
    private int findIndex;

    private Command infoCommand;
    private Command exitCommand;

    private SearchTextBox searchWordBox;
    private TextEntryCanvas wordEditCanvas;
    private UmlautKeyboardCanvas umlautCanvas;
    private boolean inSearch;// used to prevent usage of menu while search

    /**
     * When true, pages hold half as many entries and drawPage doubles the top-left quarter of the
     * list area.
     */
    private boolean zoomed;

    /**
     * Constructor of DictionaryCanvas
     * 
     */
    public DictionaryCanvas(MIDlet midlet) {
        // false keeps game-key events flowing to keyPressed instead of suppressing them.
        super(false);

        System.gc();

        // Off-screen buffer graphics; nothing drawn through it is visible until flushGraphics or
        // until the canvas is painted.
        graphics = getGraphics();

        this.midlet = midlet;
        display = Display.getDisplay(this.midlet);

        // create major menu as Commands
        exitCommand = new Command("ENDE/EXIT", Command.EXIT, 0);
        infoCommand = new Command("INFO", Command.HELP, 1);
        addCommand(exitCommand);
        addCommand(infoCommand);

        zoomed = false;

        setCommandListener(this);
        width = getWidth();
        height = getHeight();
        // Sideways scroll step of a quarter screen, for example 44 pixels on a 176-pixel width.
        stepWidth = width / 4;

        // initialise display classes for menu commands
        searchWordBox = new SearchTextBox("", display, this);
        // Each input screen receives this canvas as the screen to switch back to.
        wordEditCanvas = new TextEntryCanvas(display, this);
        umlautCanvas = new UmlautKeyboardCanvas(display, this);

        inSearch = false;

        // calculate line positions of List
        fontHeight = Font.getDefaultFont().getHeight();
        halfFontHeight = fontHeight / 2;

        // Each entry takes two font lines, and one line is kept for the menu bar: height 208 with
        // font 16 gives (208-16)/32 = 6 entries, or 3 when zoomed.
        visibleEntries = (height - fontHeight)
                / (2 * fontHeight);
        halfVisibleEntries = visibleEntries / 2;
        // Forces at least one entry, so zoomed paging still moves and a zoomed page is not empty.
        if (halfVisibleEntries == 0) {
          halfVisibleEntries = 1;  
        }

        topIndex = 0;
        
        leftX = 0; // to show EntriesText

        // Centers the entries by splitting the leftover pixels: height 220 with font 16 and 6
        // entries gives (220-16-192)/2 = 6.
        headerPos = (height - fontHeight - (visibleEntries * (2 * fontHeight))) / 2;

        graphics.setColor(0x000000);
        menuItem = 0;

        // Starts with no search word, so both search items do nothing until one is entered.
        GermanVocabulary.searchWord = "";// empty search word

        // display the vocabulary list
        drawPage(topIndex);
        drawMenuBar();
    }

    /**
     * search the next or first later vocabulary word
     * 
     * @param searchWord
     *            search word
     */
    private void searchForward(String searchWord) {
        // An empty word leaves the page, topIndex and searchIndex untouched.
        if (searchWord.equals("")) {
            return;
        }

        inSearch = true;

        String lowerCaseWord = searchWord.toLowerCase();

        // looking for first or next search matching entry
        while (searchIndex  < GermanVocabulary.vocabularyPairs.length) {
            // An entry matches if it contains either the lower-cased word or the word as typed, so
            // "Haus" finds entries containing "haus" or "Haus".
            if ((GermanVocabulary.vocabularyPairs[searchIndex]
                    .indexOf(lowerCaseWord) >= 0)
                    || (GermanVocabulary.vocabularyPairs[searchIndex]
                            .indexOf(searchWord) >= 0)) {
                leftX = 0;// to show EntriesText
                // The match becomes the top of the page, and the index moves past it so the next
                // call resumes after this entry.
                topIndex = drawPage(searchIndex);
                searchIndex++;
                inSearch = false;
                return;
           }
            searchIndex++;
        }

        // show the last entry and restart from the top once end is reached
        leftX = 0;// to show EntriesText
        topIndex = drawPage(GermanVocabulary.vocabularyPairs.length - 1);
        searchIndex = 0;
        inSearch = false;
    }

    /**
     * searches for a given word which is at start of (sub) word
     * 
     * @param searchWord
     *            search word
     */
    private void searchWordStart(String searchWord) {
        if (searchWord.equals("")) {
            return;
        }

        inSearch = true;

        String lowerCaseWord = searchWord.toLowerCase();
        // looks for the first or next searched at start of (sub)word
        String separators = " ,-\t";
        // A hit counts only at the very start of the entry or right after a space, comma, hyphen
        // or tab.
        while (findIndex < GermanVocabulary.vocabularyPairs.length) {
            // Cheap containment test first; only entries that contain the word at all get the
            // position check below.
            if ((GermanVocabulary.vocabularyPairs[findIndex]
                    .indexOf(lowerCaseWord) >= 0)
                    || (GermanVocabulary.vocabularyPairs[findIndex]
                            .indexOf(searchWord) >= 0)) {
                // now search for match directly after separator
                String searchString = GermanVocabulary.vocabularyPairs[findIndex];
                boolean matches = false;
                int searchPos;
                // A hit at index 0 counts at once; otherwise each hit is checked for a separator
                // just before it.
                if ((searchPos = searchString.indexOf(lowerCaseWord)) == 0) {
                    matches = true;
                } else {
                    // indexOf returns -1 when no later hit exists, which ends the loop. For "aus"
                    // in "Maus\tmouse", the hit at 1 follows 'M', and the retry from 1+1+3 = 5
                    // returns -1, so the entry is rejected.
                    while (searchPos > 0) {
                        char c = searchString.charAt(searchPos - 1);
                        if (separators.indexOf(c) >= 0) {
                            matches = true;
                            break;
                        }
                        searchPos = searchString.indexOf(lowerCaseWord,
                                searchPos + 1 + lowerCaseWord.length());
                    }
                }
                // always search also for the exact case
                if (!matches) {
                    // Repeats the start-of-word test with the word as typed, for entries where
                    // only that capitalisation occurs.
                    if ((searchPos = searchString.indexOf(searchWord)) == 0) {
                        matches = true;
                    } else {
                        while (searchPos > 0) {
                            char c = searchString.charAt(searchPos - 1);
                            if (separators.indexOf(c) >= 0) {
                                matches = true;
                                break;
                            }
                            searchPos = searchString.indexOf(searchWord,
                                    searchPos + 1 + searchWord.length());
                        }
                    }
                }
                // try next entry if not matches really
                if (!matches) {
                    findIndex++;
                    // Skips the increment at the bottom of the loop, since findIndex was already
                    // advanced.
                    continue;
                }
                leftX = 0;// to show EntriesText
                // As in searchForward, the match tops the page and findIndex moves past it for the
                // next FIRE.
                topIndex = drawPage(findIndex);
                findIndex++;
                inSearch = false;
                return;
            }
            findIndex++;
        }

        // show the last entry and restart from the top once end is reached
        leftX = 0;// to show EntriesText
        topIndex = drawPage(GermanVocabulary.vocabularyPairs.length - 1);
        findIndex = 0;
        inSearch = false;
    }

    /**
     * Receives a call to commandAction method of this, implements CommandListener
     * 
     * @param c
     *            command
     * @param s
     *            displayable
     */
    public final void commandAction(Command c, Displayable s) {
        // Is the Exit MenuItem chosen?
        if (c.getCommandType() == Command.EXIT) {
            // Ends the MIDlet; the platform does not call destroyApp after notifyDestroyed.
            midlet.notifyDestroyed();
        }

        // Is the Info MenuItem chosen?
        if (c.getCommandType() == Command.HELP) {
            // The alert stays until the user dismisses it, and the display then returns to the
            // screen that was current before it.
            Alert infoAlert = new Alert(titleText);

            infoAlert.setTimeout(Alert.FOREVER);
            try {
                // An IOException while loading the image is swallowed, and the alert shows text
                // only.
                infoAlert.setImage(Image.createImage("/info.png"));
            } catch (IOException err) {
            }
            String infoText = "\n1 = 1. Zeile/line" +
                 "\n0 = letzte Zeile/last line" +
                 "\n2-9 = dazwischen/in between" +
                 "\n\nDie Demoversion können Sie weitergeben." +
                 "\nFür die Vollversion ohne den störenden Hinweis auf meine Homepage müssen Sie" +
                 " die Lizenzgebühr bezahlen" +
                 "\nThe demoversion you can share with others." +
                 "\nFor the full version without the nagging hint to my hompage you have to pay" +
                 " the license fee." +
                 "\n\nwww.dictionary.example" +
                 "\n" + homepage +
                 "\nauthor@author.example" +
                 "\n(c) 2007 Max Mustermann";
            infoAlert.setString(infoText);
            display.setCurrent(infoAlert);
        }
    }

    /**
     * drawMenuBar draws the currently selected menu item
     */
    private void drawMenuBar() {
        // Paints a blue strip over the bottom font line, then the current item's text centered
        // with its bottom on the screen edge. It does not flush, so callers flush or rely on a
        // later drawPage.
        graphics.setColor(0x0000ff);
        graphics.fillRect(0, height - fontHeight, width, fontHeight);
        graphics.setColor(0xffffff);
            graphics.drawString(menuItemText[menuItem],
                    width / 2, height, Graphics.BOTTOM | Graphics.HCENTER);
    }

    /**
     * keyPressed
     * 
     * @param keyCode
     *            key
     */
    public final void keyPressed(int keyCode) {
        if (inSearch) return;
          
        // jump to a position in the list
        if ((keyCode >= KEY_NUM0) & (keyCode <= KEY_NUM9)) {
          // Digit 1 jumps to entry 0, digits 2 to 9 to (d-1)/9 of the list, and 0 to the last full
          // page. With 900 entries, key 5 starts at 4*900/9 = 400, and key 0 with 6 entries per
          // page starts at 900-1-6+1 = 894.
          int gotoPercent = keyCode - KEY_NUM0;
          if (gotoPercent == 0) {
            topIndex =
                drawPage(GermanVocabulary.vocabularyPairs.length - 1
                        - (zoomed ? halfVisibleEntries : visibleEntries) + 1);
          } else {
            topIndex =
                drawPage(((gotoPercent - 1) * GermanVocabulary.vocabularyPairs.length) / 9);
          }
          return;
          }

         // shift to right for list
        if (keyCode == KEY_STAR) {
          // Scrolling back right stops at leftX 0, so the text never starts right of its margin.
          if (leftX < 0) {
            leftX = leftX + stepWidth;
            drawPage(topIndex);
          }          
          return;
        }

        // shift to left for list
        if (keyCode == KEY_POUND) {
          // Each press moves the text a further quarter screen left to reveal long lines; leftX
          // has no lower limit here.
          leftX = leftX - stepWidth;
          drawPage(topIndex);
          return;
        }

        // Digits, star and pound have already returned above, so only the remaining keys are
        // mapped to game actions.
        switch (getGameAction(keyCode)) {
        case UP: // page up
          // Paging resets the sideways scroll and steps by one page. drawPage clamps the start, so
          // paging past either end stops at entry 0 or at the last entry.
          leftX = 0;// to show EntriesText
          drawMenuBar();
          if (zoomed) {
            topIndex = drawPage(topIndex - halfVisibleEntries); 
          } else {
            topIndex = drawPage(topIndex - visibleEntries);
          }
          break;

        case DOWN: // page down
          leftX = 0;// to show EntriesText
          drawMenuBar();
          if (zoomed) {
            topIndex = drawPage(topIndex + halfVisibleEntries);
          } else {
            topIndex = drawPage(topIndex + visibleEntries);
          }
          break;

        case LEFT: // show previous menu item
          // LEFT wraps from item 1 to the last item and never selects heading 0 again; RIGHT wraps
          // from the last item back to 1.
          menuItem--;
          if (menuItem <= 0) {
            menuItem = menuItemText.length - 1;
          }
          drawMenuBar();
          // Only the bar changed, so the buffer is flushed here without redrawing the list.
          flushGraphics();
          break;

        case RIGHT: // show next menu item
          menuItem++;
          if (menuItem == menuItemText.length) {
            menuItem = 1;
          }
          drawMenuBar();
          flushGraphics();
          break;

        case FIRE: // menu item selection
          switch (menuItem) {
          case 1: { // searching start
              // A new search word is about to be entered, so both searches restart from entry 0.
              searchIndex = 0;
              findIndex = 0;
              searchWordBox.setString(GermanVocabulary.searchWord);
              display.setCurrent(searchWordBox);
              // Preselects the substring search so the first FIRE after returning runs it; the bar
              // is redrawn into the buffer while the input screen is showing.
              menuItem = 4;// search next as default
              drawMenuBar();
              break;
            }
          case 2: { // searching with wordEditCanvas
              searchIndex = 0;
              findIndex = 0;
              // The editing canvas gets the old word with a trailing '|'. highlightWidth is
              // measured before the '|' is appended, so it spans only the word.
              wordEditCanvas.replaceMode = true;
              wordEditCanvas.text = GermanVocabulary.searchWord;
              // always highlight string
              wordEditCanvas.highlightWidth = Font.getDefaultFont().stringWidth(
                      wordEditCanvas.text);
              wordEditCanvas.text += '|';
              wordEditCanvas.paintSprite();
              wordEditCanvas.repaintText();
              display.setCurrent(wordEditCanvas);
              menuItem = 4;// search next as default
              drawMenuBar();
              break;
            }
          case 3: { // searching with umlautCanvas
              searchIndex = 0;
              findIndex = 0;
              // freshInput makes the keyboard canvas's first DEL discard the highlighted old word,
              // while any other first key keeps it for editing; the grid cursor restarts at row 0,
              // column 0.
              umlautCanvas.freshInput = true;
              umlautCanvas.text = GermanVocabulary.searchWord;
              // always highlight string
              umlautCanvas.textWidth = Font.getDefaultFont().stringWidth(
                      umlautCanvas.text);
              umlautCanvas.text += '|';
              umlautCanvas.column = 0;
              umlautCanvas.row = 0;
              // drawKeyboard wipes the grid and its highlight, so moveCursor must follow to
              // repaint the cursor cell; redrawText then flushes everything.
              umlautCanvas.drawKeyboard();// erase and draw keyboard
              umlautCanvas.moveCursor(umlautCanvas.column, umlautCanvas.row);  
              umlautCanvas.redrawText();
         
              display.setCurrent(umlautCanvas);
              menuItem = 4;// search next as default
              drawMenuBar();
              break;
            }
          case 4: { // searching forward
              searchForward(GermanVocabulary.searchWord);
              break;
            }
          case 5: { // searching word start
              searchWordStart(GermanVocabulary.searchWord);
              break;
            }
          case 6: { // toggle zoom
              // Redraws from the same top entry, now with half or the full number of entries.
              zoomed = !zoomed;
              drawPage(topIndex);
              break;
            }
          }
          break;

        default:
          break;
        }
    }


    /**
     * Clamps startIndex into the list, draws up to one page of entries from it, applies the zoom,
     * flushes, and returns the clamped start for callers to store as topIndex.
     */
    private int drawPage(int startIndex) {
      // prevent wrong StartIndex
      if (startIndex < 0) {
          startIndex = 0;
      }
      // A start past the end shows only the last entry at the top of the page.
      if (startIndex > GermanVocabulary.vocabularyPairs.length - 1) {
          startIndex = GermanVocabulary.vocabularyPairs.length - 1;
      }

      graphics.setColor(0xffffff);
      // Only the list area is cleared; the menu bar line at the bottom keeps its content.
      graphics.fillRect(0, 0, width, height - fontHeight); // clear list area

      int entries;
      if (zoomed) {
        entries = halfVisibleEntries;
      } else {
        entries = visibleEntries;
      }
      int lastIndex = startIndex + entries;

      int y = headerPos;

      // The loop counts slots, not drawn rows. Indexes past the end or entries without a tab are
      // skipped without moving y, so such a page shows fewer entries.
      for (int index = startIndex; index < lastIndex; index++) {
          int textBorder;
          // show requested entries on current canvas
          if ((index < GermanVocabulary.vocabularyPairs.length)
                  && ((textBorder = GermanVocabulary.vocabularyPairs[index]
                          .indexOf("\t")) >= 0)) {
              // textBorder of first tab border
              this.graphics.setColor(0x000000);
              String vocabulary = GermanVocabulary.vocabularyPairs[index]
                          .substring(0, textBorder);
              // Everything after the first tab, including any further tabs, becomes the
              // translation line.
              String translation = GermanVocabulary.vocabularyPairs[index]
                          .substring(textBorder + 1);
              this.graphics.drawString(vocabulary, leftX + 2, y,
                        Graphics.TOP | Graphics.LEFT);

              this.graphics.setColor(0x0000ff);
              // The homepage text sits half a line below the word, overlapping the word and
              // translation lines.
              this.graphics.drawString(homepage, leftX + 2,
                        y + halfFontHeight, Graphics.TOP
                                | Graphics.LEFT);

              this.graphics.setColor(0x000000);
              this.graphics.drawString(translation, leftX + 2,
                        y + fontHeight, Graphics.TOP | Graphics.LEFT);

              // Advances two lines and draws a light grey separator under the entry just drawn.
              y = y + fontHeight + fontHeight;

              this.graphics.setColor(0xdcdcdc);
              this.graphics.drawLine(0, y, width, y);
          }
      }

      // zoom to double size
      if (zoomed) {
          // Doubles the top-left quarter of the list area in place. First each column j is copied
          // to 2j and 2j+1, then each row j is copied to 2j and 2j+1.
          int h = height - fontHeight;
          int x = width / 2;
          int y2 = h / 2;

          // Works from the right so no source column is overwritten before it is read; on a
          // 176-pixel width, column 87 goes to 174 and 175, and column 0 goes to 0 and 1.
          for (int j = x - 1; j >= 0; j--) {
            graphics.copyArea(j, 0, 1, y2, 2 * j + 1, 0, Graphics.TOP
                  | Graphics.LEFT);
            graphics.copyArea(j, 0, 1, y2, 2 * j, 0, Graphics.TOP
                  | Graphics.LEFT);
          }
          // Rows copy the full doubled width 2*x and run from the bottom up for the same reason.
          for (int j = y2 - 1; j >= 0; j--) {
            graphics.copyArea(0, j, 2 * x, 1, 0, j * 2 + 1, Graphics.TOP
                  | Graphics.LEFT);
            graphics.copyArea(0, j, 2 * x, 1, 0, j * 2, Graphics.TOP
                  | Graphics.LEFT);
          }
      }
      flushGraphics();
      return startIndex;
    }

}
