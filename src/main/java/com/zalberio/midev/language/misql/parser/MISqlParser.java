/*
 * Turns MISQL text into a parsed query, insert, update or delete. The constructor tokenizes the
 * whole statement into a list ending with an END token. Each static entry point then moves the
 * cursor m_next through that list with accept and expect calls and a chain of expression methods,
 * one per precedence level, and ends with expectEnd so that leftover text fails. Only parseQuery
 * returns the parser itself, which keeps its FROM tables, WHERE clause and search for the getters.
 */
package com.zalberio.midev.language.misql.parser;

import com.zalberio.midev.language.BoundParameter;
import com.zalberio.midev.language.delete.MISqlDelete;
import com.zalberio.midev.language.insert.MISqlInsert;
import com.zalberio.midev.language.misql.BinaryExpression;
import com.zalberio.midev.language.misql.ColumnSpecification;
import com.zalberio.midev.language.misql.ExpressionFactory;
import com.zalberio.midev.language.misql.IExpression;
import com.zalberio.midev.language.misql.IdentifierExpression;
import com.zalberio.midev.language.misql.MISqlSearch;
import com.zalberio.midev.language.misql.OrderBySpecification;
import com.zalberio.midev.language.misql.ParameterExpression;
import com.zalberio.midev.language.misql.TableSpecification;
import com.zalberio.midev.language.misql.UnaryExpression;
import com.zalberio.midev.language.misql.function.FunctionSignature;
import com.zalberio.midev.language.misql.function.geometry.EnvelopesIntersectFunctionExpression;
import com.zalberio.midev.language.misql.function.geometry.IntersectsFunctionExpression;
import com.zalberio.midev.language.misql.function.geometry.WithinFunctionExpression;
import com.zalberio.midev.language.update.MISqlUpdate;
import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.util.OrderByDirection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Parses MISQL statements by recursive descent. Keywords are read in any case; a syntax error is an
 * IllegalArgumentException that gives its position (from 1) and what was expected there.
 */
public final class MISqlParser {

    /**
     * identifier() upper-cases a bare word before checking this set, so "from" or "Where" is
     * rejected as a name while a quoted "From" is accepted.
     */
    private static final Set<String> KEYWORDS = Set.of("SELECT", "FROM", "WHERE", "ORDER", "BY", "ASC", "DESC",
            "AS", "AND", "OR", "NOT", "NULL", "TRUE", "FALSE", "INSERT", "INTO", "VALUES", "UPDATE", "SET", "DELETE");
    /**
     * Filled once by the static block; function() takes the first entry whose name matches,
     * ignoring case.
     */
    private static final List<FunctionSignature> FUNCTIONS = new ArrayList<>();
    /**
     * Also tells the tokenizer which two-character symbols exist: a pair such as "<=" or "!="
     * listed here becomes one SYMBOL token, and any other symbol is a single character.
     */
    private static final Map<String, BinaryExpression.Operator> COMPARISONS = Map.of(
            "=", BinaryExpression.Operator.EQUAL, "<>", BinaryExpression.Operator.NOT_EQUAL,
            "!=", BinaryExpression.Operator.NOT_EQUAL, "<", BinaryExpression.Operator.LESS,
            "<=", BinaryExpression.Operator.LESS_OR_EQUAL, ">", BinaryExpression.Operator.GREATER,
            ">=", BinaryExpression.Operator.GREATER_OR_EQUAL);

    static {
        // Registration order decides which signature wins should two share a name, since the
        // lookup stops at the first match.
        FUNCTIONS.addAll(Arrays.asList(IntersectsFunctionExpression.getMapInfoSQLFunctionSignatures()));
        FUNCTIONS.addAll(Arrays.asList(WithinFunctionExpression.getMapInfoSQLFunctionSignatures()));
        FUNCTIONS.addAll(Arrays.asList(EnvelopesIntersectFunctionExpression.getMapInfoSQLFunctionSignatures()));
    }

    private enum Kind {
        WORD, QUOTED, STRING, NUMBER, PARAMETER, SYMBOL, END
    }

    /**
     * m_position is the 0-based offset of the token's first character; every message adds 1 to it.
     */
    private static final class Token {
        private final Kind m_kind;
        private final String m_text;
        private final int m_position;

