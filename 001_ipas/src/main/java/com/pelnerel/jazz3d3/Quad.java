/*
 * Splits a four-corner shape into two triangles by clipping one corner, working on a 2D projection
 * of its vertices. triangulate first picks the projection from the coordinate all four corners
 * share and stores it in sameX or sameZ, which polygonWinding, triangleWinding and
 * edgeLengthSquared then read, so those helpers depend on triangulate having set the flags. It
 * clips the convex corner with no other corner inside whose closing diagonal is shortest, writing
 * that corner's triangle to triangleA and the remaining three corners to triangleB.
 */
package com.pelnerel.jazz3d3;

public class Quad extends Shape {
	/**
	 * Filled by triangulate with vertex ids: the clipped corner's triangle and the triangle left
	 * over.
	 */
	int[] triangleA = new int[3];
	int[] triangleB = new int[3];
	/**
	 * Working copy of the four vertex ids in order; triangulate shifts entries left to drop the
	 * clipped corner.
	 */
	int[] indices = new int[4];
	boolean sameX = false;
	boolean sameZ = false;
	boolean other = false;
	
	/**
	 * d is stored as vertexId4 and not passed to Shape; triangulate visits it last, after vertexId1 to
	 * vertexId3.
	 */
	public Quad(int a, int b, int c, int d, int e, int f, int g) {
		super(a,b,c,e,f,g);
		vertexCount=4;
		vertexId4 = d;
	}

	 void triangulate(Vertex[] vertexs) {
		int a, b;
		int count = 4;

		indices[0] = vertexId1;
		indices[1] = vertexId2;
		indices[2] = vertexId3;
		indices[3] = vertexId4;

		// Equal x projects onto (z, y), equal z onto (x, y), otherwise onto (x, z); the x test
		// wins when both hold.
		if(vertexs[indices[0]].x == vertexs[indices[1]].x && vertexs[indices[0]].x == vertexs[indices[2]].x && vertexs[indices[0]].x == vertexs[indices[3]].x){
			sameX=true;
		}else if(vertexs[indices[0]].z == vertexs[indices[1]].z && vertexs[indices[0]].z == vertexs[indices[2]].z && vertexs[indices[0]].z == vertexs[indices[3]].z){
			sameZ=true;
		}else{
			other=true;
		}

		int wind = polygonWinding(vertexs);
		// If no corner qualifies, shortestIndex stays 0 and corner 0 is clipped.
		float shortest = (float) (Integer.MAX_VALUE);
		float length;
		int shortestIndex = 0;

		for (int i = 0; i < count; i++) {
			// Neighbours wrap around: for i = 0, a is 3; for i = 3, b is 0.
			a = i - 1;
			b = i + 1;

			if (i == 0)
				a = count - 1;

			if (i == count - 1)
				b = 0;

			// Don't find the new side on a concave side of the polygon
			if (triangleWinding(indices[a], indices[i], indices[b], vertexs) == wind) {
				if (noneOnSide(indices[a], indices[i], indices[b], vertexs, indices, wind)) {
					// a and b are positions in indices, so this measures the diagonal joining the
					// corner's two neighbours.
					length = edgeLengthSquared(vertexs, a, b);

					// If this side is the shortest so far
					if (length < shortest) {
						shortest = length;
						shortestIndex = i;
					}
				}
			}

		}

		a = shortestIndex - 1;
		b = shortestIndex + 1;

		if (shortestIndex == 0)
			a = count - 1;

		if (shortestIndex == count - 1)
			b = 0;

		triangleA[0] = indices[a];
		triangleA[1] = indices[shortestIndex];
		triangleA[2] = indices[b];

		// For example, shortestIndex 1 turns [p,q,r,s] into [p,r,s,s], so triangleB becomes p, r,
		// s.
		for (int i = shortestIndex; i < count - 1; i++) {
			indices[i] = indices[i + 1];
		}

		triangleB[0] = indices[0];
		triangleB[1] = indices[1];
		triangleB[2] = indices[2];
	}

	private final float edgeLengthSquared(Vertex[] vertexs, int a, int b) {
		float length = 0.0f;

		// Get the length of the current edge that we're looking at
		if (sameZ) {
			length = distanceSquared(vertexs[indices[a]].x,vertexs[indices[a]].y, vertexs[indices[b]].x,vertexs[indices[b]].y);
		}else if (sameX) {
			length = distanceSquared(vertexs[indices[a]].z,vertexs[indices[a]].y, vertexs[indices[b]].z,vertexs[indices[b]].y);
		}else{
			length = distanceSquared(vertexs[indices[a]].x,vertexs[indices[a]].z, vertexs[indices[b]].x,vertexs[indices[b]].z);
		}
		return length;
	}

