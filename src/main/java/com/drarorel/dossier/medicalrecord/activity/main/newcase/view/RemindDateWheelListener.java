/*
 * Wheel-change listener that carries two lists and two wheels captured from a RemindDateView.
 */
package com.drarorel.dossier.medicalrecord.activity.main.newcase.view;

import com.drarorel.dossier.views.timeview.OnWheelChangedListener;
import com.drarorel.dossier.views.timeview.WheelView;

import java.util.List;

public final class RemindDateWheelListener implements OnWheelChangedListener {

    public final RemindDateView remindDateView;
    public final List firstList;
    public final WheelView firstWheel;
    public final WheelView secondWheel;
    public final List secondList;

    public RemindDateWheelListener(RemindDateView remindDateView, List list, WheelView wheelView, WheelView wheelView2, List list2) {
        this.remindDateView = remindDateView;
        this.firstList = list;
        this.firstWheel = wheelView;
        this.secondWheel = wheelView2;
        this.secondList = list2;
    }

    @Override
    public final void onChanged(int i) {
        this.remindDateView._lambda$showView$0$RemindDateView(this.firstList, this.firstWheel, this.secondWheel, this.secondList, i);
    }
}
