package cn.norvavio.qing.image.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import java.io.FileDescriptor;

public class BitmapDecoder {

  /**
   * Decodes in two passes over the same descriptor: the first reads only the bounds, the second
   * the pixels at the computed sample size.
   */
  public static Bitmap decodeSampledFileDescriptor(FileDescriptor fd, int reqWidth, int reqHeight) {

    BitmapFactory.Options options = new BitmapFactory.Options();
    // Bounds only: no pixels are allocated, and outWidth/outHeight are filled in for
    // computeSampleSize.
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFileDescriptor(fd, null, options);

    options.inSampleSize = computeSampleSize(options, reqWidth, reqHeight);

    options.inJustDecodeBounds = false;
    return BitmapFactory.decodeFileDescriptor(fd, null, options);
  }

  public static Bitmap decodeSampledFile(String fileName, int reqWidth, int reqHeight) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(fileName, options);
    options.inSampleSize = computeSampleSize(options, reqWidth, reqHeight);
    options.inJustDecodeBounds = false;
    return BitmapFactory.decodeFile(fileName, options);
  }

  /**
   * Example: a 4000x3000 image with a 1000x1000 request gives ratios 4 and 3, so 3 is chosen;
   * 12,000,000/9 is under the 2,000,000 cap, so it stays 3. An 8000x1000 panorama with a 500x500
   * request starts at 2 and climbs to 4.
   */
  public static int computeSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

    final int imageHeight = options.outHeight;
    final int imageWidth = options.outWidth;
    int inSampleSize = 1;

    // An image that already fits both bounds keeps a sample size of 1. So does one whose bounds
    // could not be read, since Android reports -1 for those.
    if (imageHeight > reqHeight || imageWidth > reqWidth) {

      // Calculate ratios of height and width to requested height and width
      final int heightRatio = Math.round((float) imageHeight / (float) reqHeight);
      final int widthRatio = Math.round((float) imageWidth / (float) reqWidth);

      // Choose the smaller ratio as inSampleSize value.
      inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;

      // An image with a strange aspect ratio, such as a panorama, may still
      // have too many pixels, so sample it down further.

      final float totalPixels = imageWidth * imageHeight;

      // Anything more than 2x the requested pixels we'll sample down further
      final float totalReqPixelsCap = reqWidth * reqHeight * 2;

      // Raise the sample size until the sampled pixel count is at most twice the requested area.
      while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
        inSampleSize++;
      }
    }
    return inSampleSize;
  }


  /**
   * Reads only the bounds. A file that cannot be decoded gives -1 for both fields.
   */
  public static Point getImageSize(String pathName) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(pathName, options);
    return new Point(options.outWidth, options.outHeight);
  }

}
