/*
 * An ItemBindingUtils that adds no members of its own.
 */
package com.RalveRex.NewProjectMedia;

public class DashboardItemBindingUtils implements ItemBindingUtils {
}
