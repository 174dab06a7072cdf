/*
 * Wraps Universal Image Loader with three display presets, built once in the private constructor
 * and shared through a lazily created singleton. Each display method passes a URL and a target
 * view to the library's global ImageLoader with one preset. The presets are small-photo
 * placeholders, the loading placeholder with exact scaling, or the loading placeholder alone. All
 * three cache both in memory and on disk. The global ImageLoader must be initialized with a
 * configuration before any display call, or the library throws.
 */
package com.drateria.locationmanager.util;

import android.widget.ImageView;

import com.drateria.locationmanager.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 *功能说明：图片设置帮助类<br>
 */
public class ImageLoaderHelper {

    private static ImageLoaderHelper instance;

    /**
     * smallPhotoOptions这个选项用于所有需要使用小图模式的状况 *
     */
    private DisplayImageOptions smallPhotoOptions;

    /**
     * Uses the same loading, empty-URL and failure image as loadingOptions, plus
     * ImageScaleType.EXACTLY, which decodes the bitmap scaled down to the target view size.
     */
    private DisplayImageOptions scaledLoadingOptions;

    private DisplayImageOptions loadingOptions;

    private ImageLoaderHelper() {

        super();
        // The same small placeholder drawable covers loading, an empty URL and a failed load.
        smallPhotoOptions =
                new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.defult_small_photo)
                        .showImageForEmptyUri(R.drawable.defult_small_photo)
                        .showImageOnFail(R.drawable.defult_small_photo).cacheInMemory(true)
                        .cacheOnDisk(true).build();

        scaledLoadingOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_imageloading)// 设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.drawable.img_imageloading)// 设置图片URL为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.img_imageloading)// 设置图片加载/解码过程中出错时候显示的图片
                .imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true)// 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
                .build()// 创建配置过的Option
                ;

        loadingOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_imageloading)// 设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.drawable.img_imageloading)// 设置图片URL为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.img_imageloading)// 设置图片加载/解码过程中出错时候显示的图片
                .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
                .build();// 创建配置过的Option

    }

    public static synchronized ImageLoaderHelper getInstance() {

        if (instance == null) {
            instance = new ImageLoaderHelper();
        }
        return instance;
    }

    /**
     * 功能说明：显示小图
     * @param url
     * @param imageView
     */
    public void displayImage(String url, ImageView imageView) {

        ImageLoader.getInstance().displayImage(url, imageView, smallPhotoOptions);
    }

    public void displayImageWithListener(String url, ImageView imageView,
                                         ImageLoadingListener lisenter) {
        // The listener gets the library's started, failed, complete and cancelled callbacks for
        // this one request.
        ImageLoader.getInstance().displayImage(url, imageView, scaledLoadingOptions, lisenter);
    }

    /**
     * 功能说明：显示图片，加载期间显示占位图
     * @param url
     * @param imageView
     */
    public void displayLoadingImage(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, loadingOptions);
    }
}
