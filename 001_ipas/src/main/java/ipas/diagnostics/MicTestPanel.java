/*
 * Runs the microphone checkup as a chain of two test panels, showing one at a time in the centre
 * of this panel. Both tests report to one inner listener. On a pass, that listener moves from the
 * level test to the tone test; in every other case it forwards the event to this panel's own
 * listeners. A tone test that passes or fails also sends diagnosticFinished, after testCompleted.
 * Nothing shows until startCheckup is called, and stop halts whichever test is showing.
 */
package ipas.diagnostics;

import ipas.crew.Crew;
import ipas.performers.PerformerProfile;
import ipas.performers.Performers;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.util.Vector;

import javax.swing.JPanel;

import drasanor.pyMusicTools.MusicInstrument;

/**
 * The microphone checkup: the recording level test first, then the tone quality test. A canceled
 * or silent level test, and a canceled tone test, are passed on to the listeners; the checkup is
 * finished when the tone test passes or is given up as failed.
 */
public class MicTestPanel extends JPanel {
    private Performers performers;
    private MicLineTest lineTest;
    private ToneQualityTest toneTest;
    private TestPanelAbstract currentTest;
    private Vector listeners = new Vector();

    /**
     * Only testCompleted is overridden, so any diagnosticFinished call from the tests does nothing
     * here.
     */
    private MicTestListener testListener = new MicTestListener() {
        public void testCompleted(MicTestEvent e) {
            processTestCompleted(e);
        }
    };

    public MicTestPanel(Frame frame, Crew crew, Performers performers) {
        this.performers = performers;
        setLayout(new BorderLayout());
        setOpaque(false);
        lineTest = new MicLineTest(crew);
        toneTest = new ToneQualityTest(crew);
        lineTest.addListener(testListener);
        toneTest.addListener(testListener);
    }

    /**
     * Shows the recording level test, with the placement help of the soloist's instrument.
     */
    public void startCheckup() {
        PerformerProfile soloist = performers.getSoloist();
        // With no soloist, no instrument or no location help, both tests keep whatever location
        // they were given before.
        MusicInstrument instrument = soloist == null ? null : soloist.getInstrument();
        if (instrument != null && instrument.getLocationHelp() != null) {
            lineTest.setInstrumentLocation(instrument.getLocationHelp());
            toneTest.setInstrumentLocation(instrument.getLocationHelp());
        }
        showTest(lineTest);
    }

    public void stop() {
        if (currentTest != null)
            currentTest.stop();
    }

    /**
     * The old test is stopped and taken out of the container before the new one goes in, so only
     * one test is ever running and shown; reset comes first so the new test starts from its
     * initial state.
     */
    private void showTest(TestPanelAbstract test) {
        if (currentTest != null) {
            currentTest.stop();
            remove(currentTest);
        }
        currentTest = test;
        test.reset();
        add(test, BorderLayout.CENTER);
        revalidate();
        repaint();
    }

    /**
     * For example, a level test that passes is consumed here and opens the tone test, without the
     * listeners being told. A level test with NO_INPUT sends only testCompleted. A tone test that
     * FAILED sends testCompleted, then diagnosticFinished. A tone test that was CANCELED sends
     * testCompleted only.
     */
    private void processTestCompleted(MicTestEvent e) {
        if (e.getTest() == lineTest && e.getResult() == MicTestEvent.PASSED) {
            showTest(toneTest);
            return;
        }
        fireTestCompleted(e);
        if (e.getTest() == toneTest && (e.getResult() == MicTestEvent.PASSED || e.getResult() == MicTestEvent.FAILED))
            fireDiagnosticFinished(e);
    }

    public synchronized void addListener(MicTestListener listener) {
        listeners.addElement(listener);
    }

    public synchronized void removeListener(MicTestListener listener) {
        listeners.removeElement(listener);
    }

    private void fireTestCompleted(MicTestEvent e) {
        // Looping over a copy lets a listener add or remove listeners during its callback without
        // shifting the indexes of this loop.
        Vector v = (Vector) listeners.clone();
        for (int i = 0; i < v.size(); i++)
            ((MicTestListener) v.elementAt(i)).testCompleted(e);
    }

    private void fireDiagnosticFinished(MicTestEvent e) {
        Vector v = (Vector) listeners.clone();
        for (int i = 0; i < v.size(); i++)
            ((MicTestListener) v.elementAt(i)).diagnosticFinished(e);
    }
}
