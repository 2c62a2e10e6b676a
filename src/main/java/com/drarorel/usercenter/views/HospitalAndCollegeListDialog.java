/*
 * Lets the user pick a hospital or college, either by drilling down from provinces to cities to
 * that city's institutions or by typing a keyword that runs paged searches scoped to the current
 * area. The adapter's data type tells the click and back handlers which level is on screen.
 * Province and city lists are kept for going back, search pages build up in the hospital or
 * college list, and currentAreaId and hasMore steer the next request. Most requests join one
 * CompositeSubscription that is cleared on dismiss. Picking a leaf item, or creating an entry from
 * the typed text, passes a BaseListModel to the SelectCallback and closes the dialog.
 */
package com.drarorel.usercenter.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.drarorel.usercenter.R;
import com.drarorel.usercenter.adpters.SelectHospitalAdapter;
import com.drarorel.usercenter.models.BaseJsonListResult;
import com.drarorel.usercenter.models.BaseListModel;
import com.drarorel.usercenter.models.CityInfo;
import com.drarorel.usercenter.models.CollegeInfo;
import com.drarorel.usercenter.models.HospitalInfo;
import com.drarorel.usercenter.models.NewBaseJsonResult;
import com.drarorel.usercenter.models.ProvinceInfo;
import com.drarorel.usercenter.network.DefaultErrorHandler;
import com.drarorel.usercenter.network.UserCenterHttpClient;
import com.drarorel.usercenter.utils.StringUtil;
import com.drarorel.usercenter.utils.operators.UserCenterHttpRequestOperator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 *
 * 【适用场景】
 * 用于从三级地址逐级选择列表中选择医院或学校，或搜索关键词过滤的列表中选择医院或学校;
 * 选择器可配合软键盘输入关键词过滤需要查询的关键词，搜索结果附带搜索关键字，提供创建按钮添加未搜索到的医院或学校;
 * 搜索结果滚动到底部时加载更多
 *
 */

public class HospitalAndCollegeListDialog extends Dialog {

    /**
     * Views are looked up once in initView, which init runs before any listener is attached.
     */
    private ListView listView;
    private TextView choiceTitle;
    private TextView backBtn;
    private EditText searchEditText;
    private Button deleteBtn;
    private TextView submitBtn;
    /**
     * Province list from the last successful province request, kept so the back button and
     * showParentAreaList can show it again without a new request.
     */
    private List<ProvinceInfo> provinceInfoList;
    /**
     * City list of the last opened province; showParentAreaList reads the first city's parent area
     * id from it to restore the province scope.
     */
    private List<CityInfo> cityInfoList;
    /**
     * Hospitals shown at the leaf level; search pages are appended here, and its size is the
     * offset for the next page.
     */
    private List<HospitalInfo> hospitalInfoList = new ArrayList<>();
    /**
     * College counterpart of hospitalInfoList, with the same paging role.
     */
    private List<CollegeInfo> collegeInfoList = new ArrayList<>();
    private SelectHospitalAdapter adapter;
    private ProgressBar progressBar;
    /**
     * Area that scopes searches: 0 at province level, a province id while cities show, a city id
     * after a city is opened.
     */
    private int currentAreaId = 0;
    /**
     * True only after a search page leaves items still to load; showList resets it, so searches
     * must set it after calling showList.
     */
    private boolean hasMore = false;
    /**
     * Holds only the create-entry request; onDetachedFromWindow unsubscribes it, and it is not
     * added to compositeSubscription.
     */
    private Subscription subscription; //rxjava的订阅者
    /**
     * Latest keyword search; doSearch removes it from compositeSubscription before starting
     * another. In RxJava 1 that removal also unsubscribes it, so a stale result cannot replace a
     * newer one.
     */
    private Subscription searchSubscription;
    private Context context;
    /**
     * Collects list and search requests so the dismiss listener can cancel them all in one call.
     */
    CompositeSubscription compositeSubscription = new CompositeSubscription();

