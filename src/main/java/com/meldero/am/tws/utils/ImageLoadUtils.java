/*
 * Loads images into views with Glide or Fresco and reports when animated images have played.
 * loadWeb plays an animated resource through a Fresco controller and runs a callback either at
 * once or after a fixed delay. loadOneTimeGif sets a GIF's loop count and sums its frame delays by
 * reflection into Glide's decoder. It then signals start and completion through GifListener. Timed
 * callbacks are posted on the target view, so they run on its UI thread.
 */
package com.meldero.am.tws.utils;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.widget.ImageView;

import com.meldero.am.tws.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

//加载图片相关
public class ImageLoadUtils {

    /**
     * asBitmap decodes the resource to a single bitmap, so an animated resource shows as one still
     * frame.
     */
    public static void loadImg(Context context,int res, ImageView imageView){
        Glide.with(context).asBitmap().load(res).into(imageView);
    }

    public static void loadWeb(SimpleDraweeView simpleDraweeView, int resId, int delayTime, Runnable callback){
        Uri uri = Uri.parse("res:///"+resId);
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setAutoPlayAnimations(true)
                .setControllerListener(new ControllerListener<ImageInfo>() {
                    @Override
                    public void onSubmit(String id, Object callerContext) {

                    }

                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                        // When delayTime is above zero, after that many ms the task runs callback
                        // for any non-splash resource and stops the animation. With delayTime 0
                        // neither happens, so a non-splash callback never runs and the animation
                        // keeps playing.
                        if (simpleDraweeView != null&&delayTime>0){
                            simpleDraweeView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (resId!= R.mipmap.splash_webp){
                                        if (callback!=null){
                                            callback.run();
                                        }
                                    }
                                    if (animatable!=null){
                                        animatable.stop();
                                    }
                                }
                            }, delayTime);//动画放完一遍的时间
                        }

                        // The splash resource runs callback as soon as its final image is set,
                        // without waiting for the delay.
                        if (resId==R.mipmap.splash_webp){
                            if (callback!=null){
                                callback.run();
                            }
                        }
                    }

                    @Override
                    public void onIntermediateImageSet(String id, ImageInfo imageInfo) {

                    }

                    @Override
                    public void onIntermediateImageFailed(String id, Throwable throwable) {

                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {

                    }

                    @Override
                    public void onRelease(String id) {

                    }
                })
                .build();
        simpleDraweeView.setController(controller);


    }

    /**
     * Loads a GIF resource without disk caching, sets it to loop circularTime times and schedules
     * gifPlayComplete for the end of one pass of its frames. gifPlayStart is called on success and
     * on failure, but a failed load never calls gifPlayComplete.
     */
    public static void loadOneTimeGif(Context context,int res, ImageView imageView,int circularTime,GifListener gifListener){
        RequestBuilder requestBuilder =  Glide.with(context).asGif().load(res).diskCacheStrategy(DiskCacheStrategy.NONE);
        requestBuilder.listener(new RequestListener<GifDrawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object o, Target<GifDrawable> target, boolean b) {
                if (gifListener!=null){
                    gifListener.gifPlayStart();
                }
                // Returning false lets Glide carry on with its own failure handling on the target.
                return false;
            }

            @Override
            public boolean onResourceReady(GifDrawable gifDrawable, Object o, Target<GifDrawable> target, DataSource dataSource, boolean b) {
                // Reflection walks GifDrawable.state, then GifState.frameLoader, then
                // GifFrameLoader.gifDecoder to reach the decoder and its getDelay(int). A failure
                // in these lookups jumps to the catch, skipping setLoopCount and reporting
                // completion at once.
                try{
                            Field stateField = GifDrawable.class.getDeclaredField("state");
                            stateField.setAccessible(true);
                            Class gifstateClass = Class.forName("com.bumptech.glide.load.resource.gif.GifDrawable$GifState");
                            Field gifFrameLoaderField = gifstateClass.getDeclaredField("frameLoader");
                            gifFrameLoaderField.setAccessible(true);
                            Class gifFrameLoaderClass = Class.forName("com.bumptech.glide.load.resource.gif.GifFrameLoader");
                            Field gifDecoderField = gifFrameLoaderClass.getDeclaredField("gifDecoder");
                            gifDecoderField.setAccessible(true);
                            Class gifDecoderClass = Class.forName("com.bumptech.glide.gifdecoder.GifDecoder");
                            Object gifDecoder = gifDecoderField.get(gifFrameLoaderField.get(stateField.get(gifDrawable)));
                            Method getDelayMethod = gifDecoderClass.getDeclaredMethod("getDelay", int.class);
                            getDelayMethod.setAccessible(true);
                            //设置播放次数，count=1为播放1次；count=2为播放2次，以此类推···
                            gifDrawable.setLoopCount(circularTime);
                            // Sums the per-frame delays in ms for a single pass, whatever
                            // circularTime is; for example, frames of 40, 40 and 120 give 200.
                            int delay = 0;
                            for (int i = 0; i < gifDrawable.getFrameCount(); i++) {
                                //计算每帧直接的间隔时间
                                delay += (int) getDelayMethod.invoke(gifDecoder, i);
                            }
                            if (gifListener!=null){
                                gifListener.gifPlayStart();
                            }
                            // Completion fires delay plus 100 ms after the image is ready, 300 ms
                            // in the example above; exceptions from the listener are swallowed.
                            imageView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (gifListener!=null){
                                            gifListener.gifPlayComplete();
                                        }
                                    }catch (Exception e){

                                    }


                                }
                            },delay+100);//动画放完一遍的时间
                }catch (Exception e){

                    try {
                        if (gifListener!=null){
                            gifListener.gifPlayComplete();
                        }
                    }catch (Exception exception){

                    }

                }

                // Returning false lets Glide set the drawable into imageView itself.
                return false;
            }
        }).into(imageView);
    }

    /**
     * Callbacks for loadOneTimeGif: gifPlayStart when the GIF is ready or fails, and
     * gifPlayComplete when the timed pass ends or the timing cannot be read.
     */
    public interface GifListener{
        public void gifPlayStart();
        public void gifPlayComplete();
    }
}