        private Token(final Kind kind, final String text, final int position) {
            m_kind = kind;
            m_text = text;
            m_position = position;
        }
    }

    private final List<Token> m_tokens;
    private int m_next;
    private final List<TableSpecification> m_from = new ArrayList<>();
    private IExpression m_where;
    private MISqlSearch m_search;

    /**
     * Because tokenizing happens up front, lexical errors such as an unclosed quote are reported
     * even when the syntax before them is wrong.
     */
    private MISqlParser(final String statement) {
        ArgumentValidator.assertNotEmptyString("statement", statement);
        m_tokens = tokenize(statement);
    }

    /**
     * @param query a SELECT statement
     * @return the parsed query
     */
    public static MISqlParser parseQuery(final String query) {
        MISqlParser p = new MISqlParser(query);
        p.expectKeyword("SELECT");
        List<ColumnSpecification> columns = new ArrayList<>();
        if (!p.acceptSymbol("*")) {
            do {
                IExpression expression = p.expression();
                // AS is checked only after the whole expression, so "a + 1 AS b" aliases the sum;
                // without AS the alias is null.
                columns.add(new ColumnSpecification(expression, p.acceptKeyword("AS") ? p.identifier("an alias") : null));
            } while (p.acceptSymbol(","));
        }
        // FROM is optional: "SELECT 1" parses with no tables.
        if (p.acceptKeyword("FROM")) {
            do {
                p.m_from.add(new TableSpecification(p.identifier("a table name")));
            } while (p.acceptSymbol(","));
        }
        p.m_where = p.acceptKeyword("WHERE") ? p.expression() : null;
        List<OrderBySpecification> orderBy = new ArrayList<>();
        if (p.acceptKeyword("ORDER")) {
            p.expectKeyword("BY");
            do {
                IExpression expression = p.expression();
                orderBy.add(new OrderBySpecification(expression, p.acceptKeyword("DESC") ? OrderByDirection.DESCENDING
                        : p.acceptKeyword("ASC") ? OrderByDirection.ASCENDING : null));
            } while (p.acceptSymbol(","));
        }
        // Without this check, trailing text would be dropped: "SELECT * FROM t x" fails here with
        // expected the end of the statement, found 'x'.
        p.expectEnd();
        p.m_search = MISqlSearch.search(columns, p.m_where, orderBy, null);
        return p;
    }

    /**
     * @return the tables of the FROM clause
     */
    public List<TableSpecification> getFromClause() {
        return m_from;
    }

    /**
     * @return the WHERE clause, or null
     */
    public IExpression getWhereClause() {
        return m_where;
    }

    /**
     * @return the query as a search, without bound parameters
     */
    public MISqlSearch getSearch() {
        return m_search;
    }

    /**
     * @param statement an INSERT statement
     * @param parameters its bound parameters, may be null; the values are evaluated when the insert runs
     * @return the parsed insert
     */
    public static MISqlInsert getInsert(final String statement, final List<BoundParameter> parameters) {
        MISqlParser p = new MISqlParser(statement);
        p.expectKeyword("INSERT");
        p.expectKeyword("INTO");
        String table = p.identifier("a table name");
        List<String> columns = new ArrayList<>();
        if (p.acceptSymbol("(")) {
            do {
                columns.add(p.identifier("a column name"));
            } while (p.acceptSymbol(","));
            p.expectSymbol(")");
        }
        p.expectKeyword("VALUES");
        // Exactly one parenthesised row; its length is not compared with the column list here.
        p.expectSymbol("(");
        List<IExpression> values = new ArrayList<>();
        do {
            values.add(p.expression());
        } while (p.acceptSymbol(","));
        p.expectSymbol(")");
        p.expectEnd();
        return new MISqlInsert(table, columns, values);
    }

    /**
     * @param statement an UPDATE statement
     * @return the parsed update
     */
    public static MISqlUpdate getUpdate(final String statement) {
        MISqlParser p = new MISqlParser(statement);
        p.expectKeyword("UPDATE");
        String table = p.identifier("a table name");
        p.expectKeyword("SET");
        // Keeps the statement's order; a column assigned twice keeps its first position but the
        // last expression, so SET a = 1, a = 2 stores 2.
        Map<String, IExpression> assignments = new LinkedHashMap<>();
        do {
            String column = p.identifier("a column name");
            // The value is a full expression, so SET a = b = c stores the comparison b = c.
            p.expectSymbol("=");
            assignments.put(column, p.expression());
        } while (p.acceptSymbol(","));
        IExpression where = p.acceptKeyword("WHERE") ? p.expression() : null;
        p.expectEnd();
        return new MISqlUpdate(table, assignments, where);
    }

