/*
 * Shows a coordinate report for a drill command on the stage. The constructor finds the drill
 * command named by the parameter value. Start builds and styles the printer for the soloist's
 * name, switches the stage to border layout and adds it. Stop stops the printer, removes it and
 * restores the XY layout.
 */
package ipas.ppt;

import ipas.commands.CmdParameters;
import ipas.mainPanels.Stage;
import ipas.ppt.reports.CoordPrinter;

public class Cmd3DPrintCoords extends Cmd3DBase {

    public static String ID = "3D_PRINT_COORDS";

    private CoordPrinter coordPrinter = null;
    private Cmd3DDrill drill = null;


    public Cmd3DPrintCoords(CmdParameters p) {
        super(p, ID);

        // The parameter value names another command. If none is found, the error is reported, the
        // constructor returns early and the drill field stays null.
        drill = (Cmd3DDrill) getDirector().getCommand(p.getValue());
        if (drill == null) {
            getPerformance()
                    .dispatchError("SIM_PRINT_COORDS does not have an associated drill file");
            return;
        }
    }

    public void start() {
        if (isRunning())
            return;

        super.start();

        try {
            coordPrinter = new CoordPrinter(drill,
                    getPerformers().getSoloist().getName());
            coordPrinter.decorate(getCrew().getDecorator());

            Stage stage = getStage();
            stage.setBorderLayout();
            stage.addComponent(coordPrinter);
            coordPrinter.start();

            verify3DToolActivation();
        } catch (Exception ex) {
            // Any failure while building or showing the printer ends this command and moves on to
            // the next one.
            ex.printStackTrace();
            stop();
            next();
        }
    }

    public void stop() {
        if (!isRunning())
            return;

        super.stop();

        if (coordPrinter != null)
            coordPrinter.stop();

        Stage stage = getStage();
        stage.removeComponent(coordPrinter);
        stage.setXYLayout();
    }

}
