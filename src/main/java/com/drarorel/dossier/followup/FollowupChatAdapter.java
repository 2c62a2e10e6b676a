/*
 * Backs a chat list that shows patient and doctor messages, tips, links, forms and medication
 * lists, choosing a layout and a holder class from each item's type. Each holder binds its row and
 * attaches click and long-press handlers, which call back into the adapter for audio playback,
 * form and web pages, full-image viewing and the save and copy menus. Audio rows share the
 * AudioPlayer singleton, one AudioPlayHelper and the items' playing flags, so at most one row is
 * marked as playing. Long-pressing an image can start a selection mode, held in selectState and
 * selectedImage, which the owner reads and ends through cancelSelect.
 */
package com.drarorel.dossier.followup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.audio.AudioPlayHelper;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.followup.customview.PatientMedicationView;
import com.drarorel.dossier.followup.domain.ChatItem;
import com.drarorel.dossier.followup.domain.QLKMedication;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.sync.onSimpleSynchronizeMedicalRecordDownloadListener;
import com.drarorel.dossier.util.AppUrls;
import com.drarorel.dossier.util.AudioPlayer;
import com.drarorel.dossier.util.DialogUtil;
import com.drarorel.dossier.util.ImageUtil;
import com.drarorel.dossier.util.LogUtil;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.webview.plus.MedclipsWebViewActivity;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.imageloader.XSLImageDisplayOptions;
import com.welveza.imageloader.XSLImageLoader;
import com.welveza.utils.statistics.MedChartDataAnalyzer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FollowupChatAdapter extends BaseAdapter {

    /**
     * The adapter's own list of rows; refresh replaces its contents, so later changes to the
     * caller's list show only after refresh is called again.
     */
    private ArrayList< ChatItem > listData = new ArrayList<>();
    /**
     * Held weakly so the adapter does not keep the activity alive; every get() in this class is
     * used directly, so calls belong to the time while the activity still exists.
     */
    private WeakReference< Activity > weakContext;
    /**
     * Shared by patient and doctor image rows and image-link icons: the placeholder shows while
     * loading, when there is no image and on failure, and loaded images are cached in memory.
     */
    private XSLImageDisplayOptions imageOptions;
    /**
     * Used only when no medical record is cached, to load one before a form opens.
     */
    private String patientId;
    /**
     * When set, forms open at once and the full-image screen receives it as an extra.
     */
    private MedicalRecord medicalRecord;
    private AudioPlayHelper audioPlayHelper;
    /**
     * Optional; every call on it is guarded by a null check.
     */
    private onVoiceStatusListener onVoiceStatusListener;

    /**
     * Builds the image options and the audio helper, wires the proximity handling and applies the
     * stored playback mode.
     */
    public FollowupChatAdapter ( Activity context ) {
        this.weakContext = new WeakReference<>( context );
        imageOptions = new XSLImageDisplayOptions.Builder().showImageOnLoading( R.drawable.add_placeholder )
                .showPlaceHolderImage( R.drawable.add_placeholder ).showImageOnFail( R.drawable.add_placeholder ).cacheInMemory( true ).build();
        audioPlayHelper = new AudioPlayHelper( context );
        // Pause on a proximity change and resume after a short delay, quicker when the phone is held close
        audioPlayHelper.setOnSensorChangeListener( ( isNear, sensorIsWorking ) -> {
            // Proximity events are ignored while the helper reports that the sensor is not
            // working.
            if ( sensorIsWorking ) {
                if ( isNear ) {
                    AudioPlayer.getInstance().pause();
                    // Removing the pending resume first keeps at most one queued, so quick changes
                    // restart the delay instead of stacking starts; e.g. near then far within 100
                    // ms leaves a single resume 1300 ms after the far event.
                    handler.removeCallbacks( timerForAudioPlay );
                    handler.postDelayed( timerForAudioPlay, 100 );
                } else {
                    AudioPlayer.getInstance().pause();
                    handler.removeCallbacks( timerForAudioPlay );
                    handler.postDelayed( timerForAudioPlay, 1300 );
                }
            }
        } );
        // Reads the same preference flag that showAudioModeMenu writes, so the helper starts in
        // the last chosen mode.
        audioPlayHelper.setAudioMode( MySharedPreferences.isNormalAudioPlayMode( weakContext.get() ) );
    }


    /**
     * Returns this so setters can be chained.
     */
    public FollowupChatAdapter setOnVoiceStatusListener ( onVoiceStatusListener onVoiceStatusListener ) {
        this.onVoiceStatusListener = onVoiceStatusListener;
        return this;
    }

    /**
     * Gives the owner the same helper that the audio rows start and stop.
     */
    public AudioPlayHelper getAudioPlayHelper () {
        return audioPlayHelper;
    }

    /**
     * Clears before adding so the rows match data exactly, then redraws.
     */
    public void refresh ( ArrayList< ChatItem > data ) {
        this.listData.clear();
        this.listData.addAll( data );
        this.notifyDataSetChanged();
    }

    public String getPatientId () {
        return this.patientId;
    }

    /**
     * Returns this so setters can be chained.
     */
    public FollowupChatAdapter setPatientId ( String patientId ) {
        this.patientId = patientId;
        return this;
    }

    public MedicalRecord getMedicalRecord () {
        return this.medicalRecord;
    }

    /**
     * A record set here is used by openPatientForm and showFullImage.
     */
    public void setMedicalRecord ( MedicalRecord medicalRecord ) {
        this.medicalRecord = medicalRecord;
    }

    @Override
    public int getCount () {
        return listData.size();
    }

    @Override
    public ChatItem getItem ( int position ) {
        return listData.get( position );
    }

    @Override
    public long getItemId ( int position ) {
        // The position serves as id, so ids shift when rows are inserted or removed.
        return position;
    }

    @Override
    public int getViewTypeCount () {
        // ListView uses each view type as an index into its recycle bins, so every value getType
        // returns must lie between 0 and 13.
        return 14;
    }

    @Override
    public int getItemViewType ( int position ) {
        // The type picks both layout and holder, and ListView only hands back a convertView made
        // for the same type, which is what lets getView cast getTag to the matching holder.
        return listData.get( position ).getType();
    }

    @Override
    public View getView ( final int position, View convertView, ViewGroup parent ) {
        final ChatItem item = listData.get( position );
        int type = getItemViewType( position );
        switch ( type ) {
            case 1:
                // A new view gets a holder whose constructor finds its views and binds them; a
                // recycled view keeps its holder in the tag and is only rebound.
                if ( convertView == null ) {
                    convertView = LayoutInflater.from( parent.getContext() ).inflate( R.layout.chat_item_patient_text, null );
                    convertView.setTag( new ViewHolderPatientText( convertView, item, position ) );
                } else {
                    ViewHolderPatientText holderPatientText = ( ViewHolderPatientText ) convertView.getTag();
                    holderPatientText.resetDataAndListener( item, position );
                }
                break;
            case 2:
                if ( convertView == null ) {
                    convertView = LayoutInflater.from( parent.getContext() ).inflate( R.layout.chat_item_patient_image, null );
                    convertView.setTag( new ViewHolderPatientImg( convertView, item, position ) );
                } else {
                    ViewHolderPatientImg holderPatientImg = ( ViewHolderPatientImg ) convertView.getTag();
                    holderPatientImg.resetDataAndListener( item, position );
                }
                break;
            case 3:
                if ( convertView == null ) {
                    convertView = LayoutInflater.from( parent.getContext() ).inflate( R.layout.chat_item_patient_audio, null );
                    convertView.setTag( new ViewHolderPatientAudio( convertView, item, position ) );
                } else {
                    ViewHolderPatientAudio holderPatientAudio = ( ViewHolderPatientAudio ) convertView.getTag();
                    holderPatientAudio.resetDataAndListener( item, position );
                }
                break;
            case 4:
                if ( convertView == null ) {
                    convertView = LayoutInflater.from( parent.getContext() ).inflate( R.layout.chat_item_doctor_text, null );
                    convertView.setTag( new ViewHolderDoctorText( convertView, item, position ) );
                } else {
                    ViewHolderDoctorText holderDoctorText = ( ViewHolderDoctorText ) convertView.getTag();
                    holderDoctorText.resetDataAndListener( item, position );
                }
                break;
            case 5:
                if ( convertView == null ) {
                    convertView = LayoutInflater.from( parent.getContext() ).inflate( R.layout.chat_item_doctor_image, null );
                    convertView.setTag( new ViewHolderDoctorImg( convertView, item, position ) );
                } else {
                    ViewHolderDoctorImg holderDoctorImg = ( ViewHolderDoctorImg ) convertView.getTag();
                    holderDoctorImg.resetDataAndListener( item, position );
                }
                break;
            case 6:
                if ( convertView == null ) {
                    convertView = LayoutInflater.from( parent.getContext() ).inflate( R.layout.chat_item_doctor_audio, null );
                    convertView.setTag( new ViewHolderDoctorAudio( convertView, item, position ) );
                } else {
                    ViewHolderDoctorAudio holderDoctorAudio = ( ViewHolderDoctorAudio ) convertView.getTag();
                    holderDoctorAudio.resetDataAndListener( item, position );
                }
                break;
            // Types 7 and 10 share the patient link layout and holder, as 8 and 11 share the
            // doctor form layout, so each pair also shares recycled views.
            case 7:
            case 10:
                if ( convertView == null ) {
                    convertView = LayoutInflater.from( parent.getContext() ).inflate( R.layout.chat_item_patient_link, null );
                    convertView.setTag( new ViewHolderLink( convertView, item, position ) );
                } else {
                    ViewHolderLink holderLink = ( ViewHolderLink ) convertView.getTag();
                    holderLink.resetDataAndListener( item, position );
                }
                break;
            case 8:
            case 11:
                if ( convertView == null ) {
                    convertView = LayoutInflater.from( parent.getContext() ).inflate( R.layout.chat_item_doctor_link_form_apricot, null );
                    convertView.setTag( new ViewHolderDoctorLink( convertView, item, position ) );
                } else {
                    ViewHolderDoctorLink holderdoctorLink = ( ViewHolderDoctorLink ) convertView.getTag();
                    holderdoctorLink.resetDataAndListener( item, position );
                }
                break;
            case 0:
                if ( convertView == null ) {
                    convertView = LayoutInflater.from( parent.getContext() ).inflate( R.layout.chat_item_text_tip, null );
                    convertView.setTag( new ViewHolderTip( convertView, item, position ) );
                } else {
                    ViewHolderTip holderTip = ( ViewHolderTip ) convertView.getTag();
                    holderTip.resetDataAndListener( item, position );
                }
                break;
            case 12:
                if ( convertView == null ) {
                    convertView = LayoutInflater.from( parent.getContext() ).inflate( R.layout.chat_item_patient_image_link, null );
                    convertView.setTag( new ViewHolderPatientImageLink( convertView, item, position ) );
                } else {
                    ViewHolderPatientImageLink holderPatientImageLink = ( ViewHolderPatientImageLink ) convertView.getTag();
                    holderPatientImageLink.resetDataAndListener( item, position );
                }
                break;
            case 13:
                if ( convertView == null ) {
                    convertView = LayoutInflater.from( parent.getContext() ).inflate( R.layout.followup_chat_medication_item_layout, null );
                    convertView.setTag( new ViewHolderDoctorMedication( convertView, item, position ) );
                } else {
                    ViewHolderDoctorMedication holderDoctorMedication = ( ViewHolderDoctorMedication ) convertView.getTag();
                    holderDoctorMedication.resetDataAndListener( item, position );
                }
                break;
            default:
                break;
        }
        return convertView;
    }

    /**
     * Builds one PatientMedicationView per recommended medication inside the row's container.
     */
    class ViewHolderDoctorMedication extends BaseViewHolder {

        private TextView time;
        private LinearLayout medicationLayout;

        public ViewHolderDoctorMedication ( View itemView, ChatItem chatItem, int position ) {
            super( itemView, chatItem, position );
        }

        @Override
        public void initView () {
            time = ( TextView ) itemView.findViewById( R.id.message_time );
            medicationLayout = ( LinearLayout ) itemView.findViewById( R.id.drug_recommend_content );
        }

        @Override
        public void initDataAndListener () {
            time.setText( chatItem.getTime() );
            // A recycled row still holds the medication views of its previous item, so they are
            // dropped before the new ones are added.
            medicationLayout.removeAllViews();
            // Expects getMedicationResult to be non-null for type 13 items; an empty list leaves
            // the container empty.
            List< QLKMedication > medications = chatItem.getMedicationResult().getRecomItem();
            for ( int i = 0; i < medications.size(); i++ ) {
                QLKMedication medication = medications.get( i );
                PatientMedicationView medicationView = new PatientMedicationView( weakContext.get() );
                medicationView.setName( medication.getProductName() );
                // Quantity and usage are inserted into format strings from resources.
                medicationView.setQuantity( String.format( itemView.getContext().getString( R.string.followup_number ), medication.getQuantity() ) );
                medicationView.setUsage( String.format( itemView.getContext().getString( R.string.followup_dosage ), medication.getUsage() ) );
                // A null backup note shows the fixed no-note text instead of formatting null into
                // the string.
                if ( medication.getBakup() == null ) {
                    medicationView.setMessage( itemView.getContext().getString( R.string.followup_nobak ) );
                } else {
                    medicationView.setMessage( String.format( itemView.getContext().getString( R.string.followup_bak ), medication.getBakup() ) );
                }
                // Only the last entry gets the bottom background and loses its divider; with three
                // medications, index 2 is styled so while indices 0 and 1 keep their dividers.
                if ( i == medications.size() - 1 ) {
                    medicationView.setBottomLayoutBackGround();
                    medicationView.setDividerVisible( false );
                }
                medicationLayout.addView( medicationView );
            }
        }
    }

    /**
     * Shows a time and a tip text, with no listeners.
     */
    class ViewHolderTip extends BaseViewHolder {

        private TextView time;
        private TextView tip;

        public ViewHolderTip ( View itemView, ChatItem chatItem, int position ) {
            super( itemView, chatItem, position );
        }

        @Override
        public void initView () {
            time = ( TextView ) itemView.findViewById( R.id.message_time );
            tip = ( TextView ) itemView.findViewById( R.id.tips );
        }

        @Override
        public void initDataAndListener () {
            time.setText( chatItem.getTime() );
            tip.setText( chatItem.getTips() );
        }
    }

    /**
     * A doctor form row that opens the form page on tap.
     */
    class ViewHolderDoctorLink extends BaseViewHolder {

        private TextView time;
        private TextView checkOut;
        private ImageView doctorIcon;
        private TextView doctorName;
        public RelativeLayout formItemBody;
        private TextView txt;

        public ViewHolderDoctorLink ( View itemView, ChatItem item, int position ) {
            super( itemView, item, position );
        }

        @Override
        public void initView () {
            time = ( TextView ) itemView.findViewById( R.id.message_time );
            txt = ( TextView ) itemView.findViewById( R.id.txt_content );
            formItemBody = ( RelativeLayout ) itemView.findViewById( R.id.form_item_body );
        }

        @Override
        public void initDataAndListener () {
            time.setText( chatItem.getTime() );
            // The item text is rendered as HTML.
            txt.setText( Html.fromHtml( chatItem.getText() ) );
            formItemBody.setOnClickListener( ( view ) -> {
                // In selection mode a tap is only recorded by the analytics helper and opens
                // nothing; the link, image-link and audio rows use the same guard.
                if ( selectState ) {
                    SensorsDataAutoTrackHelper.trackViewOnClick( view );
                    return;
                }
                // The link is converted to its non-editable form URL before it is opened.
                openWebView( itemView.getContext(), StringUtils.convertToUnEditableFormUrl( chatItem.getLink() ), chatItem.getText() );
                SensorsDataAutoTrackHelper.trackViewOnClick( view );
            } );

        }
    }

    /**
     * A patient text row whose text can be copied from a long-press menu.
     */
    class ViewHolderPatientText extends BaseViewHolder {

        private ImageView patientIcon;
        private TextView patientName, txt, time;

        public ViewHolderPatientText ( View itemView, ChatItem item, int position ) {
            super( itemView, item, position );
        }

        @Override
        public void initView () {
            patientIcon = ( ImageView ) itemView.findViewById( R.id.patient_icon );
            patientName = ( TextView ) itemView.findViewById( R.id.patient_name );
            txt = ( TextView ) itemView.findViewById( R.id.txt_content );
            time = ( TextView ) itemView.findViewById( R.id.message_time );
        }

        @Override
        public void initDataAndListener () {
            time.setText( chatItem.getTime() );
            ImageUtil.setPortraitView( patientIcon, chatItem.getIcon(), chatItem.getName() );
            patientName.setText( chatItem.getName() );
            // Prefers the prepared spannable text when present and falls back to the plain text.
            if ( chatItem.getSpannableText() != null ) {
                txt.setText( chatItem.getSpannableText() );
            } else {
                txt.setText( chatItem.getText() );
            }
            // During selection the long press is consumed and does nothing; otherwise the item is
            // remembered for the copy menu and false is returned, leaving the event unconsumed.
            txt.setOnLongClickListener( ( view ) -> {
                if ( selectState ) {
                    return true;
                }
                setSelectItem( chatItem );
                showSaveMenu( SELECT_TYPE_TXT );
                return false;
            } );
        }
    }

    /**
     * A patient image row that can be viewed full size, saved, or picked while selection mode is
     * on.
     */
    class ViewHolderPatientImg extends BaseViewHolder {

        private ImageView patientIcon;
        private TextView patientName, time, cover;
        private ImageView img;
        private CheckBox checkBox;

        public ViewHolderPatientImg ( View itemView, ChatItem item, int position ) {
            super( itemView, item, position );
        }

        @Override
        public void initView () {
            patientIcon = ( ImageView ) itemView.findViewById( R.id.patient_icon );
            patientName = ( TextView ) itemView.findViewById( R.id.patient_name );
            img = ( ImageView ) itemView.findViewById( R.id.image_content );
            time = ( TextView ) itemView.findViewById( R.id.message_time );
            checkBox = ( CheckBox ) itemView.findViewById( R.id.select_chat_image );
            cover = ( TextView ) itemView.findViewById( R.id.cover_layer );
        }

        @Override
        public void initDataAndListener () {
            time.setText( chatItem.getTime() );
            ImageUtil.setPortraitView( patientIcon, chatItem.getIcon(), chatItem.getName() );
            patientName.setText( chatItem.getName() );
            XSLImageLoader.getInstance().displayImage( img, chatItem.getImage(), imageOptions, null );
            // Outside selection mode a long press opens the save menu, which starts selection with
            // this image already picked.
            img.setOnLongClickListener( ( view ) -> {
                if ( selectState ) {
                    return true;
                }
                setSelectItem( chatItem );
                showSaveMenu( SELECT_TYPE_IMAGE );
                return false;
            } );
            // Checkbox and cover are shown only in selection mode; taps on the cover toggle this
            // image's selection.
            checkBox.setVisibility( selectState ? View.VISIBLE : View.GONE );
            cover.setVisibility( selectState ? View.VISIBLE : View.GONE );
            // Toggles this message in selectedImage by message id: with 9 already chosen, a tenth
            // is refused with a toast and the box stays unchecked; onCheck fires only after an
            // actual add or remove.
            cover.setOnClickListener( ( view ) -> {
                if ( selectedImage.containsKey( chatItem.getMessageId() ) ) {
                    selectedImage.remove( chatItem.getMessageId() );
                    checkBox.setChecked( false );
                } else {
                    if ( selectedImage.size() >= SELECT_LIMIT ) {
                        ToastWrapper.showText( itemView.getContext().getString( R.string.followup_limit9 ) );
                        checkBox.setChecked( false );
                        SensorsDataAutoTrackHelper.trackViewOnClick( view );
                        return;
                    }
                    selectedImage.put( chatItem.getMessageId(), chatItem.getImage() );
                    checkBox.setChecked( true );
                }
                callback.onCheck();
                SensorsDataAutoTrackHelper.trackViewOnClick( view );
            } );
            // Sets the box from the map on every bind, since a recycled row would otherwise keep
            // the check state of its previous item.
            if ( selectedImage.containsKey( chatItem.getMessageId() ) ) {
                checkBox.setChecked( true );
            } else {
                checkBox.setChecked( false );
            }

            // A tap on the image opens the history screen at this message.
            img.setOnClickListener( ( view ) -> {
                showFullImage( chatItem );
                SensorsDataAutoTrackHelper.trackViewOnClick( view );
            } );
        }
    }

    /**
     * A patient voice row that plays or stops its audio on tap and offers the playback mode menu
     * on long press.
     */
    class ViewHolderPatientAudio extends BaseViewHolder {

        private ImageView patientIcon;
        private TextView patientName, audioTime, time;
        private ImageView audio;
        private View audiolayout;

        public ViewHolderPatientAudio ( View itemView, ChatItem item, int position ) {
            super( itemView, item, position );
        }

        @Override
        public void initView () {
            patientIcon = ( ImageView ) itemView.findViewById( R.id.patient_icon );
            patientName = ( TextView ) itemView.findViewById( R.id.patient_name );
            audio = ( ImageView ) itemView.findViewById( R.id.voice_content );
            audiolayout = itemView.findViewById( R.id.voice_ll );
            time = ( TextView ) itemView.findViewById( R.id.message_time );
        }

        @Override
        public void initDataAndListener () {
            time.setText( chatItem.getTime() );
            ImageUtil.setPortraitView( patientIcon, chatItem.getIcon(), chatItem.getName() );
            patientName.setText( chatItem.getName() );
            // The icon follows the item's playing flag, animating while it is true.
            setImageViewResource( audio, chatItem, R.drawable.voice_no_play_patient, R.drawable.voice_playing_patient );
            audiolayout.setOnClickListener( ( view ) -> {
                if ( selectState ) {
                    SensorsDataAutoTrackHelper.trackViewOnClick( view );
                    return;
                }
                // Flips the playing flags first, so playAudio can tell from this item's flag
                // whether the tap should start it or only stop it.
                initPlayStatus( position, chatItem );
                playAudio( chatItem );
                SensorsDataAutoTrackHelper.trackViewOnClick( view );
            } );

            // The mode menu opens in any state; returning false leaves the event unconsumed.
            audiolayout.setOnLongClickListener( ( view ) -> {
                showAudioModeMenu();
                return false;
            } );
        }
    }


    /**
     * Same copy behaviour as the patient text row, without spannable text or a portrait.
     */
    class ViewHolderDoctorText extends BaseViewHolder {

        private ImageView doctorIcon;
        private TextView doctorName, txt, time;

        public ViewHolderDoctorText ( View itemView, ChatItem item, int position ) {
            super( itemView, item, position );
        }

        @Override
        public void initView () {
            doctorName = ( TextView ) itemView.findViewById( R.id.doctor_name );
            txt = ( TextView ) itemView.findViewById( R.id.txt_content );
            time = ( TextView ) itemView.findViewById( R.id.message_time );
        }

        @Override
        public void initDataAndListener () {
            time.setText( chatItem.getTime() );
            txt.setText( chatItem.getText() );
            txt.setOnLongClickListener( ( view ) -> {
                if ( selectState ) {
                    return true;
                }
                setSelectItem( chatItem );
                showSaveMenu( SELECT_TYPE_TXT );
                return false;
            } );
        }
    }

    /**
     * Mirrors the patient image row without portrait and name: the same selection toggle, limit
     * and full-image tap.
     */
    class ViewHolderDoctorImg extends BaseViewHolder {

        private ImageView doctorIcon;
        private TextView doctorName, time, cover;
        private ImageView img;
        private CheckBox checkBox;

        public ViewHolderDoctorImg ( View itemView, ChatItem item, int position ) {
            super( itemView, item, position );
        }

        @Override
        public void initView () {
            doctorName = ( TextView ) itemView.findViewById( R.id.doctor_name );
            img = ( ImageView ) itemView.findViewById( R.id.image_content );
            time = ( TextView ) itemView.findViewById( R.id.message_time );
            checkBox = ( CheckBox ) itemView.findViewById( R.id.select_chat_image );
            cover = ( TextView ) itemView.findViewById( R.id.cover_layer );
        }

        @Override
        public void initDataAndListener () {
            time.setText( chatItem.getTime() );
            XSLImageLoader.getInstance().displayImage( img, chatItem.getImage(), imageOptions, null );
            img.setOnLongClickListener( ( view ) -> {
                if ( selectState ) {
                    return true;
                }
                setSelectItem( chatItem );
                showSaveMenu( SELECT_TYPE_IMAGE );
                return false;
            } );
            checkBox.setVisibility( selectState ? View.VISIBLE : View.GONE );
            cover.setVisibility( selectState ? View.VISIBLE : View.GONE );
            cover.setOnClickListener( ( view ) -> {
                if ( selectedImage.containsKey( chatItem.getMessageId() ) ) {
                    selectedImage.remove( chatItem.getMessageId() );
                    checkBox.setChecked( false );
                } else {
                    if ( selectedImage.size() >= SELECT_LIMIT ) {
                        ToastWrapper.showText( itemView.getContext().getString( R.string.followup_limit9 ) );
                        checkBox.setChecked( false );
                        SensorsDataAutoTrackHelper.trackViewOnClick( view );
                        return;
                    }
                    selectedImage.put( chatItem.getMessageId(), chatItem.getImage() );
                    checkBox.setChecked( true );
                }
                callback.onCheck();
                SensorsDataAutoTrackHelper.trackViewOnClick( view );
            } );
            if ( selectedImage.containsKey( chatItem.getMessageId() ) ) {
                checkBox.setChecked( true );
            } else {
                checkBox.setChecked( false );
            }
            img.setOnClickListener( ( view ) -> {
                showFullImage( chatItem );
                SensorsDataAutoTrackHelper.trackViewOnClick( view );
            } );
        }
    }


    /**
     * A doctor voice row with the same play, stop and mode-menu handling as the patient voice row.
     */
    class ViewHolderDoctorAudio extends BaseViewHolder {

        private ImageView doctorIcon;
        private TextView doctorName, audioTime, time;
        private ImageView audio;
        private View audiolayout;

        public ViewHolderDoctorAudio ( View itemView, ChatItem item, int position ) {
            super( itemView, item, position );
        }

        @Override
        public void initView () {
            doctorName = ( TextView ) itemView.findViewById( R.id.doctor_name );
            audio = ( ImageView ) itemView.findViewById( R.id.voice_content );
            audiolayout = itemView.findViewById( R.id.voice_ll );
            time = ( TextView ) itemView.findViewById( R.id.message_time );
        }

        @Override
        public void initDataAndListener () {
            time.setText( chatItem.getTime() );
            // Type 6 uses the doctor playing animation; any other type gets the patient one.
            if ( chatItem.getType() == 6 ) {
                setImageViewResource( audio, chatItem, R.drawable.voice_no_play_doctor, R.drawable.voice_playing_doctor );
            } else {
                setImageViewResource( audio, chatItem, R.drawable.voice_no_play_doctor, R.drawable.voice_playing_patient );
            }

            audiolayout.setOnClickListener( ( view ) -> {
                if ( selectState ) {
                    SensorsDataAutoTrackHelper.trackViewOnClick( view );
                    return;
                }
                initPlayStatus( position, chatItem );
                playAudio( chatItem );
                SensorsDataAutoTrackHelper.trackViewOnClick( view );
            } );

            audiolayout.setOnLongClickListener( ( view ) -> {
                showAudioModeMenu();
                return false;
            } );
        }
    }

    /**
     * A patient link row showing text and an optional image, opening a form on tap.
     */
    class ViewHolderLink extends BaseViewHolder {

        private TextView time;
        private TextView checkOut;
        private ImageView patientIcon;
        public ImageView linkImage;
        private TextView patientName;
        public RelativeLayout formItemBody;
        private TextView txt;

        public ViewHolderLink ( View itemView, ChatItem item, int position ) {
            super( itemView, item, position );
        }

        @Override
        public void initView () {
            time = ( TextView ) itemView.findViewById( R.id.message_time );
            patientIcon = ( ImageView ) itemView.findViewById( R.id.patient_icon );
            patientName = ( TextView ) itemView.findViewById( R.id.patient_name );
            txt = ( TextView ) itemView.findViewById( R.id.txt_content );
            checkOut = ( TextView ) itemView.findViewById( R.id.check_out );
            formItemBody = ( RelativeLayout ) itemView.findViewById( R.id.form_item_body );
            linkImage = ( ImageView ) itemView.findViewById( R.id.from_icon );
        }

        @Override
        public void initDataAndListener () {
            ImageUtil.setPortraitView( patientIcon, chatItem.getIcon(), chatItem.getName() );
            time.setText( chatItem.getTime() );
            patientName.setText( chatItem.getName() );
            txt.setText( chatItem.getText() );
            // A blank link image clears the icon so a recycled row does not keep the previous
            // item's picture.
            if ( StringUtils.isNotBlank( chatItem.getLinkImage() ) ) {
                XSLImageLoader.getInstance().displayImage( linkImage, chatItem.getLinkImage(), null, null );
            } else {
                linkImage.setImageDrawable( null );
            }
            // Outside selection mode the tap goes to openPatientForm, which may first load the
            // medical record.
            formItemBody.setOnClickListener( ( view ) -> {
                if ( selectState ) {
                    SensorsDataAutoTrackHelper.trackViewOnClick( view );
                    return;
                }
                openPatientForm( chatItem, itemView.getContext() );
                SensorsDataAutoTrackHelper.trackViewOnClick( view );
            } );

        }
    }

    private void showAudioModeMenu () {
        // Offers leaving normal mode only when the helper has a proximity sensor and normal mode
        // is on; otherwise it offers turning normal mode on.
        if ( audioPlayHelper.hasSensor() && MySharedPreferences.isNormalAudioPlayMode( weakContext.get() ) ) {
            // The chosen position is not inspected: any pick sets the mode, stores it in
            // preferences and tells the listener the new mode while audio plays, or asks it for a
            // tip when idle.
            DialogUtil.showMenuDialog( weakContext.get(), R.array.audioplay_in_communication, ( dialog, itemView, position, text ) -> {
                audioPlayHelper.setAudioMode( false );
                MySharedPreferences.setAudioPlayMode( weakContext.get(), false );
                if ( onVoiceStatusListener != null ) {
                    if ( AudioPlayer.getInstance().isPlaying() ) {
                        onVoiceStatusListener.onPlayStatusChange( AudioPlayer.getInstance().isPlaying() );
                        onVoiceStatusListener.onPlayModeChange( false );
                    } else {
                        onVoiceStatusListener.showTip();
                    }
                }
            } );
        } else {
            DialogUtil.showMenuDialog( weakContext.get(), R.array.audioplay_normal, ( dialog, itemView, position, text ) -> {
                audioPlayHelper.setAudioMode( true );
                MySharedPreferences.setAudioPlayMode( weakContext.get(), true );
                if ( onVoiceStatusListener != null ) {
                    if ( AudioPlayer.getInstance().isPlaying() ) {
                        onVoiceStatusListener.onPlayStatusChange( AudioPlayer.getInstance().isPlaying() );
                        onVoiceStatusListener.onPlayModeChange( true );
                    } else {
                        onVoiceStatusListener.showTip();
                    }
                }
            } );
        }
    }

    /**
     * Built with no Looper argument, so it binds to the Looper of the thread that creates the
     * adapter; that thread must have one, such as the main thread.
     */
    private Handler handler = new Handler();
    /**
     * Resumes only from pause, so if playback was stopped before the delay ends nothing restarts.
     */
    private Runnable timerForAudioPlay = () -> {
        if ( AudioPlayer.getInstance().isPause() ) {
            AudioPlayer.getInstance().start();
        }
    };

    /**
     * Remembers the long-pressed item for showSaveMenu and copy.
     */
    private void setSelectItem ( ChatItem item ) {
        selectItem = item;
    }

    /**
     * Appends fixed processing parameters with width and height 160 and quality 100; e.g. a.jpg
     * becomes a.jpg?imageView2/1/w/160/h/160/q/100.
     */
    private String getImageThumbnailUrl ( String url ) {
        String newUrl = url;
        int qiniuFormatCount = 100;
        int imageSize = 160;
        newUrl = newUrl + "?imageView2/1/w/" + imageSize + "/h/" + imageSize + "/q/" + qiniuFormatCount;
        return newUrl;
    }

    /**
     * Records a page view, then opens the form screen with a medical record, loading the record by
     * patientId first when none is cached.
     */
    private void openPatientForm ( ChatItem item, Context context ) {
        MedChartDataAnalyzer.trackPageView("量表详情页","医患对话页");
        if ( medicalRecord != null ) {
            // The last argument is true when the link contains either getFormValue pattern; e.g. a
            // link with /form/getFormValue?id=5 passes true, one with neither passes false.
            FormWebViewActivity.go( item, medicalRecord, context ,item.getLink().contains("m=getFormValue") || item.getLink().contains("/form/getFormValue?") );
            return;
        }
        // No record cached yet: load it first, then open the form
        ToastWrapper.showText( context.getString( R.string.loadding_medicalrecord ) );
        // On failure only a network toast shows and no form opens; on success the loaded record is
        // used for this call only and is not kept in the field.
        MedicalRecordDao.getInstance().getMedicalRecordById( null, patientId, new onSimpleSynchronizeMedicalRecordDownloadListener() {

            @Override
            public void onError ( Throwable e ) {
                ToastWrapper.showText( context.getString( R.string.tipinfo_network_notfound ) );
            }

            @Override
            public void onGetMedicalRecord ( MedicalRecord medicalRecord ) {
                FormWebViewActivity.go( item, medicalRecord, context , item.getLink().contains("m=getFormValue") || item.getLink().contains("/form/getFormValue?") );
            }
        } );
    }

    /**
     * Opens the history screen at this message, passing patient id, message id, option name and,
     * when cached, the medical record, then records a page view.
     */
    private void showFullImage ( ChatItem item ) {
        Intent intent = new Intent( weakContext.get(), FollowupChatHistoryActivity.class );
        intent.putExtra( "patientId", item.getPatientId() );
        intent.putExtra( "messageId", item.getMessageId() );
        intent.putExtra( "optionName", item.getOptionName() );
        if ( medicalRecord != null ) {
            intent.putExtra( "medicalRecord", medicalRecord );
        }
        weakContext.get().startActivity( intent );
        MedChartDataAnalyzer.trackPageView( "对话查看图片页");
    }

    /**
     * When the flag is set, the drawable is cast to AnimationDrawable and started, so each playing
     * resource passed here must be an animation list.
     */
    private void setImageViewResource ( ImageView audio, ChatItem item, int noPlayResource, int playingResource ) {
        audio.setImageResource( item.isPlaying() ? playingResource : noPlayResource );
        if ( item.isPlaying() ) {
            AnimationDrawable animationDrawable = ( AnimationDrawable ) audio.getDrawable();
            animationDrawable.start();
        }
    }

    /**
     * Toggles this item and clears every other row's flag, then redraws; e.g. with row 2 playing,
     * tapping row 5 leaves only row 5 true, and tapping row 2 again leaves none true.
     */
    private void initPlayStatus ( int position, ChatItem item ) {
        if ( item.isPlaying() ) {
            item.setIsPlaying( false );
        } else {
            item.setIsPlaying( true );
        }
        for ( int i = 0; i < getCount(); i++ ) {
            if ( i != position ) {
                listData.get( i ).setIsPlaying( false );
            }
        }
        this.notifyDataSetChanged();
    }

    /**
     * Builds both URLs by removing backslashes from the item's audio fields and passing them
     * through AppUrls.getRedirectUrl.
     */
    private void playAudio ( ChatItem item ) {
        String urlVoice = AppUrls.getRedirectUrl( StringUtils.deleteBackslash( item.getAudio() ) );
        final String urlVoiceOriginal = AppUrls.getRedirectUrl( StringUtils.deleteBackslash( item.getOriginalAudio() ) );
        // Any current playback is stopped and reported first; e.g. with row 2 playing and row 5
        // tapped, row 5's flag is already true, so after stopping row 2 the method goes on to play
        // row 5.
        if ( AudioPlayer.getInstance().isPlaying() ) {
            AudioPlayer.getInstance().stop();
            if(onVoiceStatusListener!= null){
                onVoiceStatusListener.onPlayStatusChange( false );
            }
            audioPlayHelper.stop();
            // Tapping the item that was playing only stops it
            if ( !item.isPlaying() ) {
                return;
            }
        }
        audioPlayHelper.start();
        // The first callback, the error callback and the last one each stop the helper, clear the
        // item's flag, redraw and report not playing; the third reports playing along with the
        // stored mode.
        AudioPlayer.getInstance().play( urlVoice, urlVoiceOriginal, ( mp ) -> {
            AudioPlayer.getInstance().stop();
            audioPlayHelper.stop();
            item.setIsPlaying( false );
            notifyDataSetChanged();
            if ( onVoiceStatusListener != null ) {
                onVoiceStatusListener.onPlayStatusChange( false );
            }
        }, ( mp, what, extra ) -> {
            // Logs what and extra joined as one string, e.g. 1 and 5 give "15", then shows a
            // not-found toast.
            LogUtil.e( "mponError", String.valueOf( what ) + extra, null );
            ToastWrapper.showText( R.string.audio_resource_not_found );
            AudioPlayer.getInstance().stop();
            audioPlayHelper.stop();
            item.setIsPlaying( false );
            notifyDataSetChanged();
            if(onVoiceStatusListener != null){
                onVoiceStatusListener.onPlayStatusChange( false );
            }
            return false;
        }, ( mp ) -> {
            if ( onVoiceStatusListener != null ) {
                onVoiceStatusListener.onPlayStatusChange( true );
                onVoiceStatusListener.onPlayModeChange( MySharedPreferences.isNormalAudioPlayMode( weakContext.get() ) );
            }
        }, () -> {
            audioPlayHelper.stop();
            item.setIsPlaying( false );
            notifyDataSetChanged();
            if(onVoiceStatusListener!= null){
                onVoiceStatusListener.onPlayStatusChange( false );
            }
        } );
    }

    /**
     * A patient row showing a titled link with an icon, opening it in a web page on tap.
     */
    class ViewHolderPatientImageLink extends BaseViewHolder {

        private RelativeLayout linkBody;
        private TextView time;
        private ImageView patientIcon;
        private TextView name;
        private TextView title;
        private ImageView linkIcon;

        public ViewHolderPatientImageLink ( View itemView, ChatItem item, int position ) {
            super( itemView, item, position );
        }

        @Override
        public void initView () {
            time = ( TextView ) itemView.findViewById( R.id.image_link_time );
            name = ( TextView ) itemView.findViewById( R.id.image_link_patient_name );
            title = ( TextView ) itemView.findViewById( R.id.image_link_content );
            patientIcon = ( ImageView ) itemView.findViewById( R.id.image_link_patient_icon );
            linkIcon = ( ImageView ) itemView.findViewById( R.id.image_link_icon );
            linkBody = ( RelativeLayout ) itemView.findViewById( R.id.image_link_body );
        }

        @Override
        public void initDataAndListener () {
            time.setText( chatItem.getTime() );
            name.setText( chatItem.getName() );
            title.setText( chatItem.getText() );
            ImageUtil.setPortraitView( patientIcon, chatItem.getIcon(), chatItem.getName() );
            // The link icon uses the shared placeholder options.
            XSLImageLoader.getInstance().displayImage( linkIcon, chatItem.getLinkImage(), imageOptions, null );
            linkBody.setOnClickListener( ( view ) -> {
                if ( selectState ) {
                    SensorsDataAutoTrackHelper.trackViewOnClick( view );
                    return;
                }
                // Opens the link as given, unlike the doctor form row, which converts it first.
                openWebView( weakContext.get(), chatItem.getLink(), chatItem.getText() );
                SensorsDataAutoTrackHelper.trackViewOnClick( view );
            } );
        }
    }

    /**
     * Base of every row holder: the constructor finds views through initView and binds through
     * initDataAndListener, and resetDataAndListener rebinds a recycled row. Because initView runs
     * inside this constructor, subclass view fields must have no initializers, which would run
     * afterwards and reset them.
     */
    public abstract class BaseViewHolder {

        public View itemView;
        /**
         * Listeners read this field and position when they fire, so after a rebind they act on the
         * new item.
         */
        public ChatItem chatItem;
        public int position;

        public BaseViewHolder ( View itemView, ChatItem chatItem, int position ) {
            this.itemView = itemView;
            this.chatItem = chatItem;
            this.position = position;
            initView();
            initDataAndListener();
        }

        /**
         * Item and position are set before rebinding so initDataAndListener reads the new values.
         */
        public void resetDataAndListener ( ChatItem chatItem, int position ) {
            this.chatItem = chatItem;
            this.position = position;
            initDataAndListener();
        }

        public abstract void initView ();

        public abstract void initDataAndListener ();
    }


    /**
     * Must be set before any image selection or cancelSelect, since those call the callback
     * without a null check.
     */
    public void setSelectCallback ( SelectCallback callback ) {
        this.callback = callback;
    }

    /**
     * Selected images keyed by message id with the image URL as value; a key appears once, so the
     * limit of 9 counts distinct messages.
     */
    private HashMap< String, String > selectedImage = new HashMap<>( 16 );

    /**
     * Leaves selection mode and empties the map, then notifies; rows hide their boxes and covers
     * on their next bind.
     */
    public void cancelSelect () {
        selectState = false;
        selectedImage.clear();
        callback.onCancel();
    }

    /**
     * Returns the map itself, so the caller sees later changes and any edit it makes changes the
     * selection.
     */
    public HashMap< String, String > getSelectImageUrlList () {
        return selectedImage;
    }

    /**
     * Holds whichever constant the last save menu pick set; before any pick it is 0, which equals
     * SAVE_TO_PHONE.
     */
    public int getSaveType () {
        return this.saveType;
    }

    /**
     * For images, resets the selection to just the long-pressed image so it starts as one of the
     * nine; position 0 enters selection to save to the record, position 1 to save to the phone,
     * each calling onSelect.
     */
    private void showSaveMenu ( int type ) {
        if ( type == SELECT_TYPE_IMAGE ) {
            selectedImage.clear();
            selectedImage.put( selectItem.getMessageId(), selectItem.getImage() );
            DialogUtil.showMenuDialog( weakContext.get(), R.array.chat_save_operations, ( dialog, itemView, position, text ) -> {
                switch ( position ) {
                    case 0:
                        selectState = true;
                        saveType = SAVE_TO_MEDICAL;
                        callback.onSelect();
                        break;
                    case 1:
                        selectState = true;
                        saveType = SAVE_TO_PHONE;
                        callback.onSelect();
                        break;
                }
            } );
        } else if ( type == SELECT_TYPE_TXT ) {
            // For text, the menu's first option copies the remembered item's text; other positions
            // do nothing.
            DialogUtil.showMenuDialog( weakContext.get(), R.array.chat_copy_operations, ( dialog, itemView, position, text ) -> {
                switch ( position ) {
                    case 0:
                        copy( selectItem.getText() );
                        break;
                }
            } );
        }
    }

    /**
     * Puts the text on the system clipboard through android.text.ClipboardManager and confirms
     * with a toast.
     */
    private void copy ( String content ) {
        ClipboardManager cmb = ( ClipboardManager ) weakContext.get().getSystemService( Context.CLIPBOARD_SERVICE );
        cmb.setText( content );
        ToastWrapper.showText( R.string.copy_success );
    }

    /**
     * Opens the URL in the web view activity; chatText is not passed on.
     */
    private void openWebView ( Context context, String url, String chatText ) {
        MedclipsWebViewActivity.start( context, url);
    }

    private SelectCallback callback;
    /**
     * True while images are being picked; guards the link, audio and long-press handlers and shows
     * checkboxes on bind.
     */
    private boolean selectState;
    /**
     * Set by each long press before showSaveMenu reads it.
     */
    private ChatItem selectItem;
    /**
     * Set only from the image save menu.
     */
    private int saveType;

    /**
     * Implemented by the owner to reflect playback: whether audio plays, which mode is active, and
     * a tip when the mode changes while idle.
     */
    public interface onVoiceStatusListener {

        void onPlayStatusChange ( boolean isPlaying );

        void onPlayModeChange ( boolean normalMode );

        void showTip ();
    }

    /**
     * Maximum number of images in one selection, checked before each add.
     */
    public static final int SELECT_LIMIT = 9;

    /**
     * Stored in saveType when the save menu's second option is picked.
     */
    public static final int SAVE_TO_PHONE = 0;

    /**
     * Stored in saveType when the save menu's first option is picked.
     */
    public static final int SAVE_TO_MEDICAL = 1;

    /**
     * Kinds of long-press menu passed to showSaveMenu.
     */
    public static final int SELECT_TYPE_TXT = 2;
    public static final int SELECT_TYPE_IMAGE = 3;

    /**
     * Owner hooks: onSelect when selection mode starts, onCancel when cancelSelect ends it,
     * onCheck after each image is added or removed.
     */
    interface SelectCallback {

        void onSelect ();

        void onCancel ();

        void onCheck ();
    }
}
