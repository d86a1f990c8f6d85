package quavotia;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ResourceBundle;

import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.BoxView;
import javax.swing.text.ComponentView;
import javax.swing.text.DefaultCaret;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;
import javax.swing.text.Element;
import javax.swing.text.IconView;
import javax.swing.text.JTextComponent;
import javax.swing.text.LabelView;
import javax.swing.text.ParagraphView;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.TabSet;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

public class TEConsolePane extends javax.swing.JTextPane
{
  public long lastFocusedTime = 0;

  TEConsolePane()
  {
    super();
    readThr = null;
    outWriter = null;
    setEditorKit(new ConsoleEditorKit());
    setCaret(new ConsoleCaret());
    getCaret().setVisible(true);
    Font consolefont = new Font("Monospaced", Font.PLAIN, 12);
    setFont(consolefont);
    Canvas dummyCanvas = new Canvas();
    FontMetrics fm = dummyCanvas.getFontMetrics(consolefont);
    TAB_WIDTH = (int)(fm.stringWidth("0") * 4.0);
    setEditable(true);

    Document doc = getDocument();
    dmyDocFilter = new DummyDocumentFilter();
    ((AbstractDocument)doc).setDocumentFilter(dmyDocFilter);
    addFocusListener(new FocusListener() {
      public void focusLost(FocusEvent fe) {
        lastFocusedTime = System.currentTimeMillis();
      }
      public void focusGained(FocusEvent fe) {
        lastFocusedTime = System.currentTimeMillis();
      }
    });

    getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_MASK), "none");
    getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_MASK), "none");

    initKeyListener();
  }

  public void setController(TEMainWindow win)
  {
    controller = win;
  }

  private void invokeDummyEvent()
  {
    SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          synchronized(swingIsReadyLock) {
            swingIsReady = true;
          }
        }
      });
  }

  private void initKeyListener()
  {
    KeyListener keyListener = new KeyListener() {
      @Override
        public void keyPressed(KeyEvent ev) { }
      @Override
        public void keyReleased(KeyEvent ev) { }
      @Override
        public void keyTyped(KeyEvent ev) {
        char c = ev.getKeyChar();
        if (outWriter != null) {
          try {
            if (c == '\u0004' || c == '\b') {
              outWriter.write(c);
              outWriter.flush();
            }
            if (c == '\u0005') {
              outWriter.flush();
              outWriter.close();
              outWriter = null;
            }
          } catch (IOException ex) {
            // ignore
          }
        }
      }
    };
    addKeyListener(keyListener);
  }

  public synchronized void clearAndSetText(String text)
  {
    dmyDocFilter.setMutable(true);
    setText(text);
    dmyDocFilter.setMutable(false);
  }

  public synchronized void appendText(String text)
  {
    Document doc = getDocument();
    dmyDocFilter.setMutable(true);
    try {
      doc.insertString(doc.getLength(), text, null);
      setCaretPosition(doc.getLength());
    } catch (BadLocationException ex) {
    // ignore
    }
    dmyDocFilter.setMutable(false);
  }

  public void handleProcess(Process proc, String code, boolean sflag)
  {
    runningProcess = proc;
    charCode = code;
    silentMode = sflag;
    readThr = new ReadOutThread(proc);
    terminateRdr = false;
    try {
      outWriter = new OutputStreamWriter(proc.getOutputStream(), charCode);
    } catch (UnsupportedEncodingException ex) {
      outWriter = new OutputStreamWriter(proc.getOutputStream());
    }
    runningRdr = true;
    readThr.start();
  }

  public void terminateRunningThread()
  {
    if (readThr != null) {
      if (readThr.isAlive() == true) {
        silentMode = true;
        terminateRdr = true;
      }
    }
    synchronized(swingIsReadyLock) {
      swingIsReady = true;
    }
    while (runningRdr) {
      try { Thread.sleep(0, 1000); } catch (InterruptedException ex) { /* ignore */ }
    }
    runningProcess = null;
    outWriter = null;
  }

  public void writeStringToRunningProcess(String text, boolean closeFlag)
  {
    // readThrが動いていなくともoutWriterが
    // 生きていれば入力文字列を与える
    if (outWriter != null) {
      try {
        outWriter.write(text, 0, text.length());
        if (closeFlag) {
          // 切断して
          outWriter.close();
          outWriter = null;
        } else {
          outWriter.flush();
        }
      } catch (IOException ex) {
        // ignore
      }
    }
  }

  //////////////////////
  //// inner classes
  //
  class ReadOutThread extends Thread {
    private static final int MAX_LENGTH = 1048576; // 1MB限度
    private static final int CBUFLEN = 256;
    private InputStreamReader rdr;
    private Process assocProc;
    private int length;

    public ReadOutThread(Process proc)
    {
      try {
        rdr = new InputStreamReader(proc.getInputStream(), charCode);
      } catch (UnsupportedEncodingException ex) {
        rdr = new InputStreamReader(proc.getInputStream());
      }
      assocProc = proc;
      length = 0;
    }

    public void run()
    {
      // 実行している凍結中プロセスから
      // 文字列を出力するまで待つ
      // 出力されたら表示する
      Document doc = getDocument();  // doc startfrom 0
      int c = 0;
      int tick = 1;
      char[] cbuf = new char[CBUFLEN];
      try {
        while (terminateRdr == false) {
          if (rdr.ready()) {
            // 反応があるので読み出して表示
            c = rdr.read(cbuf, 0, CBUFLEN);
            if (c <= 0) {
              // もう無いや..
              break;
            }
            if (length < MAX_LENGTH) {
              length += c;
              // EDTの処理が追い付くまで待つ
              synchronized(swingIsReadyLock) {
                swingIsReady = false;
              }
              invokeDummyEvent();
              tick = (tick / 2 > 0) ? (tick / 2) : 1;
              while (swingIsReady == false && terminateRdr == false) {
                sleep(tick);
                tick *= 2;
                if (tick > 160) { tick = 160; }
              }
              if (c == CBUFLEN) {
                appendText(String.valueOf(cbuf));
              } else {
                for (int i = 0; i < c; i++) {
                  appendText(String.valueOf(cbuf[i]));
                }
              }
            } else {
              appendText(ResourceBundle.getBundle("quavotia/TEBandle").getString("TOO MUCH OUTPUT"));
              break;
            }
          } else {
            // もう何もないかもしれない
            try {
              assocProc.exitValue();
              if (rdr.ready() == false) { break; }
            } catch (IllegalThreadStateException ex) {
              sleep(0, 1000);
            }
          }
        }
      } catch (IOException ex) {
        // ignore
      } catch (InterruptedException ex) {
        // ignore
      }
      // closing
      try {
        rdr.close();
        if (outWriter != null) { outWriter.close(); }
      } catch (IOException ex) {
        // ignore
      }
      outWriter = null;
      int code = -1;
      try {
        try {
          code = assocProc.exitValue();
        } catch (IllegalThreadStateException ex) {
          // kill process
          assocProc.destroy();
        }
        // create inform
        sleep(0,1000);
        if (silentMode == false) {
          if (code == 0) {
            appendText(ResourceBundle.getBundle("quavotia/TEBandle").getString("TERMINATED NORMALLY"));
          } else {
            appendText(
                ResourceBundle.getBundle("quavotia/TEBandle").getString("EXITED WITH CODE")
                + code + "\n");
          }
        }
      } catch (IllegalThreadStateException ex) {
        // ignore
      } catch (InterruptedException ex) {
        // ignore
      } finally {
        setCaretPosition(doc.getLength());
      }
      runningRdr = false;
    }
  }

  class DummyDocumentFilter extends DocumentFilter
  {
    boolean mutable = false;

    public synchronized void insertString(FilterBypass fb, int offset, String string, AttributeSet attr)
         throws BadLocationException
    {
      // 普通はだめ
      if (outWriter == null && mutable == false) {
        super.insertString(fb, offset, "", attr);
      } else {
        super.insertString(fb, offset, string, attr);
      }
    }

    public void replace(FilterBypass fb, int offset, int length, String string, AttributeSet attrs)
         throws BadLocationException
    {
      // 普通はだめ
      if (outWriter != null) {
        try {
          outWriter.write(string);
          outWriter.flush();
        } catch (IOException ex) {
          // ignore
        }
        super.replace(fb, offset, length, string, attrs);
      } else if (mutable) {
        super.replace(fb, offset, length, string, attrs);
      } else {
        super.replace(fb, offset, 0, "", attrs);
      }
    }

    public void remove(FilterBypass fb, int offset, int length)
         throws BadLocationException
    {
      // 普通はだめ
      if (outWriter == null && mutable == false) {
        super.remove(fb, offset, 0);
      } else {
        super.remove(fb, offset, length);
      }
    }

    public void setMutable(boolean flag)
    {
      mutable = flag;
    }
  }

  class ConsoleCaret extends DefaultCaret
  {
    protected synchronized void damage(Rectangle r)
    {
      if (r == null) {
        return;
      }
      x = r.x;
      y = r.y;
      height = r.height;
      if (width <= 0) {
        width = getComponent().getWidth();
      }
      repaint();
    }

    public void paint(Graphics g)
    {
      JTextComponent comp = getComponent();
      if (comp == null) {
        return;
      }

      int dot = getDot();
      Rectangle r = null;
      char dotChar;
      try {
        // キャレット位置でのモデル->ビュー変換実行
        r = comp.modelToView(dot);
        if (r == null) {
          return;
        }
        dotChar = comp.getText(dot, 1).charAt(0);
      } catch (BadLocationException e) {
        return;
      }

      if ((x != r.x) || (y != r.y)) {
        // cursor位置が変化した、
        repaint(); //古い位置を再表示し
        // calculate new bounds
        x = r.x;
        y = r.y;
        height = r.height;
      }

      if (dotChar == '\n') {
        if (isVisible()) {
          g.setColor(Color.RED);
          g.fillRect(r.x,r.y,width,r.height);
        }
        width = r.height / 2;
      } else if (dotChar == '\t') {
        try {
          Rectangle nextr = comp.modelToView(dot +1);
          if (r.y == nextr.y && r.x < nextr.x) {
            width = nextr.x - r.x;
            if (isVisible()) {
              g.setColor(Color.PINK);
              g.fillRect(r.x, r.y, width, r.height);  // タブ部分
            }
            return;  //次行の左端ならタブと思わず他のケースへ
          }
          dotChar = ' ';
        } catch (BadLocationException e) {
          dotChar = ' ';
        }
        width = g.getFontMetrics().charWidth(dotChar);
        if (isVisible()) {
          g.setColor(Color.RED);
          g.drawRect(r.x, r.y, width -1, r.height -1);
        }
      } else {
        width = g.getFontMetrics().charWidth(dotChar);
        if (isVisible()) {
          g.setColor(Color.RED);
          g.drawRect(r.x, r.y, width -1, r.height -1);
        }
      }
    }
  }

  class ConsoleEditorKit extends StyledEditorKit
  {
    public ViewFactory getViewFactory()
    {
      return new ConsoleViewFactory();
    }
  }

  class ConsoleViewFactory implements ViewFactory
  {
    public View create(Element elem)
    {
      String kind = elem.getName();
      if (kind != null) {
        if (kind.equals(AbstractDocument.ContentElementName)) {
          return new LabelView(elem);
        } else if (kind.equals(AbstractDocument.ParagraphElementName)) {
          return new ConsoleParagraphView(elem);
        } else if (kind.equals(AbstractDocument.SectionElementName)) {
          return new BoxView(elem, View.Y_AXIS);
        } else if (kind.equals(StyleConstants.ComponentElementName)) {
          return new ComponentView(elem);
        } else if (kind.equals(StyleConstants.IconElementName)) {
          return new IconView(elem);
        }
      }
      return new LabelView(elem);
    }
  }

  class ConsoleParagraphView extends ParagraphView
  {
    public ConsoleParagraphView(Element e)
    {
      super(e);
    }

    @Override
    public float nextTabStop(float x, int tabOffset) {
      TabSet tabs = getTabSet();
      if (tabs == null) {
        // a tab every TAB_WIDTH pixels.
        return getTabBase() +
             (((int) ((x - getTabBase()) / TAB_WIDTH) + 1) * TAB_WIDTH);
      }
      return super.nextTabStop(x, tabOffset);
    }
  }


  String charCode = "UTF-8";

  // inputted stream reader
  ReadOutThread readThr;

  // outputted stream writer
  OutputStreamWriter outWriter;

  // document filter
  DummyDocumentFilter dmyDocFilter;

  Process runningProcess = null;

  // parameter
  boolean silentMode;
  boolean terminateRdr;
  boolean runningRdr = false;

  // control
  private final Object swingIsReadyLock = new Object();
  boolean swingIsReady = false;

  // to communicate controller
  TEMainWindow controller = null;

  // tab width
  public int TAB_WIDTH = 36;

}
