/*
 * Renders a list of SysMessage friend and group notifications as rows with an avatar, a title,
 * hint text and a handling-status label. getView reuses row views through a ViewHolder stored as
 * the view tag. It then picks the title and hint from the message's smType and the status text
 * from its sHandleResult. The adapter reads from the same ArrayList passed to the constructor, so
 * later changes to that list appear in the next getCount and getView calls.
 */
package com.drateria.locationmanager.chat.systemmessage.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drateria.base.adapter.BaseListAdapter;
import com.drateria.locationmanager.R;
import com.drateria.locationmanager.chat.audio.TranscodeUtils;
import com.drateria.locationmanager.chat.systemmessage.bean.SysMessage;
import com.drateria.locationmanager.util.ImageLoaderHelper;
import com.drateria.locationmanager.view.CircleImageView;

import java.util.ArrayList;

public class SysMessageListAdapter extends BaseListAdapter {
    private Context context;
    /**
     * Same list reference handed to the superclass, not a copy, so the count and items always
     * follow the caller's list.
     */
    private ArrayList<SysMessage> messages;

    public SysMessageListAdapter(Context context,
                                 ArrayList<SysMessage> datas) {
        super(context, datas);
        this.context = context;
        this.messages = datas;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Parses the string primary key into the row id. A null or non-numeric _id makes
        // Long.valueOf throw NumberFormatException, so every listed message needs a numeric _id,
        // which the 10-argument SysMessage constructor does not set.
        return Long.valueOf(messages.get(position).get_id());
    }

