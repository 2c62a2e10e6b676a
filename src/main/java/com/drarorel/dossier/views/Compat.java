/*
 * Runs a runnable on a view after 16 ms, about one frame at sixty frames per second.
 */
package com.drarorel.dossier.views;

import android.view.View;

public class Compat {

  private static final int SIXTY_FPS_INTERVAL = 16;

  public static void postOnAnimation(View view, Runnable runnable) {
    view.postDelayed(runnable, SIXTY_FPS_INTERVAL);
  
  }
}
