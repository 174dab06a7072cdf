/*
 * Shows one picture with a loading animation until it is ready. onResume chooses between two
 * sources, based on isValid of the imgUri argument. One loads the url through ImageLoaderHelper.
 * The other reads imgPath and the uid and time arguments, decrypts the local file in run on a new
 * thread, and sends message 521 to the handler, which shows the bitmap or a failure drawable. The
 * save button appears only in the decrypt case. bitmap and destroyed are shared by the decoder
 * thread, the handler and onDestroy, so a bitmap that arrives after destruction is recycled
 * instead of shown.
 */
package com.drateria.locationmanager.chat;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drateria.base.util.Logger;
import com.drateria.base.util.ToastUtil;
import com.drateria.locationmanager.R;
import com.drateria.locationmanager.base.WhereBaseFragment;
import com.drateria.locationmanager.chat.audio.ThumbnailUtils2;
import com.drateria.locationmanager.config.AppConfig2;
import com.drateria.locationmanager.util.ImageLoaderHelper;
import com.drateria.locationmanager.view.TouchImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 显示一张图
 */
public class ShowImageViewFragment extends WhereBaseFragment  implements Runnable{
    /**
     * Filled by ViewUtils.inject in onCreateView; null before that.
     */
    @ViewInject(R.id.imag)
    private TouchImageView imageView;
    @ViewInject(R.id.img_loading)
    private View loadingView;
    @ViewInject(R.id.tv_save)
    private View saveView;
    /**
     * Filled from the arguments only in the encrypted branch of onResume. run() and
     * savePicture read them afterwards, so they mean nothing until that branch has run.
     */
    private String imagePath,uid1, uid2, time, index;
    /**
     * Read from the msgInfo argument and only written to the log.
     */
    private int msgType;
    /**
     * Written by the decoder thread and read by the handler and onDestroy, with no lock between
     * them.
     */
    private Bitmap  bitmap;
    /**
     * Set in onDestroy so that a late message 521 recycles the bitmap instead of touching the
     * views.
     */
    private boolean destroyed;
    /**
     * Created with no Looper argument, so it runs on the looper of the thread that constructs the
     * fragment.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 521 is sent only by run after decryption finishes.
                case 521:
                    if (destroyed) {
                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                        break;
                    }
                    if (bitmap != null) {
                         Logger.debug("TAG", "ShowImageViewFragment.handleMessage: bytes=" + bitmap.getByteCount()/1024/1024);
                        imageView.setImageBitmap(bitmap);
                    }else {
                        imageView.setImageResource(R.drawable.img_loadencryptfail);
                    }
                    imageView.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
       View view=inflater.inflate(R.layout.fragment_show_image_view,container,false);
        // Must run before onViewCreated, which uses the injected views.
        ViewUtils.inject(this,view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        startLoadingAnimation();
        initListeners();

    }
    private void initListeners() {
        saveView.setOnClickListener(this);
    }
    private void startLoadingAnimation() {
        // The cast requires loadingView's background in the layout to be an AnimationDrawable, or
        // this throws ClassCastException.
        AnimationDrawable animationDrawable = (AnimationDrawable)loadingView.getBackground();//获得动画
        animationDrawable.run();
        imageView.setImageResource(R.color.transparent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume resets the views each time, so returning to the fragment shows the loader again
        // and reloads the picture.
        imageView.setImageResource(R.color.transparent);
        String imageUrl=getArguments().getString("imgUri");
        imageView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        saveView.setVisibility(View.GONE);
        // When isValid reports false for imgUri, the image loader fetches it; otherwise the
        // encrypted local file is used.
        if (!isValid((Object) imageUrl)){
            ImageLoaderHelper.getInstance().displayImageWithListener(imageUrl, imageView, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }
                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    // On failure, the image view is still made visible, showing the transparent
                    // image set above, and the loader is hidden.
                    imageView.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap1) {
                    imageView.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);
                }
                @Override
                public void onLoadingCancelled(String i, View view) {

                }
            });
        }else {
            //显示加密图片
            saveView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.VISIBLE);
            // These fields are set only here, and run and savePicture depend on them.
            imagePath=getArguments().getString("imgPath");
            uid1=getArguments().getString("uid1");
            time=getArguments().getString("time");
            uid2=getArguments().getString("uid2");
            index= getArguments().getString("index");
            msgType = getArguments().getInt("msgInfo");
            Logger.debug("TAG", "ShowImageViewFragment.onResume: imagePath="+imagePath +", uid1="+uid1  +", uid2="+uid2+", time="+time+", index="+index+", msgClassType="+msgType);

            // A new decoder thread starts on every resume when isValid reports false for the path;
            // otherwise the failure image is shown at once.
            if (!isValid((Object) imagePath)){
                new Thread(this).start();
            }else {
                imageView.setImageResource(R.drawable.img_loadencryptfail);
                imageView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void run() {
        // Frees the bitmap from an earlier resume before it is replaced.
        if (bitmap!=null){
            bitmap.recycle();
            bitmap=null;
        }
        // The key arguments go in the order uid1, time, uid2, the same order savePicture uses for
        // createDecryptThumbnail.
        bitmap= ThumbnailUtils2.getInstance().decryptImage(imagePath, uid1, time, uid2);
        Logger.debug("TAG", "ShowImageViewFragment.run: dncryptImage=" + bitmap);
        handler.sendEmptyMessage(521);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set after super.onDestroy so a decode still in flight recycles its bitmap in the
        // handler.
        destroyed = true;
        if (!isValid(bitmap)){
            bitmap.recycle();
        }
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs first; only tv_save is handled here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_save:
                savePicture();
                break;
        }
    }
    /**
     * The shown picture is already stored here, so its decrypted copy is written to saveImageDir
     * straight from it. A null path means saving failed and selects the failure toast.
     */
    private void savePicture() {
        // uid1, time, uid2 and imagePath come from onResume's encrypted branch, which is the only
        // branch that shows this button.
        String path= ThumbnailUtils2.getInstance().createDecryptThumbnail(uid1,time,uid2,imagePath, AppConfig2.saveImageDir);
        Logger.debug("TAG", "ShowImageViewFragment.savePicture: 源文件path="+imagePath);
        Logger.debug("TAG", "ShowImageViewFragment.savePicture: 图片path="+path);

        if (path != null) {
            ToastUtil.showSuccess(getWhereApplication(), getResources().getString(R.string.picture_save_success) + path);
        } else {
            ToastUtil.showFailure(getWhereApplication(), getResources().getString(R.string.picture_save_fail));
        }
    }
}
