/*
 * Builds a regular-expression filter request from a pattern, one of three match modes, a
 * line-number option and a dot-matches-newline option, and passes them to the owning
 * TEMainWindow's performFiltering when Filter is pressed. A PatternSyntaxException coming out of
 * that call is shown as a warning and the dialog stays open so the pattern can be corrected.
 */
package quavotia;

import java.util.ResourceBundle;
import java.util.regex.PatternSyntaxException;

import javax.swing.JOptionPane;

public class TEFilterDialog extends javax.swing.JDialog
{
  public TEFilterDialog(java.awt.Frame parent, boolean modal)
  {
    super(parent, modal);
    initComponents();
    this.setLocationRelativeTo(parent);
    TEAboutDialog.installEscapeCloseOperation(this);
  }

  private void initComponents()
  {
    regexTextField = new javax.swing.JTextField(30);
    everyMatchRadioButton = new javax.swing.JRadioButton();
    wholeLineRadioButton = new javax.swing.JRadioButton();
    containsRadioButton = new javax.swing.JRadioButton();
    typeButtonGroup = new javax.swing.ButtonGroup();
    lineNumCheckBox = new javax.swing.JCheckBox();
    dotAllCheckBox = new javax.swing.JCheckBox();
    filterButton = new javax.swing.JButton();

    ResourceBundle rb = ResourceBundle.getBundle("quavotia/TEBandle");
    setTitle(rb.getString("REGEX FILTER"));
    regexTextField.setBorder(javax.swing.BorderFactory.createTitledBorder(rb.getString("REGULAR EXPRESSION")));
    everyMatchRadioButton.setText(rb.getString("EVERY MATCH"));
    // All three radio buttons share one ButtonGroup, so with this initial choice exactly one mode
    // is selected at all times; the user can switch modes but not clear them.
    everyMatchRadioButton.setSelected(true);
    wholeLineRadioButton.setText(rb.getString("WHOLE LINE MATCHES"));
    containsRadioButton.setText(rb.getString("LINE CONTAINS A MATCH"));
    typeButtonGroup.add(everyMatchRadioButton);
    typeButtonGroup.add(wholeLineRadioButton);
    typeButtonGroup.add(containsRadioButton);
    lineNumCheckBox.setText(rb.getString("LINE NUMBERS"));
    dotAllCheckBox.setText(rb.getString("DOT MATCHES NEWLINE"));

    filterButton.setText(rb.getString("FILTER"));
    filterButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        filterButtonActionPerformed(evt);
      }
    });

    // One column, with rows added in the order pattern, three modes, line numbers, dot-all,
    // button.
    getContentPane().setLayout(new java.awt.GridLayout(0, 1));
    getContentPane().add(regexTextField);
    getContentPane().add(everyMatchRadioButton);
    getContentPane().add(wholeLineRadioButton);
    getContentPane().add(containsRadioButton);
    getContentPane().add(lineNumCheckBox);
    getContentPane().add(dotAllCheckBox);
    getContentPane().add(filterButton);
    pack();
  }

  private void filterButtonActionPerformed(java.awt.event.ActionEvent evt)
  {
    // The selected button maps to an integer mode: whole line gives 1, contains gives 2, and every
    // match gives 0. These numbers are the contract with performFiltering, so renumbering them
    // changes what that method does.
    int type = wholeLineRadioButton.isSelected() ? 1 : (containsRadioButton.isSelected() ? 2 : 0);
    try {
      ((TEMainWindow)getParent()).performFiltering(regexTextField.getText(), type,
                                                   lineNumCheckBox.isSelected(), dotAllCheckBox.isSelected());
    } catch (PatternSyntaxException ex) {
      // Only pattern syntax errors are caught here; the exception message names the pattern and
      // the failing position, and the title comes from the WARNING bundle key.
      JOptionPane.showMessageDialog(this, ex.getMessage(),
                                    ResourceBundle.getBundle("quavotia/TEBandle").getString("WARNING"),
                                    JOptionPane.WARNING_MESSAGE);
    }
  }


  private javax.swing.JRadioButton containsRadioButton;
  private javax.swing.JCheckBox dotAllCheckBox;
  private javax.swing.JRadioButton everyMatchRadioButton;
  private javax.swing.JButton filterButton;
  private javax.swing.JCheckBox lineNumCheckBox;
  private javax.swing.JTextField regexTextField;
  private javax.swing.ButtonGroup typeButtonGroup;
  private javax.swing.JRadioButton wholeLineRadioButton;

}
