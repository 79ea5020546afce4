/*
 * Wraps Glide image loading behind one shared instance. Each method ties its request to the
 * context of the target view, and the three methods differ only in the decode or scaling option
 * they apply.
 */
package cn.fenlanix.hw01.glide;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * 图片加载（Glide 3）
 */
public class GlideUtils {

    private static final GlideUtils INSTANCE = new GlideUtils();

    public static GlideUtils getInstance() {
        return INSTANCE;
    }

    public void loadImage(String url, ImageView view) {
        Glide.with(view.getContext()).load(url).into(view);
    }

    public void loadImageWithGif(String url, ImageView view) {
        // asGif makes Glide decode the url as an animated GIF.
        Glide.with(view.getContext()).load(url).asGif().into(view);
    }

    public void loadBnnaerImage(String url, ImageView view) {
        // centerCrop scales the image to fill the view and crops whatever overflows.
        Glide.with(view.getContext()).load(url).centerCrop().into(view);
    }
}
