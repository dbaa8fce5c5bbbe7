/*
 * A Swing button that, while flashing, swaps between a flash and a non-flash font and colour every
 * 500 ms on a repeating timer. setEnabled drives flashing while flashWhenEnabled holds, so
 * enabling starts the flash and disabling stops it. The flashing flag keeps the wish to flash even
 * while removeNotify has halted the timer.
 */
package drasanor.toolkit;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.Timer;

public class FlashableButton extends JButton
{
	private Color flashColor = Color.red;
	private Color nonFlashColor = Color.black;
	private Font flashFont = new Font("Dialog", Font.BOLD, 11);
	private Font nonFlashFont = new Font("Dialog", Font.PLAIN, 11);
	private boolean flashWhenEnabled = true;
	private boolean flashing = false;
	private Timer flashTimer = new Timer(500, new ActionListener() {
		public void actionPerformed(ActionEvent evt)
		{
			// This compares by identity, so any foreground other than the very flashColor object,
			// the starting one included, turns the flash look on first.
			if (FlashableButton.this.getForeground() == flashColor) {
				FlashableButton.this.setForeground(nonFlashColor);
				FlashableButton.this.setFont(nonFlashFont);
			}
			else {
				FlashableButton.this.setForeground(flashColor);
				FlashableButton.this.setFont(flashFont);
			}
		}
	});

	public FlashableButton()
	{
		super();
		flashTimer.setRepeats(true);
	}

	@SuppressWarnings("deprecation")
	protected void finalize() throws Throwable
	{
		setFlashing(false);
		super.finalize();
	}

	/** A flashing button taken off the screen stops its timer, and starts it again when shown. */
	public void addNotify()
	{
		super.addNotify();
		if (flashing) {
			flashTimer.start();
		}
	}

	public void removeNotify()
	{
		flashTimer.stop();
		super.removeNotify();
	}

	public void setFlashing(boolean flash)
	{
		flashing = flash;
		if (flash) {
			flashTimer.start();
		}
		else {
			// Stopping resets the look so the button is not left showing the flash colour.
			setForeground(nonFlashColor);
			setFont(nonFlashFont);
			flashTimer.stop();
		}
	}

	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		if (flashWhenEnabled) {
			setFlashing(enabled);
		}
	}

	public void setFlashWhenEnabled(boolean value)
	{
		flashWhenEnabled = value;
	}

	/**
	 * The new pair shows only at the next timer tick, not at once.
	 */
	public void setFlashFont(Font font, Color color)
	{
		flashFont = font;
		flashColor = color;
	}

	public void setNonFlashFont(Font font, Color color)
	{
		nonFlashFont = font;
		nonFlashColor = color;
	}

}
