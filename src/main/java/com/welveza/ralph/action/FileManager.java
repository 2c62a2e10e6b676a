package com.welveza.ralph.action;

import android.content.Context;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.util.IOUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.welveza.ralphlib.TaskMan;
import com.welveza.ralphlib.action.Action;
import com.welveza.ralphlib.module.BaseResult;
import com.welveza.ralphlib.module.Report;
import com.welveza.ralphlib.onTaskCompleteListener;
import com.obleren.base.utils.io.BaseIOPlusUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FileManager implements Action {
    public final static int ACTION = 4;

    private onTaskCompleteListener onTaskCompleteListener;

    public static class FileManagerEntity {
        private static final int PATH_TYPE_DEFAULT = 0;
        private static final int PATH_TYPE_APP_DATA = 1;
        private static final int PATH_TYPE_APP_CACHE = 2;


        private static final int PATH_TYPE_SD_APP_DATA = 3;
        private static final int PATH_TYPE_SD_APP_CACHE = 4;
        private static final int PATH_TYPE_SD_XSL = 5;
        private static final int PATH_TYPE_SD_APP_USER = 6;


        private static final int PATH_TYPE_APP_DB = 7;
        private static final int PATH_TYPE_APP_SP = 8;
        public static final int DEFAULT = 0;
        public static final int GET_FILE_INFO = 1;
        public static final int DELETE_FILE = 2;
        private String path;

        public static File getFilePath(int pathType, String path) {
            File basePath = null;
            switch (pathType) {
                case PATH_TYPE_APP_DATA: {
                    // parent of the internal cache dir
                    basePath = TaskMan.getApp().getCacheDir().getParentFile();
                }
                break;
                case PATH_TYPE_APP_CACHE: {
                    basePath = TaskMan.getApp().getCacheDir();
                }
                break;
                case PATH_TYPE_SD_APP_DATA: {
                    // parent of the external cache dir
                    basePath = TaskMan.getApp().getExternalCacheDir().getParentFile();
                }
                break;
                case PATH_TYPE_SD_APP_CACHE: {
                    basePath = TaskMan.getApp().getExternalCacheDir();
                }
                break;
                case PATH_TYPE_SD_XSL: {
                    basePath = new File(BaseIOPlusUtils.getBaseFileDir(XSLApplicationLike.getInstance()));
                }
                break;
                case PATH_TYPE_SD_APP_USER: {
                    basePath = IOUtils.makeUserDir(XSLApplicationLike.getInstance(), UserSystemUtil.getCurrentUserId());
                }
                break;
                case PATH_TYPE_APP_DB: {
                    basePath = TaskMan.getApp().getDatabasePath("aa").getParentFile();
                }
                break;
                case PATH_TYPE_APP_SP: {
                    basePath = new File(TaskMan.getApp().getDatabasePath("aa").getParentFile(), "shared_prefs");
                }
                break;
            }


            //处理异常数据
            if (path == null || path.trim().length() == 0) {
                return basePath;
            }
            File target = new File(basePath, path);
            if (basePath != null && !isInside(basePath, target)) {
                return null;
            }
            return target;
        }

        private static boolean isInside(File base, File target) {
            try {
                String basePathName = base.getCanonicalPath();
                String targetPathName = target.getCanonicalPath();
                String prefix = basePathName.endsWith(File.separator) ? basePathName : basePathName + File.separator;
                return targetPathName.equals(basePathName) || targetPathName.startsWith(prefix);
            } catch (IOException e) {
                return false;
            }
        }

        private int type;
        private int pathType;

        public int getType() {
            return type;
        }

        public FileManagerEntity setType(int type) {
            this.type = type;
            return this;
        }

        public int getPathType() {
            return pathType;
        }

        public FileManagerEntity setPathType(int pathType) {
            this.pathType = pathType;
            return this;
        }

        public String getPath() {
            return path;
        }

        public FileManagerEntity setPath(String path) {
            this.path = path;
            return this;
        }
    }

    @Override
    public void doAction(Context context, BaseResult.Event dataBean) {
        FileManagerEntity entity = TaskMan.getOnPrepareInfoListener().onJsonString2Object(dataBean.getEventJson(),
                FileManagerEntity.class);

        File fileOrDir = FileManagerEntity.getFilePath(entity.pathType, entity.path);
        Map<String, Object> info = null;
        switch (entity.getType()) {
            default:
                info = getFileInfo(fileOrDir, true, false);
                break;
            case FileManagerEntity.GET_FILE_INFO:
                info = getFileInfo(fileOrDir, false, false);
                break;
            case FileManagerEntity.DELETE_FILE:
                info = getFileInfo(fileOrDir, false, true);
                break;
        }
        String resultJson = null;
        if (info != null) {
            resultJson = TaskMan.getOnPrepareInfoListener().onObject2JsonString(info);
        }

        onTaskCompleteListener.onComplete(new Report(dataBean.getUid(), 1).setResultStr(resultJson),
                dataBean.getEventRule());
    }

    private static Map<String, Object> getFileInfo(File fileOrDir, boolean child, boolean delete) {

        HashMap<String, Object> info = new HashMap<>();
        info.put("action", delete ? "delete" : "getFileList");
        if (fileOrDir != null && fileOrDir.exists()) {
            serachFileChild(info, fileOrDir, child, delete);
        }
        return info;

    }

    private static void serachFileChild(Map<String, Object> info, File fileOrDir, boolean child, boolean delete) {
        if (child) {
            serachFileChild(info, fileOrDir, delete);
        } else {
            serachFileWithoutChild(info, fileOrDir, delete);
        }
    }

    private static void serachFileChild(Map<String, Object> info, File fileOrDir, boolean delete) {

        if (fileOrDir.isDirectory()) {
            HashMap<String, Object> map = new HashMap<>();
            info.put(fileOrDir.getName(), map);
            File[] files = fileOrDir.listFiles();
            if (files == null) {
                return;
            }
            for (int i = 0; i < files.length; i++) {
                serachFileChild(map, files[i], delete);
            }
            if (delete) {
                fileOrDir.delete();
            }
        } else {
            FileInfo fileInfo = new FileInfo(fileOrDir);
            info.put(fileOrDir.getName(), fileInfo);
            if (delete) {
                if (!fileOrDir.delete()) {
                    fileInfo.setDelete(false);
                }
            }


        }
    }

    private static void serachFileWithoutChild(Map<String, Object> info, File fileOrDir, boolean delete) {

        if (fileOrDir.isDirectory()) {
            HashMap<String, Object> map = new HashMap<>();
            info.put(fileOrDir.getName(), map);
            File[] files = fileOrDir.listFiles();
            if (files == null) {
                return;
            }
            for (int i = 0; i < files.length; i++) {
                FileInfo fileInfo = new FileInfo(files[i]);
                map.put(files[i].getName(), fileInfo);
                if (delete) {
                    if (!files[i].delete()) {
                        fileInfo.setDelete(false);
                    }
                }
            }
            if (delete) {
                fileOrDir.delete();
            }
        } else {
            FileInfo fileInfo = new FileInfo(fileOrDir);
            info.put(fileOrDir.getName(), fileInfo);
            if (delete) {
                if (!fileOrDir.delete()) {
                    fileInfo.setDelete(false);
                }
            }
        }
    }

    public static class FileInfo {
        private Boolean exists;
        private Boolean isDir;
        private Long length;
        private String lastModified;
        private Boolean isDelete;
        private static SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);


        public Boolean getDir() {
            return isDir;
        }

        public FileInfo setDir(Boolean dir) {
            isDir = dir;
            return this;
        }

        public FileInfo setLength(Long length) {
            this.length = length;
            return this;
        }

        public FileInfo(File file) {
            if (!file.exists()) {
                this.exists = false;
            }
            if (file.isFile()) {
                length = file.length();
            }
            if (file.isDirectory()) {
                isDir = true;
            }
            lastModified = format.format(file.lastModified());
        }

        public FileInfo() {
        }

        public Boolean getDelete() {
            return isDelete;
        }

        public FileInfo setDelete(Boolean delete) {
            isDelete = delete;
            return this;
        }

        public Boolean isExists() {
            return exists;
        }

        public FileInfo setExists(Boolean exists) {
            this.exists = exists;
            return this;
        }

        public Long getLength() {
            return length;
        }

        public String getLastModified() {
            return lastModified;
        }

        public FileInfo setLastModified(String lastModified) {
            this.lastModified = lastModified;
            return this;
        }
    }

    @Override
    public void doCompleteListener(onTaskCompleteListener onTaskCompleteListener) {
        this.onTaskCompleteListener = onTaskCompleteListener;
    }
}
