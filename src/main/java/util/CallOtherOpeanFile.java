/*
 * Lets another app show a local file by sending it a content Uri plus a MIME type derived from the
 * file's extension.
 */
package util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * 用其他应用打开本地文件（doc、pdf、xls、ppt 等）：按扩展名得到 MIME 类型，经 FileProvider 的 content Uri 发 ACTION_VIEW。
 */
public class CallOtherOpeanFile {

    public void openFile(Context context, File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // No dot, or a name ending in a dot, gives an empty extension; "Report.PDF" yields "pdf",
        // as MimeTypeMap matches lowercase extensions.
        String extension = dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (type == null) {
            type = "*/*";
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed when context is not an Activity, since starting an activity from another context
        // without a new task fails.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // getUriForFile throws IllegalArgumentException if the file lies outside the paths
        // configured for this authority.
        intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file), type);
        // Throws ActivityNotFoundException when no app handles the type; this method does not
        // catch it.
        context.startActivity(intent);
    }
}
