/*
 * Holds upload source and scene string constants, plus a Builder that produces channel-specific
 * options. The deprecated setters with build() give Qiniu options from a token, source and key
 * root. build(credentials) reads the credentials' channel type and returns Qiniu options holding
 * the token, or COS options holding the region, temporary secret pair, session token, start and
 * expiry times and bucket. It returns null for a missing channel, an empty type or any other type.
 */
package com.welveza.cloud;

import android.text.TextUtils;

import com.welveza.cloud.cos.CosFileUploaderOptions;
import com.welveza.cloud.domain.UploadCredentials;
import com.welveza.cloud.qiniu.QiniuFileUploaderOptions;

public class FileUploaderOptions {

    /**
     * Source values matched against an options object's source, as in FileUploader.setKey, where
     * followup changes how the key is formed.
     */
    public static final String UPLOAD_SOURCE_CPUBLIC = "cpublic";
    public static final String UPLOAD_SOURCE_CPRIVATE = "cprivate";
    public static final String UPLOAD_SOURCE_MEDICAL = "medical";
    public static final String UPLOAD_SOURCE_FOLLOWUP = "followup";
    public static final String UPLOAD_SOURCE_FEEDBACK = "feedback";
    public static final String UPLOAD_SOURCE_SOCIAL = "social";

    /**
     * Dotted scene names offered to callers; no method in this class reads them.
     */
    public static final String SCENE_XRTC_LIVE_IMAGE = "xrtc.live.image";
    public static final String SCENE_CONTENT_MEDCART_DB = "content.medcart.db";
    public static final String SCENE_HOSPITALONLINE_PRESCRIPTION_IMAGE = "hospitalonline.prescription.image";
    public static final String SCENE_CONTENT_CASEHISTORY_FILE = "content.casehistory.file";
    public static final String SCENE_CONTENT_PATIENT_FILE = "content.patient.file";
    public static final String SCENE_CONTENT_GPATIENT_FILE = "content.gpatient.file";
    public static final String SCENE_ACADEMY_CONTENT_FILE = "academy.content.file";
    public static final String SCENE_UTM_CONTENT_FILE = "utm.content.file";
    public static final String SCENE_FEEDBACK_MESSAGE_FILE = "feedback.message.file";
    public static final String SCENE_FOLLOWUP_MESSAGE_FILE = "followup.message.file";
    public static final String SCENE_NEWCLOUDFOLLOWUP_USERINTRODUCE_IMAGE = "newcloudfollowup.userintroduce.image";
    public static final String SCENE_MEDCART_CASEFOLDER_FILE = "medchart.casefolder.file";
    public static final String SCENE_UASCERT_CERTAPPLY_IMAGE = "uasCert.certApply.image";
    public static final String SCENE_UASCERT_APPEALAPPLY_IMAGE = "uasCert.appealApply.image";
    public static final String SCENE_UASDATA_REALNAMEAURH_IDCARDIMAGE = "uasData.realnameAuth.idCardImage";

    /**
     * The fields are protected, so subclasses can reach them, and each setter returns this so
     * calls can be chained.
     */
    public static class Builder {

        protected String token;
        protected String source;
        protected String keyRoot;

        @Deprecated
        public FileUploaderOptions.Builder keyRoot(String keyroot) {
            this.keyRoot = keyroot;
            return this;
        }

        @Deprecated
        public FileUploaderOptions.Builder token(String token) {
            this.token = token;
            return this;
        }

        @Deprecated
        public FileUploaderOptions.Builder source(String source) {
            this.source = source;
            return this;
        }

        @Deprecated
        public QiniuFileUploaderOptions build() {
            QiniuFileUploaderOptions options = new QiniuFileUploaderOptions(token);
            options.setSource(source);
            options.setKeyRoot(keyRoot);
            return options;
        }

        public FileUploaderOptions build(UploadCredentials credentials) {
            // The null and emptiness checks come first, so a missing channel or type falls through
            // to the null return instead of throwing.
            if (credentials.getChannel() != null && !TextUtils.isEmpty(credentials.getChannel().getChannelType())) {
                if ("QINIU".equals(credentials.getChannel().getChannelType())) {
                    return new QiniuFileUploaderOptions(credentials.getChannel().getToken());
                } else if ("TENCENT".equals(credentials.getChannel().getChannelType())) {
                    return new CosFileUploaderOptions(credentials.getRegion(), credentials.getChannel().getTmpSecretId(),
                            credentials.getChannel().getTmpSecretKey(), credentials.getChannel().getSessionToken(),
                            credentials.getChannel().getStartTime(), credentials.getChannel().getExpiredTime(), credentials.getBucket());
                }
            }
            // Reached for unknown channel types too, so callers must check for null before
            // uploading.
            return null;
        }
    }
}
