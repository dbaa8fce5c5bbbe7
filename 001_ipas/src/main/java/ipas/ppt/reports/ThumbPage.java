/*
 * Lays out ThumbnailChart panels on a white grid two columns wide, with 30-pixel gaps, forming one
 * page of thumbnails.
 */
package ipas.ppt.reports;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.JPanel;

public class ThumbPage extends JPanel {
	
	private BorderLayout mainLayout = new BorderLayout();
	private JPanel gridPanel = new JPanel();
	private GridLayout gridLayout = new GridLayout();

	public ThumbPage()
	{
		try {

			jbInit();

		} catch (Exception ex) {
	
			ex.printStackTrace();
		}
	}

	void jbInit() throws Exception
	{
		this.setLayout(mainLayout);
		gridPanel.setLayout(gridLayout);
		gridLayout.setColumns(2);
		gridLayout.setHgap(30);
		// Zero rows lets the grid grow to fit: 5 charts fill 3 rows, leaving the last cell empty.
		gridLayout.setRows(0);
		gridLayout.setVgap(30);
		gridPanel.setBackground(Color.white);
		this.add(gridPanel, BorderLayout.CENTER);
	}

	/**
	 * Charts fill the grid in the order they are added, left to right and then top to bottom.
	 */
	public void addPanel(ThumbnailChart panel)
	{
		gridPanel.add(panel);
	}
}
