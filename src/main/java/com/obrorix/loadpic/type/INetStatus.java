/*
 * Integer codes for the network state: 0 disconnected, 1 Wi-Fi, 2 mobile data.
 */
package com.obrorix.loadpic.type;

public class INetStatus {
    public static final int INETDISCONNECT = 0;
    public static final int INETWIFICONNECT = 1;
    public static final int INET3GCONNECT = 2;
}
