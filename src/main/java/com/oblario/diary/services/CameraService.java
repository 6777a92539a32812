package com.oblario.diary.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Started by the lock dialogs on a wrong unlock while the intruder selfie is on. It takes one
 * photo with the front camera without showing it, saves the JPEG in files/intruder/ (the folder
 * IntruderSelfieActivity lists), raises KEY_HAS_INTRUDER_ALERT for the settings screen and stops.
 */
@SuppressWarnings("deprecation")
public class CameraService extends Service {

    private Camera camera;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (camera == null) {
            takePhoto();
        }
        return START_NOT_STICKY;
    }

    private void takePhoto() {
        try {
            int frontCamera = -1;
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    frontCamera = i;
                    break;
                }
            }
            if (frontCamera < 0) {
                stopSelf();
                return;
            }
            camera = Camera.open(frontCamera);
            // A preview must run before a picture can be taken; an off-screen texture keeps it
            // invisible.
            camera.setPreviewTexture(new SurfaceTexture(0));
            camera.startPreview();
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera taken) {
                    savePhoto(data);
                    releaseCamera();
                    stopSelf();
                }
            });
        } catch (Exception e) {
            Log.e("INTR_SELFIE", "camera failed", e);
            releaseCamera();
            stopSelf();
        }
    }

    private void savePhoto(byte[] data) {
        File folder = new File(getFilesDir() + File.separator + "intruder");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File photo = new File(folder, "IMG_" + timeStamp + ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(data);
            getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit()
                    .putBoolean("KEY_HAS_INTRUDER_ALERT", true).apply();
        } catch (IOException e) {
            Log.e("INTR_SELFIE", "photo not saved", e);
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            try {
                camera.stopPreview();
                camera.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            camera = null;
        }
    }

    @Override
    public void onDestroy() {
        releaseCamera();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
