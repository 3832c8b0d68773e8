package com.qihoo.lotterymate.widgets;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.qihoo.lotterymate.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The avatar and team logo crops save what lies inside the square frame.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClipImageViewTest {

    @Test
    public void clipTakesTheCentredSquareOfTheCoveringImage() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.horizontalPadding, "20px").build();
        ClipImageView view = new ClipImageView(RuntimeEnvironment.getApplication(), attrs);
        // 100x50: left half red, right half blue
        Bitmap image = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        for (int x = 50; x < 100; x++) {
            for (int y = 0; y < 50; y++) {
                image.setPixel(x, y, Color.BLUE);
            }
        }
        view.setImageBitmap(image);
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 300);

        // The 160px frame is covered by the image scaled 3.2 times (320x160), centred: the frame
        // shows image columns 25 to 75, red up to column 50 then blue.
        Bitmap clip = view.clipImage();
        assertEquals(160, clip.getWidth());
        assertEquals(160, clip.getHeight());
        assertEquals(Color.RED, clip.getPixel(70, 80));
        assertEquals(Color.BLUE, clip.getPixel(90, 80));
        assertEquals(64, view.clipAndScaleImage(64).getWidth());
    }
}
