package ipas.articles;

import java.util.EventListener;

/**
 * Hears the ques of a DirectorsQues set as they come due.
 */
public interface DirectorsQueListener extends EventListener
{
    /**
     * Receives the que that has just come due.
     */
    public void queDispatched(DirectorsQue que);
}
