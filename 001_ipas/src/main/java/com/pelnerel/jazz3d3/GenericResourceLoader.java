package com.pelnerel.jazz3d3;

import java.applet.Applet;
import java.io.File;
import java.io.IOException;
import java.net.URL;

public abstract class GenericResourceLoader implements ResourceLoader {

	Applet applet;

	GenericResourceLoader(Applet applet) {
		this.applet = applet;
	}
	
	GenericResourceLoader() {
		this.applet = null;
	}
	
	/**
	* Resolves the name against the base URL and loads it
	* through loadResource(URL).
	*/
	public Object loadResource(String name) throws IOException {
		// The name is resolved relative to the base URL, so relative paths follow the document
		// base or the working directory.
		return loadResource(new URL(getBaseURL(), name));
	}

	// The applet's document base, or else the working directory as a file URL.
	final URL getBaseURL() {
		if (applet != null) {
			return applet.getDocumentBase();
		} else {
			String path = System.getProperty("user.dir");
			try {
				// Separators become forward slashes and a trailing slash is added, so relative
				// names resolve inside that directory. Any failure returns null.
				return new URL("file:" + path.replace(File.separatorChar, '/') + "/");
			} catch (Exception e) {
				return null;
			}
		}
	}

	final Applet getApplet() {
		return applet;
	}

}
