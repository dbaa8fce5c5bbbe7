package drasanor.py3dtools.drill;

import java.util.EventObject;

import drasanor.py3dtools.grid.GridModel;

/**
 * Event from a Drill. The source is the drill; a page event carries the page number and a grid
 * event the new grid model.
 */
public class DrillEvent extends EventObject {
	private GridModel gridModel = null;
	/**
	 * Stays -1 unless setPageNum is called, so events that are not about a page report -1.
	 */
	private int pageNum = -1;
	private int numPages = 0;
	private int maxPages = 0;

	/**
	 * For events that carry nothing but the drill.
	 */
	public DrillEvent(Drill drill) {
		super(drill);
	}

	/**
	 * For gridModelChanged; other events leave the model null.
	 */
	public DrillEvent(Drill drill, GridModel gridModel) {
		super(drill);
		this.gridModel = gridModel;
	}

	// The list that changed is the drill's own, so the event only names the drill.
	public DrillEvent(Drill drill, PageTabList pageTabList) {
		super(drill);
	}

	public DrillEvent(Drill drill, AudioSyncList audioSyncList) {
		super(drill);
	}

	public GridModel getGridModel() {
		return gridModel;
	}

	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public void setNumPages(int numPages) {
		this.numPages = numPages;
	}

	public void setMaxPages(int maxPages) {
		this.maxPages = maxPages;
	}
}
