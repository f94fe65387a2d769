/*
 * Empty final class that declares no fields, methods or constructors.
 */
package com.RalveRex.NewProjectMedia;

public final class EmptyPlaceholder {
}
