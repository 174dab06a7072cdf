/*
 * Hosts Umeng's FeedbackFragment for the conversation id passed in the intent, with a back title
 * button that leaves the screen.
 */
package com.drateria.locationmanager.setting.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.drateria.locationmanager.R;
import com.drateria.locationmanager.base.WhereBaseFragmentActivity;
import com.umeng.fb.fragment.FeedbackFragment;

/**
 * 意见反馈
 */
public class FeedBackActivity extends WhereBaseFragmentActivity {

    @Override
    protected void initTitle() {
        setTitle(R.string.advice);
        setLeft(true, R.drawable.selector_btn_back, R.string.back);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedbak);
        init(this);
        initView();
        setSwipeBackEnable(true);
    }

    private void initView() {
        String id = getIntent().getStringExtra("conversation_id");
        FeedbackFragment fragment = FeedbackFragment.newInstance(id);
        // Adds the fragment only when the container is empty. A recreated activity gets its old
        // fragment back from the fragment manager, so this stops a second copy from stacking on
        // top.
        if (getSupportFragmentManager().findFragmentById(R.id.fl_feedback) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_feedback, fragment).commit();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                startExitActivity();
                break;
        }
    }


}
