/*
 * Tests the feedback server that the Feedback dialog starts. A client on this machine sends a
 * passcode line and reads the reply until the server closes the connection. In the cases shown,
 * the port is 20000 plus the channel. The right passcode gets the nickname line followed by the
 * compile output of the open file; a wrong one gets only a refusal and leaves the console alone.
 * Settings applied in the dialog take effect and survive a restart, and a port already in use
 * gives a warning instead of the dialog.
 */
package quavotia.tests;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import quavotia.TEConsolePane;
import quavotia.TEMainWindow;

class FeedbackTest
{
  @TempDir
  Path dir;

  @AfterEach
  void closeWindows() throws Exception { Gui.closeAll(); }

  /** Sends the passcode line to the editor on this machine and returns its whole reply. */
  static String request(int port, String passcode) throws Exception
  {
    // readAllBytes returns only once the editor closes the connection, so the returned string is
    // the whole reply.
    try (Socket socket = new Socket("localhost", port)) {
      OutputStream out = socket.getOutputStream();
      out.write((passcode + "\n").getBytes(UTF_8));
      out.flush();
      InputStream in = socket.getInputStream();
      return new String(in.readAllBytes(), UTF_8);
    }
  }

  @Test
  void theRightPasscodeGetsTheNicknameAndTheCompileResultAndAWrongOneIsRefused() throws Exception
  {
    TEMainWindow w = Gui.open();
    TEConsolePane console = Gui.console(w);
    w.setNicknamePasscodeAndChannel("kid", "secret", 71);
    Files.writeString(dir.resolve("bad.c"), "int main(void) { return x; }\n");
    Gui.openFile(w, dir.resolve("bad.c").toFile());
    Gui.menu(w, "Feedback");
    JDialog feedback = Gui.dialog("Feedback");

    String reply = request(20071, "secret");
    // After the nickname comes the compile log: the command with the file name and -lm, then the
    // error for the undeclared x and exit code 1.
    assertTrue(reply.startsWith("kid\nCompiling...\n$ cc bad.c -lm \n"), reply);
    assertTrue(reply.contains("error") && reply.contains("Exited with code 1"), reply);

    Gui.run(() -> console.clearAndSetText("untouched"));
    // A wrong passcode gets exactly the refusal line; the sleep gives any late console write time
    // to appear, and the next assert shows none did.
    assertEquals("refused\n", request(20071, "guess"));
    Thread.sleep(300);
    assertEquals("untouched", Gui.get(console::getText));
    JTextArea log = Gui.find(feedback, JTextArea.class);
    // The log keeps one line per request, in order: the first ends in answered, the second in
    // refused.
    Gui.waitFor(() -> log.getText().matches("(?s).* answered\n.* refused\n"));
  }

  @Test
  void appliedNicknamePasscodeAndChannelAreUsedAndKept() throws Exception
  {
    TEMainWindow w = Gui.open();
    w.setNicknamePasscodeAndChannel("kid", "secret", 72);
    Files.writeString(dir.resolve("ok.c"), "int main(void) { return 0; }\n");
    Gui.openFile(w, dir.resolve("ok.c").toFile());
    Gui.menu(w, "Feedback");
    JDialog feedback = Gui.dialog("Feedback");
    JTextField nickname = Gui.find(feedback, JTextField.class, f -> f.getText().equals("kid"));
    JTextField passcode = Gui.find(feedback, JTextField.class, f -> f.getText().equals("secret"));
    JSpinner channel = Gui.find(feedback, JSpinner.class);
    // Nickname, passcode and channel change together; the channel moves from 72 to 73.
    Gui.run(() -> { nickname.setText("neo"); passcode.setText("pw2"); channel.setValue(73); });
    Gui.click(feedback, "Apply");
    // An empty run waits until the queued Apply click has been handled on the event thread.
    Gui.run(() -> { });
    // After Apply the new nickname and passcode work at once, but the server is still on 20072;
    // reopening Feedback below moves it to 20073.
    assertTrue(request(20072, "pw2").startsWith("neo\n"));
    // A window built on the stored preferences must see all three applied values.
    TEMainWindow restarted = Gui.restart();
    assertEquals("neo", restarted.nicknameForFeedback);
    assertEquals("pw2", restarted.passcodeForFeedback);
    assertEquals(73, restarted.channelForFeedback);

    Gui.menu(w, "Feedback");
    Gui.run(() -> { });
    assertTrue(request(20073, "pw2").startsWith("neo\n"));
  }

  @Test
  void aTakenPortGivesAWarningAndNoDialog() throws Exception
  {
    // Holding port 20074 makes the editor's bind fail; the warning text begins with that port.
    try (ServerSocket taken = new ServerSocket(20074)) {
      TEMainWindow w = Gui.open();
      w.setNicknamePasscodeAndChannel("kid", "secret", 74);
      Gui.menu(w, "Feedback");
      assertTrue(Gui.answer(JOptionPane.OK_OPTION).startsWith("port 20074"));
      // Scans every window and expects no showing dialog titled Feedback.
      assertFalse(Gui.get(() -> {
        for (java.awt.Window win : java.awt.Window.getWindows()) {
          if (win.isShowing() && win instanceof JDialog && "Feedback".equals(((JDialog)win).getTitle())) { return true; }
        }
        return false;
      }));
    }
  }
}
