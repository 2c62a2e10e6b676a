/*
 * Lists the prompts that a login-related dialog can show, and each constant supplies three Android
 * resource ids through its own overrides of the abstract getters. getTitle and getContent always
 * return string resources, and getPicture returns a drawable id or 0. The first four constants
 * share one title string and differ only in content. Each of the last four has its own title,
 * content and picture.
 */
package com.drarorel.dossier.model;

import com.drarorel.dossier.R;

public enum LoginAccessDialog
{
    /**
     * MEDICAL_GROUP, PEER, REACHED_LIMIT and OCR_INTRODUCTION all return 0 from getPicture, which
     * is not a valid Android resource id. A caller has to treat 0 as no picture rather than try to
     * load it.
     */
    MEDICAL_GROUP
    {
        @Override
        public int getTitle()
        {
            return R.string.login_dialog_title_nothing;
        }

        @Override
        public int getContent()
        {
            return R.string.login_dialog_content_medical_group;
        }

        @Override
        public int getPicture()
        {
            return 0;
        }
    },
    PEER
    {
        @Override
        public int getTitle()
        {
            return R.string.login_dialog_title_nothing;
        }

        @Override
        public int getContent()
        {
            return R.string.login_dialog_content_peer;
        }

        @Override
        public int getPicture()
        {
            return 0;
        }
    },
    REACHED_LIMIT
    {
        @Override
        public int getTitle()
        {
            return R.string.login_dialog_title_nothing;
        }

        @Override
        public int getContent()
        {
            return R.string.login_dialog_content_reached_limit;
        }

        @Override
        public int getPicture()
        {
            return 0;
        }
    },
    OCR_INTRODUCTION
    {

        @Override
        public int getTitle()
        {
            return R.string.login_dialog_title_nothing;
        }

        @Override
        public int getContent()
        {
            return R.string.login_dialog_content_ocr_introduction;
        }

        @Override
        public int getPicture()
        {
            return 0;
        }
    },
    /**
     * From here to the end, each constant has a distinct title string and returns a real drawable
     * from getPicture.
     */
    DROP_DOWN
    {

        @Override
        public int getTitle()
        {
            return R.string.login_dialog_title_dropdown;
        }

        @Override
        public int getContent()
        {
            return R.string.login_dialog_content_dropdown;
        }

        @Override
        public int getPicture()
        {
            return R.drawable.denglu_yunduan;
        }
    },
    CLICK_OCR
    {

        @Override
        public int getTitle()
        {
            return R.string.login_dialog_title_click_ocr;
        }

        @Override
        public int getContent()
        {
            return R.string.login_dialog_content_click_ocr;
        }

        @Override
        public int getPicture()
        {
            return R.drawable.denglu_ocrshibie;
        }
    },
    SHARE
    {

        @Override
        public int getTitle()
        {
            return R.string.login_dialog_title_share;
        }

        @Override
        public int getContent()
        {
            return R.string.login_dialog_content_share;
        }

        @Override
        public int getPicture()
        {
            return R.drawable.denglu_fenxiang;
        }
    },
    FOLLOW_UP
    {
        @Override
        public int getTitle()
        {
            return R.string.login_dialog_title_follow_up;
        }

        @Override
        public int getContent()
        {
            return R.string.login_dialog_content_follow_up;
        }

        @Override
        public int getPicture()
        {
            return R.drawable.denglu_suifang;
        }
    };

    /**
     * String resource id for the dialog title, and no constant returns 0 here.
     */
    public abstract int getTitle();

    /**
     * String resource id for the dialog body text, which is distinct for every constant.
     */
    public abstract int getContent();

    /**
     * Drawable resource id, or 0 when the constant has no picture.
     */
    public abstract int getPicture();
}
