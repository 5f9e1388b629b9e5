// Stand-in for the system's surface under Robolectric (not the app's code): Robolectric's
// SurfaceView holder gives no canvas, so this shadow's holder draws into a bitmap the size of the
// last surfaceChanged. The runner calls the surface callbacks as the system would.
package com.rensario.android.candylib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class ShadowBitmapSurfaceView extends ShadowSurfaceView {
    private final BitmapHolder holder = new BitmapHolder();

    @Override
    @Implementation
    protected SurfaceHolder getHolder() {
        return holder;
    }

    @Override
    public BitmapHolder getFakeSurfaceHolder() {
        return holder;
    }

    public static class BitmapHolder extends FakeSurfaceHolder {
        public Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

        @Override
        public void emitSurfaceChanged(int format, int width, int height) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            super.emitSurfaceChanged(format, width, height);
        }

        @Override
        public Canvas lockCanvas() {
            return new Canvas(bitmap);
        }
    }
}
