/*
 * Loads images from URLs, through the applet when one is set, or else through a toolkit.
 */
package com.pelnerel.jazz3d3;

import java.applet.Applet;
import java.awt.Toolkit;
import java.io.IOException;
import java.net.URL;

public class ImageResourceLoader extends GenericResourceLoader
{
  Toolkit toolkit;

  ImageResourceLoader(Applet applet)
  {
    super(applet);
  }

  /**
   * With no applet, loadResource takes its images from this toolkit.
   */
  ImageResourceLoader(Toolkit toolkit)
  {
    this.toolkit = toolkit;
  }

  public Object loadResource(URL url) throws IOException
  {
    if (getApplet() != null) {
      return getApplet().getImage(url);
    } else {
      // Only the URL's file part is passed, so the host and protocol are dropped.
      return toolkit.getImage(url.getFile());
    }
  }
}
