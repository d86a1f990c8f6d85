package quavotia;

import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

public class TFLauncher
{
  public TFLauncher(TEMainWindow win)
  {
    mainWindow = win;
  }

  public void setCommandPath(String path)
  {
    commandPath = path;
  }

  // Starts the turtle field program unless the one started before is still running.
  public void launch()
  {
    if (turtleField != null && turtleField.isAlive()) {
      return;
    }
    try {
      ProcessBuilder pb = new ProcessBuilder(commandPath);
      pb.redirectErrorStream(true);
      turtleField = pb.start();
      // Drains the output, so the program never blocks on a full pipe.
      mainWindow.new InputStreamThread(turtleField.getInputStream()).start();
    } catch (IOException ex) {
      JOptionPane.showMessageDialog(mainWindow, mainWindow.headingLineOfStackTrace(ex),
                                    ResourceBundle.getBundle("quavotia/TEBandle").getString("WARNING"),
                                    JOptionPane.WARNING_MESSAGE);
    }
  }


  private TEMainWindow mainWindow;
  private String commandPath = "";
  private Process turtleField = null;

}
