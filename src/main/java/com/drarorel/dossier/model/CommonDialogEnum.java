/*
 * Lists the app's preset dialogs, and each constant overrides four methods that return Android
 * string resource ids for the title, content, OK label and cancel label. Some constants return 0
 * for a slot: CREATE_RECORD_SUCCESS for cancel, NEW_CREATE_RECORD for content,
 * ASSOCIATION_OF_RECORD, SAVE_SUCCESS and NO_NEED_SAVE for title, and NO_NEED_SAVE for OK. Android
 * never assigns 0 as a resource id, so a caller must treat 0 as "no text" and not pass it to
 * getString, which would throw Resources.NotFoundException.
 */
package com.drarorel.dossier.model;

import com.drarorel.dossier.R;

/**
 * 通用自定义Dialog的枚举
 */
public enum CommonDialogEnum
{
    /** 更新场次的时间 */
    VISITS_TIME_UPDATE {
        // This title is shared with VISITS_TIME_SAVE_SUCCESS; the two constants differ only in
        // their content id.
        @Override
        public int getTitle()
        {
            return R.string.more_notice_titile;
        }

        @Override
        public int getContent()
        {
            return R.string.tip_visits_time_update;
        }

        // The OK and cancel labels use the groups_send and no_groups_send pair, which
        // VISITS_TIME_SAVE_SUCCESS also uses.
        @Override
        public int getOKText()
        {
            return R.string.groups_send;
        }

        @Override
        public int getCancelText()
        {
            return R.string.no_groups_send;
        }
    },
    
    /** 场次时间保存成功 */
    VISITS_TIME_SAVE_SUCCESS {
        @Override
        public int getTitle()
        {
            return R.string.more_notice_titile;
        }

        @Override
        public int getContent()
        {
            return R.string.tip_visits_time_save_success;
        }

        @Override
        public int getOKText()
        {
            return R.string.groups_send;
        }

        @Override
        public int getCancelText()
        {
            return R.string.no_groups_send;
        }
    },
    
    /** 提示创建病历成功 */
    CREATE_RECORD_SUCCESS {
        // This constant has its own title; the other constants with a title both use
        // more_notice_titile or new_create_record.
        @Override
        public int getTitle()
        {
            return R.string.record_create_success;
        }

        @Override
        public int getContent()
        {
            return R.string.tip_record_create_success;
        }

        @Override
        public int getOKText()
        {
            return R.string.i_know;
        }

        // Returning 0 means no cancel label, so this constant supplies a label for the OK button
        // only.
        @Override
        public int getCancelText()
        {
            return 0;
        }
    },
    
    /** 新建病历 */
    NEW_CREATE_RECORD {
        @Override
        public int getTitle()
        {
            return R.string.new_create_record;
        }

        // Returning 0 means no content id, so this dialog has only a title and two button labels.
        @Override
        public int getContent()
        {
            return 0;
        }

        @Override
        public int getOKText()
        {
            return R.string.common_ok;
        }

        @Override
        public int getCancelText()
        {
            return R.string.common_cancel;
        }
    },
    
    /** 创建病历的时候没有和专病关联 */
    ASSOCIATION_OF_RECORD {
        // Returning 0 means no title id; ASSOCIATION_OF_RECORD, SAVE_SUCCESS and NO_NEED_SAVE all
        // give content without a title.
        @Override
        public int getTitle()
        {
            return 0;
        }

        @Override
        public int getContent()
        {
            return R.string.tip_association_of_record;
        }

        @Override
        public int getOKText()
        {
            return R.string.now_association;
        }

        @Override
        public int getCancelText()
        {
            return R.string.common_cancel;
        }
    },
    
    /** 保存成功 */
    SAVE_SUCCESS {
        @Override
        public int getTitle()
        {
            return 0;
        }

        @Override
        public int getContent()
        {
            return R.string.share_dialog_save_success;
        }

        @Override
        public int getOKText()
        {
            return R.string.share_dialog_define_text;
        }

        @Override
        public int getCancelText()
        {
            return R.string.share_dialog_cancel_text;
        }
    },
    
    /** 无需保存的提示 */
    NO_NEED_SAVE {
        @Override
        public int getTitle()
        {
            return 0;
        }

        @Override
        public int getContent()
        {
            return R.string.share_dialog_no_need_save;
        }

        // Returning 0 for the OK label leaves cancel as the only labelled button for NO_NEED_SAVE.
        @Override
        public int getOKText()
        {
            return 0;
        }

        @Override
        public int getCancelText()
        {
            return R.string.share_dialog_cancel_text;
        }
    };


    /**
     * 得到通用Dialog的标题Id
     * @return int
     */
    public abstract int getTitle();
    
    /**
     * 得到通用Dialog的内容Id
     * @return int
     */
    public abstract int getContent();
    
    /**
     * 得到通用Dialog的确定按钮显示的内容Id
     * @return int
     */
    public abstract int getOKText();
    
    /**
     * 得到通用Dialog的取消按钮显示的内容Id
     * @return int
     */
    public abstract int getCancelText();
}
