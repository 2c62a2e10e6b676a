/*
 * Backs a list of follow-up solutions. Each row shows the solution's name and patient count, plus
 * a web view that loads the solution's template page. Once that page finishes loading, the row
 * hands the solution, serialized as JSON, to the page's autoFunction script. Tapping a row's cover
 * brings back the covers of the other visible rows at a fixed 200dp height. Tapping the patient
 * count fetches that solution's patients on a background task and opens the imported-patients
 * screen with them. Data arrives only through refresh, which swaps in the whole list.
 */
package com.drarorel.dossier.followup;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.drarorel.dossier.R;
import com.drarorel.dossier.common.FollowupSolutionWebView;
import com.drarorel.dossier.followup.domain.BaseJsonResult;
import com.drarorel.dossier.followup.domain.FollowupPatientSolution;
import com.drarorel.dossier.followup.domain.PatientSolutionJsonResult;
import com.drarorel.dossier.followup.domain.solutionJsonResult.FollowupSolution;
import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 随访方案
 *
 */
public class SolutionListAdapter extends BaseAdapter
{
    public static final int REQUEST_CODE = 1;
    private static final String TAG = SolutionListAdapter.class.getSimpleName();

    /**
     * Starts empty, so getCount is 0 before the first refresh; refresh replaces this reference
     * with the caller's list instead of copying it.
     */
    private List<FollowupSolution> listData = new ArrayList<FollowupSolution>();

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public FollowupSolution getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so a given id does not follow a solution across refresh.
        return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup viewGroup) {
        final FollowupSolution solution = getItem(position);
        final ViewHolderSolution viewHolder;

        // Holder pattern: the child views are looked up once per inflated row and cached in the
        // tag. Recycled rows reuse them, so every listener below is set again on each bind to
        // point at the current position's solution.
        if(convertView == null) {
            viewHolder = new ViewHolderSolution();

            convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.solution_item, null);
            viewHolder.webView = (FollowupSolutionWebView) convertView.findViewById(R.id.web_view);
            viewHolder.solutionName = (TextView) convertView.findViewById(R.id.solution_name);
            viewHolder.patientsCount = (TextView) convertView.findViewById(R.id.patients_count);
            viewHolder.patientsCountContainer = (LinearLayout) convertView.findViewById(R.id.patients_count_container);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderSolution) convertView.getTag();
        }

        viewHolder.solutionName.setText(solution.getName());
        // patientsCount is a String, so this shows the text itself rather than resolving it as a
        // resource id.
        viewHolder.patientsCount.setText(solution.getPatientsCount());
        final String templateURL = solution.getTemplateURL();
        final ViewHolderSolution finalViewHolder = viewHolder;
        // Set before loadUrl so this load's page-finished callback already sees the current row's
        // solution. It calls the page's autoFunction with the solution as a JSON object literal,
        // so the template page must define that function.
        viewHolder.webView.setOnPageFinishedListener(new PageFinishedListener() {
            @Override
            public void onFinished() {
                String data = JSON.toJSONString(solution);
                finalViewHolder.webView.loadUrl("javascript:autoFunction(" + data + ")");
            }
        });

        viewHolder.webView.loadUrl(templateURL);
        viewHolder.webView.hideProgressBar(true);
        final View finalConvertView = convertView;
        viewHolder.webView.setOnCoverClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOtherSolutionsCover();
            }

            // Walks the list's currently attached children, skipping any RelativeLayout child and
            // the tapped row itself. Each other row's web view is set back to 200dp, converted to
            // pixels for the screen density, and its cover is made visible. requestLayout makes
            // the new height take effect.
            private void showOtherSolutionsCover() {
                int count = viewGroup.getChildCount();
                for(int i = 0; i < count; i++) {
                    View childView = viewGroup.getChildAt(i);
                    if(!(childView instanceof RelativeLayout) && (finalConvertView != childView)){
                        FollowupSolutionWebView webView = (FollowupSolutionWebView) childView.findViewById(R.id.web_view);
                        webView.getLayoutParams().height = Util.dip2px(viewGroup.getContext(), 200);
                        View cover = webView.findViewById(R.id.cover);
                        cover.setVisibility(View.VISIBLE);
                        childView.requestLayout();
                    }
                }
            }
        });

        viewHolder.patientsCountContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the solution captured at bind time, so a recycled row always fetches
                // patients for whatever it currently shows.
                loadSolutionPatients(viewGroup.getContext(), solution);
            }
        });

        return convertView;
    }

    /**
     * Replaces the list by reference and redraws; the argument must not be null, because getCount
     * calls size on it.
     */
    public void refresh(List<FollowupSolution> followupSolutions){
        this.listData = followupSolutions;
        notifyDataSetChanged();
    }

    class ViewHolderSolution {
        public FollowupSolutionWebView webView;
        public TextView solutionName;
        public TextView patientsCount;
        public LinearLayout patientsCountContainer;
    }


    /**
     * 加载数据
     */
    private void loadSolutionPatients(final Context context, final FollowupSolution followupSolution){
        // The request runs off the main thread. The loading dialog is shown in onPreExecute and
        // dismissed in onPostExecute, and both of those run on the main thread.
        AsyncTask<Void, Void, PatientSolutionJsonResult> async =
                new AsyncTask<Void, Void, PatientSolutionJsonResult>()
                {

                    @Override
                    protected void onPreExecute()
                    {
                        super.onPreExecute();
                        ProgressDialogWrapper.showLoading(context);
                    }

                    @Override
                    protected PatientSolutionJsonResult doInBackground(Void... params)
                    {
                        String responseJson = HttpServese.solutionPatients(followupSolution.getSolutionUID());
                        PatientSolutionJsonResult patientSolutionJsonResult;
                        // An invalid response is not parsed; an empty result object stands in, so
                        // onPostExecute still receives a non-null value.
                        if (BaseJsonResult.isValid(responseJson)){
                            patientSolutionJsonResult = JSON.parseObject(responseJson, PatientSolutionJsonResult.class);
                        } else {
                            patientSolutionJsonResult = new PatientSolutionJsonResult();
                        }

                        return patientSolutionJsonResult;
                    }

                    @Override
                    protected void onPostExecute(PatientSolutionJsonResult patientSolutionJsonResult)
                    {
                        ProgressDialogWrapper.dismissLoading();
                        List<FollowupPatientSolution> followupPatientSolutions = patientSolutionJsonResult.getObj();
                        // Only a non-empty patient list opens the next screen; otherwise the
                        // loading dialog just closes with nothing else shown.
                        if(!followupPatientSolutions.isEmpty()){
                            Intent intent = new Intent(context, FollowupImportedPatientsActivity.class);
                            intent.putExtra("sub_header", followupSolution.getName());
                            // The cast needs the list returned by getObj to be Serializable at
                            // runtime before it can go into the Intent.
                            intent.putExtra("followupPatientSolution", (Serializable) followupPatientSolutions);
                            intent.putExtra("solutionUid", followupSolution.getSolutionUID());
                            intent.putExtra("isDemoSolution", false);
                            context.startActivity(intent);
                        }
                    }
                };
        async.execute();
    }
}
