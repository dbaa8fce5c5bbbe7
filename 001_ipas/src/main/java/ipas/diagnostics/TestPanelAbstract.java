package ipas.diagnostics;

import ipas.crew.Crew;

import javax.swing.JPanel;

/**
 * A panel that runs one step of the microphone checkup and reports its result to MicTestListeners.
 */
public abstract class TestPanelAbstract extends JPanel {
    public abstract void setCrew(Crew crew);

    public abstract void setTitle2(String title);

    public abstract void setInstrumentLocation(String msg);

    public abstract void start();

    public abstract void stop();

    /**
     * MicTestPanel calls this every time it shows the test.
     */
    public abstract void reset();

    /**
     * Results reach these listeners through testCompleted.
     */
    public abstract void addListener(MicTestListener listener);

    public abstract void removeListener(MicTestListener listener);
}
