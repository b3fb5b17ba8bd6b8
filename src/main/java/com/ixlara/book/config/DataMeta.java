/*
 * Defines plain data holders for channel, banner, navigation, topic, channel-weight and
 * book-comment records, exposed as public fields. None has behavior beyond constructors.
 * ChannelItem and MBookCommentItem implement Serializable with fixed serialVersionUID values, and
 * the other classes do not.
 */
package com.ixlara.book.config;

import java.io.Serializable;
import java.util.List;

public interface DataMeta {

    public static class ChannelItem implements Serializable {
        /**
         * A fixed UID lets earlier serialized instances still load after compatible changes, such
         * as adding a field.
         */
        private static final long serialVersionUID = -6465237897027410019L;

        public int iId;
        public int iGroupId;
        public String iName;

        /**
         * This constructor leaves both ids at 0 and iName null.
         */
        public ChannelItem() {

        }

        /**
         * The group id comes before the item id, the reverse of the field order, so swapped
         * arguments compile without any error.
         */
        public ChannelItem(int aGroupId, int aId, String aName) {
            iGroupId = aGroupId;
            iId = aId;
            iName = aName;
        }
    }

    /**
     * Unlike ChannelItem, this class is not Serializable.
     */
    public static class MRecBanner {
        public long iId;
        public long iOrgId; //原始id
        public int iBookStore; //书店
        public int iAdType; //广告类型
        public int iSubType; //广告子类型

        public String iBannerUrl;
        public String iBookCoverUrl;
        public String iAdUrl;
        public String iName;
        public String iRecWord; //推荐词
        public String iRecDesc; //推荐理由
    }

    public static class MNavItem {
        public int iId;
        public int iResId;
        public String iItemName;
        public int iParentType;
        public String iParentName;
        /**
         * This is a raw List, so its element type is not checked at compile time.
         */
        public List iBookList;
        public boolean iChecked;

        /**
         * Sets iItemName to an empty string so it is never null. The other constructors leave
         * unset fields at their defaults: iBookList null, iChecked false and ints 0.
         */
        public MNavItem() {
            iBookList = null;
            iItemName = "";
        }

        public MNavItem(int aResId, String aName) {
            iResId = aResId;
            iItemName = aName;
        }

        public MNavItem(int aId, String aName, int aParentType) {
            iId = aId;
            iItemName = aName;
            iParentType = aParentType;
        }

        public MNavItem(int aId, String aName, int aParentType, String aParentName) {
            iId = aId;
            iItemName = aName;
            iParentType = aParentType;
            iParentName = aParentName;
        }
    }

    public static class MBookTopicSet {
        public int iId;
        public String iName;
        public List iNavilist;
        /**
         * Starts at 0; the explicit initializer matches the default value.
         */
        public int iCurIndex = 0;
    }

    public static class MChannelInfo {
        public int iWeight;
        public String iChannelId;
    }

    /**
     * 书籍评论点赞
     */
    public static class MBookCommentItem implements Serializable {

        /**
         * As with ChannelItem, the fixed UID keeps stored objects loadable after compatible edits.
         * Renaming or retyping an existing field still breaks reading older data.
         */
        private static final long serialVersionUID = 8087396405286407550L;

        public int id;
        public int bookstore; //书店id
        public long bid; //书籍id
        public long userId;
        public int replyId;
        public String username;
        public String portrait;
        public int categoryId;
        public String categoryName;
        public String title;
        public String contents;
        public String bigCoverUrl;
        public String coverUrl;
        public String bookName;
        public long createTime;
        public int replyCount;
        public float score;
        public int useful; //点赞数量
        public int useless; //没用
        public int hasNewReply; //自己帖子有回复

    }
}
