package com.welveza.discussioncircle.util;

import com.welveza.Zeus.Utils.NetworkUtils;

/**
 * The discussion circle's name for the shared connectivity check (isNetworkConnected).
 */
public class NetworkUtil extends NetworkUtils {
}