    /**
     * Initial keyword. When it is not blank, init puts it in the search box, which starts a search
     * in place of loading provinces.
     */
    private String selectName;

    /**
     * Either TYPE_HOSPITAL or TYPE_COLLEGE. It picks the titles, the fetch and search calls and
     * the create endpoint.
     */
    private int type;
    public static final int TYPE_HOSPITAL = 0;  //0表示选择医院
    public static final int TYPE_COLLEGE = 1;  //1表示选择学校

    /**
     * Number of items asked for per search page; searches also compare the list size with it to
     * decide whether to scroll to new items.
     */
    private static final int PAGE_SIZE = 50;


    /**
     * Receiver of the chosen or created item. It may stay null, and then items are still clickable
     * but nothing is reported.
     */
    private SelectCallback selectCallback;


    /**
     * Leaves type at its default 0 (TYPE_HOSPITAL) and selectName null, so the dialog opens on the
     * province list.
     */
    public HospitalAndCollegeListDialog(Context context) {
        super(context, R.style.user_center_dialog_listview);
        this.context=context;
        init();
    }

    /**
     * Fields are set before init so initView reads the right type and init can see selectName.
     */
    public HospitalAndCollegeListDialog(Context context,String selectName,int type){
        super(context, R.style.user_center_dialog_listview);
        this.context = context;
        this.selectName = selectName ;
        this.type = type;
        init();
    }

