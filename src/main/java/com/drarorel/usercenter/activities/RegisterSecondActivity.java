/*
 * Registration step two: the user picks doctor or student, and the choice is sent on to
 * RegisterThirdActivity together with the invite code from step one. This screen stays open behind
 * the next step and closes itself when a FinishRegisterSecondActivityEvent arrives on XSLRxBus.
 * The bus subscription is made in initListener and released in onDestroy.
 */
package com.drarorel.usercenter.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.drarorel.usercenter.R;
import com.drarorel.usercenter.utils.XSLRxBus;
import com.drarorel.usercenter.views.TitleBar;

import rx.Subscription;
import rx.functions.Action1;

/**
 * 选择角色为学生或者医生
 */
public class RegisterSecondActivity extends UserCenterBaseActivity {
  
  /**
   * Extras key for the invite code, used both by go and in the bundle passed to
   * RegisterThirdActivity.
   */
  public static final String INVITE_CODE_KEY = "inviteCode_key";
  /**
   * Bus event that closes this screen; it carries no data.
   */
  public static class FinishRegisterSecondActivityEvent {
  }
  
  /**
   * Role codes sent under ROLE_KEY to the next step.
   */
  public static final int ROLE_STUDENT = 100;
  public static final int ROLE_DOCTOR = 200;
  public static final String ROLE_KEY = "ItemName";
  private TextView doctor;
  private TextView student;
  public Context context = null;
  private Subscription subscribe;
  /**
   * Empty intent, used only as result data when back is pressed.
   */
  Intent homeIntent = null;
  
  // 邀请码
  private String inviteCode;
  
  /**
   * Starts the screen with startActivity, not for a result. The register screen passes the trimmed
   * invite field text, which is empty when no code was entered.
   */
  public static void go(Context context, String inviteCode) {
    Intent intent = new Intent();
    intent.putExtra(INVITE_CODE_KEY, inviteCode);
    intent.setClass(context, RegisterSecondActivity.class);
    context.startActivity(intent);
  }
  
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.context = this;
    homeIntent = new Intent();
    // Null when the launching intent has no invite code extra; the value is forwarded unchanged.
    inviteCode = getIntent().getStringExtra(INVITE_CODE_KEY);
    initView();
    initListener();
  }
  
  @Override public void setContentView() {
    setContentView(R.layout.user_center_register_second);
  }
  
  @Override protected void onDestroy() {
    // Releases the bus subscription so the event stream no longer reaches this activity after it
    // is destroyed.
    if (subscribe != null) {
      subscribe.unsubscribe();
    }
    super.onDestroy();
  }
  
  public void initView() {
    doctor = (TextView) findViewById(R.id.user_center_register_select_doctor);
    student = (TextView) findViewById(R.id.user_center_register_select_student);
    titleBar.setTitle(getString(R.string.user_center_register_second_title));
  }
  
  private void initListener() {
    doctor.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        goRegisterThirdActivity(ROLE_DOCTOR, inviteCode);
      }
    });
    student.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        goRegisterThirdActivity(ROLE_STUDENT, inviteCode);
      }
    });
  
    titleBar.setOnTopBarClickListener(new TitleBar.TopBarClickListener() {
      @Override public void rightClick() {
      
      }
    
      @Override public void leftClick() {
        RegisterSecondActivity.this.finish();
      }
    });
  
    subscribe = XSLRxBus.observeEvents(FinishRegisterSecondActivityEvent.class)
        .subscribe(new Action1<FinishRegisterSecondActivityEvent>() {
          @Override public void call(FinishRegisterSecondActivityEvent finishRegisterSecondActivityEvent) {
            // The isFinishing guard skips finish on a screen that is already closing.
            if (!isFinishing()) {
              finish();
            }
          }
        });
  }
  
  private void goRegisterThirdActivity(int roleType, String inviteCode) {
    Intent intent = new Intent();
    Bundle bundle = new Bundle();
    bundle.putInt(ROLE_KEY, roleType);
    bundle.putString(INVITE_CODE_KEY, inviteCode);
    intent.putExtras(bundle);
    intent.setClass(context, RegisterThirdActivity.class);
    startActivity(intent);
  }
  
  /**
   * Back sets RESULT_OK with the empty intent and closes the screen, while the title-bar back only
   * finishes.
   */
  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      finishActivity();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }
  
  /**
   * 设置返回结果并关闭页面
   */
  private void finishActivity() {
    setResult(RESULT_OK, homeIntent);
    finish();
  }
}
