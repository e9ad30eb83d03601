/*
 * Adds a floating view to the window manager when the service is created and removes it when the
 * service is destroyed. A tap opens ArrivedActivityShare and stops the service, which in turn
 * removes the view.
 */
package com.welvevia.utility;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.welvevia.R;
import com.welvevia.driver.ArrivedActivityShare;

/**
 * The bubble shown over the navigation app; a tap brings the trip screen back.
 */
public class FloatingViewService extends Service {

    private WindowManager mWindowManager;
    private View mFloatingView;

    @Override
    public void onCreate() {
        super.onCreate();
        mFloatingView = LayoutInflater.from(this).inflate(R.layout.floating_view, null);
        // From API 26, overlays must use TYPE_APPLICATION_OVERLAY and older versions TYPE_PHONE;
        // FLAG_NOT_FOCUSABLE lets key input go to the app underneath.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        // With top-start gravity, x and y count from the top-left corner, so the bubble sits 100
        // px down at the left edge.
        params.y = 100;
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        mWindowManager.addView(mFloatingView, params);
        mFloatingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FloatingViewService.this, ArrivedActivityShare.class);
                // NEW_TASK is required when a Service starts an activity; REORDER_TO_FRONT brings
                // an existing instance forward instead of stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                stopSelf();
            }
        });
    }

    @Override
    public void onDestroy() {
        mWindowManager.removeView(mFloatingView);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
