/*
 * Builds a titled text block whose content collapses to baseLineCount lines, with an icon that
 * expands it again. The title, content and line count come from XML attributes or setters. After
 * the content is laid out, a posted AsyncTask reads the real line count and decides whether
 * folding is needed at all. The icon calls toggle(), which switches between open() and close() and
 * reports each change to an optional IFoldingCallback.
 */
package com.drarorel.dossier.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarorel.dossier.R;

/**
 * 折叠view
 * 
 * 使用方式
 * 
 * 在xml添加元素 setTitleName 和 setContent 设置标题和内容 xml中的icon点击
 * 监听立即生效 setBaseLineCount 为内容行折叠基础行数 默认为5
 * 
 */
public class FoldingView extends RelativeLayout {

	private ImageView switchIcon;
	private TextView contentView;
	private TextView titleView;

	private String titleName;
	private String content;
	private boolean isExpend; // 是否是展开状态
	private int baseLineCount = 5; // 自定义 折叠后显示的行数 大于折叠后的行数才启用展开收起 (以第一个contentView为准)
									// 默认5行
	private int allLineCount; // 经过onDraw之后 能获取到的当前contentView的总行数

	private String templateFieldUid;
	private String templateContent;

	public FoldingView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.FoldingView, defStyleAttr, 0);

		// Attributes are read before init() because init() copies titleName and content into the
		// inflated text views.
		for (int i = 0; i < typedArray.getIndexCount(); i++) {
			int attr = typedArray.getIndex(i);
			// 属性索引: 0 标题, 1 内容, 2 折叠行数
			switch (attr) {
			case 0:
				titleName = typedArray.getString(attr);
				break;
			case 1:
				content = typedArray.getString(attr);
				break;
			case 2:
				baseLineCount = typedArray.getInt(attr, baseLineCount);
				break;
			}
		}
		typedArray.recycle();
		init(context);
	}

	public FoldingView(Context context) {
		this(context, null);
	}

	public FoldingView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.foldingview, this);

		switchIcon = (ImageView) findViewById(R.id.foldingview_switch);
		contentView = (TextView) findViewById(R.id.foldingview_content);
		titleView = (TextView) findViewById(R.id.foldingview_title);

		titleView.setText(titleName);
		contentView.setText(content);

		// getLineCount() returns 0 until the TextView has a layout, so the measurement is posted
		// to run after the current UI message instead of running inline.
		contentView.post(new Runnable() {
			@Override
			public void run() {
				new MyOpenTask().start();
			}

		});

		switchIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle();
			}
		});
	}

	/**
	 * Re-runs the fold decision; call it after setContent() or setBaseLineCount(), since neither
	 * of them re-measures on its own.
	 */
	public void reDraw() {
		contentView.post(new Runnable() {
			@Override
			public void run() {
				new MyOpenTask().start();
			}

		});
	}

	/**
	 * doInBackground does no work; the task only delays onPostExecute, which runs on the UI
	 * thread, by one more step so the line count is read after layout.
	 */
	private class MyOpenTask extends AsyncTask<Integer, Integer, Integer> {

		public void start() {
			this.execute(0);
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			allLineCount = contentView.getLineCount();
			// For baseLineCount 5: content of 3 lines hides the icon and shows all 3 as expanded,
			// while 8 lines shows the open icon and clips to 5 as collapsed.
			if (allLineCount <= baseLineCount) {
				switchIcon.setVisibility(INVISIBLE);
				contentView.setLines(allLineCount);
				isExpend = true;
			} else {
				switchIcon.setVisibility(VISIBLE);
				switchIcon.setImageResource(R.drawable.dossier_info_open);
				contentView.setLines(baseLineCount);
				isExpend = false;
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	public void setContent(String content) {
		this.content = content;
		contentView.setText(content);
	}

	public void setTitleName(String title) {
		this.titleName = title;
		titleView.setText(title);
	}

	public void setTitleColor(int color) {
		titleView.setTextColor(color);
	}

	public void open() {
		isExpend = true;
		switchIcon.setImageResource(R.drawable.dossier_info_close);
		// Uses the TextView's current line count rather than allLineCount, so content changed
		// since the last measurement is still shown in full.
		contentView.setLines(contentView.getLineCount());
		if (iFoldingCallback != null) {
			iFoldingCallback.onOpen();
		}
	}

	public void close() {
		isExpend = false;
		switchIcon.setImageResource(R.drawable.dossier_info_open);
		contentView.setLines(baseLineCount);
		if (iFoldingCallback != null) {
			iFoldingCallback.onClose();
		}
	}

	/**
	 * Only stores the value; it takes effect on the next close() or reDraw().
	 */
	public void setBaseLineCount(int baseLineCount) {
		this.baseLineCount = baseLineCount;
	}

	private IFoldingCallback iFoldingCallback;

	public interface IFoldingCallback {
		void onOpen();

		void onClose();
	}

	public void setFoldingCallback(IFoldingCallback foldingCallback) {
		this.iFoldingCallback = foldingCallback;
	}

	/**
	 * isExpend stays false until the posted task sets it, so a tap before then calls open().
	 */
	public void toggle() {
		if (isExpend) {
			close();
		} else {
			open();
		}
	}

	public String getTemplateFieldUid() {
		return templateFieldUid;
	}

	public void setTemplateFieldUid(String templateFieldUid) {
		this.templateFieldUid = templateFieldUid;
	}

	public String getTemplateContent() {
		return templateContent;
	}

	public void setTemplateContent(String templateContent) {
		this.templateContent = templateContent;
	}

	public String getContent() {
		return content;
	}

	public String getTitleName() {
		return titleName;
	}
}
