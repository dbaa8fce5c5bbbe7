/*
 * Panel that lays out a one-page lesson summary as a vertical stack of rows, each a right-aligned
 * caption beside a value. The constructor builds the empty layout. setEvaluation then copies the
 * student name, instrument, lesson title, grade, recording time, tempo and accuracy lines from an
 * Evaluation into the fields. The bar graph and notes are filled separately through setGraph and
 * setNotes, so they keep their placeholder or empty state until those are called. getName and
 * getLessonTitle read back the text already placed in the fields.
 */
package ipas.articles;

import com.borland.jbcl.layout.BoxLayout2;
import com.borland.jbcl.layout.VerticalFlowLayout;

import ipas.Constants;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
* Class is a one page summary of a single lesson
* a student works on, for teacher review.  The data
* is loaded from an Evaluation with setEvaluation.
*/
public class AssessmentReport
    extends JPanel
{
    /**
     * Holds only bodyPanel, which sits in its center.
     */
    private BorderLayout mainLayout = new BorderLayout();

    // Controls

    private JPanel bodyPanel = new JPanel();
    /**
     * Stacks the rows top to bottom in the order they are added to bodyPanel.
     */
    private VerticalFlowLayout verticalLayout = new VerticalFlowLayout();

    private JPanel nameRow = new JPanel();
    private JLabel nameLabel = new JLabel();
    private BoxLayout2 nameRowLayout = new BoxLayout2();
    private JPanel instrumentRow = new JPanel();
    private JLabel instrumentLabel = new JLabel();
    private BoxLayout2 instrumentRowLayout = new BoxLayout2();
    private JPanel lessonRow = new JPanel();
    private JLabel lessonLabel = new JLabel();
    private BoxLayout2 lessonRowLayout = new BoxLayout2();
    private JPanel recordedRow = new JPanel();
    private JLabel recordedLabel = new JLabel();
    private BoxLayout2 recordedRowLayout = new BoxLayout2();
    private JPanel gradeRow = new JPanel();
    private JLabel gradeLabel = new JLabel();
    private BoxLayout2 gradeRowLayout = new BoxLayout2();
    private JPanel graphRow = new JPanel();
    private JLabel graphLabel = new JLabel();
    private JPanel tempoRow = new JPanel();
    private JLabel tempoLabel = new JLabel();
    private BoxLayout2 tempoRowLayout = new BoxLayout2();
    private JPanel detailsRow = new JPanel();
    private JLabel detailsLabel = new JLabel();
    /**
     * Receives the accuracy report lines joined by line breaks in setEvaluation.
     */
    private JTextArea accuracyArea = new JTextArea();
    private BoxLayout2 detailsRowLayout = new BoxLayout2();

    /**
     * These value fields are made borderless, transparent and non-editable in jbInit, so they read
     * as plain text next to their captions.
     */
    private JTextField nameField = new JTextField();
    private JTextField instrumentField = new JTextField();
    private JTextField lessonField = new JTextField();
    private JTextField recordedField = new JTextField();
    private JTextField gradeField = new JTextField();
    private JTextField tempoField = new JTextField();
    private JLabel notesLabel = new JLabel();
    private BoxLayout2 notesLayout = new BoxLayout2();
    private JTextArea notesArea = new JTextArea();
    private JPanel notesRow = new JPanel();


    /**
    * The one and only constructor
    */
    public AssessmentReport()
    {
        try
        {
            jbInit();
        }
        catch ( Exception e ) { e.printStackTrace ();  }
    }


    /**
    * The controls on the form
    */
    void jbInit() throws Exception
    {
        setLayout ( mainLayout );
        bodyPanel.setLayout ( verticalLayout );
        // Every caption gets the same 100-pixel preferred width and right alignment. As a result,
        // the value fields in all rows start at the same horizontal position.
        nameLabel.setPreferredSize(new Dimension(100, 10));
        nameLabel.setHorizontalAlignment( SwingConstants.RIGHT );
        nameLabel.setText("Name:  ");
        nameRow.setLayout(nameRowLayout);
        instrumentLabel.setPreferredSize(new Dimension(100, 10));
        instrumentLabel.setHorizontalAlignment( SwingConstants.RIGHT );
        instrumentLabel.setText("Instrument:  ");
        instrumentRow.setLayout(instrumentRowLayout);
        lessonLabel.setPreferredSize(new Dimension(100, 10));
        lessonLabel.setHorizontalAlignment( SwingConstants.RIGHT );
        lessonLabel.setText("Lesson:  ");
        lessonRow.setLayout(lessonRowLayout);
        recordedLabel.setPreferredSize(new Dimension(100, 10));
        recordedLabel.setHorizontalAlignment( SwingConstants.RIGHT );
        recordedLabel.setText("Recorded:  ");
        recordedRow.setLayout(recordedRowLayout);
        gradeLabel.setPreferredSize(new Dimension(100, 10));
        gradeLabel.setHorizontalAlignment( SwingConstants.RIGHT );
        gradeLabel.setText("Grade:  ");
        gradeRow.setLayout(gradeRowLayout);
        // This black-bordered placeholder text stays until setGraph supplies an image.
        graphLabel.setBorder(BorderFactory.createLineBorder(Color.black));
        graphLabel.setText(" No Graph Available ");
        graphRow.setOpaque( false );
        gradeRow.setOpaque( false );
        recordedRow.setOpaque( false );
        lessonRow.setOpaque( false );
        instrumentRow.setOpaque( false );
        nameRow.setOpaque( false );
        tempoLabel.setPreferredSize(new Dimension(100, 10));
        tempoLabel.setHorizontalAlignment( SwingConstants.RIGHT );
        tempoLabel.setText("Tempo:  ");
        tempoRow.setLayout( tempoRowLayout );
        detailsLabel.setPreferredSize(new Dimension(100, 10));
        detailsLabel.setHorizontalAlignment( SwingConstants.RIGHT );
        detailsLabel.setText("Details:  ");
        detailsRow.setLayout( detailsRowLayout );
        nameField.setBorder( null );
        nameField.setOpaque( false );
        nameField.setEditable( false );
        instrumentField.setBorder( null );
        instrumentField.setOpaque( false );
        instrumentField.setEditable( false );
        lessonField.setBorder( null );
        lessonField.setOpaque( false );
        lessonField.setEditable( false );
        recordedField.setBorder( null );
        recordedField.setOpaque( false );
        recordedField.setEditable( false );
        gradeField.setBorder( null );
        gradeField.setOpaque( false );
        gradeField.setEditable( false );
        tempoField.setBorder( null );
        tempoField.setOpaque( false );
        tempoField.setEditable( false );
        accuracyArea.setOpaque( false );
        bodyPanel.setOpaque( false );
        // The report panel and its rows are non-opaque, so whatever lies behind the panel shows
        // through.
        setOpaque( false );
        tempoRow.setOpaque( false );
        detailsRow.setOpaque( false );
        notesLabel.setText( "Notes:    " );
        notesLabel.setHorizontalAlignment( SwingConstants.RIGHT );
        notesLabel.setPreferredSize( new Dimension( 100, 10 ) );
        notesArea.setOpaque ( false );
        notesRow.setOpaque( false );
        notesRow.setLayout ( notesLayout );
        verticalLayout.setAlignment ( 1 );
        // Puts 10 pixels of vertical space between rows.
        verticalLayout.setVgap ( 10 );

        // Arrange the controls

        add(bodyPanel, BorderLayout.CENTER);
        // The notes row is filled first but added to bodyPanel last, so it appears at the bottom,
        // under the graph. The order of the bodyPanel.add calls below sets the order of the rows
        // on the page.
        notesRow.add ( notesLabel, null );
        notesRow.add ( notesArea, null );
        bodyPanel.add(nameRow, null);
        nameRow.add(nameLabel, null);
        nameRow.add(nameField, null);
        bodyPanel.add(instrumentRow, null);
        instrumentRow.add(instrumentLabel, null);
        instrumentRow.add(instrumentField, null);
        bodyPanel.add(lessonRow, null);
        lessonRow.add(lessonLabel, null);
        lessonRow.add(lessonField, null);
        bodyPanel.add(recordedRow, null);
        recordedRow.add(recordedLabel, null);
        recordedRow.add(recordedField, null);
        bodyPanel.add(gradeRow, null);
        gradeRow.add(gradeLabel, null);
        gradeRow.add(gradeField, null);
        bodyPanel.add(tempoRow, null);
        tempoRow.add(tempoLabel, null);
        tempoRow.add(tempoField, null);
        bodyPanel.add(detailsRow, null);
        detailsRow.add(detailsLabel, null);
        detailsRow.add(accuracyArea, null);
        bodyPanel.add(graphRow, null);
        graphRow.add(graphLabel, null);
        bodyPanel.add ( notesRow, null );
    }


    /**
    * Load the data fields from the Evaluation object.
    * @param   evaluation  the new grade object to get the information from.
    */
    public void setEvaluation( Evaluation evaluation )
    {
        // Reads the Evaluation's fields directly. The grade, whatever its type, is turned into
        // text by string concatenation.
        nameField.setText( evaluation.performer.getName() );
        instrumentField.setText( evaluation.performer.getInstrumentName() );
        lessonField.setText( evaluation.scriptTitle );
        gradeField.setText( evaluation.grade + "" );

        // The pattern gives an abbreviated weekday and month, a two-digit day, then 12-hour time
        // with an AM/PM marker, in the default locale. new Date takes creationDate as milliseconds
        // since the epoch.
        SimpleDateFormat formattedDate = new SimpleDateFormat( "EEE, MMM dd 'at' hh:mm a" );
        String dateStr = formattedDate.format( new Date ( evaluation.creationDate ) );
        recordedField.setText( dateStr );
        // The tempo factor is shown as a rounded percentage. For example, 0.875 times 100 is 87.5,
        // Math.round gives 88, and the field shows "88%".
        tempoField.setText ( Math.round ( evaluation.tempoFactor * 100 ) + "%" );

        StringBuffer strBuf = new StringBuffer();
        String[] accuracyReport = evaluation.getAccuracyReport();
        for ( int i = 0; i < accuracyReport.length; ++i )
        {
            // The separator goes only between entries. So a report of "a" and "b" becomes "a",
            // LINEFEED, "b" with no trailing break, and an empty report leaves the area blank.
            if ( i > 0 )
                strBuf.append( Constants.LINEFEED );
            strBuf.append ( accuracyReport[i] );
        }
        accuracyArea.setText ( strBuf.toString() );
    }


    /**
    * Handy way to get the student's name from this
    * assessment report.
    */
    public String getName()
    {
        // This overrides Component.getName, so any caller asking this panel for its component name
        // gets the student name from the field. Before setEvaluation runs, that is the field's
        // initial empty text.
        return nameField.getText();
    }


    /**
    * Handy way to get the lesson title
    */
    public String getLessonTitle()
    {
        // Returns the evaluation's script title as placed in the field by setEvaluation, or empty
        // text before that.
        return lessonField.getText();
    }


    /**
    * Insert the bar graph in the report.
    */
    public void setGraph( ImageIcon image )
    {
        graphLabel.setIcon ( image );
        // Clearing the placeholder text leaves only the image inside the bordered label.
        graphLabel.setText ( "" );
    }


    /**
    * Set the notes to print.
    */
    public void setNotes( String notes )
    {
        // Replaces any earlier notes. It does not depend on setEvaluation, so it can be called
        // before or after it.
        notesArea.setText( notes );
    }
}
