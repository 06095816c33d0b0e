/*
 * Integer codes 0 to 3 that select an HTTP method: POST, GET, PUT or DELETE.
 */
package com.obrorix.loadpic.type;

public class HttpMethodType {
    public static final int POST = 0;
    public static final int GET = 1;
    public static final int PUT = 2;
    public static final int DELETE = 3;
}
