/*
 * Client calls for the sharing and buddy features on the share server, plus a downloader for
 * shared audio files. Most senders follow the same path. They check the network state and the user
 * token, build a payload, compress it with IOUtils.compress, hex-encode it and post it to
 * AppUrls.SHARE. Each post carries the common fields from getBaseList and an operation name "m".
 * Most answers then pass through parseResult or an inline copy of it, which keeps only text
 * containing "true". As a result, callers get null alike for no network, no token, errors and
 * rejected requests. The named private senders and downloadAudio are static synchronized, so they
 * run one at a time across the class; call and the public wrappers are not.
 */
package com.drarorel.dossier.service;

import android.content.Context;
import android.text.TextUtils;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.json.JsonShare;
import com.drarorel.dossier.medicalrecord.common.SystemUtils;
import com.drarorel.dossier.model.EnterpriseRegistrationEmployee;
import com.drarorel.dossier.model.ShareInfoTag;
import com.drarorel.dossier.model.ShareInfoDetail;
import com.drarorel.dossier.model.ShareInfo;
import com.drarorel.dossier.model.ShareComment;
import com.drarorel.dossier.model.MessgePartial;
import com.drarorel.dossier.model.Friends;
import com.drarorel.dossier.model.BuddyGroupMember;
import com.drarorel.dossier.model.BuddyGroup;
import com.drarorel.dossier.util.AppUrls;
import com.drarorel.dossier.util.IOUtils;
import com.drarorel.dossier.util.LogUtil;
import com.drarorel.dossier.util.MedclipsPropertyUtil;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.xinshulinutil.NetDataFromService;
import com.drarorel.usercenter.utils.NetworkUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.NameValuePair;

public class HttpSetShare
{

    private final static String TAG = "HttpSetShare";

