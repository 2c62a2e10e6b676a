/*
 * Acts as the application class that runs before the real application. While the base context is
 * attached, it installs MultiDex, reads the installed version name, and configures the Sophix
 * hot-fix manager with the app credentials before initializing it. The nested stub, through
 * @SophixEntry, names XSLApplicationLike as the application-like class for the SDK. The nested
 * Code class groups integer status codes by loading stage.
 */
package com.drarorel.dossier.application;

import android.content.Context;

import androidx.annotation.Keep;
import androidx.multidex.MultiDex;

import com.taobao.sophix.SophixApplication;
import com.taobao.sophix.SophixEntry;
import com.taobao.sophix.SophixManager;

/**
 * @brief Sophix 入口Application类
 */
public class SophixStubApplication extends SophixApplication {

    private final String TAG = "SophixStubApplication";

    /**
     * 热修复的AppID和secret
     */
    private final String APPID = "YOUR_APP_ID";
    private final String APPSECRET = "YOUR_APP_SECRET";
    /**
     * This is the third argument to setSecretMetaData, after the app ID and secret, and like them
     * it is read only once, in initSophix.
     */
    private final String RSA = "YOUR_RSA_KEY";

    /**
     * 在方法onCreate()前被执行，参照 {@link com.taobao.sophix.SophixApplication},用于MultiDex.install 以及Sophix初始化
     *
     * @param base 上下文
     */
    @Override
    protected void attachBaseContext(Context base) {
        // The superclass must attach the base context first, because MultiDex.install and
        // getPackageManager both depend on it.
        super.attachBaseContext(base);
        // MultiDex is installed before initSophix so that classes in secondary dex files can be
        // loaded while the SDK starts up.
        MultiDex.install(this);
        // Initialization runs here rather than in onCreate, so the manager is fully configured
        // during attachment, before any onCreate is called.
        initSophix();
    }

    /**
     * 初始化SDK
     */
    private void initSophix() {
        // This fallback remains whenever the lookup throws, for example if the package name is not
        // found, so setAppVersion always receives a value.
        String appVersion = "0.0.0";
        try {
            // Flags of 0 request no extra package details, because only versionName is read.
            appVersion = this.getPackageManager().getPackageInfo(this.getPackageName(), 0)
                    .versionName;
        } catch (Exception e) {
            // 取不到版本号时使用默认值
        }

        // Each setter returns the manager, so the chain configures context, version, credentials
        // and logging before initialize, which must come last. Debug mode is off and full logging
        // is on.
        SophixManager.getInstance().setContext(this).setAppVersion(appVersion)
                .setSecretMetaData(APPID, APPSECRET, RSA)
                .setEnableDebug(false).setEnableFullLog()
                // 补丁加载状态回调，不做处理
                .setPatchLoadStatusStub(
                        (mode, code, info, handlePatchVersion) -> {
                        })
                .initialize();
    }

    /**
     * CODE_LOAD_RES_ADDASSERTPATH is the only static member here. The other codes are instance
     * fields of this inner class, so reading them requires a Code instance tied to an application
     * object.
     */
    class Code {
        public static final int CODE_LOAD_RES_ADDASSERTPATH = 123;

        /**
         * 以下门面返回码：预加载或加载成功
         */
        int CODE_LOAD_SUCCESS = 1;        //加载补丁成功
        int CODE_ERR_INBLACKLIST = 4;    //请求处于黑名单
        int CODE_REQ_NOUPDATE = 6;       //查询补丁：没有补丁更新
        int CODE_REQ_NOTNEWEST = 7;      //查询补丁：补丁不是最新的


        /**
         * 以下门面返回码：预加载或加载需要等待
         */
        int CODE_DOWNLOAD_SUCCESS = 9;     //下载成功
        int CODE_DOWNLOAD_BROKEN = 10;      //下载失败
        int CODE_UNZIP_FAIL = 11;           //合成失败
        int CODE_LOAD_RELAUNCH = 12;        //补丁加载成功，需要重启应用才能生效

