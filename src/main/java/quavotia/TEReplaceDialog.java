/*
 * Sends a regular expression, a replacement string and a dot-matches-newline flag to the owning
 * TEMainWindow's performReplacement when Replace is pressed. An invalid pattern surfaces as a
 * PatternSyntaxException from that call and is reported in a warning box, leaving the dialog open
 * for correction.
 */
package quavotia;

import java.util.ResourceBundle;
import java.util.regex.PatternSyntaxException;

import javax.swing.JOptionPane;

public class TEReplaceDialog extends javax.swing.JDialog
{
  public TEReplaceDialog(java.awt.Frame parent, boolean modal)
  {
    super(parent, modal);
    initComponents();
    this.setLocationRelativeTo(parent);
    TEAboutDialog.installEscapeCloseOperation(this);
  }

  private void initComponents()
  {
    regexTextField = new javax.swing.JTextField(30);
    replaceToTextField = new javax.swing.JTextField(30);
    dotAllCheckBox = new javax.swing.JCheckBox();
    replaceButton = new javax.swing.JButton();

    ResourceBundle rb = ResourceBundle.getBundle("quavotia/TEBandle");
    setTitle(rb.getString("REPLACE"));
    regexTextField.setBorder(javax.swing.BorderFactory.createTitledBorder(rb.getString("REGULAR EXPRESSION")));
    replaceToTextField.setBorder(javax.swing.BorderFactory.createTitledBorder(rb.getString("REPLACE WITH")));
    dotAllCheckBox.setText(rb.getString("DOT MATCHES NEWLINE"));

    replaceButton.setText(rb.getString("REPLACE"));
    replaceButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        replaceButtonActionPerformed(evt);
      }
    });

    // Single column, top to bottom: pattern field, replacement field, checkbox, button.
    getContentPane().setLayout(new java.awt.GridLayout(0, 1));
    getContentPane().add(regexTextField);
    getContentPane().add(replaceToTextField);
    getContentPane().add(dotAllCheckBox);
    getContentPane().add(replaceButton);
    pack();
  }

  /**
   * Both fields are passed exactly as typed, with no escaping, so how characters such as $ or
   * backslash in the replacement are treated depends on performReplacement.
   */
  private void replaceButtonActionPerformed(java.awt.event.ActionEvent evt)
  {
    try {
      ((TEMainWindow)getParent()).performReplacement(regexTextField.getText(), replaceToTextField.getText(),
                                                     dotAllCheckBox.isSelected());
    } catch (PatternSyntaxException ex) {
      // The exception message names the pattern and the position where parsing failed, giving the
      // user enough to correct it.
      JOptionPane.showMessageDialog(this, ex.getMessage(),
                                    ResourceBundle.getBundle("quavotia/TEBandle").getString("WARNING"),
                                    JOptionPane.WARNING_MESSAGE);
    }
  }


  private javax.swing.JCheckBox dotAllCheckBox;
  private javax.swing.JTextField regexTextField;
  private javax.swing.JButton replaceButton;
  private javax.swing.JTextField replaceToTextField;

}
