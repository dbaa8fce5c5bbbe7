/*
 * Evaluates one condition named by the command's value and branches on it: a true result jumps to
 * the True label and a false one to the False label, and either result falls through to the next
 * command when its label is empty. The constructor looks up, by label, the track or script command
 * that the TEMPO and SCRIPTVALID tests need, and reports an unknown label through dispatchError
 * with the script line. start then runs at most one of its mode blocks, because the mode names all
 * differ under case-insensitive comparison. Each block reads clerk, secretary, player, equipment
 * or security state to pick the branch.
 */
package ipas.commands;

import ipas.crew.Clerk;

import java.sql.Timestamp;

import drasanor.iPasToolkit.AmaSequence;
import drasanor.iPasToolkit.MidiPlayer;

public class CmdIfThen extends CmdBase
{
    public static String ID = "IF";

    private String mode;
    private String trueLabel;
    private String falseLabel;
    private CmdParameters params;

    private CmdMidiFile trackCommand;
    private CmdScript scriptCommand;

    private Clerk clerk;

    public CmdIfThen(CmdParameters params)
    {
        super(params, ID);

        this.params = params;
        clerk = getCrew().getClerk();

        // The value is upper-cased once here, and start still compares with equalsIgnoreCase, so
        // mixed-case names such as 3DToolsActivated match as well.
        mode = params.getValue().toUpperCase();
        trueLabel = params.getParamStr("True", "");
        falseLabel = params.getParamStr("False", "");

        if(mode.startsWith("TEMPO"))
        {
            // The Track parameter names the label of a MIDI file command whose sequence tempo
            // start compares; it is looked up only once, here.
            String trackName = params.getParamStr("Track", "");
            trackCommand = (CmdMidiFile)
                getDirector().getCommand(trackName);
            if(trackCommand == null)
            {
                getPerformance().dispatchError(
                    "Unknown track label:" + params.getScriptLine());
                return;
            }
        }

        if(mode.startsWith("SCRIPTVALID"))
        {
            String scriptName = params.getParamStr("Script", "");
            scriptCommand = (CmdScript)getDirector().getCommand(scriptName);

            if(scriptCommand == null)
            {
                getPerformance().dispatchError(
                    "Unknown script:" + params.getScriptLine());
                return;
            }
        }
    }

    /**
     * Jumps to the True string label.
     *
     */
    private void gotoTrue()
    {
        // An empty label means no jump: control moves on to the command after this one, so an IF
        // with only a True label carries on in sequence when the test fails.
        if(trueLabel.length() == 0)
            next();
        else
        {
            getDirector().gotoCommand(trueLabel);
        }
    }

    /**
     * Jumps to the False string label.
     *
     */
    private void gotoFalse()
    {
        if(falseLabel.length() == 0)
            next();
        else
        {
            getDirector().gotoCommand(falseLabel);
        }
    }

