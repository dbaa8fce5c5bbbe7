/*
 * Draws a take as a piano roll: grey lines at the measure starts, one bar per benchmark note, and
 * thinner black bars for the recorded notes painted over them. A bar's x runs from tick divided by
 * ticksPerPixel, and its y is the centre of the note's key rectangle in the clef panel. The
 * setters only store their value and repaint. paintRoll is shared by paintComponent and save, so
 * the saved PNG shows the same roll as the screen.
 */
package ipas.commands.components;

import ipas.Performance;
import ipas.articles.Evaluation;
import ipas.articles.EvaluationItem;
import ipas.commands.CmdSequencer;
import ipas.performers.PerformerProfile;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.Track;
import javax.swing.JPanel;

import drasanor.iPasToolkit.AmaSequence;
import drasanor.iPasToolkit.MidiUtils;

/**
 * The piano roll of a take: the benchmark notes as bars at their staff positions (taken from the
 * clef panel beside it), the recorded notes over them, and, once graded, each benchmark note
 * coloured by its evaluation. Saved as the take's picture for the playlist.
 */
public class SequencerRhythmPanel extends JPanel {
    private ClefPanel clefPanel;
    private AmaSequence sequence;
    private Track benchmarkTrack;
    private Track recordTrack;
    private Evaluation evaluation;
    /**
     * Horizontal scale: how many MIDI ticks fit in one pixel.
     */
    private long ticksPerPixel = 1;

    public SequencerRhythmPanel(ClefPanel clefPanel) {
        this.clefPanel = clefPanel;
        setBackground(Color.white);
    }

    public void setPerformance(Performance performance) {
        setForeground(performance.getCrew().getDecorator().stageFontColor);
    }

    public void setBenchmarkTrack(AmaSequence sequence, Track benchmark) {
        this.sequence = sequence;
        this.benchmarkTrack = benchmark;
        repaint();
    }

    public void setRecordTrack(Track track) {
        this.recordTrack = track;
        repaint();
    }

    public void setEvaluation(Evaluation evaluation) {
        this.evaluation = evaluation;
        repaint();
    }

    public void setTicksPerPixel(int ticks) {
        // Values below 1 become 1, so tickToX never divides by zero.
        this.ticksPerPixel = Math.max(1, ticks);
        repaint();
    }

    /** @return the length in ticks of the shortest benchmark note */
    public int getSmallestDuration() {
        // Needs setBenchmarkTrack to have been called first, because sequence starts out null.
        return sequence.findSmallestNoteDuration(benchmarkTrack);
    }

    /**
     * The event itself is not used; the whole roll is repainted.
     */
    public void recordingUpdated(MidiEvent event) {
        repaint();
    }

    /**
     * Only the tracks are dropped. Since sequence stays, a later paint still draws the measure
     * lines, and the null checks in the loops skip the notes.
     */
    public void dispose() {
        benchmarkTrack = null;
        recordTrack = null;
    }

    /** Writes the picture of the take beside its recording. */
    public void save(long creationDate, PerformerProfile performer) throws Exception {
        // A panel that has not been laid out yet has size 0, and BufferedImage rejects a zero
        // width or height, so 1 is the minimum.
        int width = Math.max(1, getWidth());
        int height = Math.max(1, getHeight());
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(getBackground());
        g.fillRect(0, 0, width, height);
        paintRoll(g);
        g.dispose();
        ImageIO.write(image, "png", new File(CmdSequencer.createTakePath(creationDate, performer) + ".png"));
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        paintRoll(g);
    }

    private int tickToX(long tick) {
        // Integer division truncates: tick 1000 at 4 ticks per pixel gives x 250, and tick 1003
        // gives x 250 as well.
        return (int) (tick / ticksPerPixel);
    }

    private void paintRoll(Graphics g) {
        if (sequence == null)
            return;
        g.setColor(Color.lightGray);
        // Starting at 1 puts no line at the roll's left edge; each later measure start gets a
        // line.
        for (int i = 1; i < sequence.getTotalMeasures(); i++) {
            int x = tickToX(sequence.getMeasureTime(i));
            g.drawLine(x, 0, x, getHeight());
        }
        // Counts benchmark note-ons in track order and matches the n-th one to evaluation item n.
        // Notes past the evaluation's item count stay blue.
        int item = 0;
        for (int i = 0; benchmarkTrack != null && i < benchmarkTrack.size(); i++) {
            MidiEvent on = benchmarkTrack.get(i);
            if (!MidiUtils.isNoteOn(on))
                continue;
            g.setColor(Color.blue);
            if (evaluation != null && item < evaluation.totalItems())
                g.setColor(getColor(evaluation.evaluationItemAt(item)));
            item++;
            // Benchmark bars are 8 pixels tall and recorded bars 3 pixels; the recorded bars are
            // painted afterwards, so they show inside the benchmark bars.
            paintNote(g, on, benchmarkTrack, 8);
        }
        g.setColor(Color.black);
        for (int i = 0; recordTrack != null && i < recordTrack.size(); i++) {
            MidiEvent on = recordTrack.get(i);
            if (MidiUtils.isNoteOn(on))
                paintNote(g, on, recordTrack, 3);
        }
    }

    private Color getColor(EvaluationItem item) {
        // A note that was not played, or was the wrong note, is red; a passed pitch is green; any
        // other intonation status is orange.
        if (!item.wasPlayed() || item.getIntonationStatus() == EvaluationItem.INTONATION_WRONG_NOTE)
            return Color.red;
        if (item.getIntonationStatus() == EvaluationItem.INTONATION_PITCH_PASSED)
            return Color.green;
        return Color.orange;
    }

    private void paintNote(Graphics g, MidiEvent on, Track track, int height) {
        MidiEvent off = MidiUtils.findNextNoteOff(track, on);
        int note = MidiUtils.getData1(on);
        // Any nonzero answer from the clef panel means the note lies outside the drawn keyboard,
        // so no bar is painted for it.
        if (clefPanel.noteInKeyboardRange(note) != 0)
            return;
        Rectangle key = clefPanel.getKeyRectangle(note);
        int x1 = tickToX(on.getTick());
        // A note-on with no matching note-off gets a stub bar 2 pixels wide.
        int x2 = off == null ? x1 + 2 : tickToX(off.getTick());
        // The bar is centred vertically on the key's y. A width of at least 2 pixels keeps very
        // short notes visible.
        g.fillRect(x1, key.y - height / 2, Math.max(2, x2 - x1), height);
    }
}
