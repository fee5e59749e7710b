package com.ralverel.tools;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

/**
 * Shows the image at the "url" extra full screen; a tap closes it.
 */
public class PhotoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        ImageView image = findViewById(R.id.image);
        Glide.with(this).load(getIntent().getStringExtra("url")).fitCenter().into(image);
        image.setOnClickListener(v -> finish());
    }
}
