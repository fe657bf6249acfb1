/*
 * Loads an image from a URL into an ImageView with a Volley ImageRequest added to the queue from
 * HttpTask.queue. maxWidth and maxHeight of 0 make Volley decode without downscaling.
 */
package image;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;

import app.net.http.HttpTask;

public class ImageLoader {

    /**
     * 加载网络图片; 复用的ImageView只显示最后一次请求的图片
     */
    public static void load(Context context, final ImageView imageView, final String url) {
        imageView.setTag(url);
        // Clearing first keeps a recycled view from showing its previous image while loading.
        // Errors leave it empty, because the error listener does nothing.
        imageView.setImageDrawable(null);
        ImageRequest request = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                if (url.equals(imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        HttpTask.queue(context).add(request);
    }
}
