package com.welveza.ralphlib.action;

import android.content.Context;

import com.welveza.ralphlib.TaskMan;
import com.welveza.ralphlib.module.BaseResult;
import com.welveza.ralphlib.module.Report;
import com.welveza.ralphlib.onTaskCompleteListener;
import com.welveza.ralphlib.plugin.ShowDialogPlugin;
import com.welveza.ralphlib.plugin.onRalphPlugin;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows the server's notice ({"title", "msg"}) in a one-button dialog on the current activity
 * and reports the button the user pressed.
 */
public class NoticeMsg implements Action {
    private onTaskCompleteListener onTaskCompleteListener;

    public static class NoticeMsgEntry {
        private String title;
        private String msg;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }
    }

    @Override
    public void doAction(Context context, final BaseResult.Event dataBean) {
        NoticeMsgEntry entry = TaskMan.getOnPrepareInfoListener().onJsonString2Object(dataBean.getEventJson(), NoticeMsgEntry.class);
        onRalphPlugin dialog = TaskMan.getPlugin(ShowDialogPlugin.class.getSimpleName());
        Map<String, Object> map = new HashMap<>();
        map.put(ShowDialogPlugin.CONTEXT, TaskMan.getActivityForNotStop());
        map.put(ShowDialogPlugin.DIALOG_TITLE, entry.getTitle());
        map.put(ShowDialogPlugin.DIALOG_CONTENT, entry.getMsg());
        map.put(ShowDialogPlugin.DIALOG_BUTTON_TEXT_OK, "知道了");
        map.put(ShowDialogPlugin.DIALOG_BUTTON_MODE, ShowDialogPlugin.DIALOG_BUTTON_MODE_ONE);
        dialog.doAction(map, params -> onTaskCompleteListener.onComplete(
                new Report(dataBean.getUid(), Report.RESULT_SUCCESS).setResultStr((String) params.get(ShowDialogPlugin.BUTTON)),
                dataBean.getEventRule()));
    }

    @Override
    public void doCompleteListener(onTaskCompleteListener onTaskCompleteListener) {
        this.onTaskCompleteListener = onTaskCompleteListener;
    }
}
