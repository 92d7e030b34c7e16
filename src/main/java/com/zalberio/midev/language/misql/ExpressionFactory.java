package com.zalberio.midev.language.misql;

import com.zalberio.midev.language.misql.function.FunctionSignature;

/**
 * Creates expression nodes.
 */
public final class ExpressionFactory {

    private ExpressionFactory() {
    }

    /**
     * @param signature the function
     * @return a call of it with an empty child list, for the caller to fill
     */
    public static IExpression createFunctionExpression(final FunctionSignature signature) {
        return signature.create();
    }

    /**
     * @param value the value
     * @return a constant of it
     */
    public static IExpression createLiteralValueExpression(final Object value) {
        return new LiteralValueExpression(value);
    }
}
