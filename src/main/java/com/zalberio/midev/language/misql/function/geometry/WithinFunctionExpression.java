package com.zalberio.midev.language.misql.function.geometry;

import com.zalberio.midev.geometry.IGeometry;
import com.zalberio.midev.geometry.operations.GeometryOperations;
import com.zalberio.midev.language.misql.function.FunctionSignature;

/**
 * MI_Within(a, b): whether the first geometry lies within the second.
 */
public class WithinFunctionExpression extends GeometryPredicateExpression {

    /**
     * @return the function's MISQL signatures
     */
    public static FunctionSignature[] getMapInfoSQLFunctionSignatures() {
        return new FunctionSignature[] {new FunctionSignature("MI_Within", 2, WithinFunctionExpression::new)};
    }

    @Override
    protected boolean test(final IGeometry a, final IGeometry b) {
        return GeometryOperations.within(a, b);
    }
}
