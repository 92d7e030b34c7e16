/*
 * Registers MI_EnvelopesIntersect as a two-argument MISQL function; the base class returns null
 * for a null argument, and otherwise the envelope test is left to GeometryOperations.
 */
package com.zalberio.midev.language.misql.function.geometry;

import com.zalberio.midev.geometry.IGeometry;
import com.zalberio.midev.geometry.operations.GeometryOperations;
import com.zalberio.midev.language.misql.function.FunctionSignature;

/**
 * MI_EnvelopesIntersect(a, b): whether the envelopes of the two geometries intersect.
 */
public class EnvelopesIntersectFunctionExpression extends GeometryPredicateExpression {

    /**
     * @return the function's MISQL signatures
     */
    public static FunctionSignature[] getMapInfoSQLFunctionSignatures() {
        // The arity of 2 is what the parser checks the number of parsed arguments against.
        return new FunctionSignature[] {new FunctionSignature("MI_EnvelopesIntersect", 2, EnvelopesIntersectFunctionExpression::new)};
    }

    @Override
    protected boolean test(final IGeometry a, final IGeometry b) {
        return GeometryOperations.envelopesIntersect(a, b);
    }
}
