/*
 * Prints a JList as a flowable that is scaled down to fit the width and split across pages at cell
 * boundaries. A caller resets it with resetFlowable and then calls printFlowable once per page
 * region. Each call prints the slice that starts at nextY, records the space it used, and advances
 * lastIndex and nextY so the next call continues from there. usedX, usedY, doneX and doneY report
 * the result of the latest call. The setters store layout options and fire bound property events,
 * and the item accessors return their values only when the combined key matches the expected one.
 */
package com.pridarel.j2printerworks;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;

/** Make a printer for JList.  If no JList is given, an empty one is used.
	The list is scaled to fit the page width and split between cells
	across pages, placed with the specified alignment. */
	
public class J2ListPrinter extends J2Pageable {

	private JList list = null;
	private int horizontalAlignment;
	private int verticalAlignment;
	private boolean outsideLines;
	private Color outsideLineColor;
	/**
	 * Fraction of the usable height. The setter keeps it below 1.0, and it is consulted only when
	 * no further cell boundary fits into the space offered.
	 */
	private double maximumPaginationGap;

	private JFrame frame = null;
	
	/**
	 * True until the list has been laid out in the off-screen frame; setList and dispose set it
	 * back so the next print lays the list out again.
	 */
	private boolean stale = true;
	
	/**
	 * Pagination cursor: the index of the cell that ended the previous slice, and the list y
	 * coordinate where the next slice starts. Both start at 0 after resetFlowable.
	 */
	private int lastIndex;
	private int nextY;
	
	/**
	 * Results of the latest printFlowable call, in page units after scaling.
	 */
	private int usedWidth = 0;
	private int usedHeight = 0;
	private boolean xDone = false;
	private boolean yDone = false;

	private PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
	
	private static String[] strings = new String[]{(xorDecode(toXorChars("")))/*
	0*/,(xorDecode(toXorChars("")))/*
	1*/,(xorDecode(toXorChars("")))/*
	2*/,(xorDecode(toXorChars("")))/*
	3*/,(xorDecode(toXorChars("")))/*
	4*/,(xorDecode(toXorChars("")))/*
	5*/,(xorDecode(toXorChars("")))/*
	6*/,(xorDecode(toXorChars("")))/*
	7*/,(xorDecode(toXorChars("")))/*
	8*/,(xorDecode(toXorChars("")))/*
	9*/,(xorDecode(toXorChars("")))/*
	10*/,(xorDecode(toXorChars("")))/*
	11*/,(xorDecode(toXorChars("")))/*
	12*/};

	public J2ListPrinter() {
		super();
		setList(new JList());
		initDefaults();
	}

	public J2ListPrinter(JList list) {
		super();
		setList(list);
		initDefaults();
	}
	
	// alignment values: -1 left/top, 0 center, 1 right/bottom
	private void initDefaults() {
		setHorizontalAlignment(0);
		setVerticalAlignment(-1);
		setOutsideLines(false);
		setOutsideLineColor(Color.black);
		setMaximumPaginationGap(0.2);
	}
	
	public void dispose() {
		super.dispose();
		list = null;
		outsideLineColor = null;
		if (frame != null) {
			frame.setVisible(false);
			frame.dispose();
			frame = null;
		}
		stale = true;
	}
	
