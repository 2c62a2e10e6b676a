/*
 * Drives the medical record list screen. It loads default tags, queries records through a shared
 * QueryParams, and pushes lists, header titles, banners and sync progress into the Viewer. Work
 * starts from lifecycle calls and from the event-bus subscriptions made in registerEventBus. Each
 * subscription is stored in subscriptions so unregisterEventBus can cancel them together.
 * QueryParams is shared mutable state: loads, reloads and load-more all read its order, tags and
 * offset, and the result handlers move the offset to match how many rows the view holds.
 */
package com.welveza.medchart.index;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.ContinuousCaptureActivity;
import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.activity.SearchRecordActivity;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.dao.MedicalRecord_ManageGroupDao;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.view.SortView;
import com.drarorel.dossier.model.LoginAccessDialog;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.model.MedicalRecord_Group;
import com.drarorel.dossier.sync.UploadService;
import com.drarorel.dossier.util.DialogUtil;
import com.drarorel.dossier.util.Global;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.webview.plus.MedclipsWebViewActivity;
import com.drarorel.dossier.xinshulinutil.LoadSysSoft;
import com.drarorel.usercenter.utils.UserStatusUtil;
import com.welveza.ad.AdService;
import com.welveza.ad.components.FloatingWindow;
import com.welveza.ad.model.BannerInfo;
import com.welveza.medchart.detail.MedicalRecordDetailActivity;
import com.welveza.medchart.index.events.BannerClicked;
import com.welveza.medchart.index.events.DeleteDefaultTag;
import com.welveza.medchart.index.events.InsertNewRecord;
import com.welveza.medchart.index.events.ProgressUpdate;
import com.welveza.medchart.index.events.RecordCreated;
import com.welveza.medchart.index.events.RecordCreatedFlush;
import com.welveza.medchart.index.events.RecordDeleted;
import com.welveza.medchart.index.events.RecordEvent;
import com.welveza.medchart.index.events.RecordLoadMore;
import com.welveza.medchart.index.events.RecordSorterChanged;
import com.welveza.medchart.index.events.RecordUpdated;
import com.welveza.medchart.index.events.ShowDefaultData;
import com.welveza.medchart.medtag.TagSelectActivity;
import com.welveza.utils.RxUtils;
import com.welveza.utils.statistics.MedChartDataAnalyzer;
import com.welveza.views.stickyheadersrecyclerview.StickyRecyclerHeadersTouchListener;
import com.pribelio.notification.bean.NotificationBean;
import com.pribelio.notification.service.NotificationServiceUtils;
import com.pribelio.notification.utils.NotificationSharedPreference;
import com.pribelio.notification.utils.PushUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import static com.welveza.medchart.index.MedicalRecordsEventBus.eventsOfType;
import static com.welveza.utils.EmptyErrorHandler.getEmptyErrorHandler;
import static com.welveza.utils.statistics.MedChartDataAnalyzerHelper.trackBannerClick;

public class MedicalRecordsPresenter {

	/**
	 * subscriptions starts empty, and QueryParams starts with its own default order and no default
	 * tags. getDefaultTags() therefore returns null until loadData or a tag event sets it.
	 */
	public MedicalRecordsPresenter(Activity activity, Viewer viewer) {
		this.activity = activity;
		this.viewer = viewer;
		subscriptions = new ArrayList<>();
		queryParams = new QueryParams();
	}

	/**
	 * Used for string resources and as the launch context for every screen this presenter opens.
	 */
	Activity activity;
	private List<Subscription> subscriptions;
	private Viewer viewer;
	/**
	 * Holds the last non-empty banner list so onResume can restart rotation without fetching
	 * again.
	 */
	private List<BannerInfo> bannerInfos;
	private QueryParams queryParams;

	/**
	 * Ignores the incoming event and counts records again for the tags held in queryParams at the
	 * moment the event arrives, so later tag changes are picked up.
	 */
	private static Func1<Object, Observable<Integer>> toCount(final QueryParams queryParams) {
		return (tag) -> MedicalRecord.countDefault(queryParams.getDefaultTags());
	}

