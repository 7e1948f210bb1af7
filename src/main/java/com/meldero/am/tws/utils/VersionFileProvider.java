/*
 * Empty subclass of AndroidX FileProvider that inherits all its behavior unchanged.
 */
package com.meldero.am.tws.utils;

import androidx.core.content.FileProvider;

public class VersionFileProvider extends FileProvider {
}