	public void printFlowable(Graphics graphics, int widthLimit, int heightLimit, int usableWidth, int usableHeight) {
	
		// Only an unrealized list is packed into the hidden frame, so that getPreferredSize,
		// locationToIndex and getCellBounds work on real layout geometry.
		if (stale && !isRealized(list) ) {
			// lay the list out in an off-screen frame so it has a size to print
			if (frame == null) {
				frame = new JFrame(strings[4]);
				try {
					Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
					// Puts the frame at the bottom-right corner of the screen; any failure while
					// querying the screen is ignored and leaves the default location.
					frame.setLocation(screen.width - 1, screen.height - 1);
				} catch (Exception ex) { }
			}
			frame.getContentPane().removeAll();
			frame.getContentPane().add(new JScrollPane(list), strings[2]);
			frame.pack();
			list.setSize(list.getPreferredSize());
			stale = false;
		}
		
		Color background = Color.white;
		Dimension d = list.getPreferredSize();
		int dx = d.width;
		int dy = d.height;
		// An empty or zero-sized list reports no space used and done in both directions, so
		// pagination ends without drawing.
		if (dx == 0 || dy == 0) {
			usedWidth = 0;
			usedHeight = 0;
			xDone = true;
			yDone = true;
			return;
		}
		
		// The border takes one pixel on each side, so it adds two to each dimension.
		if (outsideLines) {
			dx += 2;
			dy += 2;
		}
		
		// Never enlarges. For example, dx 800 with widthLimit 400 gives 0.5, and dx 300 with
		// widthLimit 400 gives 1.
		double fitScale = scaleFor(dx, widthLimit);
		
		// If the remaining width forces a smaller scale than the full usable width would, nothing
		// is drawn and not done is reported, so the caller can retry with more room. For example,
		// dx 800, widthLimit 400 and usableWidth 600 give 0.5 < 0.75.
		if (fitScale < scaleFor(dx, usableWidth)) {
			usedWidth = 0;
			usedHeight = 0;
			xDone = false;
			yDone = false;
			return;
		}
		
		double scaleX = fitScale;
		double scaleY = fitScale;
		// Converts the limits into list coordinates; 400 / 0.5 gives 800.
		widthLimit = (int)(widthLimit / scaleX);

		heightLimit = (int)(heightLimit / scaleY);
		
		int locY = nextY;
		
		int nextAllY = locY + heightLimit;
		// Finds the cell lying at the bottom edge of the available space.
		int endIndex = list.locationToIndex(new Point(0, nextAllY));
		
		// When the rest of the list fits, the slice runs to the last cell.
		if (nextAllY >= d.height) {
			endIndex = list.getModel().getSize() - 1;
		}
		
		int sliceHeight;
		// locationToIndex finding no cell (-1) reports nothing used and not done.
		if (endIndex == -1) {
			usedWidth = 0;
			usedHeight = 0;
			xDone = false;
			yDone = false;
			return;
		}
		else if (lastIndex == endIndex) {
			if (heightLimit == usableHeight) {
				sliceHeight = usableHeight;
			} else if (heightLimit > (int)(getMaximumPaginationGap() * usableHeight)) {
				sliceHeight = heightLimit;
			} else {
				xDone = false;
				yDone = false;
				usedWidth = 0;
				usedHeight = 0;
				return;
			}
		} else {
			// Cuts at the top of the end cell and includes the cell only if its bottom also fits.
			// With locY 0, heightLimit 500 and a cell at y 480 of height 30, 510 > 500, so the
			// slice ends at 480.
			Rectangle bounds = list.getCellBounds(endIndex, endIndex);
			nextAllY = bounds.y; 
			if (nextAllY + bounds.height - locY <= heightLimit) {
				nextAllY += bounds.height;
			} 
			
			sliceHeight = nextAllY - locY;
		}
		
		
		// Offsets are in list coordinates; -1 or any other value leaves them at 0.
		double dxOffset = 0;
		if (this.horizontalAlignment == 0) {
			dxOffset = (widthLimit - dx) / 2.0;
		} else if (this.horizontalAlignment == 1) {
			dxOffset = widthLimit - dx;
		}

		double dyOffset = 0;
		if (this.verticalAlignment == 0) {
			dyOffset = (heightLimit - sliceHeight) / 2.0;
		} else if (this.verticalAlignment == 1) {
			dyOffset = heightLimit - sliceHeight;
		}
		
		// With null graphics, the call only measures, but it still updates the usage values and
		// advances the cursor.
		if (graphics != null) {
			Graphics2D gx = (Graphics2D)graphics;
			// The transform is saved and restored at the end, so later drawing on the same
			// graphics is not scaled or shifted.
			AffineTransform transform = gx.getTransform();
			gx.scale(scaleX, scaleY);
			gx.translate(dxOffset, dyOffset);
			if (outsideLines) gx.translate(1, 1);
			// Shifts so that list y locY lands at the slice top; the clip then limits painting to
			// the slice.
			gx.translate(0, -locY);
			gx.setClip(0, locY, dx - 2, sliceHeight - 2);
			try { list.print(gx); } 
			catch (Exception ex) { 
				System.err.println(strings[3]);
				ex.printStackTrace();
			}
			// The border is drawn after undoing the one-pixel inset.
			if (outsideLines) {
				gx.setColor(outsideLineColor);
				gx.translate(-1, -1);
				gx.setClip(0, locY, dx, sliceHeight);
				gx.drawRect(0, 0, dx - 1, dy - 3);
			}
			gx.setTransform(transform);
		}
		
		// Left or top alignment reports only the content size; other alignments claim the whole
		// limit, because the offset spreads the content across it.
		usedWidth = (this.horizontalAlignment == -1 ? dx : widthLimit);
		usedHeight = (this.verticalAlignment == -1 ? sliceHeight : heightLimit);
		
		// Converts back to page units.
		usedWidth *= scaleX;
		usedHeight *= scaleY;
		
		xDone = true;
		// The list is finished once the slice end reaches the height including the border.
		yDone = nextAllY >= dy;
		lastIndex = endIndex;
		nextY = nextAllY;
	}

	/**
	 * Returns 1 when the content fits, otherwise the shrink ratio, which is at most 1.
	 */
	private double scaleFor(int usedDimension, int usableDimension) {
		double scale = 1;
		
		if (usedDimension < usableDimension) {
			scale = 1;
		} else { // usedDimension >= usableDimension
			scale = (double)usableDimension / usedDimension;
		}
		
		return scale;
	}
	
	
	public int usedX() {
		return usedWidth;	
	}
	
	public int usedY() {
		return usedHeight;
	}
		
	public boolean doneX() {
		return xDone;
	}
	
	public boolean doneY() {
		return yDone;
	}
	