    /**
     * 下载音频文件
     * 
     * @param context
     * @param uri
     * @return 本地保存路径
     */
    public synchronized static String downloadAudio(Context context, String uri)
    {
        // Stays "" unless a 200 answer arrives; the empty string, not null, is the failure value
        // callers must test for.
        String url = "";
        // A state of 0 is treated as no connection; in that case no request is made and "" is
        // returned.
        int result = NetworkUtil.getInstance(context).JudgeCurrentNetState();

        if (result != 0) {
            HttpURLConnection conn = null;
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                //开始下载并保存录音文件
                URL Url = new URL(uri);
                conn = (HttpURLConnection) Url.openConnection();
                conn.setConnectTimeout(15 * 1000);
                conn.setReadTimeout(30 * 1000);
                conn.setRequestMethod("GET");
                conn.setRequestProperty("Accept-Language", "zh-CN");
                conn.setRequestProperty("Referer", Url.toString());
                conn.setRequestProperty("Charset", "UTF-8");
                conn.setRequestProperty("Connection", "Keep-Alive");
                // Any status other than 200 falls through and returns "" without writing a file.
                if (conn.getResponseCode() == 200) {
                    is = conn.getInputStream();
                    LogUtil.d(TAG, "下载路径：" + uri);
                    String fileName = uri.substring(uri.lastIndexOf("/") + 1, uri.length());
                    File file =
                            new File(IOUtils.getExternalDirForRecord().toString() + "/" + fileName);
                    LogUtil.d(TAG,
                            "生成路径：" + IOUtils.getExternalDirForRecord().toString() + "/" + fileName);
                    // The path is set before any bytes are written so the catch block can delete a
                    // partly written file.
                    url = IOUtils.getExternalDirForRecord().toString() + "/" + fileName;
                    File file0 = new File(file.toString());
                    if (!file0.exists()) {
                        if (!file0.getParentFile().exists()) {
                            // Missing parent folders are created first; an existing file with the
                            // same name is truncated and overwritten by the FileOutputStream.
                            file0.getParentFile().mkdirs();
                        }
                        file0.createNewFile();
                    }
                    fos = new FileOutputStream(file0);
                    byte[] buf = new byte[4096];
                    int len = 0;
                    // Copies in 4096-byte chunks and writes only the len bytes each read filled.
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                    fos.close();
                    is.close();
                    conn.disconnect();
                }
            } catch (Exception ex) {
                // On any failure the partial file is removed and "" is returned, so a caller never
                // gets a path to an incomplete download.
                LogUtil.e(TAG, "", ex);
                if (!url.isEmpty()) {
                    new File(url).delete();
                }
                url = "";
            } finally {
                // Cleanup here also covers the paths where the closes inside the try were skipped
                // by an exception.
                closeQuietly(fos);
                closeQuietly(is);
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        return url;
    }

    /**
     * Closes a stream that may be null and logs an IOException instead of throwing it, so a
     * failure closing one stream cannot stop cleanup of the next.
     */
    private static void closeQuietly(Closeable c)
    {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                LogUtil.e(TAG, "", e);
            }
        }
    }

    /**
     * 上传手机通讯录
     * 
     * @param context
     * @param employeeList
     * @return
     */
    public static String SynchronizationUploadUserMpbile(Context context,
            List<EnterpriseRegistrationEmployee> employeeList)
    {
        // Gate shared by the public senders: with a network state of 0 or an empty token, no
        // request is made and null is returned.
        int state = NetworkUtil.getInstance(context).JudgeCurrentNetState();
        String sessionToken = UserSystemUtil.getUserToken();
        if (state != 0 && !TextUtils.isEmpty(sessionToken)) {
            String result = null;
            //构造服务端提交数据
            String json = JsonShare.getJsonStr(employeeList);
            try {
                //压缩数据
                byte[] in = json.getBytes("utf-8");
                byte[] out = IOUtils.compress(in);
                String hex = StringUtils.parseByte2HexStr(out);

                result = UploadUserPhoneBook(sessionToken, hex);
                // Only an answer containing "true" survives; a null or any other answer gives
                // null, as does an encoding or compression error caught below.
                result = parseResult(result);
            } catch (UnsupportedEncodingException e) {
                LogUtil.e(TAG, "", e);
            } catch (IOException e) {
                LogUtil.e(TAG, "", e);
            }
            return result;
        }
        return null;
    }

    /**
     * 上传通讯录私有方法
     * 
     * @param sessionToken
     * @param hex
     * @return
     */
    private synchronized static String UploadUserPhoneBook(String sessionToken, String hex)
    {
        String result = null;
        // Starts from the client type, version and session fields; "m" selects the server
        // operation and "json" carries the hex payload.
        ArrayList<NameValuePair> params = getBaseList(sessionToken);
        //一般参数
        try {
            params.add(new NameValuePair("m", "UploadUserPhoneBook"));
            params.add(new NameValuePair("json", hex));
            // Any exception from building or sending the request is logged and leaves the result
            // null.
            result = NetDataFromService.getInstance().okHttpPost(AppUrls.SHARE, params);

        } catch (Exception e) {
            LogUtil.e(TAG, "", e);
        }
        return result;
    }

    /**
     * Differs from the other senders: it checks only NetworkUtils connectivity and not the token.
     * It sends jsonStr as given, without compression, with "serverVersion" 2.0 to the
     * /comment/launchComment path under AppUrls.NEW_SHARE. It also returns the server text without
     * the "true" filter; the result is null on no connection or on an error.
     */
    public static String sendComment(Context context, String jsonStr)
    {
        if (NetworkUtils.isNetworkConnected()) {
            ArrayList<NameValuePair> baseList = getBaseList(UserSystemUtil.getUserToken());
            try {
                baseList.add(new NameValuePair("serverVersion", "2.0"));
                baseList.add(new NameValuePair("json", jsonStr));
                return NetDataFromService.getInstance()
                        .okHttpPost(AppUrls.NEW_SHARE + "/comment/launchComment", baseList);
            } catch (Exception e) {
                LogUtil.e(TAG, "", e);
            }
        }
        return null;
    }

    /**
     * 邀请好友
     * 
     * @param context
     * @param name
     * @param content
     * @return
     */
    public static String SynchronizationInviteBuddy(Context context, String name, String content)
    {
        int state = NetworkUtil.getInstance(context).JudgeCurrentNetState();
        String sessionToken = UserSystemUtil.getUserToken();
        if (state != 0 && !TextUtils.isEmpty(sessionToken)) {
            String result = null;
            // A fresh UUID goes into the payload as its request id on each call, so two
            // invitations with the same name and content still differ.
            String requestid = SystemUtils.generateUUID();
            //构造服务端提交数据
            String data = JsonShare.getJsonInviteBuddy(name, content, requestid);
            try {
                //压缩数据
                byte[] in = data.getBytes("utf-8");
                byte[] out = IOUtils.compress(in);
                String hex = StringUtils.parseByte2HexStr(out);

                // The answer is returned as the server sent it, without parseResult.
                result = InviteBuddy(sessionToken, hex);
            } catch (UnsupportedEncodingException e) {
                LogUtil.e(TAG, "", e);
            } catch (IOException e) {
                LogUtil.e(TAG, "", e);
            }
            return result;
        }
        return null;
    }

    /**
     * 邀请好友私有接口
     * 
     * @param sessionToken
     * @param hex
     * @return
     */
    private synchronized static String InviteBuddy(String sessionToken, String hex)
    {
        String result = null;
        ArrayList<NameValuePair> params = getBaseList(sessionToken);
        //一般参数
        try {
            params.add(new NameValuePair("m", "InviteBuddy"));
            params.add(new NameValuePair("json", hex));
            result = NetDataFromService.getInstance().okHttpPost(AppUrls.SHARE, params);

        } catch (Exception e) {
            LogUtil.e(TAG, "", e);
        }
        return result;
    }

    /**
     * 同意好友消息
     * 
     * @param context
     * @param messageid
     * @return
     */
    public static String SynchronizationAgreeBuddyMessage(Context context, String messageid)
    {
        int state = NetworkUtil.getInstance(context).JudgeCurrentNetState();
        String sessionToken = UserSystemUtil.getUserToken();
        if (state != 0 && !TextUtils.isEmpty(sessionToken)) {
            String result = null;
            String data = JsonShare.getJsonAgreeBuddyMessage(messageid);
            try {
                //压缩数据
                byte[] in = data.getBytes("utf-8");
                byte[] out = IOUtils.compress(in);
                String hex = StringUtils.parseByte2HexStr(out);

                result = AgreeBuddyMessage(sessionToken, hex);
                // Inline form of parseResult: an answer without "true" gives null.
                if (result != null && result.contains("true")) {
                    return result;
                }
                return null;
            } catch (UnsupportedEncodingException e) {
                LogUtil.e(TAG, "", e);
            } catch (IOException e) {
                LogUtil.e(TAG, "", e);
            }
            // Reached only after an encoding or compression error, when result is still null.
            return result;
        }
        return null;
    }

    /**
     * 同意好友消息私有接口
     * 
     * @param sessionToken
     * @param hex
     * @return
     */
    private synchronized static String AgreeBuddyMessage(String sessionToken, String hex)
    {
        String result = null;
        ArrayList<NameValuePair> params = getBaseList(sessionToken);
        //一般参数
        try {
            params.add(new NameValuePair("m", "AgreeBuddyMessage"));
            params.add(new NameValuePair("json", hex));
            result = NetDataFromService.getInstance().okHttpPost(AppUrls.SHARE, params);
        } catch (Exception e) {
            LogUtil.e(TAG, "", e);
        }
        return result;
    }

    /**
     * 已读回执
     * 
     * @param context
     * @param messageid
     * @return
     */
    public static String SynchronizationReadBuddyMessage(Context context, String messageid)
    {
        int state = NetworkUtil.getInstance(context).JudgeCurrentNetState();
        String sessionToken = UserSystemUtil.getUserToken();
        if (state != 0 && !TextUtils.isEmpty(sessionToken)) {
            String result = null;
            // Builds the same payload as the agree call; only the operation name sent by
            // ReadBuddyMessage differs.
            String data = JsonShare.getJsonAgreeBuddyMessage(messageid);
            try {
                //压缩数据
                byte[] in = data.getBytes("utf-8");
                byte[] out = IOUtils.compress(in);
                String hex = StringUtils.parseByte2HexStr(out);

                result = ReadBuddyMessage(sessionToken, hex);
                return parseResult(result);
            } catch (UnsupportedEncodingException e) {
                LogUtil.e(TAG, "", e);
            } catch (IOException e) {
                LogUtil.e(TAG, "", e);
            }
            return result;
        }
        return null;
    }

    /**
     * Keeps the answer only when its text contains "true" anywhere in it; an answer without it
     * gives null, and null in gives null out.
     */
    private static String parseResult(String result)
    {
        String res = null;
        if (result == null) {
            return res;
        } else if (result.contains("true")) {
            res = result;
        }
        return res;
    }

    /**
     * 已读回执私有接口
     * 
     * @param sessionToken
     * @param hex
     * @return
     */
    private synchronized static String ReadBuddyMessage(String sessionToken, String hex)
    {
        String result = null;
        ArrayList<NameValuePair> params = getBaseList(sessionToken);
        //一般参数
        try {
            // Posts the read receipt under its own operation name with the hex payload in "json".
            params.add(new NameValuePair("m", "ReadBuddyMessage"));
            params.add(new NameValuePair("json", hex));
            result = NetDataFromService.getInstance().okHttpPost(AppUrls.SHARE, params);
        } catch (Exception e) {
            LogUtil.e(TAG, "", e);
        }
        return result;
    }

    /**
     * 好友推荐
     * 
     * @param context
     * @return
     */
    public static String SynchronizationRecommendUser(Context context)
    {
        // Starts as null so the no-network or no-token path returns null.
        String result = null;
        int state = NetworkUtil.getInstance(context).JudgeCurrentNetState();
        String sessionToken = UserSystemUtil.getUserToken();
        if (state != 0 && !TextUtils.isEmpty(sessionToken)) {
            result = RecommendUser(sessionToken);
            result = parseResult(result);
        }
        return result;
    }

    /**
     * 好友推荐私有接口
     * 
     * @param sessionToken
     * @return
     */
    private synchronized static String RecommendUser(String sessionToken)
    {
        String result = null;
        ArrayList<NameValuePair> params = getBaseList(sessionToken);
        //一般参数
        try {
            // Sends no payload, only the base fields and the operation name.
            params.add(new NameValuePair("m", "RecommendUser"));
            result = NetDataFromService.getInstance().okHttpPost(AppUrls.SHARE, params);
        } catch (Exception e) {
            LogUtil.e(TAG, "", e);
        }
        return result;
    }

    /**
     * 查找好友
     * 
     * @param context
     * @param name
     * @return
     */
    public static String SynchronizationSearchUser(Context context, String name)
    {
        int state = NetworkUtil.getInstance(context).JudgeCurrentNetState();
        String sessionToken = UserSystemUtil.getUserToken();
        if (state != 0 && !TextUtils.isEmpty(sessionToken)) {
            String result = null;
            // The search name itself, not a JSON document, is compressed and hex-encoded.
            String data = name;
            try {
                //压缩数据
                byte[] in = data.getBytes("utf-8");
                byte[] out = IOUtils.compress(in);
                String hex = StringUtils.parseByte2HexStr(out);

                result = SearchUser(sessionToken, hex);
                return parseResult(result);
            } catch (UnsupportedEncodingException e) {
                LogUtil.e(TAG, "", e);
            } catch (IOException e) {
                LogUtil.e(TAG, "", e);
            }
            return result;
        }
        return null;
    }

    /**
     * 查找好友私有接口
     * 
     * @param sessionToken
     * @param hex
     * @return
     */
    private synchronized static String SearchUser(String sessionToken, String hex)
    {
        String result = null;
        ArrayList<NameValuePair> params = getBaseList(sessionToken);
        //一般参数
        try {
            params.add(new NameValuePair("m", "SearchUser"));
            // The payload goes in the field "key", unlike the "json" field used by the other
            // posting operations.
            params.add(new NameValuePair("key", hex));
            result = NetDataFromService.getInstance().okHttpPost(AppUrls.SHARE, params);

        } catch (Exception e) {
            LogUtil.e(TAG, "", e);
        }
        return result;
    }

    /**
     * 获取好友列表
     * 
     * @param context
     * @return
     */
    public static String SynchronizationGetBuddyList(Context context)
    {
        int state = NetworkUtil.getInstance(context).JudgeCurrentNetState();
        String sessionToken = UserSystemUtil.getUserToken();
        if (state != 0 && !TextUtils.isEmpty(sessionToken)) {
            String result = GetBuddyList(sessionToken);
            return parseResult(result);
        }
        return null;
    }

    /**
     * 获取好友列表私有接口
     * 
     * @param sessionToken
     * @return
     */
    private synchronized static String GetBuddyList(String sessionToken)
    {
        String result = null;
        ArrayList<NameValuePair> params = getBaseList(sessionToken);
        try {
            params.add(new NameValuePair("m", "GetBuddyList"));
            // An empty "last" value is sent on every call.
            params.add(new NameValuePair("last", ""));
            result = NetDataFromService.getInstance().okHttpPost(AppUrls.SHARE, params);
        } catch (Exception e) {
            LogUtil.e(TAG, "", e);
        }
        return result;
    }

    /**
     * 修改备注
     * 
     * @param context
     * @param publickey
     * @param remark
     * @return
     */
    public static String SynchronizationUpdateBuddyRemarkName(Context context, String publickey,
            String remark)
    {
        int state = NetworkUtil.getInstance(context).JudgeCurrentNetState();
        String sessionToken = UserSystemUtil.getUserToken();
        if (state != 0 && !TextUtils.isEmpty(sessionToken)) {
            String result = null;
            // The payload pairs the buddy's publickey with the new remark text.
            String data = JsonShare.getJsonUpdateBuddyRemarkName(publickey, remark);
            try {
                //压缩数据
                byte[] in = data.getBytes("utf-8");
                byte[] out = IOUtils.compress(in);
                String hex = StringUtils.parseByte2HexStr(out);

                result = UpdateBuddyRemarkName(sessionToken, hex);
                return parseResult(result);
            } catch (UnsupportedEncodingException e) {
                LogUtil.e(TAG, "", e);
            } catch (IOException e) {
                LogUtil.e(TAG, "", e);
            }
            return result;
        }
        return null;
    }

    /**
     * 修改备注私有接口
     * 
     * @param sessionToken
     * @param hex
     * @return
     */
    private synchronized static String UpdateBuddyRemarkName(String sessionToken, String hex)
    {
        String result = null;
        ArrayList<NameValuePair> params = getBaseList(sessionToken);
        try {
            // Same form as the other posts: operation name plus the hex payload in "json".
            params.add(new NameValuePair("m", "UpdateBuddyRemarkName"));
            params.add(new NameValuePair("json", hex));
            result = NetDataFromService.getInstance().okHttpPost(AppUrls.SHARE, params);

        } catch (Exception e) {
            LogUtil.e(TAG, "", e);
        }
        return result;
    }

    /**
     * 获取通讯录好友信息
     * 
     * @param context
     * @param publickey
     * @return
     */
    public static String SynchronizationGetBuddyInfo(Context context, String publickey)
    {
        int state = NetworkUtil.getInstance(context).JudgeCurrentNetState();
        String sessionToken = UserSystemUtil.getUserToken();
        if (state != 0 && !TextUtils.isEmpty(sessionToken)) {
            String result = getBuddyInfo(sessionToken, publickey);
            return parseResult(result);
        }
        return null;
    }

    /**
     * Unlike the others, this is a GET to the user-info server: publickey "k1" gives the URL
     * <getUserInfoUrl()>/peer/k1. The key is also sent as the parameter "id", alongside the base
     * fields and "m".
     */
    private synchronized static String getBuddyInfo(String sessionToken, String publickey)
    {
        String result = null;
        ArrayList<NameValuePair> params = getBaseList(sessionToken);
        try {
            params.add(new NameValuePair("id", publickey));
            params.add(new NameValuePair("m", "GetBuddyInfo"));
            String url =
                    MedclipsPropertyUtil.getInstance().getUserInfoUrl() + "/peer/" + publickey;
            result = NetDataFromService.getInstance().oKHttpGet(url, params);
        } catch (Exception e) {
            LogUtil.e(TAG, "", e);
        }
        return result;
    }

    /**
     * 获取未读消息列表
     * 
     * @param context
     * @return
     */
    public static String SynchronizationGetUnReadBuddyMessageList(Context context)
    {
        String result = null;
        int state = NetworkUtil.getInstance(context).JudgeCurrentNetState();
        String sessionToken = UserSystemUtil.getUserToken();
        if (state != 0 && !TextUtils.isEmpty(sessionToken)) {
            result = GetUnReadBuddyMessageList(sessionToken);
            // Same filter as parseResult: null stays null, and an answer without "true" becomes
            // null.
            if (result == null) {
                return null;
            } else {
                if (result.contains("true")) {
                    return result;
                } else {
                    return null;
                }
            }
        }
        return null;
    }

    private synchronized static String GetUnReadBuddyMessageList(String sessionToken)
    {
        String result = null;
        ArrayList<NameValuePair> params = getBaseList(sessionToken);
        try {
            params.add(new NameValuePair("m", "GetUnReadBuddyMessageList"));
            // An empty "last" value is sent on every call, as in GetBuddyList.
            params.add(new NameValuePair("last", ""));
            result = NetDataFromService.getInstance().okHttpPost(AppUrls.SHARE, params);

        } catch (Exception e) {
            LogUtil.e(TAG, "", e);
        }
        return result;
    }

    /**
     * Builds a new list on each call, so each sender can append its own fields without affecting
     * another request. The list holds the fixed client type "android", the app's version name and
     * the given token as "sessionKey".
     */
    private static ArrayList<NameValuePair> getBaseList(String sessionToken)
    {
        ArrayList<NameValuePair> baseList = new ArrayList<>();
        //一般参数
        //client类型
        baseList.add(new NameValuePair("clientType", "android"));
        //client版本
        baseList.add(new NameValuePair("clientVer", XSLApplicationLike.appVersionInfo().versionName));
        //用户身份令牌
        baseList.add(new NameValuePair("sessionKey", sessionToken));
        return baseList;
    }

    // The calls of the older share screens (records and pictures shared to peers and groups,
    // comments, groups, the message centre). Each goes as the senders above: the operation "m" and
    // "json", the hex of the gzipped JSON of its data, to AppUrls.SHARE; null without network or
    // token, or when the answer isn't a success.

    public static String SynchronizationShare(Context context, ArrayList<ShareInfoTag> shareInfoTags,
            ShareComment shareComment, ShareInfo shareInfo, ArrayList<ShareInfoDetail> shareInfoDetails,
            ArrayList<Friends> friends, ArrayList<BuddyGroup> groups)
    {
        // Only the friends' user ids and the groups' uids go to the server, in list order, not the
        // whole objects.
        ArrayList<String> userIDs = new ArrayList<>();
        for (Friends friend : friends) {
            userIDs.add(friend.getUserID());
        }
        ArrayList<String> groupUIDs = new ArrayList<>();
        for (BuddyGroup group : groups) {
            groupUIDs.add(group.getGroupUID());
        }
        // Since data builds a LinkedHashMap, the keys appear in the JSON in argument order.
        return call(context, "Share", data("shareInfo", shareInfo, "shareComment", shareComment,
                "shareInfoTags", shareInfoTags, "shareInfoDetails", shareInfoDetails,
                "userIDs", userIDs, "groupUIDs", groupUIDs));
    }

    public static String SynchronizationComment(Context context, ShareComment shareComment, String filePath)
    {
        return call(context, "Comment", data("shareComment", shareComment, "filePath", filePath));
    }

    public static String SynchronizationMoreComment(Context context, String shareUID, String lastCommentID)
    {
        return call(context, "MoreComment", data("shareUID", shareUID, "lastID", lastCommentID));
    }

    public static String SynchronizationGetShareList(Context context, String lastID)
    {
        return call(context, "GetShareList", data("lastID", lastID));
    }

    public static String SynchronizationGetShareDetail(Context context, String shareUID)
    {
        return call(context, "GetShareDetail", data("shareUID", shareUID));
    }

    public static String SynchronizationGetTalkMember(Context context, String shareUID)
    {
        return call(context, "GetTalkMember", data("shareUID", shareUID));
    }

    public static String SynchronizationCreateBuddyGroup(Context context, BuddyGroup group,
            ArrayList<BuddyGroupMember> members, String remarkName)
    {
        return call(context, "CreateBuddyGroup", data("group", group, "buddyGroupMembers", members,
                "remarkName", remarkName));
    }

    public static String SynchronizationUpdateBuddyGroupMember(Context context, BuddyGroupMember member,
            ArrayList<BuddyGroupMember> members)
    {
        return call(context, "UpdateBuddyGroupMember", data("buddyGroupMember", member, "buddyGroupMembers", members));
    }

    public static String SynchronizationGetGroupList(Context context)
    {
        // An empty map still goes through serialisation and compression and is sent as the "json"
        // field.
        return call(context, "GetGroupList", data());
    }

    public static String SynchronizationGetGroupInfo(Context context, String groupUID)
    {
        return call(context, "GetGroupInfo", data("groupUID", groupUID));
    }

    public static String SynchronizationGetShareMessageList(Context context)
    {
        return call(context, "GetShareMessageList", data());
    }

    public static String SynchronizationGetUnReadMessageCount(Context context)
    {
        return call(context, "GetUnReadMessageCount", data());
    }

    public static String SynchronizationReadShareMessage(Context context, String shareUID)
    {
        return call(context, "ReadShareMessage", data("shareUID", shareUID));
    }

    public static String SynchronizationReadFollowUpMessage(Context context, String medicalRecordUID)
    {
        return call(context, "ReadFollowUpMessage", data("medicalRecordUID", medicalRecordUID));
    }

    public static String SynchronizationReadOcrMessage(Context context, String medicalRecordUID)
    {
        return call(context, "ReadOcrMessage", data("medicalRecordUID", medicalRecordUID));
    }

    public static String SynchronizationRemoveMessageList(Context context, ArrayList<MessgePartial> messages)
    {
        return call(context, "RemoveMessageList", data("messages", messages));
    }

    public static String SynchronizationGetEmptyFileList(Context context)
    {
        return call(context, "GetEmptyFileList", data());
    }

    public static String SynchronizationUploadEmptyFileList(Context context, String zipFileName)
    {
        // The one call here that uploads a file: zipFileName is sent as "uploadFile", so call uses
        // PostFileByHttp instead of okHttpPost.
        return call(context, "UploadEmptyFileList", data(), zipFileName);
    }

    public static String saveAsMedicalRecord(Context context, String shareUID, String privacyType)
    {
        // Sends the share uid and the chosen privacy type under the operation
        // "SaveAsMedicalRecord".
        return call(context, "SaveAsMedicalRecord", data("shareUID", shareUID, "privacyType", privacyType));
    }

    /**
     * 下载分享资源: the shared file of a share into the record folder; its local path, or null.
     */
    public static String SynchronizationDownload(Context context, String userID, String shareUID, String fileName)
    {
        // Works in two steps: the Download call returns JSON whose obj.url names the file, and
        // downloadAudio then fetches that file.
        String result = call(context, "Download", data("userID", userID, "shareUID", shareUID, "fileName", fileName));
        if (result == null) {
            return null;
        }
        try {
            // A missing "obj" or "url" makes org.json throw, which the catch below turns into
            // null.
            String url = new org.json.JSONObject(result).getJSONObject("obj").getString("url");
            String path = downloadAudio(context, url);
            // downloadAudio signals failure with "", which becomes null here.
            return TextUtils.isEmpty(path) ? null : path;
        } catch (Exception e) {
            LogUtil.e(TAG, "", e);
            return null;
        }
    }

    /**
     * Arguments alternate between key and value: data("a", 1, "b", x) gives {a=1, b=x}. Each key
     * must be a String, and a value may be any object. The LinkedHashMap keeps insertion order.
     */
    private static java.util.Map<String, Object> data(Object... keysAndValues)
    {
        java.util.Map<String, Object> data = new java.util.LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return data;
    }

    private static String call(Context context, String method, Object data)
    {
        // Plain post with no file attached.
        return call(context, method, data, null);
    }

    /** As above, with the file of this path (not null) as the part "uploadFile", as the old upload calls send theirs. */
    private static String call(Context context, String method, Object data, String uploadFile)
    {
        int state = NetworkUtil.getInstance(context).JudgeCurrentNetState();
        String sessionToken = UserSystemUtil.getUserToken();
        // Same gate as the named senders: no network or no token returns null without any request.
        if (state == 0 || TextUtils.isEmpty(sessionToken)) {
            return null;
        }
        try {
            // Gson turns the map, or any other object passed in, into JSON. That JSON is then
            // encoded as UTF-8, compressed and hex-encoded for the "json" field.
            byte[] out = IOUtils.compress(new com.google.gson.Gson().toJson(data).getBytes("utf-8"));
            ArrayList<NameValuePair> params = getBaseList(sessionToken);
            params.add(new NameValuePair("m", method));
            params.add(new NameValuePair("json", StringUtils.parseByte2HexStr(out)));
            if (uploadFile != null) {
                params.add(new NameValuePair("uploadFile", uploadFile));
                // Both the file post and the plain post keep only answers containing "true".
                return parseResult(NetDataFromService.getInstance().PostFileByHttp(AppUrls.SHARE, params));
            }
            return parseResult(NetDataFromService.getInstance().okHttpPost(AppUrls.SHARE, params));
        } catch (Exception e) {
            // Serialisation, compression and network failures all end here as null.
            LogUtil.e(TAG, "", e);
            return null;
        }
    }
}
