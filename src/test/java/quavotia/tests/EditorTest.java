/*
 * Exercises the editor window end to end: new, open, save, save outputs, exit, undo and the
 * clipboard, find, line number painting and buffer swapping. Every test starts from Gui.open and
 * drives menus, keys and option panes the way a user would. It then compares the editor, the
 * console, the title or the files in a temporary folder. Actions that open modal dialogs are
 * clicked later on the event thread, so a menu call is followed by answer or choose, which closes
 * the pane before the asserts.
 */
package quavotia.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import quavotia.TEConsolePane;
import quavotia.TEEditorPane;
import quavotia.TEMainWindow;

class EditorTest
{
  @TempDir
  Path dir;

  @AfterEach
  void closeWindows() throws Exception { Gui.closeAll(); }

  @Test
  void newAsksToSaveAModifiedBufferThenEmptiesItBeyondUndo() throws Exception
  {
    TEMainWindow w = Gui.open();
    TEEditorPane editor = Gui.editor(w);
    Gui.type(editor, "old text");
    Gui.menu(w, "New");
    // Both Cancel and closing the pane without a choice leave the buffer as it was.
    assertEquals("Do you want to save the changes you made?", Gui.answer(JOptionPane.CANCEL_OPTION));
    assertEquals("old text", Gui.get(editor::getText));
    Gui.menu(w, "New");
    Gui.answer(JOptionPane.CLOSED_OPTION);
    assertEquals("old text", Gui.get(editor::getText));
    Gui.menu(w, "New");
    Gui.answer(JOptionPane.YES_OPTION);
    Gui.choose(dir.resolve("a b.c").toFile());
    Gui.answer(JOptionPane.OK_OPTION);
    // A chosen name with a space is refused with a message, and New is then abandoned, so the old
    // text stays.
    assertEquals("old text", Gui.get(editor::getText));

    Gui.menu(w, "New");
    Gui.answer(JOptionPane.NO_OPTION);
    // After No the buffer empties and a later Undo brings nothing back, so New also drops the undo
    // history; the title loses its file part.
    Gui.waitFor(() -> editor.getText().isEmpty());
    Gui.menu(w, "Undo");
    assertEquals("", Gui.get(editor::getText));
    assertEquals("QuavoTia for ICL", Gui.get(w::getTitle));

    Gui.type(editor, "kept");
    Gui.menu(w, "New");
    Gui.answer(JOptionPane.YES_OPTION);
    Gui.choose(dir.resolve("kept.c").toFile());
    Gui.waitFor(() -> editor.getText().isEmpty());
    // Yes with a valid name writes the text as is, with no added newline, then empties the buffer
    // and clears the modified flag.
    assertEquals("kept", Files.readString(dir.resolve("kept.c")));
    assertFalse(Gui.get(editor::isContentModified));
  }

  @Test
  void openDecodesTheFileWithTheCharCodeAndShowsItsName() throws Exception
  {
    Path file = dir.resolve("hello.c");
    // The file is written in EUC-JP, and setCharCode comes before opening so the reader decodes
    // with that charset.
    Files.write(file, "あいう\nabc".getBytes(Charset.forName("EUC-JP")));
    TEMainWindow w = Gui.open();
    w.setCharCode("EUC-JP");
    Gui.openFile(w, file.toFile());
    TEEditorPane editor = Gui.editor(w);
    // The loaded text ends with a newline that the file lacked.
    assertEquals("あいう\nabc\n", Gui.get(editor::getText));
    assertEquals("QuavoTia for ICL: hello.c", Gui.get(w::getTitle));
    assertFalse(Gui.get(editor::isContentModified));
  }

