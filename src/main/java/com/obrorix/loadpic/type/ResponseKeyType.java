/*
 * String key names RESPONSE, TYPE and STATUS, used to look up parts of a response.
 */
package com.obrorix.loadpic.type;

public class ResponseKeyType {
    public static final String RESPONSE = "RESPONSE";
    public static final String TYPE = "TYPE";
    public static final String STATUS = "STATUS";
}
