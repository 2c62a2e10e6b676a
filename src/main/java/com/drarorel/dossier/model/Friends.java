/*
 * Holds one contact of the current user as a serializable bean: profile details, two coded
 * relationship fields (FriendStatus and Status), counts and links for shared records and joined
 * groups, the latest chat message fields, and a selection flag. The static insertFriends method
 * merges a list into the local store through FriendsDao. For each friend it fills an upper-case
 * pinyin initials key from the true name, asks the DAO whether a row already exists for that
 * friend and the current user, then inserts a new row with owner and both times set, or updates
 * the existing row with a new update time. Both paths first mark the friend through
 * setAddFriendStatus.
 */
package com.drarorel.dossier.model;

import com.drarorel.dossier.dao.FriendsDao;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.util.PinYinUtil;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.usercenter.utils.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Friends_Entity
 * 
 */
public class Friends implements Serializable
{

    /**
     * 序列化id
     */
    private static final long serialVersionUID = -8989173731984786286L;
    
    /**
     * 状态(待确认)
     */
    private static final String STATUS_READ = "4";
    
    /**
     * 朋友状态
     */
    private static final String FRIENDS_STATUS_ADDED = "2";
    
    /**
     * id
     */
    private int id;
    
    
    /**
     * ID
     */
    private String  userID;
    
    /**
     * 我的ID
     */
    private String  myID;


    /**
     * 用户头像
     */
    private String  FriendPic;
    
    /**
     * 好友的手机号
     */
    private String  FriendMobile;

    /**
     * 用户名字
     */
    private String  Truename;
    
    /**
     * 对于我添加好友后加的备注名
     */
    private String  RemarkName;

    /**
     * 对于添加好友后的关系 0：删除，1：未添加，2：已添加
     */
    private String  FriendStatus;
    
    /**
     * 对于添加好友后的关系 4.待确认（未读），3已读，2已添加（确认是好友 继续使用），1未添加，0删除
     */
    private String  Status;
    
    /**
     * 创建时间
     */
    private String CreateTime;
    
    /**
     * 更新时间
     */
    private String UpdateTime;
    
    /**
     * 用户名
     */
    private String username;
    
    /** 所在单位 */

    private String hospital;
    
    /** 科室 */

    private String department;
    
    /**
     * 用户专业
     */
    private String mediacalSpeciality;
    
    /**
     * 毕业学校
     */

    private String university;
    
    /**
     * 毕业专业
     */

    private String universitySpeciality;
    
    
    /**
     * 拼音缩写
     */
    private String pyName;
    
    /** 是否选中 */

    private boolean isChecked;
    
    /**
     * 分享病历数量
     */
    private String shareMedicalsNumber;

    /** 推荐病例的链接 */

    private String shareMedicalsUrl;
    
    /**
     * 加入群数量
     */
    private String joinedGroupsNumber;

    /** 加入群组的链接 */

    private String joinedGroupsUrl;

    /** 聊天记录ID号 */
    
    private String BuddyMessageUID;
    
    /**
     * 群ID
     */
    private String groupUID;
    
    
    /** 聊天记录--消息内容 */
     
    private String  message;
    
    /**
     * 聊天记录分类
     */
    private String  messageType; 

    /**
     * This selection flag lives only in the object; insertFriends never reads or writes it.
     */
    public boolean isChecked()
    {
        return isChecked;
    }

    public void setChecked(boolean isChecked)
    {
        this.isChecked = isChecked;
    }
    
    public String getJoinedGroupsNumber()
    {
        return joinedGroupsNumber;
    }

    public void setJoinedGroupsNumber(String joinedGroupsNumber)
    {
        this.joinedGroupsNumber = joinedGroupsNumber;
    }

    public String getJoinedGroupsUrl()
    {
        return joinedGroupsUrl;
    }

    public void setJoinedGroupsUrl(String joinedGroupsUrl)
    {
        this.joinedGroupsUrl = joinedGroupsUrl;
    }
    
    public String getShareMedicalsNumber()
    {
        return shareMedicalsNumber;
    }

    public void setShareMedicalsNumber(String shareMedicalsNumber)
    {
        this.shareMedicalsNumber = shareMedicalsNumber;
    }

    public String getShareMedicalsUrl()
    {
        return shareMedicalsUrl;
    }

    public void setShareMedicalsUrl(String shareMedicalsUrl)
    {
        this.shareMedicalsUrl = shareMedicalsUrl;
    }
    
    public String getMessageType()
    {
        return messageType;
    }

    public void setMessageType(String messageType)
    {
        this.messageType = messageType;
    }
    
