/*
 * Stand-in for net.javaseeker.core.util.FileUtil, an outside library that no registry serves:
 * the servlet classes path and folder creation.
 */
package net.javaseeker.core.util;

import java.io.File;
import java.io.IOException;
import java.net.URL;

public final class FileUtil {
	private static String servletClassesPath = null;

	private FileUtil() {
	}

	/** Keeps the classes folder; getServletClassesPath returns it with a trailing separator. */
	public static void setServletClassesPath(String path) {
		if (path != null && !path.endsWith(File.separator)) {
			path = path + File.separator;
		}
		servletClassesPath = path;
	}

	/** The classes folder set by the context listener, else the classpath folder holding netoffice.xml. */
	public static String getServletClassesPath() {
		if (servletClassesPath == null) {
			URL url = FileUtil.class.getClassLoader().getResource("netoffice.xml");
			if (url != null && "file".equals(url.getProtocol())) {
				setServletClassesPath(new File(url.getPath()).getParent());
			}
		}
		return servletClassesPath;
	}

	public static void createDirs(String path, boolean ignoreIfExist) throws IOException {
		File dir = new File(path);
		if (dir.isDirectory()) {
			if (!ignoreIfExist) {
				throw new IOException("Folder exists: " + path);
			}
			return;
		}
		if (!dir.mkdirs()) {
			throw new IOException("Cannot create the folder " + path);
		}
	}
}
