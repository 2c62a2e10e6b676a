/*
 * Shows notifications inside a single activity. A launch extra of -1 selects the folder list, and
 * any other value is taken as a folder id and selects that folder's message list, with the passed
 * title shown in the top bar. Tapping a folder in the list calls start again, so each opened
 * folder stacks a new instance of this activity on top of the list. Fragments are put into the
 * frame layout by showFragment, which keeps the visible one in curFragment.
 */
package com.drarorel.dossier.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.drarorel.dossier.R;
import com.drarorel.dossier.views.TopBarView;
import com.pribelio.notification.NotificationFolderFragment;
import com.pribelio.notification.NotificationFragment;
import com.pribelio.notification.bean.NotificationFolderBean;

public class NotificationActivity extends AppCompatActivity implements NotificationFolderFragment.OnFragmentInteractionListener {

    private TopBarView topBarView;

    public static final String NOTIFICATION_TYPE = "notificationType";
    /**
     * onCreate compares against this sentinel, and it is also the default when the extra is
     * absent, so a launch without the extra shows the folder list.
     */
    public static final long NOTIFICATION_TYPE_FOLDER = -1L;
    public static final String TITLE = "title";
    private String title;
    private long notificationType;

    /**
     * Passes the folder's name as the title and its id as the type; onCreate reads an id of -1 as
     * the folder list.
     */
    public static void start(Context context, NotificationFolderBean notification) {
        Intent intent = new Intent(context, NotificationActivity.class);
        intent.putExtra(TITLE, notification.getName());
        intent.putExtra(NOTIFICATION_TYPE, notification.getId());
        context.startActivity(intent);
    }

    /**
     * Opens the top-level folder list with a fixed title.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, NotificationActivity.class);
        intent.putExtra(TITLE, "消息中心");
        intent.putExtra(NOTIFICATION_TYPE, NOTIFICATION_TYPE_FOLDER);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notification);
        topBarView = (TopBarView) findViewById(R.id.title_bar);

        Intent intent = getIntent();
        title = intent.getStringExtra(TITLE);
        notificationType = intent.getLongExtra(NOTIFICATION_TYPE, NOTIFICATION_TYPE_FOLDER);
        topBarView.setTitle(title);
        topBarView.setLeftIcon(R.drawable.back_chevron);
        // The left icon closes only this instance, returning to whatever screen started it, such
        // as the folder list.
        topBarView.setOnTopBarClickListener(new TopBarView.TopBarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {

            }
        });

        // Each instance shows one fragment, chosen once from the launch extra.
        if (NOTIFICATION_TYPE_FOLDER == notificationType) {
            NotificationFolderFragment fragment = NotificationFolderFragment.newInstance("#FFFFFF",
                    "#000000", false, true);
            showFragment(fragment);
        } else {
            NotificationFragment fragment = NotificationFragment.newInstance(notificationType, title, false);
            showFragment(fragment);
        }
    }

    /**
     * The fragment currently shown; it is null until the first showFragment call.
     */
    private Fragment curFragment;

    private void showFragment(Fragment fragment) {
        // Asking to show the fragment that is already visible does nothing, so no empty
        // transaction is built.
        if (curFragment == fragment) {
            return;
        }

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        if (curFragment != null) {
            transaction.hide(curFragment);
        }

        // A fragment that is already attached is only unhidden; a new one is added under its
        // simple class name as its tag.
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction
                    .add(R.id.framelayout, fragment, fragment.getClass().getSimpleName());
        }

        // Commits even after the state has been saved, so a late call does not throw; the change
        // can then be lost if the activity is recreated.
        transaction.commitAllowingStateLoss();
        curFragment = fragment;
    }

    @Override
    public void notificationItemClick(View view, NotificationFolderBean folder) {
        // Opens a new NotificationActivity for the tapped folder instead of swapping fragments
        // here.
        NotificationActivity.start(this, folder);
    }

    @Override
    public void setNotificationTabCount(int count) {

    }
}