  @Test
  void saveRefusesSpacesAsksBeforeOverwritingAndWritesTheText() throws Exception
  {
    TEMainWindow w = Gui.open();
    TEEditorPane editor = Gui.editor(w);
    Gui.type(editor, "int x;");
    Gui.menu(w, "Save");
    Gui.choose(dir.resolve("a b.c").toFile());
    // Save on an untitled buffer opens the chooser; a name with white space brings a warning and
    // no file is written.
    assertEquals("File name \"a b.c\" contains white space.", Gui.answer(JOptionPane.OK_OPTION));
    assertFalse(Files.exists(dir.resolve("a b.c")));

    Path file = dir.resolve("x.c");
    Gui.menu(w, "Save as...");
    Gui.choose(file.toFile());
    // Waits on the title, because the write finishes after the chooser closes.
    Gui.waitFor(() -> w.getTitle().equals("QuavoTia for ICL: x.c"));
    assertEquals("int x;", Files.readString(file));

    Files.writeString(file, "other");
    Gui.menu(w, "Save as...");
    Gui.choose(file.toFile());
    // Choosing an existing file asks before overwriting, and Cancel leaves its content untouched.
    Gui.answer(JOptionPane.CANCEL_OPTION);
    assertEquals("other", Files.readString(file));
    Gui.menu(w, "Save as...");
    Gui.choose(file.toFile());
    Gui.answer(JOptionPane.OK_OPTION);
    Gui.waitFor(() -> Files.readString(file).equals("int x;"));
    Gui.menu(w, "Save as...");
    Gui.choose(dir.resolve("a b.c").toFile());
    // Save as with a spaced name is refused in the same way; the current file stays x.c, so the
    // Ctrl+S below writes there.
    Gui.answer(JOptionPane.OK_OPTION);

    Gui.type(editor, "\n");
    // Ctrl+S saves to the current file without opening a chooser.
    Gui.key(editor, KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK);
    Gui.waitFor(() -> Files.readString(file).equals("int x;\n"));
  }

  @Test
  void saveOutputsWritesTheConsoleText() throws Exception
  {
    TEMainWindow w = Gui.open();
    TEConsolePane console = Gui.console(w);
    // The console content is replaced and Save outputs writes exactly that text.
    Gui.run(() -> console.clearAndSetText("result 42\n"));
    Path file = dir.resolve("out.txt");
    Gui.menu(w, "Save outputs");
    Gui.choose(file.toFile());
    Gui.waitFor(() -> Files.exists(file) && Files.readString(file).equals("result 42\n"));
  }