    /**
     * @param statement a DELETE statement
     * @param parameters its bound parameters, may be null
     * @return the parsed delete
     */
    public static MISqlDelete getDelete(final String statement, final List<BoundParameter> parameters) {
        MISqlParser p = new MISqlParser(statement);
        p.expectKeyword("DELETE");
        p.expectKeyword("FROM");
        String table = p.identifier("a table name");
        IExpression where = p.acceptKeyword("WHERE") ? p.expression() : null;
        p.expectEnd();
        return new MISqlDelete(table, where, parameters);
    }

    // expr: OR, then AND, then NOT, then one comparison, then + -, then * /, then unary minus, then a primary.

    private IExpression expression() {
        // Left-associative: a OR b OR c builds OR(OR(a, b), c).
        IExpression left = conjunction();
        while (acceptKeyword("OR")) {
            left = new BinaryExpression(BinaryExpression.Operator.OR, left, conjunction());
        }
        return left;
    }

    /**
     * AND binds tighter than OR: a OR b AND c builds OR(a, AND(b, c)).
     */
    private IExpression conjunction() {
        IExpression left = negation();
        while (acceptKeyword("AND")) {
            left = new BinaryExpression(BinaryExpression.Operator.AND, left, negation());
        }
        return left;
    }

    private IExpression negation() {
        // Recursing lets NOT NOT a nest two NOTs; NOT binds looser than comparisons, so NOT a = b
        // negates the whole comparison.
        return acceptKeyword("NOT") ? new UnaryExpression(UnaryExpression.Operator.NOT, negation()) : comparison();
    }

    /**
     * Takes at most one comparison: in a = b = c the second = is left unconsumed, and the caller's
     * next expect, such as expectEnd, reports it.
     */
    private IExpression comparison() {
        IExpression left = sum();
        Token token = peek();
        // Any symbol outside COMPARISONS, or any token that is not a symbol, returns the left
        // operand alone.
        BinaryExpression.Operator operator = token.m_kind == Kind.SYMBOL ? COMPARISONS.get(token.m_text) : null;
        if (operator == null) {
            return left;
        }
        m_next++;
        return new BinaryExpression(operator, left, sum());
    }

    /**
     * Left-associative: 1 - 2 - 3 builds MINUS(MINUS(1, 2), 3).
     */
    private IExpression sum() {
        IExpression left = product();
        while (true) {
            if (acceptSymbol("+")) {
                left = new BinaryExpression(BinaryExpression.Operator.PLUS, left, product());
            } else if (acceptSymbol("-")) {
                left = new BinaryExpression(BinaryExpression.Operator.MINUS, left, product());
            } else {
                return left;
            }
        }
    }

    /**
     * Binds tighter than sum: 1 + 2 * 3 builds PLUS(1, TIMES(2, 3)).
     */
    private IExpression product() {
        IExpression left = unary();
        while (true) {
            if (acceptSymbol("*")) {
                left = new BinaryExpression(BinaryExpression.Operator.TIMES, left, unary());
            } else if (acceptSymbol("/")) {
                left = new BinaryExpression(BinaryExpression.Operator.DIVIDE, left, unary());
            } else {
                return left;
            }
        }
    }

    private IExpression unary() {
        // The tokenizer never yields signed numbers, so -5 is MINUS over the literal 5; minus
        // binds tighter than * and /, so -a * b is TIMES(MINUS(a), b).
        return acceptSymbol("-") ? new UnaryExpression(UnaryExpression.Operator.MINUS, unary()) : primary();
    }

