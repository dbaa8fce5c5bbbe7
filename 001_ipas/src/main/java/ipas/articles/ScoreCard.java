/*
 * Keeps evaluations in insertion order and tells the owning performance about each addition. It
 * renders them as fixed-width text lines and reports the highest grade.
 */
package ipas.articles;

import ipas.Performance;

import java.util.Vector;

/**
 * Records scores from recordings and keeps track of the best score.
 */
public class ScoreCard {
	public class ScoreCardItem {
		Evaluation evaluation = null;
		public ScoreCardItem(Evaluation evaluation) {
			this.evaluation = evaluation;
		}
		
		public String toString() {
			StringBuffer s = new StringBuffer();
			// SIM3D1 grading shows "Take #n", evaluations without question results show "Record
			// #n", and others show only the question score.
			if (evaluation.gradeMethod == Evaluation.METHOD_SIM3D1) {
				s.append("Take #");
				// The number is the 1-based position from indexOf, so entries renumber after
				// reset.
				s.append(padRight(ScoreCard.this.items.indexOf(this)+1));
				s.append(padLeft(evaluation.grade));
			} else if (evaluation.questionResults == null) {
				s.append("Record #");
				s.append(padRight(ScoreCard.this.items.indexOf(this)+1));
				s.append(padLeft(evaluation.grade));
			} else {
				s.append("Questions ");
				s.append(padLeft(evaluation.questionResults.getScore()));
			}
			return s.toString();
		}
	}
	
	/**
	 * Left-pads to width four, so 7 becomes "   7".
	 */
	private StringBuffer padLeft(int val) {
		StringBuffer s = new StringBuffer(Integer.toString(val));
		for (int i=s.length(); i<4; i++)
			s.insert(0, ' ');
		return s;
	}

	/**
	 * Right-pads to width two, so 3 becomes "3 " and 12 is unchanged.
	 */
	private StringBuffer padRight(int val) {
		StringBuffer s = new StringBuffer(Integer.toString(val));
		for (int i=s.length(); i<2; i++)
			s.append(' ');
		return s;
	}
	
	private Performance performance;
	private Vector items = new Vector();
	
	public ScoreCard(Performance ownerPerformance) {
		this.performance = ownerPerformance;
	}
	
	private ScoreCardItem itemAt(int index) {
		return (ScoreCardItem)this.items.elementAt(index);
	}
	
	/**
	 * Only an exact creationDate match counts; the first match is returned, or null.
	 */
	public Evaluation evaluationAtTime(long time) {
		for (int i=0; i<this.items.size(); i++)
			if (this.itemAt(i).evaluation.creationDate == time)
				return this.itemAt(i).evaluation;
		return null;
	}
	
	public void addScore(Evaluation evaluation) {
		this.items.addElement(new ScoreCardItem(evaluation));
		
		// Tell the performance that the scores changed.
		this.performance.dispatchScoreCardChanged(this);
	}

	public String toString() {
		StringBuffer str = new StringBuffer();
		for (int i=0; i<this.items.size(); i++)
			str.append(this.itemAt(i)).append('\n');
		return str.toString();
	}
	
	public String toString(int maxLines) {
		StringBuffer str = new StringBuffer();
		// With 10 items and maxLines 3, start is 7, so only the newest three lines are printed.
		int start = Math.max(0, this.items.size() - maxLines);
		for (int i=start; i<this.items.size(); i++)
			str.append(this.itemAt(i)).append('\n');
		return str.toString();
	}
	
	/**
	 * Unlike addScore, this does not notify the performance.
	 */
	public void reset() {
		this.items.removeAllElements();
	}
	
	public int getBestScore() {
		// Starting at 0 means an empty card yields 0.
		int best = 0;
		for (int i=0; i<this.items.size(); i++) {
			int grade = this.itemAt(i).evaluation.grade;
			if (grade > best)
				best = grade;
		}
		return best;
	}
}
