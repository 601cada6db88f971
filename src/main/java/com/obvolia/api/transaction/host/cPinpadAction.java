package com.obvolia.api.transaction.host;

public class cPinpadAction {
}
