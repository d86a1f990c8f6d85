/*
 * Edits the compile and run commands, an exec path, a character encoding, a font and turtle-field
 * options in a label and field grid. The setter methods fill the fields; OK copies every value
 * back to the owning TEMainWindow, saves preferences and disposes, while Cancel only disposes.
 */
package quavotia;

import java.util.ResourceBundle;

public class TESettingDialog extends javax.swing.JDialog
{
  public TESettingDialog(java.awt.Frame parent, boolean modal)
  {
    super(parent, modal);
    initComponents();
    this.setLocationRelativeTo(parent);
    TEAboutDialog.installEscapeCloseOperation(this);
  }

  private void initComponents()
  {
    compileCommandTextField = new javax.swing.JTextField(30);
    execCommandTextField = new javax.swing.JTextField(30);
    execPathTextField = new javax.swing.JTextField(30);
    charCodeButtonGroup = new javax.swing.ButtonGroup();
    // These labels match the charset names used as literals in setCharCodeRadioButton and
    // okButtonActionPerformed, so the shown text and the stored value agree.
    utf8RadioButton = new javax.swing.JRadioButton("UTF-8");
    sjisRadioButton = new javax.swing.JRadioButton("Shift_JIS");
    eucjpRadioButton = new javax.swing.JRadioButton("EUC-JP");
    fontNameTextField = new javax.swing.JTextField(30);
    // Font size starts at 14 and is limited to whole numbers from 1 through 500.
    fontSizeSpinner = new javax.swing.JSpinner(new javax.swing.SpinnerNumberModel(14, 1, 500, 1));
    turtleFieldPathTextField = new javax.swing.JTextField(30);
    turtleFieldAutoLaunchCheckBox = new javax.swing.JCheckBox();
    okButton = new javax.swing.JButton();
    cancelButton = new javax.swing.JButton();

    // With DISPOSE_ON_CLOSE, Escape and the close button drop the dialog as Cancel does.
    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    ResourceBundle rb = ResourceBundle.getBundle("quavotia/TEBandle");
    setTitle(rb.getString("SETTINGS"));
    charCodeButtonGroup.add(utf8RadioButton);
    charCodeButtonGroup.add(sjisRadioButton);
    charCodeButtonGroup.add(eucjpRadioButton);
    javax.swing.JPanel charCodePanel = new javax.swing.JPanel(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));
    charCodePanel.add(utf8RadioButton);
    charCodePanel.add(sjisRadioButton);
    charCodePanel.add(eucjpRadioButton);
    turtleFieldAutoLaunchCheckBox.setText(rb.getString("TURTLE FIELD AUTO LAUNCH"));

    okButton.setText(rb.getString("OK"));
    okButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        okButtonActionPerformed(evt);
      }
    });

    cancelButton.setText(rb.getString("CANCEL"));
    cancelButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        cancelButtonActionPerformed(evt);
      }
    });

    // Two columns filled row by row, so each label lands to the left of its field.
    getContentPane().setLayout(new java.awt.GridLayout(0, 2));
    // Labels and fields are paired by index, so both arrays must keep the same length and order;
    // each label entry is a bundle key, not display text.
    String[] labels = { "COMPILE COMMAND", "RUN COMMAND", "EXEC PATH", "CHAR CODE", "FONT NAME", "FONT SIZE", "TURTLE FIELD PATH" };
    java.awt.Component[] fields = { compileCommandTextField, execCommandTextField, execPathTextField, charCodePanel,
                                    fontNameTextField, fontSizeSpinner, turtleFieldPathTextField };
    for (int i = 0; i < labels.length; i++) {
      getContentPane().add(new javax.swing.JLabel(rb.getString(labels[i])));
      getContentPane().add(fields[i]);
    }
    getContentPane().add(turtleFieldAutoLaunchCheckBox);
    // The empty label fills the second cell of the checkbox's row, so OK and Cancel share the last
    // row.
    getContentPane().add(new javax.swing.JLabel());
    getContentPane().add(okButton);
    getContentPane().add(cancelButton);
    pack();
  }

  public void setCompileCommandTextField(String s) { compileCommandTextField.setText(s); }

  public void setExecCommandTextField(String s) { execCommandTextField.setText(s); }

  public void setExecPathTextField(String s) { execPathTextField.setText(s); }

  /**
   * The three codes differ, so at most one comparison is true; code must not be null, since equals
   * is called on it.
   */
  public void setCharCodeRadioButton(String code)
  {
    sjisRadioButton.setSelected(code.equals("Shift_JIS"));
    eucjpRadioButton.setSelected(code.equals("EUC-JP"));
    utf8RadioButton.setSelected(code.equals("UTF-8"));
  }

  public void setPreferredFontName(String name) { fontNameTextField.setText(name); }

  public void setPreferredFontSize(int size) { fontSizeSpinner.setValue(size); }

  public void setTurtleFieldPathName(String path) { turtleFieldPathTextField.setText(path); }

  public void setTurtleFieldAutoLaunch(boolean mode) { turtleFieldAutoLaunchCheckBox.setSelected(mode); }

  private void okButtonActionPerformed(java.awt.event.ActionEvent evt)
  {
    TEMainWindow win = (TEMainWindow)getParent();
    win.setCompileCommand(compileCommandTextField.getText());
    win.setExecCommand(execCommandTextField.getText());
    win.setExecPath(execPathTextField.getText());
    // When neither Shift_JIS nor EUC-JP is selected the result is UTF-8, so UTF-8 is the fallback.
    win.setCharCode(sjisRadioButton.isSelected() ? "Shift_JIS" : (eucjpRadioButton.isSelected() ? "EUC-JP" : "UTF-8"));
    // The spinner model was built from int arguments, so getValue returns an Integer and the cast
    // holds.
    win.setPreferredFont(fontNameTextField.getText(), (Integer)fontSizeSpinner.getValue());
    win.setTurtleField(turtleFieldPathTextField.getText(), turtleFieldAutoLaunchCheckBox.isSelected());
    // savePreferences runs after every setter, so it stores the new values.
    win.savePreferences();
    dispose();
  }

  /**
   * Cancel drops the edits by disposing without calling any setter on the owner.
   */
  private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt)
  {
    dispose();
  }


  private javax.swing.JButton cancelButton;
  private javax.swing.ButtonGroup charCodeButtonGroup;
  private javax.swing.JTextField compileCommandTextField;
  private javax.swing.JRadioButton eucjpRadioButton;
  private javax.swing.JTextField execCommandTextField;
  private javax.swing.JTextField execPathTextField;
  private javax.swing.JTextField fontNameTextField;
  private javax.swing.JSpinner fontSizeSpinner;
  private javax.swing.JButton okButton;
  private javax.swing.JRadioButton sjisRadioButton;
  private javax.swing.JTextField turtleFieldPathTextField;
  private javax.swing.JCheckBox turtleFieldAutoLaunchCheckBox;
  private javax.swing.JRadioButton utf8RadioButton;

}
