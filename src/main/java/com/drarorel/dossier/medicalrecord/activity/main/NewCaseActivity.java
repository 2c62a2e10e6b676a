/*
 * Activity for the new-record screen. It sets the layout and then hands its lifecycle and UI
 * callbacks (activity results, back key, context menu, dialog 0, resume, destroy) to one
 * CaseViewBuilder. On resume it may first open the password screen, and it may post the current
 * uid to the builder's handler when the save flag is set.
 */
package com.drarorel.dossier.medicalrecord.activity.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.OpenPdActivity;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.CaseViewBuilder;
import com.drarorel.dossier.medicalrecord.common.CountlyAgent;
import com.drarorel.dossier.medicalrecord.usercenter.shareprefer.AppUseStateShareService;
import com.drarorel.dossier.util.Util;

/**
 * 新建病历页面, 界面逻辑交由 CaseViewBuilder 处理
 */
public class NewCaseActivity extends Activity
{
    private CaseViewBuilder caseView = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {    
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.newcases);
 
        // Created after setContentView. Every later callback dereferences caseView and so depends
        // on onCreate having run.
        caseView = new CaseViewBuilder(NewCaseActivity.this);       
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        caseView.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
  
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        boolean b = false;
        if (keyCode == KeyEvent.KEYCODE_BACK)  {
            // Back is always consumed here; gobackSave decides what happens, and the default back
            // handling is skipped.
            caseView.gobackSave();
            b = true;
        }  else {
             b = super.onKeyDown(keyCode, event);
        }
        return b;
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        caseView.onCreateContextMenu(menu, menuInfo);
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        caseView.onContextItemSelected(item);
        return super.onContextItemSelected(item);
    }
    
    @Override
    public void onResume()
    {
        // One-shot: the flag is cleared before OpenPdActivity starts, so the next resume does not
        // open it again.
        if (Util.isOpenpw() == true
                && AppUseStateShareService.getInstance(this).isOpenMyPD() == true)
        {
            Util.setOpenpw(false);
            Intent intent =new Intent();
            intent.setClass(NewCaseActivity.this, OpenPdActivity.class);
            startActivity(intent);
        }
        // When the save flag is set, the current uid is sent as the message object to caseView's
        // handler.
        if (Util.isSave()) {
        	String uid = caseView.uid;
        	Message msg = new Message();
        	msg.obj = uid;
        	caseView.handler.sendMessage(msg);
        }
        CountlyAgent.onResume(this);    
        caseView.onResume();
        super.onResume();
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        
        CountlyAgent.onPause(this);
    }
    
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;
        switch (id)
        {
            // Only dialog id 0 is built by caseView; other ids use the default behaviour.
            case 0:
                dialog = caseView.onCreateDialog();
                break;
            
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }
    
    @Override
    protected void onDestroy()
    {
        caseView.onDestory();
        super.onDestroy();
    }
    
}
