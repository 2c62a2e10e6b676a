/*
 * Shows the detail of one record: its title, an optional comment, a collapsible author list and a
 * body where text and images are interleaved. The record id comes from a parcelled MRLibraryItem
 * extra, or else from a plain string extra. When the network is up, GetMedicalRecordDetailTask
 * fetches the record off the UI thread and stores the parsed case and authors in this activity's
 * fields. Its onPostExecute then reveals the content and calls setViewData to build the views.
 * With no network or a failed request, a retry panel is shown, and its button restarts the same
 * load.
 */
package com.drarorel.dossier.activity.mrlibrary;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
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
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.imageloader.XSLImageLoader;
import com.welveza.utils.statistics.MedChartDataAnalyzer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * ä¸´åºŠåŒ»å½•åº“è¯¦æƒ…é¡µé¢
 * 
 */
public class MRLibDetailActivity extends BaseActivity
{
    // æ ‡é¢˜
    private TextView title;
    // å†…å®¹
    private LinearLayout contentsLayout;
    // ä¸‡èƒ½è´´ä¸»å®¹å™¨
    private ScrollView contentMainLayout;

    // åŒ»å½•åº“çš„ID
    private String id;

    // åŒ»è®°åº“å®ä½“ç±»
    private MedicalCaseVo medicalCase;
    // ä½œè€…ä»¬
    private List<MedicalCaseAuthors> authors;
    // ç½‘é¡µä¸èƒ½è¯»å–
    private RelativeLayout netErrorLayout;
    // é‡æ–°åŠ è½½æŒ‰é’®
    private Button reLoadButton;
    // è·å–è¯¦ç»†å†…å®¹çš„å¼‚æ­¥ä»»åŠ¡
    private GetMedicalRecordDetailTask getMedicalRecordDetailTask;

    // åŠ è½½è¿›åº¦å¯¹è¯æ¡†
    private RelativeLayout loadingLayout;
    // ä½œè€…åˆ—è¡¨çš„ç®­å¤´
    private ImageView authorListArrow;
    /**
     * Holds one inflated row per author; only the first row stays visible while the list is
     * collapsed.
     */
    private LinearLayout authorListLayout;

    private PopupWindow popupWindow;
    private TextView comment;
    private TextView commentTag;

    /**
     * KEY_ENTITY carries a parcelled MRLibraryItem and is checked first; KEY_ID carries a plain id
     * string that is used only when that extra is absent.
     */
    public static final String KEY_ENTITY = "entity_key";
    public static final String KEY_ID = "id_key";

