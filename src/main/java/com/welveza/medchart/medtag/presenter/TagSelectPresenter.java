/*
 * Links a TagSelectView to Datasource. initAllTag loads the tags on the calling thread, counts
 * records per tag on the io scheduler, and hands both to the view on the main thread. Select and
 * unselect are passed straight to the view.
 */
package com.welveza.medchart.medtag.presenter;

import com.drarorel.dossier.model.MedicalRecord_Group;
import com.welveza.medchart.medtag.model.Datasource;
import com.welveza.medchart.medtag.view.TagSelectView;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TagSelectPresenter {

    private TagSelectView tagSelectView;

    public TagSelectPresenter(TagSelectView tagSelectView) {
        this.tagSelectView = tagSelectView;
    }

    public void initAllTag() {
        // Tags are read synchronously, and the same list goes to both the count query and the
        // view, so they stay consistent.
        ArrayList<MedicalRecord_Group> allTags = Datasource.getAllTags();
        Datasource.getMedCountsOfTags(allTags)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        tagCountMap -> tagSelectView.initViewByTag(allTags, tagCountMap),
                        error -> {
                        }
                );
    }

    public void selectTag(MedicalRecord_Group mg) {
        tagSelectView.selectTag(mg);
    }

    public void unSelectTag(MedicalRecord_Group mg) {
        tagSelectView.unSelectTag(mg);
    }
}
