package com.km.waterfallframes;

import e.b.a.r.a;

/**
 * Declares no members of its own, so all behaviour comes from its superclass.
 */
public final class GlideModule extends a {
}
