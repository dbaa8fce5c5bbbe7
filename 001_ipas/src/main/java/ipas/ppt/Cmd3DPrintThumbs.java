/*
 * Shows a thumbnail printer for a drill command on the stage. The drill command is found in the
 * constructor. Start builds the printer over the main frame, adds it under border layout and
 * checks 3D tool activation. Stop stops the printer, removes it and restores the XY layout.
 */
package ipas.ppt;

import ipas.commands.CmdParameters;
import ipas.mainPanels.Stage;
import ipas.ppt.reports.ThumbPrinter;

public class Cmd3DPrintThumbs extends Cmd3DBase {

    public static String ID = "3D_PRINT_THUMBS";

    private ThumbPrinter thumbPrinter = null;
    private Cmd3DDrill drill = null;
    private boolean free = false;

    public Cmd3DPrintThumbs(CmdParameters p) {
        super(p, ID);

        free = p.hasParam("FREE");
        drill = (Cmd3DDrill) getDirector().getCommand(p.getValue());
        if (drill == null) {
            getPerformance()
                    .dispatchError("3D_PRINT_THUMBS does not have an associated drill file");
            return;
        }
    }

    public void start() {
        if (isRunning())
            return;

        super.start();
        try {
            thumbPrinter = new ThumbPrinter(getPerformance().getMainFrame(), drill);
            thumbPrinter.decorate(getCrew().getDecorator());

            Stage stage = getStage();
            stage.setBorderLayout();
            stage.addComponent(thumbPrinter);
            thumbPrinter.start();

            // This runs after the printer is already on the stage. If it throws, the catch below
            // stops the command, which removes the printer again.
            verify3DToolActivation();
        } catch (Exception ex) {
            ex.printStackTrace();
            stop();
            next();
        }
    }

    public void stop() {
        if (!isRunning())
            return;

        super.stop();

        if (thumbPrinter != null) {
            thumbPrinter.stop();
        }

        Stage stage = getStage();
        stage.removeComponent(thumbPrinter);
        stage.setXYLayout();
    }

}
