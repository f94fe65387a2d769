package com.RalveRex.NewProjectMedia;

/**
 * The audio cache as a type; callers use AudioCacheService's methods directly.
 */
interface AudioCacheController {
}
