/*
 * Sits between PatientsView and a data source. It loads the patient list from cache and from the
 * network, runs each list through PatientListDataOperator and transformMessage, and passes the
 * result to the view with the schedulers set by RxUtils.applySchedulers. The first successful
 * network load caches the list and subscribes to PatientsEventBus streams for no-record counts,
 * cache writes and reload requests. Persistent-connection messages from EventBus set
 * updateNoReadMsgPatientId, which the next load hands to PatientListDataOperator. Every
 * subscription goes into one CompositeSubscription, which is released in onDestroy together with
 * the EventBus registration made in the constructor.
 */
package com.welveza.followup.conversationlist;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.drarorel.dossier.R;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.followup.FollowupAddPatientActivity;
import com.drarorel.dossier.followup.db.FollowupDao;
import com.drarorel.dossier.followup.domain.FollowupChatMessageResult;
import com.drarorel.dossier.followup.domain.FollowupPatient;
import com.drarorel.dossier.followup.manage.FollowupGroupNotificationHistoryActivity;
import com.drarorel.dossier.followup.solution.solutionJsonResult.FollowupSolution;
import com.drarorel.dossier.http.MedChartHttpClient;
import com.drarorel.dossier.http.MedChartHttpResponseOperator;
import com.drarorel.dossier.medicalrecord.activity.main.UserGuidanceView;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.model.EventBusMessage.EventMessage;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.webview.XSLWebViewActivity;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.followup.conversationlist.events.CachePatients;
import com.welveza.followup.conversationlist.events.LoadNetPatientsEvent;
import com.welveza.followup.conversationlist.events.NoMedPatientsCount;
import com.welveza.followup.conversationlist.events.PatientsEventBus;
import com.welveza.followup.conversationlist.model.PatientListDataOperator;
import com.welveza.utils.EmptyErrorHandler;
import com.welveza.utils.RxUtils;
import com.welveza.utils.UserGuidanceHelper;
import com.welveza.utils.statistics.MedChartDataAnalyzer;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class PatientsPresenter {
    /**
     * Once unsubscribed in onDestroy, an RxJava CompositeSubscription unsubscribes anything added
     * afterwards at once, so later loads have no effect.
     */
    private CompositeSubscription compositeSubscription = new CompositeSubscription();
    private PatientsContract.PatientsView view;
    private PatientsContract.PatientsDataSource dataSource;
    private Activity activity;
    /**
     * Length in seconds of the throttleLast window for CachePatients events.
     */
    private int cacheDebounceThrottle = 2;//2 second
    /**
     * Makes caching and registerEventBus happen on the first successful network load only, so
     * later refreshes do not subscribe to the event streams again.
     */
    private boolean fetchFirstTime = true;
    /**
     * Null until a connection message sets it; read each time a load builds its
     * PatientListDataOperator.
     */
    private String updateNoReadMsgPatientId;

    public PatientsPresenter(PatientsContract.PatientsDataSource dataSource,
                             PatientsContract.PatientsView view, Activity activity) {
        this.dataSource = dataSource;
        this.view = view;
        this.activity = activity;
        // greenrobot EventBus finds the onEventMainThread method below and calls it on the main
        // thread.
        EventBus.getDefault().register(this);
    }

    public void loadNetData() {
        // When offline, no request is made: the user sees a toast and the spinner is stopped.
        if (NetworkUtils.noNetworkConnection()) {
            view.showToast(XSLApplicationLike.getInstance().getString(R.string.tipinfo_network_notfound));
            view.stopSwipeRefresh();
            return;
        }
        // throttleFirst passes the first list and drops any that follow within 2 seconds. Each
        // patient's message is transformed before the result is handed to the view.
        compositeSubscription.add(dataSource.getPatientsByNetWork()
                .throttleFirst(2, TimeUnit.SECONDS)
                .lift(new PatientListDataOperator(updateNoReadMsgPatientId))
                .map(followupPatients -> {
                    for (FollowupPatient followupPatient : followupPatients) {
                        followupPatient.transformMessage();
                    }
                    return followupPatients;
                })
                .compose(RxUtils.applySchedulers())
                .subscribe(patients -> {
                    // An empty result clears the patient id so it is not passed to the next load.
                    if (patients.isEmpty()) {
                        updateNoReadMsgPatientId = StringUtils.EMPTY_STRING;
                    }
                    if (fetchFirstTime) {
                        // Caching comes before registerEventBus, so the first list is stored
                        // before any CachePatients event can write over it.
                        dataSource.cachePatients(patients);
                        registerEventBus();
                        fetchFirstTime = false;
                    }
                    view.showPatientList(patients);
                    view.stopSwipeRefresh();
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Errors only stop the spinner; the list already shown stays as it is.
                        view.stopSwipeRefresh();
                    }
                })
        );
    }

    public void loadLocalData() {
        // The cache path passes false as the operator's extra argument and swallows errors, so an
        // unreadable cache leaves the list unchanged.
        compositeSubscription.add(dataSource.getPatientsByCache()
                        .lift(new PatientListDataOperator(updateNoReadMsgPatientId, false))
                        .map(followupPatients -> {
                            for (FollowupPatient followupPatient : followupPatients) {
                                followupPatient.transformMessage();
                            }
                            return followupPatients;
                        })
                        .compose(RxUtils.applySchedulers())
                        .subscribe(patients -> {
                            view.showPatientList(patients);
                        }, EmptyErrorHandler.getEmptyErrorHandler())
        );
    }

    public void onResume() {
        view.getVisibility();
    }

    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        compositeSubscription.unsubscribe();
    }

    public void goSearch() {
        // A logged-out user gets the login dialog. A failed status check returns without starting
        // anything from here.
        if (!UserSystemUtil.hasUserLogin()) {
            UserSystemUtil.showLoginDialog(activity);
            return;
        }
        if (!UserSystemUtil.checkUserStatus(activity)) {
            return;
        }
        FollowupAddPatientActivity.go(activity);
        MedChartDataAnalyzer.trackPageView("添加患者页");
    }

    public void massMessage() {
        // Only login is checked here, without the status check that goSearch makes.
        if (!UserSystemUtil.hasUserLogin()) {
            UserSystemUtil.showLoginDialog(activity);
            return;
        }
        FollowupGroupNotificationHistoryActivity.go(activity);
        MedChartDataAnalyzer.trackClick("随访患者列表页", "群发通知");
    }

    public Action1<NoMedPatientsCount> handleNoMedPatients() {
        return noMedPatientsCount -> {
            // A positive count shows the banner with that number; zero or below hides it.
            if (noMedPatientsCount.getCount() > 0) {
                view.showNoMedPatientLayout(noMedPatientsCount);
            } else {
                view.hideNoMedPatientLayout();
            }
        };
    }

    public void getFollowupSolutions() {
        // Solutions are fetched only for a logged-in user.
        if (!UserSystemUtil.hasUserLogin()) {
            return;
        }
        // The request runs on the io scheduler and the operator unwraps the response. The
        // solutions then replace the local copy, the result is ignored and errors are swallowed.
        Subscription subscription = MedChartHttpClient.getServiceInstance().getFollowupSolutions()
                .subscribeOn(Schedulers.io())
                .lift(new MedChartHttpResponseOperator<List<FollowupSolution>>())
                .flatMap(followupSolutions -> updateLocalSolutions(followupSolutions))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {

                }, EmptyErrorHandler.getEmptyErrorHandler());
        compositeSubscription.add(subscription);
    }

    private Observable<List<FollowupSolution>> updateLocalSolutions(List<FollowupSolution> followupSolutions) {
        return Observable.create(subscriber -> {
            // Clearing before inserting makes the stored solutions exactly the fetched list. This
            // runs on the thread that emits inside flatMap, not on the main thread.
            FollowupDao.getInstance().clearFollowupSolutions();
            FollowupDao.getInstance().insertFollowupSolutions(followupSolutions);
            subscriber.onNext(followupSolutions);
            subscriber.onCompleted();
        });
    }

    public void registerEventBus() {
        // No-record counts are shown or hidden through handleNoMedPatients.
        compositeSubscription.add(PatientsEventBus.eventsOfType(NoMedPatientsCount.class)
            .compose(RxUtils.applySchedulers())
            .subscribe(handleNoMedPatients(), EmptyErrorHandler.getEmptyErrorHandler()));
        // Only the latest CachePatients in each 2-second window is written; e.g. three events
        // within 2 seconds lead to one write of the last list.
        compositeSubscription.add(PatientsEventBus.eventsOfType(CachePatients.class)
            .compose(RxUtils.applySchedulers())
            .throttleLast(cacheDebounceThrottle, TimeUnit.SECONDS)
            .subscribe(cachePatients -> dataSource.cachePatients(cachePatients.getPatients()), EmptyErrorHandler.getEmptyErrorHandler()));
        // Reload requests are limited to the last one in each 4-second window. On an error the
        // spinner is stopped and any loading dialog is dismissed.
        compositeSubscription.add(PatientsEventBus.eventsOfType(LoadNetPatientsEvent.class)
                .throttleLast(4, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
            .subscribe((loadPatients) -> {
                loadNetData();
            }, throwable -> {
                view.stopSwipeRefresh();
                throwable.printStackTrace();
                ProgressDialogWrapper.dismissLoading();
            }));
    }

    public void showGuidance() {
        // The guide shows only until the user has marked it done.
        if (UserGuidanceHelper.neverByUser("ShowFollowupTab")) {
            Map<String, Object> properties = new HashMap<>();
            properties.put("page", "浮层引导页");
            properties.put("item_type", "随访患者列表页");
            MedChartDataAnalyzer.trackPageView(properties);

            UserGuidanceView userGuidanceView = new UserGuidanceView();
            // Expects the host activity to contain a RelativeLayout with the main_root id to hold
            // the overlay.
            RelativeLayout relativeLayout = (RelativeLayout) activity.findViewById(R.id.main_root);
            View followupGuideView = userGuidanceView.showUserGuide(relativeLayout, R.layout.followup_tag_search_guide_page);
            // A tap anywhere on the overlay hides it and marks it done, so it does not appear
            // again.
            followupGuideView.setOnClickListener(v -> {
                userGuidanceView.hideUserGuide();
                UserGuidanceHelper.markAsDoneByUser("ShowFollowupTab");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
            // A tap on the guide content also records a click and opens a fixed web page with the
            // menu, close and share buttons hidden.
            followupGuideView.findViewById(R.id.followup_guide_page_content)
                    .setOnClickListener(v -> {
                        Map<String, Object> clickProperties = new HashMap<>();
                        clickProperties.put("page", "浮层引导页");
                        clickProperties.put("item_type", "随访患者列表页");
                        clickProperties.put("description", "点击引导");
                        MedChartDataAnalyzer.trackClick(clickProperties);
                        userGuidanceView.hideUserGuide();
                        UserGuidanceHelper.markAsDoneByUser("ShowFollowupTab");
                        XSLWebViewActivity.WebViewOptions options = new XSLWebViewActivity.Builder()
                                .setURL("https://shortlink.example/p/P3gzP")
                                .shouldAddSessionKey(false)
                                .shouldShowMenu(false)
                                .shouldShowCloseButton(false)
                                .shouldShowProgressBar(true)
                                .shouldShowShareButton(false)
                                .build();
                        XSLWebViewActivity.go(activity, XSLWebViewActivity.class, options);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    });
        }
    }

    // Event type codes of the persistent followup connection
    public void onEventMainThread(EventMessage.FollowupPersistentConnectionEventMessage message){
        // Codes 52 and 53 store the value as the patient id when it is a non-blank string, or else
        // clear it. Code 55 clears the id for a chat result or null, stores any String, leaves
        // other types alone, and reloads from cache. Codes 56 and 57 clear the id and reload from
        // the network.
        switch (message.getType()) {
            case 52:
                // The value is cast to String, so these codes expect a String payload.
                updateNoReadMsgPatientId = StringUtils.isNotBlank((String) message.getValue()) ? (String) message.getValue() : StringUtils.EMPTY_STRING;
                break;
            case 53:
                if (StringUtils.isNotBlank((String)message.getValue())) {
                    updateNoReadMsgPatientId = (String)message.getValue();
                } else {
                    updateNoReadMsgPatientId = StringUtils.EMPTY_STRING;
                }
                break;
            case 55:
                if (message.getValue() instanceof FollowupChatMessageResult) {
                    updateNoReadMsgPatientId = StringUtils.EMPTY_STRING;
                } else if(message.getValue() == null) {
                    updateNoReadMsgPatientId = StringUtils.EMPTY_STRING;
                } else if (message.getValue() instanceof String) {
                    updateNoReadMsgPatientId = (String) message.getValue();
                }
                loadLocalData();
                break;
            case 56:
            case 57:
                updateNoReadMsgPatientId = StringUtils.EMPTY_STRING;
                loadNetData();
                break;
            default:
                break;
        }
    }
}
