package mirovik;

import java.util.Hashtable;

// this is a table that maps strings to objects to pass parameters around the program.

public class Params extends Hashtable {
	
	public Params() {
		super();
	}
}
