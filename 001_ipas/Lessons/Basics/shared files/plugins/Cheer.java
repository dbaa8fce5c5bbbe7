import ipas.commands.CmdBase;
import ipas.commands.CmdParameters;

/**
 * A sample plug-in command for lesson scripts: CHEER=text/ plays the scoring sound and leaves
 * the text with the secretary as CHEER, for IF=VARIABLE/Name=CHEER/ after it. A page's %CHEER%
 * is not filled by it: page text is translated when its script loads, before CHEER runs; only
 * text translated as its command starts (the titles of PLAYLIST, EMAIL and SAVEWAVE) or pages of
 * scripts loaded later get it. Its class file sits beside this source, built with:
 * javac --release 8 -cp <the player's classes> Cheer.java
 */
public class Cheer extends CmdBase
{
    public static String ID = "CHEER";

    private String text = "";

    /**
     * Without parameters the text stays empty.
     */
    public Cheer()
    {
        super(null, ID);
    }

    public Cheer(CmdParameters p)
    {
        super(p, ID);
        text = p.getValue();
    }

    public void start()
    {
        super.start();
        getCrew().playEffect("SCORING");
        getCrew().getSecretary().remember("CHEER", text);
        // CHEER waits for nothing: it ends as soon as it starts and hands on to the next command.
        stop();
        next();
    }
}
