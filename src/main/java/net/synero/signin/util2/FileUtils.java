package net.synero.signin.util2;

import java.io.File;

public class FileUtils {
    public static String getNameWithoutExtension(String name) {
        return extractNamePart(name, "filename");
    }

    /**
     * Works on the last path segment and splits it at its last dot. The extension keeps the dot,
     * so "a/b.tar.gz" gives "b.tar" and ".gz"; a name without a dot has the extension "".
     */
    private static String extractNamePart(String name, String part) {
        String fileName = new File(name).getName();
        int extPos = fileName.lastIndexOf(".");
        if (extPos >= 0) {
            if(part.equals("filename")) {
                fileName = fileName.substring(0, extPos);
            }
            else if(part.equals("fileext")) {
                fileName = fileName.substring(extPos, fileName.length());
            }
        } else if (part.equals("fileext")) {
            fileName = "";
        }
        return fileName;
    }

    public static String getExtension(String name) {
        return extractNamePart(name, "fileext");
    }

    /**
     * Backslashes are checked only when there is no '/'. Null or empty input returns null, and
     * input with no separator is returned as is.
     */
    public static String getFileName(String fullName) {
        String fileName = null;
        if((fullName != null) && !(fullName.equals(""))) {
            int uslPos = fullName.lastIndexOf('/');
            if(uslPos == -1) {
                uslPos = fullName.lastIndexOf('\\');
                if(uslPos == -1) {
                    return fullName;
                }
            }
            fileName = fullName.substring(uslPos + 1);
        }

        return fileName;
    }
}
