/*
 * Loads a resource by opening a connection to its URL and returning the URLConnection object
 * itself, unread, leaving callers to read from it.
 */
package com.pelnerel.jazz3d3;

import java.applet.Applet;
import java.io.IOException;
import java.net.URL;

public class URLConnectionResourceLoader extends GenericResourceLoader
{
    URLConnectionResourceLoader(Applet applet)
    {
        super(applet);
    }
    
    URLConnectionResourceLoader()
    {
        super();
    }
    
    public Object loadResource(URL url) throws IOException
    {
        try
        {
            return url.openConnection();
        }
        catch (Exception e)
        {
            // Any failure, checked or unchecked, reaches callers as an IOException with no
            // message.
            throw new IOException();
        }
    }
}
