/*
 * Lists two color modes, Color and B_and_W, with no behavior attached.
 */
package com.zalrano.lion.message;

public enum ColorMode {
    Color, B_and_W
}
