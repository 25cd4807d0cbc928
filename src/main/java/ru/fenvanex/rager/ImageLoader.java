/*
 * Downloads one image on a new thread into a RageR folder on external storage, then posts an empty
 * message to the given handler. Callers call downloadImage, wait for that message, and only then
 * use the path getters, since file is set inside run; it is null when the download failed.
 */
package ru.fenvanex.rager;

import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;

	public class ImageLoader implements Runnable {

		/**
		 * Built at construction from the external storage root and ends with a separator.
		 */
		public final String path=Environment.getExternalStorageDirectory()+File.separator+"RageR"+File.separator; 
		File file;
		String mLink;
		String mFileName;
		Thread t;
		Handler mHandler;
		
		public ImageLoader(Handler handler){
			mHandler = handler;
		}
		
		public void downloadImage(String link, String fileName) {
			mLink = link;
			mFileName = fileName;
			// Each call starts a new thread that reads the mLink and mFileName values set just
			// above.
			t = new Thread(this);
			t.start();
		}

		public String getFilePath(){
			Log.d("getFilePath",file.getAbsolutePath());
			return "file://"+file.getAbsolutePath();
		}
		
		public String getAbsFilePath(){
			return file.getAbsolutePath();
		}
		
		public void run() {

			try{
				URL url = new URL(mLink);    	     	  

				File Dir_file = new File(path);
				// Creates only the last folder level, and its result is ignored when the folder
				// already exists.
				Dir_file.mkdir();
				file= new File(Dir_file,mFileName);

				URLConnection connection = url.openConnection();
				connection.setRequestProperty("User-Agent", WebViewRager.USER_AGENT);

				InputStream is = connection.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(is);
				ByteArrayBuffer baf = new ByteArrayBuffer(50);
				int current = 0;
				// Reads byte by byte into a buffer that starts at 50 bytes and grows, so the whole
				// image is held in memory before the write.
				while ((current = bis.read()) != -1){
					baf.append((byte) current);
				}
				bis.close();

				// Output to a file
				FileOutputStream fos = new FileOutputStream(file);
				try {
					fos.write(baf.toByteArray());
					fos.flush();
				} finally {
					fos.close();
				}
			}
			catch(IOException e){
				file = null;
			}
				
			// Sent even after an IOException, so the handler always hears back.
			mHandler.sendEmptyMessage(0);
		}
	}