	/**
	 * A full reload happens only when the refresh flag is set and a user is logged in. The flag is
	 * then cleared so the next resume does not reload again. The header count is refreshed on
	 * every resume.
	 */
	public void onResume() {
		if (MySharedPreferences.getHasRefreshData() && UserSystemUtil.hasUserLogin()) {
			loadData();
			MySharedPreferences.setHasRefreshData(false);
		}
		if (bannerInfos != null && !bannerInfos.isEmpty()) {
			viewer.setBannerTurning(bannerInfos);
		}
		MedicalRecord.countDefault(queryParams.getDefaultTags())
				.compose(RxUtils.applySchedulers())
				.subscribe(showTitle());
	}

	/**
	 * Banner loading runs on its own and does not wait for the record query.
	 */
	public void loadData() {
		AdService.getBannerList(XSLApplicationLike.getInstance(), 1)
				.compose(RxUtils.applySchedulers())
				.subscribe(showBanner(), getEmptyErrorHandler());

		// The offset is reset and the sort order read from preferences before querying, because
		// MedicalRecord.query reads both from queryParams.
		queryParams.setOffset(0);
		queryParams.setOrderBy(MySharedPreferences.getSort(activity));
		// Reading the default tags inside create() defers the DAO call until subscription, on the
		// scheduler set by applySchedulers. Nothing is emitted if the subscriber has already
		// unsubscribed.
		Subscription subscription = Observable.<ArrayList<MedicalRecord_Group>>create(subscriber -> {
			ArrayList<MedicalRecord_Group> tags = MedicalRecord_ManageGroupDao.getInstance().findDefaultTags();
			if (!subscriber.isUnsubscribed()) {
				subscriber.onNext(tags);
				subscriber.onCompleted();
			}
		})
				.compose(RxUtils.applySchedulers())
				.subscribe((tags) -> {
					MySharedPreferences.setHasDefaultTag(tags.size() > 0);
					// Tags must be stored before the query is built, because the query filters by
					// queryParams' default tags.
					queryParams.setDefaultTags(tags);
					MedicalRecord.query(queryParams)
							.compose(RxUtils.applySchedulers())
							.subscribe(refreshViewByData(), getEmptyErrorHandler());
				}, (e) -> {
					e.printStackTrace();
				});
		// Only the tag-lookup subscription is tracked here, so unregisterEventBus can cancel a
		// pending lookup.
		subscriptions.add(subscription);
		showFloatingWindow();
	}


	/**
	 * Stores the caller's last visible position as the offset, then publishes an event. The query
	 * itself runs in the RecordLoadMore subscription, which lets through at most one request per
	 * three seconds and drops the rest.
	 */
	public void loadMore(int lastVisibleItem) {
		queryParams.setOffset(lastVisibleItem);
		MedicalRecordsEventBus.notifyRecordLoadMore(queryParams);
	}

