/*
 * Builds the chat "more" menu from two parallel string and icon resource arrays, giving item i the
 * type i+1. The types line up with the constants only while the resource order matches them. The
 * feedback variant keeps the first two items of the same menu.
 */
package com.drarorel.dossier.followup.domain;

import android.content.res.TypedArray;

import com.drarorel.dossier.R;
import com.drarorel.dossier.application.XSLApplicationLike;

import java.util.ArrayList;
import java.util.List;

public class FollowupChatMoreItem {

    public static final int FOLLOWUP_CHAT_MORE_ITEM_MAKE_PHONE = 1;// 拨打电话
    public static final int FOLLOWUP_CHAT_MORE_ITEM_ADD_IMAGE = 2;// 添加图片
    public static final int FOLLOWUP_CHAT_MORE_ITEM_SPEEDY_SEND_MESSAGE = 3; //快捷发送消息
    public static final int FOLLOWUP_CHAT_MORE_ITEM_VISITS_TIME = 4; //设置预约复诊时间
    public static final int FOLLOWUP_CHAT_MORE_ITEM_PATIENT_EDUCATION = 5; //患教助手
    public static final int FOLLOWUP_CHAT_MORE_ITEM_FORM = 6; //随访表

    private int itemImage;
    private int  itemType;
    private String itemTitle;

    public int getItemImage() {
        return itemImage;
    }

    public String getItemTitle() {
        return itemTitle;
    }

    /**
     * Returns this so the call can be chained, unlike the other setters.
     */
    public FollowupChatMoreItem setItemTitle(String itemTitle) {
        this.itemTitle = itemTitle;
        return this;
    }

    public void setItemImage(int itemImage) {
        this.itemImage = itemImage;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    /**
     * 获取聊天更多列表的数据
     */
    public static List<FollowupChatMoreItem> getFollowupChatMoreItems() {
        String[] menuTitles = XSLApplicationLike.getInstance().getResources().
                getStringArray(R.array.followup_chat_menu_titles);
        TypedArray menuIcons = XSLApplicationLike.getInstance().getResources().
                obtainTypedArray(R.array.followup_chat_menu_icons);
        // The icon array sets the item count, so the title array needs at least as many entries or
        // menuTitles[i] throws.
        int iconNum = menuIcons.length();
        int[]icons = new int[iconNum];
        for (int i = 0; i < iconNum; i++) {
            // An entry that is not a resource reference yields 0.
            icons[i] = menuIcons.getResourceId(i, 0);
        }
        // The ids are copied into icons first because a TypedArray must not be read after recycle.
        menuIcons.recycle();
        List<FollowupChatMoreItem> menuItems = new ArrayList<>();
        for (int i = 0; i < iconNum; i++) {
            FollowupChatMoreItem item = new FollowupChatMoreItem();
            item.setItemImage(icons[i]);
            // For example, the third icon gets type 3,
            // FOLLOWUP_CHAT_MORE_ITEM_SPEEDY_SEND_MESSAGE.
            item.setItemType(i+1);
            item.setItemTitle(menuTitles[i]);
            menuItems.add(item);
        }
        return menuItems;
    }

    /**
     * The more menu of the feedback chat: the chat menu's first two items, take a photo (type 1) and
     * add a picture (type 2).
     */
    public static List<FollowupChatMoreItem> getFollowupFeedBackChatMoreItems() {
        // The constant's value 2 serves as the item count here. subList returns a view over a
        // freshly built list and throws if fewer than two icons exist.
        return getFollowupChatMoreItems().subList(0, FOLLOWUP_CHAT_MORE_ITEM_ADD_IMAGE);
    }
}
