/*
 * Adds nothing but a protected myApplication field, which hides the public field of the same name
 * inherited from BaseFragmentActivity.
 */
package com.drateria.base.activity;

import android.view.View;

import com.drateria.base.application.BaseApplication;

public abstract class BaseActivity extends BaseFragmentActivity implements View.OnClickListener {

    protected BaseApplication myApplication;

}
