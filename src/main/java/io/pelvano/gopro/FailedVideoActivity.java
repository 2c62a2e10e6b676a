/*
 * Shows the video uploads of the current user id for a set of slide ids passed in the launch
 * intent, with an empty-state layout when there are none. Every refresh goes through updateView,
 * which rebuilds the list from the shared upload task registry and then from local storage, and
 * re-renders the adapter. Upload events from the registry and the adapter's reupload, success and
 * failure callbacks all trigger that refresh. Registry callbacks are cleared in onCreate and
 * onStop and registered in init and onRestart, so the screen stops listening after onStop until it
 * restarts.
 */
package io.pelvano.gopro;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.obleren.base.utils.UserCenterUtil;

import io.pelvano.gopro.VideoUpload.VideoAdapter;
import io.pelvano.gopro.VideoUpload.VideoModel;
import io.pelvano.gopro.VideoUpload.VideoUploadTask;
import io.pelvano.gopro.VideoUpload.VideoUploadTasks;
import io.pelvano.gopro.VideoUpload.VideoUploadUtils;

import java.util.ArrayList;
import java.util.List;

public class FailedVideoActivity extends AppCompatActivity {
    ListView failedVideoList;
    List<VideoModel> datasource;
    BaseAdapter videoadapter;
    LinearLayout listviewEmpty;
    boolean stop;
    List<String> pptUidList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_failed_video);
        if (VideoUploadTasks.getInstance() != null) {
            VideoUploadTasks.getInstance().clearAllCallback();
        }
        // params must be a JSON object holding a pptUidList array of strings, or parsing here
        // throws. For example, {"pptUidList":["a","b"]} fills pptUidList with a and b in that
        // order.
        String params = getIntent().getStringExtra("params");
        JsonObject jsonObject = new JsonParser().parse(params).getAsJsonObject();
        JsonArray jsonElement = jsonObject.get("pptUidList").getAsJsonArray();
        for (int i = 0; i < jsonElement.size(); i++) {
            pptUidList.add(jsonElement.get(i).getAsString());
        }
        init();
    }

    private void init() {
        ImageView back_btn = (ImageView) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                FailedVideoActivity.this.finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        failedVideoList = findViewById(R.id.failed_vedio_list);
        listviewEmpty = findViewById(R.id.listview_empty);

        // Each success or failure that the registry reports reruns updateView, while onProcess
        // progress updates are ignored.
        listenToUploads();
        datasource = new ArrayList<>();
        // Every adapter callback ignores the position and the status view and simply rebuilds the
        // whole list.
        videoadapter = new VideoAdapter(this.datasource, new VideoAdapter.Callback1() {
            @Override
            public void reuploadClick1(int pos, TextView uploadStatus) {
                updateView();
            }

            @Override
            public void uploadSccess1(int pos, TextView uploadStatus) {
                updateView();
            }

            @Override
            public void uploadFailed1(int pos, TextView uploadStatus) {
                updateView();
            }
        });
        failedVideoList.setAdapter(videoadapter);
        // This first fill runs after both the list and the empty view are found, since updateView
        // toggles the visibility of both.
        updateView();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Registers again because onStop cleared the callbacks, and refreshes to pick up uploads
        // that finished while the screen was stopped.
        listenToUploads();
        updateView();
    }

    private void listenToUploads() {
        if (VideoUploadTasks.getInstance() != null) {
            VideoUploadTasks.getInstance().addAllCallback(new VideoUploadTask.Callback1() {
                @Override
                public void sucess() {
                    updateView();
                }

                @Override
                public void failure() {
                    updateView();
                }

                @Override
                public void onProcess(long cur, long total) {

                }
            });
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (VideoUploadTasks.getInstance() != null) {
            VideoUploadTasks.getInstance().clearAllCallback();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stop = true;
    }

    /**
     * Launch helper. params is the JSON string that onCreate parses for pptUidList.
     */
    public static void start(Context context, String params) {
        Intent starter = new Intent(context, FailedVideoActivity.class);
        starter.putExtra("params", params);
        context.startActivity(starter);
    }

    public void updateDatasoure() {
        // The list is cleared and then filled from the registry for the current user id, which the
        // + "" concatenation turns into a string. getlocalvideo then receives that list together
        // with the slide ids, and its result becomes the data source. With no registry instance,
        // only the local step runs.
        datasource.clear();
        if (VideoUploadTasks.getInstance() != null) {
            datasource = VideoUploadTasks.getInstance().getVideoList(UserCenterUtil.getUserId(this) + "", datasource);

        }
        datasource = VideoUploadUtils.getlocalvideo(FailedVideoActivity.this, pptUidList, datasource);
    }


    public void updateView() {
        updateDatasoure();
        videoadapter.notifyDataSetChanged();
        // A null or empty data source hides the list and shows the empty layout; otherwise the
        // list is shown and the empty layout hidden.
        if (datasource == null || datasource.size() < 1) {
            failedVideoList.setVisibility(View.GONE);
            listviewEmpty.setVisibility(View.VISIBLE);
        } else {
            failedVideoList.setVisibility(View.VISIBLE);
            listviewEmpty.setVisibility(View.GONE);
            videoadapter.notifyDataSetChanged();
        }
    }
}
