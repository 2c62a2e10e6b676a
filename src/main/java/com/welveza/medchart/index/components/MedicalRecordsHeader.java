/*
 * Header for the records list that inflates its own layout into itself and binds a title and three
 * icon buttons. All three constructors end in init, so the views are ready as soon as the object
 * exists. Callers set the title with showTitle and subscribe to the returned click streams for the
 * tags, add and camera buttons.
 */
package com.welveza.medchart.index.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarorel.dossier.R;
import com.jakewharton.rxbinding.view.RxView;

import rx.Observable;

public class MedicalRecordsHeader extends RelativeLayout {
    /**
     * The title id comes from com.obleren.R, while the buttons use the app's R. All four ids must
     * exist in the inflated layout.
     */
    @BindView(com.obleren.R.id.header_title)
    protected TextView titleView;
    @BindView(R.id.tags_button)
    protected ImageView tagsButton;
    @BindView(R.id.add_record_button)
    protected ImageView addButton;
    @BindView(R.id.camera_button)
    protected ImageView cameraButton;

    public MedicalRecordsHeader(Context context) {
        super(context);
        init();
    }

    public MedicalRecordsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MedicalRecordsHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The layout is attached with this view as its root, so ButterKnife.bind(this) finds the
        // ids among its children.
        LayoutInflater.from(getContext()).inflate(R.layout.view_records_list_header, this);
        ButterKnife.bind(this);
    }

    public void showTitle(CharSequence title) {
        titleView.setText(title);
    }

    /**
     * Each call wraps the button in a new click Observable, which emits only while a caller is
     * subscribed.
     */
    public Observable<Void> tagsClick() {
        return RxView.clicks(tagsButton);
    }

    public Observable<Void> addButton() {
        return RxView.clicks(addButton);
    }

    public Observable<Void> cameraButton() {
        return RxView.clicks(cameraButton);
    }
}
