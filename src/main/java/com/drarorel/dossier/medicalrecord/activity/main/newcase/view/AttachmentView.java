/*
 * A RelativeLayout that shows one attachment (image, video or sound recording) as a thumbnail with
 * a cover overlay. initData stores the attachment, sets the cover by file type and calls
 * initImage. initImage looks for a local file on a shared pool, falls back to a remote redirect
 * URL cached per attachment uid, and displays the result on the main thread. Each new load
 * unsubscribes the previous one. Tapping the image makes the file local, downloading it if needed,
 * then opens SlidingViewPagerActivity with the attachment's path and ids.
 */
package com.drarorel.dossier.medicalrecord.activity.main.newcase.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.drarorel.dossier.R;
import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.medicalrecord.activity.main.SlidingViewPagerActivity;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.medicalrecord.common.FileUtils;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.MedicalRecord_Affix;
import com.drarorel.dossier.util.AppUrls;
import com.drarorel.dossier.util.CacheUtil;
import com.drarorel.dossier.util.IOUtils;
import com.drarorel.dossier.util.ImageUtil;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.xinshulinutil.ConstantData;
import com.welveza.imageloader.UriScheme;
import com.welveza.imageloader.XSLImageDisplayOptions;
import com.welveza.imageloader.XSLImageLoader;
import com.welveza.utils.RxUtils;
import com.obleren.base.utils.io.BaseIOUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Executors;

