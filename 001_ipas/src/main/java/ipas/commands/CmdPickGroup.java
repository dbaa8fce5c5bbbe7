/*
 * Lets the user choose a group for a CmdScript command looked up by the value, using a panel built
 * from that script and its series folder path, and writes the choice into the script. start builds
 * the panel and then skips, auto-accepts, goes back or shows it; accepting stores the group,
 * remembers it for preselection next time, then stops and advances. stop removes the panel and
 * back button and restores the XY layout.
 */
package ipas.commands;

import ipas.Constants;
import ipas.PerformanceEvent;
import ipas.commands.components.NavButton;
import ipas.commands.components.PickGroupPanel;

import java.awt.List;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// Command Syntax:
// PICKGROUP:my group/
public class CmdPickGroup extends CmdBase
{
  public static String ID = "PICKGROUP"; // this is the command code not shown to the user

  private CmdScript script;
  private NavButton backButton = null;
  private PickGroupPanel groupPanel = null;

  private boolean autoPickWhenOne;

  private ActionListener acceptListener = new ActionListener()
  {
    public void actionPerformed(ActionEvent e)
    {
      // The choice is read before stop(), which sets groupPanel to null, so this order must stay.
      script.setGroupFolder(groupPanel.getValue());
      getCrew().getSecretary().remember("LAST_GROUP_SELECTED", groupPanel.getValue());
      getCrew().playEffect("MOUSE_CLICK");
      stop();
      next();
    }
  };

  public CmdPickGroup(CmdParameters parameters)
  {
    super(parameters, ID);

    script = (CmdScript)getDirector().getCommand(parameters.getValue());

    // Defaults to true, and a bare flag also reads as true; any other value turns auto-picking
    // off.
    autoPickWhenOne = parameters.getParamStr("autoPickWhenOne", "true").equalsIgnoreCase("true");

    String backBtnStr = parameters.getParamStr("BackBtn", null);
    if (backBtnStr != null) {
      List navTitles = CmdParameters.parseNavButtonTitles(backBtnStr);
      List navLabels = CmdParameters.parseNavButtonLabels(backBtnStr);
      // Only the first entry of the BackBtn list becomes the button.
      backButton = createNavButton(navTitles.getItem(0), navLabels.getItem(0));
    }
  }

  public void start()
  {
    if (isRunning()) { return; }

    super.start();

    groupPanel = new PickGroupPanel(getCrew(), script, Constants.LESSON_PATH + script.getSeriesFolder());
    groupPanel.addAcceptButtonListener(acceptListener);

    // With nothing to choose, the group folder is cleared to "" and the command passes straight
    // on.
    if (groupPanel.getListSize() == 0) { // there are no subgroups to select

      script.setGroupFolder("");
      stop();
      next();

    } else if (autoPickWhenOne && groupPanel.getListSize() == 1) {
      // autoPickWhenOne has two different behaviors depending on the previous command
      if (getDirector().getPreviousCommand().isCommand(CmdPickSeries.ID)) {
        // Accepting by itself happens only when arriving from CmdPickSeries; arriving any other
        // way with a back button sends the user further back instead of showing the single choice.
        groupPanel.setValue(null);
        groupPanel.doClickAccept();
      } else if (backButton != null) {
        stop();
        getDirector().gotoCommand(backButton.getActionCommand()); // go back
      } else {
        // Coming back with nowhere to go back to, the only group is offered again.
        showPanel();
      }
    } else {
      showPanel();
    }
  }

  private void showPanel()
  {
      groupPanel.decorate(getCrew().getDecorator());
      getStage().setBorderLayout();
      getStage().addComponent(groupPanel);
      groupPanel.setValue(getCrew().getSecretary().recall("LAST_GROUP_SELECTED"));
      groupPanel.setStartingFocus();
      getPerformance().requestAddControl(backButton, PerformanceEvent.CONTROL_LOCATION_LEFT);
  }

  public void stop()
  {
    super.stop();

    getPerformance().requestRemoveControl(backButton);

    getStage().removeComponent(groupPanel);
    getStage().setXYLayout();

    groupPanel = null;
  }
}
