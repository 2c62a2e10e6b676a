/*
 * Shows the device's phone contacts as a searchable list with letter headers, where several
 * contacts can be ticked and then passed on to MultiFollowupSettingActivity. Once contacts
 * permission is granted, an AsyncTask reads phone rows off the main thread into contactsList. Its
 * onPostExecute hands them to contactHelper, rebuilds the shown list, and then asks the server for
 * the patients' contact list to filter it. The main list, the horizontal strip of picked contacts
 * and the bottom next button all depend on selectedContacts and on each Contacts' isChecked flag,
 * so each selection handler updates both adapters and calls initBottomNumber. An EventBus event
 * resets the whole screen.
 */
package com.drarorel.dossier.followup;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.followup.customview.AssortView;
import com.drarorel.dossier.followup.customview.HorizontalListView;
import com.drarorel.dossier.followup.domain.ContactList;
import com.drarorel.dossier.followup.domain.Contacts;
import com.drarorel.dossier.followup.domain.FollowupSelectedContact;
import com.drarorel.dossier.http.MedChartDefaultErrorHandler;
import com.drarorel.dossier.http.MedChartHttpClient;
import com.drarorel.dossier.http.MedChartHttpResponseOperator;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.EventBusMessage.EventMessage;
import com.drarorel.dossier.util.PinYinUtil;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.Util;
import com.drarorel.dossier.views.TopBarView;
import com.welveza.utils.PermissionUtils;
import com.welveza.utils.statistics.MedChartDataAnalyzer;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Patient contact list activity
 * Supports direct selection to send invitations (multi-select supported)
 */
public class FollowupAddContactListPatientActivity extends BaseActivity {
    private Context mContext;
    private ListView listView;
    private HorizontalListView horizontalListView;
    private AssortView assortView;
    private TextView contactListNumber;
    private TextView contact_show_letter;
    private EditText searchInput;
    private LinearLayout getContactListProgress;
    /**
     * The main adapter is given contactHelper.getItems() once, in initData, and the list click
     * handler indexes that same list by position, so rows shown and rows clicked come from one
     * source.
     */
    private ContactHelper contactHelper = new ContactHelper();
    /**
     * Filled on the background thread by GetSystemContactListDataTask and cleared at the start of
     * every initData.
     */
    private List<Contacts> contactsList = new ArrayList<>();
    private RelativeLayout next;
    private FollowupAddContactListPatientAdapter followupAddContactListPatientAdapter;
    private GetSystemContactListDataTask getSystemContactListData;
    private FollowupContactListTopSelectedAdapter followupContactListTopSelectedAdapter;
    private TopBarView topBarView;
    /**
     * Picked contacts in the order they were picked; it backs the top strip adapter and is passed
     * as-is to the next screen.
     */
    private ArrayList<Contacts> selectedContacts;
    /**
     * True while the title's right button offers select-all; false while it offers cancel.
     */
    private boolean isAllSelected = true;

    public static void go(Context activity) {
        Intent intent = new Intent(activity, FollowupAddContactListPatientActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_followup_add_contact_list_patient);
        mContext = this;
        initView();
        initData();
        initClickListener();
        // Registered so onEventMainThread can receive reset events while the activity exists.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the bus from holding this finished activity and calling into its
        // views.
        EventBus.getDefault().unregister(this);
    }

    private void initView() {

        initTitleBar();
        getContactListProgress = (LinearLayout) findViewById(R.id.contact_list_getdata_progressbar);
        horizontalListView = (HorizontalListView) findViewById(R.id.contact_list_horizontal_listView);
        contact_show_letter = (TextView) findViewById(R.id.contact_show_letter);
        assortView = (AssortView) findViewById(R.id.contact_list_letter_button);
        contactListNumber = (TextView) findViewById(R.id.contact_list_number);
        searchInput = (EditText) findViewById(R.id.contactList_search_input);
        listView = (ListView) findViewById(R.id.contactList_listView);
        next = (RelativeLayout) findViewById(R.id.next);
        // Stays disabled until initBottomNumber sees at least one picked contact.
        next.setEnabled(false);
    }

