package ipas.interactive;

import drasanor.iPasToolkit.interactive.EvaluationDatFile;
import drasanor.iPasToolkit.interactive.GradingScheme;
import drasanor.iPasToolkit.interactive.IPasStudentTable;
import drasanor.iPasToolkit.interactive.IPasStudentTableRow;

/**
 * One saved evaluation file paired with its grade after any overdue deduction from the matching
 * assignment.
 */
class AssessmentItem
{
	private int deductedGrade;
	private EvaluationDatFile evaluationDatFile;

	/**
	 * Throws if the evaluation file cannot be read; callers skip such files.
	 */
	public AssessmentItem(IPasStudentTable assignments, String path) throws Exception
	{
		evaluationDatFile = new EvaluationDatFile(path);
		long creationDate = evaluationDatFile.getCreationDate();
		int grade = evaluationDatFile.getGrade();
		long lessonID = evaluationDatFile.getLessonID();

		GradingScheme gradingScheme = assignments.getGradingScheme();
		IPasStudentTableRow assignment = assignments.find(lessonID);

		// no matching assignment: keep the grade as is
		if (assignment == null)
		{
			deductedGrade = grade;
			return;
		}

		// deduct for lateness relative to the extended due date
		long extendedDueDate = assignment.getExtendedDueDate();
		// The deduction is measured from the extended due date to the file's creation date.
		deductedGrade = grade - gradingScheme.calcOverdueDeduction(extendedDueDate, creationDate, grade);
	}

/**
 * Method to return the deducted grade.
 * @return DeductedGrade of the Assessment
 */
	public int getDeductedGrade() 
	{
		return deductedGrade;
	}

/**
 * Method to return the evaluationDatFile object
 * @return EvaluationDatFile object
 */
	public EvaluationDatFile getEvaluationDatFile() 
	{
		return evaluationDatFile;
	}

}
