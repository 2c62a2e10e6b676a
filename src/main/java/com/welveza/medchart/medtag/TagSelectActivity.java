/*
 * Runs a screen where the user picks medical-record tags from a pool, sees how many records match
 * the selection, and opens a result screen for that selection, for all records, or for untagged
 * records. On every resume the presenter's initAllTag is called, and the initViewByTag callback
 * rebuilds both FlowLayouts, restoring earlier picks from idList. Tag taps go to the presenter,
 * while selectTag and unSelectTag move the single TextView kept for each tag between the pool and
 * the selected row. Each change starts a count query on a copy of the selection and cancels the
 * previous one. Its result sets medicalRecordCountByTags, the count label and the save button
 * colour, and that count also gates what the save button does.
 */
package com.welveza.medchart.medtag;

import android.animation.LayoutTransition;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.medicalrecord.activity.main.ManageTagActivity;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.MedicalRecord_Group;
import com.drarorel.dossier.util.Util;
import com.drarorel.dossier.views.FlowLayout;
import com.welveza.medchart.medtag.presenter.TagSelectPresenter;
import com.welveza.medchart.medtag.view.TagSelectView;
import com.welveza.utils.RxUtils;
import com.welveza.utils.statistics.MedChartDataAnalyzer;

import java.util.ArrayList;
import java.util.HashMap;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;

public class TagSelectActivity extends BaseActivity implements TagSelectView, View.OnClickListener {

    /**
     * These bound fields are package-private rather than private because
     * TagSelectActivity_ViewBinding, in the same package, assigns them directly. They are null
     * before onCreate binds them and again after onDestroy unbinds them.
     */
    @BindView(R.id.tag_tip)
    TextView tagTip;
    @BindView(R.id.no_tag)
    TextView noTag;
    @BindView(R.id.empty_view)
    RelativeLayout emptyView;
    @BindView(R.id.custom_tag)
    TextView customTag;
    @BindView(R.id.loading_tag)
    ProgressBar loadingTag;
    @BindView(R.id.progress_bar_text)
    TextView progressBarText;
    @BindView(R.id.tag_list_all_tag_layout)
    LinearLayout tagListAllTagLayout;
    @BindView(R.id.tag_list_current_tags)
    FlowLayout tagListCurrentTags;
    @BindView(R.id.tag_list_all_tags)
    FlowLayout tagListAllTags;

    @BindView(R.id.edit_save)
    Button editSave;
    @BindView(R.id.md_num)
    TextView medicalRecordNum;
    @BindView(R.id.all_records)
    TextView allRecords;

    @BindView(com.obleren.R.id.back_title_back)
    LinearLayout backTitleBack;

    /**
     * Match count for the current selection, as last stored by a count query callback. The save
     * button colour and the save guard both read it.
     */
    private int medicalRecordCountByTags;
    /**
     * Both counts are read from the map given to initViewByTag. The untagged and all-records
     * entries refuse to open their result screen while the matching count is zero.
     */
    private int unRelatedRecordCount;
    private int allRecordCount;
    /**
     * Holds the tag list from the latest initViewByTag call. Its order decides where an unselected
     * tag is put back into the pool.
     */
    private ArrayList<MedicalRecord_Group> allTagList;
    /**
     * Holds the tags in the selected row, in the order they were picked. idList keeps their uids
     * in the same order and is not cleared on rebuild, so picks carry over a resume.
     */
    private ArrayList<MedicalRecord_Group> selectedTagList = new ArrayList<>();
    /**
     * Keeps one TextView per tag, keyed by group name. selectTag and unSelectTag look up the same
     * view object here and move it between the two FlowLayouts instead of building a new one.
     */
    private HashMap<String, TextView> tagViews = new HashMap<>();

    private Unbinder unbinder;
    /**
     * Holds the latest count query. cancelCountQuery unsubscribes it before a new one starts, so
     * an older, slower result cannot overwrite a newer count.
     */
    private Subscription countSubscription;
    private ArrayList<String> idList = new ArrayList<>();

