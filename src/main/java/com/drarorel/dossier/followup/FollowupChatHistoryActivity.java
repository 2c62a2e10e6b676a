package com.drarorel.dossier.followup;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.followup.db.FollowupDao;
import com.drarorel.dossier.followup.domain.FollowupChatMessageResult;
import com.welveza.imageloader.XSLImageDisplayOptions;
import com.welveza.imageloader.XSLImageLoader;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

/**
 * Pages through the images of one patient's chat (extra "patientId"), oldest first, opened at the
 * image of the tapped message (extra "messageId"); a tap on an image closes the screen.
 */
public class FollowupChatHistoryActivity extends BaseActivity {

    private final List<String> imageUrls = new ArrayList<>();
    private TextView indexText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.followup_chat_history);
        ViewPager pager = (ViewPager) findViewById(R.id.followup_chat_history_pager);
        indexText = (TextView) findViewById(R.id.followup_chat_history_index);

        String patientId = getIntent().getStringExtra("patientId");
        String messageId = getIntent().getStringExtra("messageId");
        int current = 0;
        List<FollowupChatMessageResult> messages =
                FollowupDao.getInstance().loadImageMessages(patientId).getMessageBody();
        if (messages != null) {
            for (FollowupChatMessageResult message : messages) {
                if (message.getId() != null && message.getId().equals(messageId)) {
                    current = imageUrls.size();
                }
                imageUrls.add(message.getImageUrl());
            }
        }

        final XSLImageDisplayOptions options = new XSLImageDisplayOptions.Builder()
                .showImageOnLoading(R.drawable.add_placeholder)
                .showPlaceHolderImage(R.drawable.add_placeholder)
                .showImageOnFail(R.drawable.add_placeholder)
                .cacheInMemory(true)
                .build();
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imageUrls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                PhotoView image = new PhotoView(container.getContext());
                XSLImageLoader.getInstance().displayImage(image, imageUrls.get(position), options, null);
                image.setOnViewTapListener((view, x, y) -> finish());
                container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        pager.setCurrentItem(current, false);
        showIndex(current);
    }

    private void showIndex(int position) {
        indexText.setText(imageUrls.isEmpty() ? "" : (position + 1) + "/" + imageUrls.size());
    }
}
