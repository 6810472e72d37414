// Stand-in for the Easemob chat SDK: base type of a message body (returned by EMMessage.getBody()).
package com.hyphenate.chat;

public abstract class EMMessageBody {
}