    public String getMessage()
    {
        return message;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    
    public String getGroupUID()
    {
        return groupUID;
    }

    public void setGroupUID(String groupUID)
    {
        this.groupUID = groupUID;
    }

    
    /**
     * This chat record id is separate from userID and groupUID, and it is stored as given.
     */
    public String getBuddyMessageUID()
    {
        return BuddyMessageUID;
    }


    public void setBuddyMessageUID(String buddyMessageUID)
    {
        BuddyMessageUID = buddyMessageUID;
    }

    
    public String getTruename()
    {
        return Truename;
    }

    
    public void setTruename(String truename)
    {
        Truename = truename;
    }

    
    public String getRemarkName()
    {
        return RemarkName;
    }

    
    public void setRemarkName(String remarkName)
    {
        RemarkName = remarkName;
    }

    
    public String getMyID()
    {
        return myID;
    }

    
    public void setMyID(String myID)
    {
        this.myID = myID;
    }

    
    public String getHospital()
    {
        return hospital;
    }

    
    public void setHospital(String hospital)
    {
        this.hospital = hospital;
    }

    
    public String getUsername()
    {
        return username;
    }

    
    public void setUsername(String username)
    {
        this.username = username;
    }

    
    public String getMediacalSpeciality()
    {
        return mediacalSpeciality;
    }

    
    public void setMediacalSpeciality(String mediacalSpeciality)
    {
        this.mediacalSpeciality = mediacalSpeciality;
    }

    
    public String getUserID()
    {
        return userID;
    }

    
    public void setUserID(String userID)
    {
        this.userID = userID;
    }

    
    public String getUniversity()
    {
        return university;
    }

    
    public void setUniversity(String university)
    {
        this.university = university;
    }

    
    public String getUniversitySpeciality()
    {
        return universitySpeciality;
    }

    
    public void setUniversitySpeciality(String universitySpeciality)
    {
        this.universitySpeciality = universitySpeciality;
    }

    
    /**
     * The id is a primitive int, so an entry never given an id reports 0.
     */
    public int getId()
    {
        return id;
    }

    
    public void setId(int id)
    {
        this.id = id;
    }

    
    public String getFriendMobile()
    {
        return FriendMobile;
    }

    
    public void setFriendMobile(String friendMobile)
    {
        FriendMobile = friendMobile;
    }

    
    public String getFriendPic()
    {
        return FriendPic;
    }

    
    public void setFriendPic(String friendPic)
    {
        FriendPic = friendPic;
    }

    
    public String getFriendStatus()
    {
        return FriendStatus;
    }

    
    public void setFriendStatus(String friendStatus)
    {
        FriendStatus = friendStatus;
    }

    
    public String getCreateTime()
    {
        return CreateTime;
    }

    
    public void setCreateTime(String createTime)
    {
        CreateTime = createTime;
    }

    
    public String getUpdateTime()
    {
        return UpdateTime;
    }

    
    public void setUpdateTime(String updateTime)
    {
        UpdateTime = updateTime;
    }
    
    
    public String getStatus()
    {
        return Status;
    }

    
    public void setStatus(String status)
    {
        Status = status;
    }
    
    
    /**
     * insertFriends overwrites this value for each friend it processes, so any pyName the caller
     * set is replaced.
     */
    public String getPyName()
    {
        return pyName;
    }

    
    public void setPyName(String pyName)
    {
        this.pyName = pyName;
    }

    
    public String getDepartment()
    {
        return department;
    }

    
    public void setDepartment(String department)
    {
        this.department = department;
    }

    /**
     * 添加好友功能的某些操作
     */
    public void setAddFriendStatus(){
        // FriendStatus becomes "2" and Status becomes "4"; according to the field comments, "2"
        // means added and "4" means waiting for confirmation (unread).
        this.setFriendStatus(FRIENDS_STATUS_ADDED);
        this.setStatus(STATUS_READ);
    }
    
    /**
     * 将好友写入本地库：不存在则插入，已存在则更新
     */
    public static void insertFriends(ArrayList<Friends> localFriendsList)
    {
        // The list must not be null; an empty list writes nothing.
        if (!localFriendsList.isEmpty())
        {
            Friends friend;
            // The current user id is read once and reused for every lookup, insert and update, so
            // all rows in one call belong to the same user.
            String currentUserId = UserSystemUtil.getCurrentUserId();
            for (int i = 0; i < localFriendsList.size(); i++)
            {
                friend = localFriendsList.get(i);
                // get(i) returns the same object as friend, so this sets friend's pyName; for
                // example, if getPinYinHeadChar returns "zs", pyName becomes "ZS".
                localFriendsList.get(i).setPyName(PinYinUtil.getPinYinHeadChar(friend.getTruename()).toUpperCase());
                // The lookup uses the friend's userID together with the current user id, and a
                // blank result means no local row exists for that pair.
                String userID = FriendsDao.getInstance().findUserID(friend.getUserID(), currentUserId);
                if (StringUtil.isBlank(userID))
                {
                    // Only the insert path sets myID; the update path passes currentUserId to the
                    // DAO and leaves the object's myID as it arrived.
                    friend.setMyID(currentUserId);
                    friend.setAddFriendStatus();
                    // CreateTime is set only when inserting; the two TimeUtil calls are separate,
                    // so the two times can differ if the clock moves between them.
                    friend.setCreateTime(TimeUtil.gettimeYMDkkms());
                    friend.setUpdateTime(TimeUtil.gettimeYMDkkms());
                    FriendsDao.getInstance().insertFriends(friend);
                }
                else
                {
                    friend.setAddFriendStatus();
                    // The update path refreshes only UpdateTime, so the object's CreateTime stays
                    // whatever the caller supplied.
                    friend.setUpdateTime(TimeUtil.gettimeYMDkkms());
                    FriendsDao.getInstance().updateFriendsToUserID(friend, currentUserId);
                }
            }
        }

    }
}
