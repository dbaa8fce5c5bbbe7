package ipas;

import java.util.EventListener;

/**
 * Receives the events of a performance. Every method is empty, so a listener overrides only
 * the events it cares about.
 */
public class PerformanceListener implements EventListener {
    public void soloistChanged(PerformanceEvent e) {}
    /**
     * Performance calls these on the thread that raised the event, in the order the listeners were
     * added.
     */
    public void stageChanged(PerformanceEvent e) {}
    public void titleChanged(PerformanceEvent e) {}
    public void timerStateChanged(PerformanceEvent e) {}
    public void theaterLeftVisibleRequest(PerformanceEvent e) {}
    public void addControlRequest(PerformanceEvent e) {}
    public void removeControlRequest(PerformanceEvent e) {}
    public void performanceFinished(PerformanceEvent e) {}
    public void scoreCardChanged(PerformanceEvent e) {}
    public void fingeringRequested(PerformanceEvent e) {}
    public void logoChanged(PerformanceEvent e) {}
    public void speakerChangeRequest(PerformanceEvent e) {}
    public void errorOccurred(PerformanceEvent e) {}
    public void soloInstrumentChanged(PerformanceEvent e) {}
}
