/*
 * Shows the name-input screen by inflating its layout, with no further logic of its own.
 */
package com.dorvanex.easternqianyuan.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dorvanex.easternqianyuan.R;

public class InputNameActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_name);
    }
}
