/*
 * Shows the sorted names of the entries in the directory that holds the given working file, under
 * a label with that directory's path, and closes when OK is pressed.
 */
package quavotia;

import java.io.File;
import java.util.Arrays;
import java.util.ResourceBundle;

public class TEDirListDialog extends javax.swing.JDialog
{
  public TEDirListDialog(java.awt.Frame parent, boolean modal, File workingFile)
  {
    super(parent, modal);
    initComponents();
    // Taking the absolute form first matters for a bare relative name: "notes.txt" has no parent
    // of its own, but its absolute form has the current directory as its parent.
    File dir = workingFile.getAbsoluteFile().getParentFile();
    String[] names = dir.list();
    // File.list returns null when the path is not a readable directory or an I/O error occurs; an
    // empty array then gives an empty list instead of a failure in sort.
    if (names == null) {
      names = new String[0];
    }
    // Natural String order compares UTF-16 code units, so "Zeta" sorts before "alpha".
    Arrays.sort(names);
    dirLabel.setText(dir.getPath());
    fileList.setListData(names);
    // pack runs after the label and list are filled, so the window fits the path and the 15-row
    // list.
    pack();
    this.setLocationRelativeTo(parent);
    TEAboutDialog.installEscapeCloseOperation(this);
  }

  private void initComponents()
  {
    dirLabel = new javax.swing.JLabel();
    fileList = new javax.swing.JList<String>();
    okButton = new javax.swing.JButton();

    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    ResourceBundle rb = ResourceBundle.getBundle("quavotia/TEBandle");
    setTitle(rb.getString("CURRENT DIRECTORY"));
    fileList.setVisibleRowCount(15);

    okButton.setText(rb.getString("OK"));
    okButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        okButtonActionPerformed(evt);
      }
    });

    getContentPane().add(dirLabel, java.awt.BorderLayout.NORTH);
    getContentPane().add(new javax.swing.JScrollPane(fileList), java.awt.BorderLayout.CENTER);
    getContentPane().add(okButton, java.awt.BorderLayout.SOUTH);
  }

  private void okButtonActionPerformed(java.awt.event.ActionEvent evt)
  {
    dispose();
  }


  private javax.swing.JLabel dirLabel;
  private javax.swing.JList<String> fileList;
  private javax.swing.JButton okButton;

}
