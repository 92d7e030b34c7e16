package com.zalberio.midev.geometry.impl;

import com.zalberio.midev.geometry.ICurveSegment;

/**
 * Base class of curve segments.
 */
public abstract class CurveSegment implements ICurveSegment {
}
