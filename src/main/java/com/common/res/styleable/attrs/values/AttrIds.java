/*
 * Holds a one-element array with the platform attribute id galleryItemBackground.
 */
package com.common.res.styleable.attrs.values;

public final class AttrIds {
  public static final int[] ids = {
    android.R.attr.galleryItemBackground
  };
}
