package ipas.commands;

import ipas.equipment.QuestionSetResult;

//-------------------------------------------------------------
/**
 * The command QUESTIONSET holds a title and collects the results of a set of questions.
 * 
 * @param <value>     specifies the heading text
 * 
 */
public class CmdQuestionSet extends CmdBase
{
    // ---- public static ID of the command
    public static String ID = "QUESTIONSET";
    
    private String   title;  
    private QuestionSetResult results = new QuestionSetResult();

   //----------------------------------------------------------
    public CmdQuestionSet(CmdParameters p) 
    {
        super(p, ID);
        
        this.title = p.getValue();
    }
   
    //----------------------------------------------------------
    /**
     * Clear the previous results and move on to the next command
     */    
    @Override
    public void start()
    {
        super.start();
        // Results are cleared on every start, so a rerun does not mix in earlier answers.
        this.results.clear();
        stop();
        next();
    }
    

    public String getTitle()
    {
    	return this.title;
    }
    
    //----------------------------------------------------------
    /**
     * Store the points for a question as "points:maxPoints"
     */
    public void addResult(String question, String points, int maxPoints)
    {
    	// A score of "3" out of 5 is stored as "3:5"; points arrive as text and are not checked.
    	this.results.put(question, points + ":" + maxPoints);
    }

    //----------------------------------------------------------
    public QuestionSetResult getResults()
    {
    	return this.results;
    }
}
