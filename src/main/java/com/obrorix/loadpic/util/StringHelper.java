/*
 * Literal, non-regex string splitting done in two passes: the first counts delimiter matches to
 * size the array, and the second fills it.
 */
package com.obrorix.loadpic.util;

public class StringHelper {
    /**
     * Empty pieces are kept, a trailing one too: "a,,b," split on "," has 3 matches, so 4 values:
     * a, empty, b, empty. A null or empty delimiter returns the whole string as one element, and a
     * null s throws.
     */
    public static String[] split(String s, String delimiter) {
        int delimiterLength;
        int stringLength = s.length();

        if (delimiter == null
                || (delimiterLength = delimiter.length()) == 0) {
            return new String[]{s};
        }

        int count = 0;
        int start = 0;
        while (true) {
            int end = s.indexOf(delimiter, start);
            if (end == -1) {
                break; // current string is last
            }
            count++;
            // Moving start past the whole delimiter keeps matches from overlapping: "aaa" split on
            // "aa" finds one match and gives "" and "a".
            start = end + delimiterLength;
        }

        count++;
        start = 0;
        String[] values = new String[count];
        count = 0;
        while (true) {
            int end = s.indexOf(delimiter, start);
            if (end != -1) {
                values[count] = s.substring(start, end);
                count++;
                start = end + delimiterLength;
            } else {
                end = stringLength;
                values[count] = s.substring(start, end);
                break;
            }
        }
        return values;
    }

    /**
     * Works like split but puts the delimiter itself between the pieces, so each match adds two
     * slots: "a,b" gives a, ",", b.
     */
    public static String[] splitIncludeDelimiters(String s, String delimiter) {
        int delimiterLength;
        int stringLength = s.length();

        if (delimiter == null
                || (delimiterLength = delimiter.length()) == 0) {
            return new String[]{s};
        }

        int count = 0;
        int start = 0;
        while (true) {
            int end = s.indexOf(delimiter, start);
            if (end == -1) {
                break; // current string is last
            }
            count += 2;
            start = end + delimiterLength;
        }

        count++;
        start = 0;
        String[] values = new String[count];
        count = 0;
        while (true) {
            int end = s.indexOf(delimiter, start);
            if (end != -1) {
                values[count] = s.substring(start, end);
                count++;
                values[count] = delimiter;
                count++;
                start = end + delimiterLength;
            } else {
                end = stringLength;
                values[count] = s.substring(start, end);
                break;
            }
        }
        return values;
    }
}
