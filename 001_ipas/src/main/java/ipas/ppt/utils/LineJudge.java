/*
 * Decides whether a user's pad presses match the way a performer is moving. An angle of motion is
 * turned by angleTable into a bitmask of compass directions, or the centre, and cellMap turns
 * those directions into the pad cells that count as valid; the cell layout differs between the
 * march pad and the key pad. Each call to setNextAngleOfMotion also rates how much the direction
 * changed, and isACorrectCellHit then judges a press using that rating, the valid cells and the
 * last cell that scored. Both methods are synchronized, because they share this state.
 */
package ipas.ppt.utils;

import ipas.equipment.KeyPad;
import ipas.equipment.MarchPad;

import drasanor.py3dtools.drill.Performer;

//////////////////////////////////////////////////////////////
public class LineJudge {
//////////////////////////////////////////////////////////////

	private static int DIR_CENTER  = 1;
	private static int DIR_DOWN 	  = 2;
	private static int DIR_DOWN_LEFT = 4;
	private static int DIR_LEFT      = 8;
	private static int DIR_UP_LEFT   = 16;
	private static int DIR_UP        = 32;
	private static int DIR_UP_RIGHT  = 64;
	private static int DIR_RIGHT     = 128;
	private static int DIR_DOWN_RIGHT= 256;
	private static int UNUSED_FLAG_512 = 512;
	private static int UNUSED_FLAG_1024 = 1024;

	/**
	 * Pad cell values come from MarchPad, except the single centre cell, which comes from KeyPad;
	 * presses and valid cells are combined and tested with bitwise operations.
	 */
	public static int NO_CELL      = MarchPad.NO_CELL;
	public static int CENTER_CELL  = KeyPad.CENTER_CELL;
	public static int DOWN_CELL    = MarchPad.DOWN_CELL;
	public static int DOWN_LEFT_CELL = MarchPad.DOWN_LEFT_CELL;
	public static int LEFT_CELL    = MarchPad.LEFT_CELL;
	public static int UP_LEFT_CELL = MarchPad.UP_LEFT_CELL;
	public static int UP_CELL      = MarchPad.UP_CELL;
	public static int UP_RIGHT_CELL = MarchPad.UP_RIGHT_CELL;
	public static int RIGHT_CELL    = MarchPad.RIGHT_CELL;
	public static int DOWN_RIGHT_CELL = MarchPad.DOWN_RIGHT_CELL;
	public static int CENTER_LEFT_CELL = MarchPad.CENTER_LEFT_CELL;
	public static int CENTER_RIGHT_CELL = MarchPad.CENTER_RIGHT_CELL;
	/**
	 * Used as a mask to test for either or both centre cells on the march pad.
	 */
	public static int CENTER_CELLS = CENTER_LEFT_CELL + CENTER_RIGHT_CELL;

	/**
	 * How far the latest direction moved from the previous one: none, overlapping directions, or
	 * no shared direction.
	 */
	public static int DIRECTION_CHANGE_NONE  = 0;
	public static int DIRECTION_CHANGE_SMALL = 1;
	public static int DIRECTION_CHANGE_BIG   = 2;

	/**
	 * Rows rise by angle, and each angle is an exclusive upper bound.
	 */
	private int[][] angleTable = new int[13][2]; // [n][0] => angle, [n][1] => flags
	/**
	 * One row for each of the nine direction bits, giving the cells for the current pad.
	 */
	private int[][] cellMap = new int[9][2];     // [n][0] => direction flags, [n][1] => cells

	// Current values being judged
	private int validCells;
	private int motionDirections;
	private int lastDirections;
	/**
	 * -1 means no cell has scored in the current direction.
	 */
	private int lastCellHit;
	private int recentChange;

