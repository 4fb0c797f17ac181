package com.tormerio.config;

/** Where a PlistLoader's data came from. */
public enum PlistLoaderSource {
    HSPlistLoaderSourceLocalFile,
    HSPlistLoaderSourceServer
}
