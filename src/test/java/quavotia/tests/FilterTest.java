/*
 * Tests the text filter dialogs of the main window: regex filter, replace, sort, uniq, count, tr
 * and exec command, along with the helpers behind them. Each dialog reads the editor text and
 * writes its result to the console. The filter helper sets the editor text and opens the dialog
 * named like its menu item. apply then fills the fields, ticks boxes by their labels and waits
 * until the console leaves its "-" marker. Some tests call the window's methods directly on the
 * event thread instead.
 */
package quavotia.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import java.awt.Component;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import quavotia.TEConsolePane;
import quavotia.TEMainWindow;

class FilterTest
{
  @TempDir
  Path dir;

  TEMainWindow w;
  TEConsolePane console;

  @BeforeEach
  void openWindow() throws Exception
  {
    w = Gui.open();
    console = Gui.console(w);
  }

  @AfterEach
  void closeWindows() throws Exception { Gui.closeAll(); }

  private JDialog filter(String menuItem, String editorText) throws Exception
  {
    // The editor text is set on the event thread before the menu opens the dialog.
    Gui.get(() -> { Gui.editor(w).setText(editorText); return null; });
    Gui.menu(w, menuItem);
    return Gui.dialog(menuItem);
  }

  /** Fills the dialog's text fields in order, selects the named boxes and presses the button. */
  private String apply(JDialog d, String button, List<String> fields, String... selected) throws Exception
  {
    fill(d, fields, selected);
    Gui.click(d, button);
    // The "-" written by fill is the marker: once it changes, the action is done, so a result of
    // exactly "-" could not be told apart.
    Gui.waitFor(() -> !console.getText().equals("-"));
    // The dialog must still be open after the action, so it can be used again.
    assertTrue(Gui.get(d::isShowing));
    return Gui.get(console::getText);
  }

  private void fill(JDialog d, List<String> fields, String... selected) throws Exception
  {
    Gui.run(() -> {
      console.clearAndSetText("-");
      // n walks the text fields in content-pane order, so fields needs one entry per field, or get
      // throws.
      int n = 0;
      for (Component c : d.getContentPane().getComponents()) {
        if (c instanceof JTextField) { ((JTextField)c).setText(fields.get(n++)); }
        // Boxes not named are cleared, so every call sets the full set of options rather than
        // adding to the last one.
        if (c instanceof JToggleButton) { ((JToggleButton)c).setSelected(List.of(selected).contains(((JToggleButton)c).getText())); }
      }
    });
  }

  @Test
  void regexFilterInItsThreeTypesWithAndWithoutLineNumbers() throws Exception
  {
    JDialog d = filter("Regex filter", "cat\ndog\ncatalog\nbird cat\n");
    // Every match gives each match with the four-digit number of its line; "bird cat" gives only
    // cat at 0004, and dog gives nothing.
    assertEquals("0001:cat\n0003:catalog\n0004:cat\n",
                 apply(d, "Filter", List.of("cat\\w*"), "Every match", "Line numbers"));
    // A match across a newline prints over both lines, with a number only on the line where it
    // begins.
    assertEquals("0001:cat\ndog\n0003:cat\n0004:cat\n",
                 apply(d, "Filter", List.of("cat\\ndog|cat"), "Every match", "Line numbers"));
    // Whole-line mode keeps only fully matched lines, here without numbers, so "bird cat" is
    // dropped.
    assertEquals("cat\ncatalog\n", apply(d, "Filter", List.of("cat\\w*"), "Lines that match as a whole"));
    assertEquals("0001:cat\n0003:catalog\n0004:bird cat\n",
                 apply(d, "Filter", List.of("cat"), "Lines that contain a match", "Line numbers"));

    // An invalid pattern brings the pattern syntax message, and the console stays at "-".
    fill(d, List.of("("));
    Gui.click(d, "Filter");
    assertTrue(Gui.answer(JOptionPane.OK_OPTION).startsWith("Unclosed group"));
    assertEquals("-", Gui.get(console::getText));
  }

  @Test
  void replaceWithAGroupReferenceAndDotMatchingNewline() throws Exception
  {
    JDialog d = filter("Replace", "John Smith\nx\ny\n");
    // $2 $1 swaps the two captured words.
    assertEquals("Smith John\nx\ny\n", apply(d, "Replace", List.of("(\\w+) (\\w+)", "$2 $1")));
    // With Dot matches newline, x.y spans "x\ny"; without it the dot stops at the newline and
    // nothing changes.
    assertEquals("John Smith\nZ\n", apply(d, "Replace", List.of("x.y", "Z"), "Dot matches newline"));
    assertEquals("John Smith\nx\ny\n", apply(d, "Replace", List.of("x.y", "Z")));
  }

  @Test
  void sortByLineAndByFieldAsTextAndNumbersReversed() throws Exception
  {
    JDialog d = filter("Sort", "b 10\na 9\nc 2\n");
    JSpinner key = Gui.find(d, JSpinner.class);
    // With no options, whole lines sort as text: a, b, c.
    assertEquals("a 9\nb 10\nc 2\n", apply(d, "Sort", List.of()));
    Gui.run(() -> key.setValue(2));
    // Key field 2 as numbers gives 2, 9, 10.
    assertEquals("c 2\na 9\nb 10\n", apply(d, "Sort", List.of(), "Numeric"));
    // Reverse without Numeric compares "10", "2", "9" as text and inverts the order: 9, 2, 10.
    assertEquals("a 9\nc 2\nb 10\n", apply(d, "Sort", List.of(), "Reverse"));
  }

