/*
 * Pager adapter that shows one card per group member, holding the location description, the time
 * of the last fix and the member's name fetched from the server. The constructor inflates one card
 * per list entry up front. instantiateItem fills a card and attaches it to the container, and
 * destroyItem detaches it, so the same card view is reused. Each time a card is instantiated,
 * loadMemberName sends a getuinfo request, and a Handler made for that call writes the returned
 * uname into the card.
 */
package com.drateria.locationmanager.location.adapter;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drateria.base.adapter.BasePagerAdapter;
import com.drateria.base.util.Logger;
import com.drateria.locationmanager.R;
import com.drateria.locationmanager.chat.audio.DateFormatter;
import com.drateria.locationmanager.util.VolleyUtils;
import com.drateria.locationmanager.location.bean.GroupMemberLastLbs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function  : 群成员位置ViewPager索引适配器
 * ClassName : GrpLocShowMarkersPagerAdapter
 */
public class GrpLocShowMarkersPagerAdapter extends BasePagerAdapter {

    private String logTag = GrpLocShowMarkersPagerAdapter.class.getSimpleName();
    private List<GroupMemberLastLbs> memberLbsList;
    /**
     * Built once in the constructor; view i belongs to memberLbsList entry i, which is the same
     * list object the caller passed in.
     */
    private List<View> itemViews;
    private Context context;
    /**
     * Sent as the requesting user in every name lookup.
     */
    private String uid;                                               //所有人的uid(也就是当前用户)

    /**
     * 构造函数
     */
    public GrpLocShowMarkersPagerAdapter(Context context, List<GroupMemberLastLbs> memberLbsList, String uid) {
        this.context = context;
        this.memberLbsList = memberLbsList;
        this.uid = uid;
        itemViews = createItemViews(LayoutInflater.from(context));
    }

    /**
     * A null member list gives no views. Each card is inflated without a parent so that only
     * instantiateItem attaches it.
     */
    private List<View> createItemViews(LayoutInflater layoutInflater) {
        List<View> itemViews = new ArrayList<>();
        if (!isNull(memberLbsList)) {
            for (GroupMemberLastLbs friendLastLbs : memberLbsList) {
                itemViews.add(layoutInflater.inflate(R.layout.item_vp_grploc, null));
            }
        }
        return itemViews;
    }

    /**
     * @return 返回实例化的itemViews 的数量.
     */
    @Override
    public int getCount() {
        // A null list gives 0 pages; otherwise the count is the list size.
        if (memberLbsList == null) {
            return 0;
        }
        return memberLbsList.size() > 0 ? memberLbsList.size() : memberLbsList.size();
    }

    /**
     * 删除子项
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(itemViews.get(position));
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the card view itself as the page key, so comparing references is
        // enough.
        return arg0 == arg1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView;
        TextView tv_mem_lbsdesc;
        TextView tv_mem_name;
        TextView tv_mem_time;

        itemView = itemViews.get(position);
        GroupMemberLastLbs groupMemberLastLbs = memberLbsList.get(position);
        tv_mem_lbsdesc = (TextView) itemView.findViewById(R.id.tv_mem_lbsdesc);
        //需要根据每个人的uid到服务器获取他们的名字
        tv_mem_name = (TextView) itemView.findViewById(R.id.tv_mem_name);
        tv_mem_time = (TextView) itemView.findViewById(R.id.tv_mem_time);

        tv_mem_lbsdesc.setText(groupMemberLastLbs.getDesc());

        // The name is filled in later, when the lookup reply arrives; a card that is instantiated
        // again sends a fresh request.
        loadMemberName(groupMemberLastLbs.getUid(), tv_mem_name);

        // tm is treated as seconds and multiplied by 1000 to get milliseconds; for example, 90
        // becomes 90000.
        tv_mem_time.setText(DateFormatter.getInstance().formatMinute(groupMemberLastLbs.getTm() * 1000L));

        container.addView(itemView, 0);

        return itemViews.get(position);
    }

    /**
     * 根据成员ID获取成员姓名
     *
     * @param memUid 成员ID
     * @return 成员ID
     */
    private String loadMemberName(String memUid, final TextView nameText) {
        final String uidfriend = memUid;
        // Created on the thread that calls instantiateItem, so setText in the callback runs on
        // that same looper.
        final Handler nameHandler = new Handler(new Handler.Callback() {
            /**
             * 处理获取用户名字返回的响应
             */
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 1: // 获取用户名字
                        String ackMessage = (String) msg.obj;
                        Logger.log(logTag, "\u7fa4\u7ec4\u4f4d\u7f6e\u83b7\u53d6\u6210\u5458\u540d\u5b57\u8fd4\u56de\u6570\u636e\uff1a" + ackMessage);
                        try {
                            JSONObject jsonObject = new JSONObject(ackMessage);
                            int result = jsonObject.getInt("rt");
                            if (result == 1) { //获取成功
                                JSONObject infoAck = jsonObject.getJSONObject("info");
                                String name = infoAck.getString("uname");
                                nameText.setText(name);
                            } else { //获取失败
                                jsonObject.getJSONObject("msg").getString("txt");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
                return false;
            }
        });
        // Both ids are inserted without quotes, so as in the activity's request, the body is valid
        // JSON only for numeric ids.
        String requestUrlParameters = "{\"uid\":" + uid + ",\"who\":" + uidfriend + "}"; //P参数

        Logger.log(logTag, "\u7fa4\u4f4d\u7f6e\u5171\u4eab\u83b7\u53d6\u7fa4\u6210\u5458\u540d\u5b57P\u53c2\u6570 \u300b" + requestUrlParameters);

        // The reply arrives as message what 1 with the response string in obj, which is the case
        // the handler above reads.
        VolleyUtils.getInstance().request((Application) context.getApplicationContext(), "getuinfo", requestUrlParameters, nameHandler, 1);
        return uidfriend;
    }
}
