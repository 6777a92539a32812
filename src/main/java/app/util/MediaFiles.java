/*
 * Static helpers for image and file handling. They decode bitmaps downsampled to a requested size
 * from a file path or a content Uri, and choose an app storage directory by API level. They also
 * copy a file into a public Pictures album and register it with the media scanner. Further helpers
 * build timestamped file names, locate backup files, and render a View's drawing cache to a PNG in
 * the backup directory.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.OnScanCompletedListener;
import android.net.Uri;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.tpc.diamond.lock.secret.diary.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MediaFiles {
    public MediaFiles() {
    }

    /**
     * Two passes: the first decodes only the bounds, the second decodes pixels with a power-of-two
     * sample size. Example: 4000×3000 with a 1000×750 request gives a sample size of 4 and a
     * 1000×750 bitmap.
     */
    public static Bitmap decodeSampledBitmapFromPath(String path, int reqWidth, int reqHeight) {
        Options options = new Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int height = options.outHeight;
        int width = options.outWidth;
        options.inPreferredConfig = Config.ARGB_8888;
        int inSampleSize = 1;
        int halfWidth;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            // Doubles the size while half the image at the current size still meets both limits.
            // Tracing the example, 1500/1 ≥ 750 and 2000/1 ≥ 1000 give 2; 750 ≥ 750 and 1000 ≥
            // 1000 give 4; 375 < 750 stops.
            for(halfWidth = width / 2; halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth; inSampleSize *= 2) {
                ;
            }
        }

        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        Log.v("DECODE_TEST", "path, " + path);
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            Log.v("DECODE_TEST", "nope");
        }

        return bitmap;
    }

    /**
     * Same search with strict comparisons, so it stops one step earlier on exact halves: 4000×3000
     * with a 1000×750 request returns 2 (750 > 750 fails), giving 2000×1500.
     */
    private static int calculateInSampleSize(Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        int halfHeight;
        int halfWidth;
        if (height > reqHeight || width > reqWidth) {
            halfHeight = height / 2;
            for(halfWidth = width / 2; halfHeight / inSampleSize > reqHeight && halfWidth / inSampleSize > reqWidth; inSampleSize *= 2) {
                ;
            }
        }

        return inSampleSize;
    }

    /**
     * Buffers the whole stream in memory in 1 KB chunks and closes the input on success. It
     * returns null on an IOException.
     */
    public static byte[] readBytes(InputStream input) {
        ByteArrayOutputStream output;
        byte[] result;
        try {
            output = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];

            for(int read = input.read(buffer); read != -1; read = input.read(buffer)) {
                output.write(buffer, 0, read);
            }

            output.flush();
            output.close();
            input.close();
            result = output.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }

    /**
     * The content is buffered into bytes so it can be decoded twice, once for bounds and once for
     * pixels, which a single stream read could not allow. The result is null if the bytes are not
     * a decodable image.
     */
    public static Bitmap decodeSampledBitmapFromUri(Context context, Uri uri, int reqWidth, int reqHeight) throws IOException {
        InputStream input = context.getContentResolver().openInputStream(uri);
        byte[] data = readBytes(input);
        // readBytes gives null on a read error and leaves the stream open on that path.
        if (data == null) {
            input.close();
            throw new IOException("Could not read " + uri);
        }
        Options options = new Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        input.close();
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    public static String getStoragePath(Context context) {
        // API 22 and up use internal files storage; older versions use the app's external files
        // directory, with a subdirectory named after the data directory path.
        return VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP_MR1 ? context.getFilesDir().getAbsolutePath() : context.getExternalFilesDir(Environment.getDataDirectory().getAbsolutePath()).getAbsolutePath();
    }

    public static boolean hasCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    /**
     * The target is Pictures/albumName/<source file name>; an existing file of that name is
     * overwritten. A toast with the save string appears once scanning completes.
     */
    public static void copyToPictures(final Context context, String sourcePath, String albumName) throws IOException {
        File sourceFile = new File(sourcePath);
        File targetFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + File.separator + albumName), getSubstringAfterLast(sourcePath, '/'));
        if (!targetFile.getParentFile().exists()) {
            targetFile.getParentFile().mkdirs();
        }

        if (!targetFile.exists()) {
            targetFile.createNewFile();
        }

        FileChannel outChannel = null;
        FileChannel inChannel = null;

        try {
            inChannel = (new FileInputStream(sourceFile)).getChannel();
            outChannel = (new FileOutputStream(targetFile)).getChannel();
            // Copies inChannel.size() bytes starting at position 0 of the target.
            outChannel.transferFrom(inChannel, 0L, inChannel.size());
        } finally {
            if (inChannel != null) {
                inChannel.close();
            }

            if (outChannel != null) {
                outChannel.close();
            }

            // The target is scanned even when the copy failed, before the error propagates.
            MediaScannerConnection.scanFile(context, new String[]{targetFile.toString()}, null, new OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                    // The scanner calls back on a binder thread, so the toast is shown on the main
                    // looper.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            Toast.makeText(context, context.getString(R.string.save), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        }
    }

    /**
     * Collects each file's name via the last path segment of its file Uri; a null array gives an
     * empty list.
     */
    public static ArrayList<String> getFileNames(File[] files) {
        ArrayList names = new ArrayList();
        if (files != null) {
            int count = files.length;

            for(int index = 0; index < count; ++index) {
                names.add(Uri.fromFile(files[index]).getLastPathSegment());
            }
        }

        return names;
    }

    /**
     * Example: "a/b/c.jpg" with '/' gives "c.jpg"; text without the separator is returned
     * unchanged. separator is unboxed, so it must not be null.
     */
    public static String getSubstringAfterLast(String text, Character separator) {
        char separatorChar = separator;
        int lastIndex = text.lastIndexOf(separatorChar);
        if (lastIndex >= 0) {
            text = text.substring(lastIndex + 1, text.length());
        }

        return text;
    }

    /**
     * Gives prefix_yyyyMMdd_HHmmss.pdf; two calls within the same second give the same name.
     */
    public static String buildPdfFileName(String prefix) {
        String timestamp = (new SimpleDateFormat("yyyyMMdd_HHmmss")).format(new Date());
        return prefix + "_" + timestamp + ".pdf";
    }

    public static String buildImageFileName() {
        return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
    }

    /**
     * Uses the same base directory choice as getStoragePath and creates the backup directory if
     * needed. The returned backup.json file itself is not created.
     */
    public static File getBackupJsonFile(Context context) {
        File backupDir;
        if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP_MR1) {
            backupDir = new File(context.getFilesDir(), "backup");
        } else {
            backupDir = new File(context.getExternalFilesDir(Environment.getDataDirectory().getAbsolutePath()).getAbsolutePath() + File.separator + "backup");
        }

        Log.v("INTERNAL_BACKUP", "dir: " + backupDir.getAbsolutePath());
        if (!backupDir.exists()) {
            backupDir.mkdirs();
        }

        return new File(backupDir, "backup.json");
    }

    /**
     * The file is not created here; names have one-second resolution, so two saves in the same
     * second target the same file.
     */
    public static File createBackupImageFile(Context context) {
        String dirPath = getStoragePath(context.getApplicationContext()) + File.separator + "backup" + File.separator;
        String fileName=buildImageFileName();
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        return new File(dirPath, fileName);
    }

    /**
     * Returns the PNG's absolute path, null when the view yields no drawing cache, or an empty
     * string when writing fails.
     */
    public static String saveViewAsImage(Context context, View view) {
        view.clearFocus();
        // Caching is forced on with a transparent background for the capture, and both earlier
        // settings are restored on every path.
        boolean willNotCacheDrawing = view.willNotCacheDrawing();
        view.setWillNotCacheDrawing(false);
        int backgroundColor = view.getDrawingCacheBackgroundColor();
        view.setDrawingCacheBackgroundColor(0);
        // A cache built with a non-zero background is discarded so it is rebuilt with the
        // transparent one.
        if (backgroundColor != 0) {
            view.destroyDrawingCache();
        }

        view.buildDrawingCache();
        Bitmap drawingCache = view.getDrawingCache();
        if (drawingCache == null) {
            view.setWillNotCacheDrawing(willNotCacheDrawing);
            view.setDrawingCacheBackgroundColor(backgroundColor);
            return null;
        } else {
            // Copied because the drawing cache is destroyed on the next line.
            Bitmap bitmap = Bitmap.createBitmap(drawingCache);
            view.destroyDrawingCache();
            view.setWillNotCacheDrawing(willNotCacheDrawing);
            view.setDrawingCacheBackgroundColor(backgroundColor);
            File file = createBackupImageFile(context);

            try (FileOutputStream output = new FileOutputStream(file)) {
                bitmap.compress(CompressFormat.PNG, 100, output);
                output.flush();
                output.close();
                // Registers the new file with the media scanner; the completion callback does
                // nothing.
                MediaScannerConnection.scanFile(context, new String[]{file.toString()}, null, new OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
                return file.getAbsolutePath();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return "";
        }
    }
}
