/*
 * Stand-in for the NELO2 log SDK's com.nhncorp.nelo2.android.NeloSendMode: not the real library
 * (it is not served). The NeloLog stand-in sends nothing over the network, so it knows one mode.
 */
package com.nhncorp.nelo2.android;

public enum NeloSendMode {
    ALL
}
