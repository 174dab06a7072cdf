/*
 * Shows images full screen in a ViewPager with one ShowImageViewFragment per page. initData reads
 * the launching intent. When it carries a database index, initView loads picture messages from the
 * single-chat or group-chat table, fillFragments gives each message its own fragment and
 * arguments, and the pager opens at the message whose id matches the index. Without an index,
 * msgInfoType stays 0 and one fragment receives the intent's extras unchanged. The adapter wraps
 * imageFragments before the list is filled and is attached only afterwards.
 */
package com.drateria.locationmanager.chat.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.drateria.base.util.Logger;
import com.drateria.locationmanager.R;
import com.drateria.locationmanager.base.WhereBaseActivity;
import com.drateria.locationmanager.chat.ShowImageViewFragment;
import com.drateria.locationmanager.chat.cache.ChattingHistoryTable;
import com.drateria.locationmanager.chat.cache.OperateGroupChatTable;
import com.drateria.locationmanager.chat.adapter.PictureFragmentAdapter;
import com.drateria.locationmanager.chat.bean.BaseMessageInfo;
import com.drateria.locationmanager.chat.bean.ChattingMessageInfo;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片查看组件，支持多图片的左右滑动显示
 */
public class ShowImageViewActivity extends WhereBaseActivity {

    /**
     * Extra keys used both to read the launching intent and to fill each fragment's Bundle.
     */
    public static final String EXT_DB_INDEX = "index";// 索引ID
    public static final String EXT_IMAGE_PATH = "imgPath";// 图片本地存储路径
    public static final String EXT_IMAGE_URI = "imgUri";// 图片URI
    public static final String EXT_UID1 = "uid1";
    public static final String EXT_UID2 = "uid2";
    public static final String EXT_INT_INFO_CLASS = "msgInfo";// 消息类型
    public static final String EXT_TIME = "time";// 发送时间

    /**
     * Values of msgInfoType; 0, the default, means no database lookup.
     */
    public static final int MSG_TYPE_SINGLE = 1;// 个人聊天
    public static final int MSG_TYPE_GROUP = 2;// 讨论组聊天

    private String index;// 该图片在数据库存储信息的索引值
    private String uid1;
    private String uid2;
    private String imgPath;// 图片本地路径
    private String time;// 发送时间
    private Bitmap dncryptImg;
    private int msgInfoType;
    private PictureFragmentAdapter adapter;
    private List<BaseMessageInfo> beans;

    private List<Fragment> imageFragments;
    /**
     * Created only when an index is passed; otherwise it stays null.
     */
    private List<BaseMessageInfo> picMsgInfos;

    @ViewInject(R.id.view_pager)
    private ViewPager viewPager;

    @Override
    protected void initTitle() {

    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.transparent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showimageview);
        ViewUtils.inject(this);

