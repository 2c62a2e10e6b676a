package com.drarorel.dossier.asynctask;

import android.os.AsyncTask;
import android.widget.TextView;

import com.drarorel.dossier.dao.MedicalRecordDiagnosisDao;
import com.drarorel.dossier.model.MedicalRecordDiagnosis;
import com.drarorel.dossier.util.Global;
import com.drarorel.dossier.util.Util;

import java.util.ArrayList;

/**
 * Fills a TextView with a record's diagnoses. The view's tag is both the cache key and the DAO
 * key.
 */
public class ListStringTask extends AsyncTask<Object, Void, ArrayList<MedicalRecordDiagnosis>> {

    private ArrayList<MedicalRecordDiagnosis> medicalRecord_Diagnosises = new ArrayList<MedicalRecordDiagnosis>();

    private TextView gView;

    private String cachedDagnose;

    public ListStringTask() {
    }

    /** The older form, with the list's context (not needed). */
    public ListStringTask(android.content.Context context) {
    }

    /**
     * Override this method to perform a computation on a background thread. The
     * specified parameters are the parameters passed to {@link #execute}
     * by the caller of this task.
     * <p/>
     * This method can call {@link #publishProgress} to publish updates
     * on the UI thread.
     *
     * @param params The parameters of the task.
     * @return A result, defined by the subclass of this task.
     * @see #onPreExecute()
     * @see #onPostExecute
     * @see #publishProgress
     */
    @Override
    public synchronized ArrayList<MedicalRecordDiagnosis> doInBackground(Object... params) {
        // params[0] must be the target TextView. It is kept for onPostExecute.
        gView = (TextView) params[0];
        if (gView.getTag() != null) {
            String dagnose = Util.getDagnoseList(gView.getTag().toString());
            // The DAO is queried only when the cache has no entry or holds the marker string.
            // Otherwise the cached string is kept and shown by onPostExecute.
            if (dagnose == null || ",诊断无".equals(dagnose)) {
                medicalRecord_Diagnosises = MedicalRecordDiagnosisDao.getInstance().findMedicalRecordDiagnoses(gView.getTag().toString());
            } else {
                cachedDagnose = dagnose;
            }
        }
        return medicalRecord_Diagnosises;
    }

    /**
     * <p>Runs on the UI thread after {@link #doInBackground}. The
     * specified result is the value returned by {@link #doInBackground}.</p>
     * <p>This method won't be invoked if the task was cancelled.</p>
     *
     * @param s The result of the operation computed by {@link #doInBackground}.
     * @see #onPreExecute
     * @see #doInBackground
     * @see #onCancelled(Object)
     */
    @Override
    protected void onPostExecute(ArrayList<MedicalRecordDiagnosis> s) {
        if (cachedDagnose != null) {
            gView.setText(cachedDagnose.substring(1));
        } else if (s != null && s.size() > 0) {
            StringBuilder sb = new StringBuilder();
            // Every item gets a leading comma, so [A, B] is cached as ",A,B" and shown as "A,B"
            // after the first character is dropped.
            for (int i = 0; i < s.size(); i++) {
                sb.append(",");
                sb.append(s.get(i).getDiagnose());
            }
            Util.PutDagnoseCache(gView.getTag().toString(), sb.toString());

            gView.setText(sb.substring(1, sb.length()));
        } else {
            // The marker starts with a comma, like every cached value.
            Util.PutDagnoseCache(gView.getTag().toString(), ",诊断无");
            gView.setText("诊断无");
        }
        // One entry is taken from the head of the shared list for each finished task.
        Global.AsyncTaskSize.remove(0);
    }

    /**
     * Runs on the UI thread before {@link #doInBackground}.
     *
     * @see #onPostExecute
     * @see #doInBackground
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
