/*
 * Gathers a command line and an option to feed the editor's text as standard input, and passes
 * both to the owning TEMainWindow's execCommandLine when Execute is pressed. The parent must be a
 * TEMainWindow, since the handler casts to it.
 */
package quavotia;

import java.util.ResourceBundle;

public class TEExecCommandDialog extends javax.swing.JDialog
{
  public TEExecCommandDialog(java.awt.Frame parent, boolean modal)
  {
    super(parent, modal);
    initComponents();
    this.setLocationRelativeTo(parent);
    TEAboutDialog.installEscapeCloseOperation(this);
  }

  private void initComponents()
  {
    commandLineTextField = new javax.swing.JTextField(30);
    plungStdinCheckBox = new javax.swing.JCheckBox();
    execButton = new javax.swing.JButton();

    ResourceBundle rb = ResourceBundle.getBundle("quavotia/TEBandle");
    setTitle(rb.getString("EXEC COMMAND"));
    commandLineTextField.setBorder(javax.swing.BorderFactory.createTitledBorder(rb.getString("COMMAND LINE")));
    plungStdinCheckBox.setText(rb.getString("EDITOR TEXT AS STANDARD INPUT"));

    execButton.setText(rb.getString("EXECUTE"));
    execButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        execButtonActionPerformed(evt);
      }
    });
    // As the default button, Execute also fires when Enter is pressed in the command field.
    getRootPane().setDefaultButton(execButton);

    getContentPane().setLayout(new java.awt.GridLayout(0, 1));
    getContentPane().add(commandLineTextField);
    getContentPane().add(plungStdinCheckBox);
    getContentPane().add(execButton);
    pack();
  }

  /**
   * The dialog stays open after execution, so the same command can be run again; the command text
   * is passed exactly as typed.
   */
  private void execButtonActionPerformed(java.awt.event.ActionEvent evt)
  {
    ((TEMainWindow)getParent()).execCommandLine(commandLineTextField.getText(), plungStdinCheckBox.isSelected());
  }


  private javax.swing.JTextField commandLineTextField;
  private javax.swing.JButton execButton;
  private javax.swing.JCheckBox plungStdinCheckBox;

}
