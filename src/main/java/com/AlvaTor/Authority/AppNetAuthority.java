package com.AlvaTor.Authority;

/**
 * The app's view of the network: none, Wi-Fi or mobile data.
 */
public class AppNetAuthority {

    public enum NetAuthority {
        unNetConnect, wifiNetConnect, mobileNetConnect
    }
}