	/**
	 * Read by initCellMap, so the constructor builds the march pad layout.
	 */
	private boolean marchPadInUse = true;
	private boolean angleOfMotionSet = false;

//////////////////////////////////////////////////////////////
public LineJudge() {
//////////////////////////////////////////////////////////////
	initAngleTable();
	initCellMap();
	reset();
}

//////////////////////////////////////////////////////////////
public void reset() {
//////////////////////////////////////////////////////////////
	validCells = 0;
	motionDirections = 0;
	lastDirections = 0;
	lastCellHit = -1;
	recentChange = DIRECTION_CHANGE_NONE;
	angleOfMotionSet = false;
}


//////////////////////////////////////////////////////////////
private void initAngleTable() {
//////////////////////////////////////////////////////////////

	angleTable[0][0] = 1;
	// Angles below 1, which covers 0 and negatives, give three directions around down. Each exact
	// multiple of 90 gives three directions, and each 45-degree span between them gives two
	// neighbours; for example, 100 is below 135, which gives up-left and left.
	angleTable[0][1] = DIR_DOWN + DIR_DOWN_LEFT + DIR_DOWN_RIGHT;

	angleTable[1][0] = 45;
	angleTable[1][1] = DIR_DOWN_LEFT + DIR_DOWN;

	angleTable[2][0] = 90;
	angleTable[2][1] = DIR_DOWN_LEFT + DIR_LEFT;

	angleTable[3][0] = 91;
	angleTable[3][1] = DIR_LEFT + DIR_DOWN_LEFT + DIR_UP_LEFT;

	angleTable[4][0] = 135;
	angleTable[4][1] = DIR_UP_LEFT + DIR_LEFT;

	angleTable[5][0] = 180;
	angleTable[5][1] = DIR_UP_LEFT + DIR_UP;

	angleTable[6][0] = 181;
	angleTable[6][1] = DIR_UP + DIR_UP_LEFT + DIR_UP_RIGHT;

	angleTable[7][0] = 225;
	angleTable[7][1] = DIR_UP_RIGHT + DIR_UP;

	angleTable[8][0] = 270;
	angleTable[8][1] = DIR_UP_RIGHT + DIR_RIGHT;

	angleTable[9][0] = 271;
	angleTable[9][1] = DIR_RIGHT + DIR_UP_RIGHT + DIR_DOWN_RIGHT;

	angleTable[10][0] = 315;
	angleTable[10][1] = DIR_DOWN_RIGHT + DIR_RIGHT;

	angleTable[11][0] = 360;
	angleTable[11][1] = DIR_DOWN_RIGHT + DIR_DOWN;

	angleTable[12][0] = 361;
	angleTable[12][1] = DIR_DOWN + DIR_DOWN_RIGHT + DIR_DOWN_LEFT;
}

//////////////////////////////////////////////////////////////
private int directionsForAngle(int angle) {
//////////////////////////////////////////////////////////////

	for(int i=0; i<13; i++) {
		// The first threshold above the angle wins; an angle of 361 or more matches no row and
		// gives 0, so no cells are valid.
		if(angle < angleTable[i][0])
			return angleTable[i][1];
	}

	return 0;
}

//////////////////////////////////////////////////////////////
private void initCellMap() {
//////////////////////////////////////////////////////////////

	//MarchPad
	if(marchPadInUse) {
		cellMap[0][0] = DIR_DOWN;
		cellMap[0][1] = DOWN_CELL;

		cellMap[1][0] = DIR_DOWN_LEFT;
		cellMap[1][1] = DOWN_LEFT_CELL;

		cellMap[2][0] = DIR_LEFT;
		cellMap[2][1] = LEFT_CELL;

		cellMap[3][0] = DIR_UP_LEFT;
		cellMap[3][1] = UP_LEFT_CELL;

		cellMap[4][0] = DIR_UP;
		cellMap[4][1] = UP_CELL;

		cellMap[5][0] = DIR_UP_RIGHT;
		cellMap[5][1] = UP_RIGHT_CELL;

		cellMap[6][0] = DIR_RIGHT;
		cellMap[6][1] = RIGHT_CELL;

		cellMap[7][0] = DIR_DOWN_RIGHT;
		cellMap[7][1] = DOWN_RIGHT_CELL;

		cellMap[8][0] = DIR_CENTER;
		// On the march pad, centre motion accepts either centre cell.
		cellMap[8][1] = CENTER_LEFT_CELL | CENTER_RIGHT_CELL;
	}

	//KeyPad
	else {
		cellMap[0][0] = DIR_DOWN;
		// On the key pad, each direction is served by a pair of cells, and centre motion uses left
		// and right.
		cellMap[0][1] = DOWN_LEFT_CELL | DOWN_RIGHT_CELL;

		cellMap[1][0] = DIR_DOWN_LEFT;
		cellMap[1][1] = DOWN_LEFT_CELL | DOWN_CELL;

		cellMap[2][0] = DIR_LEFT;
		cellMap[2][1] = LEFT_CELL | CENTER_CELL;

		cellMap[3][0] = DIR_UP_LEFT;
		cellMap[3][1] = UP_LEFT_CELL | UP_CELL;

		cellMap[4][0] = DIR_UP;
		cellMap[4][1] = UP_LEFT_CELL | UP_RIGHT_CELL;

		cellMap[5][0] = DIR_UP_RIGHT;
		cellMap[5][1] = UP_CELL | UP_RIGHT_CELL;

		cellMap[6][0] = DIR_RIGHT;
		cellMap[6][1] = CENTER_CELL | RIGHT_CELL;

		cellMap[7][0] = DIR_DOWN_RIGHT;
		cellMap[7][1] = DOWN_CELL | DOWN_RIGHT_CELL;

		cellMap[8][0] = DIR_CENTER;
		cellMap[8][1] = LEFT_CELL | RIGHT_CELL;
	}
}

//////////////////////////////////////////////////////////////
private int cellsForDirections(int directions) {
//////////////////////////////////////////////////////////////

	int rslt = 0;
	for(int i=0; i<9; i++) {
		// Every direction bit present adds its cells; for example, left plus down-left on the
		// march pad gives LEFT_CELL | DOWN_LEFT_CELL.
		if((cellMap[i][0] & directions) > 0)
			rslt |= cellMap[i][1];
	}
	return rslt;
}

//////////////////////////////////////////////////////////////
public synchronized void setNextAngleOfMotion(int angle) {
//////////////////////////////////////////////////////////////
	lastDirections = motionDirections;
	// -1000 marks no motion, which is judged as centre.
	if(angle == -1000) motionDirections = DIR_CENTER;
	else               motionDirections = directionsForAngle(angle);
	validCells = cellsForDirections(motionDirections);

	// A new direction clears lastCellHit, so a cell that already scored can score again.
	if(lastDirections != motionDirections)
		lastCellHit = -1;

	// For example, going from 0 degrees (down and both diagonals) to 30 degrees (down-left and
	// down) shares bits, so it is small. The first call after reset compares against 0, so it is
	// big unless the new directions are also 0.
	if(lastDirections == motionDirections)
		recentChange = DIRECTION_CHANGE_NONE;
	else if((lastDirections & motionDirections) > 0)
		recentChange = DIRECTION_CHANGE_SMALL;
	else
		recentChange = DIRECTION_CHANGE_BIG;

	angleOfMotionSet = true;
}

//////////////////////////////////////////////////////////////
public boolean isAngleOfMotionSet() { return angleOfMotionSet; }
//////////////////////////////////////////////////////////////

//////////////////////////////////////////////////////////////
public int getRecentDirectionChange() {
//////////////////////////////////////////////////////////////
	return recentChange;
}

//////////////////////////////////////////////////////////////
public boolean isRecentDirectionChange(int change) {
//////////////////////////////////////////////////////////////
	return change==getRecentDirectionChange();
}

//////////////////////////////////////////////////////////////
public synchronized boolean isACorrectCellHit(int userCellChoices, int performerPace, boolean performerMoving) {
//////////////////////////////////////////////////////////////

	if(marchPadInUse) {
		// After a big change, any valid cell pressed is correct.
		if(recentChange == DIRECTION_CHANGE_BIG)
			return (userCellChoices & validCells) > 0;
		else if(recentChange == DIRECTION_CHANGE_SMALL) {
			// After a small change, a press is correct if nothing outside the valid and centre
			// cells is pressed, so pressing nothing passes too.
			int invalidCells = ~(validCells + CENTER_CELLS);
			return (userCellChoices & invalidCells) == 0;
		}
		else if(performerPace == Performer.PACE_STILL && !performerMoving) {
			// A performer standing still needs both centre cells held.
			return (userCellChoices & CENTER_CELLS) == CENTER_CELLS;
		}
		else if((userCellChoices & CENTER_CELLS) > 0) {
			// In steady motion, a centre press scores only when its combination differs from the
			// one that last scored, so holding the same press counts once.
			int aCorrectCellHit = (userCellChoices & CENTER_CELLS);
			if(aCorrectCellHit != lastCellHit) {
				lastCellHit = aCorrectCellHit;
				return true;
			}
		}
	}
	else {
		// On the key pad, standing still is correct only with no cell pressed, and moving scores a
		// valid combination that differs from the last one scored.
		if(performerPace == Performer.PACE_STILL && !performerMoving) {
			return userCellChoices == NO_CELL;
		}
		else {
			int aCorrectCellHit = (userCellChoices & validCells);
			if(aCorrectCellHit > 0 && aCorrectCellHit != lastCellHit) {
				lastCellHit = aCorrectCellHit;
				return true;
			}
		}
	}

	return false;
}

//////////////////////////////////////////////////////////////
public void setMarchPadInUse(boolean value) {
//////////////////////////////////////////////////////////////
	marchPadInUse = value;
	// The map is rebuilt at once, but validCells keeps the old layout until the next
	// setNextAngleOfMotion.
	initCellMap();
}

//////////////////////////////////////////////////////////////
public boolean usingMarchPad() { return marchPadInUse; }
//////////////////////////////////////////////////////////////

}
