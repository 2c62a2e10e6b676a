/* STAND-IN for the Baidu social-share SDK (com.baidu.cloudsdk, not served by a registry): only the members this app calls. No share app or Baidu service is reachable here, so a share never succeeds: it reports an error. */
package com.baidu.cloudsdk.social.core;

/** The share targets the app names. */
public enum MediaType {
    BAIDU, WEIXIN
}
