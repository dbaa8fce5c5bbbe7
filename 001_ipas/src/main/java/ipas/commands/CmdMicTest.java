/*
 * Shows the microphone test panel and starts its checkup, then moves on when the listener reports
 * a canceled test or a finished diagnostic.
 */
package ipas.commands;

import ipas.diagnostics.MicTestEvent;
import ipas.diagnostics.MicTestListener;
import ipas.diagnostics.MicTestPanel;

public class CmdMicTest extends CmdBase
{
    public static String ID = "MICTEST";

    private MicTestPanel micTestPanel;
    private boolean canRestart=false;
    private boolean firstTest=true;

    public CmdMicTest(CmdParameters params)
    {
        super(params, ID);
	canRestart = params.hasParam("CanRestart");
	firstTest = params.hasParam("FirstTest");
    }

    private MicTestListener micTestListener = new MicTestListener()
    {
	public void testCompleted(MicTestEvent e)
	{
	    if(e.getResult() == MicTestEvent.CANCELED)
	    {
            stop();
            next();
	    }
	    else if(e.getResult() == MicTestEvent.NO_INPUT && canRestart)
	    {
		getPerformance().getMainFrame();
		int start=0;

		if(!CmdMicTest.this.firstTest) {
		    start = getCrew().getAudioTech().getCurrentLineNumber() + 1;
		}
		CmdMicTest.this.firstTest = false;

		if(start >= getCrew().getAudioTech().getTotalDataLines()) {
		    start = 0;
		}

		getCrew().getAudioTech().launchMicLineTest(start);
	    }
	}

   public void diagnosticFinished(MicTestEvent e) {
      // Resets the launch redirection to NONE and saves it, so a later MICTEST LAUNCH test in an
      // IF command goes False.
      getCrew().getClerk().setLaunchRedirection("NONE");
      getCrew().getClerk().saveChanges();
      stop();
      next();       
   }   
    };

    public void start()
    {
        if ( isRunning() ) return;
        // Reset from the parameters on each start, because a restart sets firstTest to false.
        firstTest = getParams().hasParam("FirstTest");

        micTestPanel = new MicTestPanel(getPerformance().getMainFrame(),
        								getCrew(),
										getPerformers() );
        micTestPanel.addListener(micTestListener);

        getStage().setBorderLayout();
        getStage().addComponent(micTestPanel);
        micTestPanel.startCheckup();

        super.start();
    }

    public void stop()
    {
        super.stop();
        micTestPanel.removeListener(micTestListener);
        getStage().removeComponent(micTestPanel);
        micTestPanel.stop();
        micTestPanel = null;
        getStage().setXYLayout();

    }
}
