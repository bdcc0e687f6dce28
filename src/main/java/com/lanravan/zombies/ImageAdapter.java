/*
 * Feeds a gallery with thumbnails from a fixed static list of drawable resources. getView shows
 * each entry's iconId in a 100x100 ImageView stretched to fit, while getItem hands back the
 * imageId meant for placing on the canvas.
 */
package com.lanravan.zombies;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.ArrayList;

public class ImageAdapter extends BaseAdapter {
    private Context m_context = null; 
    private int m_background = 0;

    public ImageAdapter(Context c) { 
       m_context = c;
       // Reads the first attribute of the MainActivity styleable as the thumbnail background,
       // falling back to 0 when unset.
       TypedArray attr = m_context.obtainStyledAttributes(R.styleable.MainActivity);
       m_background = attr.getResourceId(
            0, 
            0
       );
       attr.recycle();
    } 
 
    public int getCount() { 
       return Images.size();
    } 
 
    public Object getItem(int position) { 
       // Returns the resource id to place, not the ImageItem itself.
       return Images.get(position).imageId;
    } 
 
    public long getItemId(int position) { 
       return position;
    } 
 
    public View getView(int position, View convertView, ViewGroup parent) { 
       ImageView iv; 
       // Recycled views keep the size, scale type and background set when first created, so only
       // the image is updated.
       if (convertView != null) 
          iv = (ImageView)convertView; 
       else { 
          iv = new ImageView(m_context);
          
          iv.setLayoutParams(new Gallery.LayoutParams(100, 100));
          iv.setScaleType(ImageView.ScaleType.FIT_XY); 
          iv.setBackgroundResource(m_background);
       }
       iv.setImageResource(Images.get(position).iconId);
       return iv;
    }
    
    /**
     * Built once at class load; its order sets each sticker's position in the gallery.
     */
    public static final ArrayList<ImageItem> Images; 
    static { 
    	ArrayList<ImageItem> al = new ArrayList<ImageItem>();
    	al.add(new ImageItem(R.drawable.zombie1)); 
    	al.add(new ImageItem(R.drawable.zombie2));
    	al.add(new ImageItem(R.drawable.zombie10));
    	al.add(new ImageItem(R.drawable.zombie11));
    	al.add(new ImageItem(R.drawable.zombie12));
    	al.add(new ImageItem(R.drawable.zombie13));
    	al.add(new ImageItem(R.drawable.zombie14));
    	al.add(new ImageItem(R.drawable.zombie15));
    	al.add(new ImageItem(R.drawable.zombie16));
    	al.add(new ImageItem(R.drawable.zombie3));
    	al.add(new ImageItem(R.drawable.zombie4));
    	al.add(new ImageItem(R.drawable.zombie5));
    	al.add(new ImageItem(R.drawable.zombie7));
    	al.add(new ImageItem(R.drawable.zombie8));
    	al.add(new ImageItem(R.drawable.zombie9));
 	    Images = al;
    } 
}
