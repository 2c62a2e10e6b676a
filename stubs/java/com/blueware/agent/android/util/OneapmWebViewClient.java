/*
 * Stand-in for the APM agent's (OneAPM/blueware, not served) measuring WebViewClient: a plain
 * WebViewClient.
 */
package com.blueware.agent.android.util;

import android.webkit.WebViewClient;

public class OneapmWebViewClient extends WebViewClient {
}
