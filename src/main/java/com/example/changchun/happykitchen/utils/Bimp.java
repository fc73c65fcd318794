/*
 * Static bitmap helpers plus process-wide shared state: three parallel groups of a bitmap list, a
 * path list, a counter and a flag (bmp/drr/max/act_bool and their "two"/"three" copies) that every
 * caller reads and writes. revitionImageSize and compressImageFromFile both decode bounds first
 * and then decode a downsampled bitmap. saveFile writes a bitmap to disk as JPEG.
 */
package com.example.changchun.happykitchen.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Bimp {
  public static int max = 0;
  public static int maxtwo = 0;
  public static int maxthree = 0;

  /**
   * Static lists hold their bitmaps until a caller removes them.
   */
  public static List<Bitmap> bmp = new ArrayList<Bitmap>();
  public static List<Bitmap> bmp2 = new ArrayList<Bitmap>();
  public static List<Bitmap> bmp3= new ArrayList<Bitmap>();


  public static List<String> drr = new ArrayList<String>();
  public static List<String> drr2 = new ArrayList<String>();
  public static  List<String> drr3= new ArrayList<>();
  public static boolean act_bool = true;
  public static boolean act_booltwo = true;
  public static boolean act_boolthree = true;



  public static Bitmap revitionImageSize(String path) throws IOException {
    BufferedInputStream in = new BufferedInputStream(
            new FileInputStream(new File(path)));
    BitmapFactory.Options options = new BitmapFactory.Options();
    // The first pass only fills outWidth and outHeight; the stream is reopened for the real
    // decode.
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeStream(in, null, options);
    in.close();

    // smallest power-of-two sample size that keeps both sides within 1000px
    int i = 0;
    Bitmap bitmap = null;
    // Example: for 3000x2000, i=0 and i=1 fail (1500 > 1000), i=2 gives 750x500, so inSampleSize
    // is 4.
    while (true) {
      if ((options.outWidth >> i <= 1000)
              && (options.outHeight >> i <= 1000)) {
        in = new BufferedInputStream(
                new FileInputStream(new File(path)));
        options.inSampleSize = (int) Math.pow(2.0, i);
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeStream(in, null, options);
        in.close();
        break;
      }
      i += 1;
    }
    return bitmap;
  }
  public static Bitmap compressImageFromFile(String srcPath) throws IOException {
    BitmapFactory.Options newOpts = new BitmapFactory.Options();
    newOpts.inJustDecodeBounds = true;
    // Returns null here because only bounds are decoded; bitmap is reassigned by the second
    // decode.
    Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
    newOpts.inJustDecodeBounds = false;
    int w = newOpts.outWidth;
    int h = newOpts.outHeight;

    float hh = 800f;
    float ww = 480f;
    int be = 1;
    // The longer side picks the divisor, with integer truncation. Example: 2000x1500 gives
    // (int)(2000/480)=4; 1080x1920 gives (int)(1920/800)=2.
    if(w >= h && w > ww){
      be =(int) (newOpts.outWidth /ww);
    }else if( w < h && h > hh){
      be = (int)(newOpts.outHeight / hh);
    }
    // Keeps the sample size at least 1, which is also the value for images already within the
    // limits.
    if(be <= 0) be = 1;
    newOpts.inSampleSize = be;

    newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;
    newOpts.inPurgeable = true;
    newOpts.inInputShareable = true;

    bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
    return bitmap;
  }
  public static File saveFile(Bitmap bm, String dirPath, String fileName) throws Exception
  {
    File dirFile = new File(dirPath);
    if(!dirFile.exists()){
      dirFile.mkdir();
    }
    File myCaptureFile = new File(dirPath, fileName);
    // try-with-resources closes the stream even if compress throws; an existing file with the same
    // name is overwritten.
    try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile))) {
      bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
      bos.flush();
    }
    return myCaptureFile;
  }


}
