package com.obvolia.api.config.pos;

public class cLoadParamsReply {
}
