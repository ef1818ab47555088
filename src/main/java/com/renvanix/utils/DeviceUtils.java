/*
 * Stateless static helpers around Android services and files. getImage only starts a pick. The
 * result arrives later in the calling activity's onActivityResult: request code 2 for the camera,
 * which writes to the given uri, or 1 for the gallery.
 */
package com.renvanix.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class DeviceUtils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null ConnectivityManager and having no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNetworkUnavailable(Context context) {
        return !isNetworkAvailable(context);
    }

    /**
     * 没有任何任务栈含有该activity时返回true
     */
    public static boolean isNotRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Checks up to 100 tasks, comparing the class name with each task's top and base activity.
        // If no task matches, the method returns true.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo task : tasks) {
            if (className.equals(task.topActivity.getClassName()) || className.equals(task.baseActivity.getClassName())) {
                return false;
            }
        }
        return true;
    }

    /**
     * 选择拍照（requestCode 2，照片写入uri）或从相册选图（requestCode 1）
     */
    public static void getImage(final Activity activity, final Uri uri) {
        new AlertDialog.Builder(activity).setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Item 0 is the camera; any other item opens the gallery.
                if (which == 0) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    activity.startActivityForResult(intent, 2);
                } else {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    activity.startActivityForResult(intent, 1);
                }
            }
        }).show();
    }

    /**
     * 把uri指向的图片缩到长边不超过1280并以JPEG 80%写回原文件
     */
    public static void conpressImage(Context context, Uri uri) {
        String path = uri.getPath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This first pass only fills in the dimensions and allocates no pixels.
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // The sample size doubles until the longer side fits. For a 4000x3000 photo: 4000/1 and
        // 4000/2 are over 1280, 4000/4 = 1000 is not, so inSampleSize is 4 and the decode is
        // 1000x750.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 1280) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // An unreadable or non-image file decodes to null and is left untouched. For such a file
        // the bounds pass gave -1, so the loop above never ran.
        if (bitmap == null) {
            return;
        }
        try {
            // The source file is overwritten in place, so the full-size original is gone after
            // this.
            OutputStream out = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        bitmap.recycle();
    }

    public static void copyFile(File source, File target) throws IOException {
        InputStream in = new FileInputStream(source);
        OutputStream out = new FileOutputStream(target);
        byte[] buffer = new byte[8192];
        int len;
        // Copies 8 KB at a time until read returns -1. FileOutputStream creates the target or
        // truncates an existing one.
        while ((len = in.read(buffer)) > 0) {
            out.write(buffer, 0, len);
        }
        in.close();
        out.close();
    }
}
