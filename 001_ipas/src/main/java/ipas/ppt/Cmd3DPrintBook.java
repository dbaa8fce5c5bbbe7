/*
 * Prints a personal drill book for the logged-on soloist from the drill command named by this
 * command's value. start() needs a soloist; without one it shows a notice and moves on. Otherwise
 * it shows a book printer panel and then calls the inherited verify3DToolActivation. If the tools
 * are not active, that call stops this step and either jumps to the activation command or
 * advances.
 */
package ipas.ppt;

import ipas.commands.CmdParameters;
import ipas.mainPanels.Stage;
import ipas.ppt.reports.DrillBookPrinter;

import javax.swing.JOptionPane;

public class Cmd3DPrintBook extends Cmd3DBase {
    public static String ID = "3D_PRINT_BOOK";

    private DrillBookPrinter bookPrinter;
    private Cmd3DDrill drillCommand;

    //----------------------------------------------------------------
    // Description: create the command
    // Arguments:
    //    CmdParameters pi_oSource - The parameter source
    // Returns: nothing
    //----------------------------------------------------------------
    public Cmd3DPrintBook(CmdParameters pi_oSource) {
        super(pi_oSource, ID);

        String commandLabel = pi_oSource.getValue();
        // The drill command is looked up once, by label, when this command is built, and is later
        // passed to the printer.
        drillCommand = (Cmd3DDrill) getDirector().getCommand(commandLabel);

        if (drillCommand == null) {
            getPerformance().dispatchError("3D_PRINT_BOOK does not have an associated drill file");
            return;
        }
    }

    //----------------------------------------------------------------
    // Description: start the command
    // Arguments:
    //   None
    // Returns: Nothing
    //----------------------------------------------------------------
    public void start() {
        if (isRunning()) { return; }
        super.start();

        try {
            //
            // Get the performer's profile to use to name the book
            //
            if (getPerformers().getSoloist() == null) {
                JOptionPane.showMessageDialog(getPerformance().getMainFrame(), "No performer is logged on for printing a Personalized Drill Book.");
                stop();
                next();
                return;
            }

            // The soloist's name is passed to the printer as the name for the book.
            String logonName = getPerformers().getSoloist().getName();

            this.bookPrinter = new DrillBookPrinter(getPerformance().getMainFrame(), drillCommand, logonName);
            this.bookPrinter.decorate(getCrew().getDecorator());

            Stage stage = getStage();
            stage.setBorderLayout();
            stage.addComponent(this.bookPrinter);
            this.bookPrinter.start();

            // This check runs after the printer is shown. If the tools are active it returns and
            // the printer stays; if not, it stops the step, which removes the printer again.
            verify3DToolActivation();
        }
        catch(Exception e) {
            e.printStackTrace();
            stop();
            next();
        }
    }

    //----------------------------------------------------------------
    // Description: stop the command
    // Arguments:
    //   None
    // Returns: Nothing
    //----------------------------------------------------------------
    public void stop() {
        // The guard turns a second stop into a no-op, for example when verify3DToolActivation
        // stops the step and the catch block would stop it again.
        if (!isRunning()) { return; }
        super.stop();

        if (this.bookPrinter != null)
            this.bookPrinter.stop();

        Stage stage = getStage();
        stage.removeComponent(this.bookPrinter);
        stage.setXYLayout();
    }
}
