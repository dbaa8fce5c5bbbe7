package ipas.commands;

/**
 * The command SPEAKER sets the speaker panel: SPEAKER=SHOW/ or SPEAKER=HIDE/, and for each track
 * (Benchmark=, Accompany=, Click=) a comma list of ON or OFF (the switch, on by default),
 * DISABLED, FLASH and HIDDEN. The switches are applied to the MIDI player too.
 */
public class CmdSpeaker extends CmdBase
{
    public static String ID = "SPEAKER";

    /** Indexed by the AmaSequence track numbers (TRACK_BENCHMARK, _ACCOMPANY, _CLICK). */
    private static String[] TRACK_PARAMS = { null, "Benchmark", "Accompany", "Click" };

    private boolean visible;
    private String[] trackFlags = new String[TRACK_PARAMS.length];

    public CmdSpeaker(CmdParameters p)
    {
        super(p, ID);
        // Any value but HIDE shows the panel, an empty or missing one included.
        visible = !p.getValue().trim().equalsIgnoreCase("HIDE");
        for (int i = 1; i < TRACK_PARAMS.length; i++)
            trackFlags[i] = "," + p.getParamStr(TRACK_PARAMS[i], "").toUpperCase().replace(' ', ',') + ",";
    }

    public void start()
    {
        super.start();
        // The player is switched first, so listeners of the change already hear the new track
        // state.
        for (int i = 1; i < TRACK_PARAMS.length; i++)
            getCrew().getMidiPlayer().setTrackEnabled(i, isTrackSelected(i));
        getPerformance().dispatchSpeakerChangeRequest(this);
        stop();
        next();
    }

    private boolean hasFlag(int track, String flag)
    {
        // Track 0 and numbers past the table never carry a flag, so they read as selected and
        // enabled.
        return track > 0 && track < trackFlags.length && trackFlags[track].indexOf("," + flag + ",") != -1;
    }

    public boolean isVisible() { return visible; }
    public boolean isTrackSelected(int track) { return !hasFlag(track, "OFF"); }
    public boolean isTrackEnabled(int track) { return !hasFlag(track, "DISABLED"); }
    public boolean isTrackFlashing(int track) { return hasFlag(track, "FLASH"); }
    public boolean isTrackHidden(int track) { return hasFlag(track, "HIDDEN"); }
}
