/*
 * Stand-in for the page indicator library's com.rd.animation.type.AnimationType: not the real
 * library (that package is not served). Only the constant our code names is here; the stand-in
 * view draws no animation.
 */
package com.rd.animation.type;

public enum AnimationType {
    WORM
}
