package com.drarorel.dossier.asynctask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.drarorel.dossier.R;

import java.io.InputStream;
import java.net.URL;

/** Loads a peer's picture, whose address is the image view's tag, into the view. */
public class ShareFriendPicListHttpTask extends AsyncTask<ImageView, Void, Bitmap> {
    private ImageView view;

    public ShareFriendPicListHttpTask(Context context) {
    }

    @Override
    protected Bitmap doInBackground(ImageView... params) {
        view = params[0];
        Object tag = view.getTag();
        if (tag == null) {
            return null;
        }
        try (InputStream in = new URL(tag.toString()).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        } else {
            view.setBackgroundResource(R.drawable.zhanwei);
        }
    }
}
