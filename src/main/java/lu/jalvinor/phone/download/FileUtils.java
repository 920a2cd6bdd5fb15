/*
 * Keeps an app cache folder named ".YunLu" under external storage. getPath makes sure a root
 * folder and a named subfolder exist, creating them with mkdirs, and returns the subfolder path.
 * clearCache removes the whole tree under the root through the recursive deleteFile. getTotalSpace
 * adds the byte sizes of that tree to the size of the image loader's disk cache folder, both
 * computed by getDirSize. Wherever an immediate delete fails, removal is put off until the JVM
 * exits with deleteOnExit.
 */
package lu.jalvinor.phone.download;

import android.os.Environment;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class FileUtils {
    /**
     * Static fields are set once, when the class loads.
     */
    public static File rootPath    = new File( Environment.getExternalStorageDirectory(), ".YunLu" );
    public static ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * 获取缓存路径
     */
    public static String getPath(String cacheName) {
        File rootfile = new File( rootPath.getPath() );
        // deleteOnExit only marks a plain file at this path for removal at JVM exit; it does not
        // delete it now.
        if( rootfile.exists() && !rootfile.isDirectory() ) {
            rootfile.deleteOnExit();
        }
        if( !rootfile.exists() ) {
            rootfile.mkdirs();
        }

        File file = new File( rootfile, cacheName );
        if( file.exists() && !file.isDirectory() ) {
            file.deleteOnExit();
        }
        if( !file.exists() ) {
            file.mkdirs();
        }

        return file.getPath();
    }

    /**
     *获取缓存路径
     */
    public static String getPath(String rootPath, String cacheName) {
        // Behaves like the one-argument form, but under a root the caller chooses instead of
        // rootPath.
        File rootfile = new File(rootPath);
        if( rootfile.exists() && !rootfile.isDirectory() ) {
            rootfile.deleteOnExit();
        }
        if( !rootfile.exists() ) {
            rootfile.mkdirs();
        }

        File file = new File( rootfile, cacheName );
        if( file.exists() && !file.isDirectory() ) {
            file.deleteOnExit();
        }
        if( !file.exists() ) {
            file.mkdirs();
        }

        return file.getPath();
    }

    /**
     * 清除所有缓存和照片
     */
    public static void clearCache() {
        File rootfile = new File(rootPath.getPath());
        deleteFile(rootfile);
        // deleteFile empties the root but does not remove the root itself, so it is deleted here.
        if(!rootfile.delete()) {
            rootfile.deleteOnExit();
        }
    }

    /**
     * 计算总占用空间
     */
    public static long getTotalSpace() {
        File rootfile = new File(rootPath.getPath());
        // The image loader's disk cache is counted too, since it may sit outside rootPath.
        File cacheDir = imageLoader.getDiskCache().getDirectory();

        long size = getDirSize(rootfile) + getDirSize(cacheDir);
        return size;
    }

    public static void deleteFile(File file) {
        if(file.exists()) {
            if(file.isDirectory()) {
                File[] files = file.listFiles();
                for(File f : files) {
                    // File.delete cannot remove a non-empty directory, so each subdirectory is
                    // emptied before the entry itself is deleted.
                    if(f.isDirectory()) {
                        deleteFile(f);
                    }
                    if(!f.delete()){
                        f.deleteOnExit();
                    }
                }
            } else {
                if(!file.delete()) {
                    file.deleteOnExit();
                }
            }
        }
    }

    /**
     * A missing path counts 0 and a file counts its length, so a folder holding files of 100 and
     * 50 bytes plus an empty subfolder gives 150.
     */
    private static long getDirSize(File f) {
        long size = 0;
        if(f.exists()) {
            if(f.isDirectory()) {
                File[] files = f.listFiles();
                for(File file : files) {
                    size = size + getDirSize(file);
                }
            } else {
                size = f.length();
            }
        }

        return size;
    }
}
