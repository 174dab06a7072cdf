/*
 * Base for the app's fragments: it reads the current uid from the stored "uid" preference in
 * onCreate, holds an optional LoadingDialog created by initLoadingDialog and dropped in onDetach,
 * and forwards permission results to PermissionUtil. Its accessors cast the host activity and the
 * application to the app's own base types.
 */
package com.drateria.locationmanager.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.drateria.base.fragment.BaseFragment;
import com.drateria.locationmanager.application.WhereApplication;
import com.drateria.locationmanager.dialog.LoadingDialog;
import com.drateria.locationmanager.util.PermissionUtil;

public abstract class WhereBaseFragment extends BaseFragment {

    protected String currentUid;
    private LoadingDialog loadingDialog;

    /**
     * Returns the loading dialog, not an activity; it is null until initLoadingDialog runs.
     */
    public LoadingDialog getBaseActivity() {
        return loadingDialog;
    }

    protected void loadUid() {
        // 获取UID
        currentUid = getPreference("uid");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadUid();
    }

    public void initLoadingDialog(WhereBaseFragmentActivity fragmentActivity) {
        loadingDialog = new LoadingDialog(fragmentActivity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (!isValid(loadingDialog)) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
    }

    /**
     * The cast requires the host to extend WhereBaseFragmentActivity and yields null while the
     * fragment is detached.
     */
    protected WhereBaseFragmentActivity getFragmentActivity() {
        return (WhereBaseFragmentActivity) getActivity();
    }

    public WhereApplication getWhereApplication() {
        // getActivity() is null while the fragment is detached, so calling this then throws.
        return (WhereApplication) getActivity().getApplication();
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Called after super so the fragment's own handling runs first and PermissionUtil then
        // gets the same arrays.
        PermissionUtil.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
