package ipas.interactive;

import ipas.Constants;

import java.util.Vector;

import drasanor.iPasToolkit.interactive.IPasStudentTable;
import drasanor.toolkit.FileUtils;

/**
 * Evaluation files for one student, ordered by deducted grade, highest first.
 */
public class SortedAssessmentList
{
	private Vector items;

	public SortedAssessmentList(IPasStudentTable assignments) 
	{
		items = new Vector();

		// setup the file filter
		String suffix = assignments.getIPasID().toLowerCase() + ".dat";

		// get all the files in the assessments folder
		String[] pathList = FileUtils.getFileList(Constants.ASSESSMENTS_PATH);
		
		// add matching items to our vector
		for(int i = 0; i < pathList.length; i++)
		{
			// An unreadable file is skipped so one bad file does not empty the whole list.
			try
			{
				String fullFileName = Constants.ASSESSMENTS_PATH + pathList[i];

				if(fullFileName.toLowerCase().endsWith(suffix))
					addItem(new AssessmentItem(assignments, fullFileName));
			}
			catch(Exception e)
			{
				// catch a malformed .dat file
				continue;
			}
		}

		// sort by descending grade
		sortByGradeDescending();
	}

	private void addItem(AssessmentItem item) 
	{
		items.add(item);
	}

	private int getDeductedGradeAt(int index)
	{
		return getItem(index).getDeductedGrade();
	}

	private void swapItems(int index1, int index2)
	{
		AssessmentItem hold1 = getItem(index1);
		AssessmentItem hold2 = getItem(index2);

		items.setElementAt(hold1, index2);
		items.setElementAt(hold2, index1);
	}

	/**
	 * Selection-style sort, O(n²) compares; equal grades are not kept in their original order.
	 */
	private void sortByGradeDescending()
	{
		int len = items.size();

		// setup the index for the top grade
		for(int i = 0; i < len; i++)
		{
			// make sure the top grade is always at the top of list
			for(int j = i + 1; j < len; j++)
			{
				// Strict greater-than, so ties are never swapped.
				if(getDeductedGradeAt(j) > getDeductedGradeAt(i)) 
				{
					swapItems(i, j);
				}
			}
		}
	}

	public AssessmentItem getItem(int index) 
	{
		return (AssessmentItem) items.elementAt(index);
	}

	public int size() 
	{
		return items.size();
	}
}
