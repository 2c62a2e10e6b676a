package com.drarorel.dossier;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the Application and the LAUNCHER activity of the manifest in a Robolectric sandbox and
 * prints the view tree. Not a surefire test (name does not end in Test); run it with
 *   mvn -q test-compile exec:exec@launch
 * The backend stand-in (stubs/server) is started first and the app's settings point at it
 * (StandInApplication), so no host that the code names is called.
 * Robolectric's sandbox is only reachable through its JUnit runner, so main() drives JUnitCore.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class AppLauncher {
  public static void main(String[] args) {
    Result r = new JUnitCore().run(AppLauncher.class);
    for (Failure f : r.getFailures()) System.err.println(f.getTrace());
    System.exit(r.wasSuccessful() ? 0 : 1);
  }

  @Test public void launch() throws Exception {
    Application app = RuntimeEnvironment.getApplication();          // onCreate() already ran
    System.out.println("Backend stand-in: " + StandInApplication.server.baseUrl(""));
    System.out.println("Application: " + app.getClass().getName());
    Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
    ResolveInfo ri = app.getPackageManager().resolveActivity(main, 0);
    System.out.println("Launcher: " + ri.activityInfo.name);
    Class<? extends Activity> cls = Class.forName(ri.activityInfo.name).asSubclass(Activity.class);
    Activity a = Robolectric.buildActivity(cls, main).setup().get();
    dump(a.getWindow().getDecorView(), "");
    if (ShadowDialog.getLatestDialog() != null) {                   // first start: the consent dialog
      System.out.println("Dialog:");
      dump(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "  ");
    }
  }

  static void dump(View v, String indent) {
    String id = v.getId() > 0 ? " #" + v.getResources().getResourceEntryName(v.getId()) : "";
    String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
    System.out.println(indent + v.getClass().getSimpleName() + id + text);
    if (v instanceof ViewGroup)
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
  }
}
