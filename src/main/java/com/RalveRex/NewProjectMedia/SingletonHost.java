/*
 * Holds one instance, created lazily when InstanceHolder is first loaded.
 */
package com.RalveRex.NewProjectMedia;

public final class SingletonHost {
    private SingletonHost() {
    }

    static final class InstanceHolder {
        public static final SingletonHost INSTANCE = new SingletonHost();
    }
}