        /**
         * 以下门面返回码：请求阶段失败
         */
        int CODE_REQ_APPIDERR = 15;    //请求失败：APP ID 错误
        int CODE_REQ_SIGNERR = 16;     //请求失败：签名信息或包名校验错误
        int CODE_REQ_UNAVAIABLE = 17;  //请求失败：该多渠道包并未设置为公测状态
        int CODE_REQ_SYSTEMERR = 22;  //请求失败：系统错误
        int CODE_REQ_CLEARPATCH = 18;  //需要清除全部补丁
        int CODE_PATCH_INVAILD = 20;   //补丁文件有效性过期



        /**
         * 以下门面返回码：预加载或加载失败
         */
        int CODE_QUERY_UNDEFINED = 31;      //查询请求失败:未定义错误
        int CODE_QUERY_CONNECT = 32;       //查询请求失败:连接错误
        int CODE_QUERY_STREAM = 33;        //查询请求失败:http code非200
        int CODE_QUERY_EMPTY = 34;         //查询请求失败:http body为空
        /**
         * Code 35 falls in the 31–37 query-failure range, between the empty-body and JSON-parse
         * codes.
         */
        int CODE_QUERY_BROKEN = 35;
        int CODE_QUERY_PARSE = 36;         //查询请求失败:json解析错误
        int CODE_QUERY_LACK = 37;          //查询请求失败:http 消息头域Pragma缺少"Pragma:getpatch"


        /**
         * 以下门面返回码：预加载失败
         */
        int CODE_PRELOAD_SUCCESS = 100;          //预加载成功
        int CODE_PRELOAD_UNDEFINED = 101;        //预加载失败:未定义错误
        int CODE_PRELOAD_HANDLE_DEX = 102;       //预加载失败:合成dex
        int CODE_PRELOAD_NOT_ZIP_FORMAT = 103;    //预加载失败:非zip格式
        int CODE_PRELOAD_REMOVE_BASEDEX = 105;    //预加载失败:补丁和base不匹配


        //打补丁加载全量失败
        int CODE_LOAD_UNDEFINED = 71;        //加载补丁失败:未定义错误
        int CODE_LOAD_AES_DECRYPT = 72;        //加载补丁失败:补丁AES异常（包含了下载的patch zip文件名和patch md5不匹配,解密后patch metafile中md5为空）
        int CODE_LOAD_MFITEM = 73;             //加载补丁失败:补丁maniFest被isblackClass拦截
        int CODE_LOAD_COPY_FILE = 74;          //加载失败:copy文件错误
        int CODE_LOAD_SIGNATURE = 75;          //加载失败:签名校验失败
        int CODE_LOAD_SOPHIX_VERSION = 76;     //加载失败:sophix版本不匹配
        int CODE_LOAD_NOT_ZIP_FORMAT = 77;      //加载失败:非zip格式
        int CODE_LOAD_DELETE_OPT = 80;         //加载补丁失败:删除优化文件
        int CODE_LOAD_HANDLE_DEX = 81;         //加载补丁失败:处理dex
        int CODE_LOAD_FIND_CLASS = 82;         //加载补丁失败:Class.forName()找不到类
        int CODE_LOAD_FIND_CONSTRUCTOR = 83;   //加载补丁失败:class.getConstructor()找不到成员
        int CODE_LOAD_FIND_METHOD = 84;        //加载补丁失败:c.getDeclaredMethod找不到方法
        int CODE_LOAD_FIND_FIELD = 85;         //加载补丁失败:找不到成员变量
        /**
         * Code 86 closes the 71–86 range of full-load failures.
         */
        int CODE_LOAD_ILLEGAL_ACCESS = 86;

        //打补丁加载so和res失败
        int CODE_LOAD_LIB_UNDEFINED = 131;      //加载依赖包失败：未定义错误
        /**
         * Native library load failures occupy codes 131 to 136.
         */
        int CODE_LOAD_LIB_CPUABIS = 132;        //加载依赖包失败：CPU架构不支持
        int CODE_LOAD_LIB_JSON = 133;           //加载依赖包失败： 解析json格式失败
        int CODE_LOAD_LIB_LOST = 134;           //加载依赖包失败： 找不到相应依赖包
        int CODE_LOAD_LIB_UNZIP = 135;          //加载依赖包失败： 解压缩错误
        int CODE_LOAD_LIB_INJECT = 136;         //加载依赖包失败： 注入错误
    }

    @Keep
    @SophixEntry(XSLApplicationLike.class) // 真正的ApplicationLike类
    static class RealApplicationStub {
    }
}
