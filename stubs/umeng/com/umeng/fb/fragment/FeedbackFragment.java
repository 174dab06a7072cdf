// Stand-in for Umeng feedback's com.umeng.fb.fragment.FeedbackFragment: the feedback screen of one
// conversation, built in code: the list of its replies (oldest first), a text field and a send button.
// Sending adds the text to the conversation kept on the device and shows it in the list.
package com.umeng.fb.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;

import java.util.Date;

public class FeedbackFragment extends Fragment
{
	private static final String ARG_CONVERSATION_ID = "conversation_id";

	private Conversation conversation;
	private ReplyAdapter adapter;
	private ListView replyList;
	private EditText input;

	/** The screen of the conversation with this id (null: the default conversation). */
	public static FeedbackFragment newInstance(String conversationId)
	{
		FeedbackFragment fragment = new FeedbackFragment();
		Bundle args = new Bundle();
		args.putString(ARG_CONVERSATION_ID, conversationId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Context context = inflater.getContext();
		String id = getArguments() == null ? null : getArguments().getString(ARG_CONVERSATION_ID);
		conversation = new FeedbackAgent(context).getConversationById(id);
		float density = context.getResources().getDisplayMetrics().density;
		int padding = (int) (8 * density);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);

		replyList = new ListView(context);
		adapter = new ReplyAdapter(context);
		replyList.setAdapter(adapter);
		TextView empty = new TextView(context);
		empty.setText("\u8bf7\u7559\u4e0b\u60a8\u7684\u610f\u89c1\u6216\u5efa\u8bae");
		empty.setGravity(Gravity.CENTER);
		// The list, or the hint while the conversation is empty.
		FrameLayout listArea = new FrameLayout(context);
		listArea.addView(replyList, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		listArea.addView(empty, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		replyList.setEmptyView(empty);
		root.addView(listArea, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

		LinearLayout bar = new LinearLayout(context);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setPadding(padding, padding, padding, padding);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		input = new EditText(context);
		input.setHint("\u8bf7\u8f93\u5165\u60a8\u7684\u610f\u89c1\u6216\u5efa\u8bae");
		bar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		Button send = new Button(context);
		send.setText("\u53d1\u9001");
		send.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				send();
			}
		});
		bar.addView(send, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return root;
	}

	private void send()
	{
		String text = input.getText().toString().trim();
		if (text.isEmpty())
		{
			Toast.makeText(getActivity(), "\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_SHORT).show();
			return;
		}
		// The reply is only added to the conversation and saved in SharedPreferences on the
		// device. Nothing is sent to a server and no replies are fetched, so the list only ever
		// shows what this user typed. Umeng's own fragment, by contrast, syncs the conversation
		// with the Umeng feedback service.
		conversation.addUserReply(text);
		input.setText("");
		adapter.notifyDataSetChanged();
		replyList.setSelection(adapter.getCount() - 1);
	}

	private final class ReplyAdapter extends BaseAdapter
	{
		private final Context context;

		ReplyAdapter(Context context)
		{
			this.context = context;
		}

		@Override
		public int getCount()
		{
			return conversation.getReplyList().size();
		}

		@Override
		public Reply getItem(int position)
		{
			return conversation.getReplyList().get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			LinearLayout row;
			TextView content;
			TextView time;
			if (convertView instanceof LinearLayout)
			{
				row = (LinearLayout) convertView;
				content = (TextView) row.getChildAt(0);
				time = (TextView) row.getChildAt(1);
			}
			else
			{
				int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
				row = new LinearLayout(context);
				row.setOrientation(LinearLayout.VERTICAL);
				row.setPadding(padding, padding, padding, padding);
				content = new TextView(context);
				time = new TextView(context);
				time.setTextSize(12);
				row.addView(content);
				row.addView(time);
			}
			Reply reply = getItem(position);
			content.setText(reply.getContent());
			Date created = new Date(reply.getCreatedAt());
			time.setText(DateFormat.getDateFormat(context).format(created) + " " + DateFormat.getTimeFormat(context).format(created));
			return row;
		}
	}
}
