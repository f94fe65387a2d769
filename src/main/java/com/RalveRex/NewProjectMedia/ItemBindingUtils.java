package com.RalveRex.NewProjectMedia;

/**
 * Helpers for a dashboard's item binding.
 */
public interface ItemBindingUtils {
}
