package com.zalberio.midev.language.misql.function;

import com.zalberio.midev.language.misql.IExpression;

import java.util.function.Supplier;

/**
 * A MISQL function: its name, its number of arguments and the expression that computes it.
 */
public final class FunctionSignature {

    private final String m_name;
    private final int m_argumentCount;
    private final Supplier<IExpression> m_factory;

    /**
     * @param name the MISQL name
     * @param argumentCount the number of arguments
     * @param factory creates the expression, with an empty child list
     */
    public FunctionSignature(final String name, final int argumentCount, final Supplier<IExpression> factory) {
        m_name = name;
        m_argumentCount = argumentCount;
        m_factory = factory;
    }

    /**
     * @return the MISQL name
     */
    public String getName() {
        return m_name;
    }

    /**
     * @return the number of arguments
     */
    public int getArgumentCount() {
        return m_argumentCount;
    }

    /**
     * @return a new call of the function with no children yet
     */
    public IExpression create() {
        return m_factory.get();
    }
}
