/*
 * Loads the image for an ImageView in the background, using the view's tag as an ImageLoadData
 * that holds the URL. A cached bitmap from CacheImage is used first. Otherwise, unless
 * Data.isOffLine is set, the image is downloaded, decoded and cached. The load state is set to
 * success or failure, and onPostExecute shows the bitmap or the default trip_list_icon_small icon.
 */
package com.evlelia.iloho.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.evlelia.iloho.activity.R;
import com.evlelia.iloho.data.Data;
import com.evlelia.iloho.data.ImageLoadData;
import com.evlelia.iloho.tools.CacheImage;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ImageTask extends AsyncTask<ImageView, ImageView, Bitmap>
{
	private static final String TAG = "ImageTask";
	
	ImageView imageview = null;
	ImageLoadData loaddata = null;

	@Override
	protected Bitmap doInBackground(ImageView... params)
	{		
		Bitmap b = null;
		imageview = params[0];
		// The tag must be an ImageLoadData; any other type throws ClassCastException here, outside
		// the try.
		loaddata = (ImageLoadData) imageview.getTag();
		
		try
		{
			String imageUrl = loaddata.getUrl();
			if (imageUrl != null && !imageUrl.equals(""))
			{
				b = CacheImage.getInstance().getCacheImage(imageUrl);
				if (b != null)
					loaddata.setState(ImageLoadData.IMAGE_LOAD_SUC);
				else
				{
					// Offline with a cache miss, like a null or empty URL, returns null and leaves
					// the load state unchanged.
					if (Data.isOffLine)
						b = null;
					else
					{
						URL url = new URL(imageUrl);
						InputStream stream = url.openStream();
						b = BitmapFactory.decodeStream(stream);
						stream.close();
						// data that is no image is a failed load
						if (b == null)
							throw new IOException("no image at " + imageUrl);
						CacheImage.getInstance().cacheImage(imageUrl, b);
						loaddata.setState(ImageLoadData.IMAGE_LOAD_SUC);
					}
				}
			}
		}
		catch (Exception e)
		{
			Log.v(TAG, "e::" + e.toString());
			loaddata.setState(ImageLoadData.IMAGE_LOAD_FAL);
			b = null;
		}
		return b;
	}

	@Override
	protected void onProgressUpdate(ImageView... values)
	{
		values[0].setImageResource(R.drawable.trip_list_icon_small);
	}

	@Override
	protected void onPostExecute(Bitmap result)
	{
		if (result != null)
			imageview.setImageBitmap(result);
		else
			imageview.setImageResource(R.drawable.trip_list_icon_small);
	}
}
