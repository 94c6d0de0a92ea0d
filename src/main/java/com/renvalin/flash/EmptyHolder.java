/*
 * Declares an empty final class that has no fields, methods or behavior.
 */
package com.renvalin.flash;

public final class EmptyHolder {
}