	/**
	 * Created, deleted and flushed records recount the title. Updated records are fetched by id
	 * and patched in place. Deletions remove their row. Created, sort-changed and flushed events
	 * trigger a full reload, throttled so a burst within five seconds becomes one query for the
	 * latest event. Call once per unregisterEventBus, because each call adds a new set of
	 * handlers.
	 */
	public void registerEventBus() {
		//病历状态变化，且事件由历史变化引起(删除或上传)
		Subscription subscription = Observable.merge(eventsOfType(RecordCreated.class),
				eventsOfType(RecordDeleted.class),
				eventsOfType(RecordCreatedFlush.class))
				.flatMap(toCount(queryParams))
				.compose(RxUtils.applySchedulers())
				.subscribe(showTitle(), getEmptyErrorHandler());
		subscriptions.add(subscription);

		//病历状态变化，且事件由历史变化引起(上传)
		subscription = eventsOfType(RecordUpdated.class)
				.flatMap(loadMedicalRecordById())
				.compose(RxUtils.applySchedulers())
				.subscribe(updateListItem(), getEmptyErrorHandler());
		subscriptions.add(subscription);

		//病历状态变化，且事件由历史变化引起（删除）
		subscription = eventsOfType(RecordDeleted.class)
				.compose(RxUtils.applySchedulers())
				.subscribe(deleteListItem(), getEmptyErrorHandler());
		subscriptions.add(subscription);

		//病历有变化需要重载全部
		subscription = Observable.merge(eventsOfType(RecordCreated.class),
				eventsOfType(RecordSorterChanged.class),
				eventsOfType(RecordCreatedFlush.class))
				.throttleLast(5, TimeUnit.SECONDS)
				.flatMap(reloadMedicalRecords())
				.compose(RxUtils.applySchedulers())
				.subscribe(refreshViewByData(), getEmptyErrorHandler());
		subscriptions.add(subscription);

		//外部新增一个病历
		subscription = eventsOfType(InsertNewRecord.class)
				.compose(RxUtils.applySchedulers())
				.subscribe((newRecordEvent) -> {
					// Inserts unless a tag filter is active and the record belongs to no default
					// group. For example, with two default tags and a record outside them, nothing
					// is inserted. With no tags, every new record is inserted.
					if (!(queryParams.getDefaultTags().size() > 0
							&& !newRecordEvent.medicalRecord.hasDefaultGroups())) {
						viewer.insertMedicalRecord(newRecordEvent.medicalRecord);
						viewer.clearHeaderCacheAndReset();
					}
				}, getEmptyErrorHandler());
		subscriptions.add(subscription);

		//上拉加载更多
		subscription = eventsOfType(RecordLoadMore.class)
				.throttleFirst(3, TimeUnit.SECONDS)
				.flatMap(loadMoreMedicalRecords())
				.compose(RxUtils.applySchedulers())
				.subscribe(showMore(), getEmptyErrorHandler());
		subscriptions.add(subscription);

		// Clicks are tracked before deepLinking routes them.
		subscription = eventsOfType(BannerClicked.class)
				.doOnNext(trackBannerClick())
				.compose(RxUtils.applySchedulers())
				.subscribe(deepLinking(), getEmptyErrorHandler());
		subscriptions.add(subscription);

		// Only events that pass triggeredByUser start an upload. This stream runs on the io
		// scheduler and does not go through applySchedulers.
		subscription = eventsOfType(RecordEvent.class)
				.subscribeOn(Schedulers.io())
				.filter(RecordEvent.triggeredByUser())
				.subscribe(UploadService.getUploadAction(), getEmptyErrorHandler());
		subscriptions.add(subscription);

		subscription = eventsOfType(ProgressUpdate.class)
				.compose(RxUtils.applySchedulers())
				.subscribe(updateProgress(), getEmptyErrorHandler());
		subscriptions.add(subscription);

		subscription = eventsOfType(ShowDefaultData.class)
				.compose(RxUtils.applySchedulers())
				.subscribe(showDefaultData(), getEmptyErrorHandler());
		subscriptions.add(subscription);

		// Deleting a default tag reuses the tag-check refresh, with the remaining tags carried by
		// the event.
		subscription = eventsOfType(DeleteDefaultTag.class)
				.compose(RxUtils.applySchedulers())
				.subscribe(deleteTag -> refreshViewByCheckTag(deleteTag.getDefaultTags()), getEmptyErrorHandler());
		subscriptions.add(subscription);
	}

	/**
	 * Starts again from offset 0 with the given tags and refreshes the title. It does nothing when
	 * the view already holds more than COUNT_PER_PAGE rows. For example, with 150 rows loaded and
	 * a page of 100, the list and title are left unchanged.
	 */
	private void refreshViewByCheckTag(ArrayList<MedicalRecord_Group> defaultTags) {
		if (viewer.listItemCount() > QueryParams.COUNT_PER_PAGE) {
			return;
		}
		queryParams.setOffset(0);
		queryParams.setDefaultTags(defaultTags);
		MySharedPreferences.setHasDefaultTag(defaultTags.size() > 0);
		MedicalRecord.query(queryParams)
				.compose(RxUtils.applySchedulers())
				.subscribe(refreshViewByData(), getEmptyErrorHandler());
		MedicalRecord.countDefault(queryParams.getDefaultTags())
				.compose(RxUtils.applySchedulers())
				.subscribe(showTitle(), getEmptyErrorHandler());
	}

	/**
	 * The event payload is ignored; the tags come from ShowDefaultData's static accessor.
	 */
	private Action1<ShowDefaultData> showDefaultData() {
		return (data) -> refreshViewByCheckTag(ShowDefaultData.getDefaultTags());
	}

	/**
	 * The list is cleared after unsubscribing so a later registerEventBus starts from an empty
	 * list.
	 */
	public void unregisterEventBus() {
		for (Subscription subscription : subscriptions) {
			subscription.unsubscribe();
		}
		subscriptions.clear();
	}