    TagSelectPresenter tagSelectPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_select);
        unbinder = ButterKnife.bind(this);
        initView();
        tagSelectPresenter = new TagSelectPresenter(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // initAllTag runs on every resume, not only once after onCreate, and that includes
        // returning from the tag-management screen this activity opens.
        tagSelectPresenter.initAllTag();
    }

    private void initView() {
        initTitleBar();
        editSave.setOnClickListener(this);

        // LayoutTransition exists from API 11. The appear and disappear animators are nulled, so a
        // moved tag shows or vanishes at once while its neighbours slide over 100 ms with the
        // default change animators.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            LayoutTransition mTransitioner = new LayoutTransition();
            mTransitioner.setDuration(100);
            mTransitioner.setAnimator(LayoutTransition.CHANGE_APPEARING, mTransitioner.getAnimator(LayoutTransition.CHANGE_APPEARING));
            mTransitioner.setAnimator(LayoutTransition.DISAPPEARING, null);
            mTransitioner.setAnimator(LayoutTransition.APPEARING, null);
            mTransitioner.setAnimator(LayoutTransition.CHANGE_DISAPPEARING, mTransitioner.getAnimator(LayoutTransition.CHANGE_DISAPPEARING));
            tagListCurrentTags.setLayoutTransition(mTransitioner);
        }

        noTag.setOnClickListener(this);
        allRecords.setOnClickListener(this);
    }

    private void initTitleBar() {
        backTitleBack.setOnClickListener(this);
        TextView title = (TextView) findViewById(com.obleren.R.id.back_title_title);
        title.setText(getString(R.string.common_tag));
        TextView rightText = (TextView) findViewById(com.obleren.R.id.back_title_right_text);
        rightText.setText(getString(R.string.manage_tag));
        rightText.setOnClickListener(this);
    }

    @Override
    public void initViewByTag(ArrayList<MedicalRecord_Group> allTagList, HashMap<String, Integer> allTagRecordCountMap) {
        this.allTagList = allTagList;
        // Each get is unboxed to int, so the map must hold both fixed keys and a count for every
        // tag uid.
        unRelatedRecordCount = allTagRecordCountMap.get("未贴标签的病历");
        allRecordCount = allTagRecordCountMap.get("全部病历");
        tagListAllTags.removeAllViews();
        tagListCurrentTags.removeAllViews();
        selectedTagList.clear();
        // A tag goes back into the selected row only if its uid was picked before and it still has
        // records. Every other tag goes to the pool.
        for (MedicalRecord_Group group : this.allTagList) {
            String uid = group.getUid();
            TextView tagView = getTagTextViewWithStyle(group, allTagRecordCountMap.get(uid));
            tagViews.put(group.getGroupname(), tagView);
            if (idList.indexOf(uid) >= 0 && allTagRecordCountMap.get(uid) > 0) {
                selectedTagList.add(group);
                tagListCurrentTags.addView(setSelectedStyle(tagView, true));
            } else {
                tagListAllTags.addView(setSelectedStyle(tagView, false));
            }
        }
        setView();
        // Drops uids that were not restored. For example, if idList holds a, b and c and b now has
        // 0 records, the selected row gets a and c and idList is rebuilt as a, c.
        if (idList.size() > selectedTagList.size()) {
            idList.clear();
            for (MedicalRecord_Group group : selectedTagList) {
                idList.add(group.getUid());
            }
        }
        allRecords.setText(getString(R.string.common_all_medical_records) + " " + allRecordCount);
        noTag.setText(getString(R.string.med_without_tags) + " " + unRelatedRecordCount);
        medicalRecordNum.setVisibility(selectedTagList.isEmpty() ? View.GONE : View.VISIBLE);
        loadingTag.setVisibility(View.GONE);
        progressBarText.setVisibility(View.GONE);
        // This result updates the label, medicalRecordCountByTags and the save colour that
        // setView above set from the earlier value.
        ArrayList<MedicalRecord_Group> tags = new ArrayList<>(selectedTagList);
        cancelCountQuery();
        countSubscription = Observable.create((Observable.OnSubscribe<Integer>) subscriber -> {
            int count = MedicalRecordDao.getInstance().getMedicalRecordCountByTags(tags);
            if (!subscriber.isUnsubscribed()) {
                subscriber.onNext(count);
                subscriber.onCompleted();
            }
        }).compose(RxUtils.applySchedulers())
                .subscribe(count -> {
                    // Zero is forced for an empty selection because this query, unlike the ones in
                    // selectTag and unSelectTag, calls the DAO even with an empty list.
                    if (selectedTagList.isEmpty()) {
                        count = 0;
                    }
                    medicalRecordCountByTags = count;
                    medicalRecordNum.setText(getString(R.string.select_mr_num, count));
                    editSave.setBackgroundColor(selectedTagList.size() == 0 || medicalRecordCountByTags == 0 ? getResources().getColor(R.color.blur) : getResources().getColor(R.color.common_select_blue));
                });
    }

    /**
     * The empty view shows only when there are no tags at all. The save colour set here uses the
     * stored count until the query started in initViewByTag reports back.
     */
    private void setView() {
        if (allTagList.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            customTag.setVisibility(View.GONE);
            tagListAllTagLayout.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            customTag.setVisibility(View.VISIBLE);
            tagListAllTagLayout.setVisibility(View.VISIBLE);
        }
        editSave.setBackgroundColor(selectedTagList.size() == 0 || medicalRecordCountByTags == 0 ? getResources().getColor(R.color.blur) : getResources().getColor(R.color.common_select_blue));
    }

    /**
     * 设置点击前后标签样式
     */
    private TextView setSelectedStyle(TextView tagView, boolean isUsing) {
        // getColor(int, Theme) exists only from API 23, so older versions use the one-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tagView.setTextColor(isUsing
                    ? getResources().getColor(com.obleren.R.color.white, null)
                    : getResources().getColor(com.obleren.R.color.top_bar_text, null));
        } else {
            tagView.setTextColor(isUsing
                    ? getResources().getColor(com.obleren.R.color.white)
                    : getResources().getColor(com.obleren.R.color.top_bar_text));
        }
        tagView.setBackgroundResource(isUsing ? R.drawable.tag_bg_bluestroke : R.drawable.tag_bg_blackstroke );
        // Detaching is needed because addView throws when the child already has a parent, and
        // callers add the returned view to the other FlowLayout next.
        if (null != tagView.getParent()) {
            ((ViewGroup)tagView.getParent()).removeView(tagView);
        }
        return tagView;
    }

    @Override
    public void selectTag(MedicalRecord_Group tag) {
        // A further tag is refused while a non-empty selection has a stored count of zero. The
        // first tag is always accepted, since the selection is then empty.
        if (medicalRecordCountByTags == 0 && selectedTagList.size() > 0) {
            ToastWrapper.showText(getString(R.string.forbidden_add_tag));
        } else {
            tagTip.setText(getString(R.string.select_already));
            selectedTagList.add(tag);
            idList.add(tag.getUid());
            TextView cancelTagView = tagViews.get(tag.getGroupname());
            // Restyling here also detaches the view from the pool, because cancelTagView and
            // selectTagView are the same object from tagViews.
            TextView cancelTag = setSelectedStyle(cancelTagView, false);
            if (tagListAllTags.indexOfChild(cancelTag) >= 0) {
                tagListAllTags.removeView(cancelTag);
            }

            TextView selectTagView = tagViews.get(tag.getGroupname());
            TextView selectTag = setSelectedStyle(selectTagView, true);
            tagListCurrentTags.addView(selectTag);
            medicalRecordNum.setVisibility(selectedTagList.isEmpty() ? View.GONE : View.VISIBLE);

            ArrayList<MedicalRecord_Group> tags = new ArrayList<>(selectedTagList);
            cancelCountQuery();
            countSubscription = Observable.create((Observable.OnSubscribe<Integer>) subscriber -> {
                // Counted on a copy of the selection. The callback stores the emitted value.
                int result = tags.size() == 0 ?
                        0 : MedicalRecordDao.getInstance().getMedicalRecordCountByTags(tags);
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(result);
                    subscriber.onCompleted();
                }
            }).compose(RxUtils.applySchedulers())
                    .subscribe(count -> {
                        medicalRecordCountByTags = count;
                        medicalRecordNum.setText(getString(R.string.select_mr_num, medicalRecordCountByTags));
                        editSave.setBackgroundColor(selectedTagList.size() == 0 || medicalRecordCountByTags == 0 ? getResources().getColor(R.color.blur) : getResources().getColor(R.color.common_select_blue));
                    });
        }
    }

    @Override
    public void unSelectTag(MedicalRecord_Group tag) {
        selectedTagList.remove(tag);
        idList.remove(tag.getUid());
        // tagTip goes back to the hint text only once the last selected uid is gone.
        if (idList.isEmpty()) {
            tagTip.setText(getString(R.string.select_tag_tip));
        }
        TextView cancelTagView = tagViews.get(tag.getGroupname());
        TextView cancelTag = cancelTagView;
        tagListCurrentTags.removeView(cancelTag);
        // Puts the tag back at its index in allTagList, capped at the pool size. For example,
        // index 6 with 4 views in the pool gives position 4, the end. An index of -1, for a tag
        // missing from allTagList, also passes and addView appends it.
        int tagCount = tagListAllTags.getChildCount();
        int postion = allTagList.indexOf(tag);
        tagListAllTags.addView(setSelectedStyle(cancelTagView, false), postion <= tagCount ? postion : tagCount);

        medicalRecordNum.setVisibility(selectedTagList.isEmpty() ? View.GONE : View.VISIBLE);

        final ArrayList<MedicalRecord_Group> tags = new ArrayList<>(selectedTagList);
        cancelCountQuery();
        countSubscription = Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                int result = tags.isEmpty() ?
                        0 : MedicalRecordDao.getInstance().getMedicalRecordCountByTags(tags);
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(result);
                    subscriber.onCompleted();
                }
            }
        }).compose(RxUtils.applySchedulers())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer count) {
                        medicalRecordCountByTags = count;
                        medicalRecordNum.setText(getString(R.string.select_mr_num, medicalRecordCountByTags));
                        editSave.setBackgroundColor(selectedTagList.isEmpty() || medicalRecordCountByTags == 0 ? getResources().getColor(R.color.blur) : getResources().getColor(R.color.common_select_blue));
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.obleren.R.id.back_title_back:
                finish();
                break;
            case com.obleren.R.id.back_title_right_text:
                MedChartDataAnalyzer.trackClick("标签页","管理标签");
                Intent manageTagIntent = new Intent(this, ManageTagActivity.class);
                startActivity(manageTagIntent);
                break;
            case R.id.edit_save:
                // Save opens results only for a non-empty selection whose last reported count is
                // above zero.
                if (selectedTagList.size() == 0 || medicalRecordCountByTags == 0) {
                    ToastWrapper.showText(getString(R.string.select_tag_tips));
                    break;
                }
                // Names are joined with a trailing separator that substring then drops, so for A
                // and B, "A、B、" becomes "A、B". The guard above keeps this string non-empty.
                String tagNames = "";
                for (MedicalRecord_Group group : selectedTagList) {
                    tagNames += group.getGroupname() + "、";
                }
                Intent intent = new Intent(TagSelectActivity.this, MedicalRecordQueryResultActivity.class);
                intent.putStringArrayListExtra(MedicalRecordQueryResultActivity.TAG_ID_SELECT, idList);
                intent.putExtra(MedicalRecordQueryResultActivity.TAG_NAME_SELECT, tagNames.substring(0, tagNames.length() - 1));
                intent.putExtra(MedicalRecordQueryResultActivity.MEDICALRECORD_COUNT, medicalRecordCountByTags);
                startActivity(intent);
                break;
            case R.id.all_records:
                String allRecordsTagname = getString(R.string.common_all_medical_records);
                if (allRecordCount == 0) {
                    ToastWrapper.showText(getString(R.string.select_tag_tips));
                    break;
                }
                Intent allRecordsIntent = new Intent(this, MedicalRecordQueryResultActivity.class);
                // All-records sends a null uid list, while the untagged entry below sends an empty
                // one. Apart from label and count, that is what tells the two requests apart.
                allRecordsIntent.putStringArrayListExtra(MedicalRecordQueryResultActivity.TAG_ID_SELECT, (ArrayList<String>) null);
                allRecordsIntent.putExtra(MedicalRecordQueryResultActivity.TAG_NAME_SELECT, allRecordsTagname);
                allRecordsIntent.putExtra(MedicalRecordQueryResultActivity.MEDICALRECORD_COUNT, allRecordCount);
                startActivity(allRecordsIntent);
                break;
            case R.id.no_tag:
                String noTagName = getString(R.string.med_without_tags);
                if (unRelatedRecordCount == 0) {
                    ToastWrapper.showText(getString(R.string.select_tag_tips));
                    break;
                }
                Intent noRelatedTagIntent = new Intent(this, MedicalRecordQueryResultActivity.class);
                noRelatedTagIntent.putStringArrayListExtra(MedicalRecordQueryResultActivity.TAG_ID_SELECT, new ArrayList<>());
                noRelatedTagIntent.putExtra(MedicalRecordQueryResultActivity.TAG_NAME_SELECT, noTagName);
                noRelatedTagIntent.putExtra(MedicalRecordQueryResultActivity.MEDICALRECORD_COUNT, unRelatedRecordCount);
                startActivity(noRelatedTagIntent);
                break;
        }
    }

    private TextView getTagTextViewWithStyle(MedicalRecord_Group tag, Integer relatedRecordCount) {
        // Gives each tag 5 dp side margins and an 8 dp top margin, converted by Util.dip2px, with
        // no bottom margin.
        int marginLeftAndRight = Util.dip2px(this, 5);
        int marginTop = Util.dip2px(this, 8);
        FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(
                FlowLayout.LayoutParams.WRAP_CONTENT,
                FlowLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.setMargins(
                marginLeftAndRight,
                marginTop,
                marginLeftAndRight,
                0
        );
        TextView tagView = new TextView(this);
        tagView.setText(tag.getGroupname() + " " + String.valueOf(relatedRecordCount));
        tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tagView.setGravity(Gravity.CENTER);
        tagView.setLayoutParams(layoutParams);
        // The listener captures relatedRecordCount, so a tag that had no records when built can
        // never be picked. Otherwise the view's current parent decides between select and
        // unselect, and both go through the presenter.
        tagView.setOnClickListener(v -> {
            if (relatedRecordCount == 0) {
                ToastWrapper.showText(getString(R.string.forbidden_add_tag));
            } else {
                if (tagListAllTags.indexOfChild(tagView) >= 0 && tagListCurrentTags.indexOfChild(tagView) < 0) {
                    tagSelectPresenter.selectTag(tag);
                    MedChartDataAnalyzer.trackClick("标签页", "选择标签",
                            "病历列表页");
                } else {
                    tagSelectPresenter.unSelectTag(tag);
                }
            }
        });
        // The new view has no parent yet, so this call only applies the selected style. Callers
        // restyle the view before adding it.
        return setSelectedStyle(tagView, true);
    }

    /**
     * Unsubscribing makes a pending OnSubscribe skip onNext if it has not emitted yet, so a
     * dropped query never reaches the UI callbacks.
     */
    private void cancelCountQuery() {
        if (countSubscription != null) {
            countSubscription.unsubscribe();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The pending query is cancelled before unbind because its callback writes to views that
        // unbind sets to null.
        cancelCountQuery();
        unbinder.unbind();
    }
}
