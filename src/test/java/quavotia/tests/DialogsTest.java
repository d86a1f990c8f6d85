/*
 * Checks two dialogs of the main window through the Gui helper: the current directory listing and
 * the help browser. Each test opens a fresh window on cleared preferences and works in a temporary
 * folder, and the after-each hook closes every window. The directory test expects a warning until
 * a file is opened, and then a sorted list of that file's folder. The help test loads local HTML
 * pages, follows a link by a synthetic click, types an address and checks that the address
 * survives a restart.
 */
package quavotia.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import quavotia.TEMainWindow;

class DialogsTest
{
  @TempDir
  Path dir;

  @AfterEach
  void closeWindows() throws Exception { Gui.closeAll(); }

  @Test
  void currentDirectoryListsTheWorkingFilesFolder() throws Exception
  {
    TEMainWindow w = Gui.open();
    Gui.click(w.getContentPane(), "Current directory");
    // With no file open the command only warns; answer returns the option pane's message.
    assertEquals("File is not opened.", Gui.answer(JOptionPane.OK_OPTION));

    Files.writeString(dir.resolve("b.txt"), "");
    Files.writeString(dir.resolve("a.c"), "");
    Gui.openFile(w, dir.resolve("b.txt").toFile());
    Gui.click(w.getContentPane(), "Current directory");
    JDialog list = Gui.dialog("Current directory");
    assertNotNull(Gui.find(list, JLabel.class, l -> l.getText().equals(dir.toString())));
    JList<?> files = Gui.find(list, JList.class);
    List<Object> names = Gui.get(() -> {
      List<Object> all = new ArrayList<>();
      for (int i = 0; i < files.getModel().getSize(); i++) { all.add(files.getModel().getElementAt(i)); }
      return all;
    });
    // Names come in alphabetical order, so a.c precedes b.txt even though b.txt was written first.
    assertEquals(List.of("a.c", "b.txt"), names);
  }

  @Test
  void helpShowsALocalPageFollowsItsLinkAndKeepsTheAddress() throws Exception
  {
    Path first = dir.resolve("first.html");
    Path second = dir.resolve("second.html");
    Files.writeString(first, "<html><body><p>First page</p><a href=\"second.html\">next</a></body></html>");
    Files.writeString(second, "<html><body><p>Second page</p></body></html>");
    TEMainWindow w = Gui.open();
    w.setHelpURI(first.toUri().toString());
    Gui.menu(w, "Open web page");
    JDialog help = Gui.dialog("Help");
    JEditorPane page = Gui.find(help, JEditorPane.class);
    JTextField address = Gui.find(help, JTextField.class);
    Gui.waitFor(() -> text(page).contains("First page"));

    Gui.run(() -> {
      try {
        // Using at + 1 puts the point inside the link text, so the click lands on a character of
        // next rather than on its left edge.
        int at = text(page).indexOf("next");
        Rectangle r = page.modelToView2D(at + 1).getBounds();
        // The click event is dispatched directly at the vertical middle of that character box, and
        // the pane's link handling turns it into navigation.
        page.dispatchEvent(new MouseEvent(page, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                                          r.x + 1, r.y + r.height / 2, 1, false, MouseEvent.BUTTON1));
      } catch (Exception ex) { throw new RuntimeException(ex); }
    });
    Gui.waitFor(() -> text(page).contains("Second page"));
    // After following a link, the address field holds the URL form of the new page.
    assertEquals(second.toUri().toURL().toString(), Gui.get(address::getText));

    Gui.run(() -> { address.setText(first.toUri().toString()); address.postActionEvent(); });
    Gui.waitFor(() -> text(page).contains("First page"));
    // restart builds a new window on the stored preferences, so this checks that the typed address
    // was saved.
    assertEquals(first.toUri().toString(), Gui.restart().helpURI);

    Gui.run(() -> { address.setText(dir.resolve("missing.html").toUri().toString()); address.postActionEvent(); });
    // A missing file does not open a dialog; the exception name is shown in the page itself.
    Gui.waitFor(() -> text(page).contains("FileNotFoundException"));
  }

  private static String text(JEditorPane page) throws Exception
  {
    // Reads the document's plain text, because getText on an HTML pane would return markup.
    return page.getDocument().getText(0, page.getDocument().getLength());
  }
}
