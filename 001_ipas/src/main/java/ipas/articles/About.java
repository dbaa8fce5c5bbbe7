package ipas.articles;

import ipas.Constants;
import ipas.crew.Clerk;
import ipas.crew.Crew;
import ipas.crew.Security;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.text.SimpleDateFormat;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

import jbc.beans.JbcMetallicPushButton;

import drasanor.toolkit.KeyCodeFactory;
import drasanor.toolkit.Utils;

/**
* This is the dialog box that shows program
* information.
*/
public class About extends JDialog
{
    private Frame parentFrame;
    private Crew crew;

    // Controls
    private JPanel contentPanel = new JPanel();
    private BorderLayout borderLayout = new BorderLayout();
    private ImageIcon logoIcon = new ImageIcon( "Images/AMLogo.jpg" );
    private JPanel centerPanel = new JPanel();
    private JPanel buttonPanel = new JPanel();
    private JPanel headerPanel = new JPanel();
    private JLabel logoLabel = new JLabel();
    private JTextArea infoArea = new JTextArea();
    private Border outerBorder, infoBorder;
    private JbcMetallicPushButton continueButton = new JbcMetallicPushButton();


    /**
    * Dialog constructor.
    */
    public About( Frame frame, String title, boolean modal )
    {
        super ( frame, title, modal );
        try
        {
            initComponents();
        }
        catch ( Exception e ) { e.printStackTrace(); }
    }


    /**
    * Parentless, non-modal dialog with no title.
    */
    public About() { this( null, "", false ); }


    /**
    * System specific constructor.
    */
    public About( Frame frame, Crew crew )
    {
        // The chained constructor builds the controls first, so the text area and logo label exist
        // before they are filled in below.
        this( frame, "About iPAS", true );
        // The crew must be set before showSystemInfo runs, because that method reads the clerk and
        // security objects from it.
        this.crew = crew;
        parentFrame = frame;
        showSystemInfo();

        // This replaces the "logo" placeholder text set in initComponents; clearing the text
        // leaves only the animated image showing.
        logoLabel.setIcon ( new ImageIcon(
            Constants.IMAGES_PATH + "logo.gray.animated.gif" ) );
        logoLabel.setText ( "" );

        // Pack runs after the info text and the icon are set, so the dialog is sized to fit them.
        pack();
        Utils.centerDialog( frame, this );
    }


