/*
 * Builds and shows the application's About dialog. The constructor calls initComponents to create
 * and lay out the labels and buttons, with texts taken from the quavotia/TEBandle resource bundle.
 * It then centres the dialog on its parent, locks its size and puts the package's implementation
 * version on the build label. Escape, the OK button and the window's close box all close and
 * dispose the dialog. The link button opens the project page in the system browser.
 */
package quavotia;

import java.awt.Desktop;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

public class TEAboutDialog extends javax.swing.JDialog
{
  /**
   * Order matters: initComponents creates the fields and calls pack, so the size is known before
   * setLocationRelativeTo and the label exists before its text is set.
   */
  public TEAboutDialog(java.awt.Frame parent, boolean modal)
  {
    super(parent, modal);
    initComponents();
    this.setLocationRelativeTo(parent);
    this.setResizable(false);
    // getImplementationVersion reads the jar manifest and returns null when there is none, for
    // example when running from class folders; the label then reads "build null".
    String version = getClass().getPackage().getImplementationVersion();
    installEscapeCloseOperation(this);
    // Overwrites the fixed build text that initComponents put on this label.
    this.builtDatejLabel.setText("build " + version);
  }

  /**
   * Static so any dialog can reuse it. The binding uses WHEN_IN_FOCUSED_WINDOW, so Escape works
   * whichever child has focus. It dispatches WINDOW_CLOSING rather than calling dispose, so the
   * dialog's default close operation and any window listeners run as if the close box were
   * clicked.
   */
  public static void installEscapeCloseOperation(final JDialog dialog)
  {
    Action dispatchClosing = new AbstractAction() {
      public void actionPerformed(ActionEvent event) {
        dialog.dispatchEvent(new WindowEvent(
          dialog, WindowEvent.WINDOW_CLOSING));
      }
    };
    JRootPane root = dialog.getRootPane();
    // The input-map value and the action-map key must be the same string; if only one is changed,
    // Escape does nothing.
    root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
      KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
      "com.spodding.tackline.dispatch:WINDOW_CLOSING");
    root.getActionMap().put("com.spodding.tackline.dispatch:WINDOW_CLOSING",
      dispatchClosing);
  }

  private void initComponents()
  {
    okButton = new javax.swing.JButton();
    mainTitleLabel = new javax.swing.JLabel();
    subTitlejLabel = new javax.swing.JLabel();
    copyrightLabel = new javax.swing.JLabel();
    turtleHeadLabel = new javax.swing.JLabel();
    uriButton = new javax.swing.JButton();
    builtDatejLabel = new javax.swing.JLabel();

    // With DISPOSE_ON_CLOSE, the WINDOW_CLOSING event sent by the Escape binding disposes the
    // dialog.
    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    // getBundle and getString throw MissingResourceException if the bundle or a key is absent, so
    // every key used here must exist in each locale's bundle.
    ResourceBundle rb = ResourceBundle.getBundle("quavotia/TEBandle");
    setTitle(rb.getString("ABOUT QUAVOTIA..."));

    okButton.setText(rb.getString("OK"));
    okButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        okButtonActionPerformed(evt);
      }
    });

    mainTitleLabel.setFont(new Font("Lucida Grande", Font.BOLD, 20));
    mainTitleLabel.setText("QuavoTia");

    subTitlejLabel.setText(rb.getString("A VERY SIMPLE TEXT EDITOR FOR PROGRAMMING PRIMERS"));

    copyrightLabel.setText("Copyright (c) 2013-2016 Taro Yamada. All Rights Reserved.");

    turtleHeadLabel.setIcon(new ImageIcon(getClass().getResource("/quavotia/images/turtle-head.png")));

    // The next settings remove the border and background and colour the text blue, so the button
    // looks like a hyperlink.
    uriButton.setForeground(new java.awt.Color(0, 0, 204));
    uriButton.setText("http://quavotia.example");
    uriButton.setBorder(null);
    uriButton.setBorderPainted(false);
    uriButton.setContentAreaFilled(false);
    uriButton.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
    uriButton.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
    uriButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        uriButtonActionPerformed(evt);
      }
    });

    builtDatejLabel.setText("Build 20140812");

    org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
    getContentPane().setLayout(layout);
    layout.setHorizontalGroup(
    layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
    .add(layout.createSequentialGroup()
      .add(19, 19, 19)
      .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
        .add(layout.createSequentialGroup()
          .add(turtleHeadLabel)
          .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
          .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
              .add(mainTitleLabel)
              .add(112, 112, 112)
              .add(builtDatejLabel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 112, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
            .add(subTitlejLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
        .add(layout.createSequentialGroup()
          .add(6, 6, 6)
          .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING, false)
            .add(layout.createSequentialGroup()
              .add(uriButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 246, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
              .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
              .add(okButton))
      .add(org.jdesktop.layout.GroupLayout.LEADING, copyrightLabel))))
      .add(11, 11, 11))
  );
  layout.setVerticalGroup(
    layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
    .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
      .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
        .add(layout.createSequentialGroup()
          .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
          .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
            .add(mainTitleLabel)
            .add(builtDatejLabel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 24, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
          .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
          .add(subTitlejLabel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 24, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
          .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED))
        .add(layout.createSequentialGroup()
          .add(16, 16, 16)
          .add(turtleHeadLabel)))
      .add(copyrightLabel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 22, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
      .add(18, 18, 18)
      .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
        .add(okButton)
        .add(uriButton))
      .add(0, 11, Short.MAX_VALUE))
    );
    // pack sizes the dialog from the preferred sizes above.
    pack();
  }

  private void okButtonActionPerformed(java.awt.event.ActionEvent evt)
  {
    dispose();
  }

  /**
   * When Desktop is unsupported, or browse fails, the click does nothing because both exceptions
   * are swallowed.
   */
  private void uriButtonActionPerformed(java.awt.event.ActionEvent evt)
  {
    if (Desktop.isDesktopSupported()) {
      try {
        Desktop.getDesktop().browse(new URI("http://quavotia.example"));
      } catch (IOException ex) {
        // ignore
      } catch (URISyntaxException ex) {
        // illegal
      }
    }
  }


  /**
   * Created in initComponents; the constructor overwrites its text with the version string.
   */
  private javax.swing.JLabel builtDatejLabel;
  private javax.swing.JLabel copyrightLabel;
  private javax.swing.JLabel mainTitleLabel;
  private javax.swing.JButton okButton;
  private javax.swing.JLabel subTitlejLabel;
  private javax.swing.JLabel turtleHeadLabel;
  private javax.swing.JButton uriButton;

}
