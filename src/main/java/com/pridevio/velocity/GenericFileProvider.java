/*
 * Declares an app-specific subclass of the AndroidX FileProvider that adds no behaviour of its
 * own.
 */
package com.pridevio.velocity;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
