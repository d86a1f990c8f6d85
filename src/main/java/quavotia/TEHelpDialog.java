/*
 * Browses help pages in a read-only JEditorPane, starting from the owning TEMainWindow's helpURI.
 * Activated links and addresses typed into the top field both go through loadPage, which also
 * writes the address into the field; a typed address is in addition stored as the new help URI and
 * saved to preferences.
 */
package quavotia;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.event.HyperlinkEvent;
import javax.swing.text.AbstractDocument;

public class TEHelpDialog extends javax.swing.JDialog
{
  public TEHelpDialog(java.awt.Frame parent, boolean modal)
  {
    super(parent, modal);
    initComponents();
    this.setLocationRelativeTo(parent);
    TEAboutDialog.installEscapeCloseOperation(this);
    // Loading comes after initComponents because loadPage uses both components; the parent must be
    // a TEMainWindow for the cast and the helpURI field.
    loadPage(((TEMainWindow)parent).helpURI);
  }

  private void initComponents()
  {
    uriTextField = new javax.swing.JTextField();
    helpEditorPane = new javax.swing.JEditorPane();

    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle(ResourceBundle.getBundle("quavotia/TEBandle").getString("HELP"));
    uriTextField.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        uriTextFieldActionPerformed(evt);
      }
    });

    helpEditorPane.setEditable(false);
    helpEditorPane.addHyperlinkListener(new javax.swing.event.HyperlinkListener() {
      public void hyperlinkUpdate(HyperlinkEvent evt) {
        // Only ACTIVATED events load a page; ENTERED and EXITED hover events are ignored.
        if (evt.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
          loadPage(evt.getURL().toString());
        }
      }
    });

    getContentPane().add(uriTextField, java.awt.BorderLayout.NORTH);
    getContentPane().add(new javax.swing.JScrollPane(helpEditorPane), java.awt.BorderLayout.CENTER);
    // A fixed size is used instead of pack, since the pane holds no page yet when initComponents
    // runs.
    setSize(640, 480);
  }

  private void uriTextFieldActionPerformed(java.awt.event.ActionEvent evt)
  {
    TEMainWindow win = (TEMainWindow)getParent();
    // The typed address is stored and saved before loading, so it is kept even when the page fails
    // to load.
    win.setHelpURI(uriTextField.getText());
    win.savePreferences();
    loadPage(uriTextField.getText());
  }

  private void loadPage(String address)
  {
    uriTextField.setText(address);
    try {
      // A document that loads synchronously makes setPage open the page at once, so that an
      // error reaches this catch instead of being dropped by a background load.
      ((AbstractDocument)helpEditorPane.getDocument()).setAsynchronousLoadPriority(-1);
      helpEditorPane.setPage(new URL(address));
    } catch (IOException ex) {
      // An IOException, including the MalformedURLException that new URL throws for unparseable
      // text, replaces the page with the exception text shown as plain text, so any markup
      // characters in it appear literally.
      helpEditorPane.setContentType("text/plain");
      helpEditorPane.setText(ex.toString());
    }
  }


  private javax.swing.JEditorPane helpEditorPane;
  private javax.swing.JTextField uriTextField;

}
