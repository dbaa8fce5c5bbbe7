package ipas.commands;

import ipas.commands.components.AskPanel;
import ipas.mainPanels.Stage;

import java.awt.List;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Asks a questions and presents a multiple-choice panel. User can select
 * one answer to a question. The answer is recorded in a CmdQuestionSet.
 */
public class CmdAsk extends CmdBase {
	public static String ID = "ASK";
	
	private String questionSetLabel;
	private AskPanel askPanel;
	private CmdQuestionSet questionSet;
	private String question;
	private int maxPoints = 0;
	
	public CmdAsk(CmdParameters p) {
		super(p, ID);
		questionSetLabel = p.getValue();
		question = p.getParamStr("Question", "Question here...");
		// A '|' in the script text stands for a line break in the question.
		question = question.replace('|', '\n');		// For multiline
		askPanel = new AskPanel(question, p.getCrew());
		initNavButtons(p);
		// Look up the question set by its label
		questionSet = (CmdQuestionSet)getDirector().getCommand(questionSetLabel);
		askPanel.addButtonListener(buttonListener);
		// Unknown label: the error is reported, and a choice only moves on.
		if (questionSet == null) {
			getPerformance().dispatchError("Unknown QuestionSet label:" + 
				p.getScriptLine());
			return;
		}
		askPanel.setTitle(questionSet.getTitle());
	}
	
	private void initNavButtons(CmdParameters p) {
		int i, totPoints;
		
		String btnStr = p.getParamStr("Btns", null);
		if (btnStr == null) return;
		List navTitles = CmdParameters.parseNavButtonTitles(btnStr);
		List navPoints = CmdParameters.parseNavButtonLabels(btnStr);
		int len = navTitles.getItemCount();
		totPoints = 0;
		for (i = 0; i < len; i++) {
			String title = navTitles.getItem(i);
			String points = navPoints.getItem(i);
			// maxPoints ends up as the highest numeric point value; blank values are skipped and a
			// non-number throws.
			if (points.length() > 0)
				maxPoints = Math.max(maxPoints, Integer.parseInt(points));
			askPanel.addChoice(title, points);
		}
	}
	
	private ActionListener buttonListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			getCrew().playEffect("MOUSE_CLICK");
			String action = e.getActionCommand();		// Button label.
			// Records the chosen button's points against the highest points possible, then moves
			// to the next command.
			if (questionSet != null)
				questionSet.addResult(question, action, maxPoints);
			
			// Like any other command, we need to stop here and go to next command.
			stop();
			next();
		}
	};
	
	/* (non-Javadoc)
	 * @see ipas.commands.CmdBase#start()
	 */
	public void start() {
		// A second start is ignored while running, so the panel is never added twice.
		if (isRunning()) return;
		super.start();
		Stage stage = getStage();
		stage.setBorderLayout();
		stage.addComponent(askPanel);
		askPanel.startAnimation();
	}
	
	/* (non-Javadoc)
	 * @see ipas.commands.CmdBase#stop()
	 */
	public void stop() {
		super.stop();
		askPanel.stopAnimation();
		Stage stage = getStage();
		stage.removeComponent(askPanel);
		stage.setXYLayout();
	}
}
