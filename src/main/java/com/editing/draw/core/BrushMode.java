/*
 * Holds the pen tool value used as the default brush mode; the class is never instantiated.
 */
package com.editing.draw.core;

import app.common.draw.config.DrawingTools;

public final class BrushMode {
    /** The plain pen. */
    public static final int DEFAULT = DrawingTools.PEN;

    private BrushMode() {
    }
}
