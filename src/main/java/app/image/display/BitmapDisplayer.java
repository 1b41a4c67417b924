package app.image.display;

import android.graphics.Bitmap;

import assist.LoadedFrom;

import imageaware.ImageAware;

public interface BitmapDisplayer {
    void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom);
}