    private IExpression primary() {
        // The token is peeked before anything is consumed, so the later branches can still read
        // this word's kind and text after acceptKeyword or identifier has moved past it.
        Token token = peek();
        switch (token.m_kind) {
            case NUMBER:
                m_next++;
                return ExpressionFactory.createLiteralValueExpression(number(token.m_text));
            case STRING:
                m_next++;
                return ExpressionFactory.createLiteralValueExpression(token.m_text);
            case PARAMETER:
                m_next++;
                return new ParameterExpression(token.m_text);
            default:
                break;
        }
        if (acceptSymbol("(")) {
            IExpression inner = expression();
            expectSymbol(")");
            return inner;
        } else if (acceptKeyword("TRUE") || acceptKeyword("FALSE")) {
            // Boolean.valueOf ignores case, so the consumed word "True" gives true and "FALSE"
            // gives false.
            return ExpressionFactory.createLiteralValueExpression(Boolean.valueOf(token.m_text));
        } else if (acceptKeyword("NULL")) {
            return ExpressionFactory.createLiteralValueExpression(null);
        }
        // Anything else must be an identifier; a keyword, a symbol or END fails here.
        String name = identifier("an expression");
        // Only a bare word followed by ( is a call; a quoted name followed by ( stays an
        // identifier and leaves the ( unconsumed.
        if (token.m_kind == Kind.WORD && acceptSymbol("(")) {
            return function(token);
        }
        // Dotted parts join into one name, so t.col gives "t.col"; quoted parts lose their quotes,
        // and bare parts must not be keywords.
        while (acceptSymbol(".")) {
            name += "." + identifier("a column name");
        }
        return new IdentifierExpression(name);
    }

    private IExpression function(final Token name) {
        // The function is resolved before any argument is parsed; the error quotes the name as
        // written, with its 1-based position.
        FunctionSignature signature = FUNCTIONS.stream().filter(f -> f.getName().equalsIgnoreCase(name.m_text))
                .findFirst().orElseThrow(() -> new IllegalArgumentException(
                        "Unknown function " + name.m_text + " at position " + (name.m_position + 1)));
        IExpression call = ExpressionFactory.createFunctionExpression(signature);
        if (!acceptSymbol(")")) {
            do {
                call.getChildren().add(expression());
            } while (acceptSymbol(","));
            expectSymbol(")");
        }
        // The count is checked only after all arguments are parsed, so MI_Within(a) fails here,
        // with a message that it takes 2 arguments.
        if (call.getChildren().size() != signature.getArgumentCount()) {
            throw new IllegalArgumentException(signature.getName() + " at position " + (name.m_position + 1)
                    + " takes " + signature.getArgumentCount() + " arguments");
        }
        return call;
    }

    private static Object number(final String text) {
        // A '.' or an exponent mark makes a Double: "1e3" gives 1000.0 and ".5" gives 0.5; NUMBER
        // text never carries a sign.
        if (text.contains(".") || text.contains("e") || text.contains("E")) {
            return Double.valueOf(text);
        }
        long value = Long.parseLong(text);
        // The value is narrowed to Integer when it fits: "42" gives Integer 42 and "3000000000"
        // gives a Long; the Object casts stop the conditional from promoting both branches to
        // long.
        return value == (int) value ? (Object) (int) value : (Object) value;
    }

    // tokens

    private Token peek() {
        return m_tokens.get(m_next);
    }

    private boolean acceptKeyword(final String keyword) {
        Token token = peek();
        if (token.m_kind == Kind.WORD && token.m_text.equalsIgnoreCase(keyword)) {
            m_next++;
            return true;
        }
        return false;
    }

    private void expectKeyword(final String keyword) {
        if (!acceptKeyword(keyword)) {
            throw error(keyword);
        }
    }

    private boolean acceptSymbol(final String symbol) {
        Token token = peek();
        if (token.m_kind == Kind.SYMBOL && token.m_text.equals(symbol)) {
            m_next++;
            return true;
        }
        return false;
    }

    private void expectSymbol(final String symbol) {
        if (!acceptSymbol(symbol)) {
            throw error("'" + symbol + "'");
        }
    }

    private void expectEnd() {
        if (peek().m_kind != Kind.END) {
            throw error("the end of the statement");
        }
    }

    /**
     * @param what what is expected, for the error
     * @return the text of a plain identifier that is no keyword, or of a quoted one
     */
    private String identifier(final String what) {
        Token token = peek();
        if (token.m_kind == Kind.QUOTED
                || (token.m_kind == Kind.WORD && !KEYWORDS.contains(token.m_text.toUpperCase()))) {
            m_next++;
            return token.m_text;
        }
        throw error(what);
    }

