package com.zenvatix.siobase.jsonlicense;

/**
 * Structures of the licence server's replies (read with Gson from the decoded "data" field).
 */
public class cStructs {

    /**
     * A licence server reply: its code ("200" = done, "5xx" = the refusals cJsonAction maps to
     * its ResultCode) and the values the operation returns.
     */
    public static class Data {
        public String respondCode;
        public String loginCode;
        public String license;
        public String activationCode;
        public String finalLicense;
    }
}
