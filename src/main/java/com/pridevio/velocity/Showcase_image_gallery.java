package com.pridevio.velocity;

/**
 * Screen that shows attached images full size as a gallery.
 */
public class Showcase_image_gallery extends BaseActivity {
}