    private void initTitleBar() {
        topBarView = (TopBarView) findViewById(R.id.followup_contact_list_add_patient_title);
        topBarView.setTitle(getString(R.string.contact_list_selected_patient_title));
        topBarView.setRightText(getString(R.string.contact_list_item_check_all));
    }

    /**
     * Can be run again by clearAndRefresh: a new selectedContacts list and new adapters drop any
     * earlier selection. Contacts are loaded only if permission is granted; on denial the list
     * stays empty.
     */
    private void initData() {
        contactsList.clear();
        selectedContacts = new ArrayList<>();

        followupAddContactListPatientAdapter = new FollowupAddContactListPatientAdapter(mContext,
                contactHelper.getItems());
        listView.setAdapter(followupAddContactListPatientAdapter);

        followupContactListTopSelectedAdapter = new FollowupContactListTopSelectedAdapter(mContext,
                selectedContacts);
        horizontalListView.setAdapter(followupContactListTopSelectedAdapter);

        PermissionUtils.checkAndRequestContactsPermission(this, new PermissionUtils.PermissionCallback() {
            @Override
            public void onGranted() {
                getSystemContactsTask();
            }

            @Override
            public void onDenied() {

            }
        });
    }

    private void initClickListener() {

        topBarView.setOnTopBarClickListener(new TopBarView.TopBarClickListener() {
            @Override
            public void leftClick() {
                FollowupAddContactListPatientActivity.this.finish();
            }

            @Override
            public void rightClick() {
                if (isAllSelected) {
                    topBarView.setRightText(getString(R.string.common_cancel));
                    isAllSelected = false;
                    // Select-all branch. The loop relies on changeAllStatus having set isChecked,
                    // because addOrRemoveContactFromTop adds only checked contacts. Skipping those
                    // already in the strip keeps earlier picks in their place and avoids
                    // duplicates.
                    contactHelper.changeAllStatus(contactHelper.getContactsList(), true);
                    // just move sub data to top
                    for (Contacts contacts : contactHelper.getFinalSelectedData()) {
                        if (selectedContacts.contains(contacts)) {
                            continue;
                        }
                        addOrRemoveContactFromTop(contacts);
                    }
                } else {
                    topBarView.setRightText(getString(R.string.contact_list_item_check_all));
                    isAllSelected = true;
                    // Cancel branch: unchecks everything and empties the strip in one step.
                    contactHelper.changeAllStatus(contactHelper.getContactsList(), false);

                    selectedContacts.clear();
                    followupContactListTopSelectedAdapter.notifyDataSetChanged();

                }
                followupAddContactListPatientAdapter.notifyDataSetChanged();
                initBottomNumber();
            }
        });

        // Search input listener
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Spaces are stripped before matching, then notifyDataSetChanged rebuilds the
                // lettered rows.
                contactHelper.showListMatchStr(s.toString().replace(" ", ""));
                notifyDataSetChanged();
            }
        });

        // Top selected item click to deselect
        horizontalListView.setOnItemClickListener(
                (parent, view, position, id) -> {
                    // The strip's position equals the index in selectedContacts because its
                    // adapter is backed by that list. Unchecking the removed contact also clears
                    // its checkbox in the main list.
                    Contacts contact = selectedContacts.remove(position);
                    contact.setIsChecked(false);
                    followupContactListTopSelectedAdapter.notifyDataSetChanged();
                    followupAddContactListPatientAdapter.notifyDataSetChanged();
                    initBottomNumber();
                }
        );

        // Contact selection listener
        listView.setOnItemClickListener(
                (parent, view, position, id) -> {
                    // Letter header rows ignore clicks; only contact rows toggle.
                    if (followupAddContactListPatientAdapter.getItemViewType(position)
                            == FollowupAddContactListPatientAdapter.CONTACT_TYPE) {
                        Contacts contacts = (Contacts) contactHelper.getItems().get(position);
                        contacts.toggle();
                        followupAddContactListPatientAdapter.notifyDataSetChanged();
                        addOrRemoveContactFromTop(contacts);
                        initBottomNumber();
                    }
                }
        );

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any change of scroll state hides the soft keyboard.
                Util.closeKeyboard(mContext, listView);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // Next button click
        next.setOnClickListener(view -> {
            // The live selectedContacts list is handed over, not a copy made here.
            FollowupSelectedContact followupSelectedContact = new FollowupSelectedContact();
            followupSelectedContact.setContactsList(selectedContacts);
            MultiFollowupSettingActivity.go(mContext, followupSelectedContact);
            MedChartDataAnalyzer.trackPageView("通讯录发送邀请页");
        });

        // Alphabet sidebar touch listener
        assortView.setOnTouchAssortListener(new AssortView.OnTouchAssortListener() {
            @Override
            public void onTouchAssortListener(String str) {
                contact_show_letter.setVisibility(View.VISIBLE);
                contact_show_letter.setText(str);
                // -1 means no row exists for that letter, so the list keeps its position.
                if (contactHelper.getLetterPosition(str) != -1) {
                    listView.setSelection(contactHelper.getLetterPosition(str));
                }
            }

            @Override
            public void onTouchAssortUP() {
                contact_show_letter.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Add or remove data from top list
     */
    public void addOrRemoveContactFromTop(Contacts contacts) {
        // Called after a toggle, so the contact's current isChecked decides whether it is added or
        // removed. Removal uses Contacts.equals.
        if (contacts.isChecked()) {
            selectedContacts.add(contacts);
            followupContactListTopSelectedAdapter.notifyDataSetChanged();
        } else {
            selectedContacts.remove(contacts);
            followupContactListTopSelectedAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Notify data changed
     */
    private void notifyDataSetChanged() {
        // Clears the item list, then re-inserts letter headers over contactHelper's contacts list.
        // It runs after a search and after each data load.
        contactHelper.clearData();
        contactHelper.insertLetterItem(contactHelper.getContactsList());
        followupAddContactListPatientAdapter.notifyDataSetChanged();
    }

    /**
     * Initialize bottom button text
     */
    public void initBottomNumber() {
        // For example, with 3 picked the button is enabled, turns blue, and its label ends with "
        // (3)"; with 0 it is greyed out and disabled.
        if (selectedContacts.size() > 0) {
            next.setEnabled(true);
            next.setBackgroundResource(R.drawable.blue_btn_selector);
            contactListNumber.setText("下一步 (" + selectedContacts.size() + ")");
        } else {
            next.setEnabled(false);
            next.setBackgroundColor(Color.GRAY);
            contactListNumber.setText("下一步");
        }
    }

    /**
     * Get system contacts list
     */
    public List<Contacts> getContactsListData() {
        // Runs on the background thread from doInBackground. It returns null only if an exception
        // is thrown before the list is created, and an empty list if the query gives no cursor.
        List<Contacts> contactsObjectList = null;

        Cursor cursor = null;
        try {
            ContentResolver contentResolver = getContentResolver();
            String[] projection = new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.DATA1};
            cursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null);
            contactsObjectList = new ArrayList<>();
            // This return still runs the finally block, which shows the cannot-get-contacts toast
            // because cursor is null.
            if (cursor == null) {
                return contactsObjectList;
            }
            while (cursor.moveToNext()) {
                Contacts contacts = new Contacts();
                String contactsMobile = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1));
                String contactsName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                // Limit name length to 32 characters
                if (contactsName != null && contactsName.length() > 32) {
                    contactsName = contactsName.substring(0, 32);
                }

                if (contactsName != null) {
                    contacts.setPatientName(contactsName.replace(" ", ""));
                    // nameSpell joins the PinYinUtil full spelling and initials with a comma, both
                    // with limit 5; a blank name gets "".
                    contacts.setNameSpell(StringUtils.isBlank(contactsName) ? "" : PinYinUtil.getQuanPinMax(contactsName, 5) + ',' + PinYinUtil.getJianPinMax(contactsName, 5));
                }
                String contactsId = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                // Rows without a number are dropped, even though their name was already processed.
                if (contactsMobile == null) {
                    continue;
                }
                // Example: "+86 138-0013-8000" loses spaces to give "+86138-0013-8000", loses
                // "+86" to give "138-0013-8000", and loses "-" to give "13800138000".
                contacts.setMobile(contactsMobile.replace(" ", "").replace("+86", "").replace("-", ""));
                contacts.setId(contactsId);
                // Only 11-character numbers are kept, so a 10-character number is dropped. Repeats
                // that are equal under Contacts.equals are also dropped.
                if (!contactsObjectList.contains(contacts) && contacts.getMobile().length() == 11) {
                    contactsObjectList.add(contacts);
                }
            }
            // Uses the natural ordering of Contacts.
            Collections.sort(contactsObjectList);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The toast appears only when no cursor was ever obtained, whether the query returned
            // null or threw first.
            if (cursor != null) {
                cursor.close();
            } else {
                runOnUiThread(
                        () -> ToastWrapper.showText(getString(R.string.contact_list_cannot_get_contacts))
                );
            }
        }
        return contactsObjectList;
    }

    /**
     * Start async task to get system contacts
     */
    public void getSystemContactsTask() {
        // Stops a second load while one is running. A finished task is replaced because an
        // AsyncTask instance can execute only once.
        if (getSystemContactListData != null && getSystemContactListData.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        } else {
            getSystemContactListData = new GetSystemContactListDataTask();
            getSystemContactListData.execute();
        }
    }

    /**
     * Fetch the patients' contact list and filter the shown contacts with it
     */
    private void getPatientsContactList() {
        // The request runs on the io scheduler and its response passes through
        // MedChartHttpResponseOperator. The result is handled on the main thread, where it filters
        // contactHelper's data and the list is rebuilt.
        addSubscription(MedChartHttpClient.getServiceInstance().getPatientsContactList()
                .subscribeOn(Schedulers.io())
                .lift(new MedChartHttpResponseOperator<ContactList>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(contactList -> {
                    contactHelper.showListByFiltrate(contactList.getContact_list());
                    notifyDataSetChanged();
                    // Hides select-all when the filter leaves no rows.
                    if (followupAddContactListPatientAdapter.getCount() == 0) {
                        topBarView.setRightVisible(false);
                    } else {
                        topBarView.setRightVisible(true);
                    }
                }, new MedChartDefaultErrorHandler())
        );
    }

    /**
     * Async task to get system contact list
     */
    class GetSystemContactListDataTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground starts.
            getContactListProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            List<Contacts> getContactsData = getContactsListData();
            if (getContactsData != null) {
                // Appends to contactsList, which initData cleared.
                contactsList.addAll(getContactsData);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Back on the main thread: the local contacts are loaded into the helper before the
            // server filter is requested, so the filter always works on loaded data.
            contactHelper.refreshData(contactsList);
            notifyDataSetChanged();
            getContactListProgress.setVisibility(View.GONE);
            //Get patient contact list
            getPatientsContactList();
        }
    }


    /**
     * Besides rebuilding data and adapters, it resets the title button text, the select-all flag
     * and the bottom button.
     */
    public void clearAndRefresh() {
        initData();
        topBarView.setRightText(getString(R.string.contact_list_item_check_all));
        isAllSelected = true;
        initBottomNumber();
    }

    public void onEventMainThread(EventMessage.FollowupAddContactListPatientEventMessage event) {
        // Only events whose type is 33 reset the screen. Any exception during the reset is
        // printed, not rethrown.
        if (event.getType() == 33) {
            try {
                clearAndRefresh();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
