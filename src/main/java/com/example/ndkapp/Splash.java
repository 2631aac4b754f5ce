/*
 * Shows a full-screen launch screen for three seconds, then starts MainActivity and closes itself.
 */
package com.example.ndkapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

public class Splash extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        // The wait runs on its own thread, so the UI thread stays free to draw the splash layout
        // during those three seconds.
        Thread myThread=new Thread(){//创建子线程
            @Override
            public void run() {
                try{
                    sleep(3000);//使程序休眠三秒
                    if (isFinishing()) return;//已退出启动页则不再启动
                    Intent it=new Intent(getApplicationContext(),MainActivity.class);//启动MainActivity
                    startActivity(it);
                    // Finishing after the start takes the splash off the back stack, so Back in
                    // MainActivity does not return here.
                    finish();//关闭当前活动
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        myThread.start();//启动线程
    }
}
