/*
 * Groups six int counters; reset() zeroes superIndex, objectIndex and stringIndex, leaving the
 * other three unchanged.
 */
package com.pelnerel.jazz3d3;

class Indices {

    int objectIndex;
    int stringIndex;
    int superIndex = 0;
    int returnIndex;
    int classIndex;
    int newIndex;

    Indices() {

      objectIndex = 0;
      stringIndex = 0;

    }

    final void reset() {

      superIndex = 0;
      objectIndex = 0;            
      stringIndex = 0;

    }

}
