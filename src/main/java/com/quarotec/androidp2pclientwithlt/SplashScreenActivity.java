package com.quarotec.androidp2pclientwithlt;

import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher. It shows the logo while it opens LoginActivity with ARG_FROM naming this class,
 * which makes LoginActivity run the stored auto-login, and finishes.
 */
public class SplashScreenActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra(LoginActivity.ARG_FROM, SplashScreenActivity.class.getName());
        startActivity(intent);
        finish();
    }
}
