/*
 * Stores the application Context in a static field, which Keeper reads at construction and later
 * compares to spot a recreated app, and initialises the image loader with default settings.
 */
package lu.jalvinor.lib.base;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用入口：保存全局 Context 供各 Keeper 读写本地数据，并初始化图片加载。
 */
public class BaseApplication extends Application {

    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
