/*
 * Lowercase string names for the states of a file transfer: ready, downloading, paused, retrying,
 * complete, failed and deleted.
 */
package com.obrorix.loadpic.type;

public class FileMode {
    public static final String MODE_READY = "ready";
    public static final String MODE_DOWNLOAD = "download";
    public static final String MODE_PAUSE = "pause";
    public static final String MODE_RETRY = "retry";
    public static final String MODE_COMPLETE = "complete";
    public static final String MODE_ERROR = "error";
    public static final String MODE_DELETE = "delete";
}
