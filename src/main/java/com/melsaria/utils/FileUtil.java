/*
 * Helpers for writing bitmaps to JPEG files and managing files and folders. getTempFile builds a
 * path under external storage when it is mounted, otherwise under the app's files folder, and
 * creates its parent folders; saveTempBitmap writes into that path. The create and delete helpers
 * throw RuntimeException when the file system refuses, while copyfile and saveTempBitmap print the
 * exception instead.
 */
package com.melsaria.utils;

import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import com.melsaria.nanfang.MyApplication;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {
    // 将bitmap写入文件系统，并返回图片索引地址
    public static String saveTempBitmap(Bitmap bm) {
        // Passing null makes getTempFile name the file after the current time in milliseconds.
        return saveTempBitmap(null, bm);
    }
    public static void copyfile(File from, File to, Boolean rewrite ) { //拷贝文件
        // Each check returns silently without copying: source missing, not a regular file, or
        // unreadable.
        if(!from.exists()){
           return;
         }
         if(!from.isFile()){
           return;
         }
         if(!from.canRead()){
           return;
         }
         if(!to.getParentFile().exists()){
           to.getParentFile().mkdirs();
         }
         // With rewrite false an existing target is kept untouched; with true it is deleted first
         // and then written anew.
         if(to.exists() && !rewrite){
           return;
         }
         if(to.exists() && rewrite){
          to.delete();
         }
        try {
            java.io.FileInputStream fosfrom = new java.io.FileInputStream(from);
            java.io.FileOutputStream  fosto = new FileOutputStream(to);
            try {
                byte bt[] = new byte[1024];
                int c;
                // Copies in 1024-byte chunks until read returns -1 at end of stream; both streams
                // are closed in finally even if a write fails.
                while ((c = fosfrom.read(bt)) > 0) {
                    fosto.write(bt, 0, c);
                }
            } finally {
                fosfrom.close();
                fosto.close();
            }
        } catch (Exception ex) {
         ex.printStackTrace();
        }
    }


	// 将bitmap写入文件系统，并返回图片索引地址
	public static String saveTempBitmap(String fileName, Bitmap bm) {
        File myFile = getTempFile("image", fileName);
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(myFile));
            try {
                // Compresses as JPEG at quality 80; any failure returns null instead of a path.
                bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                bos.flush();
            } finally {
                bos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return myFile.getAbsolutePath();
    }
	
	public static File getTempFile(String type, String fileName) {
        StringBuilder sb;
        // Example: type "image" and fileName "a.jpg" give <external root>/melsaria/image/a.jpg
        // when storage is mounted, else <files dir>/pic/image/a.jpg.
        if (hasSDCardMounted()) {
            String cardpath = printSDCardRoot();
            sb = new StringBuilder(cardpath).append("/melsaria/"+type+"/");
        } else {

            String cachepath = MyApplication.context.getFilesDir().getAbsolutePath();
            sb = new StringBuilder(cachepath).append("/pic/"+type+"/");
        }
        // A null name becomes the current millisecond count plus ".jpg".
        if (fileName == null) {
            long name = System.currentTimeMillis();
            fileName = sb.append(name).append(".jpg").toString();
        } else {
            fileName = sb.append(fileName).toString();
        }
        File picFile = new File(fileName);
        if (picFile != null) {
            makesureParentExist(picFile);
        }
        return picFile;
    }
 
	// 判断是否已经安装sdcard
	public static boolean hasSDCardMounted() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}
	
	public static String printSDCardRoot() {
		String cardpath = Environment.getExternalStorageDirectory().getAbsolutePath();
		return cardpath;
	}
	
    public static boolean doesExisted(String path) {
        // An empty or null path counts as not existing; otherwise the File overload decides.
        boolean exists = TextUtils.isEmpty(path);
        if (exists)
            exists = false;
        else
            exists = doesExisted(new File(path));
        return exists;
    }

    public static boolean doesExisted(File file) {
        boolean exists = true;
        if (file != null)
            exists = file.exists();
        else
            exists = false;
        return exists;
    }
 
    public static void makesureParentExist(File file) {
        File parent = file.getParentFile();
        if (null == parent)
            return;
        // Missing parent folders are created in one go by mkdirs; a file with no parent is left
        // alone.
        boolean exists = parent.exists();
        if (exists)
            return;
        mkdirs(parent);
    }
 
    public static void mkdirs(File dir) {
        boolean exists = dir.exists();
        if (exists)
            return;
        if (dir.mkdirs());
    }
 
    public static void makesureFileExist(File file) {
        // An existing file is left as is; only an absent one is created, parent folders first.
        boolean exists = file.exists();
        if (exists)
            return;
        makesureParentExist(file);
        createNewFile(file);
    }
 
    public static void makesureFileExist(String path) {
        File file = new File(path);
        makesureFileExist(file);
    }
 
    public static void createNewFile(File file) {
        // Unlike the private helper, failure to create throws RuntimeException carrying the
        // absolute path.
        boolean created = __createNewFile(file);
        if (!created) {
            String str = file.getAbsolutePath();
            throw new RuntimeException(str + " doesn't be created!");
        }
    }
 
    // 已存在的文件先删除再重新创建
    private static boolean __createNewFile(File file) {
        boolean created = false;
        // An existing file is deleted first, so a new empty file replaces it; an IOException is
        // reported as false.
        makesureParentExist(file);
        boolean exists = file.exists();
        if (exists) {
            delete(file);
        }
        try {
            created = file.createNewFile();
        } catch (IOException e) {
        }
        return created;
    }
 
    // 删除文件
 
    public static void delete(File file) {
        // A null or missing file is a no-op; a failed delete throws RuntimeException naming the
        // path.
        if (null == file)
            return;
        boolean exists = file.exists();
        if (!exists)
            return;
        boolean deleted = file.delete();
        if (deleted)
            ;
        else {
            String str = file.getAbsolutePath();
            throw new RuntimeException(str + " doesn't be deleted!");
        }
        return;
    }
 
    public static void delete(String fileName) {
        // Empty or null names are ignored.
        if (!TextUtils.isEmpty(fileName)) {
            delete(new File(fileName));
        }
    }
}
