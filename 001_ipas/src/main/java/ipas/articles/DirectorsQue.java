package ipas.articles;

import ipas.commands.CmdParameters;

/**
 * One timed que of a DirectorsQues set, made from a merged script line such as
 * "CONT=text/Time=1500/": it is due Time milliseconds after the set starts.
 */
public class DirectorsQue
{
    public long time;
    public String text;
    public DirectorsQues owner;
    public CmdParameters params;

    public DirectorsQue(DirectorsQues owner, CmdParameters p)
    {
        this.owner = owner;
        this.params = p;
        this.text = p.getValue();
        // A line without Time is due as soon as the set starts.
        this.time = p.getParamInt("Time", 0);
    }

    public DirectorsQue(DirectorsQue que)
    {
        this.owner = que.owner;
        this.params = que.params;
        this.text = que.text;
        this.time = que.time;
    }
}
