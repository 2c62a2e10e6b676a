/*
 * Shows the comments on a share as list rows, pairing each comment with its author and, for
 * replies, the person replied to. Text comments become one styled string. Voice comments show a
 * play icon, start a background download of the audio file, and play it on click with SpeexPlayer.
 * A Timer counts playback seconds and posts to a Handler, which stops the player once the count
 * reaches the comment's stored length. The player, timer and counter are shared by all rows, so
 * one comment plays at a time.
 */
package com.drarorel.dossier.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarorel.dossier.R;
import com.welveza.xslaudiolib.SpeexPlayer;
import com.drarorel.dossier.medicalrecord.common.CountlyAgent;
import com.drarorel.dossier.medicalrecord.common.FileUtils;
import com.drarorel.dossier.model.Friends;
import com.drarorel.dossier.model.ShareComment;
import com.drarorel.dossier.service.HttpSetShare;
import com.drarorel.dossier.util.IOUtils;
import com.drarorel.dossier.util.Util;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ShareDetailsListAdapter extends BaseAdapter {

	/**
	 * shareComments, friends and replyFriends are read at the same position, so friends must be at
	 * least as long as shareComments, and replyFriends must have an entry wherever a comment is a
	 * reply.
	 */
	private ArrayList<ShareComment> shareComments;
	//本人对这条转发或者分享有评论的好友
	private ArrayList<Friends> friends;
	//本人对这条转发或者分享的评论，评论回复人的备注
	private ArrayList<Friends> replyFriends;
	private Context context;
	private SpeexPlayer splayer;
	/**
	 * Elapsed playback seconds and the expected total as a numeric string; the Handler compares
	 * them on each tick, and play resets seconds to 0 first.
	 */
	private int seconds=1;
	private String sumSeconds;
	private Timer timer;

	public ShareDetailsListAdapter(Context context,
			ArrayList<ShareComment> shareComments, ArrayList<Friends> friends, ArrayList<Friends> replyFriends) {
		this.shareComments = shareComments;
		this.friends = friends;
		this.context = context;
		this.replyFriends=replyFriends;
	}

	@Override
	public int getCount() {
		return this.shareComments.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private static class ViewHolder {
		TextView comment_user;
		TextView comment_time;
		ImageView reply_img;
		ImageView reply_voice;
		TextView voice_txt;
		ImageView coment_vide;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		ViewHolder viewHolder = null;
		if (convertView == null || convertView.getTag() == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.sharecomment, null);
			viewHolder.comment_user = (TextView) convertView
					.findViewById(R.id.comment_user);
			viewHolder.comment_time = (TextView) convertView
					.findViewById(R.id.comment_time);
			viewHolder.voice_txt = (TextView) convertView
					.findViewById(R.id.voice_txt);
			viewHolder.voice_txt.setVisibility(View.GONE);
			viewHolder.reply_voice = (ImageView) convertView
					.findViewById(R.id.reply_voice);
			viewHolder.reply_voice.setVisibility(View.GONE);
			viewHolder.coment_vide = (ImageView) convertView
					.findViewById(R.id.coment_vide);
			viewHolder.coment_vide.setVisibility(View.GONE);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Comment type "1" is text shown inline. Any other type is voice, and the comment text
		// serves as the audio file name. A download is started on every bind and is skipped by the
		// task when the file already exists.
		if (shareComments.get(position).getCommentType().equals("1")) {
			viewHolder.coment_vide.setVisibility(View.GONE);
			viewHolder.voice_txt.setVisibility(View.VISIBLE);
		}else{
			viewHolder.voice_txt.setVisibility(View.GONE);
			viewHolder.coment_vide.setVisibility(View.VISIBLE);
			//下载声音
			new GetShareRecord().execute(shareComments.get(position).getUserID(),
					shareComments.get(position).getShareUID(),shareComments.get(position).getComment());
			//声音播放事件
			viewHolder.coment_vide.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// position is final and captured, so the click plays the comment this row was
					// bound to.
					play(shareComments.get(position).getComment(),shareComments.get(position).getTimeLength());
				}
			});
		}

		// A reply user ID of "0" marks a top-level comment; anything else is a reply and also
		// reads replyFriends at this position.
		if (shareComments.get(position).getReplyUserID().equals("0")) {
			String friname;

			// The display name falls back from remark name to true name to username, skipping null
			// or empty values.
			if (friends.get(position).getRemarkName() != null
					&& !friends.get(position).getRemarkName().equals("")) {
				friname = friends.get(position).getRemarkName();
			} else if (friends.get(position).getTruename() != null
					&& !friends.get(position).getTruename().equals("")) {
				friname = friends.get(position).getTruename();
			} else {
				friname = friends.get(position).getUsername();
			}
			if (shareComments.get(position).getCommentType().equals("1")) {
				String firstS = friname + ": ";
				String secondS = shareComments.get(position).getComment();
				String thirdS = " ["
						+ Util.getShortTime(shareComments.get(position)
								.getServerCreateTime()) + "]";
				String s = firstS + secondS + thirdS;
				Spannable sp = new SpannableString(s);
				// The first span colours the two characters right after the name, the second
				// colours the comment and time, and the size span applies only to the time.
				// Example: name "Ann", comment "ok" and time "T" give "Ann: ok [T]", coloured 3 to
				// 5 and 5 to 11, with the size applied to 7 to 11.
				sp.setSpan(new ForegroundColorSpan(context.getResources()
						.getColor(R.color.more_bg)), friname.length(),
						friname.length() + 2,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				sp.setSpan(new ForegroundColorSpan(context.getResources()
						.getColor(R.color.more_bg)), firstS.length(),
						s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				sp.setSpan(
						new AbsoluteSizeSpan((int) context.getResources()
								.getDimension(
										R.dimen.bindMobilePhoneMarginLR)),
						firstS.length() + secondS.length(), s.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				viewHolder.comment_user.setText(sp);

			}else{
				viewHolder.comment_user.setText(friname + ":" );
			}

		} else {
			String friname;
			if (friends.get(position).getRemarkName() != null
					&& !friends.get(position).getRemarkName().equals("")) {
				friname = friends.get(position).getRemarkName();
			} else if (friends.get(position).getTruename() != null
					&& !friends.get(position).getTruename().equals("")) {
				friname = friends.get(position).getTruename();
			} else {
				friname = friends.get(position).getUsername();
			}
			String r_name;
			if (replyFriends.get(position).getRemarkName() != null
					&& !replyFriends.get(position).getRemarkName()
							.equals("")) {
				r_name = replyFriends.get(position).getRemarkName();
			} else if (replyFriends.get(position).getTruename() != null
							&& !replyFriends.get(position).getTruename()
									.equals("")) {
				r_name = replyFriends.get(position).getTruename();
			} else {
				r_name = replyFriends.get(position).getUsername();
			}

			if (shareComments.get(position).getCommentType().equals("1")) {

				String firstS = friname + "回复" + r_name + ": ";
				String secondS = shareComments.get(position).getComment();
				String thirdS = " ["
						+ Util.getShortTime(shareComments.get(position)
								.getServerCreateTime()) + "]";
				String s = firstS + secondS + thirdS;
				Spannable sp = new SpannableString(s);
				// Here the span from friname.length() to two characters further covers the
				// two-character reply word between the names, not the colon.
				sp.setSpan(new ForegroundColorSpan(context.getResources()
						.getColor(R.color.more_bg)), friname.length(),
						friname.length() + 2,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				sp.setSpan(new ForegroundColorSpan(context.getResources()
						.getColor(R.color.more_bg)), firstS.length(),
						s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				sp.setSpan(
						new AbsoluteSizeSpan((int) context.getResources()
								.getDimension(
										R.dimen.bindMobilePhoneMarginLR)),
						firstS.length() + secondS.length(), s.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				viewHolder.comment_user.setText(sp);
			}else {
				
				String s = friname + "回复" + r_name + ": ";
				Spannable sp = new SpannableString(s);
				sp.setSpan(new ForegroundColorSpan(context.getResources()
						.getColor(R.color.more_bg)), friname.length(),
						friname.length() + 2,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				sp.setSpan(new ForegroundColorSpan(context.getResources()
						.getColor(R.color.more_bg)), s.length(),
						s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				viewHolder.comment_user.setText(sp);
			}
		}
		// Text rows already carry the time inside the styled string, so the separate time view is
		// hidden; voice rows show the time there instead.
		if (shareComments.get(position).getCommentType().equals("1")) {
			viewHolder.voice_txt.setVisibility(View.GONE);
			viewHolder.comment_time.setVisibility(View.GONE);
		} else {
			viewHolder.comment_time.setVisibility(View.VISIBLE);
			viewHolder.comment_time
					.setText(" ["
							+ Util.getShortTime(shareComments.get(position)
									.getServerCreateTime()) + "]");
		}
		return convertView;
	}

	/**
	 * 评论的语音播放
	 * 
	 * @param recordSerial
	 */
	private void play(String recordSerial,String timeLength) {
		// 统计播放评论
		CountlyAgent.onEvent(context, "UMplaycomment", "分享详情");

		// Any earlier playback is stopped first so that only one comment plays.
		if (splayer != null) {
			close();
		}

		String afile = IOUtils.getExternalDirForRecord().toString() + "/"
				+ recordSerial;
		// Playback needs the file already in the external record directory; otherwise a toast
		// reports it missing.
		if (FileUtils.getFilePath(afile)) {
			sumSeconds=timeLength;
			// 如果播放时点击播放
			if (splayer != null && splayer.isPlaying()) {

			} else {
				// 如果已经停止播放，或者是没播放
				if ((splayer == null) || (!splayer.isPlaying())) {
					splayer = new SpeexPlayer(afile);
					splayer.startPlay();
				}
				// A cancelled Timer cannot schedule tasks again, so close and the Handler set the
				// field to null and a new Timer is made here.
				if (timer == null) {
					timer = new Timer();
				}
				seconds=0;
				// Ticks start one second after playback begins and repeat every second on the
				// timer's thread; the Handler brings each tick back to the looper of the thread
				// that created the adapter.
				timer.schedule(new TimerTask() {

					@Override
					public void run() {
						seconds++;
						musichandler.sendEmptyMessage(0);
					}
				}, 1000, 1000);
			}
		} else {
			Toast.makeText(context, "没有该评论文件", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Stops playback when the tick count reaches sumSeconds. For example, a timeLength of "3" ends
	 * playback on the third tick, about three seconds in. sumSeconds must be numeric, or parseInt
	 * throws.
	 */
	final Handler musichandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (seconds >=Integer.parseInt(sumSeconds)) {
				timer.cancel();
				timer = null;
				close();
			}
			return false;
		}
	});

	/**
	 * Public, so callers can stop playback too; the timer is cancelled only while a player exists.
	 */
	public void close() {
		if (splayer != null) {
			if (splayer.isPlaying()) {
				splayer.stopPlay();
			}
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
		}
	}

	// 下载分享资源
	public class GetShareRecord extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * The params are the commenter's user ID, the share ID and the file name. If the file
		 * already exists locally, the task returns null without any network call, and a download's
		 * result is not used.
		 */
		@Override
		protected String doInBackground(String... params) {
			String afile = IOUtils.getExternalDirForRecord().toString() + "/"
					+ params[2];
			if (FileUtils.getFilePath(afile)) {
				return null;
			} else {
				return HttpSetShare.SynchronizationDownload(context,
						params[0], params[1], params[2]);
			}

		}

		@Override
		protected void onPostExecute(String result) {

		}
	}
}
