/*
 * Process-wide event bus: static send methods push objects into one PublishSubject, and
 * subscribers select events by class through eventsOfType. A PublishSubject does not replay, so a
 * subscriber receives only events sent after it subscribes.
 */
package com.welveza.followup.conversationlist.events;

import com.drarorel.dossier.followup.domain.FollowupPatient;

import java.util.List;

import rx.Observable;
import rx.subjects.PublishSubject;

public class PatientsEventBus {

    private final PublishSubject<Object> bus = PublishSubject.create();

    private PatientsEventBus() {

    }


    /**
     * The holder class creates the instance on first use, and class initialization makes that
     * creation thread-safe.
     */
    private static class SingletonHolder {
        public static PatientsEventBus instance = new PatientsEventBus();
    }

    public static void notifyNoMedPatientsExists(int count) {
        send(new NoMedPatientsCount(count));
    }

    public static void notifyCachePatients(List<FollowupPatient> patients) {
        send(new CachePatients(patients));
    }

    public static void send(Object event) {
        SingletonHolder.instance.bus.onNext(event);
    }

    /**
     * onBackpressureBuffer queues events when a subscriber falls behind the senders.
     */
    public static <E> Observable<E> eventsOfType(Class<E> eventType) {
        return SingletonHolder.instance.bus
                .ofType(eventType)
                .onBackpressureBuffer();
    }
}
