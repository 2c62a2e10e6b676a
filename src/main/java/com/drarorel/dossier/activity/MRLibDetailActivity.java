/*
 * Shows one library record's detail screen. The record id comes from the launching intent: a
 * serialized MRLibraryItem if present, otherwise a plain string extra. When the network is up, the
 * record is fetched on a background AsyncTask. The task fills the shared fields medicalCase and
 * authors off the UI thread, and onPostExecute then calls setViewData on the UI thread to render
 * authors, title, comment and a body split into text and image rows. The reload button repeats the
 * fetch, and the author arrow switches between showing every author and only the first.
 */
package com.drarorel.dossier.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.followup.domain.HttpJsonResult;
import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.MRLibraryItem;
import com.drarorel.dossier.model.MedclipImageEntity;
import com.drarorel.dossier.model.MedicalCaseAuthors;
import com.drarorel.dossier.model.MedicalCaseVo;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.NewReturnDataUtil;
import com.drarorel.dossier.views.TopBarView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welveza.statistics.DataAnalysisManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 医学文库详情页
 */
public class MRLibDetailActivity extends BaseActivity
{
    /**
     * Intent extra keys; initData prefers the serialized entity under KEY_ENTITY and reads the
     * string under KEY_ID only when that is absent.
     */
    public static final String KEY_ENTITY = "entity_key";
    public static final String KEY_ID = "id_key";

    private PopupWindow popupWindow;
    private ScrollView contentMainLayout;
    private RelativeLayout netErrorLayout;
    private LinearLayout contentsLayout;
    private TextView title;
    private TextView comment;
    private TextView commentTag;
    private RelativeLayout loadingLayout;

    /**
     * May end up null or empty, in which case refreshDetailContent never starts a fetch and
     * trackMrLibDetail tracks nothing.
     */
    private String id;
    /**
     * Written by GetMedicalRecordDetailTask on its worker thread and read by setViewData only
     * after onPostExecute, so the UI never reads them mid-fetch.
     */
    private List<MedicalCaseAuthors> authors;
    private MedicalCaseVo medicalCase;
    /**
     * Kept so refreshDetailContent can skip starting a second fetch while one runs, and so
     * onDestroy can cancel it.
     */
    private GetMedicalRecordDetailTask getMedicalRecordDetailTask;

