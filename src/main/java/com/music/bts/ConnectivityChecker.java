/*
 * Reports whether a network is available by walking the JVM's network interfaces. It returns true
 * at the first interface that is up and not loopback.
 */
package com.music.bts;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * Tells whether the device has a network: a network interface other than loopback is up.
 */
public class ConnectivityChecker {
    public static boolean isConnected() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // A null enumeration is treated like an empty one, so the method falls through to
            // false.
            while (interfaces != null && interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                if (networkInterface.isUp() && !networkInterface.isLoopback()) {
                    return true;
                }
            }
        } catch (SocketException e) {
            // No interfaces to read
        }
        // Reached when no interface qualified or when reading the interfaces threw
        // SocketException.
        return false;
    }
}