import rx.Observable;
import rx.Scheduler;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AttachmentView extends RelativeLayout
{

	@BindView(R.id.main_image)
	ImageView mainImage;
	@BindView(R.id.cover)
	RelativeLayout coverContainer;
	@BindView(R.id.cover_text)
	TextView coverText;
	@BindView(R.id.cover_image)
	ImageView coverImage;

	/**
	 * Compared with the attachment's OCR status in isOcrRecognizing.
	 */
	private static final String OCR_IN_RECOGNITION_STATUS = "1";
	/**
	 * File-type values are matched exactly as spelled, so video attachments must carry "vedio".
	 */
	public static final String VIDEO = "vedio";
	public static final String RECORD = "record";
	public static final String IMAGE = "image";

	/**
	 * Static, so all instances share one pool of five threads for local-file lookups.
	 */
	private static final Scheduler scheduler = Schedulers.from(Executors.newFixedThreadPool(5));
	private Subscription subscription;
	private MedicalRecord_Affix data;
	private String source;
	private Context context;

	/**
	 * Remote URLs keyed by attachment uid, so the same attachment gets its URL built only once per
	 * view. Access is synchronized because the lookups run on pool threads.
	 */
	private ArrayMap<String, String> urlMap = new ArrayMap<>();

	/**
	 * Kept from the inflated layout so video and image covers can restore it after the recording
	 * type makes the cover transparent.
	 */
	private Drawable coverBackground;

	/**
	 * Both options cache in memory and show the placeholder while loading and on failure.
	 * showImage picks one by URL scheme.
	 */
	private XSLImageDisplayOptions enableDiskCacheOptions = new XSLImageDisplayOptions.Builder()
			.cacheInMemory(true)
			.showImageOnFail(R.drawable.attchment_image_place_holder)
			.showImageOnLoading(R.drawable.attchment_image_place_holder)
			.build();

	private XSLImageDisplayOptions disableDiskCacheOptions = new XSLImageDisplayOptions.Builder()
			.cacheInMemory(true)
			.showImageOnFail(R.drawable.attchment_image_place_holder)
			.showImageOnLoading(R.drawable.attchment_image_place_holder)
			.build();

	/**
	 * The other two constructors chain here. The context is kept for the loading dialog and for
	 * starting the viewer activity.
	 */
	public AttachmentView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
		init(context);
	}

	public AttachmentView(Context context)
	{
		this(context, null);
	}

	public AttachmentView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	private void stopRequest()
	{
		if(subscription != null && !subscription.isUnsubscribed())
		{
			subscription.unsubscribe();
		}
	}

	protected void initImage()
	{
		// Cancelling the previous load keeps a slower earlier request from drawing another
		// attachment's image into a reused view.
		stopRequest();

		// The attachment is captured so a later initData replacing data does not change the uid
		// used by this load.
		final MedicalRecord_Affix affix = data;
		subscription = tryLoadLocalImage(affix)
				.subscribeOn(scheduler)
				.flatMap(localFilePath -> {
					// A blank result from tryLoadLocalImage means no local file was found, so a
					// remote URL is used.
					if(StringUtils.isNotBlank(localFilePath))
					{
						// 有本地数据的情况，直接显示
						return Observable.just(localFilePath);
					} else
					{
						// The check, build and put happen under one lock, so concurrent loads of
						// the same uid store a single URL.
						synchronized(urlMap)
						{
							if(urlMap.containsKey(affix.getUid()))
							{
								// 有缓存的时候，避免重复下载
								return Observable.just(urlMap.get(affix.getUid()));
							}
							String qiNiuUrl = getQiNiuUrl(affix);
							urlMap.put(affix.getUid(), qiNiuUrl);
							return Observable.just(qiNiuUrl);
						}
					}
				})
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(url -> {
					showImage(url);
				}, error -> {
					// Any failure in the chain leaves the placeholder image.
					mainImage.setImageResource(R.drawable.attchment_image_place_holder);
				});

	}

	/**
	 * 获取七牛地址
	 */
	private String getQiNiuUrl(MedicalRecord_Affix medicalRecord_affix)
	{

		// fileName is set when the path lies in FIREFLY_EXT_DIR or the record directory, or when
		// the path has no "/". Then the remote path becomes userid/recorduid/. For example
		// "c_a.jpg" with user "7" and record "m1" becomes "7/m1/", and an image thumbnail is built
		// for "7/m1/a.jpg". Otherwise the stored path is used as it is.
		String tempPath = medicalRecord_affix.getFilepath();

		String fileName;

		if(medicalRecord_affix.getFilepath().contains(BaseIOUtils.FIREFLY_EXT_DIR.getAbsolutePath()))
		{
			fileName = FileUtils.getFileName(medicalRecord_affix.getFilepath());
		} else
		{
			fileName = "";
		}
		if(medicalRecord_affix.getFilepath().contains(
				IOUtils.getExternalDirForRecord().toString()))
		{
			fileName = FileUtils.getFileName(medicalRecord_affix.getFilepath());
		}

		if(!(medicalRecord_affix.getFilepath().contains("/")))
		{
			fileName = medicalRecord_affix.getFilepath();
		}

		if(!TextUtils.isEmpty(fileName))
		{
			tempPath = medicalRecord_affix.getUserid() + "/";
			tempPath += medicalRecord_affix.getMedicalrecorduid() + "/";
		}
		String thumbnailUrl = "";
		if(IMAGE.equals(medicalRecord_affix.getFiletype()))
		{
			// 使用缩略图
			thumbnailUrl = StringUtils.convertToQiNiuThumbnailUrl(TextUtils.isEmpty(fileName) ?
							tempPath : tempPath + fileName.replaceFirst("^c_", ""),
					ConstantData.CONSTANT_THUMBNAIL_WIDTH,
					ConstantData.CONSTANT_THUMBNAIL_HEIGHT);

		} else if(VIDEO.equals(medicalRecord_affix.getFiletype()))
		{
			// For video, a leading "c_" in the name is replaced with "b_".
			thumbnailUrl = StringUtils.convertToQiNiuThumbnailUrl(TextUtils.isEmpty(fileName) ?
							tempPath : tempPath + fileName.replaceFirst("^c_", "b_"),
					ConstantData.CONSTANT_THUMBNAIL_WIDTH,
					ConstantData.CONSTANT_THUMBNAIL_HEIGHT);
		}

		// Types other than image and video get no thumbnail, so the plain path plus file name is
		// redirected.
		String url = StringUtils.isBlank(thumbnailUrl) ? tempPath + fileName : thumbnailUrl;

		// The URL is passed to AppUrls.getRedirectUrl with the "medchart.casefolder.file" key.
		return AppUrls.getRedirectUrl(url, "medchart.casefolder.file");
	}

	/**
	 * 判断本地是否有图像信息
	 */
	private Observable<String> tryLoadLocalImage(MedicalRecord_Affix medicalRecord_affix)
	{

		// Emits exactly one URI (or null) and then completes. The emitted value is the first that
		// exists in this order: bundled asset sample, "c_" thumbnail in the record directory,
		// original in the record directory, copy in the old record directory, serverToLocalRename
		// path. Null means nothing was found.
		return Observable.create(subscriber -> {
			String filetype = medicalRecord_affix.getFiletype();
			String filepath = medicalRecord_affix.getFilepath();

			if(IMAGE.equals(filetype))
			{
				if(filepath.contains("file:///android_asset/"))
				{
					// Asset paths are mapped to a "c_" sample image under sample_images in the
					// app's assets.
					subscriber.onNext(UriScheme.Scheme.ASSETS.wrap("sample_images/c_" + filepath.substring(36)));
				} else
				{
					String fileName = FileUtils.getFileName(filepath);
					String filePath = IOUtils.getExternalDirForRecord().toString()
							+ "/" + fileName;
					String thumbnailFilePathRaw = IOUtils.getExternalDirForRecord().toString()
							+ "/c_" + fileName;
					// 先检查缩略图是否存在
					if(FileUtils.fileExists(thumbnailFilePathRaw))
					{
						subscriber.onNext(UriScheme.Scheme.FILE.wrap(thumbnailFilePathRaw));
					} else if(FileUtils.fileExists(filePath))
					{
						// 再检查原始文件是否存在
						subscriber.onNext(UriScheme.Scheme.FILE.wrap(filePath));
					} else if(FileUtils.fileExists(IOUtils.getOldExternalDirForRecord()
							+ File.separator + FileUtils.getFileName(filepath)))
					{
						subscriber.onNext(
								UriScheme.Scheme.FILE.wrap(
										IOUtils.getOldExternalDirForRecord() + File.separator
												+ FileUtils.getFileName(filepath)));

					} else
					{
						String thumbnailFilePath = ImageUtil.serverToLocalRename(filepath);
						if(FileUtils.fileExists(thumbnailFilePath))
						{
							subscriber.onNext(UriScheme.Scheme.FILE.wrap(thumbnailFilePath));
						} else
						{
							subscriber.onNext(null);
						}
					}
				}

			} else if(VIDEO.equals(filetype))
			{
				String fileName = FileUtils.getFileName(filepath);
				// The file name must contain ".mp4", or substring throws; for example "v.mp4"
				// becomes the thumbnail name "c_v.jpeg".
				fileName = fileName.substring(0, fileName.indexOf(".mp4")) + ".jpeg";
				String thumbnailFilePathRaw = IOUtils.getExternalDirForRecord().toString()
						+ "/c_" + fileName;
				if(!FileUtils.fileExists(thumbnailFilePathRaw))
				{
					// With no thumbnail yet, creatVideoImage is called with the video path, and
					// the video file's own URI is emitted for this load.
					ImageUtil.creatVideoImage(filepath);
					subscriber.onNext(UriScheme.Scheme.FILE.wrap(filepath));
				} else
				{
					subscriber.onNext(UriScheme.Scheme.FILE.wrap(thumbnailFilePathRaw));
				}
			} else
			{
				// Any other type, including recordings, shows the blank attachment drawable.
				subscriber.onNext(UriScheme.Scheme.DRAWABLE.wrap(
						String.valueOf(R.drawable.blank_attachment_image)));
			}

			if(!subscriber.isUnsubscribed())
			{
				subscriber.onCompleted();
			}
		});
	}

	private void init(Context context)
	{
		LayoutInflater.from(context).inflate(R.layout.edit_course_attachment_list_item, this);
		ButterKnife.bind(this);
		// Must run after ButterKnife.bind so coverContainer is set.
		coverBackground = coverContainer.getBackground();
	}

	public void showAsVideoType(String timelength)
	{
		coverContainer.setVisibility(VISIBLE);
		coverContainer.setBackground(coverBackground);
		coverImage.setVisibility(VISIBLE);
		coverText.setTextColor(Color.WHITE);
		// timelength is a count of seconds; a non-numeric value makes Integer.valueOf throw
		// NumberFormatException.
		coverText.setText(TimeUtil.sec2Time(Integer.valueOf(timelength)));
	}

	public void showAsRecordType(String timelength)
	{
		coverContainer.setVisibility(VISIBLE);
		// Recordings show grey duration text on a transparent cover with the icon hidden.
		coverContainer.setBackgroundColor(Color.TRANSPARENT);
		coverImage.setVisibility(INVISIBLE);
		coverText.setTextColor(Color.parseColor("#999999"));
		coverText.setText(TimeUtil.sec2Time(Integer.valueOf(timelength)));
	}

	public void showAsImageType(MedicalRecord_Affix data)
	{
		coverContainer.setVisibility(VISIBLE);
		coverContainer.setBackground(coverBackground);
		coverImage.setVisibility(VISIBLE);
		coverText.setTextColor(Color.WHITE);
		// Upload pending wins over OCR in progress; when neither applies, the cover is hidden.
		if(data.isAttachmentUnUploaded() || data.isEdited())
		{
			coverText.setText(R.string.ocr_waiting_to_upload);
			coverImage.setImageResource(R.drawable.info_icon_refush);
		} else if(isOcrRecognizing(data))
		{
			coverText.setText(R.string.ocr_in_recognition);
			coverImage.setImageResource(R.drawable.info_icon_hourglass);
		} else
		{
			coverContainer.setVisibility(GONE);
		}
	}

	private boolean isOcrRecognizing(MedicalRecord_Affix data)
	{
		// All three must hold: OCR status "1", isocr "1" and OCR type 1.
		return OCR_IN_RECOGNITION_STATUS.equals(data.getOcrstatus())
				&& "1".equals(data.getIsocr())
				&& data.getOcrType() == 1;
	}

	public ImageView getImageView()
	{
		return mainImage;
	}

	public void initData(MedicalRecord_Affix data)
	{
		// A null attachment only clears the image and hides the cover; the previous data and
		// source stay set.
		if(data == null)
		{
			mainImage.setImageDrawable(null);
			coverContainer.setVisibility(GONE);
			return;
		}
		initData(data, null);
	}

	public void initData(MedicalRecord_Affix data, String source)
	{
		// source is passed to the viewer as "showsource" on tap; it is null when initData(data) is
		// used.
		this.data = data;
		this.source = source;

		initView(data.getFiletype());
		initImage();
	}

	private void initView(String filetype)
	{
		if(VIDEO.equals(filetype))
		{
			showAsVideoType(data.getTimelength());
		} else if(RECORD.equals(filetype))
		{
			showAsRecordType(data.getTimelength());
		} else
		{
			showAsImageType(data);
		}
		// The attachment is stored as the view's tag.
		setTag(data);
	}

	public void showImage(String url)
	{
		// Local URIs (file, asset, drawable) use disableDiskCacheOptions; http(s) URLs use
		// enableDiskCacheOptions.
		boolean in = !url.startsWith("http") && !url.startsWith("https");
		XSLImageLoader.getInstance()
				.displayImage(mainImage, url,
						in ? disableDiskCacheOptions : enableDiskCacheOptions
						, null);
	}

	@Override
	public void requestLayout()
	{
		super.requestLayout();
	}


	@OnClick(R.id.main_image)
	public void onClick()
	{
		if(data == null)
		{
			return;
		}
		// The loading dialog is dismissed in each result and error branch below.
		ProgressDialogWrapper.showLoading(context);
		String filepath = FileUtils.getLocalFilePath(data.getFilepath());
		File file = new File(filepath);
		ensureFileExists(file)
				.compose(RxUtils.applySchedulers())
				.subscribe(result -> {
					// A null result means the download failed. Bundled asset paths still open the
					// viewer because they are never downloaded.
					if(result == null && !data.getFilepath().contains("file:///android_asset/"))
					{
						ToastWrapper.showText(R.string.download_fail);
						ProgressDialogWrapper.dismissLoading();
						return;
					}
					Intent intent = new Intent();
					intent.setClass(context, SlidingViewPagerActivity.class);
					// The viewer receives the original stored file path, not the local path
					// checked above.
					intent.putExtra("filepath", data.getFilepath());
					intent.putExtra("eventuid", data.getChartTimelineUid());
					intent.putExtra("medicalrecorduid", data.getMedicalrecorduid());
					intent.putExtra("showsource", source);
					context.startActivity(intent);
					ProgressDialogWrapper.dismissLoading();
				}, error -> {
					ToastWrapper.showText(R.string.download_fail);
					ProgressDialogWrapper.dismissLoading();
				});
	}

	private Observable<File> ensureFileExists(File file)
	{
		return Observable.create(subscriber -> {
			String path = file.getAbsolutePath();
			if(FileUtils.fileExists(path) && !subscriber.isUnsubscribed())
			{
				subscriber.onNext(file);
			} else
			{
				// The download URL comes from CacheUtil for this attachment's stored path.
				String url = CacheUtil.getRealDownloadUrl(data, data.getFilepath());
				InputStream inputStream = null;
				try
				{
					inputStream = HttpServese.downloadFile(url);
					// A null stream or a failed write emits null, which onClick reports as a
					// download failure.
					boolean status = FileUtils.write(inputStream, FileUtils.getLocalFilePath(file.getAbsolutePath()));
					if(inputStream == null || !status)
					{
						if(!subscriber.isUnsubscribed())
						{
							subscriber.onNext(null);
						}
					} else if(!subscriber.isUnsubscribed())
					{
						subscriber.onNext(file);
					}
				} catch(IOException ex)
				{
					if(!subscriber.isUnsubscribed())
					{
						subscriber.onNext(null);
					}
				} finally
				{
					// The stream is closed on every path, including when it is null.
					IOUtils.closeQuietly(inputStream);
				}
			}

			if(!subscriber.isUnsubscribed())
			{
				subscriber.onCompleted();
			}
		});
	}

	public void setImageSize(int width, int height)
	{
		// The params are read as RelativeLayout.LayoutParams and changed in place. The new size
		// applies on the next layout pass, as requestLayout is not called here.
		LayoutParams lp = (LayoutParams) mainImage.getLayoutParams();
		lp.height = height;
		lp.width = width;
	}

	public void setImageClickable(boolean b)
	{
		// While not clickable, taps on the image do not reach onClick.
		mainImage.setClickable(b);
	}
}