        // initData must come first, because it creates imageFragments and the adapter that
        // initView fills and attaches.
        initData();
        initView();
    }

    private void initView() {
        switch (msgInfoType) {
            case MSG_TYPE_SINGLE:// 个人聊天
                ChattingHistoryTable chatTable = ChattingHistoryTable.getInstance(getApplicationWhere(), currentUid);
                // Only page 0 is queried, so the pager holds just the pictures that query returns;
                // for single chats uid2 is the current user's uid.
                ArrayList<ChattingMessageInfo> singlInfos = chatTable.selectPicMessagesByPage(uid2, uid1, 0);
                Logger.debug("TAG", "ShowImageViewActivity.initView: uid1=" + uid1 + ", uid2=" + uid2);
                Logger.debug("TAG", "ShowImageViewActivity.initView: singlInfos=" + singlInfos);
                if (singlInfos != null) {
                    picMsgInfos.addAll(singlInfos);
                }
                fillFragments();
                break;
            case MSG_TYPE_GROUP:// 讨论组聊天
                OperateGroupChatTable groupChatTable = OperateGroupChatTable.getInstance(getApplicationWhere(), currentUid);
                ArrayList<? extends BaseMessageInfo> groupInfos = groupChatTable.getMediaMessagesPage(uid1, 0);
                Logger.debug("TAG", "ShowImageViewActivity.initView: uid1=" + uid1 + ", uid2=" + uid2);
                Logger.debug("TAG", "ShowImageViewActivity.initView: groupInfos=" + groupInfos);
                if (groupInfos != null) {
                    picMsgInfos.addAll(groupInfos);
                }
                fillFragments();
                break;
            default:
                // No index was given, so the intent's extras (path or URI, uids, time) pass
                // straight to the single fragment.
                imageFragments.add(0, new ShowImageViewFragment());
                imageFragments.get(0).setArguments(getIntent().getExtras());
                break;
        }
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(getPositionByIndex(index));
    }

    // 根据索引值获取图片位置
    private int getPositionByIndex(String index2) {
        if (isNull(index2) || isNull(picMsgInfos)) {
            return 0;
        } else {
            for (int j = 0; j < picMsgInfos.size(); j++) {
                if (index2.equals(picMsgInfos.get(j).getId())) {
                    return j;
                }
            }
        }
        return 0;
    }

    // 填充图片Fragment
    private void fillFragments() {
        if (isNull(picMsgInfos)) {
            return;
        }
        // 确保图片按照先后顺序存放位置
        for (int i = 0; i < picMsgInfos.size(); i++) {
            BaseMessageInfo picMsg = picMsgInfos.get(i);
            Logger.debug("TAG", "ShowImageViewActivity.fillFragments: i=" + i + ", picMsg=" + picMsg);
            // The list starts empty, so add(i, ...) appends in order and page i shows
            // picMsgInfos[i].
            imageFragments.add(i, new ShowImageViewFragment());
            Bundle bundle = new Bundle();
            if ("IN".equals(picMsg.getFlag())) {
                bundle.putString(EXT_IMAGE_PATH, picMsg.getMsgLocalPath());
                bundle.putString(EXT_UID1, picMsg.getToId());
                bundle.putString(EXT_UID2, picMsg.getFromId());
                bundle.putString(EXT_DB_INDEX, picMsg.getId());
                bundle.putInt(EXT_INT_INFO_CLASS, picMsg instanceof ChattingMessageInfo ? MSG_TYPE_SINGLE : MSG_TYPE_GROUP);
                bundle.putString(EXT_TIME, picMsg.getMsgType().equals("gif") ? null : picMsg.getTimestamp());
            } else {
                bundle.putString(EXT_IMAGE_URI, "file://" + picMsg.getMsgLocalPath());
            }
            imageFragments.get(i).setArguments(bundle);
        }
    }

    /**
     * With an index, the chat type and ids are read; a missing type extra defaults to 0 and leads
     * to the default branch. Without an index, the path, uids and time are read only when no image
     * URI was passed.
     */
    private void initData() {
        // 构造数据库查询信息
        index = getIntent().getStringExtra(EXT_DB_INDEX);
        if (isNull(index)) {
            if (isNull(getIntent().getStringExtra(EXT_IMAGE_URI))) {
                imgPath = getIntent().getStringExtra(EXT_IMAGE_PATH);
                uid1 = getIntent().getStringExtra(EXT_UID1);
                time = getIntent().getStringExtra(EXT_TIME);
                uid2 = getIntent().getStringExtra(EXT_UID2);
            }
        } else {
            msgInfoType = getIntent().getIntExtra(EXT_INT_INFO_CLASS,0);
            uid1 = getIntent().getStringExtra(EXT_UID1);
            // Group chats take uid2 from the intent; single chats use the current user's uid.
            uid2 = msgInfoType == MSG_TYPE_GROUP ? getIntent().getStringExtra(EXT_UID2) : currentUid;
            picMsgInfos = new ArrayList<BaseMessageInfo>();
        }
        Logger.debug("TAG", "ShowImageViewActivity.initData: index=" + index + ", imageUri=" + imgPath + ", msgType=" + msgInfoType);
        Logger.debug("TAG", "ShowImageViewActivity.initData: uid1=" + uid1 + ", uid2=" + uid2 + ", time=" + time);
        imageFragments = new ArrayList<Fragment>();
        adapter = new PictureFragmentAdapter(getSupportFragmentManager(), imageFragments);
    }
}