    private LinearLayout authorListLayout;
    private Button reLoadButton;
    private ImageView authorListArrow;
    private Context context;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // initView must run first: initData and the listeners use the views it looks up, and
        // initData may immediately show the error layout or start a fetch.
        initView();
        initData();
        initListener();
    }

    /**
     * Sends a page_view event with the numeric id. A null or non-numeric id makes Integer.parseInt
     * throw NumberFormatException, which is caught, so no event is sent. It is also called from
     * the task's worker thread.
     */
    private void trackMrLibDetail(final String title)
    {
        try
        {
            final Map<String, Object> properties = new HashMap<String, Object>();
            properties.put("page", "library_detail");
            properties.put("mr_id", Integer.parseInt(id));
            properties.put("title", title);
            properties.put("source", getSourceString());
            DataAnalysisManager.getInstance().track("page_view", properties);
        }
        catch (final NumberFormatException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns "speciality" when the source_page extra names MRLibraryActivity, "search" for
     * MRLibSearchActivity, and "" otherwise, including when the extra is missing, since
     * equals(null) is false.
     */
    private Object getSourceString()
    {
        final String source = getIntent().getStringExtra("source_page");
        return MRLibraryActivity.class.getSimpleName().equals(source) ? "speciality"
                : (MRLibSearchActivity.class.getSimpleName().equals(source) ? "search" : "");
    }

    /**
     * 初始化layout root
     */
    private void initView()
    {
        setContentView(R.layout.activity_mr_detail);

        initTopBar();

        this.netErrorLayout = (RelativeLayout) findViewById(R.id.mr_library_network_warning);
        // Both the error view and the content view start hidden; initData or onPostExecute reveals
        // whichever fits the outcome.
        this.netErrorLayout.setVisibility(View.GONE);

        this.reLoadButton = (Button) findViewById(R.id.btn_loader);
        this.authorListArrow = (ImageView) findViewById(R.id.mr_detail_author_list_arrow);

        this.authorListLayout = (LinearLayout) findViewById(R.id.mr_detail_author);
        this.title = (TextView) findViewById(R.id.mr_detail_title);
        this.contentsLayout = (LinearLayout) findViewById(R.id.mr_detail_layout_content);
        this.comment = (TextView) findViewById(R.id.mr_detail_content_common);
        this.commentTag = (TextView) findViewById(R.id.mr_detail_content_common_tag);
        this.contentMainLayout = (ScrollView) findViewById(R.id.mr_detail_layout);
        this.contentMainLayout.setVisibility(View.GONE);
        this.loadingLayout = (RelativeLayout) findViewById(R.id.mr_detail_loading);

    }

    private void initTopBar()
    {
        final TopBarView topBarView = (TopBarView) findViewById(R.id.mr_library_top_bar);
        topBarView.setOnTopBarClickListener(new TopBarView.TopBarClickListener()
        {

            @Override
            public void rightClick()
            {
            }

            @Override
            public void leftClick()
            {
                finish();
            }
        });
    }

    private void initData()
    {
        context = this;
        final MRLibraryItem entity = (MRLibraryItem) getIntent().getSerializableExtra(KEY_ENTITY);
        if (entity != null)
        {
            id = entity.getID();
        }
        else
        {
            id = getIntent().getStringExtra(KEY_ID);
        }

        // Offline at start: show the error view and track with an empty title, but start no fetch;
        // the reload button is the way to retry.
        if (!NetworkUtils.isNetworkConnected())
        {
            netErrorLayout.setVisibility(View.VISIBLE);
            trackMrLibDetail("");
        }
        else
        {
            refreshDetailContent();
        }
    }

    private void initListener()
    {
        reLoadButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(final View v)
            {
                // The error view is hidden only when a retry can start; offline, it stays up and a
                // toast explains why.
                if (NetworkUtils.isNetworkConnected())
                {
                    netErrorLayout.setVisibility(View.GONE);
                    refreshDetailContent();
                }
                else
                {
                    ToastWrapper.showText(getString(R.string.mr_library_no_net));
                }

            }
        });

        authorListArrow.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(final View v)
            {
                // Tag 0 means collapsed and 1 expanded. The == compares references but holds
                // because setTag(0) autoboxes through Integer.valueOf, which caches small values.
                // A null tag, before authors load, takes the collapse branch.
                if (authorListArrow.getTag() == Integer.valueOf(0))
                {
                    authorListArrow.setImageResource(R.drawable.icon_access_d);
                    authorListArrow.setTag(1);

                    for (int i = 0; i < authorListLayout.getChildCount(); i++)
                    {
                        authorListLayout.getChildAt(i).setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    authorListArrow.setImageResource(R.drawable.icon_access_r);
                    authorListArrow.setTag(0);

                    // Collapsing hides every row except the first author, matching how
                    // initAuthorsView builds the list.
                    for (int i = 0; i < authorListLayout.getChildCount(); i++)
                    {
                        if (i != 0)
                        {
                            authorListLayout.getChildAt(i).setVisibility(View.GONE);
                        }

                    }
                }
            }
        });
    }

    /**
     * 显示详情界面的弹出菜单
     */
    private void showPopupWindow(final Context context, final ImageView moreButton)
    {
        // Builds a non-focusable popup shown below moreButton, offset by -90 and 30 pixels. Each
        // of its three items only dismisses it.
        final View popView = LayoutInflater.from(context).inflate(R.layout.mr_database_detail_pop, null);

        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);

        final LinearLayout share = (LinearLayout) popView.findViewById(R.id.mr_database_detail_pop_share);
        final LinearLayout feedback = (LinearLayout) popView.findViewById(R.id.mr_database_detail_pop_feedback);
        final LinearLayout error = (LinearLayout) popView.findViewById(R.id.mr_database_detail_pop_error);

        share.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(final View v)
            {
                popupWindow.dismiss();
            }
        });

        feedback.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(final View v)
            {
                popupWindow.dismiss();

            }
        });
        error.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(final View v)
            {
                popupWindow.dismiss();
            }
        });

        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(true);
        // On older platform versions a PopupWindow only closes on outside touches when it has a
        // background, so an empty drawable is set alongside setOutsideTouchable.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAsDropDown(moreButton, -90, 30);
        // The button stays disabled while the popup is open and is re-enabled 500 ms after
        // dismissal, so a tap on it just after closing is ignored.
        moreButton.setClickable(false);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                new Handler().postDelayed(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        moreButton.setClickable(true);

                    }
                }, 500);
            }
        });
    }

    /**
     * 获取详情内容
     */
    private void refreshDetailContent()
    {
        // With no id nothing happens at all; the loading view is not shown.
        if (!TextUtils.isEmpty(id))
        {
            loadingLayout.setVisibility(View.VISIBLE);
            contentMainLayout.setVisibility(View.GONE);

            // An AsyncTask instance can run only once, so each refresh creates a new one. A
            // refresh requested while one is still running only resets the loading and content
            // views.
            if (getMedicalRecordDetailTask == null
                    || getMedicalRecordDetailTask.getStatus() != AsyncTask.Status.RUNNING)
            {
                getMedicalRecordDetailTask = new GetMedicalRecordDetailTask(id);
                getMedicalRecordDetailTask.execute();
            }
        }

    }

    /**
     * 展示详情
     */
    private void setViewData()
    {
        // Does nothing when medicalCase is null. Any exception while rendering is caught and
        // printed, leaving whatever rows were already added. A null body, for example, throws
        // inside getImageEntities.
        if (medicalCase != null)
        {
            try
            {
                final LayoutInflater inflater = getLayoutInflater();
                //作者信息
                initAuthorsView(inflater);

                //标题
                title.setText(medicalCase.getMedicalName());
                //文库评论
                if (TextUtils.isEmpty(medicalCase.getComment()))
                {
                    // With no comment, only the tag is hidden; the comment TextView keeps its
                    // layout text.
                    commentTag.setVisibility(View.GONE);
                }
                else
                {
                    commentTag.setVisibility(View.VISIBLE);
                    comment.setText(medicalCase.getComment());
                }

                //内容
                String abstractAbbr = medicalCase.getAbstractAbbr();
                // Each image tag is replaced by the marker "<xsl><image><xsl>", then the body is
                // split on "<xsl>". For example "A<img src=x/>B" becomes "A<xsl><image><xsl>B" and
                // splits into "A", "<image>", "B", giving a text row, an image row and a text row.
                final List<MedclipImageEntity> imageEntities = getImageEntities(abstractAbbr);
                for (int i = 0; i < imageEntities.size(); i++)
                {
                    abstractAbbr = abstractAbbr.replace(imageEntities.get(i).getString(), "<xsl><image><xsl>");
                }

                final String[] abstractAbbrSplit = abstractAbbr.split("<xsl>");
                View contentView = null;
                for (final String st : abstractAbbrSplit)
                {
                    // Trimming lets an image token still be recognised when whitespace from the
                    // source text surrounds it.
                    if ("<image>".equals(st.trim()))
                    {
                        // Image tokens consume entities in match order, so the n-th "<image>"
                        // pairs with the n-th tag found. String.replace swaps every copy of a tag,
                        // but identical tags carry identical data, so the pairing still lines up.
                        final MedclipImageEntity entity = imageEntities.remove(0);

                        final View imageContentView = getImageContentView(inflater, entity);
                        contentsLayout.addView(imageContentView);
                    }
                    else
                    {
                        contentView = inflater.inflate(R.layout.medclipdetail_content_itemlayout, null);
                        final TextView contentTextView = (TextView) contentView
                                .findViewById(R.id.medclipdetail_content_itemlayout_text);
                        contentTextView.setText(st);
                        contentsLayout.addView(contentView);
                    }
                }

            }
            catch (final Exception e)
            {
                e.printStackTrace();
            }
        }

    }

    /**
     * Rebuilds the author rows with only the first visible and resets the arrow to the collapsed
     * state (tag 0). The arrow is hidden when there is a single author. With null or empty authors
     * the list is cleared and the arrow is left as it was.
     */
    private void initAuthorsView(final LayoutInflater inflater)
    {
        authorListLayout.removeAllViews();
        if (authors != null && authors.size() > 0)
        {
            final int size = authors.size();
            for (int i = 0; i < size; i++)
            {
                final MedicalCaseAuthors medicalCaseAuthors = authors.get(i);
                final View view = getAuthorView(inflater, medicalCaseAuthors);
                view.setVisibility(i == 0 ? View.VISIBLE : View.GONE);
                authorListLayout.addView(view);
            }

            authorListArrow.setImageResource(R.drawable.icon_access_r);
            authorListArrow.setTag(0);
            authorListArrow.setVisibility(size <= 1 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Loads the picture asynchronously through the shared ImageLoader and sets its alt text.
     * Tapping the picture opens MRLibImageDetailActivity with the same entity.
     */
    @NonNull
    private View getImageContentView(final LayoutInflater inflater, final MedclipImageEntity entity)
    {
        final View imageContentView = inflater.inflate(R.layout.medclipdetail_imagecontent_itemlayout, null);
        final ImageView image = (ImageView) imageContentView
                .findViewById(R.id.medclipdetail_imagecontent_itemlayout_image);
        final TextView altText = (TextView) imageContentView.findViewById(R.id.medclipdietail_imagecontent_itemlayout_alt);
        final ImageLoader instance = ImageLoader.getInstance();
        instance.displayImage(entity.getImagePath(), image);
        altText.setText(entity.getImagealt());
        image.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(final View v)
            {
                final Intent imageDetailIntent = new Intent(MRLibDetailActivity.this, MRLibImageDetailActivity.class);
                imageDetailIntent.putExtra(MRLibImageDetailActivity.ENTITY_KEY, entity);
                imageDetailIntent.putExtra("source_page", MRLibraryActivity.class
                        .getSimpleName());
                startActivity(imageDetailIntent);

            }
        });
        return imageContentView;
    }

    @NonNull
    private View getAuthorView(final LayoutInflater inflater, final MedicalCaseAuthors medicalCaseAuthors)
    {
        final View view = inflater.inflate(R.layout.medclipdetail_author_itemlayout, null);
        final TextView authorName = (TextView) view.findViewById(R.id.medclipdetail_author_itemlayout_name);
        final TextView authorAddress = (TextView) view.findViewById(R.id.medclipdetail_author_itemlayout_address);
        authorName.setText(medicalCaseAuthors.getAuthor());
        authorAddress.setText(medicalCaseAuthors.getAuthorUnit());
        return view;
    }

    private class GetMedicalRecordDetailTask extends AsyncTask<Void, Void, Boolean>
    {

        /**
         * Holds its own copy of the id captured when the task was created, independent of later
         * changes to the activity's field.
         */
        private String id;

        public GetMedicalRecordDetailTask(final String id)
        {
            this.id = id;
        }

        @Override
        protected Boolean doInBackground(final Void... params)
        {
            // Runs on a worker thread. On a successful response it unwraps the result's obj
            // string, extracts the medicalCaseVo and medicalCaseAuthors parts, parses them with
            // fastjson into the activity's fields and tracks the record title. Any other response
            // tracks an empty title and returns false.
            boolean isGetDetailSuccess;
            final String result = HttpServese.getMRLibraryDetail(id);
            if (HttpJsonResult.isSuccessful(result))
            {
                final String jsonString = NewReturnDataUtil.getBaseObjectResult(result).getObj();
                final String medicalCaseString = NewReturnDataUtil.getMedicalJsonArrayString(jsonString,
                        "medicalCaseVo");
                final String authorString = NewReturnDataUtil.getMedicalJsonArrayString(jsonString,
                        "medicalCaseAuthors");
                medicalCase = JSON.parseObject(medicalCaseString, MedicalCaseVo.class);
                authors = JSON.parseArray(authorString, MedicalCaseAuthors.class);
                trackMrLibDetail(medicalCase.getMedicalName());
                isGetDetailSuccess = true;
            }
            else
            {
                trackMrLibDetail("");
                isGetDetailSuccess = false;
            }
            return isGetDetailSuccess;
        }

        @Override
        protected void onPostExecute(final Boolean result)
        {
            super.onPostExecute(result);
            // Runs on the UI thread. Success shows the content view before filling it, and failure
            // shows a toast plus the error view with its reload button.
            if (result)
            {
                contentMainLayout.setVisibility(View.VISIBLE);
                setViewData();
            }
            else
            {
                ToastWrapper.showText(MRLibDetailActivity.this.getString(R.string.mr_lib_no_service));
                netErrorLayout.setVisibility(View.VISIBLE);
            }
            // Hidden on both outcomes so the spinner never outlives the fetch.
            loadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 从内容文本中提取图片实体类
     */
    private List<MedclipImageEntity> getImageEntities(String content)
    {
        // Adjacent tags are split onto separate lines. "[^>]*" does not cross a tag's closing
        // ">", so "<img[^>]*src" cannot run from one tag into the next. "<img
        // src=a/><img src=b/>" then yields two matches instead of one.
        content = content.replace("/><img src", "/>\n<img src");

        final List<MedclipImageEntity> result = new ArrayList<MedclipImageEntity>();
        // Lazy matching makes each match run from "<img" to the first ">" after "src=". The whole
        // tag text is handed to initObj, and input with no tags yields an empty list.
        final Pattern p = Pattern.compile("<img[^>]*src\\s*=\\s*(.*?)[^>]*?>", Pattern.CASE_INSENSITIVE);
        final Matcher m = p.matcher(content);

        while (m.find())
        {
            final String str = m.group();
            final MedclipImageEntity entity = new MedclipImageEntity();
            entity.initObj(str);

            result.add(entity);
        }
        return result;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // A cancelled AsyncTask skips onPostExecute, so a fetch that finishes after the screen
        // closes does not touch its views.
        if (getMedicalRecordDetailTask != null
                && getMedicalRecordDetailTask.getStatus() == AsyncTask.Status.RUNNING)
        {
            getMedicalRecordDetailTask.cancel(true);
            getMedicalRecordDetailTask = null;
        }
    }

    @Override
    public void onBackPressed()
    {
        // The default handling finishes the activity; any open popup is then dismissed and
        // dropped.
        super.onBackPressed();

        if (popupWindow != null)
        {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

}
