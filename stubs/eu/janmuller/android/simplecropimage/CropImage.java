package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the simple-crop-image library's crop screen: crops the centre of the image at the
 * "image-path" extra to the "aspectX":"aspectY" aspect, writes it back to that path (PNG or JPEG by
 * its extension) and returns RESULT_OK with "image-path"; shows no screen.
 */
public class CropImage extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra("image-path");
        // Only the path and aspect are read; other crop extras that the library honours, such as
        // outputX and outputY, are ignored.
        int aspectX = getIntent().getIntExtra("aspectX", 1);
        int aspectY = getIntent().getIntExtra("aspectY", 1);
        try (FileInputStream in = new FileInputStream(path)) {
            Bitmap image = BitmapFactory.decodeStream(in);
            if (image != null) {
                int width = image.getWidth();
                int height = image.getHeight();
                if ((long) width * aspectY > (long) height * aspectX) {
                    width = height * aspectX / aspectY;
                } else {
                    height = width * aspectY / aspectX;
                }
                Bitmap cropped = Bitmap.createBitmap(image, (image.getWidth() - width) / 2,
                        (image.getHeight() - height) / 2, width, height);
                try (FileOutputStream out = new FileOutputStream(path)) {
                    cropped.compress(path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
                            : Bitmap.CompressFormat.JPEG, 90, out);
                }
                setResult(RESULT_OK, new Intent().putExtra("image-path", path));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        finish();
    }
}
