/*
 * Builds the main window of a text editor that also compiles and runs the edited source through
 * external commands, showing their output in a console pane below the editor. Menu items and
 * buttons lead into a few shared routines: file reading and writing through a chooser in the
 * configured encoding, text tools that read the editor text and write their result into the
 * console, and process control through execCommandInConsolePane and killRunningProcess. Those two
 * hold the single current child process in runningProcess. Settings, window bounds and the last
 * directory live in a per-user Preferences node, and restorePreferences must run before
 * setMonospacedFont because the font choice depends on it. The flags workingFileIsSet,
 * startCompiling and compileWasDoneNormally are shared state that decide saving, the title, and
 * whether Run may start.
 */
package quavotia;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Scanner;
import java.util.StringTokenizer;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Frame with a button row on top and a split pane below it, holding the editor above the console.
 * The custom pane types TEEditorPane and TEConsolePane are reached through casts of the
 * Swing-typed fields declared at the end.
 */
public class TEMainWindow extends javax.swing.JFrame {

    /**
     * Creates new form TEMainWindow
     */

    public TEMainWindow() {
        // Components must exist before anything below runs, since setMonospacedFont and the
        // window-size restore act on the panes and the frame built here.
        initComponents();

        // These flags are Boolean objects, so they are set here before any handler can unbox them;
        // a null would throw at the first if that tests one.
        workingFileIsSet = false;
        contentIsSaved = false;

        compileWasDoneNormally = false;
        startCompiling = false;

        runningProcess = null;

        // Each tool dialog is built by its handler on first use and then reused, so it keeps its
        // last input between openings.
        filterDialog = null;
        replaceDialog = null;
        findDialog = null;
        feedbackDialog = null;
        execCommandDialog = null;
        sortDialog = null;
        countDialog = null;
        uniqDialog = null;
        trDialog = null;

        tfLauncher = null;
        turtleFieldAutoLaunch = false;
        turtleFieldPathName = "";

        // If the icon cannot be read, the IOException is ignored and the frame keeps its default
        // icon.
        try {
            java.awt.Image img 
              = javax.imageio.ImageIO.read(getClass().getResource("images/tedit-icon.png"));
            setIconImage(img);
        }
        catch(IOException ex) { }

        // prefs must be assigned before restorePreferences and restoreWindowLocationAndSize, which
        // both read from it.
        prefs = Preferences.userNodeForPackage(getClass());

        restorePreferences();
        restoreWindowLocationAndSize();
        
        // Runs after restorePreferences because it uses the preferredFontName and
        // preferredFontSize loaded there.
        setMonospacedFont();

        // Overrides the EXIT_ON_CLOSE set in initComponents, so closing the window goes through
        // exitMenuItemActionPerformed and can be cancelled at the save prompt.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);

       addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent e) {
                exitMenuItemActionPerformed(null);
            }
        });

       // Created last and handed this frame; execCompiledCommand uses it only while
       // turtleFieldAutoLaunch is true.
       tfLauncher = new TFLauncher(this);
    }

    /**
     * Builds and shows the window on the event dispatch thread, where Swing components are meant
     * to be created and touched.
     */
    public static void main(String args[]) {
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                new TEMainWindow().setVisible(true);
            }
        });
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Every component is created before any is configured, so the listener and layout code
        // below can refer to all of them.
        jMenu4 = new javax.swing.JMenu();
        jMenuItem1 = new javax.swing.JMenuItem();
        jPanel1 = new javax.swing.JPanel();
        compileButton = new javax.swing.JButton();
        runButton = new javax.swing.JButton();
        breakButton = new javax.swing.JButton();
        pwdButton = new javax.swing.JButton();
        filler1 = new javax.swing.Box.Filler(new java.awt.Dimension(100, 46), new java.awt.Dimension(100, 46), new java.awt.Dimension(100, 46));
        terminalSplitPane = new javax.swing.JSplitPane();
        jScrollPane1 = new javax.swing.JScrollPane();
        editPane = new TEEditorPane();
        jScrollPane3 = new javax.swing.JScrollPane();
        consolePane = new TEConsolePane();
        jMenuBar1 = new javax.swing.JMenuBar();
        jMenu1 = new javax.swing.JMenu();
        newMenuItem = new javax.swing.JMenuItem();
        openMenuItem = new javax.swing.JMenuItem();
        saveMenuItem = new javax.swing.JMenuItem();
        saveAsMenuItem = new javax.swing.JMenuItem();
        saveOutputsMenuItem = new javax.swing.JMenuItem();
        jSeparator1 = new javax.swing.JPopupMenu.Separator();
        exitMenuItem = new javax.swing.JMenuItem();
        jMenu2 = new javax.swing.JMenu();
        undoMenuItem = new javax.swing.JMenuItem();
        cutMenuItem = new javax.swing.JMenuItem();
        copyMenuItem = new javax.swing.JMenuItem();
        pasteMenuItem = new javax.swing.JMenuItem();
        jSeparator2 = new javax.swing.JPopupMenu.Separator();
        findMenuItem = new javax.swing.JMenuItem();
        findNextMenuItem = new javax.swing.JMenuItem();
        findPreviousMenuItem = new javax.swing.JMenuItem();
        filterMenu = new javax.swing.JMenu();
        regExFilterMenuItem = new javax.swing.JMenuItem();
        regExReplaceMenuItem = new javax.swing.JMenuItem();
        sortMenuItem = new javax.swing.JMenuItem();
        uniqMenuItem = new javax.swing.JMenuItem();
        countMenuItem = new javax.swing.JMenuItem();
        translationMenuItem = new javax.swing.JMenuItem();
        jSeparator6 = new javax.swing.JPopupMenu.Separator();
        execCommandMenuItem = new javax.swing.JMenuItem();
        jSeparator7 = new javax.swing.JPopupMenu.Separator();
        swapBuffersMenuItem1 = new javax.swing.JMenuItem();
        execExtCommandMenu = new javax.swing.JMenu();
        compileMenuItem = new javax.swing.JMenuItem();
        runMenuItem = new javax.swing.JMenuItem();
        breakMenuItem = new javax.swing.JMenuItem();
        jSeparator4 = new javax.swing.JPopupMenu.Separator();
        settingsMenuItem = new javax.swing.JMenuItem();
        jMenu5 = new javax.swing.JMenu();
        webHelpMenuItem = new javax.swing.JMenuItem();
        feedbackMenuItem = new javax.swing.JMenuItem();
        aboutMenuItem = new javax.swing.JMenuItem();

        jMenu4.setText("jMenu4");

        jMenuItem1.setText("jMenuItem1");

        // The constructor replaces this with DO_NOTHING_ON_CLOSE after this method returns.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("QuavoTia for ICL");
        setMinimumSize(new java.awt.Dimension(500, 300));

        // Visible labels come from the TEBandle resource bundle by key; a key missing from the
        // bundle makes getString throw MissingResourceException.
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("quavotia/TEBandle"); // NOI18N
        compileButton.setText(bundle.getString("COMPILE")); // NOI18N
        compileButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                compileButtonActionPerformed(evt);
            }
        });

        runButton.setText(bundle.getString("RUN")); // NOI18N
        runButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                runButtonActionPerformed(evt);
            }
        });

        breakButton.setText(bundle.getString("BREAK")); // NOI18N
        breakButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                breakButtonActionPerformed(evt);
            }
        });

        pwdButton.setText(bundle.getString("CURRENT DIRECTORY")); // NOI18N
        pwdButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                pwdButtonActionPerformed(evt);
            }
        });

        // Button row: compile, run and break sit on the left at fixed widths, followed by a fixed
        // filler, then a gap that grows with the window and pushes the directory button to the
        // right edge.
        org.jdesktop.layout.GroupLayout jPanel1Layout = new org.jdesktop.layout.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(compileButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 102, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(runButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 93, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(breakButton)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(filler1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 72, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(pwdButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 176, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Every button in the row is 46 pixels high and aligned to the bottom; compile, run and
        // break also share a baseline.
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel1Layout.createSequentialGroup()
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(pwdButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 46, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                        .add(compileButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 46, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(runButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 46, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(breakButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 46, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                    .add(filler1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        // Editor on top and console below, with the divider starting 300 pixels down.
        terminalSplitPane.setDividerLocation(300);
        terminalSplitPane.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);

        jScrollPane1.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

        // This font is temporary, because the constructor later calls setMonospacedFont, which
        // picks an installed family and the preferred size for both panes.
        editPane.setFont(new java.awt.Font("Monaco", java.awt.Font.PLAIN, 14)); // NOI18N
        jScrollPane1.setViewportView(editPane);

        terminalSplitPane.setTopComponent(jScrollPane1);

        consolePane.setFont(new java.awt.Font("Monaco", java.awt.Font.PLAIN, 12)); // NOI18N
        jScrollPane3.setViewportView(consolePane);

        terminalSplitPane.setBottomComponent(jScrollPane3);

        jMenu1.setText(bundle.getString("FILE")); // NOI18N

        newMenuItem.setText(bundle.getString("NEW")); // NOI18N
        newMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                newMenuItemActionPerformed(evt);
            }
        });
        jMenu1.add(newMenuItem);

        // Shortcuts are Ctrl+O, Ctrl+S, Ctrl+Z, Ctrl+X, Ctrl+C, Ctrl+V, Ctrl+F, Ctrl+G and
        // Shift+Ctrl+G in the file and edit menus, and Alt+1 to Alt+5 for compile, run, break,
        // exec command and swap buffers.
        openMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_O, java.awt.Event.CTRL_MASK));
        openMenuItem.setText(bundle.getString("OPEN")); // NOI18N
        openMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                openMenuItemActionPerformed(evt);
            }
        });
        jMenu1.add(openMenuItem);

        saveMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_S, java.awt.Event.CTRL_MASK));
        saveMenuItem.setText(bundle.getString("SAVE")); // NOI18N
        saveMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                saveMenuItemActionPerformed(evt);
            }
        });
        jMenu1.add(saveMenuItem);

        saveAsMenuItem.setText(bundle.getString("SAVE AS...")); // NOI18N
        saveAsMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                saveAsMenuItemActionPerformed(evt);
            }
        });
        jMenu1.add(saveAsMenuItem);

        saveOutputsMenuItem.setText(bundle.getString("SAVE OUTPUTS")); // NOI18N
        saveOutputsMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                saveOutputsMenuItemActionPerformed(evt);
            }
        });
        jMenu1.add(saveOutputsMenuItem);
        jMenu1.add(jSeparator1);

        exitMenuItem.setText(bundle.getString("EXIT")); // NOI18N
        exitMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                exitMenuItemActionPerformed(evt);
            }
        });
        jMenu1.add(exitMenuItem);

        jMenuBar1.add(jMenu1);

        jMenu2.setText(bundle.getString("EDIT")); // NOI18N

        undoMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_Z, java.awt.Event.CTRL_MASK));
        undoMenuItem.setText(bundle.getString("UNDO")); // NOI18N
        undoMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                undoMenuItemActionPerformed(evt);
            }
        });
        jMenu2.add(undoMenuItem);

        cutMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_X, java.awt.Event.CTRL_MASK));
        cutMenuItem.setText(bundle.getString("CUT")); // NOI18N
        cutMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cutMenuItemActionPerformed(evt);
            }
        });
        jMenu2.add(cutMenuItem);

        copyMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_C, java.awt.Event.CTRL_MASK));
        copyMenuItem.setText(bundle.getString("COPY")); // NOI18N
        copyMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                copyMenuItemActionPerformed(evt);
            }
        });
        jMenu2.add(copyMenuItem);

        pasteMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_V, java.awt.Event.CTRL_MASK));
        pasteMenuItem.setText(bundle.getString("PASTE")); // NOI18N
        pasteMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                pasteMenuItemActionPerformed(evt);
            }
        });
        jMenu2.add(pasteMenuItem);
        jMenu2.add(jSeparator2);

        findMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F, java.awt.Event.CTRL_MASK));
        findMenuItem.setText(bundle.getString("FIND")); // NOI18N
        findMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                findMenuItemActionPerformed(evt);
            }
        });
        jMenu2.add(findMenuItem);

        findNextMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_G, java.awt.Event.CTRL_MASK));
        findNextMenuItem.setText(bundle.getString("FIND NEXT")); // NOI18N
        findNextMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                findNextMenuItemActionPerformed(evt);
            }
        });
        jMenu2.add(findNextMenuItem);

        findPreviousMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_G, java.awt.event.KeyEvent.SHIFT_MASK | java.awt.Event.CTRL_MASK));
        findPreviousMenuItem.setText(bundle.getString("FIND PREVIOUS")); // NOI18N
        findPreviousMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                findPreviousMenuItemActionPerformed(evt);
            }
        });
        jMenu2.add(findPreviousMenuItem);

        jMenuBar1.add(jMenu2);

        filterMenu.setText(bundle.getString("FILTER")); // NOI18N

        regExFilterMenuItem.setText(bundle.getString("REGEX FILTER")); // NOI18N
        regExFilterMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                regExFilterMenuItemActionPerformed(evt);
            }
        });
        filterMenu.add(regExFilterMenuItem);

        regExReplaceMenuItem.setText(bundle.getString("REPLACE")); // NOI18N
        regExReplaceMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                regExReplaceMenuItemActionPerformed(evt);
            }
        });
        filterMenu.add(regExReplaceMenuItem);

        // These four labels are literal strings, not bundle lookups, so they read the same in
        // every locale.
        sortMenuItem.setText("Sort");
        sortMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                sortMenuItemActionPerformed(evt);
            }
        });
        filterMenu.add(sortMenuItem);

        uniqMenuItem.setText("Uniq");
        uniqMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                uniqMenuItemActionPerformed(evt);
            }
        });
        filterMenu.add(uniqMenuItem);

        countMenuItem.setText("Count");
        countMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                countMenuItemActionPerformed(evt);
            }
        });
        filterMenu.add(countMenuItem);

        translationMenuItem.setText("Tr");
        translationMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                translationMenuItemActionPerformed(evt);
            }
        });
        filterMenu.add(translationMenuItem);
        filterMenu.add(jSeparator6);

        execCommandMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_4, java.awt.Event.ALT_MASK));
        execCommandMenuItem.setText(bundle.getString("EXEC COMMAND")); // NOI18N
        execCommandMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                execCommandMenuItemActionPerformed(evt);
            }
        });
        filterMenu.add(execCommandMenuItem);
        filterMenu.add(jSeparator7);

        swapBuffersMenuItem1.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_5, java.awt.Event.ALT_MASK));
        swapBuffersMenuItem1.setText(bundle.getString("SWAP BUFFERS")); // NOI18N
        swapBuffersMenuItem1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                swapBuffersMenuItem1ActionPerformed(evt);
            }
        });
        filterMenu.add(swapBuffersMenuItem1);

        jMenuBar1.add(filterMenu);

        // The run menu title uses the same RUN key as its run item and the run button.
        execExtCommandMenu.setText(bundle.getString("RUN")); // NOI18N

        compileMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_1, java.awt.Event.ALT_MASK));
        compileMenuItem.setText(bundle.getString("CHECK & COMPILE")); // NOI18N
        compileMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                compileMenuItemActionPerformed(evt);
            }
        });
        execExtCommandMenu.add(compileMenuItem);

        runMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_2, java.awt.Event.ALT_MASK));
        runMenuItem.setText(bundle.getString("RUN")); // NOI18N
        runMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                runMenuItemActionPerformed(evt);
            }
        });
        execExtCommandMenu.add(runMenuItem);

        breakMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_3, java.awt.Event.ALT_MASK));
        breakMenuItem.setText(bundle.getString("BREAK")); // NOI18N
        breakMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                breakMenuItemActionPerformed(evt);
            }
        });
        execExtCommandMenu.add(breakMenuItem);
        execExtCommandMenu.add(jSeparator4);

        settingsMenuItem.setText(bundle.getString("SETTINGS")); // NOI18N
        settingsMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                settingsMenuItemActionPerformed(evt);
            }
        });
        execExtCommandMenu.add(settingsMenuItem);

        jMenuBar1.add(execExtCommandMenu);

        jMenu5.setText(bundle.getString("HELP")); // NOI18N

        webHelpMenuItem.setText(bundle.getString("OPEN WEB PAGE")); // NOI18N
        webHelpMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                webHelpMenuItemActionPerformed(evt);
            }
        });
        jMenu5.add(webHelpMenuItem);

        feedbackMenuItem.setText(bundle.getString("FEEDBACK")); // NOI18N
        feedbackMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                feedbackMenuItemActionPerformed(evt);
            }
        });
        jMenu5.add(feedbackMenuItem);

        aboutMenuItem.setText(bundle.getString("ABOUT QUAVOTIA...")); // NOI18N
        aboutMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                aboutMenuItemActionPerformed(evt);
            }
        });
        jMenu5.add(aboutMenuItem);

        jMenuBar1.add(jMenu5);

        setJMenuBar(jMenuBar1);

        // The button row keeps its preferred height, while the split pane takes all the remaining
        // height and the full width.
        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(terminalSplitPane, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(jPanel1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(terminalSplitPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 404, Short.MAX_VALUE))
        );

        // pack sizes the frame from the preferred sizes; restoreWindowLocationAndSize later
        // replaces that size with the stored one.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Clears the editor once the save prompt allows it. workingFile itself keeps its old value, so
     * choosers still open in its directory and commands still see it through %f, %d and %b.
     */
    private void newMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_newMenuItemActionPerformed

        if (confirmToSaveDialogue() == 0) {
            return;
        }

        editPane.selectAll();
        // The clearing is an edit through the document; resetting the undo manager right after it
        // keeps this deletion and older edits from being undone back into the new buffer.
        editPane.replaceSelection("");
        ((TEEditorPane)editPane).resetUndoManager();
        workingFileIsSet = false;
        contentIsSaved = false;
        setWindowTitle();
    }//GEN-LAST:event_newMenuItemActionPerformed

    /**
     * Shared by the Exit item and the window-close listener; cancelling the save prompt keeps the
     * application running.
     */
    private void exitMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_exitMenuItemActionPerformed

        if (confirmToSaveDialogue() == 0) {
            return;
        }

        if (workingFile != null) {
            // The directory is stored so initialDirectoryToOpen can start the next session's
            // choosers there.
            prefs.put("WORKING_DIR", workingFile.getParent());
        }
        saveWindowLocationAndSize();
        // A running child is destroyed before the JVM exits; with false the console also gets the
        // interrupted notice.
        killRunningProcess(false);

        System.exit(0);
    }//GEN-LAST:event_exitMenuItemActionPerformed

    /**
     * Reads plain text from the system clipboard and hands it to the editor; if the clipboard
     * holds no text or cannot be read, nothing is pasted.
     */
    private void pasteMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_pasteMenuItemActionPerformed

        Toolkit kit = Toolkit.getDefaultToolkit();
        Clipboard cb = kit.getSystemClipboard();
        String str;

        try {
            str = (String)(cb.getData(DataFlavor.stringFlavor));
        }
        catch (UnsupportedFlavorException e) { return; }
        catch (IOException e) { return; }

        ((TEEditorPane)editPane).pasteString(str);
    }//GEN-LAST:event_pasteMenuItemActionPerformed

    private void compileMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_compileMenuItemActionPerformed
        compileWorkingFile();
    }//GEN-LAST:event_compileMenuItemActionPerformed

    /**
     * Replaces the editor content with a chosen file decoded in charCode. The save prompt comes
     * first, so unsaved edits are not dropped without asking.
     */
    private void openMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_openMenuItemActionPerformed

        if (confirmToSaveDialogue() == 0) {
            return;
        }

        JFileChooser fileChooser = new JFileChooser(initialDirectoryToOpen());
        // Two filters are added next to the chooser's default accept-all filter, one for
        // source-code extensions and one for text and markup extensions.
        FileNameExtensionFilter filter1 = new FileNameExtensionFilter(ResourceBundle.getBundle("quavotia/TEBandle").getString("PROGRAMMING"), "c", "cpp", "java", "rb", "py", "js", "php", "pl", "bas", "lua", "scala", "clj", "groovy");
        FileNameExtensionFilter filter2 = new FileNameExtensionFilter(ResourceBundle.getBundle("quavotia/TEBandle").getString("WRITING"), "txt", "tex", "htm", "html");

        fileChooser.addChoosableFileFilter(filter2);
        fileChooser.addChoosableFileFilter(filter1);

        if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {

            File file = fileChooser.getSelectedFile();
            StringBuilder stringBuilder = new StringBuilder();

            try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), charCode))) {

                // Each readLine drops the line terminator and a newline is added back, so CRLF and
                // LF files both load with LF only and the loaded text always ends with a newline.
                // Example: a CRLF b loads as a LF b LF.
                while (reader.ready()) {
                    stringBuilder.append(reader.readLine() + "\n");
                }
                editPane.setText(stringBuilder.toString());
                // The working file changes only once the file has been read.
                workingFile = file;
                workingFileIsSet = true;
                contentIsSaved = false;
                ((TEEditorPane)editPane).contentIsSaved();
            }
            catch(IOException ioe) {
                ((TEConsolePane)consolePane).clearAndSetText("Error: cannot open " + file.getName());
            }
        }
        // Runs on every path, including a cancelled chooser or a read error, so the title always
        // matches workingFileIsSet.
        setWindowTitle();
    }//GEN-LAST:event_openMenuItemActionPerformed

    /**
     * Writes the editor text in charCode to a newly chosen file, which becomes the working file. A
     * name with a space, or an existing file the user declines to overwrite, ends the method
     * without writing.
     */
    private void saveAsMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_saveAsMenuItemActionPerformed

        JFileChooser fileChooser = new JFileChooser(initialDirectoryToOpen());

        if(fileChooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
            File file = fileChooser.getSelectedFile();
            if (!isFileNameOK(file.getName())) { return; }
            if (file.exists() && !canOverwriteFile(file.getName())) { return; }
            workingFile = file;
            workingFileIsSet = true;

            try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(workingFile), charCode))) {
                writer.write(editPane.getText());
                writer.close();
                workingFile = fileChooser.getSelectedFile();
                contentIsSaved = true;
                ((TEEditorPane)editPane).contentIsSaved();
            }
            catch(IOException ioe) {
                ((TEConsolePane)consolePane).clearAndSetText("Error: cannot save data to " + workingFile.getName() + "\n");
            }
        }
        setWindowTitle();
    }//GEN-LAST:event_saveAsMenuItemActionPerformed

    /**
     * The find dialog is created once and reused; find next and previous work only after
     * findString has recorded a hit.
     */
    private void findMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_findMenuItemActionPerformed
        if (findDialog == null) {
            findDialog = new TEFindDialog(this, true);
        }
        findDialog.setVisible(true);
    }//GEN-LAST:event_findMenuItemActionPerformed

    /**
     * Writes to the current working file, asking for one first when none is set. The chosen file
     * is assigned to workingFile before the name and overwrite checks; if a check fails,
     * workingFileIsSet stays false, so the next save asks again.
     */
    private void saveMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_saveMenuItemActionPerformed

        if(!workingFileIsSet) {
            JFileChooser fileChooser = new JFileChooser(initialDirectoryToOpen());
            if (fileChooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
                return;
            }
            workingFile = fileChooser.getSelectedFile();

            if (!isFileNameOK(workingFile.getName())) { return; }
            if (workingFile.exists() && !canOverwriteFile(workingFile.getName())) { return; }

            workingFileIsSet = true;
            setWindowTitle();
        }

        // The file is truncated and rewritten in charCode; on success the editor is marked saved,
        // which is how confirmToSaveDialogue learns that the save went through.
        try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(workingFile), charCode))) {
            writer.write(editPane.getText());
            writer.close();
            contentIsSaved = true;
            ((TEEditorPane)editPane).contentIsSaved();

        }
        catch(IOException ioe) {
            ((TEConsolePane)consolePane).clearAndSetText("Error: cannot save file\n");
        }
        setWindowTitle();
    }//GEN-LAST:event_saveMenuItemActionPerformed

    /**
     * Cut acts on the editor only; console text can be copied but not cut from this menu.
     */
    private void cutMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cutMenuItemActionPerformed
        editPane.cut();
    }//GEN-LAST:event_cutMenuItemActionPerformed

    /**
     * Copies from whichever pane was focused more recently, comparing the lastFocusedTime each
     * pane records; on a tie the console is used.
     */
    private void copyMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_copyMenuItemActionPerformed
        if (((TEEditorPane)editPane).lastFocusedTime > ((TEConsolePane)consolePane).lastFocusedTime) {
           editPane.copy();
        }
        else {
            consolePane.copy();
        }
    }//GEN-LAST:event_copyMenuItemActionPerformed

    private void undoMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_undoMenuItemActionPerformed
        ((TEEditorPane)editPane).undo();
    }//GEN-LAST:event_undoMenuItemActionPerformed

    /**
     * A fresh settings dialog is built on each call and loaded with the current value of every
     * setting it shows.
     */
    private void settingsMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_settingsMenuItemActionPerformed
        TESettingDialog setting = new TESettingDialog(this, true);

        setting.setCompileCommandTextField(compileCommand);
        setting.setExecCommandTextField(execCommand);
        setting.setExecPathTextField(execPath);
        setting.setCharCodeRadioButton(charCode);
        setting.setPreferredFontName(preferredFontName);
        setting.setPreferredFontSize(preferredFontSize);
        setting.setTurtleFieldPathName(turtleFieldPathName);
        setting.setTurtleFieldAutoLaunch(turtleFieldAutoLaunch);
        setting.setVisible(true);
    }//GEN-LAST:event_settingsMenuItemActionPerformed

    /**
     * The button and the menu item share one path, so both run the same save check and compile.
     */
    private void compileButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_compileButtonActionPerformed
        compileMenuItemActionPerformed(null);
    }//GEN-LAST:event_compileButtonActionPerformed

    /**
     * execCompiledCommand decides from the last compile whether the program may run.
     */
    private void runMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_runMenuItemActionPerformed
        execCompiledCommand();
    }//GEN-LAST:event_runMenuItemActionPerformed

    private void runButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_runButtonActionPerformed
        runMenuItemActionPerformed(null);
    }//GEN-LAST:event_runButtonActionPerformed

    /**
     * Stops the current child process, if any, and prints the interrupted notice in the console.
     */
    private void breakButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_breakButtonActionPerformed
        killRunningProcess(false);
    }//GEN-LAST:event_breakButtonActionPerformed

    private void findNextMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_findNextMenuItemActionPerformed
        findNextString();
    }//GEN-LAST:event_findNextMenuItemActionPerformed

    /**
     * The directory listing is built from workingFile, so it is refused with a warning until a
     * file has been opened or saved.
     */
    private void pwdButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_pwdButtonActionPerformed
        if(!workingFileIsSet) {
            JOptionPane.showMessageDialog(this,
                                          ResourceBundle.getBundle("quavotia/TEBandle").getString("FILE IS NOT OPENED."),
                                          ResourceBundle.getBundle("quavotia/TEBandle").getString("WARNING"),
                                          JOptionPane.WARNING_MESSAGE);
            return;
        }
        TEDirListDialog dirList = new TEDirListDialog(this, true, workingFile);
        dirList.setVisible(true);
    }//GEN-LAST:event_pwdButtonActionPerformed

    private void aboutMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_aboutMenuItemActionPerformed
        TEAboutDialog about = new TEAboutDialog(this, true);
        about.setVisible(true);
    }//GEN-LAST:event_aboutMenuItemActionPerformed

    /**
     * A new help dialog is built on each call instead of being cached like the tool dialogs.
     */
    private void webHelpMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_webHelpMenuItemActionPerformed
        TEHelpDialog help = new TEHelpDialog(this, false);
        help.setVisible(true);

    }//GEN-LAST:event_webHelpMenuItemActionPerformed

    /**
     * Saves the console text, not the editor text, to a chosen file in charCode; unlike the editor
     * saves it changes neither workingFile nor the title.
     */
    private void saveOutputsMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_saveOutputsMenuItemActionPerformed
        JFileChooser fileChooser = new JFileChooser(initialDirectoryToOpen());

        if(fileChooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
            File outputFile = fileChooser.getSelectedFile();
            if (!isFileNameOK(outputFile.getName())) { return; }
            if (outputFile.exists() && !canOverwriteFile(outputFile.getName())) { return; }

            try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outputFile), charCode))) {
                writer.write(consolePane.getText());
                writer.close();
            }
            catch(IOException ioe) {
                // The error is shown in a dialog rather than the console, so the console text that
                // was being saved is left as it was.
                JOptionPane.showMessageDialog(this,
                                              "Error: cannot save outputs to " + outputFile.getName(),
                                              ResourceBundle.getBundle("quavotia/TEBandle").getString("WARNING"),
                                              JOptionPane.WARNING_MESSAGE);
            }
        }
    }//GEN-LAST:event_saveOutputsMenuItemActionPerformed

    /**
     * The dialog is reused, but its nickname, passcode and channel are refreshed from the fields
     * on every opening. It is shown only when openListenerSocket reports success; otherwise
     * nothing appears.
     */
    private void feedbackMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_feedbackMenuItemActionPerformed

        if (feedbackDialog == null) {
            feedbackDialog = new TEResponseDialog(this, false);
        }

        feedbackDialog.setNicknamePasscodeAndChannel(nicknameForFeedback, passcodeForFeedback, channelForFeedback);
        if(feedbackDialog.openListenerSocket()) {
            feedbackDialog.startListener();
            feedbackDialog.setVisible(true);
        }
    }//GEN-LAST:event_feedbackMenuItemActionPerformed

    private void breakMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_breakMenuItemActionPerformed
        breakButtonActionPerformed(null);
    }//GEN-LAST:event_breakMenuItemActionPerformed

    /**
     * Filter, replace, sort, uniq, count, tr and exec command all follow this pattern: the dialog
     * is created on first use and reused afterwards.
     */
    private void regExFilterMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_regExFilterMenuItemActionPerformed
         if (filterDialog == null) {
             filterDialog = new TEFilterDialog(this, false);
         }
         filterDialog.setVisible(true);
    }//GEN-LAST:event_regExFilterMenuItemActionPerformed

    private void regExReplaceMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_regExReplaceMenuItemActionPerformed
        if (replaceDialog == null) {
            replaceDialog = new TEReplaceDialog(this, false);
        }
        replaceDialog.setVisible(true);
    }//GEN-LAST:event_regExReplaceMenuItemActionPerformed

    private void sortMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_sortMenuItemActionPerformed
        if (sortDialog == null) {
            sortDialog = new TESortDialog(this, false);
        }
        sortDialog.setVisible(true);
    }//GEN-LAST:event_sortMenuItemActionPerformed

    private void uniqMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_uniqMenuItemActionPerformed
        if (uniqDialog == null) {
            uniqDialog = new TEUniqDialog(this, false);
        }
        uniqDialog.setVisible(true);
    }//GEN-LAST:event_uniqMenuItemActionPerformed

    private void countMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_countMenuItemActionPerformed
        if (countDialog == null) {
            countDialog = new TECountDialog(this, false);
        }
        countDialog.setVisible(true);
    }//GEN-LAST:event_countMenuItemActionPerformed

    private void translationMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_translationMenuItemActionPerformed
        if (trDialog == null) {
            trDialog = new TETrDialog(this, false);
        }
        trDialog.setVisible(true);
    }//GEN-LAST:event_translationMenuItemActionPerformed

    private void execCommandMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_execCommandMenuItemActionPerformed
        if (execCommandDialog == null) {
            execCommandDialog = new TEExecCommandDialog(this, false);
        }
        execCommandDialog.setVisible(true);
    }//GEN-LAST:event_execCommandMenuItemActionPerformed

    /**
     * Exchanges the two buffers. The editor text is copied out first because setText replaces it,
     * and then it is placed in the console.
     */
    private void swapBuffersMenuItem1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_swapBuffersMenuItem1ActionPerformed
         String buffer;

         buffer = editPane.getText();
         editPane.selectAll();
         editPane.setText(consolePane.getText());

         ((TEConsolePane)consolePane).clearAndSetText(buffer);
    }//GEN-LAST:event_swapBuffersMenuItem1ActionPerformed

    private void findPreviousMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_findPreviousMenuItemActionPerformed
        findPreviousString();
    }//GEN-LAST:event_findPreviousMenuItemActionPerformed

    /**
     * Shows the working file's name only while workingFileIsSet is true, so a new buffer drops the
     * name even though workingFile still holds it.
     */
    private void setWindowTitle()
    {
        if (workingFileIsSet) {
            setTitle("QuavoTia for ICL: " + workingFile.getName());
        }
        else {
            setTitle("QuavoTia for ICL");
        }
    }

    // returns 0 when the user cancels, 1 otherwise
    private int confirmToSaveDialogue()
    {
        // Asks only when the editor reports changes. Cancel or closing the prompt returns 0 and the
        // caller must abort. Yes saves first, and a save that is cancelled or fails returns 0 too.
        // No proceeds without saving.
        if ( ((TEEditorPane)editPane).isContentModified() ) {
            int rc = JOptionPane.showConfirmDialog(new JPanel(), ResourceBundle.getBundle("quavotia/TEBandle").getString("DO YOU WANT TO SAVE THE CHANGES YOU MADE ?"));
            if (rc == JOptionPane.YES_OPTION) {
                saveMenuItemActionPerformed(null);
                if (((TEEditorPane)editPane).isContentModified()) { return 0; }
            }
            else if (rc == JOptionPane.CANCEL_OPTION || rc == JOptionPane.CLOSED_OPTION) {
                return 0;
            }
        }
        return 1;
    }

    /**
     * Picks the chooser's starting directory: the working file's directory when there is a working
     * file, otherwise the stored WORKING_DIR if it still exists, otherwise null, which makes
     * JFileChooser open the user's default directory.
     */
    public String initialDirectoryToOpen()
    {
        if (workingFile == null) {
            String lastWorkingDir = prefs.get("WORKING_DIR", "");
            if (lastWorkingDir.length() > 0) {
                File workingDir = new File(lastWorkingDir);

                if (workingDir.exists()) {
                    try {
                        String path = workingDir.getCanonicalPath();
                        // The regex matches one backslash and the replacement writes two, so every
                        // backslash is doubled. Example: C:\work becomes C:\\work.
                        return path.replaceAll("\\\\", "\\\\\\\\");
                    }
                    catch (java.io.IOException ex) {
                        return null;
                    }
                }
                else {
                    return null;
                }
            }
            else {
                return null;
            }
        }
        else {
            // No existence check on this branch: the working file's directory is returned as it
            // is, with backslashes doubled the same way.
            String path = workingFile.getParent();
            return path.replaceAll("\\\\", "\\\\\\\\");
        }
    }

    /**
     * Rejects names that hold an ASCII space or the ideographic space U+3000, after showing a
     * warning; tabs and other whitespace pass. Example: my prog.c is refused, my_prog.c is
     * accepted.
     */
    public boolean isFileNameOK(String fn)
    {
        if (fn.contains(" ") || fn.contains("\u3000")) {
             JOptionPane.showMessageDialog(this,
                                           ResourceBundle.getBundle("quavotia/TEBandle").getString("FILE NAME") + " \"" + fn + "\" " + ResourceBundle.getBundle("quavotia/TEBandle").getString("CONTAINS WHITE SPACE"),
                                           ResourceBundle.getBundle("quavotia/TEBandle").getString("WARNING"),
                                           JOptionPane.WARNING_MESSAGE);
             return false;
        }
        return true;
    }

    /**
     * Asks with OK and Cancel buttons. JOptionPane.YES_OPTION and OK_OPTION share the value 0, so
     * the YES test below is true exactly when OK is chosen; closing the dialog counts as a
     * refusal.
     */
    public boolean canOverwriteFile(String fn)
    {
         int rc = JOptionPane.showConfirmDialog(this,
                                                ResourceBundle.getBundle("quavotia/TEBandle").getString("FILE") + " \"" + fn + "\" " + ResourceBundle.getBundle("quavotia/TEBandle").getString("EXIST. DO YOU WANT TO OVERWRITE IT ?"),
                                                ResourceBundle.getBundle("quavotia/TEBandle").getString("WARNING"),
                                                JOptionPane.OK_CANCEL_OPTION,
                                                JOptionPane.WARNING_MESSAGE);
         if (rc == JOptionPane.YES_OPTION) {
             return true;
         }
         else {
             return false;
         }
    }

    /**
     * Starts a new search in the editor. foundString is cleared first and set only on a hit, so
     * find next and find previous stay inactive after a failed search.
     */
    public void findString(String str, boolean ignoreCase)
    {
        foundString = null;
        if (!((TEEditorPane)editPane).findString(str, ignoreCase)) {
            JOptionPane.showMessageDialog(this, "\"" + str + "\"" + ResourceBundle.getBundle("quavotia/TEBandle").getString("NOT FOUND"), ResourceBundle.getBundle("quavotia/TEBandle").getString("MESSAGE"), JOptionPane.INFORMATION_MESSAGE);
        }
        else {
            foundString = str;
        }
    }

    /**
     * Does nothing until a search has succeeded; after that the editor steps back to the previous
     * hit of its remembered search, and a miss is reported in a message.
     */
    public void findPreviousString()
    {
        if (foundString != null) {
            if (!((TEEditorPane)editPane).findPreviousString()) {
                JOptionPane.showMessageDialog(this, "\"" + foundString + "\" not found.",  ResourceBundle.getBundle("quavotia/TEBandle").getString("MESSAGE"), JOptionPane.INFORMATION_MESSAGE);
            }
        }
    }

    /**
     * Same as findPreviousString, but the editor steps forward to the next hit.
     */
    public void findNextString()
    {
        if (foundString != null) {
            if (!((TEEditorPane)editPane).findNextString()) {
                JOptionPane.showMessageDialog(this, "\"" + foundString + "\" not found.", ResourceBundle.getBundle("quavotia/TEBandle").getString("MESSAGE"), JOptionPane.INFORMATION_MESSAGE);
            }
        }
    }

    /**
     * The defaults put a 570 by 600 window at 10,10 on the first run, before any bounds have been
     * stored.
     */
    private void restoreWindowLocationAndSize()
    {
        int x = prefs.getInt("WIN_LOC_X", 10);
        int y = prefs.getInt("WIN_LOC_Y", 10);
        int width = prefs.getInt("WIN_WIDTH", 570);
        int height = prefs.getInt("WIN_HEIGHT", 600);

        setLocation(x, y);
        setSize(width, height);
    }

    /**
     * Called only from exitMenuItemActionPerformed; unlike savePreferences it does not call flush
     * itself.
     */
    private void saveWindowLocationAndSize()
    {
        Rectangle fbound = getBounds();

        prefs.putInt("WIN_LOC_X", fbound.x);
        prefs.putInt("WIN_LOC_Y", fbound.y);
        prefs.putInt("WIN_WIDTH", fbound.width);
        prefs.putInt("WIN_HEIGHT", fbound.height);
    }

    /**
     * Writes every setting held in fields to the preferences node and flushes it. The font size is
     * stored as text and the auto-launch flag as YES or NO, the forms restorePreferences parses
     * back.
     */
    public void savePreferences()
    {
        prefs.put ("COMPILE_COMMAND", compileCommand);
        prefs.put("EXEC_COMMAND", execCommand);
        prefs.put("EXEC_PATH", execPath);
        prefs.put("HELP_URI", helpURI);
        prefs.put("CHAR_CODE", charCode);
        prefs.put("PREFERRED_FONT_NAME", preferredFontName);
        prefs.put("PREFERRED_FONT_SIZE", String.valueOf(preferredFontSize));

        prefs.put("TF_PATH_NAME", turtleFieldPathName);
        if (turtleFieldAutoLaunch) {
             prefs.put("TF_AUTO_LAUNCH", "YES");
        }
        else {
             prefs.put("TF_AUTO_LAUNCH", "NO");
        }

        // A failed flush is ignored; the values remain in the in-memory node.
        try { prefs.flush(); }
        catch(BackingStoreException e) { }
    }

    /**
     * Loads the settings, with operating-system defaults for anything not yet stored. A stored
     * value always wins over the defaults chosen below.
     */
    public void restorePreferences()
    {
        helpURI = prefs.get("HELP_URI", "http://docs.example/tedit/help/index.html");
        // Integer.valueOf throws NumberFormatException if the stored size or channel is not an
        // integer, and that would stop the constructor.
        preferredFontSize = Integer.valueOf(prefs.get("PREFERRED_FONT_SIZE", "14"));
        passcodeForFeedback = prefs.get("PASSCODE", "");
        nicknameForFeedback = prefs.get("NICKNAME", "UNNAMED");
        channelForFeedback = Integer.valueOf(prefs.get("CHANNEL", "0"));

        String osname = System.getProperty("os.name");

        // Any os.name containing Windows gets the first set of defaults, and every other system
        // gets the second.
        if (osname.indexOf("Windows") >= 0) {
            compileCommand = prefs.get("COMPILE_COMMAND", "C:\\borland\\bcc55\\Bin\\bcc32 %f -lm -lws2_32");
            // Placeholders are expanded per token by parseCommandLine. Example: with working file
            // C:\w\p.c, %d\%b.exe becomes C:\w\p.exe; the leading space disappears when the line
            // is split on spaces.
            execCommand = prefs.get("EXEC_COMMAND", " %d\\%b.exe");
            execPath = prefs.get("EXEC_PATH", " C:\\borland\\bcc55\\Bin");
            charCode = prefs.get("CHAR_CODE", "Shift_JIS");
            preferredFontName = prefs.get("PREFERRED_FONT_NAME", "MSゴシック");

            turtleFieldPathName = prefs.get("TF_PATH_NAME", "c:\\Program Files\\cite\\tfield-win.exe");
        }
        else {
            // Example: with working file /home/u/p.c, cc %f -lm runs cc p.c -lm, and it works
            // because the process starts in /home/u, the file's directory.
            compileCommand = prefs.get("COMPILE_COMMAND", "cc %f -lm");
            execCommand = prefs.get("EXEC_COMMAND", "/opt/cite/bin/run ./a.out");
            execPath = prefs.get("EXEC_PATH", "/opt/cite/bin");
            charCode = prefs.get("CHAR_CODE", "UTF-8");
            preferredFontName = prefs.get("PREFERRED_FONT_NAME", "さざなみゴシック");

            turtleFieldPathName = prefs.get("TF_PATH_NAME", "/opt/cite/bin/tfield-linux");
        }

        String launchMode = prefs.get("TF_AUTO_LAUNCH", "NO");
        // Only the exact text YES turns auto launch on; any other stored value means off.
        if (launchMode.equals("YES")) {
             turtleFieldAutoLaunch = true;
        }
        else {
             turtleFieldAutoLaunch = false;
        }
    }

    /**
     * These setters change fields only; nothing is persisted until savePreferences runs.
     */
    public void setCompileCommand(String s) { compileCommand = s; }

    public void setExecCommand(String s) { execCommand = s; }

    public void setExecPath(String s) { execPath = s; }

    public void setHelpURI(String s) { helpURI = s; }

    public void setCharCode(String s) { charCode = s; }

    /**
     * Rebuilds the pane fonts only when the name or the size changes. Example: calling again with
     * the current name and size does nothing.
     */
    public void setPreferredFont(String name, int size) {
        if (!(name.equals(preferredFontName) && (size==preferredFontSize))) {
            preferredFontName = name;
            preferredFontSize = size;
            setMonospacedFont();
        }
    }

    /**
     * Takes effect on the next run through execCompiledCommand, which reads both fields.
     */
    public void setTurtleField(String path, boolean mode) {
        turtleFieldPathName = path;
        turtleFieldAutoLaunch = mode;
    }

    /**
     * Strips the last extension. Examples: prog.c gives prog and a.b.c gives a.b, while Makefile
     * and .profile come back unchanged because there is no dot or only a leading dot.
     */
    public String baseFileName(String s) {
        int pos = s.lastIndexOf('.');

        if (pos == -1) return s;
        if (pos == 0)  return s;

        return s.substring(0, pos);
    }

    /**
     * Unlike the other setters, this persists the three values and flushes at once; a flush
     * failure is ignored.
     */
    public void setNicknamePasscodeAndChannel(String nickname, String passcode, int channel) {

        nicknameForFeedback = nickname;
        passcodeForFeedback = passcode;
        channelForFeedback = channel;

        prefs.put("NICKNAME", nickname);
        prefs.put("PASSCODE", passcode);
        prefs.put("CHANNEL", Integer.toString(channel));

        try { prefs.flush(); }
        catch(BackingStoreException e) { }
    }

    /**
     * Counts newline characters by jumping from one indexOf hit to just past it. Example: a LF b
     * LF gives 2, and an empty string gives 0.
     */
    private int numberOfNewline(String str) {

        int j;
        int cnt = 0;

        for (int i=0; (j = str.indexOf('\n', i)) >= 0; i = j+1) cnt++;

        return cnt;
    }

    // type 0: print every match, 1: lines matching as a whole, 2: lines containing a match
    public void performFiltering(String regex, int type, boolean withLineNum, boolean dotAllFlag)
    {
        // Pattern.compile throws PatternSyntaxException for a bad expression, before the console
        // is touched. MULTILINE lets ^ and $ match at every line boundary, and DOTALL also lets a
        // dot match a newline, so a type 0 match can span lines.
        Pattern ptn;

        if (dotAllFlag) {
            ptn = Pattern.compile(regex, Pattern.MULTILINE | Pattern.DOTALL);
        }
        else {
            ptn = Pattern.compile(regex, Pattern.MULTILINE);
        }

        // The editor text is only read; results go to the console, which is cleared first.
        String target = editPane.getText();
        ((TEConsolePane)consolePane).clearAndSetText("");
        int ln, start, next;
        Matcher m;

        // Any type other than 0, 1 or 2 leaves the console empty.
        switch(type) {
            case 0:

               ln = 1; start = 0;
               m = ptn.matcher(target);
               
               // Each match is printed on its own line. Example: regex [0-9]+ on ab12 LF 7 prints
               // 12 and 7, or 0001:12 and 0002:7 with line numbers.
               while (m.find()) {
                  MatchResult res = m.toMatchResult();
                  String str = target.substring(res.start(), res.end());
                  if (withLineNum) {
                      // Counts only the newlines between the previous match's start and this match's
                      // start, so the text is scanned once. The number is padded to four digits.
                      // Example: line 7 prints "0007:".
                      ln += numberOfNewline(target.substring(start, res.start()));
                      ((TEConsolePane)consolePane).appendText(String.format("%1$04d", ln) + ":");
                  }
                  ((TEConsolePane)consolePane).appendText(str + "\n");

                  start = res.start();
              }
              break;

            case 1:
            case 2:
                ln = 1; start = 0;
                String line;
                // Lines are cut at each newline and tested one at a time, so the pattern never
                // sees a newline here. Type 1 needs the whole line to match, type 2 a match
                // anywhere. Example: regex ab on the line xaby passes type 2 but not type 1.
                while ((next = target.indexOf('\n', start)) >= 0) {
                    line = target.substring(start, next);

                    m = ptn.matcher(line);
                    if (type == 1 ? m.matches() : m.find()) {
                        if (withLineNum) {
                            ((TEConsolePane)consolePane).appendText(String.format("%1$04d", ln) + ":");
                        }
                        ((TEConsolePane)consolePane).appendText(line + "\n");
                    }

                    start = next + 1;
                    ln += 1;
                }

                // Handles a last line with no trailing newline; when the text ends with a newline,
                // start equals the length and no extra line is tested.
                if (start < target.length()) {
                    next = target.length();
                    line = target.substring(start, next);

                    Matcher m1 = ptn.matcher(line);
                    if (type == 1 ? m1.matches() : m1.find()) {
                        if (withLineNum) {
                            ((TEConsolePane)consolePane).appendText(String.format("%1$04d", ln) + ":");
                        }
                        ((TEConsolePane)consolePane).appendText(line + "\n");
                    }
                }

                break;
        }
    }

    /**
     * Replaces every match in the editor text and shows the result in the console, leaving the
     * editor unchanged. In replaceTo, $1 inserts group 1 and a backslash escapes the next
     * character, as Matcher.replaceAll defines. Example: regex (\w+)@ with $1 at turns x@ into x
     * at.
     */
    public void performReplacement(String regex, String replaceTo, boolean dotAllFlag)
    {
        Pattern ptn;

        if (dotAllFlag) {
            ptn = Pattern.compile(regex, Pattern.MULTILINE | Pattern.DOTALL);
        }
        else {
            ptn = Pattern.compile(regex, Pattern.MULTILINE);
        }

        String target = editPane.getText();
        Matcher m = ptn.matcher(target);
        String res = m.replaceAll(replaceTo);

        ((TEConsolePane)consolePane).clearAndSetText(res);
    }

    /**
     * Sorts the editor lines into the console. Splitting on CRLF or LF drops trailing empty lines,
     * and every output line ends with LF. Arrays.sort on objects is stable, so lines with equal
     * keys keep their input order.
     */
    public void performSort(int key, boolean ignoreCase, boolean reverseOrder, boolean numericSort)
    {
        // An empty editor gives one empty line, so the console receives a single newline.
        String[] lines = editPane.getText().split("\\r?\\n");
        Arrays.sort(lines, new LineComparator(key, ignoreCase, reverseOrder, numericSort));

        StringBuilder txt = new StringBuilder();
        for(int i=0; i<lines.length; i++) {
            txt.append(lines[i] + "\n");
        }

        ((TEConsolePane)consolePane).clearAndSetText(txt.toString());
    }

    /**
     * Collapses each run of adjacent identical lines into one, optionally prefixed with the run
     * length. Equal lines that are not adjacent stay separate, so all duplicates go only if the
     * text is sorted first. Example: a, a, b, a gives 2 a, 1 b, 1 a.
     */
    public void performUniq(boolean counting)
    {
        int counter=0;
        String[] lines = editPane.getText().split("\\r?\\n");
        Iterator iter = Arrays.asList(lines).iterator();

        StringBuilder txt = new StringBuilder();
        String previous=null, current;

        while (iter.hasNext()) {
            current = iter.next().toString();
            // The first line only sets previous; each run is written when the next different line
            // arrives, and the last run after the loop.
            if ((previous != null) && (current.compareTo(previous) != 0)) {
                 if (counting) { txt.append(counter + " "); }
                 txt.append(previous + "\n");
                 // counter restarts at 1 because the current line is the first of the new run.
                 counter = 1;
            }
            else {
                 counter++;
            }
            previous = current;
        }

        if (previous != null) {
            if (counting) { txt.append(counter + " "); }
            txt.append(previous + "\n");
        }

        ((TEConsolePane)consolePane).clearAndSetText(txt.toString());
    }

    public void performCounting(boolean linenum, boolean countword, boolean countchar, boolean appendtext)
    {
        String [] lines = editPane.getText().split("\\r?\\n");
        int     nchar, nword, lineno;
        StringBuilder txt = new StringBuilder();

        lineno = 1;
        for(int i = 0; i<lines.length; i++) {

            if (linenum) txt.append(lineno + " ");
            if (countword) {
                // An empty or blank line counts as 0 words. Otherwise the line is trimmed and
                // split on whitespace runs. Example: "  a  b " counts 2.
                nword = (lines[i].trim().length() == 0) ? 0 : lines[i].trim().split("\\s+").length;
                txt.append(nword + " ");
            }
            if (countchar) {
                // Counts the chars of the line without its terminator, so a CR before the LF is
                // never counted.
                nchar = lines[i].length();
                txt.append(nchar + " ");
            }

            if (appendtext) { txt.append( lines[i]); }

            txt.append("\n");
            lineno++;
        }
        ((TEConsolePane)consolePane).clearAndSetText(txt.toString());
    }

    // trfunc 1: lower case, 2: upper case, 3: full-width to half-width, 4: half-width to full-width
    public void performTranslation(int trfunc)
    {
        // The result goes to the console and the editor keeps the original. toLowerCase and
        // toUpperCase use the default locale.
        String text = editPane.getText();
        String translatedText = text; // unchanged for any other trfunc

        switch(trfunc) {
            case 1: translatedText = text.toLowerCase(); break;
            case 2: translatedText = text.toUpperCase(); break;
            case 3: translatedText = zenkakuToHankaku(text); break;
            case 4: translatedText = hankakuToZenkaku(text); break;
        }

        ((TEConsolePane)consolePane).clearAndSetText(translatedText);
    }

    /**
     * Maps the block U+FF01 to U+FF5E onto ASCII ! to ~ by a fixed offset, and U+3000 onto a
     * space; every other char is kept. Example: U+FF21 minus U+FF01 is 0x20, and 0x20 plus !
     * (0x21) is 0x41, the letter A.
     */
    public String zenkakuToHankaku(String str)
    {
        StringBuffer sb = new StringBuffer(str);

        for(int i = 0; i < sb.length(); i++) {
            char c = sb.charAt(i);
            if (c >= '\uff01' && c <= '\uff5e') {
                sb.setCharAt(i, (char)((c - '\uff01') + '!'));
            }
            else if (c == '\u3000') {
                sb.setCharAt(i, ' ');
            }
        }

        return sb.toString();
    }

    /**
     * Inverse of the mapping above for ASCII ! to ~ and the space. Example: A is 0x41, minus 0x21
     * gives 0x20, and 0x20 plus U+FF01 gives U+FF21.
     */
    public String hankakuToZenkaku(String str)
    {
        StringBuffer sb = new StringBuffer(str);

        for(int i = 0; i < sb.length(); i++) {
            char c = sb.charAt(i);
            if (c >= '!' && c <= '~') {
                sb.setCharAt(i, (char)((c - '!') + '\uff01'));
            }
            else if (c == ' ') {
                sb.setCharAt(i, '\u3000');
            }
        }

        return sb.toString();
    }

    /**
     * Prepares a command line for splitting on spaces. Single quotes are removed and toggle a
     * quoted state, a space inside quotes becomes the marker %s, and a backslash before a quote
     * yields a literal quote without toggling. Example: cc 'my file.c' -lm becomes cc my%sfile.c
     * -lm.
     */
    private String convertQuotedSegment(String s) {

        char c0 = '\0';
        char c1;
        boolean quoted = false;
        StringBuilder sb = new StringBuilder(s.length());

        for(int i=0; i<s.length(); i++) {
            c1 = s.charAt(i);
            // c0 is the previous input char, not the last one written, so an escaping backslash is
            // seen even though it was already copied out.
            if ((c0 != '\\') && (c1 == '\'')) {
                if (quoted == false) { quoted = true; }
                else { quoted = false; }
            }
            else if ((c0 == '\\') && (c1 == '\'')) {
                // The backslash was appended on the previous step, so it is removed and the quote
                // is written in its place. Example: it\'s becomes it's.
                sb.deleteCharAt(sb.length() - 1);
                sb.append(c1);
            }
            else if (c1 == ' ') {
                if (quoted) { sb.append("%s"); }
                else { sb.append(" "); }
            }
            else { sb.append(c1); }
            c0 = c1;
        }

        return sb.toString();
    }

    /**
     * Turns a command line into the argument list for ProcessBuilder. Quoted spaces survive the
     * split as %s and become spaces again only after the other placeholders are replaced.
     * Placeholders: %f file name, %d its directory, %b name without extension, %c current
     * directory, %h home directory, in either letter case. Example: cc 'a b.c' gives the arguments
     * cc and a b.c.
     */
    public List parseCommandLine(String s) {

        List commandList = new ArrayList();
        String s2 = convertQuotedSegment(s);

        StringTokenizer tokenizer = new StringTokenizer(s2, " ");
        while(tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();

            // Without a working file, %f, %d and %b stay in the argument as literal text.
            if (workingFile != null) {
                // The replacement text of replaceAll treats a backslash and a dollar sign as special,
                // so each inserted name is quoted first. Example: C:\work or a$b is inserted as it is.
                token = token.replaceAll("%[fF]", Matcher.quoteReplacement(workingFile.getName()));
                token = token.replaceAll("%[dD]", Matcher.quoteReplacement(workingFile.getParent()));
                token = token.replaceAll("%[bB]", Matcher.quoteReplacement(baseFileName(workingFile.getName())));
            }
            // %c is the JVM's current directory, not the directory that execCommandInConsolePane
            // gives the process.
            token = token.replaceAll("%[cC]", Matcher.quoteReplacement(new File(".").getAbsoluteFile().getParent()));
            token = token.replaceAll("%[hH]", Matcher.quoteReplacement(System.getProperty("user.home")));
            // Every %s becomes a space, including one typed outside quotes, and that space stays
            // inside its argument.
            token = token.replaceAll("%[sS]", " ");

            commandList.add(token);
        }      
        return commandList;
    }

    /**
     * Starts a compile, then polls every 200 ms until the process reports an exit value, and
     * returns the console text, which by then holds the compiler output. The calling thread is
     * blocked for the whole wait, and the loop also ends when runningProcess becomes null.
     */
    public String checkCompileError() {

        int rc = -1;

        compileWorkingFile();
        while (runningProcess != null) {
            // exitValue throws IllegalThreadStateException while the process is still running;
            // that case becomes -1 and the loop keeps waiting.
            try { rc = runningProcess.exitValue(); } // returns value when finished
            catch(IllegalThreadStateException e) { rc = -1; }

            try { Thread.sleep(200); } catch (InterruptedException ex) { }
            if (rc >= 0) break;
        }

        return consolePane.getText();
    }

    /**
     * Runs the compile command on the saved working file. The save prompt comes first so the
     * compiler reads the current text; without a working file only a message is shown.
     */
    public void compileWorkingFile()
    {
        if (confirmToSaveDialogue() == 0) {
            return;
        }

        if (!workingFileIsSet) {
            ((TEConsolePane)consolePane).clearAndSetText(ResourceBundle.getBundle("quavotia/TEBandle").getString("YOU NEED TO WRITE SOURCE CODE AND SAVE IT BEF0RE COMPILING"));
            return;
        }

        // startCompiling tells execCompiledCommand to check this compile's exit value, and
        // compileWasDoneNormally stays false until that check sees 0.
        startCompiling = true;
        compileWasDoneNormally = false;
        execCommandInConsolePane(compileCommand, ResourceBundle.getBundle("quavotia/TEBandle").getString("COMPILING"), false);
    }

    /**
     * Runs the exec command only after a compile known to have exited with 0.
     */
    public void execCompiledCommand()
    {
        int rc = -1;

        // With a compile started: a null runningProcess (killed) abandons it, a compile still
        // running leaves rc at -1, and only exit value 0 marks success. Example: the compiler
        // exits with 1, rc is 1, and the run is refused with a message.
        if (startCompiling) {
            if (runningProcess == null) { startCompiling = false; }
            else {
                try { rc = runningProcess.exitValue(); } // returns value when finished
                catch(IllegalThreadStateException e) { rc = -1; }
            }

            if (rc == 0) {
                compileWasDoneNormally = true;
            }
        }
        else if (((TEEditorPane)editPane).isContentModified()) {
            // With no compile pending, an edit since the last save or load cancels an earlier good
            // compile, so the source must be compiled again.
            compileWasDoneNormally = false;
        }

        if (!compileWasDoneNormally) {
            ((TEConsolePane)consolePane).clearAndSetText(ResourceBundle.getBundle("quavotia/TEBandle").getString("YOU NEED TO COMPILE SOURCE PROGRAM FIRST"));
            return;
        }

        // The compile result has now been taken; compileWasDoneNormally stays true, so later runs
        // work without recompiling until the editor is modified.
        startCompiling = false;

        if (turtleFieldAutoLaunch) {
            // The launcher's path is refreshed from turtleFieldPathName on every run, and it is
            // launched before the exec command starts.
            tfLauncher.setCommandPath(turtleFieldPathName);
            tfLauncher.launch();
        }

        // execCommandInConsolePane kills whatever process runningProcess still holds before
        // starting the program, so the compile's handle is dropped here.
        execCommandInConsolePane(execCommand, ResourceBundle.getBundle("quavotia/TEBandle").getString("RUNNING PROGRAM"), false);
    }

    /**
     * Runs a command line silently into a cleared console; with plungStdin true the editor text is
     * then written to the new process through the console pane.
     */
    public void execCommandLine(String commandLine, boolean plungStdin)
    {
        ((TEConsolePane)consolePane).clearAndSetText("");
        execCommandInConsolePane(commandLine, "", true);

        if (plungStdin) {
            ((TEConsolePane)consolePane).writeStringToRunningProcess(((TEEditorPane)editPane).getText(), true);
        }
    }

    // silentMode suppresses the starting message, the command echo and the interruption notice
    public int execCommandInConsolePane(String commandLine, String startingMessage, boolean silentMode)
    {
        // Returns 0 once the process has started, not when it ends, and -1 if the pause is
        // interrupted or the start fails.
        int rc = 0;

        String osname = System.getProperty("os.name");
        String delimiter;

        // PATH entries are joined with ; on Windows and : elsewhere.
        if (osname.indexOf("Windows") >= 0) {
            delimiter = ";";
        }
        else {
            delimiter = ":";
        }

        // Only one child runs at a time, so the previous one is destroyed before the new command
        // is parsed.
        killRunningProcess(silentMode);

        try { Thread.sleep(2); }
        catch (InterruptedException ex) { return -1; }

        List commandList = parseCommandLine(commandLine);
        ProcessBuilder pb = new ProcessBuilder(commandList);
        Map<String, String> env = pb.environment();
        // execPath is appended, so programs found earlier on PATH take precedence. Example: PATH
        // /usr/bin and execPath /x/bin give /usr/bin:/x/bin.
        String execPaths = env.get("PATH") + delimiter + execPath;

        env.remove("PATH");
        env.put("PATH", execPaths);

        // stderr is merged into stdout, so compiler errors reach the console interleaved with
        // normal output.
        pb.redirectErrorStream(true);

        // The process runs in the working file's directory, so %f can be a bare file name; with no
        // working file it runs in the home directory.
        if (workingFile != null) {
            pb.directory(workingFile.getParentFile());
        }
        else {
            pb.directory(new File(System.getProperty("user.home")));
        }

        try {
            // The echo lists the parsed arguments separated by spaces, so an argument with a
            // quoted space shows its space but not its quotes.
            if (!silentMode) {
                ((TEConsolePane)consolePane).clearAndSetText(startingMessage + "\n$ ");

                Iterator iter = commandList.iterator();
                while(iter.hasNext()) {
                    String str = (String)iter.next();
                    ((TEConsolePane)consolePane).appendText(str + " ");
                }
                ((TEConsolePane)consolePane).appendText("\n");
            }

            // The console pane takes over reading the process output in charCode; runningProcess
            // is kept so break, exit and the compile checks can reach the process.
            runningProcess = pb.start();
            ((TEConsolePane)consolePane).handleProcess(runningProcess, charCode, silentMode);
        }
        catch(IOException ex) {
            ((TEConsolePane)consolePane).clearAndSetText("Command execution error: " + commandLine + "\n");
            // Only the message after the exception class name is shown. Example:
            // java.io.IOException: Cannot run program x becomes Cannot run program x, because the
            // lazy .*? stops at the first colon.
            String errmsg = headingLineOfStackTrace(ex);
            String msgbody = errmsg.replaceAll("^.*?:\\s*", "");
            ((TEConsolePane)consolePane).appendText(msgbody + "\n");

            rc = -1;
        }
        return rc;
    }

    /**
     * Returns the first line of the printed stack trace, which is the exception's toString, or an
     * empty string if nothing was printed.
     */
    public String headingLineOfStackTrace(Exception ex)
    {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        ex.printStackTrace(pw);
        pw.flush();
        Scanner sn = new Scanner(sw.toString());

        if (sn.hasNextLine()) {
             return sn.nextLine();
        }

        return "";
    }

    /**
     * Destroys the current child, if any, and after a very short pause tells the console pane to
     * stop its reading thread. runningProcess is null afterwards in every case, which
     * checkCompileError and execCompiledCommand read as no process.
     */
    public void killRunningProcess(boolean silentMode) {
        if (runningProcess != null) {
            runningProcess.destroy();

            try {  Thread.sleep(0, 1000);
                   ((TEConsolePane)consolePane).terminateRunningThread();
            }
            catch(InterruptedException ex) { }

            // The interrupted notice is appended only when a process existed and silentMode is
            // false.
            if (!silentMode) {
                ((TEConsolePane)consolePane).appendText(ResourceBundle.getBundle("quavotia/TEBandle").getString("INTERRUPTED"));
            }
        }
        runningProcess = null;
    }

    /**
     * Chooses the font family for both panes. Installed families are matched case-insensitively
     * against the preferred name and a fixed list, then picked in the fixed order below, preferred
     * name first. Monospaced is the last resort; it is a Java logical font that is always
     * available.
     */
    public String checkAvailableMonospacedFont() {

        List<String> monospacedFonts = new ArrayList<String>();
        String[] fonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();

        for(int i=0; i<fonts.length; i++) {

            if (fonts[i].equalsIgnoreCase(preferredFontName)
                || fonts[i].equalsIgnoreCase("MS Gothic")
                || fonts[i].equalsIgnoreCase("ＭＳ ゴシック")
                || fonts[i].equalsIgnoreCase("さざなみゴシック")
                || fonts[i].equalsIgnoreCase("Monospaced")
                || fonts[i].equalsIgnoreCase("Liberation Mono")
                || fonts[i].equalsIgnoreCase("Lucida Console")
                || fonts[i].equalsIgnoreCase("Monaco")
                || fonts[i].equalsIgnoreCase("Terminal")
                || fonts[i].equalsIgnoreCase("Courier")
                || fonts[i].equalsIgnoreCase("Bitstream Vera Sans Mono")
                || fonts[i].equalsIgnoreCase("OCRB")
               ) {
                monospacedFonts.add(fonts[i]);
            }
        }

        // contains compares exactly, and the order of these tests, not the order of installation,
        // decides the result. Example: with Liberation Mono and Courier both installed and the
        // preferred font missing, Liberation Mono is chosen.
        if (monospacedFonts.contains(preferredFontName)) {
            return preferredFontName;
        }
        else if (monospacedFonts.contains("MS Gothic")) {
            return "MS Gothic";
        }
        else if (monospacedFonts.contains("ＭＳ ゴシック")) {
            return "ＭＳ ゴシック";
        }
        else if (monospacedFonts.contains("さざなみゴシック")) {
            return "さざなみゴシック";
        }
        else if (monospacedFonts.contains("Liberation Mono")) {
            return "Liberation Mono";
        }
        else if (monospacedFonts.contains("Lucida Console")) {
            return "Lucida Console";
        }
        else if (monospacedFonts.contains("Bitstream Vera Sans Mono")) {
            return "Bitstream Vera Sans Mono";
        }
        else if (monospacedFonts.contains("Monaco")) {
            return "Monaco";
        }
        else if (monospacedFonts.contains("Terminal")) {
            return "Terminal";
        }
        else if (monospacedFonts.contains("Monospaced")) {
            return "Monospaced";
        }
        else if (monospacedFonts.contains("OCRB")) {
            return "OCRB";
        }
        else if (monospacedFonts.contains("Courier")) {
            return "Courier";
        }
        else {
             return "Monospaced";
        }
    }

    /**
     * Editor text and line numbers use preferredFontSize, while the console always uses size 12.
     */
    public void setMonospacedFont() {

        String fontname = checkAvailableMonospacedFont();
        ((TEEditorPane)editPane).setTextFont(new Font(fontname, Font.PLAIN, preferredFontSize));
        ((TEEditorPane)editPane).setLineNumFont(new Font(fontname, Font.PLAIN, preferredFontSize));
        consolePane.setFont(new Font(fontname, Font.PLAIN, 12));
    }

    /**
     * Compares lines by the whole line or by one field, as text or as numbers, optionally
     * reversed; performSort builds one per sort.
     */
    class LineComparator implements Comparator<String>
    {
       /**
        * 0 means the whole line, and 1 to 5 picks a whitespace-separated field.
        */
       private int key;
       private boolean ignoreCase;
       private boolean reverseOrder;
       private boolean numericSort;

       LineComparator(int k, boolean caseinsensitive, boolean reverse, boolean numeric) {
            key = k;
            ignoreCase = caseinsensitive;
            reverseOrder = reverse;
            numericSort = numeric;
       }

       public int compare(String o1, String o2) {
            String key1, key2;
            int res=0;

            if (key == 0) {
                key1 = o1;
                key2 = o2;
            }
            else {
                // The split keeps at most five fields, so field 5 holds the rest of the line.
                // Example: a b c d e f gives e f for key 5 and b for key 2, and a line with fewer
                // fields than key compares as an empty string.
                String[] s1 = o1.trim().split("\\s+", 5);
                String[] s2 = o2.trim().split("\\s+", 5);

                if (s1.length >= key) key1 = s1[key-1]; else key1 = "";
                if (s2.length >= key) key2 = s2[key-1]; else key2 = "";
            }

            // Both keys are parsed as doubles. Example: 10 sorts after 9 here, but before it in
            // the text comparison below.
            if (numericSort) {
                double val1, val2;

                // A key that is not a number is treated as 0.0.
                try { val1 = Double.parseDouble(key1); } catch(NumberFormatException e) { val1 = 0.0; }
                try { val2 = Double.parseDouble(key2); } catch(NumberFormatException e) { val2 = 0.0; }

                if (val1 > val2) {
                     res = 1;
                }
                else if (val1 < val2) {
                     res = -1;
                }
                else {
                     res = 0;
                }
            }
            else {
                if (ignoreCase) {
                    res = key1.compareToIgnoreCase(key2);
                }
                else {
                    res = key1.compareTo(key2);
                }
            }
            // Negating reverses the order and keeps ties at 0, so the stable sort still leaves
            // equal lines in input order.
            if (reverseOrder) { res = -res; }
            return res;
       }
    }

    /**
     * Collects the lines of a stream into a list on its own thread until end of stream, then
     * closes the reader. The list is a plain ArrayList filled by this thread, so getStringList
     * should be read after the thread has ended.
     */
    class InputStreamThread extends Thread
    {
        private BufferedReader br;
        private List<String> list = new ArrayList<String>();

        /**
         * Decodes with the platform default charset.
         */
        public InputStreamThread(InputStream is) {
            this.br = new BufferedReader(new InputStreamReader(is));
        }

        /**
         * An unknown charset name is rethrown unchecked from the constructor.
         */
        public InputStreamThread(InputStream is, String charset) {
            try {
                this.br = new BufferedReader(new InputStreamReader(is, charset));
            }
            catch(UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        }

        public void run() {
            try {
                while (true) {
                    String line = br.readLine();
                    if (line == null) {
                        break;
                    }
                    this.list.add(line);
                }
            }
            catch(IOException e) {
                // A read error ends the thread with a RuntimeException, and the finally block
                // still closes the reader.
                throw new RuntimeException(e);
            }
            finally {
                try {
                    br.close();
                }
                catch(IOException ex) {
                }
            }
        }
        public List<String> getStringList() { return this.list; }
    }

    /**
     * File shown in the title and used by commands; null until the first open or save, and kept
     * when New clears the buffer.
     */
    private File workingFile = null;
    /**
     * True once workingFile was chosen by open or save; New sets it back to false.
     */
    private Boolean workingFileIsSet;
    private Boolean contentIsSaved;
    /**
     * True after a compile exited with 0; cleared when a new compile starts or when the editor is
     * modified with no compile pending.
     */
    private Boolean compileWasDoneNormally;
    /**
     * True from the start of a compile until execCompiledCommand has checked its exit value.
     */
    private Boolean startCompiling;
    /**
     * These settings are public and are also set through the setters above; savePreferences
     * persists them.
     */
    public String compileCommand;
    public String execCommand;
    public String execPath;
    public String helpURI;
    public String charCode;
    public String preferredFontName;
    /**
     * Point size for the editor text and line numbers.
     */
    public int preferredFontSize;
    public String passcodeForFeedback;
    public String nicknameForFeedback;
    public int channelForFeedback;
    public String turtleFieldPathName;
    public boolean turtleFieldAutoLaunch;

    /**
     * Launcher for the program at turtleFieldPathName, created once in the constructor.
     */
    TFLauncher tfLauncher;
    private Preferences prefs;
    /**
     * The single child process being run, or null.
     */
    private Process runningProcess;
    /**
     * Text of the last successful search; while null, find next and find previous do nothing.
     */
    private String foundString;
    /**
     * Tool dialogs, each null until it is first opened.
     */
    private TEFilterDialog filterDialog;
    private TEReplaceDialog replaceDialog;
    private TEFindDialog findDialog;
    private TEResponseDialog feedbackDialog;
    private TEExecCommandDialog execCommandDialog;
    private TESortDialog sortDialog;
    private TECountDialog countDialog;
    private TEUniqDialog uniqDialog;
    private TETrDialog trDialog;
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JMenuItem aboutMenuItem;
    private javax.swing.JButton breakButton;
    private javax.swing.JMenuItem breakMenuItem;
    private javax.swing.JButton compileButton;
    private javax.swing.JMenuItem compileMenuItem;
    /**
     * Declared with plain Swing types but created as TEConsolePane and TEEditorPane in
     * initComponents, which is why the code casts consolePane and editPane.
     */
    private javax.swing.JTextPane consolePane;
    private javax.swing.JMenuItem copyMenuItem;
    private javax.swing.JMenuItem countMenuItem;
    private javax.swing.JMenuItem cutMenuItem;
    private javax.swing.JEditorPane editPane;
    private javax.swing.JMenuItem execCommandMenuItem;
    private javax.swing.JMenu execExtCommandMenu;
    private javax.swing.JMenuItem exitMenuItem;
    private javax.swing.JMenuItem feedbackMenuItem;
    private javax.swing.Box.Filler filler1;
    private javax.swing.JMenu filterMenu;
    private javax.swing.JMenuItem findMenuItem;
    private javax.swing.JMenuItem findNextMenuItem;
    private javax.swing.JMenuItem findPreviousMenuItem;
    private javax.swing.JMenu jMenu1;
    private javax.swing.JMenu jMenu2;
    private javax.swing.JMenu jMenu4;
    private javax.swing.JMenu jMenu5;
    private javax.swing.JMenuBar jMenuBar1;
    private javax.swing.JMenuItem jMenuItem1;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane3;
    private javax.swing.JPopupMenu.Separator jSeparator1;
    private javax.swing.JPopupMenu.Separator jSeparator2;
    private javax.swing.JPopupMenu.Separator jSeparator4;
    private javax.swing.JPopupMenu.Separator jSeparator6;
    private javax.swing.JPopupMenu.Separator jSeparator7;
    private javax.swing.JMenuItem newMenuItem;
    private javax.swing.JMenuItem openMenuItem;
    private javax.swing.JMenuItem pasteMenuItem;
    private javax.swing.JButton pwdButton;
    private javax.swing.JMenuItem regExFilterMenuItem;
    private javax.swing.JMenuItem regExReplaceMenuItem;
    private javax.swing.JButton runButton;
    private javax.swing.JMenuItem runMenuItem;
    private javax.swing.JMenuItem saveAsMenuItem;
    private javax.swing.JMenuItem saveMenuItem;
    private javax.swing.JMenuItem saveOutputsMenuItem;
    private javax.swing.JMenuItem settingsMenuItem;
    private javax.swing.JMenuItem sortMenuItem;
    private javax.swing.JMenuItem swapBuffersMenuItem1;
    private javax.swing.JSplitPane terminalSplitPane;
    private javax.swing.JMenuItem translationMenuItem;
    private javax.swing.JMenuItem undoMenuItem;
    private javax.swing.JMenuItem uniqMenuItem;
    private javax.swing.JMenuItem webHelpMenuItem;
    // End of variables declaration//GEN-END:variables


}
