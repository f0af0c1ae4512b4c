/*
 * Caches downloaded images by URL on external storage and keeps recently decoded ones in memory.
 * The first getInstance call builds the cache directory path from the external storage root, the
 * app name and "cacheimage", and creates it if it is missing. Both methods name a file by the MD5
 * of the URL, so one URL always maps to one file. A read checks memory first, then decodes the
 * file and remembers the result. A write only stores a new PNG file on disk.
 */
package com.evlelia.iloho.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.evlelia.iloho.data.Data;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class CacheImage {
	private static final String TAG="CacheImage";
	private static final String FILE_PATH_CACHEIMAGE="cacheimage";
	private static String cacheImagePath=null;
	private static CacheImage cache=null;
	private static File file=null;
	/** the images decoded last, at most MAX_CACHED_IMAGES; the least recently used goes first */
	private static final int MAX_CACHED_IMAGES=32;
	/**
	 * Access order (true) makes each get move its entry to the end. After a put that makes the
	 * size 33, the entry read longest ago is dropped.
	 */
	private static LinkedHashMap<String, Bitmap> cacheMap=new LinkedHashMap<String, Bitmap>(16, 0.75f, true){
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest){
			return size()>MAX_CACHED_IMAGES;
		}
	};
	
	/**
	 * Private, so instances come only from getInstance, which sets the static path used by both
	 * methods.
	 */
	private CacheImage(){
		String scardpath=Environment.getExternalStorageDirectory().getPath();
		cacheImagePath=scardpath+File.separator+Data.appName+File.separator+FILE_PATH_CACHEIMAGE;
		Log.v(TAG, "cacheImagePath::"+cacheImagePath);
		file=new File(cacheImagePath);
		if(!file.exists()){
			file.mkdirs();
			Log.v(TAG, "mkdir");
		}
	}
	
	public static CacheImage getInstance(){
		if(cache==null){
			cache=new CacheImage();
		}
		return cache;
	}
	
	public Bitmap getCacheImage(String url){
		String imageName=Tools.getMD5Str(url);
		Bitmap image=cacheMap.get(imageName);
		if(image==null){
			String imagepath=cacheImagePath+File.separator+imageName;
			File f=new File(imagepath);
			if(f.exists()){
				image=BitmapFactory.decodeFile(imagepath);
				// The decoded image goes into memory, so the next call for this URL skips the
				// disk.
				cacheMap.put(imageName, image);
			}else{
				image=null;
			}
		}
		return image;
	}
	
	public void cacheImage(String url,Bitmap image){
		String imageName=Tools.getMD5Str(url);
		String imagepath=cacheImagePath+File.separator+imageName;
		File f=new File(imagepath);
		// An existing file is kept as is. The image is not added to the memory map here.
		if(!f.exists()){
			//	如果图片不存在则创建图片
			try {
				f.createNewFile();
				Log.v(TAG, "creatNewFile");
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				//	把所下载的图片保存到本地
				FileOutputStream fout=new FileOutputStream(f);
				// PNG is lossless, so the quality value of 100 has no effect.
				image.compress(Bitmap.CompressFormat.PNG, 100, fout);
				fout.flush();
				fout.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// On a write failure the file is removed, so a partial image is not read back
				// later.
				f.delete();
			} catch (IOException e) {
				e.printStackTrace();
				f.delete();
			}
		}
	}

}
