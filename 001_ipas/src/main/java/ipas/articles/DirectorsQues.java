package ipas.articles;

import ipas.commands.CmdParameters;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
* Class runs through a list of timed ques.  Each que is
* dispatched to the listeners once its time has passed
* since the start, not counting time spent paused.
*/
public class DirectorsQues
{
    private String name;
    private Vector queues = new Vector();
    /**
     * A value of -1 means no que has been dispatched yet.
     */
    private int lastIndex = -1;
    private long startTime = -1;
    private int resolution = 50;
    private Vector listeners = new Vector();
    private boolean paused = false;
    private long pauseStart = 0;

    // Keep track of paused time to subtract from
    // event times to shift them over to remain in
    // the correct order.

    private long pausedTotal = 0;

    // Other objects

    private javax.swing.Timer timer = new Timer ( resolution, new ActionListener()
        {
            public void actionPerformed ( ActionEvent evt )
            {
                dispatchDue();
            }
        } );


    /**
    * Constructor
    */
    public DirectorsQues( CmdParameters p )
    {
        name = p.getValue();

        // Deal with the resolution

        resolution = p.getParamInt ( "Resolution", resolution );

        // The Resolution parameter, if given, replaces the default 50 ms delay.
        timer.setDelay ( resolution );
        timer.setRepeats( true );
    }


    /**
    * Get the que at the given index.
    */
    private DirectorsQue getQue ( int index )
    {
        return ( DirectorsQue ) queues.elementAt ( index );
    }


    /**
    * Run thru the ques from the one after the last
    * dispatched until the next que in the list is
    * not due as indicated by the current time.
    */
    private void dispatchDue()
    {
        if ( paused )
            return;

        int nextQueIndex = lastIndex + 1;
        // This is the elapsed time excluding pauses. For example, start 1000, now 6000 and 2000
        // paused gives 3000.
        long nextTime = System.currentTimeMillis() - pausedTotal - startTime;
        boolean done = false;
        // The loop stops at the first que that is not yet due, so ques are expected in ascending
        // time order. A later entry with an earlier time waits behind it.
        for ( int index = nextQueIndex; index < queues.size() && !done; ++index )
        {
            DirectorsQue item = getQue( index );
            done = item.time > nextTime;
            if ( !done )
            {
                dispatch( item );
                lastIndex = index;
            }
        }
    }


    /**
    * Notify the listeners of a que that has become due.
    * The invokeLater method of SwingUtilities is used so
    * the events run on the event thread in the same
    * sequence as they were dispatched.
    */
    private void dispatch ( DirectorsQue item )
    {
        // Listeners receive a copy made at dispatch time, not the que stored in the list.
        final DirectorsQue q = new DirectorsQue( item );
        Runnable r = new Runnable() {
            public void run() {
                // The listener list is read when the runnable runs on the event thread, not when
                // the que is dispatched.
                for ( int i = 0; i < listeners.size(); ++i )
                    ( ( DirectorsQueListener ) listeners.elementAt(i) ).queDispatched( q );
            }
        };
        try
        {
            SwingUtilities.invokeLater( r );
        }
        catch ( Exception ex ) { ex.printStackTrace(); }
    }


    /**
    * Add a que built from the given parameters to the
    * list of ques to send out.
    */
    public void addQue ( CmdParameters p )
    {
        queues.addElement ( new DirectorsQue( this, p ) );
    }


    /**
    * True if the name of this object is equal to the
    * desired name. Case is not counted in the search.
    * @param   name    the name to search for
    * @return  true if the name is the same
    */
    public boolean nameEquals ( String name )
    {
        return this.name.equalsIgnoreCase( name );
    }


    /**
    * Start off the action.
    */
    public void start()
    {
        // Every start resets the index and the pause totals, so a restart replays the ques from
        // the beginning.
        startTime = System.currentTimeMillis();
        lastIndex = -1;
        paused = false;
        pauseStart = 0;
        pausedTotal = 0;
        timer.start();
    }


    /**
    * Stop the timer.
    */
    public void stop()
    {
        // Stop leaves the paused state and index untouched.
        timer.stop();
    }


    /**
    * Pause the queue.
    */
    public void pause()
    {
        // A repeated pause is ignored, so pauseStart keeps the time of the first pause.
        if ( paused )
            return;

        paused = true;
        pauseStart = System.currentTimeMillis();
    }


    /**
    * Queing and running amounts to about
    * the same thing
    */
    public boolean isQueing()
    {
        // Returns false while paused, even though the timer keeps running.
        return timer.isRunning() && ! paused;
    }


    /**
    * Resume the queue.
    */
    public void resume()
    {
        if ( ! paused )
            return;

        paused = false;
        // The length of this pause is added to the total, which shifts the remaining ques later.
        pausedTotal += System.currentTimeMillis() - pauseStart;
    }


    /**
    * Add a listener to receive queue notifications
    */
    public void addListener( DirectorsQueListener l )
    {
        listeners.add( l );
    }


    /**
    * Remove a listener.
    */
    public void removeListener( DirectorsQueListener l )
    {
        listeners.remove( l );
    }


    /**
    * Delete all the listeners.
    */
    public void removeAllListeners()
    {
        listeners.removeAllElements();
    }


    /*
    * Who are we?
    * @return   the name of this object
    */
    public String getName()
    {
        return name;
    }
}
