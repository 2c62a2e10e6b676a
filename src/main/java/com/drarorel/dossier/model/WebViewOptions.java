/*
 * Holds the settings for showing a web page: title, URL, share picture and text, source, extra
 * data, and on/off flags for menu, sharing, navigation, session key and URL title. Instances come
 * from the nested Builder, whose chained setters fill the builder's own fields and whose build()
 * copies them into a new object, or from the deprecated no-argument constructor. After
 * construction, the public setters can change any field. The KEY_ strings are fixed names for
 * these options, kept beside the fields they name.
 */
package com.drarorel.dossier.model;

/**
 * The options used to present Web view.
 */
public class WebViewOptions {

    /**
     * KEY_SHARE_PIC, KEY_SHARE_DESCRIPTION and KEY_SOURCE_PAGE are lower case while the rest are
     * upper case, so refer to the constants rather than retyping the text.
     */
    public static final String KEY_TITLE = "TITLE";
    public static final String KEY_URL = "URL";
    public static final String KEY_SHOULD_SHOW_MENU = "SHOW_MENU";
    public static final String KEY_SHOULD_SHOW_SHARE = "SHOW_SHARE";
    public static final String KEY_SHOULD_SHOW_NAVIGATION = "SHOW_NAVIGATION";
    public static final String KEY_DATA = "DATA";
    public static final String KEY_SHOULD_SHOW_URL_TITLE = "SHOW_URL_TITLE";
    public static final String KEY_SHARE_PIC = "share_pic";
    public static final String KEY_SHARE_DESCRIPTION = "share_description";
    public static final String KEY_SOURCE_PAGE = "source_page";
    public static final String KEY_MEDICAL_RECORD = "MEDICAL_RECORD";
    public static final String KEY_FORM_TYPE = "FORM_TYPE";

    private String title;
    private String URL;
    private boolean shouldShowMenu;
    private boolean shouldShowSocialShare;
    private boolean shouldShowNavigation;

    /**
     * Set through the builder's addSessionKey() or the setter; none of the KEY_ constants above
     * names it.
     */
    private boolean shouldAddSessionKey;
    private int formType;
    private String data;
    private String sharePic;
    private String shareDescription;
    private String source;
    private boolean shouldShowUrlTitle;

    private MedicalRecord medicalRecord;

    /**
     * Only the builder's fields are copied here. formType and medicalRecord keep their defaults
     * (0, null) and can only be set later through the setters.
     */
    private WebViewOptions(Builder builder){
        this.title = builder.title;
        this.URL = builder.url;
        this.shouldShowMenu = builder.enableMenu;
        this.shouldShowSocialShare = builder.enableSocialShare;
        this.shouldShowNavigation = builder.enableNavigation;
        this.shouldAddSessionKey = builder.addSessionKey;
        this.data = builder.data;
        this.sharePic = builder.sharePicUrl;
        this.shareDescription = builder.shareDescription;
        this.source = builder.source;
        this.shouldShowUrlTitle = builder.isEnableUrlTitle();
    }

    /**
     * Leaves every field at its default: null strings, false flags and formType 0.
     */
    @Deprecated
    public WebViewOptions() {
    }

    public boolean isShouldShowUrlTitle() {
        return shouldShowUrlTitle;
    }

    public void setShouldShowUrlTitle(boolean shouldShowUrlTitle) {
        this.shouldShowUrlTitle = shouldShowUrlTitle;
    }

    public String getSharePic() {
        return sharePic;
    }

    public void setSharePic(String sharePic) {
        this.sharePic = sharePic;
    }

    public String getShareDescription() {
        return shareDescription;
    }

    public void setShareDescription(String shareDescription) {
        this.shareDescription = shareDescription;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getURL() {
        return URL;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }

    public int getFormType() {
        return formType;
    }

    public void setFormType(int formType) {
        this.formType = formType;
    }

    public MedicalRecord getMedicalRecord() {
        return medicalRecord;
    }

    public void setMedicalRecord(MedicalRecord medicalRecord) {
        this.medicalRecord = medicalRecord;
    }

    /**
     * The boolean fields are exposed as boxed Boolean. The getters autobox, and passing null to
     * any of these Boolean setters throws NullPointerException when it is unboxed into the
     * primitive field.
     */
    public Boolean getShouldShowMenu() {
        return shouldShowMenu;
    }

    public void setShouldShowMenu(Boolean shouldShowMenu) {
        this.shouldShowMenu = shouldShowMenu;
    }

    public Boolean getShouldShowSocialShare() {
        return shouldShowSocialShare;
    }

    public void setShouldShowSocialShare(Boolean shouldShowSocialShare) {
        this.shouldShowSocialShare = shouldShowSocialShare;
    }

    public Boolean getShouldShowNavigation() {
        return shouldShowNavigation;
    }

    public void setShouldShowNavigation(Boolean shouldShowNavigation) {
        this.shouldShowNavigation = shouldShowNavigation;
    }

    public Boolean getShouldAddSessionKey() {
        return shouldAddSessionKey;
    }

    public void setShouldAddSessionKey(Boolean shouldAddSessionKey) {
        this.shouldAddSessionKey = shouldAddSessionKey;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Every option starts as null or false. The enable methods and addSessionKey() can only switch
     * a flag on, so a flag left unset stays false. Each setter returns this for chaining, as in
     * new Builder().setTitle(t).setUrl(u).enableNavigation().build().
     */
    public static class Builder
    {
        private String title;
        private boolean enableMenu;
        private String url;
        private boolean enableSocialShare;
        private boolean enableNavigation;
        private boolean addSessionKey;
        private String data;
        private String sharePicUrl;
        private String shareDescription;
        private String source;
        private boolean enableUrlTitle;

        /**
         * This is the only builder flag with a getter and a boolean setter, and the WebViewOptions
         * constructor reads it through this getter rather than the field.
         */
        public boolean isEnableUrlTitle() {
            return enableUrlTitle;
        }

        public Builder setEnableUrlTitle(boolean enableUrlTitle) {
            this.enableUrlTitle = enableUrlTitle;
            return this;
        }

        public Builder()
        {
        }
        public Builder setTitle(String title){
            this.title = title;
            return this;
        }
        public Builder setUrl(String url){
            this.url = url;
            return this;
        }
        public Builder enableSocialShare(){
            this.enableSocialShare = true;
            return this;
        }
        public Builder enablemenu(){
            this.enableMenu = true;
            return this;
        }
        public Builder enableNavigation(){
            this.enableNavigation = true;
            return this;
        }
        public Builder addSessionKey(){
            this.addSessionKey = true;
            return this;
        }
        public Builder setData(String data){
            this.data = data;
            return this;
        }
        public Builder setSharePic(String picUrl){
            this.sharePicUrl = picUrl;
            return this;
        }
        public Builder setShareDescription(String description){
            this.shareDescription = description;
            return this;
        }
        public Builder setSource(String source){
            this.source = source;
            return this;
        }
        /**
         * Each call makes a new WebViewOptions from the builder's current state. One builder can
         * therefore produce several objects, and later builder changes do not reach objects
         * already built, since only strings and primitives are copied.
         */
        public WebViewOptions build(){
            return new WebViewOptions(this);
        }
    }
}