    private IllegalArgumentException error(final String expected) {
        Token token = peek();
        // For "SELECT * FROM WHERE" this gives Syntax error at position 15: expected a table name,
        // found 'WHERE'.
        return syntaxError(token.m_position, "expected " + expected + ", found "
                + (token.m_kind == Kind.END ? "the end of the statement" : "'" + token.m_text + "'"));
    }

    private static IllegalArgumentException syntaxError(final int position, final String message) {
        return new IllegalArgumentException("Syntax error at position " + (position + 1) + ": " + message);
    }

    private static List<Token> tokenize(final String text) {
        List<Token> tokens = new ArrayList<>();
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            int start = i;
            if (Character.isWhitespace(c)) {
                i++;
            } else if (Character.isLetter(c) || c == '_' || c == '@') {
                i++;
                while (i < text.length() && (Character.isLetterOrDigit(text.charAt(i)) || text.charAt(i) == '_')) {
                    i++;
                }
                // "@id" gives PARAMETER "id"; an @ with no name character after it is an error.
                if (c == '@') {
                    if (i == start + 1) {
                        throw syntaxError(start, "expected a parameter name after '@'");
                    }
                    tokens.add(new Token(Kind.PARAMETER, text.substring(start + 1, i), start));
                } else {
                    tokens.add(new Token(Kind.WORD, text.substring(start, i), start));
                }
            } else if (Character.isDigit(c) || (c == '.' && i + 1 < text.length() && Character.isDigit(text.charAt(i + 1)))) {
                i = digits(text, i);
                // The fraction digits may be empty, so "1." is NUMBER "1.", which number() later
                // reads as 1.0.
                if (i < text.length() && text.charAt(i) == '.') {
                    i = digits(text, i + 1);
                }
                // The exponent is taken only if a digit follows the optional sign; otherwise the e
                // starts a new word, so "2e5" is one number while "2ex" gives 2 and then ex.
                if (i + 1 < text.length() && (text.charAt(i) == 'e' || text.charAt(i) == 'E')) {
                    int exponent = i + 1 < text.length() && (text.charAt(i + 1) == '+' || text.charAt(i + 1) == '-')
                            ? i + 2 : i + 1;
                    if (exponent < text.length() && Character.isDigit(text.charAt(exponent))) {
                        i = digits(text, exponent);
                    }
                }
                tokens.add(new Token(Kind.NUMBER, text.substring(start, i), start));
            } else if (c == '\'' || c == '"' || c == '`') {
                StringBuilder value = new StringBuilder();
                i++;
                while (true) {
                    if (i >= text.length()) {
                        throw syntaxError(start, "expected the closing " + c + " of this quote");
                    } else if (text.charAt(i) != c) {
                        value.append(text.charAt(i++));
                    } else if (i + 1 < text.length() && text.charAt(i + 1) == c) {
                        value.append(c);
                        i += 2;
                    } else {
                        i++;
                        break;
                    }
                }
                // Single quotes give a string literal; double quotes and backquotes give a quoted
                // name.
                tokens.add(new Token(c == '\'' ? Kind.STRING : Kind.QUOTED, value.toString(), start));
            } else {
                String two = text.substring(i, Math.min(i + 2, text.length()));
                String symbol = COMPARISONS.containsKey(two) ? two : String.valueOf(c);
                // A lone character must be one of the listed symbols; recognised pairs pass
                // regardless, which is how "!=" is accepted though a lone "!" is not.
                if ("(),*+-/.=<>".indexOf(c) < 0 && symbol.length() == 1) {
                    throw syntaxError(start, "unexpected character '" + c + "'");
                }
                i += symbol.length();
                tokens.add(new Token(Kind.SYMBOL, symbol, start));
            }
        }
        // END sits just past the text, so errors at the end report the text's length + 1.
        tokens.add(new Token(Kind.END, "", text.length()));
        return tokens;
    }

    /**
     * Returns the index of the first non-digit at or after from, or from itself when there is
     * none.
     */
    private static int digits(final String text, final int from) {
        int i = from;
        while (i < text.length() && Character.isDigit(text.charAt(i))) {
            i++;
        }
        return i;
    }
}
