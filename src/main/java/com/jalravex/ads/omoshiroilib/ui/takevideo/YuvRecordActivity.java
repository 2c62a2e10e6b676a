package com.jalravex.ads.omoshiroilib.ui.takevideo;

import com.jalravex.ads.omoshiroilib.ui.TakeVideoActivity;

/**
 * The video recorder that the web view's video plugin starts: the same extras (output path,
 * duration limit, quality) and result as TakeVideoActivity, which it is.
 */
public class YuvRecordActivity extends TakeVideoActivity {
}
