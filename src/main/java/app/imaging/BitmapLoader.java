/*
 * Decodes images from content URIs or file paths into bitmaps that are downsampled toward a
 * requested size and rotated upright from their EXIF orientation. Both loaders first decode only
 * the bounds, pick an inSampleSize with calculateSampleSize, then reopen the input for the real
 * decode, since a consumed stream can't be read again. loadBitmap first copies the content into a
 * cache file so rotateByExif can read its EXIF tags from a path; loadBitmapFromPath reads EXIF
 * from the path directly. An input that can't be opened, or running out of memory, yields null.
 */
package app.imaging;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BitmapLoader {
    /**
     * Starts from the ratio of the shorter side to its requested size, then raises the sample size
     * until the sampled pixel count is at most twice the requested area. Example: 4000x1000 with a
     * request of 500x500 gives round(1000/500)=2, but 4,000,000/4 is above 500,000, so it steps to
     * 3 (about 444,000) and returns 3. An image within both requested dimensions returns 1.
     */
    public static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int sampleSize = 1;

        if(height > reqHeight || width > reqWidth) {
            if(width > height) {
                sampleSize = Math.round((float)height / (float)(reqHeight));
            } else {
                sampleSize = Math.round((float)width / (float)(reqWidth));
            }

            final float totalPixels = width * height;
            final float expectedTotalPixels = reqWidth * reqHeight * 2;
            while(totalPixels / (sampleSize * sampleSize) > expectedTotalPixels) {
                sampleSize++;
            }
        }

        return sampleSize;
    }

	/**
	 * Returns null when the URI can't be opened or decoding runs out of memory; other failures
	 * while copying for EXIF are only logged and loading continues.
	 */
	public static Bitmap loadBitmap(Context context, Uri uri, final int reqWidth, final int reqHeight) {
        Bitmap bitmap = null;
        InputStream in = null;
        try {
    		in = context.getContentResolver().openInputStream(uri);
    		
    		// copy the content to a cache file so its EXIF data can be read
    		File finalFile = new File(context.getCacheDir(), "tempfile.tmp");
    		// Every call writes to the same tempfile.tmp in the cache dir, which rotateByExif
    		// reads back at the end of this call.
    		OutputStream out;
			out = new FileOutputStream(finalFile);
	        int size=0;
	        byte[] buffer=new byte[1024];

	        try {
				// Copies the stream in 1 KB chunks; read returns -1 at end of stream.
				while((size=in.read(buffer))!=-1)
				    out.write(buffer, 0, size);
				ExifInterface exif = new ExifInterface(finalFile.getAbsolutePath());
				exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
	        } catch (SecurityException e) {
	            e.printStackTrace();

	            // A SecurityException for a URI from the photos app's provider sets the
	            // image-provider flag in AppPreferences; loading still goes on afterwards.
	            if (uri.toString().contains("com.google.android.apps.photos")) {
	                AppPreferences.setImageProviderFlag(context, true);
	            }
	        } catch (IOException e) {
	            Log.e("path", e.toString());
	            e.printStackTrace();
	        } catch (IllegalArgumentException e) {
	            e.printStackTrace();
	        } finally {
				try {
					// Closes the cache file output whether or not the copy succeeded.
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

            // the copy above consumed the stream
    		ImageUtils.closeQuietly(in);
    		in = context.getContentResolver().openInputStream(uri);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, decodeStream returns no pixels and only fills outWidth
            // and outHeight, which the sample size is computed from.
            bitmap = BitmapFactory.decodeStream(in, null, options);

            BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
            // A fresh Options object leaves inSampleSize at its default when the image already
            // fits both requested dimensions, so small images decode at full size.
            if(options.outHeight > reqHeight || options.outWidth > reqWidth) {
                sampleOptions.inSampleSize = calculateSampleSize(options, reqWidth, reqHeight);
            }

            ImageUtils.closeQuietly(in);
            in = context.getContentResolver().openInputStream(uri);
            // This is the third open of the URI, because the bounds pass consumed the previous
            // stream.
            bitmap = BitmapFactory.decodeStream(in, null, sampleOptions);
            // rotateByExif recycles the unrotated bitmap when it rotates and returns a new one.
            bitmap = rotateByExif(bitmap, finalFile.getAbsolutePath());
            return bitmap;
        }
        catch (FileNotFoundException e) {
            return null;

        }
         catch (OutOfMemoryError e) {
            // bitmap holds a decoded image only if the error came after the full decode, such as
            // during rotation.
            if(bitmap != null) {
                bitmap.recycle();
            }

            System.gc();
            return null;
        }
        finally {
             {
                try {
                    if(in != null) {
                        in.close();
                    }
                }
                catch (Exception e) { }
            }
        }
    }
  
    /**
     * Unlike loadBitmap, it reads EXIF from the path itself, builds a file URI for decoding, and
     * applies the sample size even when the image already fits, where calculateSampleSize gives 1.
     */
    public static Bitmap loadBitmapFromPath(Context context, String path, final int reqWidth, final int reqHeight) {
        Uri uri = fileToUri(path);
        
        int angle = 0;
	    Matrix mat = new Matrix();

	    try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(
			     ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			
			// Only the three rotation orientations map to an angle; mirrored orientations and EXIF
			// read errors leave it at 0.
			if(orientation == ExifInterface.ORIENTATION_ROTATE_90) { angle = 90;}
			else  if(orientation == ExifInterface.ORIENTATION_ROTATE_180) {angle = 180;}
	        else if(orientation == ExifInterface.ORIENTATION_ROTATE_270) {angle = 270;}

		    } catch (Exception e) {
		}
	    
	    mat.postRotate(angle);
        Bitmap bitmap = null;
        InputStream in = null;
   
        try {
        	
            in = context.getContentResolver().openInputStream(uri);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            bitmap = BitmapFactory.decodeStream(in, null, options);

            options.inSampleSize = calculateSampleSize(options, reqWidth, reqHeight);
            // The compound assignment truncates back to int: 1 stays 1, 2 becomes 3, and 3 becomes
            // 4 (4.5 truncated).
            options.inSampleSize *= 1.5;
            
            ImageUtils.closeQuietly(in);
            in = context.getContentResolver().openInputStream(uri);
            // The same Options object is reused, so the bounds flag must be cleared or this decode
            // would again return no pixels.
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeStream(in, null, options);
            
            if(angle != 0) {
            	// Builds a filtered copy through the rotation matrix; for 90 and 270 degrees its
            	// width and height are swapped.
            	return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mat, true);
            }
            
            return bitmap;
        }
        catch (FileNotFoundException e) {
        	Log.e("test", "file " + path + " not found");
            return null;
        }
        catch (OutOfMemoryError e) {
            if(bitmap != null) {
                bitmap.recycle();
            }
            
            System.gc();
            return null;
        }
        finally {
            ImageUtils.closeQuietly(in);
        }
    }
    
    /**
     * Builds a file URI so the content resolver can open a plain filesystem path.
     */
    public static Uri fileToUri(String path) {
        File file = new File(path);
        return Uri.fromFile(file);
    }



    /**
     * Reads the orientation from the file at path, not from the bitmap. When a rotation is needed,
     * the input bitmap is recycled and a rotated copy is returned, so callers must use only the
     * returned bitmap. Any exception, including an unreadable file, returns the input unchanged.
     */
    public static Bitmap rotateByExif(Bitmap bitmap,String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);


            float angle = 0;
            Matrix mat = new Matrix();

            if(orientation == ExifInterface.ORIENTATION_ROTATE_90) { angle = 90;}
            else  if(orientation == ExifInterface.ORIENTATION_ROTATE_180) {angle = 180;}
            else if(orientation == ExifInterface.ORIENTATION_ROTATE_270) {angle = 270;}

            if (angle != 0) {
                mat.postRotate(angle);
                Bitmap tempBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mat, true);
                bitmap.recycle();
                return tempBitmap;
            }
        } catch (Exception e) { }
        return bitmap;
    }
}