  @Test
  void exitAndTheCloseButtonAskToSaveAndCancelKeepsTheWindow() throws Exception
  {
    TEMainWindow w = Gui.open();
    Gui.type(Gui.editor(w), "unsaved");
    Gui.menu(w, "Exit");
    Gui.answer(JOptionPane.CANCEL_OPTION);
    assertTrue(Gui.get(w::isShowing));
    // A posted WINDOW_CLOSING event plays the close button; it is sent later because the save
    // question it raises is modal.
    Gui.later(() -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
    Gui.answer(JOptionPane.CANCEL_OPTION);
    assertTrue(Gui.get(w::isShowing));
  }

  @Test
  void undoCutPasteAndCopyFromThePaneFocusedLast() throws Exception
  {
    TEMainWindow w = Gui.open();
    TEEditorPane editor = Gui.editor(w);
    TEConsolePane console = Gui.console(w);
    Gui.type(editor, "abc def");
    // Each KEY_TYPED is its own edit, so Ctrl+Z removes only the last character: "abc def" becomes
    // "abc de".
    Gui.key(editor, KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK);
    Gui.waitFor(() -> editor.getText().equals("abc de"));

    Gui.run(() -> editor.select(0, 3));
    Gui.menu(w, "Cut");
    Gui.waitFor(() -> editor.getText().equals(" de"));
    Gui.run(() -> editor.setCaretPosition(3));
    Gui.menu(w, "Paste");
    // Pasting the cut "abc" at offset 3 of " de" gives " deabc".
    Gui.waitFor(() -> editor.getText().equals(" deabc"));

    Gui.run(() -> {
      console.clearAndSetText("console text");
      console.selectAll();
      // A hand-made FOCUS_GAINED marks the console as the pane focused last, and Copy then takes
      // that pane's selection.
      console.dispatchEvent(new FocusEvent(console, FocusEvent.FOCUS_GAINED));
    });
    Gui.menu(w, "Copy");
    Gui.waitFor(() -> clipboard().equals("console text"));
    Thread.sleep(20);
    Gui.run(() -> {
      editor.select(1, 3);
      editor.dispatchEvent(new FocusEvent(editor, FocusEvent.FOCUS_GAINED));
    });
    Gui.menu(w, "Copy");
    Gui.waitFor(() -> clipboard().equals("de"));
  }

  private static String clipboard() throws Exception
  {
    // Reads the system clipboard as a string; the call throws if no text flavour is there.
    return (String)Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
  }

  @Test
  void findSelectsMatchesAndNextAndPreviousMoveBetweenThem() throws Exception
  {
    TEMainWindow w = Gui.open();
    TEEditorPane editor = Gui.editor(w);
    Gui.run(() -> { editor.setText("ab xAB ab"); editor.setCaretPosition(0); });
    Gui.menu(w, "Find");
    JDialog find = Gui.dialog("Find");
    JTextField field = Gui.find(find, JTextField.class);
    JCheckBox ignoreCase = Gui.find(find, JCheckBox.class);
    // On "ab xAB ab" an ignore-case search for ab matches at 0, 4 and 7.
    Gui.run(() -> { field.setText("ab"); ignoreCase.setSelected(true); });
    Gui.click(find, "Find");
    Gui.waitFor(() -> editor.getSelectionStart() == 0 && editor.getSelectionEnd() == 2);
    // Ctrl+G searches onward from the current selection, so from 0–2 it selects the AB at 4.
    Gui.key(editor, KeyEvent.VK_G, InputEvent.CTRL_DOWN_MASK);
    Gui.waitFor(() -> editor.getSelectionStart() == 4);
    Gui.menu(w, "Find next");
    Gui.waitFor(() -> editor.getSelectionStart() == 7);
    Gui.menu(w, "Find next");
    // Past the last match at 7 the search does not wrap; it shows a not-found message.
    assertEquals("\"ab\" not found.", Gui.answer(JOptionPane.OK_OPTION));
    // Ctrl+Shift+G searches backwards, so from 7 it selects 4–6.
    Gui.key(editor, KeyEvent.VK_G, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK);
    Gui.waitFor(() -> editor.getSelectionStart() == 4 && editor.getSelectionEnd() == 6);

    Gui.menu(w, "Find");
    // The field found earlier is filled again, so reopening Find brings back the same dialog.
    Gui.dialog("Find");
    Gui.run(() -> field.setText("zz"));
    Gui.click(find, "Find");
    assertEquals("\"zz\" not found.", Gui.answer(JOptionPane.OK_OPTION));
  }

  @Test
  void lineNumbersStandLeftOfTheLinesInTheChosenFont() throws Exception
  {
    TEMainWindow w = Gui.open();
    TEEditorPane editor = Gui.editor(w);
    Gui.run(() -> editor.setText("a\nb\nc\n"));
    // textX is the left edge of the first character; everything left of it is the line number
    // gutter.
    int textX = Gui.get(() -> (int)editor.modelToView2D(0).getX());
    int lineHeight = Gui.get(() -> (int)editor.modelToView2D(0).getHeight());
    BufferedImage image = Gui.get(() -> {
      BufferedImage img = new BufferedImage(editor.getWidth(), editor.getHeight(), BufferedImage.TYPE_INT_RGB);
      editor.paint(img.getGraphics());
      return img;
    });
    int inked = 0;
    for (int x = 0; x < textX; x++) {
      for (int y = 0; y < 3 * lineHeight; y++) {
        // Counts non-white pixels in the gutter over the first three lines, so any ink there shows
        // numbers were painted.
        if ((image.getRGB(x, y) & 0xffffff) != 0xffffff) { inked++; }
      }
    }
    assertTrue(inked > 0, "no line numbers drawn");
    // A font 16 points larger widens the numbers, so the text start has to move right.
    Gui.run(() -> w.setPreferredFont(w.preferredFontName, w.preferredFontSize + 16));
    assertTrue(Gui.get(() -> (int)editor.modelToView2D(0).getX()) > textX);
  }

  @Test
  void swapBuffersExchangesEditorAndConsoleTexts() throws Exception
  {
    TEMainWindow w = Gui.open();
    TEEditorPane editor = Gui.editor(w);
    TEConsolePane console = Gui.console(w);
    Gui.run(() -> { editor.setText("from editor"); console.clearAndSetText("from console"); });
    // Alt+5 exchanges the two texts in one step.
    Gui.key(editor, KeyEvent.VK_5, InputEvent.ALT_DOWN_MASK);
    Gui.waitFor(() -> editor.getText().equals("from console") && console.getText().equals("from editor"));
  }

}
