package com.obvolia.api.config.pos;

public class cSetLanguageReply {
}
