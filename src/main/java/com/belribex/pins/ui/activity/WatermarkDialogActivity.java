package com.belribex.pins.ui.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belribex.pins.BaseActivity;
import com.bumptech.glide.Glide;
import com.cameras.pintucam.R;

/**
 * Edits a watermark's or a poster's text. Extras in: type (0 text, 1 text + background colour, 2 image + text),
 * text, image (path), bg (colour), is_circle, max_length. Result (RESULT_OK): text, image, bg.
 */
public class WatermarkDialogActivity extends BaseActivity {

    private static final int REQUEST_IMAGE = 1;
    /**
     * Opaque ARGB colours. A bg of 0 means none was chosen, and none of these is 0.
     */
    private static final int[] BG_COLORS = {0xFFFF5680, 0xFF4A89FF, 0xFF8A6CFF, 0xFF000000};

    private int type;
    private String image;
    private int bg;
    private boolean isCircle;
    private EditText textEdit;
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.watermark_dialog_activity);
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        textEdit = (EditText) findViewById(R.id.watermark_dialog_text);
        imageView = (ImageView) findViewById(R.id.watermark_dialog_image);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_IMAGE);
            }
        });
        findViewById(R.id.watermark_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // image is null when none was passed in and none was picked. bg is 0 when no
                // swatch was tapped and none was passed in.
                Intent data = new Intent();
                data.putExtra("text", textEdit.getText().toString());
                data.putExtra("image", image);
                data.putExtra("bg", bg);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        Bundle extras = getIntent().getExtras();
        // getExtras() is null for an intent with no extras, so callers must always pass some. A
        // missing int reads as 0: type 0 and bg 0.
        type = extras.getInt("type");
        image = extras.getString("image");
        bg = extras.getInt("bg");
        isCircle = extras.getBoolean("is_circle");
        textEdit.setText(extras.getString("text"));
        int maxLength = extras.getInt("max_length");
        // A max_length that is 0 or missing leaves the text unlimited.
        if (maxLength > 0) {
            textEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        if (type == 2) {
            showImage();
        } else {
            // The image click listener stays registered but cannot be reached while the view is
            // GONE.
            imageView.setVisibility(View.GONE);
        }
        LinearLayout colors = (LinearLayout) findViewById(R.id.watermark_dialog_colors);
        if (type == 1) {
            for (final int color : BG_COLORS) {
                View swatch = new View(this);
                swatch.setBackgroundColor(color);
                swatch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only bg travels back in the result. The background colour is set for the
                        // preview.
                        bg = color;
                        textEdit.setBackgroundColor(color);
                    }
                });
                // Width 0 with weight 1 splits the row evenly among the swatches.
                colors.addView(swatch, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            }
            // A 0 bg keeps the edit's own background.
            if (bg != 0) {
                textEdit.setBackgroundColor(bg);
            }
        } else {
            colors.setVisibility(View.GONE);
        }
    }

    /**
     * With no image yet, the placeholder shape follows is_circle.
     */
    private void showImage() {
        if (image == null) {
            imageView.setImageResource(isCircle ? R.drawable.fo : R.drawable.fq);
        } else {
            Glide.with(this).load(image).centerCrop().into(imageView);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK && data != null) {
            Uri uri = data.getData();
            // This turns the picked content Uri into a file path. With a null cursor or an empty
            // row, the previous image is kept and shown again.
            Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    image = cursor.getString(0);
                }
                cursor.close();
            }
            showImage();
        }
    }
}
