package com.drarorel.dossier.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A category of the record library; first-level categories hold their children in childCategoryVoList,
 * and a child names its parent by parentId (0 for a first-level one).
 */
public class MRLibCategory
{
    private int id;
    private String name;
    private int parentId;
    private String categoryImage;
    private List<MRLibCategory> childCategoryVoList;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getParentId() { return parentId; }
    public void setParentId(int parentId) { this.parentId = parentId; }
    public String getCategoryImage() { return categoryImage; }
    public void setCategoryImage(String categoryImage) { this.categoryImage = categoryImage; }
    public List<MRLibCategory> getChildCategoryVoList() { return childCategoryVoList; }
    public void setChildCategoryVoList(List<MRLibCategory> childCategoryVoList) { this.childCategoryVoList = childCategoryVoList; }
    public boolean hasChildList() { return childCategoryVoList != null && !childCategoryVoList.isEmpty(); }
    public boolean hasParent() { return parentId > 0; }

    /** The categories under "obj" of the category list response; empty when there are none or it can't be read. */
    public static List<MRLibCategory> parseJsonToCategoryList(String json)
    {
        List<MRLibCategory> result = new ArrayList<MRLibCategory>();
        try
        {
            String obj = JSONObject.parseObject(json).getString("obj");
            List<MRLibCategory> list = JSON.parseArray(obj, MRLibCategory.class);
            if (list != null)
            {
                result.addAll(list);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }
}
