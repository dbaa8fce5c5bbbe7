package ipas.commands;

import ipas.commands.components.AssignmentsPanel;
import ipas.crew.Secretary;
import ipas.interactive.InteractiveSetupDialog;
import ipas.mainPanels.Stage;
import ipas.performers.PerformerProfile;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import drasanor.iPasToolkit.interactive.GradingScheme;

/**
 * Shows a panel with the online assignments and launches the selected one.
 */
public class CmdAssignments extends CmdBase {
	public static String ID = "ASSIGNMENTS";
	
	private AssignmentsPanel assignmentsPanel;
	private CmdScript script;
	
	public CmdAssignments(CmdParameters p) {
		super(p, ID);
		// Save script instance to change the path when we launch script.
		script = (CmdScript)getDirector().getCommand(p.getValue());
	}
	
	/**
	 * Saves the custom tolerances, or forgets them if they are not used.
	 */
	private void saveTolerances() {
		Secretary secretary = getCrew().getSecretary();
		GradingScheme scheme = assignmentsPanel.getGradingScheme();
		// Custom off clears every stored tolerance key, so older values cannot leak into the next
		// grading.
		if (!scheme.useCustomTolerances) {
			secretary.forget("ToleranceType");
			secretary.forget("PitchTolerance");
			secretary.forget("AttackTolerance");
			secretary.forget("ReleaseTolerance");
		} else if (scheme.toleranceType == GradingScheme.TOLERANCE_ABSOLUTE) {
			secretary.remember("ToleranceType", GradingScheme.TOLERANCE_ABSOLUTE);
			secretary.remember("PitchTolerance", scheme.absPitch);
			secretary.remember("AttackTolerance", scheme.absAttack);
			secretary.remember("ReleaseTolerance", scheme.absRelease);
		} else {
			secretary.remember("ToleranceType", GradingScheme.TOLERANCE_RELATIVE);
			secretary.remember("PitchTolerance", scheme.relPitch);
			secretary.remember("AttackTolerance", scheme.relAttack);
			secretary.remember("ReleaseTolerance", scheme.relRelease);
		}
	}
	
	private ActionListener launchListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			launchLesson();
		}
	};
	
	/**
	 * The script path and tolerances have to be saved before next(), because the following command
	 * reads them.
	 */
	private void launchLesson() {
		// Update the script path
		script.setScriptFileName(assignmentsPanel.getSelectedLessonPath());
			
		// Save last selected assignment.
		getCrew().getSecretary().remember("LAST_SCRIPTID_SELECTED",
			assignmentsPanel.getSelectedRow().getLessonID());
			
		getCrew().playEffect("MOUSE_CLICK");
		saveTolerances();
		stop();
		next();
	}
	
	/**
	 * Returns false if any step is cancelled or refused; start then skips ahead to the next
	 * command.
	 */
	private boolean ensureLoggedIn() {
		Frame frame = getPerformance().getMainFrame();
		// Login at the school account.
		if (!getCrew().getClerk().hasSchoolAccount()) {
			InteractiveSetupDialog dialog = new InteractiveSetupDialog(frame, getCrew());
			dialog.setVisible(true);
			if (!dialog.isOkayPressed())
				return false;
		}
		
 		// Login a valid soloist.
		PerformerProfile performer = getPerformers().getSoloist();
		if (performer == null) {
			JOptionPane.showMessageDialog(frame,
				"You must log in from the Main Menu first.",
				"iPAS Online Manager", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		// Require a student ID when lab mode is enabled.
		if (getCrew().getClerk().isLabModeEnabled() &&
			getPerformers().getSoloist().getStudentID().length() == 0)
		{
			JOptionPane.showMessageDialog(getPerformance().getMainFrame(),
				"You must be logged with a Student ID before you can access assignments.",
				"iPAS Online Manager", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		// Edit soloist info if student ID missing.
		if (performer.getStudentID().length() == 0) {
			if (JOptionPane.showConfirmDialog(frame,
				"Your student ID and password are not setup to go online for iPAS assignments.\nDo you want to do that now?",
				"iPAS Online Manager", JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE) == JOptionPane.NO_OPTION)
			{
				return false;
			}
			// Ask user to edit current performer.
			if (!getPerformers().editPerformer(frame, getPerformance(), performer))
				return false;
		}
		
		return true;
	}
	
	/* (non-Javadoc)
	 * @see ipas.commands.CmdBase#start()
	 */
	public void start() {
		if (isRunning()) return;
		super.start();
		setNavButtonsVisible(false);
		
		// 1. Build assignments panel.
		assignmentsPanel = new AssignmentsPanel(this);
		assignmentsPanel.setLaunchListener(launchListener);
		
		// 2. Make da panel occupy the entire stage.
		Stage stage = getStage();
		stage.setBorderLayout();
		stage.addComponent(assignmentsPanel);
		assignmentsPanel.decorate(this.getCrew().getDecorator());
		
		// 3. Make sure that we're logged in before we show assignments.
		if (this.ensureLoggedIn())
		{
			// 4. Start filling in with data.
			getCrew().getSupervisor();
			assignmentsPanel.start(getCrew().getClerk().getSanatizedSchoolAccount(),
				getPerformers().getSoloist());
			
			// 5. Locate previously last selected script.
			long lastScript = getCrew().getSecretary().recallLong("LAST_SCRIPTID_SELECTED", -1);
			// -1 is the stored default and means no assignment was picked before.
			if (lastScript != -1)
				assignmentsPanel.setSelectedRow(lastScript);
			
			setNavButtonsVisible(true);
		} else {
			// If we're not logged in, just go to the next command.
			stop();
			next();
		}
	}
	
	/* (non-Javadoc)
	 * @see ipas.commands.CmdBase#stop()
	 */
	public void stop() {
		super.stop();
		getStage().removeComponent(assignmentsPanel);
		getStage().setXYLayout();
		assignmentsPanel.setLaunchListener(null);
		assignmentsPanel.stop();
		// The panel is dropped, so each start builds a fresh one; calling stop twice would hit a
		// null.
		assignmentsPanel = null;
	}
}
