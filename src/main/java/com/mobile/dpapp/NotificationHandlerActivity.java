package com.mobile.dpapp;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

/**
 * Opened from the picture notification through MainActivity: shows the picture and the status at
 * the INDEX extra of ImagesList.
 */
public class NotificationHandlerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_handler);

        int index = getIntent().getIntExtra("INDEX", 0);
        ImageView imageView = findViewById(R.id.imageViewNotification);
        TextView textView = findViewById(R.id.textViewNotification);

        Picasso.with(this).load(ImagesList.imagesArray[index]).placeholder(R.drawable.placeholder3)
                .error(R.drawable.failedtoload).into(imageView);
        textView.setText(ImagesList.status[index]);
    }
}
