package com.obmelia.musicapp;

import android.os.Bundle;

public class GeneralActivity extends ConfigMzgs {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, SearchFragment.newInstance("", ""))
                    .commit();
        }
    }
}
