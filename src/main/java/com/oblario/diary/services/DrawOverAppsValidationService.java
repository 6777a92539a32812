package com.oblario.diary.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.oblario.diary.activities.IntruderSelfieActivity;

import diary.overlay.DrawOverPermissionHelper;

/**
 * Started by IntruderSelfieActivity just before it opens the overlay settings screen. It checks
 * the "draw over other apps" permission every half second; once the user has granted it, it
 * brings IntruderSelfieActivity back with RETURN_FROM_DRAW_PERMISSION=true and stops.
 */
public class DrawOverAppsValidationService extends Service {

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable checkPermission = new Runnable() {
        @Override
        public void run() {
            if (DrawOverPermissionHelper.canDrawOverlays(DrawOverAppsValidationService.this)) {
                Intent intent = new Intent(DrawOverAppsValidationService.this, IntruderSelfieActivity.class);
                intent.putExtra("RETURN_FROM_DRAW_PERMISSION", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                stopSelf();
            } else {
                handler.postDelayed(this, 500);
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handler.removeCallbacks(checkPermission);
        handler.postDelayed(checkPermission, 500);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(checkPermission);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