    public void start()
    {
        if (isRunning())
        {
            return;
        }

        super.start();

        // Stopping right after super.start, before any branch, means the command is no longer
        // running once control has moved on, so the isRunning guard above does not turn away a
        // later pass through this same IF.
        stop();

        if(mode.equalsIgnoreCase("VARIABLE"))
        {
            // Since the default value returned by getParamStr is a blank
            // string, we can't simply use a null as the default. But,
            // we need to know if the parameter is there or not, so
            // we supply one.
            String name = params.getParamStr("Exists", null);
            // In the Exists form the branch depends only on whether the secretary holds an object
            // under that name, not on its value.
            if(name != null)
            {
                if(getCrew().getSecretary().recallObj(name) == null)
                    gotoFalse();
                else
                    gotoTrue();
            }
            else
            {
                name = params.getParamStr("Name", "");
                String val = params.getParamStr("Value", "");
                // name now holds the stored value, not the variable name; a variable that was
                // never stored gives null and takes the False branch.
                name = getCrew().getSecretary().recall(name);
                if(name == null)
                    gotoFalse();
                else
                {
                    // The comparison ignores case: with Name=Level Value=easy, a stored value of
                    // "EASY" takes the True branch.
                    if(val.compareToIgnoreCase(name) == 0)
                        gotoTrue();
                    else
                        gotoFalse();
                }
            }
        }

        if (mode.equalsIgnoreCase("REGISTERED"))
        {
            if (getCrew().getClerk().isRegistered())
            {
                gotoTrue();
            }
            else
            {
                gotoFalse();
            }
        }

        if (mode.equalsIgnoreCase("TEMPO"))
        {
            AmaSequence sequence = trackCommand.getSequence();

            int val = params.getParamInt("Pct", 100);

            // The tempo factor is scaled to a percentage and compared exactly with Pct, which
            // defaults to 100; a factor of 0.5 matches Pct=50.
            if (sequence.getTempoFactor() * 100 == val)
            {
                gotoTrue();
            }
            else
            {
                gotoFalse();
            }
        }

        if (mode.equalsIgnoreCase("LOGGEDON"))
        {
            if (getPerformers().getSoloist() != null)
            {
                gotoTrue();
            }
            else
            {
                gotoFalse();
            }
        }

        if (mode.equalsIgnoreCase("INITIAL LAUNCH"))
        {
            if (clerk.isLaunchRedirection("INITIAL"))
            {
                gotoTrue();
            }
            else
            {
                gotoFalse();
            }
        }

        if (mode.equalsIgnoreCase("NORMAL LAUNCH"))
        {
            if (clerk.isLaunchRedirection("NONE"))
            {
                gotoTrue();
            }
            else
            {
                gotoFalse();
            }
        }

        if (mode.equalsIgnoreCase("FIRST RUN"))
        {
            if (!clerk.hasRunAtLeastOnce())
            {
                gotoTrue();
            }
            else
            {
                gotoFalse();
            }
        }


        if (mode.equalsIgnoreCase("MICTEST LAUNCH"))
        {
            // Without a MICTEST redirection the test is false at once, and the stored launch time
            // is left as it is.
            if (!clerk.isLaunchRedirection("MICTEST"))
            {
                gotoFalse();
            }
            else
            {
                // We've seen a launch time and a redirection to the MicTest
                // command,
                // but we need to ensure that this is a fresh value.
                // We consider it fresh if the recorded launch time
                // was less than thirty seconds prior to now.

              Timestamp launchTime = clerk.getLaunchTime();
            	Timestamp now = new Timestamp(System.currentTimeMillis());
            	Timestamp minOneFromNow = new Timestamp(launchTime.getTime() + 30 * 1000);
         
              // Once we evaluate it, we always clear it, so we don't wind up
              // with
              // a situation where the system was rebooted after a clean exit,
              // and still have this lurking.
              clerk.clearLaunchTime();
              // Clearing the time and redirection and saving them before branching makes the
              // result good for one evaluation only: any later pass sees no MICTEST redirection
              // and goes False.
              clerk.setLaunchRedirection("NONE");
              clerk.saveChanges();
        
              // For a launch time t, a check at t+20s falls before t+30s and goes True, while a
              // check at t+45s goes False.
              if (now.before(minOneFromNow))
              {
                gotoTrue();
              }
              else
              {
                gotoFalse();
              }
            }

        } 

        if(mode.equalsIgnoreCase("MIDIPLAYER"))
        {
            MidiPlayer mp = getCrew().getMidiPlayer();

            String trackName = params.getParamStr("Enabled", "").toUpperCase();
            boolean enabled = false;

            // The checks run in order and each one overwrites enabled, so when several names
            // appear the last matching one decides: Enabled=Accompaniment,Clicks reports only the
            // click track. A value naming none of them goes False.
            if(trackName.indexOf("ACCOMPANIMENT") != -1)
            {
                enabled = mp.isTrackEnabled(AmaSequence.TRACK_ACCOMPANY);
            }

            if(trackName.indexOf("BENCHMARK") != -1)
            {
                enabled = mp.isTrackEnabled(AmaSequence.TRACK_BENCHMARK);
            }

            if(trackName.indexOf("CLICKS") != -1)
            {
                enabled = mp.isTrackEnabled(AmaSequence.TRACK_CLICK);
            }

            if(enabled)
                gotoTrue();
            else
                gotoFalse();
        }

        if(mode.equalsIgnoreCase("SCRIPTVALID"))
        {
            // Uses the script command found in the constructor; a null path from
            // createScriptFilePath takes the False branch.
            if (scriptCommand.createScriptFilePath() == null)
            {
                gotoFalse();
            }
            else
            {
                gotoTrue();
            }
        }

        if(mode.equalsIgnoreCase("SCRIPT"))
        {
            // Without a TITLE parameter this block neither jumps nor calls next.
            if (params.hasParam("TITLE"))
            {
                // The Script script command. There may be more than one.
                String cmdName = params.getParamStr("Script", "");
                // Unlike SCRIPTVALID, this mode looks up the script command again on each pass
                // from the Script parameter, replacing the one held in scriptCommand. It then
                // compares that command's title with TITLE, ignoring case.
                scriptCommand = (CmdScript)getDirector().getCommand(cmdName);

                String scriptName = scriptCommand.getScriptTitle();
                String script = params.getParamStr("TITLE", "");

                if (scriptName.equalsIgnoreCase(script))
                    gotoTrue();
                else
                    gotoFalse();
            }
        }

        if (mode.equalsIgnoreCase("GAMEPAD"))
        {
            if (getEquipment().hasMarchPad())
            {
                gotoTrue();
            }
            else
            {
                gotoFalse();
            }
        }

        if (mode.equalsIgnoreCase("SIMSETUP"))
        {
            if (getCrew().getClerk().hasSchoolAccount())
            {
                gotoTrue();
            }
            else
            {
                gotoFalse();
            }
        }
        
        if (mode.equalsIgnoreCase("3DToolsEnhanced"))
        {
            if (getCrew().getSecurity().are3DToolsActivated())
            {
                gotoTrue();
            }
            else
            {
                gotoFalse();
            }
        }

        if (mode.equalsIgnoreCase("3DToolsActivated"))
        {
            if (getCrew().getSecurity().are3DToolsActivated())
            {
                gotoTrue();
            }
            else
            {
                gotoFalse();
            }
        }
    }
}
