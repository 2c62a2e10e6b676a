/*
 * Lists the videos waiting for upload for the host activity's PPT ids in a ListView under a 12dp
 * spacer header, and shows an empty view when none remain. Each onResume calls initData, which
 * loads only while its flag is set. A load clears upload callbacks, queries RecordVideoDao on a
 * background thread, and then posts back to the list to fill the three-slot datasource and create
 * or refresh the adapter. The adapter's callback toggles the empty view and the activity's
 * reminder badge. The fragment must be hosted by VideoLibraryActivity, because it casts
 * getActivity() to that class.
 */
package io.pelvano.gopro.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.obleren.xDesign.XToast;

import io.pelvano.gopro.R;
import io.pelvano.gopro.VideoUpload.RecordVideoDao;
import io.pelvano.gopro.VideoUpload.VideoModel;
import io.pelvano.gopro.VideoUpload.VideoUploadTasks;
import io.pelvano.gopro.VideoUpload.VideoWaitUploadAdapt;

import java.util.List;
import java.util.Locale;

public class VideoWaitUploadFragment extends Fragment {

    private ListView videoListView;
    private LinearLayout listviewEmpty;
    /**
     * The three slots are copied one by one from the DAO result. The adapter holds this same
     * array, so refilling the slots and calling notifyDataSetChanged updates the list without a
     * new adapter.
     */
    private List<VideoModel>[] datasource = new List[3];
    private VideoWaitUploadAdapt adapter;
    private List<String> pptIdList;
    /**
     * Gates loading: it starts true so the first resume loads. initData clears it, and a call to
     * setInitData(true) arms the next load.
     */
    private boolean  initData = true;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_video_wait_upload, container, false);
        videoListView = view.findViewById(R.id.video_listview);
        listviewEmpty = view.findViewById(R.id.listview_empty);
        pptIdList = ((VideoLibraryActivity)getActivity()).pgetPtIdList();
        View headerView = new View(getContext());
        headerView.setMinimumHeight(dp2px(12));
        videoListView.addHeaderView(headerView);
        videoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions are shifted by one because the header view takes list position 0.
                // Example: the first video row arrives as i = 1 and maps to adapter item 0. For
                // items of adapter type 2, the played URL is also stored in the adapter's static
                // VideoLocked field.
                VideoModel video = (VideoModel)adapter.getItem(i - 1);
                VideoActivity.start(getContext(), video.getUrl());
                if(2 == adapter.getType(i - 1)){
                    VideoWaitUploadAdapt.VideoLocked = video.getUrl();
                }
                SensorsDataAutoTrackHelper.trackListView(adapterView, view, i);
            }
        });
        return view;

    }

    public void initData(){

        if(! initData){
            return;
        }

        // The flag is cleared before the thread starts, so a resume during loading does not start
        // a second query.
        initData = false;
        VideoUploadTasks.getInstance().clearAllCallback();

        new Thread(()->{

            // The query runs off the main thread; only the posted block touches views, the
            // datasource and the adapter.
            RecordVideoDao dao = new RecordVideoDao(getContext());
            List<VideoModel>[] temp = dao.select(null, pptIdList);

            videoListView.post(()->{

                showListView();
                datasource[0] = temp[0];
                datasource[1] = temp[1];
                datasource[2] = temp[2];
                // The adapter and its callback are created once. Later loads reuse the adapter and
                // show the empty view themselves when the count is zero or less.
                if(null == adapter){
                    adapter = new VideoWaitUploadAdapt(getContext(), datasource, new VideoWaitUploadAdapt.Callback() {
                        @Override
                        public void notifyEmptyDatasource() {
                            shoeEmptyView();
                        }

                        @Override
                        public void notifyUploadFailed() {
                            ((VideoLibraryActivity)getActivity()).showWaitRemind();
                        }

                        @Override
                        public void notifyUploadFailedNone() {
                            ((VideoLibraryActivity)getActivity()).hideWaitRemind();
                        }
                    });
                    videoListView.setAdapter(adapter);
                }else {
                    adapter.notifyDataSetChanged();
                    if(0 >= adapter.getCount()){
                        shoeEmptyView();
                    }
                }

            });
        }).start();

    }

    public void setInitData(boolean initData){
        this.initData = initData;
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        // Every resume attempts a load, and the initData flag decides whether a query actually
        // runs.
        initData();
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
        // Upload callbacks are cleared here as well, matching initData and the activity's
        // onDestroy.
        VideoUploadTasks.getInstance().clearAllCallback();

    }

    public void showListView(){
        // The null checks cover calls made before onCreateView has found the views.
        if(null != listviewEmpty) {
            listviewEmpty.setVisibility(View.GONE);
        }
        if(null != videoListView) {
            videoListView.setVisibility(View.VISIBLE);
        }
    }

    public void shoeEmptyView(){
        if(null != listviewEmpty) {
            listviewEmpty.setVisibility(View.VISIBLE);
        }
        if(null != videoListView) {
            videoListView.setVisibility(View.GONE);
        }
    }

    private void toast(String fmt, Object ... args){
        String msg;
        // With no arguments the text is shown as-is, so a % in it is not treated as format syntax.
        // Otherwise it is formatted with Locale.US.
        if(0 == args.length){
            msg = fmt;
        }else{
            msg = String.format(Locale.US, fmt, args);
        }
        XToast.makeText(getContext(), msg, XToast.LENGTH_SHORT).show();
    }

    /**
     * dp转像素
     */
    protected int dp2px(float dp) {
        // Adds 0.5 before truncating, which rounds to the nearest pixel: 12dp at density 2.625
        // gives 31.5 + 0.5 = 32.
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * This override and the two after it only forward lifecycle and visibility events to the
     * analytics auto-track helper after calling the superclass.
     */
    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
