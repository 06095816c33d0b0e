/*
 * String tags naming what data is carried: a null marker, PHARM_DATA_LIST or PHARM_DATA_COUNT.
 */
package com.obrorix.loadpic.type;

public class DataType {
    public static final String NULL_DATA = "NULL";
    public static final String PHARM_DATA_LIST = "PHARM_DATA_LIST";
    public static final String PHARM_DATA_COUNT = "PHARM_DATA_COUNT";
}
