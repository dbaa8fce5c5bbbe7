/*
 * Shows an InfoPanel that fills the stage, with an optional image, an optional background color,
 * and text gathered from following script lines through mergeParams. The image is searched for
 * beside the script, then in the shared images folder, then in the iPAS images folder, and is left
 * out if none of these exists. start sets up the layout, adds the panel and starts its animation;
 * stop undoes this and returns the stage to XY layout. start does not call next, so the page stays
 * up until something stops it.
 */
package ipas.commands;

import ipas.Constants;
import ipas.commands.components.InfoPanel;
import ipas.mainPanels.Stage;

import java.awt.Color;

import drasanor.toolkit.FileUtils;

public class CmdInfoPage extends CmdBase
{
    public static String ID = "INFOPAGE";
    private InfoPanel infoPanel;
    private String imageFile;
    private boolean imageAtBottom;

    private Color backColor = null;

    private boolean layoutApplied = false;

    public CmdInfoPage(CmdParameters params)
    {
        super(params, ID);

	imageFile       = params.getParamStr("Image", null);
        imageAtBottom   = params.getParamStr("ImagePosn", "Bottom").toUpperCase().startsWith("BOTTOM");

        infoPanel       = new InfoPanel();


        if (imageFile != null)
        {
            // Image Possibilites:
            // 1) Look in the same directory as the script
            // 2) Look in the shared files "images" directory
            // 3) Look in the default iPAS images directory.
            String scriptPath = FileUtils.extractPath(params.getPerformance().getScriptFilePath());
            String option1 = scriptPath + imageFile;
            String option2 = getSharedFilesPathTo("images/" + imageFile);
            String option3 = Constants.IMAGES_PATH + imageFile;
            String imagePath = null;

            infoPanel.setImagePosn(imageAtBottom);

            if (FileUtils.isValid(option1))
            {
                imagePath = option1;
            } else if (FileUtils.isValid(option2))
            {
                imagePath = option2;
            } else if (FileUtils.isValid(option3))
            {
                imagePath = option3;
            }

            if (imagePath != null)
            {
                infoPanel.setImage(imagePath);
            }
        }


        // Optional, overrides the background color.
        String strBkColor = params.getParamStr("BackColor", "");

        if (strBkColor.length() > 0)
        {

           // BackColor is read as fixed-width "RRR?GGG?BBB", so "255,128,000" gives
           // Color(255,128,0). A shorter string throws StringIndexOutOfBoundsException, and
           // non-digits throw NumberFormatException, from the constructor.
           int red  = Integer.parseInt(strBkColor.substring(0,3));
           int green= Integer.parseInt(strBkColor.substring(4,7));
           int blue = Integer.parseInt(strBkColor.substring(8,11));

           backColor= new Color(red,green,blue);
        }
    }


    public void mergeParams(CmdParameters nextParams)
    {
        // Each merged line passes through translateTextVars and is appended in the order the lines
        // are merged.
        infoPanel.addText(translateTextVars(nextParams.getValue()));
    }

    public void start()
    {
        if (isRunning())
        {
            return;
        }

        Stage stage = getStage();

        // Apply the gaps and background color only once.
        if (!layoutApplied)
        {
            // The gaps are sized from the stage height at the first start only; if the stage is
            // resized later, the panel keeps the old values.
            if (imageAtBottom)
            {
                infoPanel.setLeadingGap(stage.getHeight());
                infoPanel.setSplashHeight(stage.getHeight());
            } else
            {
                infoPanel.setTrailingGap(0);
            }

            if ( backColor != null )
                infoPanel.setBackgroundColor(backColor);
            layoutApplied = true;
        }

        infoPanel.decorate(getCrew().getDecorator());
        // Display it.
        stage.setBorderLayout();
        stage.addComponent(infoPanel);
        infoPanel.startAnimation();

        super.start();
    }

    public void stop()
    {
        super.stop();
        infoPanel.stopAnimation();

        Stage stage = getStage();
        stage.removeComponent(infoPanel);
        // Switched back because start put the stage into border layout for the panel.
        stage.setXYLayout();
    }
}
