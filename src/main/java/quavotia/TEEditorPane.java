/*
 * Extends JEditorPane with a modified flag, undo, plain-text find with next and previous, and line
 * numbers painted in a left margin. A document listener sets the modified flag on every insert or
 * removal, while resetUndoManager and contentIsSaved clear it. findString stores the search key
 * and case mode that findNextString and findPreviousString reuse, so those two return false until
 * findString has run once.
 */
package quavotia;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

public class TEEditorPane extends javax.swing.JEditorPane
{
  /**
   * Set to the current time on both focus gain and focus loss, so it records the last focus change
   * of either kind.
   */
  public long lastFocusedTime = 0;

  TEEditorPane()
  {
    super();
    lineNumFont = getFont();
    Document doc = getDocument();
    // The UndoManager listens to the document present at construction time.
    doc.addUndoableEditListener(undoManager);
    doc.addDocumentListener(new DocumentListener() {
      public void insertUpdate(DocumentEvent de) { modified = true; }
      public void removeUpdate(DocumentEvent de) { modified = true; }
      // Attribute-only changes are ignored, so only inserted or removed text marks the pane
      // modified.
      public void changedUpdate(DocumentEvent de) { }
    });
    addFocusListener(new FocusListener() {
      public void focusLost(FocusEvent fe) {
        lastFocusedTime = System.currentTimeMillis();
      }
      public void focusGained(FocusEvent fe) {
        lastFocusedTime = System.currentTimeMillis();
      }
    });
  }

  /**
   * Steps back one edit per call; the exception raised when no edit remains is caught, so a call
   * with empty history changes nothing.
   */
  public void undo()
  {
    try {
      undoManager.undo();
    } catch (CannotUndoException ex) {
      // nothing to undo
    }
  }

  /**
   * Clearing the history and the flag together makes the current text the unmodified baseline that
   * undo cannot step behind.
   */
  public void resetUndoManager()
  {
    undoManager.discardAllEdits();
    modified = false;
  }

  public boolean isContentModified()
  {
    return modified;
  }

  public void contentIsSaved()
  {
    modified = false;
  }

  public void pasteString(String str)
  {
    replaceSelection(str);
  }

  public boolean findString(String str, boolean ignoreCase)
  {
    findStr = str;
    findIgnoreCase = ignoreCase;
    // The search starts at the caret, so a match beginning exactly at the caret is found.
    return selectMatch(getCaretPosition(), true);
  }

  /**
   * Resuming at the selection end skips the current match: in "abcabc" with "abc" selected at
   * 0..3, the search starts at 3 and selects 3..6.
   */
  public boolean findNextString()
  {
    return findStr != null && selectMatch(getSelectionEnd(), true);
  }

  public boolean findPreviousString()
  {
    // Starting one before the selection start excludes the current match: with 3..6 selected in
    // "abcabc", lastIndexOf from 2 finds 0. With the selection at 0 the start is -1, lastIndexOf
    // returns -1 and the call returns false.
    return findStr != null && selectMatch(getSelectionStart() - 1, false);
  }

  // Selects the first match at or after from (forward) or at or before it (backward).
  private boolean selectMatch(int from, boolean forward)
  {
    String text, key = findStr;
    try {
      text = getDocument().getText(0, getDocument().getLength());
    } catch (BadLocationException ex) {
      return false;
    }
    // Text and key are both lowercased, so the comparison ignores case and the match position is
    // taken from the lowercased text.
    if (findIgnoreCase) {
      text = text.toLowerCase();
      key = key.toLowerCase();
    }
    // There is no wrap-around: a search that runs off either end returns false and leaves the
    // selection unchanged.
    int pos = forward ? text.indexOf(key, from) : text.lastIndexOf(key, from);
    if (pos < 0) {
      return false;
    }
    select(pos, pos + key.length());
    return true;
  }

  public void setTextFont(Font font)
  {
    setFont(font);
  }

  public void setLineNumFont(Font font)
  {
    lineNumFont = font;
    FontMetrics fm = getFontMetrics(font);
    // The left inset is the width of four zero digits plus 8 pixels, matching the four-column
    // "%4d" numbers that paintComponent draws at x = 2.
    setMargin(new Insets(0, fm.stringWidth("0000") + 8, 0, 0));
    repaint();
  }

  // Draws each line's number in the left margin.
  protected void paintComponent(Graphics g)
  {
    super.paintComponent(g);
    g.setFont(lineNumFont);
    g.setColor(Color.GRAY);
    // Subtracting the descent from each line's bottom edge gives a baseline that keeps the
    // number's lowest pixels inside that line's rectangle.
    int descent = g.getFontMetrics().getDescent();
    Rectangle clip = g.getClipBounds();
    Element root = getDocument().getDefaultRootElement();
    // Each child of the default root element is one line, and the drawn label counts them from 1.
    for (int i = 0; i < root.getElementCount(); i++) {
      try {
        Rectangle2D r = modelToView2D(root.getElement(i).getStartOffset());
        // Lines run top to bottom, so once a line starts below the clip's bottom edge all later
        // lines do too and the loop stops.
        if (r == null || (clip != null && r.getY() > clip.y + clip.height)) {
          break;
        }
        g.drawString(String.format("%4d", i + 1), 2, (int)(r.getMaxY()) - descent);
      } catch (BadLocationException ex) {
        break;
      }
    }
  }


  private final UndoManager undoManager = new UndoManager();
  private boolean modified = false;
  private String findStr = null;
  private boolean findIgnoreCase = false;
  private Font lineNumFont;

}
