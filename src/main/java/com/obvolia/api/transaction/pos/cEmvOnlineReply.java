package com.obvolia.api.transaction.pos;

public class cEmvOnlineReply {
}
