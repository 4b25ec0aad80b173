/*
 * Ad ids held as string constants; AdmobAds reads Admob_app when it initializes MobileAds.
 */
package com.galdetec.auto999liker;

/** Ad unit ids; the ad services are stand-ins (stubs/) that never load an ad. */
public class Const {
    public static final String Admob_app = "ca-app-pub-0000000000000000~0000000000";
    public static final String Admob_full = "ca-app-pub-0000000000000000/0000000000";
}
