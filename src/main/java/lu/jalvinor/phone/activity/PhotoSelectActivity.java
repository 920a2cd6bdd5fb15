/*
 * Lets the user pick an image through ACTION_GET_CONTENT, copies the chosen content into the app
 * cache directory, and returns that file's absolute path. Any other button just finishes.
 */
package lu.jalvinor.phone.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import lu.jalvinor.phone.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks a photo from the gallery and answers RESULT_OK with extra "uri", the path of a local copy
 * of it. 取消 or no choice answers RESULT_CANCELED.
 */
public class PhotoSelectActivity extends Activity {

    private static final int CODE_ALBUM = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_select);
    }

    public void onClick(View v) {
        if (v.getId() == R.id.photo_album_btn) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, CODE_ALBUM);
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All four checks must hold. A cancelled pick, or a result without a URI, skips the copy,
        // and the default result stays RESULT_CANCELED.
        if (requestCode == CODE_ALBUM && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                // A timestamped name keeps earlier copies from being overwritten. The .jpg suffix
                // is used whatever type was picked.
                File file = new File(getCacheDir(), "card_" + System.currentTimeMillis() + ".jpg");
                InputStream in = getContentResolver().openInputStream(data.getData());
                OutputStream out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                in.close();
                out.close();
                // The result is set only after the whole copy. An exception while opening, reading
                // or writing leaves RESULT_CANCELED.
                setResult(RESULT_OK, new Intent().putExtra("uri", file.getAbsolutePath()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        finish();
    }
}
