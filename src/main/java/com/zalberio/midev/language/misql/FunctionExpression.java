package com.zalberio.midev.language.misql;

import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.language.BoundParameter;

import java.util.ArrayList;
import java.util.List;

/**
 * A function call: the function applied to the values of its children.
 */
public abstract class FunctionExpression implements IExpression {

    private final List<IExpression> m_children = new ArrayList<>();

    @Override
    public List<IExpression> getChildren() {
        return m_children;
    }

    @Override
    public Object evaluate(final IFeature feature, final List<BoundParameter> parameters) {
        Object[] arguments = new Object[m_children.size()];
        for (int i = 0; i < arguments.length; i++) {
            arguments[i] = m_children.get(i).evaluate(feature, parameters);
        }
        return apply(arguments);
    }

    /**
     * @param arguments the values of the children
     * @return the function's value
     */
    protected abstract Object apply(Object[] arguments);
}
