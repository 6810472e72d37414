// Stand-in for the Getui push SDK: command-result message type (never delivered here).
package com.igexin.sdk.message;

public class GTCmdMessage {
}