	/**
	 * Opens the sort picker with the current category name. A choice resets the offset and stores
	 * the new order before publishing, so the reload subscription queries from the top in the new
	 * order.
	 */
	public StickyRecyclerHeadersTouchListener.OnHeaderClickListener getHeaderClickListener() {
		return (view, pos, l) -> viewer.showSortView(queryParams.orderBy(), (sorter) -> {
			queryParams.setOffset(0);
			queryParams.setOrderBy(sorter);
			MedicalRecordsEventBus.notifySorterChanged(queryParams);
		});
	}

	/**
	 * Routes by the banner's action string. CIRCLE switches tabs only when the host is
	 * MainTabActivity, URL opens through LoadSysSoft, URL_INNER opens the in-app web view, and any
	 * other action is ignored.
	 */
	private Action1<BannerClicked> deepLinking() {
		return (c) -> {
			BannerInfo banner = c.banner;
			switch (banner.getAction()) {
				case "CIRCLE":
					if (activity instanceof MainTabActivity) {
						((MainTabActivity) activity).goDiscussionCircleFragment(banner.getActionParam());
					}
					break;
				case "URL":
					LoadSysSoft loadSysSoft = new LoadSysSoft();
					loadSysSoft.OpenBrowser(activity, banner.getActionParam());
					break;
				case "URL_INNER":
					MedclipsWebViewActivity.start(activity, banner.getActionParam());
					break;
				default:
					break;
			}
		};
	}

	public Action1<Void> gotoTagList() {
		return voidItem -> {
			Intent intent = new Intent(activity, TagSelectActivity.class);
			activity.startActivity(intent);
		};
	}

	/**
	 * Passes the current default tag uids under the setDefaultTag extra. The value is null when no
	 * tags are set.
	 */
	public Action1<Void> gotoAddRecord() {
		return voidItem -> {
			Intent intent = new Intent(activity, MedicalRecordDetailActivity.class);
			intent.putExtra("setDefaultTag", queryParams.getTagUidList());
			activity.startActivity(intent);
		};
	}

	public Action1<Void> gotoCapture() {
		return voidItem -> {
			Intent intent = new Intent(activity, ContinuousCaptureActivity.class);
			intent.putExtra("source", "拍照建病历");
			intent.putExtra("setDefaultTag", queryParams.getTagUidList());
			activity.startActivity(intent);
		};
	}

	public Action1<Void> gotoSearch() {
		return voidItem -> activity.startActivity(new Intent(activity, SearchRecordActivity.class));
	}

	/**
	 * A record whose uid is "0" opens nothing.
	 */
	public Action1<MedicalRecord> gotoDetails() {
		return medicalRecord -> {
			if ("0".equalsIgnoreCase(medicalRecord.getUid())) {
				return;
			}
			MedicalRecordDetailActivity.go(activity, medicalRecord.getUid(), false, "病历列表页");
		};
	}

	/**
	 * Appends the page and moves the offset forward by its size, so an empty page leaves the
	 * offset unchanged.
	 */
	private Action1<List<MedicalRecord>> showMore() {
		return medicalRecords -> {
			viewer.showMore(medicalRecords);
			queryParams.increaseOffset(medicalRecords.size());
			viewer.clearHeaderCache();
		};
	}

	/**
	 * Sets the offset to the number of records shown, so paging continues right after them. For
	 * example, 100 records loaded gives offset 100.
	 */
	private Action1<List<MedicalRecord>> refreshViewByData() {
		return medicalRecords -> {
			queryParams.setOffset(medicalRecords.size());
			viewer.showList(medicalRecords, queryParams);
		};
	}

	/**
	 * Queries with queryParams as it stands when the throttled event arrives, using the offset set
	 * by loadMore.
	 */
	private Func1<RecordEvent, Observable<List<MedicalRecord>>> loadMoreMedicalRecords() {
		return (tag) -> MedicalRecord.query(queryParams);
	}

	/**
	 * Resets the offset before querying so a reload always starts from the first record.
	 */
	private Func1<RecordEvent, Observable<List<MedicalRecord>>> reloadMedicalRecords() {
		return (tag) -> {
			queryParams.setOffset(0);
			return MedicalRecord.query(queryParams);
		};
	}

	private Func1<RecordUpdated, Observable<MedicalRecord>> loadMedicalRecordById() {
		return (record) -> MedicalRecord.findOne(record.medicalRecordId);
	}

