/*
 * Answers network requests on a TCP port chosen by a channel number. A client that sends the
 * matching passcode line gets the nickname and the owning TEMainWindow's checkCompileError result;
 * any other client gets a refusal, and every request is logged in the text area. The nickname,
 * passcode and channel are set through setNicknamePasscodeAndChannel, either by the owner or from
 * the fields via Apply. openListenerSocket must succeed before startListener, because the listener
 * thread accepts on listenerSocket; later openListenerSocket calls swap the socket under the
 * running thread.
 */
package quavotia;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class TEResponseDialog extends javax.swing.JDialog
{
  public TEResponseDialog(java.awt.Frame parent, boolean modal)
  {
    super(parent, modal);
    initComponents();
    this.setLocationRelativeTo(parent);
    TEAboutDialog.installEscapeCloseOperation(this);
  }

  private void initComponents()
  {
    nicknameTextField = new javax.swing.JTextField(15);
    passcodeTextField = new javax.swing.JTextField(15);
    // The channel range 0 to 45535 keeps the port 20000 + channel within 20000 to 65535, the
    // largest TCP port number.
    channelSpinner = new javax.swing.JSpinner(new javax.swing.SpinnerNumberModel(0, 0, 45535, 1));
    applyButton = new javax.swing.JButton();
    logTextArea = new javax.swing.JTextArea(10, 40);

    ResourceBundle rb = ResourceBundle.getBundle("quavotia/TEBandle");
    setTitle(rb.getString("FEEDBACK"));
    logTextArea.setEditable(false);

    applyButton.setText(rb.getString("APPLY"));
    applyButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        applyButtonActionPerformed(evt);
      }
    });

    javax.swing.JPanel settingPanel = new javax.swing.JPanel();
    settingPanel.add(new javax.swing.JLabel(rb.getString("NICKNAME")));
    settingPanel.add(nicknameTextField);
    settingPanel.add(new javax.swing.JLabel(rb.getString("PASSCODE")));
    settingPanel.add(passcodeTextField);
    settingPanel.add(new javax.swing.JLabel(rb.getString("CHANNEL")));
    settingPanel.add(channelSpinner);
    settingPanel.add(applyButton);
    getContentPane().add(settingPanel, java.awt.BorderLayout.NORTH);
    getContentPane().add(new javax.swing.JScrollPane(logTextArea), java.awt.BorderLayout.CENTER);
    pack();
  }

  /**
   * Updates both the stored values that the listener thread reads and the visible fields; it does
   * not reopen the socket for a new channel.
   */
  public void setNicknamePasscodeAndChannel(String nickname, String passcode, int channel)
  {
    this.nickname = nickname;
    this.passcode = passcode;
    this.channel = channel;
    nicknameTextField.setText(nickname);
    passcodeTextField.setText(passcode);
    channelSpinner.setValue(channel);
  }

  /**
   * Field values pass through setNicknamePasscodeAndChannel first, so this dialog and the owner
   * receive the same three values.
   */
  private void applyButtonActionPerformed(java.awt.event.ActionEvent evt)
  {
    setNicknamePasscodeAndChannel(nicknameTextField.getText(), passcodeTextField.getText(),
                                  (Integer)channelSpinner.getValue());
    ((TEMainWindow)getParent()).setNicknamePasscodeAndChannel(nickname, passcode, channel);
  }

  // Listens on port 20000 + channel; a socket left open on another port is closed.
  public boolean openListenerSocket()
  {
    // For example, channel 3 gives port 20003.
    int port = 20000 + channel;
    // A socket already bound to the wanted port is kept, so repeated calls with an unchanged
    // channel do not rebind.
    if (listenerSocket != null && listenerSocket.getLocalPort() == port) {
      return true;
    }
    try {
      ServerSocket oldSocket = listenerSocket;
      // The new socket is bound before the old one is closed, so if binding fails, for example
      // because the port is in use, the old socket keeps serving. Closing the old socket makes a
      // pending accept on it throw, and the listener loop picks up the new socket on its next
      // pass.
      listenerSocket = new ServerSocket(port);
      if (oldSocket != null) {
        oldSocket.close();
      }
      return true;
    } catch (IOException ex) {
      // The message names the port so the user can see which channel could not be opened.
      JOptionPane.showMessageDialog(getParent(), "port " + port + ": " + ex.getMessage(),
                                    ResourceBundle.getBundle("quavotia/TEBandle").getString("WARNING"),
                                    JOptionPane.WARNING_MESSAGE);
      return false;
    }
  }

  public void startListener()
  {
    // A second call returns at once, so at most one listener thread runs; that thread follows
    // socket replacements by rereading the volatile field.
    if (listenerThread != null) {
      return;
    }
    listenerThread = new Thread(new Runnable() {
      public void run() {
        while (true) {
          // try-with-resources closes each client socket after one answer, so every connection
          // serves exactly one request.
          try (Socket socket = listenerSocket.accept()) {
            answerRequest(socket);
          } catch (IOException ex) {
            // the socket was replaced by one on another port, or the asker went away
          }
        }
      }
    });
    // As a daemon thread, the endless loop does not keep the JVM running on its own.
    listenerThread.setDaemon(true);
    listenerThread.start();
  }

  // Replies to the right passcode with the nickname and the compile result, to anything else
  // with a refusal.
  private void answerRequest(Socket socket) throws IOException
  {
    ResourceBundle rb = ResourceBundle.getBundle("quavotia/TEBandle");
    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
    Writer out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
    String asker = socket.getInetAddress().getHostAddress();
    // A client that closes without sending a line makes readLine return null, which no String
    // equals, so it is refused. For example, with passcode "secret" a client sending "secret\n"
    // gets the nickname, a newline, then the result text.
    if (passcode.equals(in.readLine())) {
      // checkCompileError is called on the listener thread, not on the Swing event thread.
      String result = ((TEMainWindow)getParent()).checkCompileError();
      out.write(nickname + "\n" + result);
      appendLog(asker + " " + rb.getString("ANSWERED") + "\n");
    } else {
      out.write(rb.getString("REFUSED") + "\n");
      appendLog(asker + " " + rb.getString("REFUSED") + "\n");
    }
    // The single flush sends the buffered reply before the caller's try-with-resources closes the
    // socket.
    out.flush();
  }

  /**
   * Log lines come from the listener thread, so the append is queued onto the Swing event thread
   * with invokeLater.
   */
  private void appendLog(final String line)
  {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        logTextArea.append(line);
      }
    });
  }


  /**
   * Volatile because these are written on the event thread and read by the listener thread.
   */
  private volatile String nickname = "";
  private volatile String passcode = "";
  private int channel = 0;
  /**
   * Volatile so the listener thread sees a replacement made by openListenerSocket.
   */
  private volatile ServerSocket listenerSocket = null;
  private Thread listenerThread = null;

  private javax.swing.JButton applyButton;
  private javax.swing.JSpinner channelSpinner;
  private javax.swing.JTextArea logTextArea;
  private javax.swing.JTextField nicknameTextField;
  private javax.swing.JTextField passcodeTextField;

}
