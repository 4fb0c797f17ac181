/*
 * Sends a Message to its target Handler, printing and swallowing any exception thrown.
 */
package com.tormerio.messaging;

import android.os.Message;

public final class MessageSender {
    public static void sendMessage(Message msg) {
        try {
            msg.sendToTarget();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
