/*
 * Shows one image at a time from the list of URLs passed in the launching intent, starting at the
 * given position. Horizontal swipes move between images, and buttons like, save, share or set the
 * current image as wallpaper. onCreate reads the intent and preferences, wires the buttons, and
 * calls setImageInTouchImageView, which loads the current URL with Picasso and refreshes the like
 * icon; onTouchEvent shifts currentIndex and calls it again. Save, share and wallpaper each gate
 * on checkPermission, write the displayed bitmap into the public Downloads folder, then either
 * broadcast the file to the media scanner or hand a FileProvider URI to a chooser.
 */
package com.mobile.dpapp;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class SlideShowBigImageActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private ImageView touchImageView;
    private ImageView btnSave,btnShare,btnSet,btnLike;
    private ImageView imageView;
    private View currentItem;
    /**
     * Touch points from ACTION_DOWN (x1, y1) and ACTION_UP (x2, y2); only the horizontal pair
     * decides a swipe.
     */
    float x1,x2;
    float y1, y2;

    String []permissionsRequired;

    public LinearLayout imageControls;
    Animation animImageSlideInFromLeft,animImageSlideInFromRight;

    /**
     * currentIndex is the position in urlsImages on screen and may briefly be -1 or max after a
     * swipe, until setImageInTouchImageView wraps it; max is the list size, fixed in onCreate.
     */
    int currentIndex,max;

    SharedPreferences.Editor shfEditorObject;
    SharedPreferences shfObject;
    /**
     * URL at currentIndex, refreshed on every image change and used as the key in the liked-images
     * string.
     */
    String currentSelectedImage;
    ArrayList<String> urlsImages;
    public LinearLayout layoutBigImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_image);

        // Allow file:// URIs to be passed to other apps without a crash
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            try{
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        shfObject=getSharedPreferences("SHARED_PREFRENCE_DP", MODE_PRIVATE);
        shfEditorObject=shfObject.edit();

        touchImageView=findViewById(R.id.touchImageViewBig);
        btnSet=findViewById(R.id.btnSetAsBackgroundBig);
        btnSave=findViewById(R.id.btnSaveBig);
        btnShare=findViewById(R.id.btnShareBig);
        btnLike=findViewById(R.id.btnLikeBig);

        imageControls=findViewById(R.id.imageControlsBig);

        layoutBigImage=findViewById(R.id.layoutBigImage);

        animImageSlideInFromRight = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.image_slide_in_from__right);
        animImageSlideInFromLeft = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.image_slide_in_from__left);

        // The "urls" extra must be present: a null list makes the size call two lines below throw.
        urlsImages=getIntent().getStringArrayListExtra("urls");

        currentIndex=getIntent().getIntExtra("position",0);

        max=urlsImages.size();

        setTitle(getIntent().getStringExtra("TITLE_NAME"));

        // Shows the first image before any button is wired, so the like icon already matches the
        // stored state.
        setImageInTouchImageView();
        // Shared by both permission prompts, which always use request code 1.
        permissionsRequired = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

        btnLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Re-reads the URL at click time so the toggle acts on the image now on screen.
                currentSelectedImage=urlsImages.get(currentIndex);

                if(currentSelectedImage!=null){
                    likeOrUnlike();
                }
            }
        });

        btnSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stores the view in the imageView field; saveImage reads that field rather than
                // taking a parameter, so this assignment must come first.
                imageView=getCurrentImage();

                if(imageView!=null){
                    setMyWallpaper(imageView);
                }
            }
        });

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                imageView=getCurrentImage();

                if(imageView!=null){
                    shareImage(imageView);
                }
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                imageView=getCurrentImage();
                if(imageView!=null){
                    saveImage();
                }
            }
        });

    }

    private ImageView getCurrentImage(){
        return touchImageView;
    }

    void setImageInTouchImageView(){

        // Wrap around at both ends of the list
        if (currentIndex==max){
            // With 5 URLs, a left swipe from index 4 gives 5, which becomes 0; a right swipe from
            // 0 gives -1, which becomes 4.
            currentIndex=0;
        }if (currentIndex==-1){
            currentIndex=max-1;
        }

        currentSelectedImage=urlsImages.get(currentIndex);

        // The placeholder shows while loading and the error drawable on failure; the controls
        // appear only after a successful load and are hidden on error.
        Picasso.with(this).load(currentSelectedImage).placeholder(R.drawable.placeholder3)
                .error(R.drawable.failedtoload).into(touchImageView, new Callback() {
            @Override
            public void onSuccess() {
                touchImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageControls.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError() {
                imageControls.setVisibility(View.GONE);
            }
        });

        // Containment test on the raw stored string: any stored entry that contains this URL as a
        // substring counts as liked.
        if(shfObject.getString("LIKED_IMAGES","").contains(currentSelectedImage)){
            btnLike.setImageResource(R.drawable.ic_favorite_yes24_2);
        }else {
            btnLike.setImageResource(R.drawable.ic_favorite_no_24_2);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A move of more than 30 px counts as a swipe; smaller moves change nothing. With x1=100
        // and x2=180, 80 > 30, so the previous image slides in from the left.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                x1 = event.getX();
                y1 = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                x2 = event.getX();
                y2 = event.getY();
                if (x2 - x1 > 30) {
                    currentIndex--;
                    setImageInTouchImageView();
                    touchImageView.startAnimation(animImageSlideInFromLeft);
                }
                if (x1 - x2 > 30) {
                    currentIndex++;
                    setImageInTouchImageView();
                    touchImageView.startAnimation(animImageSlideInFromRight);

                }
                break;
        }
        // Returns false, so the event is not reported as consumed.
        return false;
    }

    void likeOrUnlike(){

        // Likes are one string of "$"-terminated URLs, newest first: liking u2 when "u1$" is
        // stored gives "u2$u1$", and unliking u1 removes every occurrence of "u1$".
        String temp=shfObject.getString("LIKED_IMAGES","");
        if(temp.contains(currentSelectedImage)){

            String str=temp.replace(currentSelectedImage+"$","");
            shfEditorObject.putString("LIKED_IMAGES",str);
            // commit writes synchronously, so the next read from the preferences already sees the
            // change.
            shfEditorObject.commit();
            showSnackBarWithMessage("Unliked.");
            btnLike.setImageResource(R.drawable.ic_favorite_no_24_2);

        }else {
            String str=currentSelectedImage+"$"+temp;
            shfEditorObject.putString("LIKED_IMAGES",str);
            shfEditorObject.commit();
            showSnackBarWithMessage("Liked");
            btnLike.setImageResource(R.drawable.ic_favorite_yes24_2);
        }
    }

    public void shareImage(ImageView imgShare)
    {

        if(checkPermission()) {
            // The cast assumes the view holds a BitmapDrawable, which holds after Picasso has
            // loaded a bitmap into it.
            BitmapDrawable bitmapDrawable = (BitmapDrawable) imgShare.getDrawable();
            Bitmap bm = bitmapDrawable.getBitmap();
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("image/jpeg");

            // The millisecond timestamp keeps successive shares from overwriting one another.
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "share_image_" + System.currentTimeMillis() + ".png");

            file.getParentFile().mkdirs();
            try {
                FileOutputStream fOut = new FileOutputStream(file);
                // The bitmap is written as JPEG at quality 60.
                bm.compress(Bitmap.CompressFormat.JPEG, 60, fOut);

                fOut.close();

            } catch (Exception e) {
                showSnackBarWithMessage("Picture could not be saved.");
                // On a write failure, no chooser opens.
                return;
            }
            // getUriForFile needs a provider registered under this authority whose paths cover
            // this file, otherwise it throws.
            i.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file));

            startActivity(Intent.createChooser(i, "Share Image"));
        }else {

            // The share is not retried after a grant; the user has to tap again.
            requestForPermissions();
        }
    }

    public void saveImage() {

        if(checkPermission()) {
            // Uses the imageView field set by the save button's listener.
            BitmapDrawable bitmapDrawable = (BitmapDrawable) imageView.getDrawable();
            Bitmap bm = bitmapDrawable.getBitmap();
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "save_image_" + System.currentTimeMillis() + ".png");

            file.getParentFile().mkdirs();
            try {
                FileOutputStream fOut = new FileOutputStream(file);
                bm.compress(Bitmap.CompressFormat.JPEG, 60, fOut);

                fOut.close();
                showSnackBarWithMessage("Picture saved in Phone.");

                // Asks the media scanner to index the new file so gallery apps list it.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(file));

                getApplicationContext().sendBroadcast(intent);
            } catch (Exception e) {
                showSnackBarWithMessage("Picture could not be saved.");
            }
        }else {
            requestForPermissions();
        }

    }

    public void setMyWallpaper(ImageView imageView) {

        if(checkPermission()) {
            setWallpaper(imageView);
        }else {

            // As with sharing, nothing re-runs this action once permission is granted.
            requestForPermissions();
        }
    }

    public void setWallpaper(ImageView imageView){

        BitmapDrawable bitmapDrawable = (BitmapDrawable) imageView.getDrawable();
        Bitmap bm = bitmapDrawable.getBitmap();
        // ACTION_ATTACH_DATA offers the image to apps that can use it, such as wallpaper or
        // contact photo pickers.
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);


        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "share_image_" + System.currentTimeMillis() + ".png");

        file.getParentFile().mkdirs();
        try {
            FileOutputStream fOut = new FileOutputStream(file);
            bm.compress(Bitmap.CompressFormat.JPEG, 60, fOut);

            fOut.close();

        } catch (Exception e) {
            showSnackBarWithMessage("Picture could not be saved.");
            return;
        }
        // The same FileProvider authority rule as in shareImage applies.
        intent.setDataAndType(FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file), "image/jpg");
        intent.putExtra("mimeType", "image/jpg");

        startActivity(Intent.createChooser(intent, "Set As..."));
    }


    public boolean checkPermission(){


        // From API 29 on, this returns true without checking; below that it reports whether the
        // runtime permission is granted.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            return true;
        }
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED){

            return true;
        }else {
            return false;
        }
    }

    void requestForPermissions(){

        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle("Need Permission");
        builder.setMessage("This app needs Storage permission: to Save and Share pictures.\nIf you do not give this permission, you can not share and save the image.\n\nPlease click on allow to give permissions.");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Request code 1 is the value onRequestPermissionsResult matches.
                ActivityCompat.requestPermissions(SlideShowBigImageActivity.this,permissionsRequired,1);
            }
        });
        builder.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        if(requestCode==1){
            // An empty grantResults, as when the request is interrupted, is handled as a denial.
            if(!(grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED)){

                AlertDialog.Builder builder=new AlertDialog.Builder(this);
                builder.setTitle("You denied the required Permission");
                builder.setMessage("This app needs Storage permission: to Save and Share pictures.\nIf you do not give this permission, you can not share and save the image.\n\nPlease click on allow to give permissions.");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // OK asks again with the same request code, so repeated denials bring this
                        // dialog back until Cancel.
                        ActivityCompat.requestPermissions(SlideShowBigImageActivity.this,permissionsRequired,1);
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
            }
        }
    }

    void showSnackBarWithMessage(String message){

        // Anchored to imageControls and shown for 700 ms, unless OK dismisses it sooner.
        final Snackbar snack=Snackbar.make(imageControls,message, 700);
        View view = snack.getView();
        view.setBackgroundColor(ContextCompat.getColor(this,R.color.colorPrimaryDark));
        snack.setAction("OK", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                snack.dismiss();
            }
        });
        snack.show();
    }
}
