package com.pelnerel.jazz3d3;

/**
 * Holds the details of the last hit test in static fields,
 * which are read through the static methods.
 */
public class HitPoint {

	// Hit Point details
	static double x=0, y=0, z=0, t=0, normalX=0, normalY=0, normalZ=0;
	/**
	 * All hit data is static, so one hit test overwrites the previous result for every caller.
	 */
	static int faceId=0, objectId=0;
	static String objectName="";

	// set if we want normals recorded
	static boolean recordNormals=false;

	private HitPoint() {
	}

	/**
	* Gets the associated Face ID number.
	* @return Face Id number
	*/
	static public final int getFaceId() {
		return faceId;
	}

	/**
	* Gets the associated Object ID number.
	* @return Object Id number
	*/
	static public final int getObjectId() {
		return objectId;
	}

	/**
	* Gets the object name of the hit point.<br>If there is no object name
	* then an empty string is returned.
	* @return Name.
	*/
	static public final String getObjectName() {
		return objectName;
	}

	/**
	* Gets the associated Vertex details.
	* @return Vertex details.
	*/
	static public final Vertex getVertex() {
		// The stored doubles are narrowed to float here, so some precision is lost.
		return new Vertex( (float)x, (float)y, (float)z );
	}

	/**
	* Gets the associated X axis position.
	* @return Position.
	*/
	static public final double getX() {
		return x;
	}

	/**
	* Gets the associated Y axis position.
	* @return Position.
	*/
	static public final double getY() {
		return y;
	}

	/**
	* Gets the associated Z axis position.
	* @return Position.
	*/
	static public final double getZ() {
		return z;
	}

	/**
	* Gets the associated T value.
	* @return T value.
	*/
	static public final double getT() {
		return t;
	}
		
	/**
	* Used for getting the Normal vertex.
	* @return A vertex representing the normal of the hit point.
	*/
	static public final Vertex getNormalVertex() {
		// The normal is narrowed to float. Its values are only as current as the last hit recorded
		// while normals were enabled.
		return new Vertex( (float)normalX, (float)normalY, (float)normalZ );
	}

	/**
	* Gets the Normal X position.
	* @return Normal X position.
	*/
	static public final double getNormalX() {
		return normalX;
	}

	/**
	* Gets the Normal Y position.
	* @return Normal Y position.
	*/
	static public final double getNormalY() {
		return normalY;
	}

	/**
	* Gets the Normal Z position.
	* @return Normal Z position.
	*/
	static public final double getNormalZ() {
		return normalZ;
	}

	/**
	* Set to true if you want the normal point details recorded.
	*/
	static public final void setRecordNormals( boolean b ) {
		// This changes a static flag, so it applies to every later hit test.
		recordNormals = b;
	}


}
