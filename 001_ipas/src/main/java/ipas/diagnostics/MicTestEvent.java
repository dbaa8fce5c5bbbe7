package ipas.diagnostics;

/**
 * Reports how a microphone test ended: the result decides what CmdMicTest does next.
 */
public class MicTestEvent {
    // Static constants
    public static int PASSED = 0;
    public static int FAILED = 1;
    public static int NO_INPUT = 2;
    public static int CANCELED = 3;

    // Members
    private TestPanelAbstract test;
    private int result;

    public static MicTestEvent createTestCompleted(TestPanelAbstract test, int result) {
        MicTestEvent e = new MicTestEvent();
        // The result is one of the constants above; nothing here checks it.
        e.test = test;
        e.result = result;
        return e;
    }

    public TestPanelAbstract getTest() {
        return test;
    }

    public int getResult() {
        return result;
    }
}
