/*
 * Checks that a FlashableButton's private flashTimer, read by reflection, follows the button's
 * place in a window. The timer runs once the button is packed into a frame and enabled, stops when
 * the button is removed, runs again when it is added back, and stops when the frame is disposed.
 * Each change runs on the event thread through invokeAndWait, so the timer is checked only after
 * that change has been applied.
 */
package drasanor.toolkit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.Test;

/** The flashing download button of the drill downloads, taken off its window and shown again. */
public class FlashableButtonTest {

    @Test
    public void aFlashingButtonStopsOffItsWindowAndFlashesAgainWhenShown() throws Exception {
        JFrame frame = new JFrame();
        FlashableButton button = new FlashableButton();
        Field field = FlashableButton.class.getDeclaredField("flashTimer");
        field.setAccessible(true);
        Timer timer = (Timer) field.get(button);
        SwingUtilities.invokeAndWait(() -> {
            frame.add(button);
            frame.pack();
            button.setEnabled(true);
        });
        assertTrue(timer.isRunning());
        SwingUtilities.invokeAndWait(() -> frame.remove(button));
        assertFalse(timer.isRunning());
        SwingUtilities.invokeAndWait(() -> frame.add(button));
        assertTrue(timer.isRunning());
        SwingUtilities.invokeAndWait(frame::dispose);
        assertFalse(timer.isRunning());
    }
}
