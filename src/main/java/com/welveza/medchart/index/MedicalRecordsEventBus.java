/*
 * Process-wide event channel for the medical record list. Each static notify method wraps its
 * arguments in an event object and sends it through one serialized PublishSubject. That subject
 * belongs to a singleton created when the holder class first loads. Listeners get a typed stream
 * of events from eventsOfType. Events sent before a listener subscribes are never delivered to it.
 * The overloads without isSort pass false.
 */
package com.welveza.medchart.index;

import com.drarorel.dossier.model.MedicalRecord;
import com.welveza.ad.model.BannerInfo;
import com.welveza.medchart.index.events.BannerClicked;
import com.welveza.medchart.index.events.DeleteDefaultTag;
import com.welveza.medchart.index.events.InsertNewRecord;
import com.welveza.medchart.index.events.ProgressUpdate;
import com.welveza.medchart.index.events.RecordCreated;
import com.welveza.medchart.index.events.RecordCreatedFlush;
import com.welveza.medchart.index.events.RecordDeleted;
import com.welveza.medchart.index.events.RecordLoadMore;
import com.welveza.medchart.index.events.RecordSorterChanged;
import com.welveza.medchart.index.events.RecordUpdated;
import com.welveza.medchart.index.events.ShowDefaultData;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;

public class MedicalRecordsEventBus {

    /**
     * A PublishSubject does not replay: subscribers see only events sent after they subscribe.
     * Serialized, so onNext calls from different threads do not overlap.
     */
    private final Subject<Object, Object> bus = PublishSubject.create().toSerialized();

    /**
     * The only instance is the one created in SingletonHolder.
     */
    private MedicalRecordsEventBus() {
    }

    public static void notifyRecordUpdated(String recordUid, boolean isSort) {
        send(new RecordUpdated(recordUid, isSort));
    }

    public static void notifyRecordUpdated(String recordUid) {
        notifyRecordUpdated(recordUid, false);
    }

    /**
     * Carries only the uid. The overload taking a MedicalRecord sends the whole record as an
     * InsertNewRecord event instead.
     */
    public static void notifyRecordCreated(String recordUid, boolean isSort) {

        send(new RecordCreated(recordUid, isSort));
    }

    //新建一个病例，插入到主页病例列表情况
    public static void notifyRecordCreated(MedicalRecord medicalRecord) {

        send(new InsertNewRecord(medicalRecord));
    }

    public static void notifyRecordCreatedFlush(String recordUid) {
        send(new RecordCreatedFlush(recordUid));
    }

    public static void notifyRecordDeleted(String recordUid, boolean isSort) {
        send(new RecordDeleted(recordUid, isSort));
    }

    public static void notifyRecordDeleted(String recordUid) {
        notifyRecordDeleted(recordUid, false);
    }

    public static void notifySorterChanged(QueryParams queryParams) {
        send(new RecordSorterChanged(queryParams));
    }

    public static void notifyRecordLoadMore(QueryParams queryParams) {
        send(new RecordLoadMore(queryParams));
    }

    /**
     * Banner 点击事件
     */
    public static void notifyBannerClicked(int position, BannerInfo bannerInfo) {
        send(new BannerClicked(position, bannerInfo));
    }

    public static void notifyRecordSyncProgress(int finished, int total) {
        send(new ProgressUpdate(finished, total));
    }

    //显示默认列表
    public static void notifyRecordShowDefault() {
        send(new ShowDefaultData());
    }

    //删除默认 tag
    public static void notifyDeleteDefaultTag() {
        send(new DeleteDefaultTag());
    }

    public static void send(Object message) {
        // Subscribers are called on the sending thread, inside this call, unless another event is
        // being delivered: its thread then delivers this one after it.
        SingletonHolder.instance.bus.onNext(message);
    }

    public static <E> Observable<E> eventsOfType(Class<E> eventClass) {
        // ofType passes events that are instances of the class, subclasses included, cast to it.
        // onBackpressureBuffer keeps events a slow subscriber has not yet requested, with no size
        // limit.
        return SingletonHolder.instance.bus
                .ofType(eventClass)
                .onBackpressureBuffer();
    }

    /**
     * The holder class loads on the first send or eventsOfType call, and that is when the instance
     * is built.
     */
    private static class SingletonHolder {

        public static MedicalRecordsEventBus instance = new MedicalRecordsEventBus();
    }
}
