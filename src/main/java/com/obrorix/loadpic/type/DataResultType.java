/*
 * String status values for a data result: success, not found and server error.
 */
package com.obrorix.loadpic.type;

public class DataResultType {
    public static final String OK = "OK";
    public static final String NOTFOUND = "NOT FOUND";
    public static final String ERROR = "SERVER ERROR";
}
