// Stand-in for the Getui push SDK: notification message type (never delivered here).
package com.igexin.sdk.message;

/**
 * This stub holds no fields, unlike the Getui class, which carries the notification's title and
 * content.
 */
public class GTNotificationMessage {
}
