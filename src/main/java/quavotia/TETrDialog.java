/*
 * Offers four character translations as radio buttons and calls the owning TEMainWindow's
 * performTranslation with the chosen one's number when Translate is pressed.
 */
package quavotia;

import java.util.ResourceBundle;

public class TETrDialog extends javax.swing.JDialog
{
  public TETrDialog(java.awt.Frame parent, boolean modal)
  {
    super(parent, modal);
    initComponents();
    this.setLocationRelativeTo(parent);
    TEAboutDialog.installEscapeCloseOperation(this);
  }

  private void initComponents()
  {
    trButtonGroup = new javax.swing.ButtonGroup();
    // The array length sets how many buttons are built, so keys needs at least as many entries or
    // the loop throws ArrayIndexOutOfBoundsException.
    trRadioButtons = new javax.swing.JRadioButton[4];
    translateButton = new javax.swing.JButton();

    ResourceBundle rb = ResourceBundle.getBundle("quavotia/TEBandle");
    setTitle(rb.getString("TR"));
    getContentPane().setLayout(new java.awt.GridLayout(0, 1));
    // Button i selects the translation i + 1 of performTranslation.
    String[] keys = { "TO LOWER CASE", "TO UPPER CASE", "FULL-WIDTH TO HALF-WIDTH", "HALF-WIDTH TO FULL-WIDTH" };
    for (int i = 0; i < trRadioButtons.length; i++) {
      // The second argument selects only the first button, so a choice exists before any click.
      trRadioButtons[i] = new javax.swing.JRadioButton(rb.getString(keys[i]), i == 0);
      trButtonGroup.add(trRadioButtons[i]);
      getContentPane().add(trRadioButtons[i]);
    }

    translateButton.setText(rb.getString("TRANSLATE"));
    translateButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        translateButtonActionPerformed(evt);
      }
    });
    getContentPane().add(translateButton);
    pack();
  }

  private void translateButtonActionPerformed(java.awt.event.ActionEvent evt)
  {
    // The shared ButtonGroup allows one selection, and the initial one can be changed but not
    // cleared, so exactly one performTranslation call results; picking the third button passes 3.
    for (int i = 0; i < trRadioButtons.length; i++) {
      if (trRadioButtons[i].isSelected()) {
        ((TEMainWindow)getParent()).performTranslation(i + 1);
      }
    }
  }


  private javax.swing.ButtonGroup trButtonGroup;
  private javax.swing.JRadioButton[] trRadioButtons;
  private javax.swing.JButton translateButton;

}
