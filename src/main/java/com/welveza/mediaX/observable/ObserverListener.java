package com.welveza.mediaX.observable;

import com.welveza.mediaX.entity.LocalMedia;
import com.welveza.mediaX.entity.LocalMediaFolder;

import java.util.List;

/**
 * Observer 接口 Model
 */
public interface ObserverListener {
    /**
     * 更新文件夹数据
     *
     * @param mediaFolders
     */
    void observerUpFoldersData(List<LocalMediaFolder> mediaFolders);

    /**
     * 更新已选择的数据
     *
     * @param mediaFiles
     */
    void observerUpSelectsData(List<LocalMedia> mediaFiles);
}
