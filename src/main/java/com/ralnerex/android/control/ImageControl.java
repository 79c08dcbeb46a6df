package com.ralnerex.android.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import com.ralnerex.android.R;
import com.ralnerex.util.MemoryCache;
import com.ralnerex.util.StorageCache;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Image Cache
 */
public class ImageControl {
    /**
     * Limit handed to the rounded-bitmap MemoryCache.
     */
    private static final int MAX_BITMAPS = 50;
    /**
     * 3 * 1024 * 1024 = 3,145,728, the default storage limit.
     */
    private static final int MAX_STORAGE = 1024 * 1024 * 3; 
    /**
     * 1024 * 1024 = 1,048,576, the default limit for the byte cache.
     */
    private static final int MAX_HEAP = 1024 * 1024 * 1;
    private static final String DIR_NAME = "dps";
    
    private MemoryCache memoryCache;
    private MemoryCache bitmapMemoryCache;
    private StorageCache storageCache;
    private ImageDownloader imageDownloader;
    private Bitmap frameBitmap;
    private Bitmap roundMaskBitmap;
    private Bitmap defaultDP;
    private Bitmap defaultDPRounded;
    /**
     * List of image loaded listeners
     */
    private List<ImageLoadedListener> listeners;
    
    /**
     * Default constructor
     * 
     * @param context android context
     * @param maxStored maximum size kept in the storage cache (the higher value, the more storage it needs)
     * @param maxRam maximum memory used by the images stored (the more, the more effect on heap).
     */
    public ImageControl(Context context, int maxStored, int maxRam) {
	    memoryCache = new MemoryCache(maxRam);
	    bitmapMemoryCache = new MemoryCache(MAX_BITMAPS);
	    storageCache = new StorageCache(maxStored, context.getDir(DIR_NAME, Context.MODE_PRIVATE));
	    imageDownloader = new ImageDownloader();
	    // The mask and frame must be loaded before roundBitmap is first called below.
	    frameBitmap = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.contactlist_dpframe)).getBitmap();	    
	    roundMaskBitmap = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.avatarmask)).getBitmap();	    
	    defaultDP = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.contactlist_nodp)).getBitmap();	    
	    defaultDPRounded = roundBitmap(defaultDP);
	    listeners = new ArrayList<ImageLoadedListener>();
    }
    
    /**
     * Default constructor with some default values for cache
     * 
     * @param context android context
     */
    public ImageControl(Context context) {
		this(context, MAX_STORAGE, MAX_HEAP);
    }
    
    /**
     * Add listener which will be notified when image is loaded.
     */
    public synchronized void addImageLoadedListener(ImageLoadedListener listener){
    	listeners.add(listener);
    }
    
    /**
     * Removes listener.
     */
    public synchronized void removeImageLoadedListener(ImageLoadedListener listener){
    	listeners.remove(listener);
    }
    
    /**
     * Notifies the listeners that the image is successfully loaded.
     * 
     * @param fullURL the URL of the image that is successfully loaded.
     */
    private synchronized void notifyOnImageLoaded(String fullURL){
    	// Iterates a copy so a listener may remove itself from inside its callback.
    	List<ImageLoadedListener> listenersCopy = new ArrayList<ImageLoadedListener>(listeners);
    	for(ImageLoadedListener listener : listenersCopy){
    		listener.onImageLoaded(fullURL);
    	}
    }
    
    /**
     * Notifies the listeners that the image is failed to be downloaded.
     * 
     * @param fullURL the URL of the image that is failed.
     */
    private synchronized void notifyOnImageDownloadFailure(String fullURL){
    	List<ImageLoadedListener> listenersCopy = new ArrayList<ImageLoadedListener>(listeners);
    	for(ImageLoadedListener listener : listenersCopy){
    		listener.onImageDownloadFailure(fullURL);
    	}
    }
    
    /**
     * Clear memory cache.
     */
	public void clearCache() {
		memoryCache.clear();
		bitmapMemoryCache.clear();
	}
	
	public Bitmap getImage(String fullURL){
		return getImage(fullURL, false);
	}
	
	public Bitmap getImage(String fullURL, boolean rounded){
		if (fullURL != null){
			fullURL = fullURL.trim();
			// After trimming, a URL of 10 characters or fewer is treated as no picture: the
			// default is returned and no download starts.
			if (fullURL.length() > 10){
				if (rounded){
					// Only rounded results are cached as bitmaps; plain ones are decoded again on
					// every call.
					Bitmap cachedBitmap = (Bitmap) bitmapMemoryCache.get(fullURL);
					if (cachedBitmap != null){
						return cachedBitmap;
					}
				}
				byte[] imageData = getData(fullURL);
				if (imageData != null){
					Bitmap originalBitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
					// Decoding also fails on the one-byte placeholder cached for failed downloads,
					// which gives the default picture.
					if (originalBitmap != null){
						if (rounded){
							originalBitmap = roundBitmap(originalBitmap);
							bitmapMemoryCache.put(fullURL, originalBitmap);
						} 
						return originalBitmap;
					} else {
						Log.d("ImageControl", "getImage() failed! url --> " + fullURL);
					}
				}
			}
		}
		return rounded ? defaultDPRounded : defaultDP;
	}
	
	
	private Bitmap roundBitmap(Bitmap originalBitmap){
	        // The output always takes the mask's size. The source is scaled to fill it, DST_IN
	        // keeps source pixels only where the mask is opaque, and the frame is drawn on top.
	        int width = roundMaskBitmap.getWidth();
	        int height = roundMaskBitmap.getHeight();
	        Bitmap endBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(endBitmap);
			Paint scalePaint = new Paint();
			scalePaint.setFilterBitmap(true);
			Rect r = new Rect(0, 0, width, height);
			canvas.drawBitmap(originalBitmap, null, r, scalePaint);
		
			Xfermode xferMode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
			Paint paint = new Paint();
			paint.setXfermode(xferMode);
			canvas.drawBitmap(roundMaskBitmap, null, r, paint);
		
			canvas.drawBitmap(frameBitmap, null, r, null);
			return endBitmap;
	}
	
	private byte[] convert(byte[] byteData) {
		Bitmap bitmap = BitmapFactory.decodeByteArray(byteData, 0, byteData.length);
		boolean success;
		ByteArrayOutputStream bos = null;
		byte[] convertedData = null;
		if (bitmap != null){
			try {
				bos = new ByteArrayOutputStream();
				// Re-encoded as JPEG at quality 70, which discards any transparency.
				success = bitmap.compress(Bitmap.CompressFormat.JPEG, 70, bos);
				if (success){
					convertedData = bos.toByteArray(); 
				}
			} finally {
				if (bos != null) {
					try {
						bos.close();
					} catch (IOException e) {
						//ignore
					}
				}
			}
		}
		return convertedData;
		
	}
	/**
     * Get the image data. If the image is not found in the cache, asynchronous downloading will be initiated.
     * If you want to get notified when the image is loaded, use the <code>addImageLoadedListener</code>.
     * If you don't want to use the ImageLoadedListener, call this method until it returns non-null.
     * 
     * Note that this method does not wait for the download.
     * 
     * @param url URL of the image
	 * @return Image data in binary
	 */
	public byte[] getData(String url){
        if (url == null){
        	throw new IllegalArgumentException("URL can not be null!");
        }
        byte[] data = (byte[]) memoryCache.get(url);
        if (data == null){
        	data = (byte[]) storageCache.get(url);
        	if (data == null){
        		// Returns null while the download is pending. Repeated calls do not queue the URL
        		// twice while it is in progress.
        		imageDownloader.addToDownloadQueue(url);
        	} else {
	            memoryCache.put(url, data);
        	}
        }
        return data;
	}
	
	private void addToCache(String url, byte[] data){
        memoryCache.put(url, data);
        // Listeners are told after the memory put and before the disk write, so a getData call
        // from a listener hits memory.
        notifyOnImageLoaded(url);
        storageCache.put(url, data);
	}
	
	public void removeFromCache(String url){
		if (url != null){
			bitmapMemoryCache.remove(url);
	        memoryCache.remove(url);
	        storageCache.remove(url);
		}
	} 
	
	public interface ImageLoadedListener {
		/**
		 * Callback that will be notified when an image is loaded.
		 * 
		 * This is fired from ImageDownloader worker's thread, so be careful
		 * which thread to modify the UI.
		 * 
		 * @param fullURL URL of the loaded image.
		 */
		abstract void onImageLoaded(String fullURL);
		
		
		/**
		 * Callback that will be notified when an image failed to be downloaded.
		 * 
		 * This is fired from ImageDownloader worker's thread, so be careful
		 * which thread to modify the UI.
		 * 
		 * @param fullURL URL of the image that failed.
		 */
		abstract void onImageDownloadFailure(String fullURL);
		
	}

	
	private final class ImageDownloader {
	    
	    private Set<String> downloading = new HashSet<String>();
	    
	    public void addToDownloadQueue(final String url) {
		        synchronized (downloading) {
					if (!downloading.contains(url)){
			        	downloading.add(url);
				        Control.getInstance().getDownloaderService().execute(new Runnable(){
							public void run() {
								try {
									byte[] data = downloadImageData(url);
									// When the download is empty or conversion fails, a one-byte
									// placeholder is cached. The URL is then not fetched again
									// until removeFromCache is called.
									byte[] dataToCache = new byte[1];
									if (data != null && data.length > 0){
										// Payloads over 3000 bytes are recompressed to shrink what
										// is cached.
										if (data.length > 3000){
											data = convert(data);
											if (data == null){
												data = dataToCache;
											}
										}
										dataToCache = data;
									}
									addToCache(url, dataToCache);
								} catch (Exception e) {
									Log.e("ImageControl", "Error downloading image from URL: " + url, e);
									// Nothing is cached on an exception, so the next getData call
									// retries.
									notifyOnImageDownloadFailure(url);
								}
					            // From here on the URL can be queued again.
					            synchronized (downloading) {
					            	downloading.remove(url);
					            }
					            try {
									// Each worker pauses 2000 ms after every download, which
									// throttles the downloader service.
									Thread.sleep(2000);
								} catch (InterruptedException e) {
									//ignore
								}
							}
	        	        });
					}
				}
	    }
	    
	    protected byte[] downloadImageData(String url) throws IOException {

	    	InputStream in = null;
	    	ByteArrayOutputStream out = null;
	    	
		    	try {
			        URL imgURL = new URL(url);
	        		int data;
			        out = new ByteArrayOutputStream();
	        		in = imgURL.openStream();
	        		while ((data = in.read()) != -1){
	        			out.write(data);
	        		}
	        		byte[] result = out.toByteArray();
	        		return result;
		    	} finally {
	        		if (out != null){
	        			out.close();
	        		}
	        		if (in != null){
	            		in.close();
	        		}
		    	}
	    }
	    

	    
	 }
}
