/*
 * Empty final class with no fields or methods; it declares no behavior.
 */
package com.seltania.graphics;

public final class GraphicsPlaceholder {

}
