/*
 * Shows pending extra-registration requests in a pull-to-refresh list and lets the doctor refuse
 * or accept each one. The list loads shortly after the view is created, and again on a swipe or a
 * tap on the empty view. Refusing asks for a reason, calls the server, then slides the row off
 * screen and removes the request from the adapter's list. Accepting opens
 * RegistrationWhenAndWhere; the host later calls animationPass with the id, and the row's pass
 * button is animated toward a target rectangle supplied by the host before the request is removed.
 * The host activity must be MyRegistrationRequestActivity: rows and the loader cast the context to
 * it for the pass target, the pass animation, and a request id to scroll to after loading.
 */
package com.drarorel.dossier.followup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.followup.domain.HttpJsonResult;
import com.drarorel.dossier.followup.domain.RegistrationRequestListItem;
import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.util.DialogUtil;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.Util;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class RegistrationRequestFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private ListView requestList;
    private RequestListAdapter listAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RelativeLayout emptyView;
    private Context mContext;
    /**
     * Main-thread handler used to delay the first load and the scroll to a selected request.
     */
    private Handler handler;

    public static RegistrationRequestFragment newInstance(){
        return new RegistrationRequestFragment();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.registration_request_layout, container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.registration_request_srl);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.text_pink), getResources().getColor(R.color.red_circle_bg), getResources().getColor(R.color.followup_solution_preview_bottom_red));
        requestList = (ListView) view.findViewById(R.id.registration_request_lv);
        emptyView= (RelativeLayout) view.findViewById(R.id.empty_view_container);
        mContext = getActivity();
        listAdapter = new RequestListAdapter(mContext);
        requestList.setAdapter(listAdapter);

        handler = new Handler();
        // The first load waits 500 ms and turns on the refresh spinner by hand, because the
        // spinner is not started by a user swipe here.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                new GetRequestList().execute();
            }
        },500);

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Entry point for the host after a request is accepted; the null check covers a call made
     * before onViewCreated has built the adapter.
     */
    public void animationPass(String requestId){
        if(listAdapter != null){
            listAdapter.removeRequestPass(requestId);
        }
    }

    class RequestListAdapter extends BaseAdapter{
        Context context;
        /**
         * This list is handed to every row as persons, so rows remove finished requests from it
         * directly and then notify the adapter.
         */
        ArrayList<RegistrationRequestListItem> datas;
        public RequestListAdapter(Context context){
            this.context = context;
            datas = new ArrayList<RegistrationRequestListItem>();
        }

        /**
         * Builds a probe item holding only the id and finds it with indexOf, which uses equals;
         * returns -1 when no element matches.
         */
        public int getPostionById(String registrationId){
            RegistrationRequestListItem registrationRequestBean = new RegistrationRequestListItem();
            registrationRequestBean.setId(registrationId);
            return datas.indexOf(registrationRequestBean);
        }

        public void setDatas(List<RegistrationRequestListItem> datas){
            // Copies into the adapter's own list instead of keeping the parsed list, so the
            // reference shared with rows stays the same.
            this.datas.clear();
            this.datas.addAll(datas);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public RegistrationRequestListItem getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Rows are recycled: a non-null convertView is always an ItemView created here, and
            // setData rebinds it to the new position.
            ItemView itemView = (ItemView) (convertView == null ? new ItemView(context) : convertView);
            itemView.setData(getItem(position),datas,this,mContext);
            return itemView;

        }

        // Plays the pass animation on the visible row of the given request
        public void removeRequestPass(String requestId){
            RegistrationRequestListItem registrationRequestBean = new RegistrationRequestListItem();
            registrationRequestBean.setId(requestId);
            if(datas.contains(registrationRequestBean)){
                // Only rows currently on screen are searched; if the accepted request is scrolled
                // out of view, no animation plays and it stays in the list.
                for(int i=0;i<requestList.getChildCount();i++){
                    ItemView itemView = (ItemView)requestList.getChildAt(i);
                    if(itemView.person.equals(registrationRequestBean)){
                        itemView.animationPass();
                        break;
                    }
                }
            }
        }

    }

    class ItemView extends LinearLayout implements View.OnClickListener {

        private TextView name;
        private TextView phone;
        private Button refuse;
        private Button pass;
        /**
         * Blocks both buttons while a refuse or pass animation runs, so one row cannot start two
         * actions.
         */
        private boolean isAnimating;
        private RegistrationRequestListItem person;
        private List<RegistrationRequestListItem> persons;
        private RequestListAdapter adapter;
        private Context context;
        private ObjectAnimator refuseAnimation;
        /**
         * The request the refuse animation should remove; set from the task's captured target, not
         * from person, which may have changed by then.
         */
        private RegistrationRequestListItem refusedPerson;

        public ItemView(Context context) {
            super(context);
            init();
        }

        private void init() {
            isAnimating = false;
            addView(LayoutInflater.from(getContext()).inflate(R.layout.registration_request_item_layout, this, false));
            name = (TextView) findViewById(R.id.registration_request_item_name);
            phone = (TextView) findViewById(R.id.registration_request_item_phone);
            refuse = (Button) findViewById(R.id.registration_request_item_refuse);
            pass = (Button) findViewById(R.id.registration_request_item_pass);

            refuse.setOnClickListener(this);
            pass.setOnClickListener(ItemView.this);

            // Slides the row left from x 0 to minus the width from Util.getWidth, so it leaves the
            // screen before being removed.
            refuseAnimation = ObjectAnimator.ofFloat(ItemView.this, "x", 0, -Util.getWidth(getContext()));
            refuseAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            refuseAnimation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    isAnimating = false;
                    // After removal the list is redrawn; the recycled view is moved back to 0 by
                    // setData.
                    if(persons.contains(refusedPerson)){
                        persons.remove(refusedPerson);
                        adapter.notifyDataSetChanged();
                    }

                }
            });
            refuseAnimation.setStartDelay(200);
        }

        public void setData(RegistrationRequestListItem person, List<RegistrationRequestListItem> persons, RequestListAdapter adapter, Context context) {
            // Resets any slide left on a recycled row by a finished refuse animation.
            setTranslationX(0f);
            name.setText(person.getPatientName());
            phone.setText(person.getPatientTel());
            this.person = person;
            this.persons = persons;
            this.adapter = adapter;
            this.context = context;
        }


        @Override
        public void onClick(View v) {

            switch (v.getId()){
                case R.id.registration_request_item_refuse:
                    if(!isAnimating){
                        // The reason picked from the two preset texts is sent with the request id;
                        // nothing is sent if the dialog returns no choice.
                        DialogUtil.showListTextChoose(mContext, "拒绝原因", new DialogUtil.PickCallback() {
                            @Override
                            public void getText(String text) {
                                new RefuseRegistrationTask().execute(person.getId(),text);
                            }
                        },"抱歉，没有加号名额了，建议排队挂号","抱歉，近期停诊，暂时不能加号");

                    }
                    break;
                case R.id.registration_request_item_pass:
                    if(!isAnimating){
                        // Only opens the accept screen; the row is animated and removed later,
                        // when the host calls animationPass with this id.
                        RegistrationWhenAndWhere.go(mContext,person.getId());
                    }
                    break;
            }
        }
        public void animationRefuse(){
            isAnimating = true;
            refuseAnimation.start();
        }

        public void animationPass(){

            // Target rectangle from the host; the offset passed on is the pass button centre minus
            // that rectangle's centre. Example: button centre (500, 800) and target centre (300,
            // 100) give (200, 700).
            final Rect rect0 = ((MyRegistrationRequestActivity)context).getPassRect();
            isAnimating = true;
            Rect rect = new Rect();
            pass.getGlobalVisibleRect(rect);
            ((MyRegistrationRequestActivity)context).passAnimation(rect.centerX() - rect0.centerX(), rect.centerY() - rect0.centerY(), new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    isAnimating = false;
                    if(persons.contains(person)){
                        persons.remove(person);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }

        class RefuseRegistrationTask extends AsyncTask<String, Void, String> {
            /**
             * Captures the row's request when the task is created, because the recycled row may be
             * bound to another request before the server replies.
             */
            private final RegistrationRequestListItem target = person;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                ProgressDialogWrapper.showLoading(mContext, "处理中");
            }

            @Override
            protected String doInBackground(String... params) {
                return HttpServese.refuseRegistrationRequest(params[0], params[1]);
            }
            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                ProgressDialogWrapper.dismissLoading();
                if(HttpJsonResult.isSuccessful(s)){
                    refusedPerson = target;
                    // The row slides out only after the server confirms; on failure the request
                    // stays and a toast shows.
                    animationRefuse();
                } else {
                    ToastWrapper.showText("请求失败");
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        new GetRequestList().execute();
    }

    class GetRequestList extends AsyncTask<Void,Void,String>{

        @Override
        protected String doInBackground(Void... params) {
            return HttpServese.getRegistrationRequestList();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Stops the spinner for both the initial load and a swipe refresh, whether or not the
            // request succeeded.
            swipeRefreshLayout.setRefreshing(false);
            if(HttpJsonResult.isSuccessful(s)){
                final List<RegistrationRequestListItem> registrationBeans = HttpJsonResult.parse(s,new TypeToken<List<RegistrationRequestListItem>>(){}.getType());
                // On failure setDatas is not called, so previously loaded rows remain and the
                // empty view only shows if the list was already empty.
                listAdapter.setDatas(registrationBeans);

                setEmptyView(requestList, R.drawable.registration_request_default);

                // The host may hold a request id to show; scrolling is tried only when it is not
                // blank.
                String selectedRegistrationId = ((MyRegistrationRequestActivity)mContext).getSelectedRegistrationId();

                if(StringUtils.isNotBlank(selectedRegistrationId)) {

                    scrollToRegistrationId(selectedRegistrationId);
                }
            } else {

                setEmptyView(requestList, R.drawable.reload);

            }
        }
    }

    private void setEmptyView(ListView listView, int drawable){

        // ListView shows this view only while the adapter is empty; the image tells a no-requests
        // state apart from a failed load.
        listView.setEmptyView(emptyView);

        ((ImageView)emptyView.findViewById(R.id.empty_view_iv)).setImageResource(drawable);

        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tapping the empty view retries the load with the spinner shown.
                swipeRefreshLayout.setRefreshing(true);
                new GetRequestList().execute();
            }
        });
    }

    private void scrollToRegistrationId(final String registrationId){

        final int position = listAdapter.getPostionById(registrationId);

        // When the id is not in the loaded list, the host's selection is kept, so a later load can
        // try again.
        if(position != -1) {
            ((MyRegistrationRequestActivity)mContext).setSelectedRegistrationId("");
            // The 500 ms delay lets the list lay out the new data before setSelection scrolls to
            // it.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestList.setSelection(position);
                }
            }, 500);
        }

    }
}
