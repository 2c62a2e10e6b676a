/*
 * Backs a list of timeline events from medical records, one row per event, showing the event's
 * note, keywords, category and date, a horizontal strip of media thumbnails, a list of form
 * attachments and any template field values. Each row reads a NewCasesModel whose initData has
 * already loaded the affixes, the record and the template values through the DAOs. getView binds
 * the row through getAttachItemView, which reuses media strips cached per event uid so scrolling
 * does not rebuild thumbnails. Thumbnails load on an executor thread in ShowImageTask, which posts
 * display work back to the main handler. When no local file is found, or the image loader reports
 * a failure, it falls back to ListImageTask.
 */
package com.drarorel.dossier.medicalrecord.activity.main.newcase.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.messge.XSLApplication;
import com.drarorel.dossier.asynctask.ListImageTask;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.dao.MedicalRecord_AffixDao;
import com.drarorel.dossier.dao.UserTemplateFieldValueDao;
import com.drarorel.dossier.dao.UserTempletFieldsDao;
import com.drarorel.dossier.medicalrecord.activity.main.FormWebViewActivity;
import com.drarorel.dossier.medicalrecord.activity.main.SlidingViewPagerActivity;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.UITools;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.view.AttachmentView;
import com.drarorel.dossier.medicalrecord.common.FileUtils;
import com.drarorel.dossier.model.Chart_Timeline;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.model.MedicalRecord_Affix;
import com.drarorel.dossier.model.UserTemplateField;
import com.drarorel.dossier.model.UserTemplateFieldValue;
import com.drarorel.dossier.model.WebViewOptions;
import com.drarorel.dossier.sync.Prioritized;
import com.drarorel.dossier.sync.XslExecutors;
import com.drarorel.dossier.util.IOUtils;
import com.drarorel.dossier.util.ImageUtil;
import com.drarorel.dossier.util.LogUtil;
import com.drarorel.dossier.util.ScreenUtil;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.util.Util;
import com.drarorel.dossier.views.DashLineView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.welveza.statistics.Tracker;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class NewCasesListAdapter extends BaseAdapter
{
    /**
     * Share flag value that, together with an owner other than the current user, marks a record as
     * shared in from another user.
     */
    private static final String MEDICAL_RECORD_IS_SHARE = "1";

    private Context context;

    private List<NewCasesModel> newCaseModelList;

    /**
     * Side length in pixels of every square thumbnail, converted once from 112 dp in the
     * constructor.
     */
    private int img_size;

    private String TAG = NewCasesListAdapter.class.getSimpleName();

    /**
     * Stored file type strings of affixes. The video string is used as stored and becomes "video"
     * only when tracking. Every type other than form counts as media in the strip and in
     * attachCount.
     */
    private static final String ATTACHEMENT_TYPE_VIDEO = "vedio";

    private static final String ATTACHEMENT_TYPE_IMAGE = "image";

    private static final String ATTACHEMENT_TYPE_RECORD = "record";

    private static final String ATTACHEMENT_TYPE_FORM = "form";

    //采用缓存的机制来提高滑动的性能
    private HashMap<String, ViewGroup> viewCache;

    /**
     * When false, getMediaLayout stops after minShowImageCount media affixes, and a cached strip
     * whose size differs is not rebuilt. Starts true and is changed only through
     * setIsLoadAllImage.
     */
    private boolean isLoadAllImage = true;

    /**
     * Zero until the first thumbnail is built, then fixed and shared by all rows. It becomes 4
     * when the new view reports width 0, or else screen width divided by view width, e.g. 1080 /
     * 336 = 3.
     */
    private int minShowImageCount = 0; //控制显示的多媒体资料的数量
    /**
     * Shared loader options: images are cached in memory and on disk, decoded as RGB_565 and
     * rotated according to their EXIF data.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).build();

    public NewCasesListAdapter(Context actContext, List<NewCasesModel> modelList)
    {
        context = actContext;
        newCaseModelList = modelList;
        // Computed once here. Every AttachmentView in every strip uses this value for both width
        // and height.
        img_size = UITools.convertDiptoPix2(context, 112);
        this.context = actContext;
        // Strips are keyed by event uid. getAttachItemView adds or replaces entries but never
        // removes them, so a strip outlives the row that last showed it.
        viewCache = new HashMap<String, ViewGroup>();
    }

    @Override
    public int getCount()
    {
        // A null list counts as empty, so the list shows no rows.
        return newCaseModelList == null ? 0 : newCaseModelList.size();
    }

    @Override
    public String getItem(int position)
    {
        // Returns the event uid rather than the model, and the media cache, form views and
        // thumbnail clicks all key on this string. An empty list yields the empty string, and a
        // negative position is clamped to 0, so getItem(-1) gives the first event's uid.
        if (newCaseModelList.size() == 0)
        {
            return StringUtils.EMPTY_STRING;
        }
        else
        {
            if (position < 0)
            {
                position = 0;
            }
            return newCaseModelList.get(position).chart_Timeline.getUid();
        }
    }

    public String getItemMuid(int position)
    {
        // Record uid of the event at this position. Unlike getItem, this does no bounds handling.
        return newCaseModelList.get(position).chart_Timeline.getMedicalrecorduid();
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    public void setIsLoadAllImage(boolean isLoadAll)
    {
        // Takes effect on the next bind. Cached strips keep their children until a child count
        // mismatch is seen while this is true.
        isLoadAllImage = isLoadAll;
    }

    private View getAttachItemView(int position, View convertView)
    {
        // Binds in a fixed order: the texts, then the media strip from the cache, then the forms,
        // then the template fields. Because convertView is recycled through the holder, each
        // branch sets visibility both ways, which clears state left by another event.
        NewCasesModel caseModel = newCaseModelList.get(position);

        if (convertView == null)
        {

            AttachItemViewHolder holder = new AttachItemViewHolder();
            // Inflated with a null parent, so the root's layout params are not taken from the
            // list.
            convertView = LayoutInflater.from(context).inflate(R.layout.newcaseslistelement, null);

            holder.contentRoot = (LinearLayout) convertView.findViewById(R.id.ll_ScrollView);
            holder.filedescription = (TextView) convertView.findViewById(R.id.filedescription);
            holder.attachtag = (TextView) convertView.findViewById(R.id.attachtag);
            holder.attachtype = (TextView) convertView.findViewById(R.id.attachtype);
            holder.timetag = (TextView) convertView.findViewById(R.id.timetag);
            holder.mediaRootLayout = (LinearLayout) convertView.findViewById(R.id.attachment_layout);
            holder.mediaLayout = (LinearLayout) convertView.findViewById(R.id.medialineview);
            holder.dashLine = (DashLineView) convertView.findViewById(R.id.browseheader_dashline);
            holder.formsLayout = (LinearLayout) convertView.findViewById(R.id.newcase_form_layout);
            holder.noteUnderline = convertView.findViewById(R.id.note_underline);
            convertView.setTag(holder);
        }

        AttachItemViewHolder holder = (AttachItemViewHolder) convertView.getTag();
        Chart_Timeline chart_Timeline = caseModel.chart_Timeline;
        if (chart_Timeline != null)
        {
            if (StringUtils.isNotBlank(chart_Timeline.getItemcontent()))
            {
                holder.filedescription.setVisibility(View.VISIBLE);
                // A blank note hides the description instead of showing the prefix alone.
                holder.filedescription.setText("备注：" + chart_Timeline.getItemcontent());
            }
            else
            {
                holder.filedescription.setVisibility(View.GONE);
            }

            if (StringUtils.isNotBlank(chart_Timeline.getItemtag()))
            {
                holder.attachtag.setText("关键词：" + chart_Timeline.getItemtag());
            }
            else
            {
                // This placeholder is set even though judgeTextViewLines hides the tag for a null
                // or empty keyword. It stays visible only for a whitespace-only keyword, which is
                // blank here but not empty there.
                holder.attachtag.setText("暂无关键词");
            }

            holder.timetag.setText(chart_Timeline.getItemdate());
            String keywords = chart_Timeline.getItemtag();
            // Runs after the texts are set and decides the line limits from the raw keyword
            // string.
            judgeTextViewLines(keywords, holder.attachtag, holder.filedescription);

            if (chart_Timeline.getItemtype() == null || chart_Timeline.getItemtype().equals(""))
            {
                holder.attachtype.setText("暂无分类");
            }
            else
            {
                holder.attachtype.setText(chart_Timeline.getItemtype());
            }

            // A recycled row may still hold another event's strip, so the container is emptied
            // first.
            holder.mediaLayout.removeAllViews();

            //此处需要对一部分的图片进行加载，包括readme中的部分，必须先判断是否需要动态的加载
            ViewGroup tmp = null;

            if (viewCache.containsKey(getItem(position)))
            {
                tmp = viewCache.get(getItem(position));
            }

            if (tmp == null)
            {
                // No strip is cached for this event, so one is built from scratch.
                tmp = getMediaLayout(position);
            }
            else
            {
                // attachCount is filled lazily on the first cache hit by counting non-form
                // affixes. An event with only forms stays at 0 and is recounted on every bind.
                if (caseModel.attachCount == 0)
                {
                    for (MedicalRecord_Affix affix : caseModel.affixList)
                    {
                        if (!ATTACHEMENT_TYPE_FORM.equals(affix.getFiletype()))
                        {
                            caseModel.attachCount++;
                        }
                    }
                }
                // 这里进行判断，如果缓存中的线性布局的子元素的数量和附件的数量不同，则是添加了对象，则进行刷新重绘
                boolean flag = tmp.getChildCount() != caseModel.attachCount && isLoadAllImage;//新添加了对象

                // getMediaLayout returns the same cached strip and appends only the missing views.
                // For example, 3 media affixes and 2 children append one view. With isLoadAllImage
                // false, a partial strip is kept as it is.
                if (flag)
                {
                    tmp = getMediaLayout(position);
                }
            }
            // The cache entry is written back on every bind, even when the same object was reused.
            viewCache.put(getItem(position), tmp);

            if (tmp.getChildCount() > 0)
            {
                // A view with a parent cannot be added elsewhere; addView throws
                // IllegalStateException. The cached strip may still sit in another recycled row's
                // container, so it is detached first.
                ViewGroup parent = (ViewGroup) tmp.getParent();
                if (parent != null)
                {
                    parent.removeView(tmp);
                }
                holder.mediaLayout.addView(tmp);
                holder.mediaRootLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.mediaRootLayout.setVisibility(View.GONE);
            }

            // Forms are not cached: each bind inflates new form views for this event.
            LinearLayout formLayout = getFormLayout(position);
            if (formLayout.getChildCount() > 0)
            {
                holder.formsLayout.setVisibility(View.VISIBLE);
                holder.formsLayout.removeAllViews();
                ViewGroup parent = (ViewGroup) formLayout.getParent();
                if (parent != null)
                {
                    parent.removeView(formLayout);
                }

                holder.formsLayout.addView(formLayout);
            }
            else
            {
                holder.formsLayout.setVisibility(View.GONE);
            }

            // Template blocks from an earlier bind are found by their "template" tag and collected
            // first. They are removed in a second loop so the removals do not shift indices the
            // first loop still reads.
            int childCount = holder.contentRoot.getChildCount();
            List<View> childs = new ArrayList<>();
            for (int i = 0; i < childCount; i++)
            {
                View child = holder.contentRoot.getChildAt(i);
                if (child.getTag() != null && child.getTag().toString().equals("template"))
                {
                    childs.add(child);
                }
            }
            for (View child : childs)
            {
                holder.contentRoot.removeView(child);
            }

            try
            {
                ArrayList<UserTemplateFieldValue> templateFieldValues = caseModel.templateFieldValues;

                // For a shared-in record each value gets its own block and is not matched against
                // templateFields, which initData leaves unloaded on this path.
                if (caseModel.isCooperationMedicalRecordFromOut)//协作病历
                {
                    for (int i = 0; i < templateFieldValues.size(); i++)
                    {
                        LinearLayout fieldsLayout = getCooperationChartTimeTemplateView(templateFieldValues.get(i));
                        holder.contentRoot.addView(fieldsLayout);
                    }

                }
                else if (templateFieldValues.size() > 0)//非协作病历
                {
                    // For the user's own records, each value is paired with the field at the same
                    // index. An exception here, such as a shorter field list, is caught below, and
                    // the row shows without template fields.
                    LinearLayout fieldsLayout = getChartTimeTemplateView(chart_Timeline, templateFieldValues,
                                                                         caseModel.templateFields);
                    holder.contentRoot.addView(fieldsLayout);
                }
            }
            catch (Exception exception)
            {
                // A failure while adding template fields only prints the stack trace. The rest of
                // the row is already bound by this point.
                exception.printStackTrace();
            }
        }

        return convertView;
    }

    private LinearLayout getChartTimeTemplateView(Chart_Timeline chart_Timeline,
                                                  ArrayList<UserTemplateFieldValue> templateFieldValues,
                                                  ArrayList<UserTemplateField> templateFields)
    {
        // Builds one vertical block tagged "template" so getAttachItemView can find and remove it
        // on a rebind. The two lists are read in parallel, so entry i of each must describe the
        // same field. A field is shown only when its usable status is 1 and its value is not
        // empty.
        LinearLayout fieldsLayout = new LinearLayout(context);
        fieldsLayout.setTag("template");
        fieldsLayout.setOrientation(LinearLayout.VERTICAL);
        fieldsLayout.setPadding(0, Util.dip2px(context, 10f), 0, 0);
        fieldsLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        for (int i = 0; i < templateFieldValues.size(); i++)
        {
            if (templateFields.get(i).getTemplateFieldUseableStatus() == 1 && !TextUtils.isEmpty(
                    templateFieldValues.get(i).getTemplateFieldValue()))
            {
                // The divider above the first field separates it from a visible note. It is drawn
                // only when index 0 itself passes the filter.
                if (i == 0 && StringUtils.isNotBlank(chart_Timeline.getItemcontent()))
                {
                    ImageView underline = new ImageView(context);
                    underline.setBackgroundColor(Color.parseColor("#e1e3e7"));
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                                     Util.dip2px(context, 1f));
                    underline.setLayoutParams(params);
                    fieldsLayout.addView(underline);
                }

                TextView template = new TextView(context);
                template.setMaxLines(3);
                template.setTextColor(Color.parseColor("#333333"));
                template.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                template.setEllipsize(TextUtils.TruncateAt.END);
                template.setPadding(0, Util.dip2px(context, 10f), 0, Util.dip2px(context, 10f));
                template.setText(templateFields.get(i).getTemplateFieldName() + ": " + templateFieldValues.get(i)
                        .getTemplateFieldValue());
                fieldsLayout.addView(template);

                // A divider follows each shown field whose index is not the last index of the
                // value list.
                if (i < templateFieldValues.size() - 1)
                {

                    ImageView underline = new ImageView(context);
                    underline.setBackgroundColor(Color.parseColor("#e1e3e7"));
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                                     Util.dip2px(context, 1f));
                    underline.setLayoutParams(params);
                    fieldsLayout.addView(underline);
                }
            }
        }
        return fieldsLayout;
    }

    @NonNull
    private LinearLayout getCooperationChartTimeTemplateView(UserTemplateFieldValue templateFieldValue)
    {
        // Same block shape as getChartTimeTemplateView, but for a single value, with the field
        // name taken from the value itself. An empty value yields an empty tagged block, which the
        // caller still adds to the row.
        LinearLayout fieldsLayout = new LinearLayout(context);
        fieldsLayout.setTag("template");
        fieldsLayout.setOrientation(LinearLayout.VERTICAL);
        fieldsLayout.setPadding(0, Util.dip2px(context, 10f), 0, 0);
        fieldsLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                   ViewGroup.LayoutParams.WRAP_CONTENT));
        if (!TextUtils.isEmpty(templateFieldValue.getTemplateFieldValue()))
        {//不添加空内容字段

            TextView template = new TextView(context);
            template.setMaxLines(3);
            template.setTextColor(Color.parseColor("#333333"));
            template.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            template.setEllipsize(TextUtils.TruncateAt.END);
            template.setPadding(0, Util.dip2px(context, 10f), 0, Util.dip2px(context, 10f));
            template.setText(
                    templateFieldValue.getTemplateFieldName() + ": " + templateFieldValue.getTemplateFieldValue());
            fieldsLayout.addView(template);

            ImageView underline = new ImageView(context);
            underline.setBackgroundColor(Color.parseColor("#e1e3e7"));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                             Util.dip2px(context, 1f));
            underline.setLayoutParams(params);
            fieldsLayout.addView(underline);
        }
        return fieldsLayout;
    }

    private LinearLayout getMediaLayout(int position)
    {
        // Starts from the cached strip for this event when one exists, so on a rebuild the
        // existing thumbnails are kept and only later slots are filled.
        LinearLayout linearLayout = (LinearLayout) viewCache.get(getItem(position));
        if (linearLayout == null)
        {
            linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        }

        ArrayList<MedicalRecord_Affix> affixArray = newCaseModelList.get(position).affixList;

        int count = 0;
        for (MedicalRecord_Affix record : affixArray)
        {
            // The limit applies only when not loading all images and after minShowImageCount has
            // been set. It counts media affixes from the start of the list.
            if (!isLoadAllImage && minShowImageCount != 0 && count >= minShowImageCount)
            {//只显示最小的数量的图片,默认最小数量为０，表示全显示
                break;
            }
            try
            {
                // count advances only for media affixes, matching the child count of media views
                // already in a reused strip. Affixes whose slot is already filled
                // are not built again, so reusing a cached strip only appends.
                if (!ATTACHEMENT_TYPE_FORM.equals(record.getFiletype()) && linearLayout.getChildCount() <= count)
                {//需要将进行过滤，不是合理的资料的进行过滤丢弃，另外对于已经添加了属性的图片不进行重复绘制和调用
                    // Worked case: the affixes are image, form, video, and the cached strip has
                    // one child. The image is skipped since 1 > 0. The form leaves count at 1. The
                    // video is built, since 1 <= 1.
                    AttachmentView img = buildMediaLineView(record, getItem(position));
                    if (minShowImageCount == 0)
                    {//标识对象是刚开始的
                        // A freshly created view that has not been laid out reports width 0, so
                        // the first strip normally sets the limit to 4. The value is never
                        // recomputed after that.
                        if (img.getWidth() == 0)
                        {
                            minShowImageCount = 4;//初始化为４
                        }
                        else
                        {
                            int width = ScreenUtil.getScreenWidth(context);
                            minShowImageCount = width / img.getWidth();
                        }
                    }
                    linearLayout.addView(img);
                }
            }
            catch (Exception e)
            {
                // A failure building one thumbnail only leaves out that view. count still advances
                // below, so later affixes keep their slot numbers.
                e.printStackTrace();
            }
            if (!ATTACHEMENT_TYPE_FORM.equals(record.getFiletype()))
            {
                count++;
            }
        }
        return linearLayout;
    }

    private LinearLayout getFormLayout(int position)
    {
        // Form affixes come from the same affix list as the media strip and are laid out
        // vertically in list order.
        LinearLayout formLayout = new LinearLayout(context);
        formLayout.setOrientation(LinearLayout.VERTICAL);

        ArrayList<MedicalRecord_Affix> forms = newCaseModelList.get(position).affixList;
        for (int i = 0; i < forms.size(); i++)
        {
            MedicalRecord_Affix record = forms.get(i);
            if (ATTACHEMENT_TYPE_FORM.equals(record.getFiletype()))
            {
                View formView = buildFormView(record, position, getItem(position));
                TextView formName = (TextView) formView.findViewById(R.id.attachment_form_name);
                LinearLayout root = (LinearLayout) formView.findViewById(R.id.attachment_form_layout);
                // The drawable background goes only to a form sitting at the last index of the
                // whole affix list. For example, in a three-affix list with forms at indices 0 and
                // 2, only the second form gets it; forms elsewhere get plain white.
                if (i == forms.size() - 1)
                {
                    root.setBackgroundResource(R.drawable.chart_timeline_formbg);
                }
                else
                {
                    root.setBackgroundColor(Color.WHITE);
                }
                String title = forms.get(i).getFiletitle();
                formName.setText(title);

                formLayout.addView(formView);
            }
        }

        return formLayout;
    }

    private View buildFormView(final MedicalRecord_Affix medicalRecord_Affix, int position, final String eventuid)
    {
        View formView = LayoutInflater.from(context).inflate(R.layout.form_in_browse, null);
        // The record uid is read when the view is built and is captured by the click listener.
        final String uid = getItemMuid(position);
        formView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                WebViewOptions opts = new WebViewOptions();
                opts.setTitle(medicalRecord_Affix.getFiletitle());
                // A click opens FormWebViewActivity at the affix path with "/view" appended, with
                // menu, social share and navigation enabled, and passes the record, event and
                // affix uids in the bundle.
                opts.setURL(medicalRecord_Affix.getFilepath() + "/view");
                opts.setShouldShowMenu(true);
                opts.setShouldShowSocialShare(true);
                opts.setShouldShowNavigation(true);

                Bundle bundle = new Bundle();
                bundle.putString("uid", uid);//病历的id
                bundle.putString("event_uid", eventuid);//事件id
                bundle.putString("affixUid", medicalRecord_Affix.getUid());

                FormWebViewActivity.openFormInternal(context, opts, bundle);
            }

        });
        return formView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup)
    {
        View rtn = null;
        try
        {
            // Any exception from binding is logged with LogUtil, and the method then returns null
            // instead of a row.
            rtn = getAttachItemView(position, convertView);
        }
        catch (Exception e)
        {
            LogUtil.e(TAG, "", e);
        }
        return rtn;
    }

    /**
     * 构建图片资料查看视图，图片异步加载
     */
    private AttachmentView buildMediaLineView(final MedicalRecord_Affix medicalRecordAffix, final String eventUid)
    {
        int mediaType;
        // Each thumbnail is a square of img_size with 2 dp margins on the left and right, so it
        // takes img_size plus 4 dp of strip width.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(img_size, img_size);
        params.setMargins(UITools.convertDiptoPix2(context, 2), 0, UITools.convertDiptoPix2(context, 2), 0);
        AttachmentView view = new AttachmentView(context);
        view.setLayoutParams(params);

        if (medicalRecordAffix != null)
        {
            String filetype = medicalRecordAffix.getFiletype();
            // Maps the type string to 0, 1 or 2. Any other string gives -1, no show method is
            // called, and the view keeps its default look, though the click handler and loader
            // task are still attached.
            switch (filetype)
            {
                case ATTACHEMENT_TYPE_IMAGE:
                    mediaType = 0;
                    break;
                case ATTACHEMENT_TYPE_VIDEO:
                    mediaType = 1;
                    break;
                case ATTACHEMENT_TYPE_RECORD:
                    mediaType = 2;
                    break;
                default:
                    mediaType = -1;
            }
            switch (mediaType)
            {
                case 0:
                    view.showAsImageType(medicalRecordAffix);
                    break;
                case 1:
                    view.showAsVideoType(medicalRecordAffix.getTimelength());
                    break;
                case 2:
                    view.showAsRecordType(medicalRecordAffix.getTimelength());
                    break;
            }

            // This path tag is what downloadAndShowThumbnail later reads to tell ListImageTask
            // which file to fetch. The loader task is submitted only after the tag and click
            // listener are set.
            view.getImageView().setTag(medicalRecordAffix.getFilepath());
            view.getImageView().setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent();
                    // Starts SlidingViewPagerActivity for a result with request code 11, casting
                    // context to FragmentActivity, so the adapter must be built with such an
                    // activity.
                    intent.setClass(context, SlidingViewPagerActivity.class);
                    intent.putExtra("filepath", medicalRecordAffix.getFilepath());
                    intent.putExtra("eventuid", eventUid);
                    intent.putExtra("medicalrecorduid", medicalRecordAffix.getMedicalrecorduid());
                    intent.putExtra("showsource", "b");//展示来源　病历
                    ((FragmentActivity) context).startActivityForResult(intent, 11);

                    // Tracking is sent after the activity has been started.
                    trackViewAffix(medicalRecordAffix);
                }

            });

            // 初始化完Affix_Media后，再异步的加载图片
            XslExecutors.THREAD_POOL_EXECUTOR.submit(new ShowImageTask(view.getImageView(), medicalRecordAffix));

        }
        return view;
    }

    private void trackViewAffix(MedicalRecord_Affix medicalRecordAffix)
    {
        try
        {
            // Sends a ViewAffix event carrying the affix uid and type, with the stored video type
            // reported as "video" and other types unchanged. A JSON error only prints the stack
            // trace.
            JSONObject extra = new JSONObject();
            extra.put("affixUid", medicalRecordAffix.getUid());
            String fileType = medicalRecordAffix.getFiletype();
            if (ATTACHEMENT_TYPE_VIDEO.equals(fileType))
            {
                fileType = "video";
            }
            extra.put("affixType", fileType);
            Tracker.getTracker(XSLApplication.getInstance()).trackEvent("ViewAffix", extra);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 对图片加载成功或者失败的回调进行处理
     */
    private ImageLoadingListener getImageLoadListener(MedicalRecord_Affix medicalRecordAffix,
                                                      WeakReference<ImageView> imageViewWeakReference)
    {
        // Each load gets its own listener, which holds the affix and the view reference and acts
        // only when loading fails.
        return new LoadListener(medicalRecordAffix, imageViewWeakReference);
    }

    private static void downloadAndShowThumbnail(MedicalRecord_Affix medicalRecord_Affix, ImageView imageView)
    {
        // The view's tag, which buildMediaLineView sets to the file path, names the file for
        // ListImageTask. A view without a tag passes null.
        String tag = imageView.getTag() == null ? null : imageView.getTag().toString();
        ListImageTask listImageTask = new ListImageTask(XSLApplication.getInstance(),
                                                        medicalRecord_Affix.getFiletype(),
                                                        medicalRecord_Affix.getMedicalrecorduid(), tag);

        // ShowImageTask posts its fallback call to the main handler before it reaches this method.
        listImageTask.execute(imageView);
    }

    /**
     * Per-row data holder. initData must run before the row is bound, since getAttachItemView only
     * reads these fields and loads nothing itself.
     */
    public static class NewCasesModel
    {
        public void initData(Chart_Timeline chart_timeline, Context context)
        {
            // The current user id decides whether the record counts as shared in from someone
            // else.
            String userId = UserSystemUtil.getCurrentUserId();
            this.chart_Timeline = chart_timeline;
            affixList = MedicalRecord_AffixDao.getInstance()
                    .findAllAffixInEa(chart_timeline.getUid(), chart_timeline.getMedicalrecorduid());
            final MedicalRecord medicalRecord = MedicalRecordDao.getInstance(XSLApplication.getInstance())
                    .findMedicalRecord(chart_timeline.getMedicalrecorduid());
            // This flag selects which DAO query loads the template values, and getAttachItemView
            // uses it to pick the rendering path.
            isCooperationMedicalRecordFromOut = isCooperationMedicalRecordFromOut(medicalRecord, userId);

            if (isCooperationMedicalRecordFromOut)
            {
                // Shared-in records load values by record uid and event uid, and templateFields
                // stays null on this path.
                templateFieldValues = UserTemplateFieldValueDao.getInstance()
                        .getChartTimeLineTemplateValues(
                                chart_timeline.getMedicalrecorduid(), chart_timeline.getUid());
            }
            else
            {
                templateFieldValues = UserTemplateFieldValueDao
                        .getInstance()
                        .getChartTimelineTemplateValues(chart_timeline.getUid());
                if (templateFieldValues != null && templateFieldValues.size() > 0)
                {
                    // Field uids are collected in value order so the returned fields line up by
                    // index in getChartTimeTemplateView. When there are no values, templateFields
                    // is left unloaded.
                    String[] fieldUids = new String[templateFieldValues.size()];
                    for (int i = 0; i < templateFieldValues.size(); i++)
                    {
                        String templateFieldUid = templateFieldValues.get(i).getTemplateFieldUid();
                        fieldUids[i] = templateFieldUid;

                    }
                    templateFields = UserTempletFieldsDao.getInstance(XSLApplication.getInstance())
                            .getChartTimelineTemplates(fieldUids);
                }
            }
        }

        public ArrayList<MedicalRecord_Affix> affixList;

        public Chart_Timeline chart_Timeline;

        public ArrayList<UserTemplateFieldValue> templateFieldValues;

        public ArrayList<UserTemplateField> templateFields;

        /**
         * Count of non-form affixes. getAttachItemView fills it lazily and compares it with the
         * cached strip's child count.
         */
        public int attachCount;//附件的数量

        public boolean isCooperationMedicalRecordFromOut;
    }

    /**
     * 异步加载缩略图的任务
     */
    private class ShowImageTask implements Callable<Void>, Prioritized
    {
        /**
         * Weak references let a queued task skip its work once the row's image view or the affix
         * has been collected, without keeping either of them alive.
         */
        private WeakReference<ImageView> ivWeakReference;

        private WeakReference<MedicalRecord_Affix> recordWeakReference;

        /**
         * Path and type are copied when the task is made. call then overwrites filePath with the
         * local candidate path.
         */
        private String filePath;

        private String fileType;

        public ShowImageTask(ImageView imageView, MedicalRecord_Affix record)
        {
            ivWeakReference = new WeakReference<>(imageView);
            recordWeakReference = new WeakReference<>(record);
            filePath = record.getFilepath();
            fileType = record.getFiletype();
        }

        @Override
        public Void call() throws Exception
        {
            boolean isLoadSuccess = false;
            // Runs on the executor thread. Every display goes through showImage, which posts the
            // loader call to the main handler.
            if (ATTACHEMENT_TYPE_IMAGE.equals(fileType))
            {
                if (filePath.contains("file:///android_asset/"))
                {

                    if (checkIsRecycled())
                    {
                        return null;
                    }
                    // Asset images are shown through the assets scheme, using a "c_" prefix on the
                    // path text after its first 36 characters, with no failure listener.
                    showImage("assets://sample_images/c_" + filePath.substring(36), options, null);
                    isLoadSuccess = true;
                }
                else
                {

                    // For other images, the local candidate is the file name with a "c_" prefix in
                    // the record directory. If that file is absent, the name that
                    // serverToLocalRename builds from the candidate is tried.
                    filePath = FileUtils.getFileName(filePath);
                    filePath = IOUtils.getExternalDirForRecord().toString() + "/c_" + filePath;
                    if (FileUtils.fileExists(filePath))//检测文件是否存在
                    {
                        if (checkIsRecycled()) { return null; }
                        showImage(ImageDownloader.Scheme.FILE.wrap(filePath), options,
                                  getImageLoadListener(recordWeakReference.get(), ivWeakReference));
                        isLoadSuccess = true;
                    }
                    else
                    {
                        String serverPath = ImageUtil.serverToLocalRename(filePath);
                        if (FileUtils.fileExists(serverPath))
                        {
                            if (checkIsRecycled()) { return null; }
                            showImage(ImageDownloader.Scheme.FILE.wrap(serverPath), options,
                                      getImageLoadListener(recordWeakReference.get(), ivWeakReference));

                            isLoadSuccess = true;
                        }

                    }
                }
            }
            else if (ATTACHEMENT_TYPE_VIDEO.equals(fileType))
            {
                // A video's thumbnail is a JPEG named after the video file, with ".mp4" and
                // everything after it replaced by ".jpeg", under the same "c_" prefix; e.g. a.mp4
                // becomes c_a.jpeg in the record directory. The local file and its renamed form
                // are then checked in turn.
                filePath = FileUtils.getFileName(filePath);
                filePath = filePath.substring(0, filePath.indexOf(".mp4")) + ".jpeg";
                filePath = IOUtils.getExternalDirForRecord().toString() + "/c_" + filePath;

                if (FileUtils.fileExists(filePath))
                {
                    if (checkIsRecycled()) { return null; }
                    showImage(ImageDownloader.Scheme.FILE.wrap(filePath), options,
                              getImageLoadListener(recordWeakReference.get(), ivWeakReference));

                    isLoadSuccess = true;
                }

                String serverPath = ImageUtil.serverToLocalRename(filePath);
                if (FileUtils.fileExists(serverPath))
                {
                    if (checkIsRecycled()) { return null; }
                    showImage(ImageDownloader.Scheme.FILE.wrap(serverPath), options,
                              getImageLoadListener(recordWeakReference.get(), ivWeakReference));
                    isLoadSuccess = true;
                }

            }
            else
            {
                // Any other type shows the generic attachment icon and counts as loaded, so no
                // download is tried.
                showImage("drawable://" + R.drawable.icon_attachment, options, null);
                isLoadSuccess = true;
            }
            // When no candidate file was found, the download fallback is posted to the main
            // thread. It is skipped if the view or the affix has been collected.
            if (!isLoadSuccess && !checkIsRecycled())
            {
                XSLApplication.getInstance().getMainHandler().post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        downloadAndShowThumbnail(recordWeakReference.get(), ivWeakReference.get());
                    }
                });
            }
            return null;
        }

        private boolean checkIsRecycled()
        {
            // True once either weak reference has been cleared.
            return ivWeakReference.get() == null || recordWeakReference.get() == null;
        }

        /**
         * Checks again before posting. The posted Runnable reads the image view when it runs, not
         * when it was posted.
         */
        private void showImage(final String imagePath, final DisplayImageOptions options,
                               final ImageLoadingListener listener)
        {
            if (checkIsRecycled()) { return; }
            XSLApplication.getInstance().getMainHandler().post(new Runnable()
            {
                @Override
                public void run()
                {
                    ImageLoader.getInstance().displayImage(imagePath, ivWeakReference.get(), options, listener);
                }
            });
        }

        @Override
        public int getPriority()
        {
            // Fixed priority handed to the executor through Prioritized.
            return 2;
        }
    }

    /**
     * Static, so it keeps no reference to the adapter. Only the failure callback does any work;
     * the other three are empty.
     */
    private static class LoadListener implements ImageLoadingListener
    {
        MedicalRecord_Affix medicalRecordAffix;

        WeakReference<ImageView> imageViewWeakReference;

        public LoadListener(MedicalRecord_Affix medicalRecordAffix, WeakReference<ImageView> imageViewWeakReference)
        {
            this.medicalRecordAffix = medicalRecordAffix;
            this.imageViewWeakReference = imageViewWeakReference;
        }

        @Override
        public void onLoadingStarted(String s, View view)
        {
        }

        @Override
        public void onLoadingFailed(String s, View view, FailReason failReason)
        {
            // The failed image's file path is handed to deleteDir, then the thumbnail is fetched again
            // through ListImageTask. This listener holds the affix strongly, unlike ShowImageTask.
            FileUtils.deleteDir(new File(ImageDownloader.Scheme.FILE.crop(s)));
            downloadAndShowThumbnail(medicalRecordAffix, imageViewWeakReference.get());
        }

        @Override
        public void onLoadingComplete(String s, View view, Bitmap bitmap)
        {
        }

        @Override
        public void onLoadingCancelled(String s, View view)
        {
        }
    }

    /**
     * Holds lookups of the row's child views. It is stored as the convertView tag so recycled rows
     * skip findViewById.
     */
    private class AttachItemViewHolder
    {
        LinearLayout contentRoot = null;

        TextView filedescription = null;// 文字描述

        TextView attachtag = null;// 关键词

        TextView attachtype = null;// 分类

        TextView timetag = null;// 时间标签

        LinearLayout mediaLayout = null;

        LinearLayout mediaRootLayout = null;

        DashLineView dashLine = null;

        LinearLayout formsLayout = null;

        View noteUnderline = null;
    }

    /**
     * 判断并设置分类，关键词的行数
     */
    private void judgeTextViewLines(String keywords, TextView attachTag, TextView fileDescription)
    {
        // Only a null or empty keyword hides the tag and lets the note use 3 lines. Any other
        // keyword, whitespace included, shows the tag on one line and caps the note at 2.
        if (keywords == null || keywords.equals(""))
        {
            attachTag.setVisibility(View.GONE);
            fileDescription.setMaxLines(3);
        }
        else
        {
            attachTag.setMaxLines(1);
            attachTag.setVisibility(View.VISIBLE);
            fileDescription.setMaxLines(2);
        }
    }

    /**
     * 判断是否是来自他人分享的病历
     */
    private static boolean isCooperationMedicalRecordFromOut(MedicalRecord medicalRecord, String userId)
    {
        // True only when the record exists, its share flag equals "1" and its owner differs from
        // the current user. A record with a blank share flag counts as the user's own.
        if (medicalRecord != null && StringUtils.isNotBlank(medicalRecord.getIsShare())
                && medicalRecord.getIsShare().equals(MEDICAL_RECORD_IS_SHARE) && !medicalRecord.getUserID()
                .equals(userId))
        {
            return true;
        }

        return false;
    }
}
