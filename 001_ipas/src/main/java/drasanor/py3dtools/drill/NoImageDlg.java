/*
 * A modal dialog asks what to do about a prop image file that cannot be found. Each of its three
 * buttons stores a choice in result and hides the dialog. The caller sets the path with
 * setCurrentLocation, shows the dialog, and reads getResult once setVisible returns.
 */
package drasanor.py3dtools.drill;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class NoImageDlg extends JDialog
{

    /**
     * Values stored in result by the buttons, in the order Look For It, Skip This Image, Skip All
     * Missing Images.
     */
    public static int LOOK_FOR_IT = 0,
                SKIP_THIS = 1,
                SKIP_ALL = 2;
    /**
     * Starts as SKIP_THIS, so closing the window without pressing a button reports skipping this
     * image.
     */
    int result = SKIP_THIS;
    JPanel panel1 = new JPanel();
    JTextArea jTextArea1 = new JTextArea();
    JButton jButton1 = new JButton();
    JButton jButton2 = new JButton();
    JButton jButton3 = new JButton();
    JLabel lblPropPath = new JLabel();
    JLabel jLabel1 = new JLabel();

    public NoImageDlg(Frame frame, String title, boolean modal)
    {
        super(frame, title, modal);
        try
        {
            // Layout failures are only printed, so construction still completes with whatever
            // components were set up.
            jbInit();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public NoImageDlg(Frame frame)
    {
        this(frame, "", true);
    }

    public NoImageDlg()
    {
        // jbInit makes every instance modal, so the false passed here does not stay in effect.
        this(null, "", false);
    }

    void jbInit() throws Exception
    {
        this.setModal(true);
        this.setResizable(false);
        this.setTitle("Unable to find Props image files.");
        jLabel1.setText("Original location of prop image file:");
        jLabel1.setBounds(new Rectangle(14, 92, 234, 17));
        jTextArea1.setFont(new java.awt.Font("Dialog", 0, 12));
        jTextArea1.setOpaque(false);
        jTextArea1.setEditable(false);
        jTextArea1.setText("The image (jpg) file for one or more props in this drill is missing. Clicking \"Look For It\" will display a file dialog for searching for the missing file. \"Skip This Image\" will leave the props blank that use the missing image.");
        jTextArea1.setLineWrap(true);
        jTextArea1.setWrapStyleWord(true);
        jTextArea1.setBounds(new Rectangle(14, 14, 373, 74));
        jButton1.setBounds(new Rectangle(205, 135, 180, 20));
        jButton1.setText("Look For It");
        jButton1.addActionListener(new ActionListener()
            {

                public void actionPerformed(ActionEvent e)
                {
                    jButton1_actionPerformed(e);
                }
            });
        jButton2.setBounds(new Rectangle(205, 159, 180, 20));
        jButton2.setText("Skip This Image");
        jButton2.addActionListener(new ActionListener()
            {

                public void actionPerformed(ActionEvent e)
                {
                    jButton2_actionPerformed(e);
                }
            });
        jButton3.setBounds(new Rectangle(205, 183, 180, 20));
        jButton3.setText("Skip All Missing Images");
        jButton3.addActionListener(new ActionListener()
            {

                public void actionPerformed(ActionEvent e)
                {
                    jButton3_actionPerformed(e);
                }
            });
        lblPropPath.setText("...");
        lblPropPath.setBounds(new Rectangle(33, 108, 352, 19));
        lblPropPath.setFont(new java.awt.Font("Dialog", 1, 10));
        // With a null layout, every component sits at the absolute bounds set above, which fit the
        // fixed, non-resizable 400 by 237 size.
        panel1.setLayout(null);
        panel1.add(jTextArea1, null);
        panel1.add(jButton2, null);
        panel1.add(jButton3, null);
        panel1.add(lblPropPath, null);
        panel1.add(jLabel1, null);
        panel1.add(jButton1, null);
        getContentPane().add(panel1, BorderLayout.CENTER);
        this.setSize(new Dimension(400, 237));
        this.setLocation(50,50);

    }

    void jButton1_actionPerformed(ActionEvent e)
    {
        result = LOOK_FOR_IT;
        // Hiding a modal dialog ends the wait in the caller's setVisible(true) call, after which
        // getResult is read.
        setVisible(false);
    }

    void jButton2_actionPerformed(ActionEvent e)
    {
        result = SKIP_THIS;
        setVisible(false);
    }

    void jButton3_actionPerformed(ActionEvent e)
    {
        result = SKIP_ALL;
        setVisible(false);
    }
    
    public void setCurrentLocation(String fileName)
    {
        // Shown in the small bold label below the "Original location" caption.
        lblPropPath.setText(fileName);
    }
    
    public int getResult()
    {
        return result;
    }
}
