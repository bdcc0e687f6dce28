/*
 * Pairs a thumbnail resource id with the resource id actually placed.
 */
package com.lanravan.zombies;

public class ImageItem { 
    public int iconId; 
    public int imageId; 

    public ImageItem(int resId) { 
       iconId = resId; 
       imageId = resId; 
    } 

    public ImageItem(int iconId, int imageId) { 
       this.iconId = iconId; 
       this.imageId = imageId; 
    } 
}