    /**
    * Initialize controls on the form.
    */
    private void initComponents() throws Exception
    {
        outerBorder = BorderFactory.createCompoundBorder(
            BorderFactory.createBevelBorder ( BevelBorder.RAISED, Color.white,
            new Color(245,245,245), new Color(84,84,84), new Color(120,120,120) ),
            BorderFactory.createEmptyBorder ( 0, 20, 5, 20 ) );

        infoBorder = BorderFactory.createCompoundBorder(
            BorderFactory.createBevelBorder ( BevelBorder.LOWERED, Color.white,
            Color.white, new Color(124,124,124), new Color(178,178,178) ),
            BorderFactory.createEmptyBorder ( 10, 10, 10, 10 ) );

        contentPanel.setLayout ( borderLayout );
        logoLabel.setText ( "logo" );
        infoArea.setBackground ( Color.lightGray );
        infoArea.setBorder ( infoBorder );
        infoArea.setEditable ( false );
        contentPanel.setBackground ( new Color(172,172,172) );
        contentPanel.setBorder ( outerBorder );
        centerPanel.setOpaque ( false );
        headerPanel.setOpaque ( false );
        buttonPanel.setOpaque ( false );
        continueButton.setPreferredSize ( new Dimension(75, 30) );
        continueButton.setText ( "Continue" );
        continueButton.addActionListener ( new java.awt.event.ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                btnContinue_actionPerformed( e );
            }
        } );

        // Place the controls on the form
        getContentPane().add ( contentPanel );
        contentPanel.add ( centerPanel, BorderLayout.CENTER );
        centerPanel.add ( infoArea, null );
        contentPanel.add ( buttonPanel, BorderLayout.SOUTH );
        buttonPanel.add ( continueButton, null );
        contentPanel.add ( headerPanel, BorderLayout.NORTH );
        headerPanel.add ( logoLabel, null );
    }


    /**
    * This prepares some information about the client computer
    * and system settings to be displayed.  This will be
    * done once when the About box opens and will not be
    * updated while it is open.
    */
    private void showSystemInfo()
    {
        Clerk clerk = crew.getClerk();
        Security security = crew.getSecurity();
        StringBuffer strBuf = new StringBuffer();

        strBuf.append( "Application:  " + clerk.getApplicationName() + '\n' );
        strBuf.append( "Version:  " + Constants.APPLICATION_VERSION_DESCRIPTION + '\n' );

        String[] plugins = clerk.getPlugInList();
        // An empty plug-in list leaves out the "Software Plugins" heading entirely.
        if ( plugins.length > 0 )
        {

            // Plug-in parts of the software

            strBuf.append( "Software Plugins:\n" );
            for ( int i = 0; i < plugins.length; ++i )
            {
                String str = plugins[i];

                // Special case for the 3D tools: show the
                // expiration date if activated

                if ( ( str.indexOf ( "3D Java" ) != -1 )
                    && security.are3DToolsActivated() )
                        str += " (Operates thru " +
                            security.get3DToolsExpirationDate( SimpleDateFormat.SHORT )
                            + ')';

                // Entries are numbered from 1 and indented four spaces, for example "    1) name".
                strBuf.append ( "    " + ( i + 1 ) + ") " + str + '\n' );
            }
        }
        strBuf.append( '\n' );
        strBuf.append( "Serial Number:  " + security.getSerialNumber() + '\n' );
        strBuf.append( "Installation:  " + security.getInstallDate() + '\n' );
        strBuf.append( "Operating System:  " + System.getProperty( "os.name" ) + '\n' );
        strBuf.append( "Java:  " + System.getProperty( "java.vendor" ) );
        strBuf.append( "   (Version:  " + System.getProperty( "java.version" ) + ")\n\n" );
        strBuf.append( "Support:  " + Constants.HOME_WEB_SITE + "\n\n" );
        strBuf.append( Constants.COPYRIGHT );

        infoArea.setText ( strBuf.toString() );
    }


    /**
    * Turn lab mode off or on if the given key
    * is a lab key.
    * @param   key  key to validate.
    * @return  true if the key was applied
    */
    private boolean applyLabKey( String key )
    {
        Clerk clerk = crew.getClerk();
        // NOTLAB has to be tested before LAB because "NOTLAB" contains "LAB". With the order
        // reversed, a NOTLAB key would turn lab mode on.
        if ( key.indexOf( "NOTLAB" ) != -1 )
        {
            clerk.setLabMode( false );
            clerk.saveChanges();
            JOptionPane.showMessageDialog ( this, "Lab Mode turned off.",
                "iPAS Security", JOptionPane.INFORMATION_MESSAGE );
        }
        else if ( key.indexOf( "LAB" ) != -1 )
        {
            clerk.setLabMode( true );
            clerk.saveChanges();
            JOptionPane.showMessageDialog ( this, "Lab Mode turned on.",
                "iPAS Security", JOptionPane.INFORMATION_MESSAGE );
        }
        else
            return false;

        // Returns true only when one of the two branches ran. In both branches the change is saved
        // before the message is shown.
        return true;
    }


    /**
    * Prompt for a key to enter lab mode where
    * the data on the system is shared with other
    * account IDs.  We are prompting with the
    * client sn and account ID.
    */
    private void promptForKey()
    {
        Clerk clerk = crew.getClerk();
        Security security = crew.getSecurity();
        String key, rslt =
            JOptionPane.showInputDialog( parentFrame,
                "Serial Number: " + security.getSN() + "\nAccount ID: " +
                clerk.getSchoolAccountID() + "\n\nEnter a key: ",
                "iPAS Security", JOptionPane.QUESTION_MESSAGE );

        // A cancelled prompt returns quietly, without the "Invalid key." message.
        if ( rslt == null )
            return;
        // The input is upper-cased so the prefix and suffix tests below ignore case.
        rslt = rslt.toUpperCase();

        // Either prefix is accepted. The single bar evaluates both tests.
        if ( rslt.startsWith( security.getSN().toUpperCase() ) |
            rslt.startsWith( clerk.getSchoolAccountID().toUpperCase() ) )
        {

            // Starts with a known account or security number.
            // Now make sure the entire string is valid

            key = KeyCodeFactory.makeKey( KeyCodeFactory.charSum( rslt ) );
            // The derived key must end the entered text and must also contain LAB or NOTLAB.
            // Otherwise control falls through to "Invalid key."
            if ( rslt.endsWith( key ) && applyLabKey( key ) )
                return;
        }
        JOptionPane.showMessageDialog( this, "Invalid key.",
            "iPAS Security", JOptionPane.INFORMATION_MESSAGE );
    }


    /**
    * Continue button. During normal use, just close the dialog.
    * However, holding down control and pressing continue is a
    * way of bringing up the security key prompt.
    */
    void btnContinue_actionPerformed( ActionEvent e )
    {
        // A Ctrl-click shows the key prompt first. The dialog is hidden afterwards in either case.
        if ( ( e.getModifiers() & InputEvent.CTRL_MASK ) != 0 )
            promptForKey();
        setVisible( false );
    }
}
