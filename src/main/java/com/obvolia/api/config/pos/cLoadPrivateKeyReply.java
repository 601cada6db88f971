package com.obvolia.api.config.pos;

public class cLoadPrivateKeyReply {
}
