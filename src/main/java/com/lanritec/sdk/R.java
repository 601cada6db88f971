package com.lanritec.sdk;

public final class R {
}