	/**
	 * With a tag filter active and the record uploaded, the list keeps only records in a default
	 * group. A matching record is updated, or inserted if not yet loaded. A non-matching record is
	 * removed, and the offset is lowered by one only if a row was actually removed. In every other
	 * case the row is simply updated.
	 */
	private Action1<? super MedicalRecord> updateListItem() {
		return (medicalRecord) -> {
			//病历已经上传，且有默认组时数据发生变化以更新为主
			if (medicalRecord.isUploaded() && queryParams.getDefaultTags().size() != 0) {
				if (medicalRecord.hasDefaultGroups()) {
					// 有数据或无数据都要保持数据的完整性
					if (viewer.hasLoadItem(medicalRecord.getUid())) {
						viewer.updateListItem(medicalRecord);
					} else {
						viewer.insertMedicalRecord(medicalRecord);
					}
					viewer.clearHeaderCacheAndReset();
				} else {
					if (viewer.deleteListItem(medicalRecord.getUid())) {
						//只有删除了一个数据才需要减去长度
						queryParams.decreaseOffset();
						viewer.clearHeaderCacheAndReset();
					}
				}
			} else {
				viewer.updateListItem(medicalRecord);
				viewer.clearHeaderCacheAndReset();
			}
		};
	}

	/**
	 * The offset drops only when the view really removed a row, so it stays equal to the loaded
	 * count. The header reset runs either way.
	 */
	private Action1<? super RecordDeleted> deleteListItem() {
		return (recordUpdated) -> {
			if (viewer.deleteListItem(recordUpdated.medicalRecordId)) {
				queryParams.decreaseOffset();
			}
			viewer.clearHeaderCacheAndReset();
		};
	}

	public void onPause() {
		viewer.stopBanner();
	}

	/**
	 * An empty result hides the banner but leaves any earlier cached list in place for onResume.
	 */
	private Action1<List<BannerInfo>> showBanner() {
		return bannerInfos -> {
			if (bannerInfos.isEmpty()) {
				viewer.hideBanner();
			} else {
				MedicalRecordsPresenter.this.bannerInfos = bannerInfos;
				viewer.showBanner(bannerInfos);
			}
		};
	}

