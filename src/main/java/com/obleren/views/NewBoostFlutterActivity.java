/*
 * Hosts a Flutter screen inside a plain AppCompat activity by placing a NewCloudAcadeFragment in
 * the fl_content container. The static start methods put the route and its parameters into the
 * launching Intent. onCreate then passes those extras unchanged to the fragment as its arguments,
 * and the fragment reads "url" from there. The activity keeps a reference to the fragment so that
 * back presses can be forwarded to it.
 */
package com.obleren.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.obleren.cloudplugin.R;

import java.io.Serializable;
import java.util.Map;

public class NewBoostFlutterActivity extends AppCompatActivity {
    
    /**
     * Holds either the newly added fragment or, after recreation, the one the fragment manager
     * restored; stays null when the layout has no fl_content.
     */
    private NewCloudAcadeFragment cloudFragment;
    FrameLayout frameLayout;

    public static void start(Context context, String url, String shareUid, String isReward) {
        Intent intent =  new Intent(context, NewBoostFlutterActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("shareUid", shareUid);
        intent.putExtra("isReward", isReward);
        context.startActivity(intent);
    }

    /**
     * The map is stored as a Serializable extra under "params", so the passed map must implement
     * Serializable (a HashMap does) or the cast throws ClassCastException.
     */
    public static void start(Context context, String url, Map map) {
        Intent intent =  new Intent(context, NewBoostFlutterActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("params", (Serializable) map);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Immersive sticky mode with hidden navigation is applied only when the decor view already
        // has keep-screen-on set.
        if (getWindow().getDecorView().getKeepScreenOn()) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        setContentView(R.layout.activity_boost_flutter);
        if(findViewById(R.id.fl_content)!=null){
            // On a recreate the fragment is not added again; the restored one is picked up instead.
            if (savedInstanceState != null) {
                cloudFragment = (NewCloudAcadeFragment) getSupportFragmentManager().findFragmentById(R.id.fl_content);
                return;
            }
            cloudFragment = new NewCloudAcadeFragment();
            Bundle bundle = getIntent().getExtras();
            cloudFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().add(R.id.fl_content,cloudFragment).commit();

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The real state, fragments included, is saved
        super.onSaveInstanceState(outState);
    }

    /**
     * Back is handed entirely to the fragment; super is not called, so the activity does not
     * finish itself here.
     */
    @Override
    public void onBackPressed() {
        if(cloudFragment != null){
            cloudFragment.onBackPressed();
        }
    }
}
