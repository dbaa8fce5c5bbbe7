package ipas.crew;

/**
 * Holds the weights of the grades, kept in the [Evaluator] section of the settings: for the 3D
 * drill simulator, how much the direction changes and the pace count in a take's grade.
 */
public class Evaluator {
    private static String SECTION = "Evaluator";

    private Clerk clerk;

    public Evaluator(Clerk clerk) {
        this.clerk = clerk;
    }

    public double getSim3DChangeDirectionWt() {
        // Read from the settings on every call, so changes apply at once; 1.0 when the key is
        // absent.
        return clerk.getSettings().getDoubleLine(SECTION, "Sim3DChangeDirectionWt", 1.0);
    }

    public double getSim3DPaceWt() {
        return clerk.getSettings().getDoubleLine(SECTION, "Sim3DPaceWt", 1.0);
    }
}
