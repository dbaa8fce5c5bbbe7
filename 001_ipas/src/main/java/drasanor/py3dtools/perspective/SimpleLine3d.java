package drasanor.py3dtools.perspective;

import com.pelnerel.jazz3d3.Object3d;
import com.pelnerel.jazz3d3.Triangle;
import com.pelnerel.jazz3d3.Vertex;

/**
 * <code>SimpleLine3d</code> inherits from <code>Object3d</code>
 * and creates a simple solid color line.
 * 
 */
public class SimpleLine3d extends Object3d {
	
	public SimpleLine3d(double ox1, double oy1, double oz1, 
						double ox2, double oy2, double oz2) {

		// center of line, passed to the super
		super(ox2-((ox2-ox1)/2), oy2-((oy2-oy1)/2), oz2-((oz2-oz1)/2));

		// set guts
		addVertex(0, (float) ox1, (float) oy1, (float) oz1);
		addVertex(1, (float) ox2, (float) oy2, (float) oz2);
		
		// create the simple solid face
		createFace();

		// a cleanup stub
		cleanUp();

		// now set the type (non 3d) and renderer
		setRenderer(new BresenhamRenderer());
		type = 2;

		// prepForDisplay
		prepForDisplay(false);

	}// end SimpleLine3d(x1,y1,z1,x2,y2,z2);

	final void createFace() {

		int c = 255;
		int r = c;
		int g = c;
		int b = c;

		// The face count is reset so this single triangle is the only face.
		num_faces = 0;

		// A triangle on vertices 0, 1, 0 has only two distinct points, so it draws as a line. It
		// is double sided so it shows from either direction.
		Triangle t_new1 = new Triangle(0, 1, 0, r, g, b);
		t_new1.setDoubleSided(true);	
		addTriangle(t_new1);

	}// end createFace()

	/**
	 * <em>Set vertex1 matching coords to arguments.</em>
	 * 
	 * @param ox1 the horizontal location of the vertex to set.
	 * @param oy1 the vertical location of the vertex to set.
	 * @param oz1 the depth location of the vertex to set.
	 */
	public final void setVertex1(double ox1, double oy1, double oz1) {
		Vertex v = new Vertex((float) ox1, (float) oy1, (float) oz1);
		// The vertex object is replaced, not updated in place, and nothing here prepares the
		// object for display again.
		vertex_array[0] = v;	
	}// end setVertex1()

	/**
	 * <em>Set vertex2 matching coords to arguments.</em>
	 * 
	 * @param ox2 the horizontal location of the vertex to set.
	 * @param oy2 the vertical location of the vertex to set.
	 * @param oz2 the depth location of the vertex to set.
	 */
	public final void setVertex2(double ox2, double oy2, double oz2) {
		Vertex v = new Vertex((float) ox2, (float) oy2, (float) oz2);
		vertex_array[1] = v;	
	}// end setVertex2()	
	
	/**
	 * <em>Get the actual world position of the specified vertex.</em> Here we
	 * return a copy of the local coordinates since local = world.
	 * 
	 * @param vert the vertex you want for info.
	 * @return a vertex object with the coordinates, or null if there is none.
	 * @see Object3d#getWorldVertex(int)
	 */
	public Vertex getWorldVertex(int vert){

		Vertex tempv = null;

		// An index out of range, or a slot with no vertex, returns null.
		if (vert >= 0 && vert < vertex_array.length){
	    	tempv = vertex_array[vert];
		} //end if
	
		if (tempv != null) {
			// A copy is returned so that changes made by the caller do not move the line.
			Vertex v = new Vertex();
			v.set(tempv);
			return v;
		} // end if

		return null;

	}// end getWorldVertex(int)

	/**
	 * Translates both vertices along the x axis.
	 * @param xx the amount of x units to move.
	 */
	protected final void translateX(double xx) {	
		// Both vertices are shifted together, so the line keeps its length and direction. Both
		// must already exist.
		vertex_array[0].setX(vertex_array[0].getX() + (float)xx);
		vertex_array[1].setX(vertex_array[1].getX() + (float)xx);
	}// end translateX()

	/**
	 * Translates both vertices along the y axis.
	 * @param yy the amount of y units to move.
	 */
	protected final void translateY(double yy) {	
		vertex_array[0].setY(vertex_array[0].getY() + (float)yy);
		vertex_array[1].setY(vertex_array[1].getY() + (float)yy);
	}// end translateY()

	/**
	 * Translates both vertices along the z axis.
	 * @param zz the amount of z units to move.
	 */
	protected final void translateZ(double zz) {	
		vertex_array[0].setZ(vertex_array[0].getZ() + (float)zz);
		vertex_array[1].setZ(vertex_array[1].getZ() + (float)zz);
	}// end translateZ()	
	
}// end SimpleLine3d class
