/*
 * Fetches advertisement banner lists for numbered display locations from a remote HTTP service.
 * Each successful result is cached in shared preferences, and that cache is used when the request
 * fails. Callers either subscribe to the returned Observables or use loadBanners, which does
 * nothing when offline and hands the list to a callback on the schedulers RxUtils applies.
 * Per-location display flags are written and read through AdSystemSharedPreference, and banner
 * clicks are reported to the same service. The nested string constants name the action and
 * show-frequency values that banners carry.
 */
package com.welveza.ad;

import android.content.Context;

import com.drarorel.usercenter.utils.NetworkUtil;
import com.welveza.ad.model.BannerInfo;
import com.welveza.ad.network.AdServiceHttpClient;
import com.welveza.ad.operator.AdSystemHttpJsonResultOperator;
import com.welveza.ad.operator.AdSystemResponseWithoutDataOperator;
import com.welveza.ad.utils.AdSystemSharedPreference;
import com.welveza.ad.utils.RxUtils;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 广告banner服务
 */
public class AdService {

    /**
     * {@link #loadBanners(Context, int, BannerLoadCallback)}
     * banner在互动病历展示的代号
     */
    public static final int BANNER_LOCATION_MEDICAL_RECORD_HOME = 1;
    /**
     * banner在掌上书本首页展示
     */
    public static final int BANNER_LOCATION_EPOCKET_HOME = 2;
    /**
     * banner在掌上书本（文档详情）展示的代号
     */
    public static final int BANNER_LOCATION_EPOCKET_BOOK = 3;
    /**
     * banner在掌上病例首页展示
     */
    public static final int BANNER_LOCATION_EPOCKET_CASE_LIBRARY = 4;
    /**
     * banner在医圈首页展示的代号
     */
    public static final int BANNER_LOCATION_MEDICAL_CIRCLE_HOME = 5;
    /**
     * banner在医圈专业版启动页展示的代号
     */
    public static final int BANNER_LOCATION_MEDICAL_START = 9;

    /**
     * banner在掌上书本启动页展示的代号
     */
    public static final int BANNER_LOCATION_EPOCKET_START = 6;

    /**
     * banner在掌上书本首页滚动展示的代号
     */
    public static final int BANNER_LOCATION_EPOCKET_HOME_SCROLLER = 7;

    /**
     * banner在医圈启动页展示的代号
     */
    public static final int BANNER_LOCATION_CIRCLE_START = 8;

    /**
     * 医学悬浮窗
     */
    public static final int BANNER_LOCATION_MEDICAL_FLOATING_WINDOW = 15;

    /**
     * 掌上书本悬浮窗
     */
    public static final int BANNER_LOCATION_EPOCKET_FLOATING_WINDOW = 14;
    /**
     * 新版医学启动页广告
     */
    public static final int BANNER_LOCATION_NEW_MEDICAL_START = 13;
    /**
     * 新版医学悬浮窗
     */
    public static final int BANNER_LOCATION_NEW_MEDICAL_FLOATING_WINDOW = 12;

    /**
     * Called only with a list from the online request or its cache fallback; errors are printed
     * instead, and offline calls never reach it.
     */
    public interface BannerLoadCallback {
        void loadSuccess(List<BannerInfo> bannerList);
    }

    /**
     * 动作
     * <p>
     * BOOK表示跳转至书本；CIRCLE表示跳转至医圈；URL表示跳转至浏览器；GUIDELINE表示跳转至医会堂;URL_INNER表示应用内跳转网页
     */
    public static class ActionType {

        public static final String URL = "URL";
        public static final String URL_INNER = "URL_INNER";
        public static final String BOOK = "BOOK";
        public static final String CIRCLE = "CIRCLE";
        public static final String GUIDE_LINE = "GUIDELINE";
    }

    /**
     * banner弹出频次
     * <p>
     * 每次启动APP都弹;只弹出一次;需要用户勾选后才会记录为已弹窗
     */
    public static class OpenId {
        /**
         * In FloatingWindow, CUSTOM reveals the checkbox and the banner is recorded as shown on
         * dismiss only if it is ticked; ONCE is recorded on every dismiss; EVERY gets neither.
         */
        public static final String EVERY = "EVERY";
        public static final String ONCE = "ONCE";
        public static final String CUSTOM = "CUSTOM";
    }

