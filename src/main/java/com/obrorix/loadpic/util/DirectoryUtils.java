/*
 * Extracts a file id from a path: the text after the last ':', once any prefix before the first
 * "/:" has been dropped.
 */
package com.obrorix.loadpic.util;

public class DirectoryUtils {
    /**
     * 경로에서 마지막 ':' 뒤에 오는 fileid를 반환한다. 없으면 null
     */
    public static String getFileIdbyPath(String path) {
        String tmpPath = getSmallPath(path);

        // Example: "a/b/:x:123" becomes ":x:123" from getSmallPath, the last ':' is at index 2,
        // and the result is "123".
        int lastpos = tmpPath.lastIndexOf(":");
        String tmpFileid = null;
        if (lastpos != -1) {
            tmpFileid = tmpPath.substring(lastpos + 1);
        }

        return tmpFileid;
    }

    /**
     * Same as the one-argument form, but returns pagestart instead of null when no ':' remains.
     */
    public static String getFileIdbyPath(String path, String pagestart) {
        String tmpPath = getSmallPath(path);

        int lastpos = tmpPath.lastIndexOf(":");
        String tmpFileid = pagestart;
        if (lastpos != -1) {
            tmpFileid = tmpPath.substring(lastpos + 1);
        }

        return tmpFileid;
    }

    public static String getSmallPath(String path) {
        String reValue = path;
        // Keeps the text starting at the ':' of the first "/:"; a null path throws.
        int pos = path.indexOf("/:");
        if (pos != -1) {
            reValue = path.substring(pos + 1);
        }

        return reValue;
    }
}
