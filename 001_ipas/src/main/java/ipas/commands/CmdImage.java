package ipas.commands;

import com.borland.jbcl.layout.XYConstraints;

import ipas.Constants;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import drasanor.toolkit.FileUtils;
import drasanor.toolkit.Utils;

/**
 * Shows an image on the stage at a given position, or centred, and moves straight on to the next
 * command.
 */
public class CmdImage extends CmdBase
{
    public static String ID = "IMAGE";
    private String imagePath = null;

    private int posX;
    private int posY;

    private JLabel imageLabel = new JLabel();

    private ComponentListener resizeListener = new ComponentAdapter()
    {
        public void componentResized(ComponentEvent e)
        {
            processStageResized();
        }
    };

    public CmdImage(CmdParameters params)
    {
        super(params, ID);

        // Image Possibilites:
        // 1) Look in the same directory as the script
        // 2) Look in the shared files "images" directory
        // 3) Look in the default iPAS images directory.
        String fileName = params.getValue();
        // The search order is the script's own directory, then the shared images folder, then the
        // built-in images folder; the first valid file wins.
        String scriptPath = FileUtils.extractPath(params.getPerformance().getScriptFilePath());
        String option1 = scriptPath + fileName;
        String option2 = getSharedFilesPathTo("images/" + fileName);
        String option3 = Constants.IMAGES_PATH + fileName;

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
            imageLabel.setIcon(new ImageIcon(Utils.loadImage(getPerformance().getMainFrame(), imagePath)));
        } else
        {
            getPerformance().dispatchError("Unable to find image: " + fileName);
        }

        // Either coordinate left at -1 centres the image on that axis.
        String strPos = params.getParamStr("Pos", "-1,-1");
        posX = CmdParameters.parseXCoord(strPos);
        posY = CmdParameters.parseYCoord(strPos);
    }

    private int computeXPosition()
    {
        if (posX == -1)
        {
            // Centring uses the label's current size, which is zero until it has been laid out.
            return getStage().getWidth() / 2 - imageLabel.getWidth() / 2;
        } else
        {
            return xCoordToScreen(posX);
        }
    }

    private int computeYPosition()
    {
        if (posY == -1)
        {
            return getStage().getHeight() / 2 - imageLabel.getHeight() / 2;
        } else
        {
            return yCoordToScreen(posY);
        }
    }

    public void processStageResized()
    {
        // Removing and re-adding is how the label gets new constraints after its size changes.
        getStage().removeComponent(imageLabel);
        getStage().addComponent(imageLabel, new XYConstraints(computeXPosition(), computeYPosition(), -1, -1));
    }

    public void start()
    {
        // Passed again while its image is still on stage: it hands on as the first time.
        if (isRunning())
        {
            next();
            return;
        }

        // The resize listener moves the label into its real position once it has a size.
        imageLabel.addComponentListener(resizeListener);

        // Have to do this first time through, since the image
        // wants to know what kind of panel it's going to be on,
        // with width and height and all the other stuff before it
        // will draw properly.
        if (imageLabel.getWidth() == 0)
        {
            // The first placement is off-screen so the label can be measured without showing it in
            // the wrong place.
            getStage().addComponent(imageLabel, new XYConstraints(-1000, -1000, -1, -1));
        } else
        {
            getStage().addComponent(imageLabel, new XYConstraints(computeXPosition(), computeYPosition(), -1, -1));
        }

        super.start();

        // The image stays on stage after next(); it is removed only by stop().
        next();
    }

    public void stop()
    {
        super.stop();
        imageLabel.removeComponentListener(resizeListener);
        getStage().removeComponent(imageLabel);
    }
}
