package com.pridarel.j2printerworks;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

//---------------------------------------

public class HorizontalLine implements Flowable
{

// private

	private static final int DEFAULT_WIDTH = 72;  // points - 1 inch

	private int gap = 0;
	private int height = 0;
	private int width = 0;
	private Color color = Color.lightGray;

// result of last printFlowable()
	private int usedWidth = 0;
	private int usedHeight = 0;
	private boolean doneWidth = false;
	private boolean doneHeight = false;

// known listeners
	private PropertyChangeSupport changes =	new PropertyChangeSupport(this);

// public

	public HorizontalLine()
	  { this(8*2, 1*4, -DEFAULT_WIDTH, Color.lightGray); };
	public HorizontalLine(int gap, int height, int width)
	  { this(gap, height, width, Color.lightGray); };
	public HorizontalLine(int gap, int height, int width, Color c)
	{
		setGap(gap);
		setHeight(height);
		setWidth(width);
		setColor(c);
	}

// Flowable interface

	public void printFlowable
	  (Graphics g, int aX, int aY, int mX, int mY)
	{
		int gap = getGap();
		int h = getHeight();
		int w = getWidth();
		Color color = getColor();
		int mH = gap + gap + h;
		int mW = w;
		if (w == 0) {
			mW = aX; // w == 0: full width
		} 
		if (w < 0) {
			mW = aX - -w - -w; // w < 0: subtract 2*(-w)
		}
		if (mW < 0) {
			mW = 0;
		}
		int lineH = gap + h;
		double rW = ratio(mW, aX);
		double rH = ratio(lineH, aY);
		double r = Math.min(rW, rH);
		if (r < Math.min(ratio(mW, mX), ratio(lineH, mY))) {
			this.usedWidth = (this.usedHeight = 0);
			this.doneWidth =
	(this.doneHeight =
	false);
			return;
		}

	 // We have room for adjusted graphic

		if (g != null) {
			Graphics2D g2 = (Graphics2D) g;
			Color save = g2.getColor();

			g2.setColor(color);
			g2.setClip(0, 0, aX, aY);

			g2.scale(r, r);

			g2.fillRect((aX - mW) / 2, gap, mW, h);

			g2.scale(1.0 / r, 1.0 / r);
			g2.setColor(save);
		}
   this.usedWidth = (int) (r * aX);
		this.usedHeight = (int) (r * Math.min(mH, aY));
		this.doneWidth =
	(this.doneHeight =
	true);
	}

	public int usedX()
	  { return usedWidth; };
	public int usedY()
	  { return usedHeight; };
	public boolean doneX()
	  { return doneWidth; };
	public boolean doneY()
	  { return doneHeight; };
	public void resetFlowable()
  {
		this.usedHeight = 0; this.usedWidth = 0;
		this.doneHeight = false; this.doneWidth = false;
	}

// private

	private double ratio(int mx, int actl)
	{
		return (mx < actl ? 1.0 : (double) actl / mx);
	}

// public

 /**
	 * Set the space above the line. &nbsp;
	 * Notifies listeners.
	 */
	public void setGap(int aPoints)
	{
		gap = aPoints;
		notifyChanged( names[2] );
	}

	public synchronized int getGap()
	  { return gap; };

 /**
	 * Set the thickness of the line; negative values become 0. &nbsp;
	 * Notifies listeners.
	 */
	public void setHeight(int aPoints)
	{
		height = Math.max(0, aPoints);
		notifyChanged(names[0]);
	}

	public synchronized int getHeight()
	  { return height; };

 /**
	 * Set the width of the line; 0 means full width, a negative value
	 * is subtracted from both sides. &nbsp;
	 * Notifies listeners.
	 */
	public void setWidth(int aPoints)
	{
		width = aPoints;
		notifyChanged( names[3] );
	}

	public synchronized int getWidth()
	  { return width; };

 /**
	 * Set the color of the line. &nbsp;
	 * Notifies listeners.
	 */
	public void setColor(Color color)
	{
		this.color = color;
		notifyChanged( names[1] );
	}

	public synchronized Color getColor()
	  { return color; };

	/** Add a PropertyChangeListener. */
	public void addPropertyChangeListener(PropertyChangeListener listener)
	  { changes.addPropertyChangeListener(listener); };

	/** Remove a PropertyChangeListener. */
	public void removePropertyChangeListener(PropertyChangeListener listener)
	  { changes.removePropertyChangeListener(listener); };

	/** Used internally to register a state change. */
	private void notifyChanged(String anEvent)
	  { changes.firePropertyChange(anEvent, null, null); };

	private static char[] toChars(String s)
	{
		char chars[] = s.toCharArray();
		if (chars.length < 2) chars[0] ^= 0127;
		return chars;
	}

	private static String toText(char c[])
	{
		int i = 0;
		for (int lim =  c.length; i < lim; i++)
		  c[i] ^= (i%5)==3? 0150: (i%5)==0? 0055: (i%5)==4? 0127: (i%5)==1? 0121: 0005;
		return (new String(c)).intern();
	};


	private static String[] names =
	{ // names of bound properties for accessors
	  toText( toChars("")),
	  toText( toChars("")),
	  toText( toChars("")),
	  toText( toChars(""))
	};
}
//---------------------------------------
