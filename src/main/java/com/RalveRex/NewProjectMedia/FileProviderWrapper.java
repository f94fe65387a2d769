package com.RalveRex.NewProjectMedia;

import android.support.v4.content.FileProvider;

/**
 * The app's own {@link FileProvider}, used to hand local files to other apps as
 * "content://" URIs instead of "file://" URIs.
 */
public class FileProviderWrapper extends FileProvider {
}
