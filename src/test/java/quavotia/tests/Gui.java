package quavotia.tests;

import quavotia.TEConsolePane;
import quavotia.TEEditorPane;
import quavotia.TEMainWindow;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Drives the real windows for the tests: finds components, clicks, answers dialogs, waits. */
class Gui
{
  static <T> T get(Callable<T> task) throws Exception
  {
    if (SwingUtilities.isEventDispatchThread()) { return task.call(); }
    // A bounded wait, so that a stuck event thread fails the test instead of hanging the run.
    FutureTask<T> result = new FutureTask<>(task);
    SwingUtilities.invokeLater(result);
    return result.get(20, TimeUnit.SECONDS);
  }

  static void run(Runnable task) throws Exception
  {
    get(() -> { task.run(); return null; });
  }

  /** Waits up to 20 s for the condition, checked on the event thread. */
  static void waitFor(Callable<Boolean> condition) throws Exception
  {
    for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
      if (get(condition)) { return; }
    }
    fail("condition not met in time");
  }

  /** A new main window on cleared preferences. */
  static TEMainWindow open() throws Exception
  {
    Preferences.userNodeForPackage(TEMainWindow.class).clear();
    return restart();
  }

  /** A new main window on the preferences as they are, as after a restart. */
  static TEMainWindow restart() throws Exception
  {
    return get(() -> { TEMainWindow w = new TEMainWindow(); w.setVisible(true); return w; });
  }

  static void closeAll() throws Exception
  {
    run(() -> {
      for (Window w : Window.getWindows()) {
        if (w instanceof TEMainWindow) { ((TEMainWindow)w).killRunningProcess(true); }
        w.dispose();
      }
    });
  }

  static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) throws Exception
  {
    return get(() -> search(root, type, test));
  }

  static <T extends Component> T find(Container root, Class<T> type) throws Exception
  {
    return find(root, type, c -> true);
  }

  private static <T extends Component> T search(Container root, Class<T> type, Predicate<T> test)
  {
    Component[] children = (root instanceof JMenu) ? ((JMenu)root).getMenuComponents() : root.getComponents();
    for (Component c : children) {
      if (type.isInstance(c) && test.test(type.cast(c))) { return type.cast(c); }
      if (c instanceof Container) {
        T found = search((Container)c, type, test);
        if (found != null) { return found; }
      }
    }
    return null;
  }

  static TEEditorPane editor(Window w) throws Exception { return find(w, TEEditorPane.class); }

  static TEConsolePane console(Window w) throws Exception { return find(w, TEConsolePane.class); }

  static AbstractButton button(Container root, String text) throws Exception
  {
    AbstractButton b = find(root, AbstractButton.class, c -> text.equals(c.getText()));
    assertTrue(b != null, "no button " + text);
    return b;
  }

  /** Clicks later on the event thread, as a click that may open a modal dialog must be. */
  static void click(AbstractButton b)
  {
    SwingUtilities.invokeLater(() -> b.doClick(0));
  }

  static void click(Container root, String text) throws Exception
  {
    click(button(root, text));
  }

  /** Clicks the menu item (not a menu) with that text. */
  static void menu(TEMainWindow w, String text) throws Exception
  {
    javax.swing.JMenuItem item = find(w.getJMenuBar(), javax.swing.JMenuItem.class,
                                      m -> !(m instanceof JMenu) && text.equals(m.getText()));
    assertTrue(item != null, "no menu item " + text);
    click(item);
  }

  static void later(Runnable task)
  {
    SwingUtilities.invokeLater(task);
  }

  /** Presses a key on the component, as the keyboard does. */
  static void key(Component c, int keyCode, int modifiers)
  {
    later(() -> c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
                                             modifiers, keyCode, KeyEvent.CHAR_UNDEFINED)));
  }

  /** Types the text into the component, Enter for each newline. */
  static void type(Component c, String text) throws Exception
  {
    for (char ch : text.toCharArray()) {
      if (ch == '\n') {
        key(c, KeyEvent.VK_ENTER, 0);
      } else {
        later(() -> c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_TYPED, System.currentTimeMillis(),
                                                 0, KeyEvent.VK_UNDEFINED, ch)));
      }
    }
    run(() -> { });
  }

  static JDialog dialog(Predicate<JDialog> test) throws Exception
  {
    AtomicReference<JDialog> found = new AtomicReference<>();
    waitFor(() -> {
      for (Window w : Window.getWindows()) {
        if (w instanceof JDialog && w.isShowing() && test.test((JDialog)w)) { found.set((JDialog)w); }
      }
      return found.get() != null;
    });
    return found.get();
  }

  static JDialog dialog(String title) throws Exception
  {
    return dialog(d -> title.equals(d.getTitle()));
  }

  static JOptionPane optionPane() throws Exception
  {
    return find(dialog(d -> search(d, JOptionPane.class, p -> true) != null), JOptionPane.class);
  }

  /** Answers the showing option pane, for example with JOptionPane.CANCEL_OPTION. */
  static String answer(int option) throws Exception
  {
    JOptionPane pane = optionPane();
    String message = get(() -> String.valueOf(pane.getMessage()));
    run(() -> pane.setValue(option));
    return message;
  }

  /** Picks the file in the showing file chooser. */
  static void choose(File file) throws Exception
  {
    JFileChooser chooser = find(dialog(d -> search(d, JFileChooser.class, p -> true) != null), JFileChooser.class);
    run(() -> { chooser.setSelectedFile(file); chooser.approveSelection(); });
  }

  static void openFile(TEMainWindow w, File file) throws Exception
  {
    menu(w, "Open");
    choose(file);
    waitFor(() -> w.getTitle().endsWith(file.getName()));
  }

}
