/*
 * Parses MI SQL text with MISqlParser and evaluates or runs the result against hand-built rows.
 * The v helper evaluates one selected expression against a single row where Name is O'Brien, N is
 * 7 and Z is null, so every expectation can be worked out from those three values. The tests cover
 * operator precedence, integer versus decimal arithmetic, quoting and case rules, parameter
 * binding, null logic and error messages.
 */
package com.zalberio.midev.language.misql.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalberio.midev.data.CursorUtilities;
import com.zalberio.midev.data.ListCursor;
import com.zalberio.midev.feature.AttributeNotFoundException;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.feature.impl.AttributeDefinitionFactory;
import com.zalberio.midev.feature.impl.Feature;
import com.zalberio.midev.feature.impl.FeatureMetadata;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.language.BoundParameter;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import org.junit.jupiter.api.Test;

class MISqlParserTest {
    /**
     * The column order must match the order of values passed to row.
     */
    private static final AttributeDefinitionCollection DEFS = new AttributeDefinitionCollection(List.of(
            AttributeDefinitionFactory.create("Name", AttributeType.STRING),
            AttributeDefinitionFactory.create("N", AttributeType.INTEGER),
            AttributeDefinitionFactory.create("Z", AttributeType.STRING)));

    private static IFeature row(final Object... values) {
        List<IAttributeValue> list = Stream.of(values).map(AllType::new).collect(Collectors.toList());
        return new Feature(new FeatureMetadata(DEFS, null), list);
    }

    /**
     * The expression is wrapped in a full select statement so that the normal parser path is used.
     * Evaluation happens only after parsing, so name and parameter errors surface here.
     */
    private static Object v(final String expression, final BoundParameter... params) {
        return MISqlParser.parseQuery("select " + expression + " from t").getSearch().getColumns().get(0)
                .getExpression().evaluate(row("O'Brien", 7, null), List.of(params));
    }

    private static String error(final String query) {
        return assertThrows(IllegalArgumentException.class, () -> MISqlParser.parseQuery(query)).getMessage();
    }

    @Test
    void precedenceAndArithmetic() {
        assertEquals(7, v("1 + 2 * 3"));
        assertEquals(9, v("(1 + 2) * 3"));
        // Subtraction groups from the left, (7 - 2) - 1 = 4; grouping from the right would give 6.
        assertEquals(4, v("n - 2 - 1"));
        // Two integers divide with truncation, and a decimal operand gives 3.5.
        assertEquals(3, v("7 / 2"));
        assertEquals(3.5, v("7 / 2.0"));
        assertEquals(6, v("-2 * -3"));
        // A literal too large for int is read as a long.
        assertEquals(5000000000L, v("5000000000 + 0"));
        // AND binds tighter than OR: TRUE OR (FALSE AND FALSE).
        assertEquals(true, v("TRUE OR FALSE AND FALSE"));
        // NOT binds tighter than AND: (NOT FALSE) AND FALSE.
        assertEquals(false, v("NOT FALSE AND FALSE"));
        // 7 = 7.0 holds, so comparison is numeric across integer and decimal.
        assertEquals(true, v("n = 7.0 and n + 1 > 7 AND n * 2 <> 13"));
    }

    @Test
    void quotesCaseAndParameters() {
        assertEquals("it's", v("'it''s'"));
        assertEquals(true, v("name = 'O''Brien'"));
        // Double quotes, backticks and a table prefix all name the same column, whatever its case.
        assertEquals(7, v("\"N\""));
        assertEquals(7, v("`n`"));
        assertEquals(7, v("t.N"));
        // Parameter names match ignoring case and a leading "@".
        assertEquals(8, v("@Num + 1", new BoundParameter("@num", new AllType(7))));
        assertEquals(8, v("@num + 1", new BoundParameter("NUM", new AllType(7))));
        MISqlParser p = MISqlParser.parseQuery("SeLeCt * FrOm \"/A/b\" wHeRe n >= 1 oRdEr By n DeSc, name");
        assertEquals("/A/b", p.getFromClause().get(0).getTable());
        // "*" is kept as an empty column list.
        assertTrue(p.getSearch().getColumns().isEmpty());
        // The where clause drops d (n = 0). The order is then c with n = 2, followed by the tie at
        // n = 1 sorted by name: a, b.
        List<IFeature> rows = CursorUtilities.readAll(p.getSearch().execute(new ListCursor(DEFS,
                List.of(row("b", 1, null), row("a", 1, null), row("c", 2, null), row("d", 0, null)))));
        assertEquals("[c, a, b]", rows.stream().map(r -> r.getAttributeValue(0).getValue()).collect(Collectors.toList())
                .toString());
    }

    @Test
    void nullComparisonsAreNotTrue() {
        // Any comparison or arithmetic with null yields null, and NOT null stays null.
        assertNull(v("z = NULL"));
        assertNull(v("z <> 'a'"));
        assertNull(v("NOT (z = 'a')"));
        assertNull(v("z + 1"));
        // OR with TRUE and AND with FALSE decide the result even when the other side is null.
        assertEquals(true, v("z = 'a' OR TRUE"));
        assertEquals(false, v("z = 'a' AND FALSE"));
        // NOT (null) is null, not true, so the where clause drops the row.
        assertEquals(0, CursorUtilities.readAll(MISqlParser.parseQuery("select * from t where not z = 'a'")
                .getSearch().execute(new ListCursor(DEFS, List.of(row("x", 1, null))))).size());
    }

    @Test
    void errorsSayWhatAndWhere() {
        // Positions are 1-based: "from" starts at the eighth character.
        assertEquals("Syntax error at position 8: expected an expression, found 'from'", error("select from t"));
        assertTrue(error("select * from t where").contains("position 22: expected an expression, found the end"));
        // An unclosed string is reported at the position of its opening quote.
        assertTrue(error("select 'abc").contains("position 8"));
        assertTrue(error("select * from t order n").contains("expected BY"));
        assertTrue(error("select a b from t").contains("expected the end of the statement, found 'b'"));
        assertTrue(error("select foo(n) from t").contains("Unknown function foo"));
        assertTrue(error("select mi_within(n) from t").contains("takes 2 arguments"));
        assertTrue(assertThrows(IllegalArgumentException.class, () -> MISqlParser.getUpdate("update t set"))
                .getMessage().contains("expected a column name"));
        // An unknown column is found only at evaluation, not at parse time.
        assertThrows(AttributeNotFoundException.class, () -> v("nope"));
        // An unbound parameter is reported by name.
        assertTrue(assertThrows(IllegalArgumentException.class, () -> v("@p = 1")).getMessage().contains("@p"));
    }
}
