/*
 * Lets the user choose a .scp lesson file from the group folder of a CmdScript command looked up
 * by the value, and stores the file name into that script. start lists the group folder, falls
 * back to the series folder, then auto-accepts, goes back or shows the panel; accepting stores the
 * file name and remembers the script ID for preselection, then stops and advances. stop removes
 * the panel and back button and restores the XY layout.
 */
package ipas.commands;

import ipas.Constants;
import ipas.PerformanceEvent;
import ipas.commands.components.NavButton;
import ipas.commands.components.PickScriptPanel;
import ipas.settings.Settings;

import java.awt.List;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FilenameFilter;

// Command Syntax:
// PICKSCRIPT:my group/
public class CmdPickScript extends CmdBase
{
  public static String ID = "PICKSCRIPT"; // this is the command code not shown to the user

  private CmdScript script;
  private PickScriptPanel scriptPanel = null;
  private NavButton backButton = null;

  private ActionListener acceptListener = new ActionListener()
  {
    public void actionPerformed(ActionEvent e)
    {
      // The panel is read before stop(), which sets scriptPanel to null.
      script.setScriptFileName(scriptPanel.getSelectedFileName());
      getCrew().getSecretary().remember("LAST_SCRIPTID_SELECTED", scriptPanel.getSelectedScriptID());
      getCrew().playEffect("MOUSE_CLICK");
      stop();
      next();
    }
  };

  public CmdPickScript(CmdParameters parameters)
  {
    super(parameters, ID);

    script = (CmdScript)getDirector().getCommand(parameters.getValue());

    String backBtnStr = parameters.getParamStr("BackBtn", null);
    if (backBtnStr != null) {
      List navTitles = CmdParameters.parseNavButtonTitles(backBtnStr);
      List navLabels = CmdParameters.parseNavButtonLabels(backBtnStr);
      backButton = createNavButton(navTitles.getItem(0), navLabels.getItem(0));
    }
  }

  private String[] listScripts(String path )
  {
    File file = new File(path);

    FilenameFilter filter = new FilenameFilter()
    {
      public boolean accept(File dir, String name)
      {
        return name.toLowerCase().endsWith(".scp");
      }
    };

    // File.list returns null when the folder is missing or unreadable; the filter keeps names
    // ending in .scp in any letter case.
    String[] list = file.list(filter);

    // a missing folder yields null, which the caller handles
    if (list != null && getCrew().getSecurity().isRestrictionSet(Settings.LESSON_LIST_RESTRICTION)) { // demo mode
      // Only the first two names from File.list, whose order is not fixed, are kept: five files
      // give two, one file gives one.
      int siz = Math.min(list.length, 2); // get the lesser of 2 or the length of list
      String[] demoList = new String[siz];
      for (int i=0; i < siz; i++)
        demoList[i] = list[i];
      list = demoList;
    }

    return list;
  }

  public void start()
  {
    if (isRunning()) { return; }

    super.start();

    String path = Constants.LESSON_PATH
                 + script.getSeriesFolder() + File.separator
                 + script.getGroupFolder() + File.separator;

    String[] list = listScripts(path);

    // A missing group folder clears the script's group to null and retries the series folder
    // itself, so the path handed to the panel is then the series folder.
    if (list == null) {
      script.setGroupFolder(null);

      path = Constants.LESSON_PATH + script.getSeriesFolder() + File.separator;

      list = listScripts(path);
    }

    if (list == null) { // the series folder is missing too
      getCrew().dispatchError("There are no lessons in " + path);
      // An empty list still builds the panel; its length is not one, so the empty panel is shown.
      list = new String[0];
    }

    scriptPanel = new PickScriptPanel(getCrew(), script);
    scriptPanel.addAcceptButtonListener(acceptListener);
    scriptPanel.setScriptList(path, list);

    if (list.length == 1) { // pickScript should be automatically performed when there is only one option for the user

      // Auto-accept happens only when arriving from CmdPickGroup; otherwise a back button sends
      // the user further back.
      if (getDirector().getPreviousCommand().isCommand(CmdPickGroup.ID)) {
        scriptPanel.setValue(null);
        scriptPanel.doClickAccept();
      } else if (backButton != null) {
        stop();
        getDirector().gotoCommand(backButton.getActionCommand()); // go back
      } else {
        // Coming back with nowhere to go back to, the only script is offered again.
        showPanel();
      }
    }
    else {
      showPanel();
    }
  }

  private void showPanel()
  {
      scriptPanel.decorate(getCrew().getDecorator());
      getStage().setBorderLayout();
      getStage().addComponent(scriptPanel);
      // -1L is the default given to recallLong for when no script ID has been remembered.
      scriptPanel.setSelectedScript(getCrew().getSecretary().recallLong("LAST_SCRIPTID_SELECTED", -1L));
      scriptPanel.setStartingFocus();
      getPerformance().requestAddControl(backButton, PerformanceEvent.CONTROL_LOCATION_REVERSE_LEFT);
  }

  public void stop()
  {
    super.stop();

    getPerformance().requestRemoveControl(backButton);

    getStage().removeComponent(scriptPanel);
    getStage().setXYLayout();

    scriptPanel = null;
  }
}
