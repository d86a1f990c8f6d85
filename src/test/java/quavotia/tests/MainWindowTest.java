/*
 * Checks the editor's main window through Swing: it is started via TEMainWindow.main with window
 * bounds preset in the user Preferences, then its title, toolbar buttons, editor-over-console
 * split pane, menu bar and bounds are inspected. A second test opens the About dialog from the
 * menu and closes it once with OK and once with Escape. Component lookups, clicks and waits go
 * through the Gui helper, and Gui.closeAll runs after each test.
 */
package quavotia.tests;

import quavotia.TEConsolePane;
import quavotia.TEEditorPane;
import quavotia.TEMainWindow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class MainWindowTest
{
  @AfterEach
  void closeWindows() throws Exception { Gui.closeAll(); }

  @Test
  void startOpensTheWindowWithToolBarPanesAndMenusAtTheRememberedBounds() throws Exception
  {
    // Clearing the node first means only the four bounds written here are stored, so the window's
    // size and position must come from them, as checked at the end of the test.
    Preferences prefs = Preferences.userNodeForPackage(TEMainWindow.class);
    prefs.clear();
    prefs.putInt("WIN_LOC_X", 40);
    prefs.putInt("WIN_LOC_Y", 30);
    prefs.putInt("WIN_WIDTH", 700);
    prefs.putInt("WIN_HEIGHT", 500);
    TEMainWindow.main(new String[0]);
    // main returns no window, so the test waits until a showing TEMainWindow can be found among
    // the open frames.
    Gui.waitFor(() -> main() != null);
    TEMainWindow w = Gui.get(MainWindowTest::main);

    assertEquals("QuavoTia for ICL", w.getTitle());
    for (String text : new String[] { "Compile", "Run", "Break", "Current directory" }) {
      assertNotNull(Gui.find(w.getContentPane(), javax.swing.JButton.class, b -> text.equals(b.getText())));
    }
    JSplitPane split = Gui.find(w, JSplitPane.class);
    assertTrue(((JScrollPane)split.getTopComponent()).getViewport().getView() instanceof TEEditorPane);
    assertTrue(((JScrollPane)split.getBottomComponent()).getViewport().getView() instanceof TEConsolePane);
    // The menu titles are read inside Gui.get and copied into a new list, which is then compared
    // in menu-bar order.
    List<String> menus = Gui.get(() -> {
      List<String> names = new ArrayList<>();
      for (int i = 0; i < w.getJMenuBar().getMenuCount(); i++) { names.add(w.getJMenuBar().getMenu(i).getText()); }
      return names;
    });
    assertEquals(List.of("File", "Edit", "Filter", "Run", "Help"), menus);
    assertEquals(new Rectangle(40, 30, 700, 500), Gui.get(w::getBounds));
  }

  /**
   * Scans every frame the JVM knows of and returns the first TEMainWindow that is showing, or null
   * while none is, which the wait above relies on.
   */
  private static TEMainWindow main()
  {
    for (Frame f : Frame.getFrames()) {
      if (f instanceof TEMainWindow && f.isShowing()) { return (TEMainWindow)f; }
    }
    return null;
  }

  @Test
  void aboutShowsTitleImageCopyrightAndBuildAndClosesOnOkAndEscape() throws Exception
  {
    TEMainWindow w = Gui.open();
    Gui.menu(w, "About QuavoTia...");
    JDialog about = Gui.dialog("About QuavoTia...");
    assertNotNull(Gui.find(about, JLabel.class, l -> l.getIcon() != null));
    assertNotNull(Gui.find(about, JLabel.class, l -> l.getText() != null && l.getText().startsWith("Copyright (c)")));
    // The build label must match the project.version system property exactly, prefixed with "build
    // ".
    assertEquals("build " + System.getProperty("project.version"), Gui.find(about, JLabel.class, l -> l.getText() != null && l.getText().startsWith("build ")).getText());
    Gui.click(about, "OK");
    Gui.waitFor(() -> !about.isShowing());

    Gui.menu(w, "About QuavoTia...");
    JDialog again = Gui.dialog("About QuavoTia...");
    // Reopening must create a new dialog rather than reshow the one just closed.
    assertFalse(again == about);
    // Escape is sent to the OK button, so the dialog must close from the key even while a button
    // has focus.
    Gui.key(Gui.button(again, "OK"), KeyEvent.VK_ESCAPE, 0);
    Gui.waitFor(() -> !again.isShowing());
  }

}
