/*
 * Lets the user pick one of the current user's medical records and returns that choice to the
 * calling screen. The records are loaded once in init through MedicalRecordDao.findAll and handed
 * to the adapter. Tapping a row returns result code 0 with that record's uid and patientName. The
 * sliding_img view and the back key both return code 0 with an empty uid.
 */
package com.drarorel.dossier.activity.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.adapter.ShareMedicalAdapter;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.medicalrecord.common.CountlyAgent;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.util.UserSystemUtil;

import java.util.ArrayList;

/**
 * 
 * @Description 病历选择列表界面
 * @ClassName ShareMedicalListActivity
 */
public class ShareMedicalListActivity extends BaseActivity
{
    private ListView fglistView01;

    private ShareMedicalAdapter indexListAdapter = null;

    /**
     * Static, so it is shared by every instance. The row click handler indexes it by position, so
     * it must be the same list that the adapter displays.
     */
    private static ArrayList<MedicalRecord> medicalRecords = null;

    private Context context = null;

    private LinearLayout sliding_img;

    private MedicalRecordDao medicalRecordDao;

    /**
     * 
     * @Description 重写父类的onCreate方法
     * @param savedInstanceState
     * @see android.app.Activity#onCreate(android.os.Bundle)
     * @return void
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.sharemedical_list);
        this.context = this;
        // initView must run first, because init and setListener use the views it finds.
        initView();
        init();
        setListener();
    }

    /**
     * 
     * @Description 初始化View
     * @return void
     */
    private void initView()
    {
        fglistView01 = (ListView) this.findViewById(R.id.fglistView01);
        sliding_img = (LinearLayout) findViewById(R.id.sliding_img);
    }

    /**
     * 
     * @Description 初始化列表数据
     * @return void
     */
    public void init()
    {
        CountlyAgent.closeDebugMode();
        medicalRecordDao = new MedicalRecordDao(context);
        // A cache color hint of 0 makes the list's scrolling cache transparent, and a null divider
        // removes the row separators.
        fglistView01.setCacheColorHint(0);
        fglistView01.setDivider(null);
        // 查询列表
        medicalRecords =
                medicalRecordDao.findAll(UserSystemUtil.getCurrentUserId());
        indexListAdapter = new ShareMedicalAdapter(context, medicalRecords);
        fglistView01.setAdapter(indexListAdapter);
        indexListAdapter.notifyDataSetChanged();
    }

    /**
     * 
     * @Description 监听事件
     * @return void
     */
    private void setListener()
    {
        fglistView01.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id)
            {

                Intent it = new Intent();
                // The position indexes the same list that was given to the adapter, so the row
                // tapped and the record returned stay aligned.
                it.putExtra("uid", medicalRecords.get(position).getUid());
                it.putExtra("patientName", medicalRecords.get(position)
                        .getPatientName());
                setResult(0, it);
                finish();
            }
        });
        sliding_img.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Intent it = new Intent();
                // An empty uid tells the caller that no record was chosen; patientName is not
                // included in this case.
                it.putExtra("uid", "");
                setResult(0, it);
                finish();
            }
        });

    }

    /**
     * 
     * @Description 重写父类的方法onKeyDown
     * @param keyCode
     * @param event
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     * @return boolean
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back returns the same empty-uid result as sliding_img and is consumed. Other keys return
        // false without calling the superclass.
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            Intent it = new Intent();
            it.putExtra("uid", "");
            setResult(0, it);
            finish();
            result = true;
        }
        return result;
    }

}
