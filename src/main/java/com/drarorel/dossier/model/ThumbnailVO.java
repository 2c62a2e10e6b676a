/*
 * Holds one thumbnail record as public string fields, with no behaviour attached.
 */
package com.drarorel.dossier.model;

public class ThumbnailVO
{

    /**
     * id（记录ID）
     */
    public String id;

    /**
     * 关联文件ID
     */
    public String image_id;

    /**
     * 创建时间
     */
    public String create_date;

    /**
     * 缩略图数据
     */
    public String data;
}