	/**
	 * Rewinds the cursor so printing starts again from the first cell; call it before paging a
	 * second time.
	 */
	public void resetFlowable() { 
		lastIndex = 0;
		nextY = 0;
		yDone = false;
		xDone = false;
		usedHeight = 0;
		usedWidth = 0;
	}
	
	/**
	 * Passes 1 as the first argument to the two-argument form.
	 */
	public void setMaximumPages(int pages) { 
		setMaximumPages(1, pages);
	}
	
	
	/**
	 * The item accessors below compare this combined value with KeyCheck.expected().
	 */
	final long checkKey() {
		return KeyCheck.combine(KeyCheck.baseKey(), getKey());
	}

	private final long getKey() {
		return 7341607337545417L;
	}


	/**
	 * On a key mismatch it returns a fixed entry from strings; otherwise it returns the per-index
	 * override when non-null, else the default.
	 */
	final Object getItemValue(int index) {
	        if (checkKey() != KeyCheck.expected())
	        {
	          return strings[6];
	        }
	        return overrides.getValue(index) != null ? overrides.getValue(index) : KeyCheck.defaults.getValue(index);
	}

	final Object getItemLabel(int index) {
	        if (checkKey() != KeyCheck.expected())
	        {
	          return strings[8];
	        }
	        return overrides.getLabel(index) != null ? overrides.getLabel(index) : KeyCheck.defaults.getLabel(index);
	}

	final Object getItemIcon(int index) {
	        if (checkKey() != KeyCheck.expected())
	        {
	          return strings[5];
	        }
	        return overrides.getIcon(index) != null ? overrides.getIcon(index) : KeyCheck.defaults.getIcon(index);
	}

	/**
	 * The fallback font is plain (style 0) at size 10.
	 */
	final Font getItemFont(int index) {
	        if (checkKey() != KeyCheck.expected())
	        {
	          return new Font(strings[12], 0, 10);
	        }
	        return overrides.getFont(index) != null ? overrides.getFont(index) : KeyCheck.defaults.getFont(index);
	}


	/**
	 * A null list is replaced by a new empty JList. The list is marked stale so the next print
	 * packs it again.
	 */
	public void setList(JList list) {
		if (list == null) {
			this.list = new JList();
		}
		else {
			this.list = list;
		}
		stale = true;
		firePropertyChanged(strings[10]);
	}
	public synchronized JList getList() {
		return this.list;
	}

	public void setHorizontalAlignment(int horizontal) {
		this.horizontalAlignment = horizontal;
		firePropertyChanged(strings[11]);
	}
	public synchronized int getHorizontalAlignment() {
		return this.horizontalAlignment;
	}

	public void setVerticalAlignment(int vertical) {
		this.verticalAlignment = vertical;
		firePropertyChanged(strings[1]);
	}
	public synchronized int getVerticalAlignment() {
		return this.verticalAlignment;
	}

	public void setOutsideLines(boolean outside) {
		this.outsideLines = outside;
		firePropertyChanged(strings[9]);
	}
	public synchronized boolean isOutsideLines() {
		return this.outsideLines;
	}

	public void setOutsideLineColor(Color outsideColor) {
		this.outsideLineColor = outsideColor;
		firePropertyChanged(strings[0]);
	}
	public synchronized Color getOutsideLineColor() {
		return this.outsideLineColor;
	}

	/**
	 * Clamps only from above, so 1.5 becomes 0.99; no lower bound is applied.
	 */
	public synchronized void setMaximumPaginationGap(double gap) {
		maximumPaginationGap = gap;
		if (maximumPaginationGap >= 1.0) {
			maximumPaginationGap = .99;
		}
		firePropertyChanged(strings[7]);
	}
	public synchronized double getMaximumPaginationGap() {
		return maximumPaginationGap;
	}


public void addPropertyChangeListener(PropertyChangeListener listener) {
	changeSupport.addPropertyChangeListener(listener);
}


public void removePropertyChangeListener(PropertyChangeListener listener) {
	changeSupport.removePropertyChangeListener(listener);
}

/**
 * PropertyChangeSupport fires even when both old and new values are null, so listeners are
 * notified on every set call.
 */
private void firePropertyChanged(String property) {
	changeSupport.firePropertyChange(property, null, null);
}

    /**
     * For arrays shorter than two chars, it XORs the first char before the main pass.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
          chars[0] ^= 105;
        }
		return chars;
    }
    /**
     * XORs each char in place with a key that repeats every five positions, and returns the
     * interned result.
     */
    private static String xorDecode(char[] chars) {
    	char[] moreChars = chars;
        int i = 0;
        for (int len=moreChars.length; i < len; i++) {
            // Cycle through char xor's
            switch(i % 5) {
            case 0: moreChars[i] ^= 83;break;
            case 1: moreChars[i] ^= 98;break;
            case 2: moreChars[i] ^= 46;break;
            case 3: moreChars[i] ^= 108;break;
            default:moreChars[i] ^= 105;
            }
        }
        return new String(moreChars).intern();
    }
}
