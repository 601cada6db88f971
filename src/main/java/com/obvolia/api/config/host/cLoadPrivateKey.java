package com.obvolia.api.config.host;

public class cLoadPrivateKey {
}
