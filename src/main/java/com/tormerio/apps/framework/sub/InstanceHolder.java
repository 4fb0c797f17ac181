/*
 * Holds the one FrameworkApp, created when this class is first initialized.
 */
package com.tormerio.apps.framework.sub;

class InstanceHolder {
    final static FrameworkApp instance = new FrameworkApp();
}