  @Test
  void lineComparatorRules() throws Exception
  {
    // a missing field compares as empty; a key that is not a number counts as 0
    assertEquals("y\nz 1\nx 5\n", sorted("x 5\ny\nz 1\n", 2, false, false));
    // The key "x" counts as 0, so it sorts before 1.
    assertEquals("b x\na 1\n", sorted("b x\na 1\n", 2, false, true));
    // Key 0 means the whole line: head counts as 0, then 3, then 5.
    assertEquals("head\n3\n5\n", sorted("5\nhead\n3\n", 0, false, true));
    // Case-sensitive order puts B before a, because upper case letters have lower codes.
    assertEquals("B\na\n", sorted("a\nB\n", 0, false, false));
    assertEquals("a\nB\n", sorted("B\na\n", 0, true, false));
    // As text "10" precedes "9", since '1' < '9'.
    assertEquals("10\n9\n", sorted("9\n10\n", 0, false, false));
  }

  private String sorted(String text, int key, boolean ignoreCase, boolean numeric) throws Exception
  {
    return Gui.get(() -> {
      Gui.editor(w).setText(text);
      // Calls the sort directly on the event thread, with the third flag false in every case here,
      // and reads the console in the same task.
      w.performSort(key, ignoreCase, false, numeric);
      return console.getText();
    });
  }

  @Test
  void uniqCollapsesAdjacentRunsWithAndWithoutCounts() throws Exception
  {
    JDialog d = filter("Uniq", "a\na\nb\na\n");
    // Only adjacent equal lines merge, so the final a forms its own run with count 1.
    assertEquals("2 a\n1 b\n1 a\n", apply(d, "Uniq", List.of(), "Count"));
    assertEquals("a\nb\na\n", apply(d, "Uniq", List.of()));
  }

  @Test
  void countGivesLineNumbersWordsAndCharactersPerLine() throws Exception
  {
    JDialog d = filter("Count", "hello world\n\n  padded  line \n   \n");
    // Each line gives its number, words and characters without the newline: "  padded  line " has
    // 2 words and 15 characters, and three spaces give 0 and 3.
    assertEquals("1 2 11 hello world\n2 0 0 \n3 2 15   padded  line \n4 0 3    \n",
                 apply(d, "Count", List.of(), "Line numbers", "Words", "Characters", "Append the line"));
  }

  @Test
  void trTranslatesCaseAndWidth() throws Exception
  {
    JDialog d = filter("Tr", "Ab1 Ｃｄ２\u3000\n");
    // Case changes also reach full-width letters; digits and the ideographic space stay as they
    // are.
    assertEquals("ab1 ｃｄ２\u3000\n", apply(d, "Translate", List.of(), "To lower case"));
    assertEquals("AB1 ＣＤ２\u3000\n", apply(d, "Translate", List.of(), "To upper case"));
    // Full to half width turns U+3000 into an ASCII space and the full-width letters and digit
    // into ASCII.
    assertEquals("Ab1 Cd2 \n", apply(d, "Translate", List.of(), "Full-width to half-width"));
    // Half to full width maps the ASCII space to U+3000.
    assertEquals("Ａｂ１\u3000Ｃｄ２\u3000\n", apply(d, "Translate", List.of(), "Half-width to full-width"));
  }

  @Test
  void widthTranslationsRoundTripAndLeaveOtherCharacters()
  {
    StringBuilder ascii = new StringBuilder();
    // Builds every printable ASCII character from space to tilde.
    for (char c = ' '; c <= '~'; c++) { ascii.append(c); }
    String wide = w.hankakuToZenkaku(ascii.toString());
    // Every one maps above 0x7f and maps back unchanged; a character outside that set, such as a
    // newline, passes through.
    assertTrue(wide.chars().allMatch(c -> c > 0x7f));
    assertEquals(ascii.toString(), w.zenkakuToHankaku(wide));
    assertEquals("あ\n", w.hankakuToZenkaku("あ\n"));
    assertEquals("あ\n", w.zenkakuToHankaku("あ\n"));
  }

  @Test
  void execCommandGetsTheEditorTextAsInputAndKeepsQuotedArguments() throws Exception
  {
    JDialog d = filter("Exec command", "b\na\n");
    fill(d, List.of("sort"), "Give the editor's text as standard input");
    Gui.click(d, "Execute");
    // sort gets the editor text on standard input, and its output lands in the console.
    Gui.waitFor(() -> console.getText().equals("a\nb\n"));
    fill(d, List.of("sh -c 'echo $#' x 'a b'"));
    Gui.click(d, "Execute");
    // sh sees $0 = x and $1 = "a b", so the quoted argument arrives whole and $# is 1.
    Gui.waitFor(() -> console.getText().equals("1\n"));
  }

  @Test
  void parseCommandLineQuotingAndPlaceholders() throws Exception
  {
    // Single quotes group words and a backslash escapes a quote; with no file open, %f stays as
    // written.
    assertEquals(List.of("echo", "a b", "it's", "%f"), w.parseCommandLine("echo 'a b' it\\'s %f"));
    // %h expands to the home directory and %C to the working directory.
    assertEquals(List.of(System.getProperty("user.home"), System.getProperty("user.dir")), w.parseCommandLine("%h %C"));
    Path file = dir.resolve("prog.c");
    Files.writeString(file, "");
    Gui.openFile(w, file.toFile());
    // With prog.c open, %F is its name, %d its folder and %b its name without the extension.
    assertEquals(List.of("prog.c:" + dir + "/prog"), w.parseCommandLine("%F:%d/%b"));
  }
}
