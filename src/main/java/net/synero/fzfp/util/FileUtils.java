/*
 * Helpers that treat paths as plain strings: splitting a name at its last dot and taking the text
 * after the last separator.
 */
package net.synero.fzfp.util;

import java.io.File;

public class FileUtils {
	/**
	 * Splits only the last path segment at its last dot: for dir/a.tar.gz, "fileext" gives .gz and
	 * "filename" gives a.tar. With no dot, or any other unitSymbol, the whole name is returned.
	 */
	private static String splitFileName(String path, String unitSymbol) {
		File file = new File(path);
		String fileName = file.getName();
		int pos = fileName.lastIndexOf(".");

		if (pos >= 0) {
			if (unitSymbol.equals("filename"))
				fileName = fileName.substring(0, pos);
			else if (unitSymbol.equals("fileext"))
				fileName = fileName.substring(pos, fileName.length());
		}

		return fileName;
	}

	public static boolean fileExists(String path) {
		File file = new File(path);
		return file.exists();
	}

	
	public static String getFileExtension(String path) {
		return splitFileName(path, "fileext");
	}

	
	/**
	 * Forward slashes take priority over backslashes. Null or empty input returns null, and a path
	 * ending in a separator gives an empty name.
	 */
	public static String getFileName(String path) {
		String filename = null;
		if (path != null && !path.equals("")) {
			int startIndex = path.lastIndexOf('/');
			if (startIndex == -1) {
				startIndex = path.lastIndexOf('\\');
				if (startIndex == -1) {
					return path;
				}
			}
			filename = path.substring(startIndex + 1);
		}

		return filename;
	}

}