	/**
	 * Picks one of three templates by tag count. More than one tag gives a count-only filtered
	 * title. Exactly one tag includes that group's name. None gives the plain title. Any exception
	 * is printed and the title stays as it was.
	 */
	private Action1<Integer> showTitle() {
		return count -> {
			CharSequence title;
			try {
				if (queryParams.getDefaultTags().size() > 1) {
					title = activity.getString(R.string.medical_record_default_title_template, count);
				} else if (queryParams.getDefaultTags().size() == 1) {
					title = activity.getString(R.string.medical_record_default_title, queryParams.getDefaultTags().get(0).getGroupname(), count);
				} else {
					title = activity.getString(R.string.medical_record_title_template, count);
				}
				viewer.showHeaderTitle(title);
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	}

	/**
	 * Hides the progress when the position reaches the total or the total is zero, for example 5
	 * of 5 or 0 of 0. Otherwise it shows, for example, 2 of 5.
	 */
	private Action1<ProgressUpdate> updateProgress() {
		return (progress) -> {
			if (progress == null) {
				return;
			}
			if (progress.getCurrentPosition() == progress.getCount() || progress.getCount() == 0) {
				viewer.hideSyncProgress();
			} else {
				viewer.updateSyncProgress(progress.getCurrentPosition(), progress.getCount());
			}
		};
	}


	public Action1<? super Void> closeBanner() {
		return viewItem -> viewer.hideBanner();
	}

	/**
	 * View contract driven by the presenter. deleteListItem reports whether a row was removed, and
	 * the presenter relies on that to keep the offset in step.
	 */
	public interface Viewer {
		void showHeaderTitle(CharSequence title);

		void showSortView(String orderBy, SortView.OnSorterChangedListener newSorterListener);

		void showList(List<MedicalRecord> medicalRecords, QueryParams queryParams);

		void stopBanner();

		void showMore(List<MedicalRecord> medicalRecords);

		void clearHeaderCache();

		void clearHeaderCacheAndReset();

		int listItemCount();

		boolean hasLoadItem(String medicalRecordId);

		void updateListItem(MedicalRecord medicalRecord);

		void insertMedicalRecord(MedicalRecord medicalRecord);

		boolean deleteListItem(String medicalRecordId);

		void showBanner(List<BannerInfo> bannerInfos);

		void hideBanner();

		void updateSyncProgress(int count, int total);

		void hideSyncProgress();

		void setBannerTurning(List<BannerInfo> bannerInfos);

		void addGuideView();
	}

	/**
	 * Without a login it shows the login dialog and stops. A failed user status check also stops.
	 * Otherwise it calls Global.setManualUP before starting UploadService.
	 */
	public void refresh() {
		if (!UserSystemUtil.hasUserLogin()) {
			DialogUtil.showPicLoginDialog(activity, LoginAccessDialog.DROP_DOWN);
			return;
		}
		if (!UserStatusUtil.checkUserStatus(activity)){
            return;
        }
		Global.setManualUP("手动");
		UploadService.start();
	}

	/**
	 * closeCreateRecord runs before the count check whether or not the guide is shown. The guide
	 * is added when the user has no records if logged in, or at most one when logged out. For
	 * example, logged out with 1 record shows it, and with 2 does not.
	 */
	public void addGuideView() {
		if (!MySharedPreferences.isCreateRecordGuideFirstIn()) {
			return;
		}
		MySharedPreferences.closeCreateRecord();
		int totalCount = MedicalRecordDao.getInstance().getCount(UserSystemUtil.getCurrentUserId());
		if (totalCount <= (UserSystemUtil.hasUserLogin() ? 0 : 1)) {

			viewer.addGuideView();
		}
	}


	/**
	 * Shows at most one floating window: the first loaded banner for which isBanerShowed is true
	 * or whose open id is EVERY. If none qualifies, a push dialog is tried, and failing that the
	 * first notice from getHighPlusUnRead not yet flagged in the notice board opens a dialog.
	 */
	public void showFloatingWindow() {
		AdService.loadBanners(activity, 15, list -> {
			for (final BannerInfo info : list) {
				if (!AdService.isBanerShowed(activity, info.getBannerId()) && !"EVERY".equals(info.getOpenId())) {
					continue;
				}
				FloatingWindow.showFloatingWindow(info, activity, new FloatingWindow.OnFloatingADListener() {
					@Override
					public void onClick(BannerInfo bannerInfo) {
						MedChartDataAnalyzer.trackFloatingWindowClick(bannerInfo.getActionParam(),
								bannerInfo.getTitle(), bannerInfo.getBannerId(), "病历夹浮层");
						// Unlike deepLinking, URL opens an ACTION_VIEW intent, and any unknown
						// action falls back to the in-app web view instead of being ignored.
						if ("CIRCLE".equals(bannerInfo.getAction())) {
							((MainTabActivity) activity).goDiscussionCircleFragment(bannerInfo.getActionParam());
						} else if ("URL".equals(bannerInfo.getAction())) {
							Uri webpage = Uri.parse(bannerInfo.getActionParam());
							Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
							activity.startActivity(intent);
						} else if ("URL_INNER".equals(bannerInfo.getAction())) {
							MedclipsWebViewActivity.start(activity, bannerInfo.getActionParam());
						} else {
							MedclipsWebViewActivity.start(activity, bannerInfo.getActionParam());
						}
					}

					@Override
					public void onShow(BannerInfo bannerInfo) {
						MedChartDataAnalyzer.trackFloatingWindowShow(bannerInfo.getActionParam(),
								bannerInfo.getTitle(), bannerInfo.getBannerId(), "病历夹浮层");
					}
				});
				// Returning here shows a single window and skips the push and notification
				// fallback.
				return;
			}
			// No floating banner shown: fall back to the push dialog or the first unread notice
			if (PushUtils.showPushDialog(activity)) {
				return;
			}
			// Errors from the notice query are ignored. The break stops after the first dialog is
			// opened.
			NotificationServiceUtils.getHighPlusUnRead(activity).subscribe(notificationBeanList -> {
				for (NotificationBean bean : notificationBeanList) {
					if (!NotificationSharedPreference.getNoticeBoard(activity, bean.getId())) {
						PushUtils.openNotificationDialog(activity, bean);
						break;
					}
				}

			}, error -> {
			});
		});
	}
}
