/*
 * Takes a search string and an ignore-case flag and passes them to the owning TEMainWindow's
 * findString when Find, or Enter in the field, is pressed.
 */
package quavotia;

import java.util.ResourceBundle;

public class TEFindDialog extends javax.swing.JDialog
{
  public TEFindDialog(java.awt.Frame parent, boolean modal)
  {
    super(parent, modal);
    initComponents();
    this.setLocationRelativeTo(parent);
    TEAboutDialog.installEscapeCloseOperation(this);
  }

  private void initComponents()
  {
    findTextField = new javax.swing.JTextField(20);
    ignoreCaseCheckBox = new javax.swing.JCheckBox();
    findButton = new javax.swing.JButton();

    ResourceBundle rb = ResourceBundle.getBundle("quavotia/TEBandle");
    setTitle(rb.getString("FIND"));
    ignoreCaseCheckBox.setText(rb.getString("IGNORE CASE"));

    findButton.setText(rb.getString("FIND"));
    findButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        findButtonActionPerformed(evt);
      }
    });
    // As the default button, Find also fires when Enter is pressed in the text field.
    getRootPane().setDefaultButton(findButton);

    // FlowLayout places the field, checkbox and button side by side in one row.
    getContentPane().setLayout(new java.awt.FlowLayout());
    getContentPane().add(findTextField);
    getContentPane().add(ignoreCaseCheckBox);
    getContentPane().add(findButton);
    pack();
  }

  private void findButtonActionPerformed(java.awt.event.ActionEvent evt)
  {
    // The dialog is hidden, not disposed, before the search runs, so the same instance keeps its
    // text and checkbox state if shown again.
    setVisible(false);
    ((TEMainWindow)getParent()).findString(findTextField.getText(), ignoreCaseCheckBox.isSelected());
  }


  private javax.swing.JButton findButton;
  private javax.swing.JTextField findTextField;
  private javax.swing.JCheckBox ignoreCaseCheckBox;

}
