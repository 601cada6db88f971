/*
 * Request codes for the cloud onboarding screens; ACTIVITY_WELCOME is matched back in
 * onActivityResult.
 */
package com.zenvatix.siodroid.cloud;

public class CommonVariables {
    public static int ACTIVITY_WELCOME = 1000;
    public static int ACTIVITY_LOGIN = 1001;
    public static int ACTIVITY_COMPANY = 1002;
    public static int ACTIVITY_STORE = 1003;
}
