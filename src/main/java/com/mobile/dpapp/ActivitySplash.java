/*
 * Shows the splash layout, then after 1.5 seconds opens MainActivity and leaves this screen
 * beneath it. The static flag is set at that handoff, so coming back here shows a
 * press-Back-to-exit hint once before onResume clears the flag.
 */
package com.mobile.dpapp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class ActivitySplash extends AppCompatActivity {

    Handler handler;
    static boolean ifResumed=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        handler=new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intentMainActivity=new Intent(ActivitySplash.this,MainActivity.class);
                ifResumed=true;
                startActivity(intentMainActivity);
            }
        },1500L);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(ifResumed){
            Toast.makeText(this, "Press Back key to Exit", Toast.LENGTH_SHORT).show();
        }
        ifResumed=false;
    }

    @Override
    protected void onDestroy() {
        // Drops the delayed start, so MainActivity is not opened after this screen is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


}
