package com.drarorel.dossier.medicalrecord.usercenter;

import static com.drarorel.dossier.RecordJobs.idle;
import static com.drarorel.dossier.RecordJobs.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.ShownScreens;
import com.drarorel.dossier.StandInApplication;
import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.dao.UserDataBaseUpdateTool;
import com.drarorel.dossier.webview.plus.MedclipsWebViewActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The doctor's pages (posts, collections, history) as the "me" tab's row opens them, on the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class, instrumentedPackages = {"com.umeng", "com.drarorel.dossier.application"})
public class UserInfoPagesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void clear() {
        StandInApplication.server.store("posts").remove("p4-post");
        UserDataBaseUpdateTool.changeUserDatabase();
    }

    @Test
    public void publishedRowOpensTheDoctorsPostsAndAPostOpensItsPage() throws Exception {
        signInWithAPost();

        ActivityController<MainTabActivity> tabs = Robolectric.buildActivity(MainTabActivity.class, new Intent(app, MainTabActivity.class)).setup();
        MainTabActivity main = tabs.get();
        main.findViewById(R.id.tab_usercenter).performClick();
        idle();
        main.findViewById(R.id.post_published).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(UserInfoActivity.KEY_TAB_TYPE_PUBLISH, open.getIntExtra(UserInfoActivity.KEY_TAB_TYPE, -1));
        UserInfoActivity pages = Robolectric.buildActivity(UserInfoActivity.class, open).setup().get();
        RecyclerView posts = null;
        for (int i = 0; i < 50 && (posts == null || posts.getAdapter() == null || posts.getAdapter().getItemCount() < 2); i++) {
            idle();
            posts = pages.findViewById(R.id.userPublish_recycler_view);   // the publish tab shows first
        }
        me.drakeet.multitype.MultiTypeAdapter adapter = (me.drakeet.multitype.MultiTypeAdapter) posts.getAdapter();
        assertEquals(com.obleren.userinfoconfig.model.UserInfoResultBean.class, adapter.getItems().get(1).getClass());   // the year's heading, then the post
        android.view.View window = pages.getWindow().getDecorView();   // laid out as a screen of 480x800
        window.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 480, 800);
        RecyclerView.ViewHolder row = posts.findViewHolderForAdapterPosition(1);
        assertEquals("一例罕见病讨论", ((android.widget.TextView) row.itemView.findViewById(R.id.publisher_title)).getText().toString());
        row.itemView.performClick();
        Intent page = shadowOf(pages).getNextStartedActivity();
        assertEquals(MedclipsWebViewActivity.class.getName(), page.getComponent().getClassName());
        pages.finish();
        tabs.destroy();   // the tab listens on the EventBus until then
    }

    @Test
    public void afterTheScreenTurnsTheDoctorsPostsStillOpenTheirPages() throws Exception {
        signInWithAPost();

        Intent open = ShownScreens.sent(c -> UserInfoActivity.getStartIntent(c, UserInfoActivity.KEY_TAB_TYPE_PUBLISH, new UserInfoItemListener()));
        ActivityController<UserInfoActivity> screen = Robolectric.buildActivity(UserInfoActivity.class, open).setup();
        idle();
        screen.recreate();   // the screen turns: its pages are restored by the system
        UserInfoActivity pages = screen.get();
        RecyclerView posts = null;
        for (int i = 0; i < 50 && (posts == null || posts.getAdapter() == null || posts.getAdapter().getItemCount() < 2); i++) {
            idle();
            posts = pages.findViewById(R.id.userPublish_recycler_view);
        }
        android.view.View window = pages.getWindow().getDecorView();
        window.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 480, 800);
        posts.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent page = shadowOf(pages).getNextStartedActivity();
        assertEquals(MedclipsWebViewActivity.class.getName(), page.getComponent().getClassName());
        screen.pause().stop().destroy();
    }

    /** Signs in, with one post of the doctor's on the stand-in. */
    private void signInWithAPost() throws Exception {
        signIn();
        // as the start does (ExtraWorkInitHelper); the list client keeps the context it was first built with
        com.obleren.userinfoconfig.HistoryLibUtil.getInstance().init(app);
        org.robolectric.util.ReflectionHelpers.setStaticField(com.obleren.userinfoconfig.http.UserInfoHttpClient.class, "userInfoService", null);
        JsonObject post = new JsonObject();
        post.addProperty("id", "p4-post");
        post.addProperty("userId", "1001");
        post.addProperty("title", "一例罕见病讨论");
        post.addProperty("time", "2024-05-01");
        post.addProperty("action", "external");
        post.addProperty("actionType", "1");
        post.addProperty("url", StandInApplication.server.baseUrl("url.medical_circle") + "post/p4-post");
        StandInApplication.server.<JsonObject>store("posts").put("p4-post", post);
    }
}
