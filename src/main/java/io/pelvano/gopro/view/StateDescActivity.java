/*
 * Shows a static description screen with a fixed title that closes itself when the title bar's
 * left button is tapped. The right button gets an empty handler, so tapping it does nothing. start
 * launches the screen from any context.
 */
package io.pelvano.gopro.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import io.pelvano.gopro.R;

public class StateDescActivity extends AppCompatActivity {

    private MyTitleBar title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_state_desc);

        title = findViewById(R.id.title);
        title.setTitle(R.string.recordvideo_status_desc);
        title.setOnclickListener(new MyTitleBar.OnClickListener() {
            @Override
            public void left() {
                StateDescActivity.this.finish();
            }

            @Override
            public void right() {

            }
        });

    }

    public static void start(Context context){
        context.startActivity(new Intent(context, StateDescActivity.class));
    }

}
