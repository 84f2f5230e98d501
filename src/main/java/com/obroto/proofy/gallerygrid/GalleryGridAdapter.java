/*
 * Provides the photo cards of a staggered RecyclerView grid, each sized from the photo's aspect
 * ratio plus an action strip and showing a status icon, date and time. Thumbnails load off the UI
 * thread: from a JPEG in ProofyCache if present, otherwise decoded at reduced size from ProofyData
 * and written back to the cache. A finished load is applied only while its holder still shows that
 * position near the visible range. The delete button removes a photo from the phone, or first from
 * the server by POST when it is verified or uploaded and a network is up. Binds, async loads,
 * clearData and deletes all change the shared datas list and its image and imageLoading fields,
 * and the activity must be a GalleryGridActivity.
 */
package com.obroto.proofy.gallerygrid;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obroto.proofy.R;
import com.obroto.proofy.application.ProofyApp;
import com.obroto.proofy.storage.ImageData;
import com.obroto.proofy.utils.Boast;
import com.obroto.proofy.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class GalleryGridAdapter extends RecyclerView.Adapter<GalleryGridAdapter.GalleryGridView> {
    Activity         activity;
    int              resource;
    List<ImageData> datas;
    /**
     * 1x1 mutable placeholder bitmap, shared by every card whose thumbnail is not ready yet.
     */
    Bitmap           emptyBmp;
    int screenWidth;
    int screenHeight;
    /**
     * Pixel width of one grid column, used both for card height and as the decode target width.
     */
    int itemWidth;
    String cacheDir;

    public GalleryGridAdapter(Activity activity, int resource, List<ImageData> objects) {
        this.activity = activity;
        this.resource = resource;
        datas = objects;

        Bitmap.Config conf = Bitmap.Config.ARGB_8888;
        emptyBmp = Bitmap.createBitmap(1, 1, conf); // this creates a MUTABLE bitmap

        // Read display size
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        // Two columns with four decoration gaps across the screen, e.g. a 1080 px screen and
        // decorationSpace 10 give (1080 - 40) / 2 = 520. The cast throws ClassCastException if the
        // activity is any other type.
        itemWidth = (screenWidth - ((GalleryGridActivity)activity).decorationSpace *4)/2;

        // getCacheDir is null while external storage is not mounted
        File dir = getCacheDir();
        // Holds the absolute ProofyCache path, or null when external storage is not mounted or the
        // folder could not be created.
        cacheDir = dir != null ? dir.getAbsolutePath() : null;
    }

     // This method creates an instance of ViewHolder for the inflated item layout.
     @Override
     public GalleryGridView onCreateViewHolder(ViewGroup parent, int viewType) {
         // attachToRoot is false because RecyclerView attaches the item view itself.
         View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallerygrid, parent, false);
        GalleryGridView vh = new GalleryGridView(layoutView);
        return vh;
     }

     // This method is used to set the text on the TextViews for each cell using the positional argument passed to it.
    // This method is called every time a cell must be displayed for a new position within the RecyclerView
    @Override
    public void onBindViewHolder(GalleryGridView holder, int position) {
        final ImageData data = datas.get(position);
        // Tags the delete button with the bound position so it can be read back from the view.
        holder.imgDelete.setTag(position);

        // This ensures that each element has its height calculated by taking the ratio between its
        // original width and height
        // Compute item height
        Resources r = activity.getResources();
        DisplayMetrics dm = r.getDisplayMetrics();
        float actionHeightDp;
        // Screens denser than mdpi (160 dpi) get an 80 dp action strip, mdpi and below get 90 dp.
        if (dm.densityDpi > DisplayMetrics.DENSITY_MEDIUM)
            actionHeightDp = 80;
        else
            actionHeightDp = 90;
        // Converts dp to px by densityDpi / 160, e.g. 80 dp at 480 dpi is 80 * 3 = 240 px.
        float px = actionHeightDp * (dm.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
        int actionHeight = (int) px;
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int)Math.round(itemWidth/data.width*data.height) + actionHeight);
        holder.container.setLayoutParams(params);

        // Save adapter position for future use
        holder.position = position;
        final int pos = position;

        // Set proofed status image
        if (data.status == ImageData.STATUS_VERIFYING) {
            holder.imageStatus.setImageResource(R.drawable.loading_);
            Animation rotateAnim = AnimationUtils.loadAnimation(this.activity, R.anim.rotate);
            rotateAnim.setFillAfter(true);
            holder.imageStatus.startAnimation(rotateAnim);
        } else if (data.status == ImageData.STATUS_VERIFIED || data.status == ImageData.STATUS_UPLOADED) {
            holder.imageStatus.setImageResource(R.drawable.icon_proofy_verified_);
        } else {
            holder.imageStatus.setImageResource(R.drawable.icon_broken_proofy_);
        }
        holder.textDate.setText(data.textDate);
        holder.textTime.setText(data.textTime);

        // A cached bitmap is reused only when no load is running, it exists, is not recycled and
        // is wider than 10 px; anything else falls through to the placeholder path.
        if (!data.imageLoading && data.image != null && !data.image.isRecycled() && data.image.getWidth() > 10) {
            Log.i("BBB", "[" + position + "]data.bm size = " + sizeOf(data.image));

            // Set item image
            try {
                holder.image.setImageBitmap(data.image);
            } catch (Exception e) {
                Log.e("BBB", "onBindViewHolder exception: " + e.toString());
            }
        } else {
            // If image is not loaded, load empty image
            holder.image.setImageBitmap(emptyBmp);

            // imageLoading stops a second task for the same item while one is in flight; a rebind
            // during loading just shows the placeholder and logs.
            if (!data.imageLoading) {
                // Start asynch loading
                data.imageLoading = true;
                // THREAD_POOL_EXECUTOR lets several thumbnails decode in parallel instead of one
                // by one on the default serial executor.
                new AsyncTask<GalleryGridView, Void, Bitmap>(){

                    // The holder given at launch; it is checked against pos at the end because the
                    // RecyclerView may have reused it for another item meanwhile.
                    private GalleryGridView v;
                    @Override
                    protected Bitmap doInBackground(GalleryGridView... params) {
                        Bitmap bm = null;
                        v = params[0];

                        // Original photo in ProofyData and its thumbnail copy in ProofyCache share
                        // the base name imageFile.
                        String filePath = ProofyApp.filesDir + "/ProofyData/" + data.imageFile + ".jpg";
                        String cacheFile = ProofyApp.filesDir + "/ProofyCache/" + data.imageFile + ".jpg";
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = false;
                        try {
                            // Try to load from cache
                            bm = BitmapFactory.decodeFile(cacheFile, options);
                        } catch (Exception e) {
                            Log.e("BBB", "galleryGridAddpter doInBackground exception: " + e.toString());
                        }
                        if (bm != null) {
                            // JPEG stores no alpha, so the transparent corners of a cached
                            // thumbnail are lost and the rounding is applied again after a cache
                            // read.
                            bm = getRoundedCornerBitmap(bm, (int) (4 * activity.getResources().getDisplayMetrics().density));
                        } else {
                            try {
                                // No cached copy, or it could not be decoded: fall back to a
                                // downsampled decode of the original, which returns null on
                                // failure.
                                bm = decodeSampledBitmapFromUri(filePath, data);
                            } catch (Exception e) {
                                Log.e("BBB", "decodeSampledBitmapFromUri exception: " + e.toString());
                            }
                            // Put in cache
                            if (bm != null) {
                                try {
                                    // Writes the rounded thumbnail as JPEG at quality 80 so the
                                    // next bind reads it from the cache; if writing fails the
                                    // decoded bitmap is still returned.
                                    FileOutputStream out = new FileOutputStream(cacheFile);
                                    bm.compress(Bitmap.CompressFormat.JPEG, 80, out);
                                    out.flush();
                                    out.close();

                                } catch (Exception e) {
                                    Log.e("BBB", "loading image exception: " + e.toString());
                                }
                            }
                        }
                        return bm;
                    }

                    // Runs on the UI thread once the decode finishes.
                    protected void onPostExecute(Bitmap result) {
                        super.onPostExecute(result);
                        // The list may have shrunk through clearData or a delete while decoding;
                        // an index beyond the end means the result is not applied.
                        if (pos < datas.size()) {
                            datas.get(pos).imageLoading = false;
                            // Make sure that item is visible currently
                            int[] firstVisible = new int[3];
                            int[] lastVisible = new int[3];
                            // 10000 and 0 are start values that the first filled span entries
                            // replace.
                            int first = 10000, last = 0;
                            int i;

                            ((GalleryGridActivity) activity).layoutManager.findFirstVisibleItemPositions(firstVisible);
                            ((GalleryGridActivity) activity).layoutManager.findLastVisibleItemPositions(lastVisible);
                            // Takes the smallest first-visible position over spans 0 and 1 and
                            // over index 2 only when it is non-zero, so an unfilled third slot
                            // does not pull first down to 0.
                            for (i = 0; i < firstVisible.length; i++) {
                                if (i <= 1 || firstVisible[i] != 0) {
                                    if (first > firstVisible[i])
                                        first = firstVisible[i];
                                }
                            }

                            // Largest last-visible position across the filled spans, skipping a
                            // zero third slot the same way.
                            for (i = 0; i < lastVisible.length; i++) {
                                if (i <= 1 || lastVisible[i] != 0) {
                                    if (last < lastVisible[i])
                                        last = lastVisible[i];
                                }
                            }

                            // The bitmap is applied only if its item lies within two positions of
                            // the visible range and the holder still shows that item. Otherwise it
                            // is dropped, and because imageLoading is already cleared, the next bind
                            // loads it again.
                            if (first-2 <= pos && pos <= last+2 && v.position == pos && result != null && !result.isRecycled()) {
                                // Fades the new thumbnail in over 250 ms, easing out.
                                v.image.setImageBitmap(result);
                                AlphaAnimation animationAlpha = new AlphaAnimation(0, 1);
                                animationAlpha.setDuration(250);
                                animationAlpha.setInterpolator(new DecelerateInterpolator());
                                v.image.startAnimation(animationAlpha);
                                animationAlpha.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {
                                    }
                                });
                                // Recycles the bitmap previously held for this item so its pixel
                                // memory is freed before the new one replaces it.
                                if (datas.get(pos).image != null && !datas.get(pos).image.isRecycled()) {
                                    datas.get(pos).image.recycle();
                                    datas.get(pos).image = null;
                                }
                                datas.get(pos).image = result;
                            } else
                                Log.i("BBB", "[" + v.getAdapterPosition() + "]Image is not visible!");
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, holder);
            } else {
                Log.i("BBB", "[" + position + "]Currently loading");

            }
        }
    }

    // This method returns the number of cells to display in the RecyclerView
    @Override
    public int getItemCount() {
        // Card count equals the list size, so removing from datas must be followed by a notify
        // call.
        return datas.size();
    }

    /**
     * Recycles the bitmaps shown in the grid's child views and detaches their subviews, then
     * empties datas and reports the removal as one range. The visible range is found with the same
     * span logic as in onPostExecute and is also logged.
     */
    public void clearData() {
        int[] firstVisible = new int[3];
        int[] lastVisible = new int[3];
        int first=10000, last=0;
        String visibleLog;
        int i;


        ((GalleryGridActivity) activity).layoutManager.findFirstVisibleItemPositions(firstVisible);
        ((GalleryGridActivity) activity).layoutManager.findLastVisibleItemPositions(lastVisible);
        visibleLog = "++First visible: ";
        for (i = 0; i < firstVisible.length; i++) {
            if (i <=1 || firstVisible[i] != 0) {
                visibleLog += firstVisible[i] + " ";
                if (first > firstVisible[i])
                    first = firstVisible[i];
            }
        }
        Log.i("BBB", visibleLog + "[" + first + "]");

        visibleLog = "++Last visible: ";
        for (i = 0; i < lastVisible.length; i++) {
            if (i <=1 || lastVisible[i] != 0) {
                visibleLog += lastVisible[i] + " ";
                if (last < lastVisible[i])
                    last = lastVisible[i];
            }
        }
        Log.i("BBB", visibleLog + "[" + last + "]");


        // Walks RecyclerView children by child index from 0 to last; getChildAt returns null past
        // the child count, which the null check skips.
        for(i=0; i<=last; i++) {
            View v = ((GalleryGridActivity) activity).mRecyclerView.getChildAt(i);
            if (v != null) {
                // Each item root is cast to RelativeLayout, so the item layout's root must be one;
                // only the child with id imageGrid has its bitmap recycled.
                for (int j = 0; j < ((RelativeLayout) v).getChildCount(); j++) {
                    View view = ((RelativeLayout) v).getChildAt(j);
                    if (view.getId() == R.id.imageGrid) {
                        Drawable d = ((ImageView) view).getDrawable();
                        if (d instanceof BitmapDrawable) {
                            BitmapDrawable bmpDraw = (BitmapDrawable) d;
                            Bitmap bmp = bmpDraw.getBitmap();
                            if (bmp != null && !bmp.isRecycled())
                                bmp.recycle();
                        }
                    }
                }
                ((ViewGroup) v).removeAllViews();
            }
        }
        // The size is read once because the list shrinks inside the loop; removing index 0 sz
        // times empties it, and an empty list sends no notification.
        int sz=datas.size();
        if (sz > 0) {
            for (i = 0; i < sz; i++) {
                datas.remove(0);
            }
            notifyItemRangeRemoved(0, sz);
        }
    }

    /**
     * Decodes the file sampled down near itemWidth, scales it to itemWidth with a proportional
     * height without filtering, then rounds the top corners. Any failure, including an unreadable
     * file, ends in null.
     */
    public Bitmap decodeSampledBitmapFromUri(String uri, ImageData d) {
        Bitmap bm=null;

        try {
            // Target height keeps the photo's aspect ratio at itemWidth, the same formula used for
            // the card height.
            int itemHeight = (int)Math.round(itemWidth / d.width * d.height);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Read the size first, so a camera photo is never decoded at full size
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, no pixels are decoded; only outWidth and outHeight are
            // filled for calculateInSampleSize.
            BitmapFactory.decodeFile(uri, options);
            options.inSampleSize = calculateInSampleSize(options, itemWidth, itemHeight);
            options.inJustDecodeBounds = false;
            // Real decode at the reduced size chosen above; this is what keeps memory low for
            // large photos.
            bm = BitmapFactory.decodeFile(uri, options);

            // Stretches the sampled bitmap to exactly itemWidth by itemHeight without filtering; a
            // null decode makes this throw, and the catch returns null.
            bm = Bitmap.createScaledBitmap(bm, itemWidth, itemHeight, false);
            bm = getRoundedCornerBitmap(bm, (int) (4 * activity.getResources().getDisplayMetrics().density));
        } catch (Exception e) {
            Log.e("BBB", "decodeSampledBitmapFromUri exception: " + e.toString());
            bm = null;
        }
        return bm;
    }

    /**
     * Returns a new ARGB_8888 copy of bitmap with its top corners rounded by pixels; the input
     * bitmap is left as is. A rounded rectangle is first drawn as a mask, then the source is drawn
     * with SRC_IN so only pixels inside the mask stay. The mask reaches pixels below the bottom
     * edge, so its lower round corners fall outside the bitmap and the bottom corners stay square.
     */
    public Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()+pixels);

        final float roundPx = pixels;

        paint.setAntiAlias(true);
        // Clears the canvas to fully transparent so everything outside the mask ends up
        // transparent.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // SRC_IN keeps the source only where the mask already has coverage.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * Picks a decode sample factor from the side that matters most: height for landscape, width
     * otherwise, rounded to the nearest integer. E.g. 4000x3000 into 520x390 gives round(3000 /
     * 390) = 8, decoding about 500x375 before it is scaled to 520x390. The decoder rounds the
     * factor down to a power of two and treats values below 1 as 1.
     */
    public int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Returns 1 when the image already fits within the requested size on both sides.
        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and width
            if (width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
        }

        return inSampleSize;
    }

    /**
     * Returns the ProofyCache folder under ProofyApp.filesDir, creating it when needed, or null
     * when external storage is not mounted or the folder cannot be made.
     */
    private File getCacheDir() {
        File mediaStorageDir = null;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            mediaStorageDir = new File(ProofyApp.filesDir, "ProofyCache");
            if (mediaStorageDir != null) {
                // mkdirs also returns false when the folder already exists, so exists() tells an
                // existing folder from a real failure.
                if (!mediaStorageDir.mkdirs()) {
                    if (mediaStorageDir.exists() == false) {
                        Log.d("BBB", "failed to create directory");
                        return null;
                    }
                }
            }
        }
        return mediaStorageDir;
    }

    /**
     * View holder for one card; it wires the click listeners once at creation, and they read the
     * position field that each bind sets.
     */
    class GalleryGridView extends RecyclerView.ViewHolder {
        RelativeLayout   container;
        RelativeLayout   actions;
        CustomImageView image;
        ImageView        imageStatus;
        TextView         textDate;
        TextView         textTime;
        ImageButton      imgDelete;
        /**
         * Adapter position of the last bind, used by the listeners and by the async load check.
         */
        int              position;

        public GalleryGridView(View itemView) {
            super(itemView);
            container = (RelativeLayout) itemView.findViewById(R.id.item_container);
            actions = (RelativeLayout) itemView.findViewById(R.id.item_actions);
            image = (CustomImageView) itemView.findViewById(R.id.imageGrid);
            imageStatus = (ImageView) itemView.findViewById(R.id.imageStatus);
            textDate = (TextView) itemView.findViewById(R.id.textDate);
            textTime = (TextView) itemView.findViewById(R.id.textHour);
            imgDelete = (ImageButton) itemView.findViewById(R.id.imageButton);
            image.setContentDescription("abcd");

            // Opens the preview for the position this holder was last bound to.
            image.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Log.i("BBB", "Image clicked: " + getAdapterPosition() + ":" + position);
                    ((GalleryGridActivity)activity).startImagePreview(position);
                }
            });

            textDate.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Log.i("BBB", "Text clicked: " + getAdapterPosition());
                }
            });

            // Shows a three-button dialog: Phone deletes local files only, Everywhere asks the
            // server first, Cancel does nothing.
            imgDelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Log.i("BBB", "Button delete clicked");
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ImageData imgData;
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    Log.e("BBB", "BUTTON_POSITIVE");
                                    // Deletes the photo's local files and its list entry right
                                    // away, without asking the server.
                                    deleteFile(datas.get(position));
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    Log.e("BBB", "BUTTON_NEGATIVE");
                                    // Check if file can be deleted from the server
                                    imgData = datas.get(position);
                                    // Only verified or uploaded photos can be deleted on the
                                    // server; others get a toast and nothing is deleted.
                                    if (imgData.status != ImageData.STATUS_VERIFIED && imgData.status != ImageData.STATUS_UPLOADED) {
                                        Log.e("BBB", "Proofy is not vrified! You can't delete it from the server!");
                                        Boast.makeText(activity, "Proofy is not vrified! You can't delete it from the server!", Toast.LENGTH_LONG).show();
                                    } else {
                                        // Send server delete command
                                        if (isNetworkAvailable()) {
                                            sendDeleteImage();
                                        } else {
                                            Log.e("BBB", "You need internet connection to perform this action!");
                                            Boast.makeText(activity, "You need internet connection to perform this action!", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                    break;
                                case DialogInterface.BUTTON_NEUTRAL:
                                    Log.e("BBB", "BUTTON_NEUTRAL");
                                    break;
                            }
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage("Delete from ...").setPositiveButton("Phone", dialogClickListener)
                            .setNegativeButton("Everywhere", dialogClickListener)
                            .setNeutralButton("Cancel", dialogClickListener).show();
                }
            });
        }

        /**
         * Captures the ImageData when the request starts, so later list changes do not change
         * which entry the task deletes.
         */
        void sendDeleteImage() {
            Log.e("BBB", "sendDeleteImage");
            DeleteImageTask dit = new DeleteImageTask();
            dit.imgData = datas.get(position);
            dit.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
        }

        /**
         * Sends the server delete on a worker thread and, on success, runs the same local delete
         * as the Phone choice.
         */
        private class DeleteImageTask extends AsyncTask<byte[], Void, String> {
            ImageData imgData;

            /**
             * POSTs to submitURL/delete/image with the image hash in the query and the checksum as
             * a multipart field, with a 10 s socket timeout. Only HTTP 200 returns "OK"; any other
             * status or a protocol or I/O error returns null.
             */
            protected String doInBackground(byte[]... data) {
                String result = null;

                String url = ProofyApp.submitURL + "/delete/image?hash=" + imgData.imageHash;
                HttpClient httpclient = new DefaultHttpClient();
                try {
                    HttpPost httpPost = new HttpPost(url);

                    // Add request checksum
                    StringBody checksum = new StringBody(imgData.checkSum, Charset.forName("UTF-8"));

                    HttpEntity entity = MultipartEntityBuilder.create()
                            .setMode(HttpMultipartMode.BROWSER_COMPATIBLE)
                            .addPart("checksum", checksum)
                            .build();

                    httpPost.setEntity(entity);
                    HttpParams httpParameters = new BasicHttpParams();
                    int timeoutSocket = 10000;
                    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                    httpPost.setParams(httpParameters);

                    HttpResponse response = httpclient.execute(httpPost);
                    Log.e("BBB", "response code = "+response.getStatusLine().getStatusCode());
                    if(response.getStatusLine().getStatusCode() == 200) {
                        result = "OK";
                    }
                } catch (ClientProtocolException e) {
                } catch (IOException e) {
                }
                return result;
            }

            /**
             * Runs on the UI thread; local files are removed only after the server confirmed the
             * delete, and otherwise a toast reports the failure.
             */
            protected void onPostExecute(String ret) {

                if (ret != null) {
                    deleteFile(imgData);
                } else {
                    Log.e("BBB", "Delete image from server failed!");
                    Boast.makeText(activity.getApplicationContext(), "Delete image from server failed!", Toast.LENGTH_LONG).show();
                }
            }
        }

        /**
         * Deletes the original .jpg, the .upl file and the cached copy of imgData, which the holder
         * may no longer show. Each delete result is only logged, so missing files do not stop the
         * rest.
         */
        void deleteFile(ImageData imgData) {
            Log.i("BBB", "Image delete: " + position);

            // Delete the file and archive file from phone
            // Delete file including cache file
            String filePathJpg = ProofyApp.filesDir + "/ProofyData/" + imgData.imageFile + ".jpg";
            String filePathUpl = ProofyApp.filesDir + "/ProofyData/" + imgData.imageFile + ".upl";
            String fileCache = ProofyApp.filesDir + "/ProofyCache/" + imgData.imageFile + ".jpg";
            String assetUrl = imgData.assetUrl;
            File file;
            boolean deleted;
            file = new File(filePathJpg);
            deleted = file.delete();
            Log.w("BBB", filePathJpg + ": deleted = " + deleted);

            file = new File(filePathUpl);
            deleted = file.delete();
            Log.w("BBB", filePathUpl + ": deleted = " + deleted);

            file = new File(fileCache);
            deleted = file.delete();
            Log.w("BBB", fileCache + ": deleted = " + deleted);
            try {
                // The MediaStore id is the text after the last slash of assetUrl; the image row
                // and its thumbnail rows are deleted by that id. A null assetUrl throws here,
                // which the catch logs before the list removal continues.
                String assetId = assetUrl.substring(assetUrl.lastIndexOf("/") + 1);
                activity.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns._ID + "=?", new String[]{assetId});
                activity.getContentResolver().delete(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, MediaStore.Images.Thumbnails.IMAGE_ID + "=?", new String[]{assetId});


                /* rescan external storage so the gallery is updated */
                MediaScannerConnection.scanFile(activity, new String[]{Environment.getExternalStorageDirectory().toString()
                    }, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            //The MediaScanner has finished scanning.
                            Log.e("BBB", "Scanned " + path + ":");
                            Log.e("BBB", "-> uri=" + uri);
                        }
                    });
            } catch (Exception e) {
                Log.e("BBB", "Delete from mediastore exception: " + e.toString());
            }
            // Delete item from the list and from the screen
            if (imgData.image != null)
                imgData.image.recycle();
            datas.remove(imgData);
            ((GalleryGridActivity)activity).adapter.notifyDataSetChanged();

            Boast.makeText(activity, "Proofy is deleted.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Byte size of a bitmap; before API 12 it is derived as row bytes times height, e.g. 520 px
     * ARGB_8888 rows are 2080 bytes.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    protected int sizeOf(Bitmap data) {
         if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
         return data.getRowBytes() * data.getHeight();
         } else {
         return data.getByteCount();
         }
    }

    /**
     * True only when there is an active network and it reports itself connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
