/*
 * Collects a sort key number from 0 to 5 and three flags for ignore case, reverse and numeric, and
 * passes them to the owning TEMainWindow's performSort when Sort is pressed; the dialog stays open
 * afterwards.
 */
package quavotia;

import java.util.ResourceBundle;

public class TESortDialog extends javax.swing.JDialog
{
  public TESortDialog(java.awt.Frame parent, boolean modal)
  {
    super(parent, modal);
    initComponents();
    this.setLocationRelativeTo(parent);
    TEAboutDialog.installEscapeCloseOperation(this);
  }

  private void initComponents()
  {
    keyLabel = new javax.swing.JLabel();
    // The spinner starts at 0 and allows whole numbers 0 through 5; what each value selects is
    // decided in performSort.
    keySpinner = new javax.swing.JSpinner(new javax.swing.SpinnerNumberModel(0, 0, 5, 1));
    ignoreCaseCheckBox = new javax.swing.JCheckBox();
    reverseCheckBox = new javax.swing.JCheckBox();
    numericCheckBox = new javax.swing.JCheckBox();
    sortButton = new javax.swing.JButton();

    ResourceBundle rb = ResourceBundle.getBundle("quavotia/TEBandle");
    setTitle(rb.getString("SORT"));
    keyLabel.setText(rb.getString("SORT KEY"));
    ignoreCaseCheckBox.setText(rb.getString("IGNORE CASE"));
    reverseCheckBox.setText(rb.getString("REVERSE"));
    numericCheckBox.setText(rb.getString("NUMERIC"));

    sortButton.setText(rb.getString("SORT"));
    sortButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        sortButtonActionPerformed(evt);
      }
    });

    getContentPane().setLayout(new java.awt.GridLayout(0, 1));
    getContentPane().add(keyLabel);
    getContentPane().add(keySpinner);
    getContentPane().add(ignoreCaseCheckBox);
    getContentPane().add(reverseCheckBox);
    getContentPane().add(numericCheckBox);
    getContentPane().add(sortButton);
    pack();
  }

  /**
   * The spinner model was built from int arguments, so its value is an Integer; arguments go in
   * the order key, ignore case, reverse, numeric.
   */
  private void sortButtonActionPerformed(java.awt.event.ActionEvent evt)
  {
    ((TEMainWindow)getParent()).performSort((Integer)keySpinner.getValue(), ignoreCaseCheckBox.isSelected(),
                                            reverseCheckBox.isSelected(), numericCheckBox.isSelected());
  }


  private javax.swing.JCheckBox ignoreCaseCheckBox;
  private javax.swing.JLabel keyLabel;
  private javax.swing.JSpinner keySpinner;
  private javax.swing.JCheckBox numericCheckBox;
  private javax.swing.JCheckBox reverseCheckBox;
  private javax.swing.JButton sortButton;

}