    /**
     * 加载不同位置的banner信息
     *
     * @param context  {@link Context}
     * @param callback 回调
     */
    public static void loadBanners(final Context context, final int location, final BannerLoadCallback callback) {
        // Offline returns silently, so the callback is not invoked at all.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            return;
        }
        // The application context is what the request chain and cache writes hold on to, not the
        // caller's context.
        getBannerList(context.getApplicationContext(), location)
                .compose(RxUtils.<List<BannerInfo>>applySchedulers())
                .subscribe(new Action1<List<BannerInfo>>() {
                    @Override
                    public void call(List<BannerInfo> floatingBanners) {
                        callback.loadSuccess(floatingBanners);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * 记录广告位的广告已展示
     *
     * @param context  上下文
     * @param location 广告位
     */
    public static void setBanerShowed(Context context, int location) {
        // Delegates to AdSystemSharedPreference.forbiddenFloatingWindowTips with whatever int is
        // passed; FloatingWindow passes a banner id here.
        AdSystemSharedPreference.forbiddenFloatingWindowTips(context, location);
    }

    /**
     * 查询广告位的悬浮窗提示状态
     */
    public static boolean isBanerShowed(Context context, int location) {
        // Pure delegation to AdSystemSharedPreference.showFloatingWindowTips with the same
        // location argument.
        return AdSystemSharedPreference.showFloatingWindowTips(context, location);
    }

    public static Observable<List<BannerInfo>> getBannerList(final Context context, final int location) {
        // subscribeOn(io) moves the network call off the caller's thread. onErrorResumeNext
        // switches to the cache on any error, including ones the result operator raises; the cache
        // Observable is built here but reads preferences only when subscribed, that is after the
        // failure.
        return getBannerListOnline(context, location).subscribeOn(Schedulers.io())
                .onErrorResumeNext(getBannerListFromCache(context, location));
    }

    /**
     * 根据 专科过滤 广告列表
     *
     * @param context      上下文
     * @param location     广告位字段
     * @param specialtyIds 专科Id
     */
    public static Observable<List<BannerInfo>> getBannerListByInterestSpecialty(final Context context, final int location, int[] specialtyIds) {
        // Same fallback, keyed only by location: a failed filtered request yields whatever list
        // was last cached for that location, filtered or not.
        return getBannerByInterestSpecialtyInner(context, location, specialtyIds).subscribeOn(Schedulers.io())
                .onErrorResumeNext(getBannerListFromCache(context, location));
    }


    private static Observable<List<BannerInfo>> getBannerByInterestSpecialtyInner(final Context context, final int location, int[] specialtyIds) {
        // AdSystemHttpJsonResultOperator turns the response into the list; doOnNext then caches it
        // under location, the same key getBannerListOnline writes, so the two requests overwrite
        // each other's cache.
        return AdServiceHttpClient.getAdService(context)
                .getBannerListByInterestSpecialty(location, convertToString(specialtyIds))
                .lift(new AdSystemHttpJsonResultOperator<List<BannerInfo>>())
                .doOnNext(new Action1<List<BannerInfo>>() {
                    @Override
                    public void call(List<BannerInfo> bannerInfoList) {
                        AdSystemSharedPreference.saveBannerList(context, bannerInfoList, location);
                    }
                });
    }

    /**
     * Builds a JSON-style array text: {3, 7} gives "[3,7]", and an empty array gives "[]".
     */
    private static String convertToString(int[] specialtyIds) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("[");
        for (int specialtyId : specialtyIds) {
            stringBuilder.append(specialtyId + "");
            stringBuilder.append(",");
        }
        // Replace the trailing comma with the closing bracket
        if (specialtyIds.length > 0) {
            stringBuilder.replace(stringBuilder.length() - 1, stringBuilder.length(), "]");
        } else {
            // With no ids there is no trailing comma to overwrite, so ] is appended after [.
            stringBuilder.append("]");
        }
        return stringBuilder.toString();
    }

    private static Observable<List<BannerInfo>> getBannerListOnline(final Context context, final int location) {
        return AdServiceHttpClient.getAdService(context)
                .getBannerList(location)
                .lift(new AdSystemHttpJsonResultOperator<List<BannerInfo>>())
                .doOnNext(new Action1<List<BannerInfo>>() {
                    @Override
                    public void call(List<BannerInfo> floatingBanners) {
                        // Only successful emissions are cached; an error skips this step and
                        // leaves the previous cache in place for the fallback.
                        AdSystemSharedPreference.saveBannerList(context, floatingBanners, location);
                    }
                });
    }

    private static Observable<List<BannerInfo>> getBannerListFromCache(final Context context, final int location) {
        return Observable.create(new Observable.OnSubscribe<List<BannerInfo>>() {
            @Override
            public void call(Subscriber<? super List<BannerInfo>> subscriber) {
                // Emits exactly one list and completes; what the list holds when nothing was saved
                // depends on AdSystemSharedPreference.getBannerList.
                subscriber.onNext(AdSystemSharedPreference.getBannerList(context, location));
                subscriber.onCompleted();
            }
        });
    }

    /**
     * 终端上报用户点击了Banner数据
     */
    public static Observable<Boolean> reportBannerClicked(final Context context, final int location, final int bannerId) {
        // Sends empty product and operation names. Only subscribeOn(io) is applied, with no
        // observeOn, so callers choose the thread that receives the result.
        return AdServiceHttpClient.getAdService(context)
                .reportBannerClick(location, bannerId, "", "")
                .lift(new AdSystemResponseWithoutDataOperator())
                .subscribeOn(Schedulers.io());
    }


    /**
     * 终端上报用户点击了Banner数据
     */
    public static Observable<Boolean> reportBannerClicked(final Context context, final int location,
                                                          final int bannerId, String productName, String operationName) {
        // Same request with caller-supplied names; AdSystemResponseWithoutDataOperator reduces the
        // response to a Boolean.
        return AdServiceHttpClient.getAdService(context)
                .reportBannerClick(location, bannerId, productName, operationName)
                .lift(new AdSystemResponseWithoutDataOperator())
                .subscribeOn(Schedulers.io());
    }

}
