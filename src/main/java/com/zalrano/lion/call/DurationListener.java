/*
 * Callback interface whose one method receives a duration on each tick.
 */
package com.zalrano.lion.call;

public interface DurationListener {
    void onTick(long duration);
}
