/*
 * Stand-in for the NELO2 log SDK's com.nhncorp.nelo2.android.Nelo2LogLevel: not the real library
 * (it is not served). The report levels of the NeloLog stand-in, lowest first; a level filter
 * accepts its own level and every one after it.
 */
package com.nhncorp.nelo2.android;

public enum Nelo2LogLevel {
    DEBUG, INFO, WARN, ERROR, FATAL
}
