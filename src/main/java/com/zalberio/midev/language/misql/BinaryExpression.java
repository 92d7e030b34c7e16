/*
 * Evaluates an operator on two child expressions for one row and reports the result's type from
 * the children's types. The left child is always evaluated first. AND and OR can return without
 * evaluating the right child. Every other operator evaluates both children and returns null if
 * either value is null. Comparisons reduce the pair to an order with CursorUtilities.compare and
 * then test that order. Arithmetic runs in long when both values are Integer or Long, and in
 * double otherwise.
 */
package com.zalberio.midev.language.misql;

import com.zalberio.midev.data.CursorUtilities;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.language.BoundParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Two operands and an operator: OR, AND, a comparison or arithmetic. A null operand makes a null result,
 * except that FALSE AND null is FALSE and TRUE OR null is TRUE.
 */
public class BinaryExpression implements IExpression {

    /** The operators. */
    public enum Operator {
        OR, AND, EQUAL, NOT_EQUAL, LESS, LESS_OR_EQUAL, GREATER, GREATER_OR_EQUAL, PLUS, MINUS, TIMES, DIVIDE;

        /**
         * Only these two operators take the short-circuit path in evaluate.
         */
        boolean isLogical() {
            return this == OR || this == AND;
        }

        /**
         * This relies on the declaration order, with the six comparisons contiguous from EQUAL to
         * GREATER_OR_EQUAL. Reordering the constants changes which operators count as comparisons.
         */
        boolean isComparison() {
            return ordinal() >= EQUAL.ordinal() && ordinal() <= GREATER_OR_EQUAL.ordinal();
        }
    }

    private final Operator m_operator;
    private final List<IExpression> m_children;

    /**
     * @param operator the operator
     * @param left the left operand
     * @param right the right operand
     */
    public BinaryExpression(final Operator operator, final IExpression left, final IExpression right) {
        m_operator = operator;
        // The pair is copied into an ArrayList because getChildren hands out this list and callers
        // may change it; a bare Arrays.asList would be fixed-size.
        m_children = new ArrayList<>(Arrays.asList(left, right));
    }

    @Override
    public List<IExpression> getChildren() {
        return m_children;
    }

    @Override
    public Object evaluate(final IFeature feature, final List<BoundParameter> parameters) {
        Object left = m_children.get(0).evaluate(feature, parameters);
        if (m_operator.isLogical()) {
            // The stop value decides the result on its own: FALSE for AND and TRUE for OR.
            // Example: FALSE AND anything returns FALSE without evaluating the right child.
            Boolean stop = m_operator == Operator.AND ? Boolean.FALSE : Boolean.TRUE;
            if (stop.equals(left)) {
                return stop;
            }
            Object right = m_children.get(1).evaluate(feature, parameters);
            // Either side equal to stop gives stop, so null AND FALSE is FALSE. Otherwise a null
            // on either side gives null, so TRUE AND null is null. When neither side is null or
            // stop, the result is the opposite of stop.
            return stop.equals(right) ? stop : (left == null || right == null ? null : !stop);
        }
        Object right = m_children.get(1).evaluate(feature, parameters);
        if (left == null || right == null) {
            return null;
        }
        if (m_operator.isComparison()) {
            // The value from CursorUtilities.compare is read only by its sign.
            return compare(CursorUtilities.compare(left, right));
        }
        return calculate((Number) left, (Number) right);
    }

    private boolean compare(final int order) {
        switch (m_operator) {
            case EQUAL:
                return order == 0;
            case NOT_EQUAL:
                return order != 0;
            case LESS:
                return order < 0;
            case LESS_OR_EQUAL:
                return order <= 0;
            case GREATER:
                return order > 0;
            default:
                // Only comparison operators reach compare, so this default branch handles
                // GREATER_OR_EQUAL.
                return order >= 0;
        }
    }

    private Object calculate(final Number a, final Number b) {
        // A single Double or other non-whole Number on either side switches the whole operation to
        // double. Example: 7 / 2 gives 3, but 7 / 2.0 gives 3.5.
        if (!isWhole(a) || !isWhole(b)) {
            double x = a.doubleValue();
            double y = b.doubleValue();
            switch (m_operator) {
                case PLUS:
                    return x + y;
                case MINUS:
                    return x - y;
                case TIMES:
                    return x * y;
                default:
                    return x / y;
            }
        }
        long x = a.longValue();
        long y = b.longValue();
        long result;
        switch (m_operator) {
            case PLUS:
                result = x + y;
                break;
            case MINUS:
                result = x - y;
                break;
            case TIMES:
                result = x * y;
                break;
            default:
                // Whole-number division truncates toward zero, and a zero divisor throws
                // ArithmeticException, whereas the double branch yields an infinity or NaN.
                result = x / y;
        }
        // The result is a Long if either operand was a Long, otherwise it is narrowed back to an
        // Integer.
        return a instanceof Long || b instanceof Long ? (Object) result : (Object) (int) result;
    }

    private static boolean isWhole(final Number n) {
        return n instanceof Integer || n instanceof Long;
    }

    @Override
    public AttributeType getType(final AttributeDefinitionCollection source) {
        if (m_operator.isLogical() || m_operator.isComparison()) {
            return AttributeType.BOOLEAN;
        }
        AttributeType a = m_children.get(0).getType(source);
        AttributeType b = m_children.get(1).getType(source);
        // These rules mirror calculate: DOUBLE wins, then LONG, and every other pair reports
        // INTEGER.
        if (a == AttributeType.DOUBLE || b == AttributeType.DOUBLE) {
            return AttributeType.DOUBLE;
        }
        return a == AttributeType.LONG || b == AttributeType.LONG ? AttributeType.LONG : AttributeType.INTEGER;
    }

    @Override
    public String toString() {
        // The result is fully parenthesised and uses the enum constant names, e.g. "(a PLUS 1)".
        return "(" + m_children.get(0) + " " + m_operator + " " + m_children.get(1) + ")";
    }
}