    /**
     * Applies the same dialog style and setup as the one-argument form.
     */
    protected HospitalAndCollegeListDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, R.style.user_center_dialog_listview);
        this.context=context;
        init();
    }

    /**
     * Order matters: views must exist before listeners are attached, and the text watcher must
     * already be attached when setText runs, or the preset keyword would not start a search.
     */
    private void init(){
        initView();
        initListener();
        if (StringUtil.isNotBlank(selectName)){
            searchEditText.setText(selectName);
            searchEditText.setSelection(selectName.length());
        } else {
            getProvinceList();
        }
    }

    private void initListener() {

        // On dismiss, pending requests are cancelled so no callback touches the views or shows a
        // toast afterwards.
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                progressBar.setVisibility(View.GONE);
                compositeSubscription.unsubscribe();
            }
        });


        // Acts on the level being shown: a province opens its cities, a city opens its
        // institutions, and a leaf item is reported and closes the dialog.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Hides the create button because the next list is a browse result, not a search
                // that found nothing.
                submitBtn.setVisibility(View.GONE);
                switch (adapter.getDataType()) {
                    case 0: // 省
                        {
                            // The cast matches the level: data type 0 means the adapter holds
                            // ProvinceInfo items.
                            ProvinceInfo provinceInfo = (ProvinceInfo)parent.getAdapter().getItem(position);
                            getCityList(provinceInfo.getId());
                        }
                        break;

                    case 1: // 市
                        {
                            CityInfo cityInfo = (CityInfo)parent.getAdapter().getItem(position);
                            // A city opens hospitals or colleges by the dialog type, with the city
                            // id as the new scope.
                            if (type == TYPE_HOSPITAL){
                                getHospitalList(cityInfo.getId());
                            }else {
                                getCollegeList(cityInfo.getId());
                            }
                        }
                        break;

                    // Hospitals and colleges share one branch because both are BaseListModel. The
                    // dialog is dismissed even when no callback is set.
                    case 2: // 医院
                    case 8: // 学校
                        if (selectCallback != null){
                            BaseListModel hospitalInfo = (BaseListModel) parent.getAdapter().getItem(position);
                            selectCallback.onItemSelectedCallback(hospitalInfo);
                        }

                        dismiss();
                        break;
                    default:
                        break;
                }
            }
        });


        // Loads the next search page once scrolling stops with the last row visible. Browse lists
        // never page, because showList leaves hasMore false.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Example: 50 hospitals loaded and a total of 120 gives hasMore true, so the next
                // request starts at offset 50 from getSearchIndex.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() == view.getCount() - 1 && hasMore && StringUtil.isNotBlank(searchEditText.getText().toString())) {
                    //加载更多功能的代码
                    doSearch(currentAreaId,searchEditText.getText().toString(),getSearchIndex());
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        //返回上一级menu
        backBtn.setOnClickListener(new View.OnClickListener() {
            // Goes back one level from what the adapter shows. At province level no branch
            // matches, so nothing changes.
            @Override
            public void onClick(View v) {
                submitBtn.setVisibility(View.GONE);

                // With no adapter or an empty list, such as after a search found nothing, the
                // parent level is rebuilt from cached data or fetched again.
                if (null == adapter||adapter.getCount()==0){
                    showParentAreaList();
                    return;
                }

                // From cities back to provinces. The scope resets to 0 so later searches are
                // national again.
                if (adapter != null && adapter.getDataType() == 1 && provinceInfoList != null) {
                    backBtn.setVisibility(View.GONE);
                    showList(provinceInfoList);
                    setCurrentAreaId(0);

                } else if (adapter != null && (adapter.getDataType() == 2 || adapter.getDataType() == 8)) {

                    // A leaf list reached by a search at scope 0 goes straight back to provinces;
                    // otherwise showParentAreaList decides between cities and provinces.
                    if (currentAreaId == 0 && provinceInfoList != null ){
                        backBtn.setVisibility(View.GONE);
                        showList(provinceInfoList);
                    }else {
                        showParentAreaList();
                    }

                }
            }
        });

        // Clearing the text fires the watcher, which hides the create button.
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.setText("");
            }
        });


        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Each edit to non-blank text starts a fresh search at offset 0; doSearch drops the
            // previous one. The create button's label gets the typed text, but the button is shown
            // only after a search comes back empty or fails.
            @Override
            public void afterTextChanged(Editable s) {
                if (StringUtil.isBlank(s.toString())) {
                    submitBtn.setVisibility(View.GONE);
                } else {
                    submitBtn.setText(String.format(context.getString(R.string.user_center_list_dialog_create_new),s.toString()));
                    doSearch(currentAreaId,s.toString(),0);
                }
            }
        });

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search key re-runs the current text from offset 0 and consumes
                // the event; any other action is left to the default handling.
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    doSearch(currentAreaId,v.getText().toString(),0);
                    return true;
                }
                return false;
            }
        });

        // Sends the typed name to the create endpoint for the current type and, on success,
        // reports the new entry as if it had been picked from the list.
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Observable<NewBaseJsonResult<Integer>> observable = null;

                final HashMap<String, String> map = new HashMap<>();
                final String name = searchEditText.getText().toString();
                map.put("name", name);

                // Only the two known types build a request; any other value leaves observable
                // null, so nothing is sent.
                switch (type){
                    case TYPE_COLLEGE:
                        observable = UserCenterHttpClient.getDataServiceInstance(context).addSchool(map);
                        break;
                    case TYPE_HOSPITAL:
                        observable = UserCenterHttpClient.getDataServiceInstance(context).addHospital(map);
                        break;
                    default:
                        break;

                }

                if (observable != null){
                    ProgressDialogWrapper.showLoading(context);
                    // The lifted stream yields an Integer, used below as the new entry's id.
                    // Failures go to DefaultErrorHandler.
                    subscription = observable.lift(new UserCenterHttpRequestOperator<Integer>())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<Integer>() {
                                @Override
                                public void call(final Integer id) {
                                    ProgressDialogWrapper.dismissLoading();
                                    // The created entry is built in place with the returned id and
                                    // the typed name and data type 0, so callers get the same
                                    // model type as a list pick.
                                    BaseListModel model = new BaseListModel() {
                                        @Override
                                        public int getDataType() {
                                            return 0;
                                        }
                                    };
                                    model.setId(id);
                                    model.setName(name);
                                    if (selectCallback != null) {
                                        selectCallback.onItemSelectedCallback(model);
                                    }
                                    dismiss();
                                }
                            }, new DefaultErrorHandler(context));

                }
            }
        });
    }

    /**
     * Restores the nearest cached parent level: cities if cached, else provinces, else a new
     * province request.
     */
    private void showParentAreaList() {

        if (null != cityInfoList && !cityInfoList.isEmpty()){
            // Cities carry their province as parent area id, so the first city gives the province
            // scope. Example: cities of province 12 set currentAreaId to 12.
            int areaId = cityInfoList.get(0).getParentAreaId();
            showList(cityInfoList);
            setCurrentAreaId(areaId);

        } else if (provinceInfoList != null){
            backBtn.setVisibility(View.GONE);
            showList(provinceInfoList);
            setCurrentAreaId(0);
        }
        else {
            backBtn.setVisibility(View.GONE);
            getProvinceList();
            setCurrentAreaId(0);
        }
    }

    // 加载更多时的起始位置为已加载的条数
    private int getSearchIndex() {
        // Offset for the next page is the number of items already held for the current type.
        // Example: 100 hospitals give offset 100. Any other type gives 0.
        int index = 0;
        if (type == TYPE_HOSPITAL){
            if (null != hospitalInfoList){
                index = hospitalInfoList.size();
            }
        }else if (type == TYPE_COLLEGE){
            if (null != collegeInfoList){
                index = collegeInfoList.size();
            }
        }

        return index;
    }

    /**
     * Blank text is ignored. The last search is cancelled first so only the newest response fills
     * the list.
     */
    private void doSearch(int currentAreaId,String searchText,int index){
        if (!StringUtil.isBlank(searchText)){
            if (searchSubscription != null){
                compositeSubscription.remove(searchSubscription);
            }
            if (type == TYPE_HOSPITAL){
                searchHospital(currentAreaId,searchText,index,PAGE_SIZE);
            }else if (type == TYPE_COLLEGE){
                searchCollege(currentAreaId,searchText,index,PAGE_SIZE);
            }
        }

    }


    /**
     * Cancels an unfinished create request when the dialog leaves the window.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.subscription != null && !subscription.isUnsubscribed()){
            subscription.unsubscribe();
        }
    }

    /**
     * With the one-argument constructor type is still 0, so the hospital title and hint are used.
     */
    private void initView() {
        setContentView(R.layout.user_center_hospital_list_dialog);

        backBtn = (TextView)findViewById(R.id.user_center_select_hospital_dialog_back);
        searchEditText = (EditText)findViewById(R.id.user_center_select_hospital_search);
        deleteBtn = (Button)findViewById(R.id.user_center_select_doctor_delete);
        listView = (ListView)findViewById(R.id.user_center_select_hospital_listview);
        progressBar = (ProgressBar)findViewById(R.id.user_center_select_hospital_progress_bar);
        choiceTitle = (TextView)findViewById(R.id.user_center_select_hospital_title);
        submitBtn = (TextView)findViewById(R.id.user_center_select_hospital_submit);

        if(type == TYPE_HOSPITAL){
            choiceTitle.setText(R.string.user_center_hospital_choice_title);
            searchEditText.setHint(context.getString(R.string.user_center_search_hospital));
        }
        else if (type == TYPE_COLLEGE){
            choiceTitle.setText(R.string.user_center_college_choice_title);
            searchEditText.setHint(context.getString(R.string.user_center_search_college));
        }
    }

    /**
     * Builds a new adapter from the given list on every call, which also sets the data type that
     * the click and back handlers read. It hides the progress bar and resets hasMore.
     */
    public HospitalAndCollegeListDialog showList(List<? extends BaseListModel> dataList) {
        progressBar.setVisibility(View.GONE);
        hasMore = false;
        adapter = new SelectHospitalAdapter(context, dataList);
        listView.setAdapter(adapter);
        return this;
    }

    /**
     * Builds an error action that hides the progress bar and toasts the given message, used by the
     * browse requests.
     */
    public Action1<Throwable> getOnErrorAction(final String errorMessage){
        return new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                handleError(errorMessage);
            }
        };
    }

    /**
     * 获取省列表
     */
    private void getProvinceList(){

        // The province list is requested with parent id 0. The result is cached for back
        // navigation and resets the scope to 0.
        progressBar.setVisibility(View.VISIBLE);
        hasMore = false;  //加载更多置为false
        Subscription subscription = UserCenterHttpClient.getDataServiceInstance(context).getProvinceList(0)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<NewBaseJsonResult<List<ProvinceInfo>>>() {
                    @Override
                    public void call(NewBaseJsonResult<List<ProvinceInfo>> body) {
                        if (!isResponseListValid(body)) {
                            // An empty body, a non-zero status or missing data all show the same
                            // failure toast and leave the current list as it was.
                            handleError(context.getString(R.string.user_center_get_province_list_failed));
                        } else {
                            provinceInfoList = body.getData();
                            showList(body.getData());
                            setCurrentAreaId(0);
                        }

                    }
                },getOnErrorAction(context.getString(R.string.user_center_get_province_list_failed)));
        compositeSubscription.add(subscription);
    }

    /**
     * 根据省ID获取到市列表
     *
     * @param parentId 省id
     */
    private void getCityList(final int parentId) {
        // On success the cities are cached, the province id becomes the search scope and the back
        // button appears.
        progressBar.setVisibility(View.VISIBLE);
        hasMore = false;  //加载更多置为false
        Subscription subscription = UserCenterHttpClient.getDataServiceInstance(context).getCityList(parentId).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.computation())
                .subscribe(new Action1<NewBaseJsonResult<List<CityInfo>>>() {
                    @Override
                    public void call(NewBaseJsonResult<List<CityInfo>> body) {
                        if (!isResponseListValid(body)) {
                            handleError(context.getString(R.string.user_center_get_city_list_failed));
                        } else {
                            cityInfoList = body.getData();
                            showList(body.getData());
                            setCurrentAreaId(parentId);
                            backBtn.setVisibility(View.VISIBLE);
                        }
                    }
                }, getOnErrorAction(context.getString(R.string.user_center_get_city_list_failed)));
        compositeSubscription.add(subscription);
    }

    /**
     * 根据市ID获取到医院列表
     *
     * @param areaId 市ID
     */
    private void getHospitalList(final int areaId){

        // The old hospital list is cleared before the request, so a failed request leaves it empty
        // for later paging.
        progressBar.setVisibility(View.VISIBLE);
        hasMore = false;  //加载更多置为false
        hospitalInfoList.clear();
        Subscription subscription = UserCenterHttpClient.getDataServiceInstance(context).getHospitalList(areaId)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<NewBaseJsonResult<BaseJsonListResult<HospitalInfo>>>() {
                    @Override
                    public void call(NewBaseJsonResult<BaseJsonListResult<HospitalInfo>> body) {
                        if (!isResponseValid(body)) {
                            handleError(context.getString(R.string.user_center_get_hospital_list_failed));
                        } else if (null != body.getData() && null != body.getData().getData()){
                            BaseJsonListResult<HospitalInfo> result = body.getData();
                            // The cached reference is replaced by the response's list, and later
                            // search pages start from and add to that list.
                            hospitalInfoList = result.getData();
                            showList(hospitalInfoList);
                            setCurrentAreaId(areaId);
                            backBtn.setVisibility(View.VISIBLE);

                        } else {
                            // A valid status without a list shows the no-data toast instead of an
                            // empty list.
                            handleError(context.getString(R.string.user_center_no_data));
                        }
                    }
                }, getOnErrorAction(context.getString(R.string.user_center_get_hospital_list_failed)));

        compositeSubscription.add(subscription);

    }

    /**
     * College counterpart of getHospitalList, using collegeInfoList and the college messages.
     */
    private void getCollegeList(final int areaId){

        progressBar.setVisibility(View.VISIBLE);
        hasMore = false;  //加载更多置为false
        collegeInfoList.clear();
        Subscription subscription = UserCenterHttpClient.getDataServiceInstance(context).getCollegeList(areaId)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<NewBaseJsonResult<BaseJsonListResult<CollegeInfo>>>() {
                    @Override
                    public void call(NewBaseJsonResult<BaseJsonListResult<CollegeInfo>> body) {
                        if (!isResponseValid(body)) {
                            handleError(context.getString(R.string.user_center_get_college_list_failed));
                        } else if (null != body.getData() && null != body.getData().getData()){
                            BaseJsonListResult<CollegeInfo> result = body.getData();
                            // As for hospitals, the response list becomes the cached list that
                            // later search pages add to.
                            collegeInfoList = result.getData();
                            showList(collegeInfoList);
                            setCurrentAreaId(areaId);
                            backBtn.setVisibility(View.VISIBLE);

                        } else {
                            handleError(context.getString(R.string.user_center_no_data));
                        }
                    }
                }, getOnErrorAction(context.getString(R.string.user_center_get_college_list_failed)));

        compositeSubscription.add(subscription);

    }


    /**
     * 根据市ID和查询字符串获取相应的医院列表
     * @param areaId 市ID
     * @param searchText 查询字符串
     */
    private void searchHospital(final int areaId,String searchText,final int index,final int pageSize){
        // Fetches one page of hospitals matching the text within the given area, starting at
        // index, and either merges it into hospitalInfoList or shows the create button.
        progressBar.setVisibility(View.VISIBLE);
        // Stored both in a local and in searchSubscription so doSearch can cancel it when the text
        // changes.
        Subscription subscription = searchSubscription = UserCenterHttpClient.getDataServiceInstance(context).searchHospital(areaId,searchText,index,pageSize)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<NewBaseJsonResult<BaseJsonListResult<HospitalInfo>>>() {
            @Override
            public void call(NewBaseJsonResult<BaseJsonListResult<HospitalInfo>> body) {
                //先隐藏创建按钮
                submitBtn.setVisibility(View.GONE);

                progressBar.setVisibility(View.GONE);
                // A failed status or an empty body counts as no result: a toast, the create button
                // and an empty list.
                if (!isResponseValid(body) || null == body.getData()) {
                    handleError(context.getString(R.string.user_center_no_data));
                    submitBtn.setVisibility(View.VISIBLE);
                    showList(new ArrayList<>());
                } else {

                    if (null != body.getData().getData()){

                        BaseJsonListResult<HospitalInfo> result = body.getData();
                        final int total = result.getTotal();
                        // Offset 0 means a new query, so earlier pages are dropped; a higher
                        // offset appends to them.
                        if(index == 0){
                            hospitalInfoList.clear();
                        }
                        final int selection = hospitalInfoList.size();
                        hospitalInfoList.addAll(result.getData());
                        showList(hospitalInfoList);
                        setCurrentAreaId(areaId);
                        // Only after more than one page is loaded does the list jump to the first
                        // new row. Example: 50 held plus 50 new gives 100 > 50, so row 50 is
                        // selected.
                        if (hospitalInfoList.size() > pageSize){
                            listView.setSelection(selection);
                        }
                        // Example: total 120 with 100 held leaves hasMore true; once 120 are held,
                        // scrolling stops loading.
                        hasMore = hospitalInfoList.size() < total;
                        backBtn.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        submitBtn.setVisibility(View.GONE);;
                    }else {
                        backBtn.setVisibility(View.VISIBLE);
                        submitBtn.setVisibility(View.VISIBLE);
                        showList(new ArrayList<HospitalInfo>());
                        return;

                    }

                }
            }
        }, new Action1<Throwable>() {
            // A request error only hides the progress bar, with no toast, and the current list
            // stays.
            @Override
            public void call(Throwable throwable) {
                progressBar.setVisibility(View.GONE);
            }
        });
        compositeSubscription.add(subscription);
    }


    /**
     * Mirrors searchHospital for colleges, paging into collegeInfoList with the same offset,
     * scroll and hasMore rules.
     */
    private void searchCollege(final int areaId,String searchText,final int index,final int pageSize){
        progressBar.setVisibility(View.VISIBLE);
        Subscription subscription = searchSubscription = UserCenterHttpClient.getDataServiceInstance(context).searchCollege(areaId,searchText,index,pageSize)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<NewBaseJsonResult<BaseJsonListResult<CollegeInfo>>>() {
            @Override
            public void call(NewBaseJsonResult<BaseJsonListResult<CollegeInfo>> body) {
                //先隐藏创建按钮
                submitBtn.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);

                if (!isResponseValid(body) || null == body.getData()) {
                    handleError(context.getString(R.string.user_center_no_data));
                    submitBtn.setVisibility(View.VISIBLE);
                    showList(new ArrayList<>());
                } else {

                    if (null != body.getData().getData()){

                        BaseJsonListResult<CollegeInfo> result = body.getData();
                        final int total = result.getTotal();
                        if(index == 0){
                            collegeInfoList.clear();
                        }
                        final int selection = collegeInfoList.size();
                        collegeInfoList.addAll(result.getData());
                        showList(collegeInfoList);
                        setCurrentAreaId(areaId);
                        // Same jump rule as hospitals: only after more than one page is the first
                        // new row selected.
                        if (collegeInfoList.size() > pageSize){
                            listView.setSelection(selection);
                        }
                        hasMore = collegeInfoList.size() < total;
                        backBtn.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        submitBtn.setVisibility(View.GONE);;
                    }else {
                        backBtn.setVisibility(View.VISIBLE);
                        submitBtn.setVisibility(View.VISIBLE);
                        showList(new ArrayList<CollegeInfo>());
                        return;

                    }

                }}}, new Action1<Throwable>() {
                    // As with hospitals, an error hides only the progress bar.
                    @Override
                    public void call(Throwable throwable) {
                        progressBar.setVisibility(View.GONE);
        }
        });
        compositeSubscription.add(subscription);
    }



    /**
     * 外部给该组件设置监听的方法
     */
    public void setOnItemSelectedListener(SelectCallback callback) {

        // May be set at any time before a pick; the click and create handlers read it when they
        // fire.
        this.selectCallback = callback;
    }


    /**
     * 提示错误信息
     *
     * @param msg 错误信息内容
     */
    private void showToast(String msg) {
        // Short toast shown with the dialog's context.
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 请求错误时的错误处理
     * @param errorMessage 错误提示信息
     */
    private void handleError(String errorMessage){
        // Hides the progress bar before the toast so the loading state ends on every reported
        // error.
        progressBar.setVisibility(View.GONE);
        showToast(errorMessage);
    }

    /**
     * 请求结果是否正常
     * @param body 请求结果
     * @return 请求成功于否
     */
    public static <T> boolean isResponseValid(NewBaseJsonResult<BaseJsonListResult<T>> body) {
        // Status 0 counts as success. The data is not checked here, so callers test getData
        // themselves.
        return body != null && body.getResultStatus() == 0 ;
    }

    public static <T> boolean isResponseListValid(NewBaseJsonResult<List<T>> body){
        // For plain list bodies, missing data counts as a failure as well.
        return  body != null && body.getResultStatus() == 0  && body.getData() != null;
    }

    /**
     * 设置当前地址的areaId
     * @param areaId 当前地址的areaId
     */
    public void setCurrentAreaId(int areaId){
        // Scope used by the next search; the fetch and search callbacks update it as levels
        // change.
        this.currentAreaId = areaId;
    }

    /**
     * 医院与学校选择的回调接口
     */
    public interface SelectCallback{
        /**
         * Receives a list item of the chosen level or the entry built after a successful create.
         */
        void onItemSelectedCallback(BaseListModel hospitalInfo);
    }

}