    @Override
    public View getView(int postition, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // On the first use of a row, the layout is inflated and its child views are cached in a
        // ViewHolder tag so that recycled rows skip findViewById.
        if (null == convertView) {
            convertView = View.inflate(context, R.layout.chat_sysmessage_list_adapter_item, null);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);

        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        SysMessage message = messages.get(postition);
        log("SysMessageListAdapter", "SysMessageListAdapter.getView: postition=" + postition + ", msg" + message);

        // 头像
        ImageLoaderHelper.getInstance().displayImage(message.getsAvatar(), vh.photoView);
        // 好友请求处理状态
        vh.statusView.setVisibility(View.GONE);
        // The status label is hidden first because a recycled row may still show it from an
        // earlier message. Only the add-friend, join-group and group-invitation kinds turn it back
        // on. A type outside these nine branches leaves name and hint with whatever text the
        // reused row had.
        if (SysMessage.MSG_TYPE_PUSH_ADDFRD == message.getSmType()) {// 请求添加好友通知
            vh.nameView.setText(context.getString(R.string.invite_to_be_friend));
            vh.hintView.setText(message.getsReqname() + context.getString(R.string.request_to_be_your_friend));
            vh.statusView.setVisibility(View.VISIBLE);
        } else if (SysMessage.MSG_TYPE_PUSH_REQADDFRD == message.getSmType()) {// 添加好友通知
            vh.nameView.setText(context.getString(R.string.added_friend));
            // Any sReqtype other than REQ_TYPE_AGREE picks the refuse string. For example,
            // sReqtype 1 gives reqname, a space, the agree text and the added-you text, while 0 or
            // 2 puts the refuse text in the middle.
            vh.hintView.setText(message.getsReqname() + " " + context.getString((message.getsReqtype() == SysMessage.REQ_TYPE_AGREE ? R.string.agree : R.string.refuse)) + context.getString(R.string.added_you_to_friend));

        } else if (SysMessage.MSG_TYPE_PUSH_DELFRD == message.getSmType()) {// 删除好友通知
            vh.nameView.setText(context.getString(R.string.delete_friends));
            vh.hintView.setText(message.getsReqname() + " " + context.getString(R.string.and_you_are_relieved_of_your_friends));

        } else if (SysMessage.MSG_TYPE_PUSH_INTOGROUP == message.getSmType()) {// 请求进入群组通知
            vh.nameView.setText(context.getString(R.string.group_message));
            vh.hintView.setText(message.getsReqname() + " " + context.getString(R.string.application_to_join) + message.getsGroupid());
            vh.statusView.setVisibility(View.VISIBLE);

        } else if (SysMessage.MSG_TYPE_PUSH_ADDTOGROUP == message.getSmType()) {//邀请进入群组通知
            vh.nameView.setText(context.getString(R.string.group_invitation));
            // The group name passes through TranscodeUtils.decode before display, as in the later
            // group branches, while the join-request branch above shows the raw group id instead.
            vh.hintView.setText(message.getsReqname() + context.getString(R.string.invite_you_to_join) + TranscodeUtils.getInstance().decode(message.getsGroupname()));
            vh.statusView.setVisibility(View.VISIBLE);

        } else if (SysMessage.MSG_TYPE_PUSH_REQINVITETOGROUP == message.getSmType()) {// 加群申请回复通知
            vh.nameView.setText(context.getString(R.string.group_notification));
            vh.hintView.setText(message.getsReqname() + context.getString((message.getsReqtype() == SysMessage.REQ_TYPE_AGREE ? R.string.agree : R.string.refuse)) + context.getString(R.string.joined_your_group) + TranscodeUtils.getInstance().decode(message.getsGroupname()));
        } else if (SysMessage.MSG_TYPE_PUSH_REQINTOGROUP == message.getSmType()) {// 邀请入群申请回复通知
            vh.nameView.setText(context.getString(R.string.group_notification));
            // The requester name is not shown here; the sentence is built from the group-owner
            // string, the agree or refuse choice and the decoded group name.
            vh.hintView.setText(context.getString(R.string.main_group) + context.getString((message.getsReqtype() == SysMessage.REQ_TYPE_AGREE ? R.string.agree : R.string.refuse)) + context.getString(R.string.your_join) + TranscodeUtils.getInstance().decode(message.getsGroupname()));
        } else if (SysMessage.MSG_TYPE_PUSH_REMOVEGROUPSER == message.getSmType()) {// 删除群组成员通知
            vh.nameView.setText(context.getString(R.string.group_notification));
            vh.hintView.setText(context.getString(R.string.main_group) + message.getsReqname() + context.getString(R.string.remove_you) + TranscodeUtils.getInstance().decode(message.getsGroupname()));
        } else if (SysMessage.MSG_TYPE_PUSH_DISGROUP == message.getSmType()) {// 解散群组通知
            vh.nameView.setText(context.getString(R.string.group_notification));
            vh.hintView.setText(context.getString(R.string.main_group) + context.getString(R.string.dissolved) + TranscodeUtils.getInstance().decode(message.getsGroupname()));
        }
        // Status text is set for every row even when the label is hidden. Any handle result other
        // than -2, -1 or 0, including HANDLER_RESULT_AGREE, falls through to the already-added
        // text.
        if (message.getsHandleResult() == SysMessage.HANDLER_RESULT_REFUSED) {
            //拒绝
            vh.statusView.setText(R.string.already_reject);
        } else if (message.getsHandleResult() == SysMessage.HANDLER_RESULT_IGNORE) {
            // 忽略
            vh.statusView.setText(R.string.already_ignore);
        } else if (message.getsHandleResult() == SysMessage.HANDLER_RESULT_WAITTING) {
            // 待处理
            vh.statusView.setText(R.string.not_handle);
        } else {
            // 同意
            vh.statusView.setText(R.string.already_add);
        }

        return convertView;
    }

    /**
     * Holds the four child views of one row layout so each recycled view binds without repeated
     * lookups.
     */
    private static class ViewHolder {

        TextView nameView;
        CircleImageView photoView;
        TextView hintView;
        TextView statusView;

        private ViewHolder(View convertView) {

            nameView = (TextView) convertView.findViewById(R.id.tv_adapter_message_name);
            photoView = (CircleImageView) convertView.findViewById(R.id.iv_adapter_message_photo);
            hintView = (TextView) convertView.findViewById(R.id.tv_adapter_message_hint);
            statusView = (TextView) convertView.findViewById(R.id.tv_adapter_hint);
        }


    }
}
