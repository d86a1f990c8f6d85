/*
 * Shows a small dialog with a counting check box and a button. Each press asks the owning main
 * window to collapse repeated lines, and passes whether counts are wanted. The constructor lays
 * out the components, then centres the dialog on its parent and lets Escape close it.
 */
package quavotia;

import java.util.ResourceBundle;

public class TEUniqDialog extends javax.swing.JDialog
{
  public TEUniqDialog(java.awt.Frame parent, boolean modal)
  {
    super(parent, modal);
    initComponents();
    // Placed after initComponents, because pack there fixes the size that centring depends on.
    this.setLocationRelativeTo(parent);
    TEAboutDialog.installEscapeCloseOperation(this);
  }

  private void initComponents()
  {
    countingCheckBox = new javax.swing.JCheckBox();
    uniqButton = new javax.swing.JButton();

    // The title and the button share the UNIQ key, so both always show the same text.
    ResourceBundle rb = ResourceBundle.getBundle("quavotia/TEBandle");
    setTitle(rb.getString("UNIQ"));
    countingCheckBox.setText(rb.getString("COUNT"));

    uniqButton.setText(rb.getString("UNIQ"));
    uniqButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        uniqButtonActionPerformed(evt);
      }
    });

    getContentPane().setLayout(new java.awt.FlowLayout());
    getContentPane().add(countingCheckBox);
    getContentPane().add(uniqButton);
    pack();
  }

  /**
   * The parent must be a TEMainWindow or the cast throws; the box is read on each press, so
   * toggling it changes only the next run.
   */
  private void uniqButtonActionPerformed(java.awt.event.ActionEvent evt)
  {
    ((TEMainWindow)getParent()).performUniq(countingCheckBox.isSelected());
  }


  private javax.swing.JCheckBox countingCheckBox;
  private javax.swing.JButton uniqButton;

}