    /** {@inheritDoc} */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // initView must run before initData, since initData may show the error panel or start the
        // load, and both use views bound in initView.
        super.onCreate(savedInstanceState);
        initView();
        initData();
        initListener();
    }

    /**
     * Sends a page view with the record id, title and source screen. The id must parse as an int:
     * a null or non-numeric id throws NumberFormatException, which is caught here, so the event is
     * simply dropped.
     */
    private void trackMrLibDetail(String title)
    {
        try
        {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("page", "library_detail");
            params.put("mr_id", Integer.parseInt(id));
            params.put("title", title);
            params.put("source", getSourceString());
            MedChartDataAnalyzer.trackPageView(params);
        }
        catch (NumberFormatException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Maps the launching screen's simple class name, passed in the source_page extra, to a label.
     * MRLibraryActivity gives speciality, MRLibSearchActivity gives search, and anything else or a
     * missing extra gives an empty string.
     */
    private Object getSourceString()
    {
        Intent intent = getIntent();
        String source = intent.getStringExtra("source_page");

        if (MRLibraryActivity.class.getSimpleName().equals(source)) { return "speciality"; }
        if (MRLibSearchActivity.class.getSimpleName().equals(source)) { return "search"; }

        return "";
    }

    /**
     * åˆå§‹åŒ–è§†å›¾ layout
     */
    private void initView()
    {
        this.setContentView(R.layout.activity_mr_detail);
        initTopBar();
        netErrorLayout = (RelativeLayout) findViewById(R.id.mr_library_network_warning);
        // The error panel and the content scroll view both start hidden; the load outcome decides
        // which one appears.
        netErrorLayout.setVisibility(View.GONE);
        reLoadButton = (Button) findViewById(R.id.btn_loader);
        authorListArrow = (ImageView) findViewById(R.id.mr_detail_author_list_arrow);
        authorListLayout = (LinearLayout) findViewById(R.id.mr_detail_author);
        title = (TextView) findViewById(R.id.mr_detail_title);
        contentsLayout = (LinearLayout) findViewById(R.id.mr_detail_layout_content);
        comment = (TextView) findViewById(R.id.mr_detail_content_common);
        commentTag = (TextView) findViewById(R.id.mr_detail_content_common_tag);
        contentMainLayout = (ScrollView) findViewById(R.id.mr_detail_layout);
        contentMainLayout.setVisibility(View.GONE);
        loadingLayout = (RelativeLayout) findViewById(R.id.mr_detail_loading);
    }

    /**
     * åˆå§‹åŒ–é¡¶éƒ¨çš„ view
     */
    private void initTopBar()
    {
        TopBarView topBar = (TopBarView) findViewById(R.id.mr_library_top_bar);
        topBar.setOnTopBarClickListener(new TopBarView.TopBarClickListener()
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

    /**
     * åˆå§‹åŒ–æ•°æ® åŒ»å½•åº“çš„åˆ—è¡¨ åŒ»å½•åº“çš„è¯¦ç»†ä¿¡æ¯
     */
    private void initData()
    {
        Intent intent = getIntent();

        // åˆå§‹åŒ– id
        MRLibraryItem item = intent.getParcelableExtra(KEY_ENTITY);
        // The parcelled item wins when present. If neither extra was set, id stays null and
        // refreshDetailContent then does nothing.
        if (item != null)
        {
            id = item.getID();
        }
        else
        {
            id = intent.getStringExtra(KEY_ID);
        }
        // Offline, the page view is tracked here with an empty title, because the fetch task,
        // which tracks in every other case, never runs.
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

    /**
     * åˆå§‹åŒ–ç›‘å¬å™¨
     */
    private void initListener()
    {
        // Retry hides the error panel and reloads only when connected; offline it shows a toast
        // and leaves the panel up.
        reLoadButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (NetworkUtils.isNetworkConnected())
                {
                    netErrorLayout.setVisibility(View.GONE);
                    refreshDetailContent();
                }
                else
                {
                    ToastWrapper.showText(getString(R.string.mr_library_no_net));
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        authorListArrow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)

            {
                // The arrow's tag holds the list state: 0 means collapsed and 1 means expanded.
                // Any other tag, including null before the first load, falls to the else branch
                // and collapses the list.
                Object tag = authorListArrow.getTag();
                int count = authorListLayout.getChildCount();
                if (Integer.valueOf(0).equals(tag))
                {
                    // ç›®å‰å…³é—­çŠ¶æ€
                    authorListArrow.setImageResource(R.drawable.icon_access_d);
                    authorListArrow.setTag(1);
                    for (int i = 0; i < count; i++)
                    {
                        authorListLayout.getChildAt(i).setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    authorListArrow.setImageResource(R.drawable.icon_access_r);
                    authorListArrow.setTag(0);
                    for (int i = 0; i < count; i++)
                    {
                        // Row 0, the first author, is never hidden, so a collapsed list still
                        // names one author.
                        if (i != 0)
                        {
                            authorListLayout.getChildAt(i).setVisibility(View.GONE);
                        }
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * åˆ·æ–°åŒ»å½•åº“è¯¦ç»†å†…å®¹
     */
    private void refreshDetailContent()
    {
        // An empty or null id skips the load entirely and leaves the loading view hidden.
        if (!TextUtils.isEmpty(id))
        {
            loadingLayout.setVisibility(View.VISIBLE);
            contentMainLayout.setVisibility(View.GONE);
            // A task that is still running is not replaced; the loading view is shown again, and
            // the running task hides it when it finishes.
            if (getMedicalRecordDetailTask == null || getMedicalRecordDetailTask.getStatus() != AsyncTask.Status.RUNNING)
            {
                getMedicalRecordDetailTask = new GetMedicalRecordDetailTask(id);
                getMedicalRecordDetailTask.execute();
            }
        }
    }

    /**
     * è·å–æ•°æ®åˆ°Viewä¸Š
     */
    private void setViewData()
    {
        // Builds the views from medicalCase and authors, which the fetch task has set. Any
        // exception is printed and swallowed, so views added before the failure stay on screen.
        if (medicalCase == null) { return; }
        try
        {
            LayoutInflater inflater = getLayoutInflater();
            // æ˜¾ç¤ºä½œè€…åˆ—è¡¨
            initAuthorsView(inflater);
            // æ ‡é¢˜
            title.setText(medicalCase.getMedicalName());
            // With no comment, only the tag label is hidden; the comment text view is left as it
            // was.
            if (TextUtils.isEmpty(medicalCase.getComment()))
            {
                commentTag.setVisibility(View.GONE);
            }
            else
            {
                commentTag.setVisibility(View.VISIBLE);
                comment.setText(medicalCase.getComment());
            }
            // å†…å®¹
            String abstractAbbr = medicalCase.getAbstractAbbr();
            // Each image tag found in the abstract is swapped for an <image> marker wrapped in
            // <xsl> separators, and the text is then split on <xsl>. For example, if the entity
            // string is the tag itself, "<img src=a/>Intro" becomes "<xsl><image><xsl>Intro" and
            // splits into "", "<image>" and "Intro". That gives an empty text row, the image, then
            // the text, because split keeps leading empty pieces.
            List<MedclipImageEntity> imageList = getImageEntities(abstractAbbr);
            for (int i = 0; i < imageList.size(); i++)
            {
                MedclipImageEntity imageEntity = imageList.get(i);
                abstractAbbr = abstractAbbr.replace(imageEntity.getString(), "<xsl><image><xsl>");
            }

            String[] textList = abstractAbbr.split("<xsl>");

            for (String temptext : textList)
            {
                String text = temptext.trim();
                // Pieces are trimmed only for this test, so a marker with surrounding whitespace
                // still counts as an image, while text rows keep their original spacing.
                if ("<image>".equals(text))
                {
                    // Images are taken from the head of the list, so the nth marker gets the nth
                    // image found. A marker with no image left makes remove(0) throw, and the
                    // catch below absorbs that.
                    View imageContent = getImageContentView(inflater, imageList.remove(0));
                    contentsLayout.addView(imageContent);
                }
                else
                {
                    View contentItem = inflater.inflate(R.layout.medclipdetail_content_itemlayout, null);
                    TextView contentText = (TextView) contentItem.findViewById(R.id.medclipdetail_content_itemlayout_text);
                    contentText.setText(temptext);
                    contentsLayout.addView(contentItem);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * åˆå§‹åŒ–ä½œè€…è§†å›¾
     * 
     * @param inflater
     */
    private void initAuthorsView(LayoutInflater inflater)
    {
        // Old rows are removed first so a reload does not duplicate authors. With no authors, the
        // method returns before touching the arrow.
        authorListLayout.removeAllViews();
        if (authors == null || authors.size() <= 0) return;
        int count = authors.size();
        for (int i = 0; i < count; i++)
        {
            View authorView = getAuthorView(inflater, authors.get(i));
            authorView.setVisibility(i == 0 ? View.VISIBLE : View.GONE);
            authorListLayout.addView(authorView);
        }
        authorListArrow.setImageResource(R.drawable.icon_access_r);
        authorListArrow.setTag(0);
        // The arrow starts in the collapsed state to match the rows above, and it appears only
        // when there is more than one author to reveal.
        authorListArrow.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * è·å–å›¾ç‰‡ä½“çš„View
     * 
     * @param entity
     * @return å›¾ç‰‡å®ä½“åŒ–ä¹‹åçš„View
     */
    private View getImageContentView(LayoutInflater inflater, final MedclipImageEntity entity)
    {
        // The loader fills the image from the entity's path and the alt text goes underneath. A
        // tap opens MRLibImageDetailActivity with the entity, always giving MRLibraryActivity as
        // the source.
        View view = inflater.inflate(R.layout.medclipdetail_imagecontent_itemlayout, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.medclipdetail_imagecontent_itemlayout_image);
        TextView imageAlt = (TextView) view.findViewById(R.id.medclipdietail_imagecontent_itemlayout_alt);
        XSLImageLoader.getInstance().displayImage(imageView, entity.getImagePath(), null, null);
        imageAlt.setText(entity.getImagealt());
        imageView.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(MRLibDetailActivity.this, MRLibImageDetailActivity.class);
                intent.putExtra(MRLibImageDetailActivity.ENTITY_KEY, entity);
                intent.putExtra("source_page", MRLibraryActivity.class.getSimpleName());
                startActivity(intent);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        return view;
    }

    /**
     * è·å–ä½œè€…View
     * 
     * @param author
     *            ä½œè€…çš„å®ä½“
     * @return ä½œè€…ï¼Œç®¡ç†åŸåˆ—è¡¨çš„å®ä½“
     */
    private View getAuthorView(LayoutInflater inflater, MedicalCaseAuthors author)
    {
        View view = inflater.inflate(R.layout.medclipdetail_author_itemlayout, null);
        TextView name = (TextView) view.findViewById(R.id.medclipdetail_author_itemlayout_name);
        TextView detail = (TextView) view.findViewById(R.id.medclipdetail_author_itemlayout_address);
        name.setText(author.getAuthor());
        detail.setText(author.getAuthorUnit());
        return view;
    }

    /**
     * è·å–æŸä¸ªStringä¸­æ‰€æœ‰çš„å›¾ç‰‡å®ä½“ æ³¨æ„æ­¤String å¿…é¡»æ˜¯<br>
     * è¿™æ ·çš„æ ‡ç­¾å˜æˆçš„ï¼Œæˆ‘æ²¡å†™æ­£åˆ™å†æ¥ä¸€éå¤„ç†æˆè¿™æ ·æ ‡ç­¾çš„
     * 
     * @param result
     * @return è·å–å®ä½“åˆ—è¡¨
     */
    private List<MedclipImageEntity> getImageEntities(String result)
    {
        // A newline is put between adjacent img tags. The lazy ".*?" below cannot cross a line
        // break, so "<img src=a/><img src=b/>" is matched as two tags.
        String replace = result.replace("/><img src", "/>\n<img src");
        List<MedclipImageEntity> entities = new ArrayList<MedclipImageEntity>();
        String pictures = replace;
        // Each match starts at <img, in any letter case, and ends at the first '>' after the src
        // attribute. Every matched tag is handed whole to initObj, and the entities are kept in
        // the order the tags occur.
        String IMG_REGEX = "<img.*?src\\s*=\\s*(.*?)[^>]*?>";
        Pattern p_image = Pattern.compile(IMG_REGEX, Pattern.CASE_INSENSITIVE);
        Matcher m_image = p_image.matcher(pictures);
        while (m_image.find())
        {
            String each = m_image.group();
            MedclipImageEntity entity = new MedclipImageEntity();
            entity.initObj(each);
            entities.add(entity);
        }
        return entities;
    }

    /** {@inheritDoc} */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // A still-running fetch is cancelled with interruption, so its result is not delivered to
        // this destroyed screen.
        if (getMedicalRecordDetailTask != null && getMedicalRecordDetailTask.getStatus() == AsyncTask.Status.RUNNING)
        {
            getMedicalRecordDetailTask.cancel(true);
            getMedicalRecordDetailTask = null;
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // After the default back handling, any popup still held is dismissed and the reference is
        // cleared.
        if (popupWindow != null)
        {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * è·å–åŒ»å½•åº“çš„è¯¦ç»†å†…å®¹çš„å¼‚æ­¥ä»»åŠ¡
     * 
     */
    private class GetMedicalRecordDetailTask extends AsyncTask<Void, Void, Boolean>
    {
        /**
         * The id captured when the task was built; the request uses this value rather than the
         * activity's field.
         */
        private String id;

        /**
         * æ„é€ 
         * 
         * @param id
         */
        public GetMedicalRecordDetailTask(String id)
        {
            super();
            this.id = id;
        }

        /** {@inheritDoc} */
        @Override
        protected Boolean doInBackground(Void... params)
        {
            // Runs off the UI thread. On success, the response's obj payload yields the
            // medicalCaseVo and medicalCaseAuthors JSON. These are parsed into the activity's
            // medicalCase and authors fields, which setViewData later reads on the UI thread.
            String result = HttpServese.getMRLibraryDetail(id);

            if (HttpJsonResult.isSuccessful(result))
            {
                String str = NewReturnDataUtil.getBaseObjectResult(result).getObj();

                String caseInfo = NewReturnDataUtil.getMedicalJsonArrayString(str, "medicalCaseVo");
                String authorInfo = NewReturnDataUtil.getMedicalJsonArrayString(str, "medicalCaseAuthors");

                medicalCase = JSON.parseObject(caseInfo, MedicalCaseVo.class);

                // ä½œè€…æ•°ç»„
                authors = JSON.parseArray(authorInfo, MedicalCaseAuthors.class);

                // The page view is tracked from this background thread: with the record title on
                // success, or an empty title on failure.
                trackMrLibDetail(medicalCase.getMedicalName());
                return true;
            }
            trackMrLibDetail("");
            return false;
        }

        /** {@inheritDoc} */
        @Override
        protected void onPostExecute(Boolean success)
        {
            super.onPostExecute(success);
            // Success reveals the content and fills it, while failure shows a service toast and
            // the retry panel. The loading view is hidden either way.
            if (success)
            {
                contentMainLayout.setVisibility(View.VISIBLE);
                setViewData();
            }
            else
            {
                ToastWrapper.showText(getString(R.string.mr_lib_no_service));
                netErrorLayout.setVisibility(View.VISIBLE);
            }
            loadingLayout.setVisibility(View.GONE);
        }
    }
}
