/*
 * Declares loading of a resource by file name or by URL, returning an Object.
 */
package com.pelnerel.jazz3d3;

import java.io.IOException;
import java.net.URL;

public interface ResourceLoader{
   public Object loadResource(String filename) throws IOException;
   public Object loadResource(URL url) throws IOException;
}
