package ipas.commands;

/**
 * The command TIMER drives the lesson timer: TIMER=SET/Time=minutes/, TIMER=START/ and
 * TIMER=STOP/. The Theater shows it only while the LessonTimers preference is on.
 */
public class CmdTimer extends CmdBase
{
    public static String ID = "TIMER";
    public static int SET = 0;
    public static int START = 1;
    public static int STOP = 2;

    private int action;
    private int time;

    public CmdTimer(CmdParameters p)
    {
        super(p, ID);
        String value = p.getValue().trim().toUpperCase();
        // Any value other than START or STOP, an empty one included, means SET.
        action = value.equals("START") ? START : value.equals("STOP") ? STOP : SET;
        // Read for every action; 0 when Time is absent.
        time = p.getParamInt("Time", 0);
    }

    public void start()
    {
        super.start();
        getPerformance().dispatchTimerStateChanged(this);
        stop();
        next();
    }

    public int getAction() { return action; }

    /** @return the time in minutes */
    public int getTime() { return time; }
}
