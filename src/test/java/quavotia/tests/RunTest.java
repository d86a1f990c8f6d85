/*
 * Drives compiling, running, interrupting and configuring C programs from the editor window,
 * judging each step by the text that appears in the console pane. Each test opens a fresh window,
 * sets its run command to RUNNER, and writes sources into a temporary directory before opening
 * them in the editor. A compile there has to finish with "Terminated normally." before Run does
 * more than print its reminder. The settings test changes dialog fields and checks that the new
 * values survive Gui.restart, and the turtle-field test counts launches through a marker file that
 * a script appends to.
 */
package quavotia.tests;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import quavotia.TEConsolePane;
import quavotia.TEMainWindow;

class RunTest
{
  /**
   * Prints a prompt, flushes so the prompt reaches the console before the program blocks on input,
   * then echoes one line read from stdin; this makes typed input visible in the console.
   */
  static final String GREETER = "#include <stdio.h>\nint main(void) {\n  char s[64];\n  printf(\"name?\\n\");\n"
    + "  fflush(stdout);\n  if (fgets(s, sizeof s, stdin)) printf(\"hi %s\", s);\n  return 0;\n}\n";
  /**
   * Built from the working directory, so the run command is an absolute path; the console echo and
   * the Settings run field are both compared against this exact string.
   */
  static final String RUNNER = System.getProperty("user.dir") + "/stubs/run ./a.out";

  @TempDir
  Path dir;

  TEMainWindow w;
  TEConsolePane console;

  @BeforeEach
  void openWindow() throws Exception
  {
    w = Gui.open();
    console = Gui.console(w);
    w.setExecCommand(RUNNER);
  }

  @AfterEach
  void closeWindows() throws Exception { Gui.closeAll(); }

  private void openSource(String name, String code) throws Exception
  {
    Files.writeString(dir.resolve(name), code);
    Gui.openFile(w, dir.resolve(name).toFile());
  }

  private void waitForConsole(String text) throws Exception
  {
    Gui.waitFor(() -> console.getText().contains(text));
  }

  @Test
  void compileShowsTheCommandTheCompilerOutputAndTheEnd() throws Exception
  {
    Gui.click(w.getContentPane(), "Compile");
    // With no file open, Compile prints only this message, and the whole console text must equal
    // it.
    Gui.waitFor(() -> console.getText().equals("You need to write source code and save it before compiling.\n"));

    openSource("hello.c", GREETER);
    // Alt+1 compiles; the echoed command is the default "cc %f -lm" with %f replaced by the bare
    // file name, followed by a trailing space.
    Gui.key(Gui.editor(w), KeyEvent.VK_1, InputEvent.ALT_DOWN_MASK);
    waitForConsole("Terminated normally.");
    assertTrue(Gui.get(console::getText).startsWith("Compiling...\n$ cc hello.c -lm \n"));

    // x is never declared, so the compiler fails and the console reports exit code 1 together with
    // the compiler's error text.
    openSource("bad.c", "int main(void) { return x; }\n");
    Gui.click(w.getContentPane(), "Compile");
    waitForConsole("Exited with code 1");
    assertTrue(Gui.get(console::getText).contains("error"));
  }

  @Test
  void runNeedsACompileThenPassesTypedInputToTheProgram() throws Exception
  {
    openSource("hello.c", GREETER);
    Gui.click(w.getContentPane(), "Run");
    Gui.waitFor(() -> console.getText().equals("You need to compile the source program first.\n"));

    Gui.menu(w, "Check & Compile");
    waitForConsole("Terminated normally.");
    Gui.key(Gui.editor(w), KeyEvent.VK_2, InputEvent.ALT_DOWN_MASK);
    waitForConsole("name?\n");
    assertTrue(Gui.get(console::getText).startsWith("Running program...\n$ " + RUNNER + " \n"));
    // Text typed into the console goes to the program's stdin, so "Bob" comes back as "hi Bob".
    Gui.type(console, "Bob\n");
    waitForConsole("hi Bob\n");
    waitForConsole("Terminated normally.");
  }

  @Test
  void breakEndsARunningProgram() throws Exception
  {
    // The endless loop means only Break can end this program.
    openSource("loop.c", "int main(void) { for (;;); }\n");
    Gui.click(w.getContentPane(), "Compile");
    waitForConsole("Terminated normally.");
    Gui.menu(w, "Run");
    waitForConsole("Running program...");
    // The test waits until the OS actually shows a process whose command is the a.out in the
    // temporary directory, so Break is tested against a live process.
    Gui.waitFor(() -> programIsRunning());
    Gui.click(w.getContentPane(), "Break");
    waitForConsole("Interrupted.");
    Gui.waitFor(() -> !programIsRunning());

    // output that stops inside a character leaves the reader in the middle of a read
    Gui.run(() -> w.execCommandLine("sh -c 'printf \"\\343\"; sleep 1'", false));
    // Gives the shell time to write its byte before Break is pressed.
    Thread.sleep(300);
    Gui.click(w.getContentPane(), "Break");
    waitForConsole("Interrupted.");
  }

