package ipas.commands;

import ipas.commands.components.HTTPPanel;
import ipas.mainPanels.Stage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URI;
import java.net.URL;

import javax.swing.Timer;

import drasanor.ftp.URLLauncherII;

/** The command for loading an HTML page to the stage or opening it in a browser.
 * The address is taken from the command value. Since "/" separates the parts of
 * a script line, a "/" in the address has to be written as "|".
 */
public class CmdOpenURL extends CmdBase
{
  public static String ID = "OPEN_URL"; // this is the command code not shown to the user

  private URL url;
  private String address;

  private HTTPPanel httpPanel = null;

  private boolean useBrowser;
  private boolean localFile;

  private Timer timeoutTimer; // used in conjunction with the URLLauncher when opening external web pages

  public CmdOpenURL(CmdParameters parameters)
  {
    super(parameters, ID);

    // Script lines use "/" as a separator, so addresses are written with "|" and converted back
    // here.
    address = parameters.getValue().replace('|', '/');
    useBrowser = parameters.hasParam("BROWSER");
    localFile = parameters.hasParam("FILE");

    // In browser mode the command waits 5 seconds, then moves on, since the browser gives no
    // completion signal.
    timeoutTimer = new Timer(5000, new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        stop();
        next();
      }
    });
  }

  public void start()
  {
    if (isRunning()) { return; }

    super.start();

        httpPanel = new HTTPPanel();
        httpPanel.decorate(getCrew().getDecorator());
        try {
          if (useBrowser) {
            if (localFile) {
              // A local file is resolved from the working directory plus the shared files path.
              String root = System.getProperty("user.dir", "."); // Get the current directory
              String path = root + File.separator + getSharedFilesPath();
              URI uri = URLLauncherII.filePathToURI(path, address);
              (new URLLauncherII(getPerformance().getMainFrame())).openURI(uri);
            }
            else
            (new URLLauncherII(getPerformance().getMainFrame())).openURI(address);
            httpPanel.setShowBrowserMsg(true);
          } else {
            httpPanel.setShowBrowserMsg(false);
            url = new URL(address);
            httpPanel.setURL(url);
          }
        } catch (Exception ex) {
          // Any failure to open skips the page and continues with the next command.
          httpPanel = null;
          stop();
          next();
          return;
        }

        if (useBrowser)
          timeoutTimer.start();

        Stage stage = getStage();
        stage.setBorderLayout();
        stage.addComponent(httpPanel);
  }

  public void stop()
  {
    super.stop();

    timeoutTimer.stop();

    Stage stage = getStage();

    // httpPanel may be null here when stop follows a failed open.
    stage.removeComponent(httpPanel);
    stage.setXYLayout();
  }
}