	/**
	 * The shoelace sum over the edges 4-1, 1-2, 2-3, 3-4 gives twice the signed area, encoded as 0
	 * for non-negative and 1 for negative, like triangleWinding.
	 */
	private int polygonWinding(Vertex[] vertexs) {
		float result;
		if (sameZ) {
			result = ((vertexs[vertexId4].x * vertexs[vertexId1].y) - (vertexs[vertexId1].x * vertexs[vertexId4].y))
					+ ((vertexs[vertexId1].x * vertexs[vertexId2].y) - (vertexs[vertexId2].x * vertexs[vertexId1].y))
					+ ((vertexs[vertexId2].x * vertexs[vertexId3].y) - (vertexs[vertexId3].x * vertexs[vertexId2].y))
					+ ((vertexs[vertexId3].x * vertexs[vertexId4].y) - (vertexs[vertexId4].x * vertexs[vertexId3].y));
		}else if (sameX) {
			result = ((vertexs[vertexId4].z * vertexs[vertexId1].y) - (vertexs[vertexId1].z * vertexs[vertexId4].y))
					+ ((vertexs[vertexId1].z * vertexs[vertexId2].y) - (vertexs[vertexId2].z * vertexs[vertexId1].y))
					+ ((vertexs[vertexId2].z * vertexs[vertexId3].y) - (vertexs[vertexId3].z * vertexs[vertexId2].y))
					+ ((vertexs[vertexId3].z * vertexs[vertexId4].y) - (vertexs[vertexId4].z * vertexs[vertexId3].y));
		} else {
			result = ((vertexs[vertexId4].x * vertexs[vertexId1].z) - (vertexs[vertexId1].x * vertexs[vertexId4].z))
					+ ((vertexs[vertexId1].x * vertexs[vertexId2].z) - (vertexs[vertexId2].x * vertexs[vertexId1].z))
					+ ((vertexs[vertexId2].x * vertexs[vertexId3].z) - (vertexs[vertexId3].x * vertexs[vertexId2].z))
					+ ((vertexs[vertexId3].x * vertexs[vertexId4].z) - (vertexs[vertexId4].x * vertexs[vertexId3].z));
		}
		return (result >= 0 ? 0 : 1);
	}

	int triangleWinding(int a, int b, int c, Vertex[] vertexs) {
		float x1, y1, x2, y2, x3, y3, result;
		if (sameZ) {
			x1 = vertexs[a].x;
			y1 = vertexs[a].y;
			x2 = vertexs[b].x;
			y2 = vertexs[b].y;
			x3 = vertexs[c].x;
			y3 = vertexs[c].y;
		} else if (sameX) {
			x1 = vertexs[a].z;
			y1 = vertexs[a].y;
			x2 = vertexs[b].z;
			y2 = vertexs[b].y;
			x3 = vertexs[c].z;
			y3 = vertexs[c].y;
		} else {
			x1 = vertexs[a].x;
			y1 = vertexs[a].z;
			x2 = vertexs[b].x;
			y2 = vertexs[b].z;
			x3 = vertexs[c].x;
			y3 = vertexs[c].z;
		}
		// This is the z component of (b - a) × (c - a); collinear points give 0 and count as
		// winding 0.
		result = ((x2 - x1) * (y3 - y1)) - ((x3 - x1) * (y2 - y1));
		// The sign of the cross product gives the winding
		return (result >= 0 ? 0 : 1);
	}

	/**
	 * Each edge is tested in reverse order (b to a, a to c, c to b), so a corner inside a triangle
	 * wound as side gets the other winding on all three edges.
	 */
	boolean noneOnSide(int a, int b, int c, Vertex[] vertexs, int[] indices, int side) {
		for (int i = 0; i < 4; i++) {
			int index = indices[i];

			// Skip the corners of the triangle itself
			if (index == a || index == b || index == c) {
				continue;
			}

			// Another corner lying inside the triangle makes it unusable
			if (triangleWinding(b, a, index, vertexs) != side
					&& triangleWinding(a, c, index, vertexs) != side
					&& triangleWinding(c, b, index, vertexs) != side) {
				return false;
			}

		}

		return true;
	}

	/**
	 * Leaving out the square root keeps the order of lengths, which is all the comparison in
	 * triangulate needs.
	 */
	float distanceSquared(float x1,float y1, float x2,float y2) {
		float dx = x1 - x2;
		float dy = y1 - y2;
		return (dx * dx + dy * dy);
	}
}
