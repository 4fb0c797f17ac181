package com.tormerio.log;

/** The name the older packages log under; the same logger as {@link Logger2}. */
public class Logger extends Logger2 {
}
