/*
 * Reply wrapper holding a return code, a message text and a list of Message records.
 */
package com.rennovia.smallrichman.ui.index.mode;

import com.rennovia.smallrichman.db.Message;

import java.util.List;

public class MessageBean {

    public int retCode;
    public String retMsg;
    public List<Message> data;
}
