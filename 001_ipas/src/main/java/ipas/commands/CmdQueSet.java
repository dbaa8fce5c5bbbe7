package ipas.commands;

import ipas.articles.DirectorsQues;

/**
 * The command QUES identifies a set of questions and registers it with the director.
 * Subsequent lines merged into this command add individual questions to the set.
 * 
 * */
public class CmdQueSet extends CmdBase
{
    /** designator for the class */
    public static String ID = "QUES"; 

    private DirectorsQues queSet = null;
    
	//----------------------------------------------------------
    public CmdQueSet(CmdParameters p) 
    {
        super(p, ID);
        this.queSet = new DirectorsQues(p);                
        getDirector().addQueSet(this.queSet);
    }
    
  //----------------------------------------------------------
    public void mergeParams(CmdParameters p) 
    {
    	// Each merged script line adds one question to the set made in the constructor.
    	this.queSet.addQue(p);
    }
}
