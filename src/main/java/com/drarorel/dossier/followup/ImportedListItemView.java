/*
 * Binds one imported patient follow-up record into a list row: the name, the base date, a readable
 * label for the kind of base date, and the patient's avatar. setPatientSolution fills in the texts
 * and starts the avatar load. getBaseDateType maps the record's type code to a string resource.
 * The caller attaches its own delete handler through setDeleteButtonOnClickListener.
 */
package com.drarorel.dossier.followup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.followup.domain.FollowupPatientSolution;
import com.drarorel.dossier.util.LogUtil;
import com.drarorel.dossier.util.StringUtils;
import com.welveza.imageloader.XSLImageDisplayOptions;
import com.welveza.imageloader.XSLImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class ImportedListItemView extends RelativeLayout{
    private static final String TAG = ImportedListItemView.class.getSimpleName();
    /**
     * These type codes are compared in getBaseDateType(): "0" maps to the operation string, "1" to
     * out_hospital and "2" to into_hospital.
     */
    public static final String DATE_OF_OPERATION = "0";
    public static final String DATE_OUT_OF_HOSPITAL = "1";
    public static final String DATE_INTO_HOSPITAL = "2";

    private ImageView patientHeader;
    private TextView patientName;
    private TextView solutionTime;
    private TextView solutionType;
    private View delete;

    public ImportedListItemView(Context context) {
        super(context);
        initUi(context);
    }

    public ImportedListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUi(context);
    }

    public ImportedListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initUi(context);
    }

    private void initUi(Context context) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // inflate with this as root returns this, so contentView and the view itself are the same
        // object. That is why delete can be looked up on the view directly.
        View contentView = mInflater.inflate(R.layout.imported_patient_list_item, this);

        patientHeader = (ImageView) contentView.findViewById(R.id.patient_icon);
        solutionTime = (TextView) contentView.findViewById(R.id.solution_time);
        solutionType = (TextView) contentView.findViewById(R.id.solution_type);
        patientName = (TextView) contentView.findViewById(R.id.patient_name);
        delete = findViewById(R.id.delete_patient);
    }

    public void setPatientSolution(FollowupPatientSolution followupPatientSolution) {
        patientName.setText(followupPatientSolution.getPatientName());
        solutionTime.setText(StringUtils.nullSafeTrim(followupPatientSolution.getBaseDate()));
        try {
            // The label is URL-decoded as UTF-8 before display. Every Java platform must support
            // UTF-8, so the catch branch is not expected to run.
            solutionType.setText(URLDecoder.decode(getBaseDateType(followupPatientSolution), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Avatars are cached in memory, and the default avatar shows both while loading and when
        // the load fails.
        XSLImageDisplayOptions displayImageOptions = new XSLImageDisplayOptions.Builder()
                .cacheInMemory(true)
                .showImageOnFail(R.drawable.default_avatar)
                .showPlaceHolderImage(R.drawable.default_avatar)
                .build();

        // With a null listener, the row itself takes no action on load events.
        XSLImageLoader.getInstance().displayImage(patientHeader, followupPatientSolution.getHeadUrl(), displayImageOptions, null);
    }

    /**
     * Returns empty text for a blank code, and also for any code other than the three constants,
     * because baseDateType keeps its initial value when no branch matches. For example, "1" yields
     * the out_hospital string.
     */
    private String getBaseDateType(FollowupPatientSolution followupPatientSolution) {
        LogUtil.i(TAG, "==" + followupPatientSolution.getBaseDateType());
        String baseDateType = StringUtils.EMPTY_STRING;
        if (StringUtils.isBlank(followupPatientSolution.getBaseDateType())) {
            baseDateType =  StringUtils.EMPTY_STRING;
        } else {
            if (DATE_OF_OPERATION.equals(followupPatientSolution.getBaseDateType())) {
                baseDateType = getResources().getString(R.string.operation);
            } else if (DATE_OUT_OF_HOSPITAL.equals(followupPatientSolution.getBaseDateType())) {
                baseDateType = getResources().getString(R.string.out_hospital);
            } else if (DATE_INTO_HOSPITAL.equals(followupPatientSolution.getBaseDateType())) {
                baseDateType = getResources().getString(R.string.into_hospital);
            }
        }
        return baseDateType;
    }

    public void setDeleteButtonOnClickListener(View.OnClickListener onClickListener) {
        delete.setOnClickListener(onClickListener);
    }
}
