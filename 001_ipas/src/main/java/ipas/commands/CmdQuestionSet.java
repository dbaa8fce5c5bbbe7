package ipas.commands;

import ipas.articles.Evaluation;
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
    /** The score card's line for this run of the set, made with the first answer. */
    private Evaluation scoreCardItem = null;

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
        // Fresh results are made on every start, so a rerun does not mix in earlier answers.
        this.results = new QuestionSetResult();
        this.scoreCardItem = null;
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
    	// The set's score goes on the score card: a new line with its first answer, then updated.
    	if (this.scoreCardItem == null) {
    		this.scoreCardItem = new Evaluation();
    		this.scoreCardItem.questionResults = this.results;
    		this.scoreCardItem.grade = this.results.getScore();
    		getPerformance().getScoreCard().addScore(this.scoreCardItem);
    	} else {
    		this.scoreCardItem.grade = this.results.getScore();
    		getPerformance().dispatchScoreCardChanged(getPerformance().getScoreCard());
    	}
    }

    //----------------------------------------------------------
    public QuestionSetResult getResults()
    {
    	return this.results;
    }
}
