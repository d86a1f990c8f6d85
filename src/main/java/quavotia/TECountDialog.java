/*
 * Collects four counting options as checkboxes and, when Count is pressed, hands them to the
 * owning TEMainWindow's performCounting; the dialog itself counts nothing. The parent given to the
 * constructor must be a TEMainWindow, because the button handler casts getParent() to that type.
 */
package quavotia;

import java.util.ResourceBundle;

public class TECountDialog extends javax.swing.JDialog
{
  public TECountDialog(java.awt.Frame parent, boolean modal)
  {
    super(parent, modal);
    initComponents();
    // Centering runs after initComponents has packed the dialog, since the position depends on the
    // packed size.
    this.setLocationRelativeTo(parent);
    TEAboutDialog.installEscapeCloseOperation(this);
  }

  private void initComponents()
  {
    lineNumCheckBox = new javax.swing.JCheckBox();
    wordCheckBox = new javax.swing.JCheckBox();
    charCheckBox = new javax.swing.JCheckBox();
    appendTextCheckBox = new javax.swing.JCheckBox();
    countButton = new javax.swing.JButton();

    ResourceBundle rb = ResourceBundle.getBundle("quavotia/TEBandle");
    setTitle(rb.getString("COUNT"));
    lineNumCheckBox.setText(rb.getString("LINE NUMBERS"));
    wordCheckBox.setText(rb.getString("WORDS"));
    charCheckBox.setText(rb.getString("CHARACTERS"));
    appendTextCheckBox.setText(rb.getString("APPEND THE LINE"));

    countButton.setText(rb.getString("COUNT"));
    countButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        countButtonActionPerformed(evt);
      }
    });

    // A GridLayout with zero rows and one column stacks the components in a single column, one row
    // per component, in the order they are added below.
    getContentPane().setLayout(new java.awt.GridLayout(0, 1));
    getContentPane().add(lineNumCheckBox);
    getContentPane().add(wordCheckBox);
    getContentPane().add(charCheckBox);
    getContentPane().add(appendTextCheckBox);
    getContentPane().add(countButton);
    pack();
  }

  /**
   * Pressing Count does not close the dialog, so the options can be changed and the count run
   * again; the states are passed in the order lines, words, characters, append.
   */
  private void countButtonActionPerformed(java.awt.event.ActionEvent evt)
  {
    ((TEMainWindow)getParent()).performCounting(lineNumCheckBox.isSelected(), wordCheckBox.isSelected(),
                                                charCheckBox.isSelected(), appendTextCheckBox.isSelected());
  }


  private javax.swing.JCheckBox appendTextCheckBox;
  private javax.swing.JCheckBox charCheckBox;
  private javax.swing.JButton countButton;
  private javax.swing.JCheckBox lineNumCheckBox;
  private javax.swing.JCheckBox wordCheckBox;

}