  /**
   * Compares each process's reported command with the full path of a.out in the temporary
   * directory; processes with no reported command count as an empty string and never match.
   */
  private boolean programIsRunning()
  {
    String program = dir.resolve("a.out").toString();
    return ProcessHandle.allProcesses().anyMatch(p -> p.info().command().orElse("").equals(program));
  }

  @Test
  void settingsShowTheCurrentValuesAndOkChangesAndKeepsThem() throws Exception
  {
    openSource("hello.c", GREETER);
    Gui.menu(w, "Settings");
    JDialog settings = Gui.dialog("Settings");
    // Fields are located by their current values, so each lookup also asserts that the dialog
    // shows that value.
    JTextField compile = Gui.find(settings, JTextField.class, f -> f.getText().equals("cc %f -lm"));
    JTextField run = Gui.find(settings, JTextField.class, f -> f.getText().equals(RUNNER));
    JTextField turtle = Gui.find(settings, JTextField.class, f -> f.getText().equals("/opt/cite/bin/tfield-linux"));
    assertTrue(Gui.get(() -> Gui.find(settings, JRadioButton.class, b -> b.getText().equals("UTF-8")).isSelected()));
    assertNotNull(Gui.find(settings, JTextField.class, f -> f.getText().equals("/opt/cite/bin")));
    Gui.run(() -> compile.setText("cc -o a.out %f"));
    Gui.click(settings, "Cancel");
    Gui.waitFor(() -> !settings.isShowing());
    // Cancel must discard the edited compile command.
    assertEquals("cc %f -lm", w.compileCommand);

    Gui.menu(w, "Settings");
    JDialog again = Gui.dialog("Settings");
    JTextField compile2 = Gui.find(again, JTextField.class, f -> f.getText().equals("cc %f -lm"));
    JSpinner size = Gui.find(again, JSpinner.class);
    Gui.run(() -> {
      compile2.setText("cc -o a.out %f");
      size.setValue(22);
    });
    Gui.click(Gui.find(again, JRadioButton.class, b -> b.getText().equals("Shift_JIS")));
    // The dialog's only checkbox; clicking it turns on turtle-field auto-launch, as the assertion
    // after the restart confirms.
    Gui.click(Gui.find(again, JCheckBox.class));
    Gui.click(again, "OK");
    Gui.waitFor(() -> !again.isShowing());
    assertEquals(22, Gui.get(() -> Gui.editor(w).getFont().getSize()));

    Gui.click(w.getContentPane(), "Compile");
    waitForConsole("Terminated normally.");
    // With the new command, %f is replaced by hello.c and the -lm option is gone.
    assertTrue(Gui.get(console::getText).startsWith("Compiling...\n$ cc -o a.out hello.c \n"));
    Gui.get(() -> { Gui.editor(w).setText("あ\n"); return null; });
    Gui.key(Gui.editor(w), KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK);
    Gui.waitFor(() -> Files.readString(dir.resolve("hello.c"), java.nio.charset.Charset.forName("Shift_JIS")).equals("あ\n"));
    // Comparing raw bytes proves the file was written in Shift_JIS, not merely that it decodes
    // back to the same text.
    assertArrayEquals("あ\n".getBytes("Shift_JIS"), Files.readAllBytes(dir.resolve("hello.c")));

    // After a restart the window must read back every setting chosen with OK.
    TEMainWindow restarted = Gui.restart();
    assertEquals("cc -o a.out %f", restarted.compileCommand);
    assertEquals("Shift_JIS", restarted.charCode);
    assertEquals(22, restarted.preferredFontSize);
    assertTrue(restarted.turtleFieldAutoLaunch);
  }

  @Test
  void runStartsTheTurtleFieldOnceWhenAutoLaunchIsOnAndWarnsWhenItCannot() throws Exception
  {
    Path marker = dir.resolve("started");
    Path field = dir.resolve("field.sh");
    // Each start of this script appends one line to the marker, and exec sleep keeps it running
    // for ten seconds.
    Files.writeString(field, "#!/bin/sh\necho started >> " + marker + "\nexec sleep 10\n");
    field.toFile().setExecutable(true);
    openSource("hello.c", GREETER);
    Gui.click(w.getContentPane(), "Compile");
    waitForConsole("Terminated normally.");

    // With auto-launch off, Run must not start the script, so no marker appears.
    w.setTurtleField(field.toString(), false);
    Gui.click(w.getContentPane(), "Run");
    waitForConsole("name?\n");
    Thread.sleep(300);
    assertFalse(Files.exists(marker));

    w.setTurtleField(dir.resolve("missing").toString(), true);
    Gui.click(w.getContentPane(), "Run");
    // A missing executable with auto-launch on shows a dialog whose message is the IOException
    // text.
    assertTrue(Gui.answer(JOptionPane.OK_OPTION).startsWith("java.io.IOException: Cannot run program"));

    w.setTurtleField(field.toString(), true);
    // Runs twice while the script from the first run is still alive; the marker ending with one
    // line shows the second run did not start it again.
    for (int i = 0; i < 2; i++) {
      Gui.click(w.getContentPane(), "Run");
      Gui.waitFor(() -> console.getText().startsWith("Running program") && console.getText().contains("name?\n"));
      Gui.waitFor(() -> Files.exists(marker));
    }
    Thread.sleep(300);
    assertEquals(1, Files.readAllLines(marker).size());
  }
}
