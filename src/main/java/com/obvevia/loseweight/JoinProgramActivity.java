package com.obvevia.loseweight;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Offers the program that the wizard picked, and leads to the paywall.
 */
public class JoinProgramActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_program);
    }

    public void btnJoin_Click(View view) {
        startActivity(new Intent(this, SubscribeActivity.class));
    }
}
