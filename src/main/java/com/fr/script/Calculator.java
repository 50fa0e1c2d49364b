/*
 * Evaluates formula text by recursive descent. eval creates a Parser over the formula, reads one
 * expression and rejects any text left after it. Parser.expression chooses the kind of value by
 * its first character: a quote starts text, a dollar sign a variable, and a digit, minus or dot a
 * number; anything else must be a function name followed by bracketed arguments, each parsed as an
 * expression. A function call loads a class by reflection, gives it this calculator and runs it on
 * the evaluated arguments. Variables are held in one map that every evaluation on this calculator
 * shares.
 */
package com.fr.script;

import com.fr.base.BaseFormula;
import com.fr.stable.script.Function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Evaluates formulas: numbers, "texts", $variables of this calculator and function calls such as
 * {@code DAYS360("2024-01-01", $end)}, where a function NAME is the class com.fr.function.NAME.
 */
public class Calculator {
    private static final String FUNCTION_PACKAGE = "com.fr.function.";

    /**
     * A plain HashMap with no locking. A name that was never set reads as null in a formula.
     */
    private final Map<String, Object> variables = new HashMap<String, Object>();

    /**
     * Holds a context value, read in formulas as $name.
     */
    public void set(String name, Object value) {
        variables.put(name, value);
    }

    public Object eval(BaseFormula formula) throws Exception {
        Parser parser = new Parser(formula.getContent());
        Object value = parser.expression();
        parser.skipSpaces();
        // For "1 2" the parser reads 1, skips the space and stops at position 2, so eval throws.
        if (parser.position < parser.text.length()) {
            throw new IllegalArgumentException("Unexpected text at " + parser.position + ": " + parser.text);
        }
        return value;
    }

    private class Parser {
        private final String text;
        private int position;

        Parser(String text) {
            this.text = text;
        }

        void skipSpaces() {
            while (position < text.length() && Character.isWhitespace(text.charAt(position))) {
                position++;
            }
        }

        Object expression() throws Exception {
            skipSpaces();
            if (position >= text.length()) {
                throw new IllegalArgumentException("Missing value: " + text);
            }
            char c = text.charAt(position);
            if (c == '"') {
                // Quotes have no escape; text ends at the next quote, so a text value can never
                // contain a quote character.
                int end = text.indexOf('"', position + 1);
                if (end < 0) {
                    throw new IllegalArgumentException("Unclosed text: " + text);
                }
                String value = text.substring(position + 1, end);
                position = end + 1;
                return value;
            }
            int start = position;
            if (c == '$') {
                position++;
                // An unset variable evaluates to null, not to an error.
                return variables.get(name(position));
            }
            // A minus sign only starts a number literal; there is no subtraction. "-" alone or
            // "1.2.3" passes the scan, then fails in Integer.valueOf or Double.valueOf with
            // NumberFormatException.
            if (Character.isDigit(c) || c == '-' || c == '.') {
                position++;
                while (position < text.length() && (Character.isDigit(text.charAt(position)) || text.charAt(position) == '.')) {
                    position++;
                }
                String number = text.substring(start, position);
                // "12" gives Integer 12 and "1.5" gives Double 1.5; a digit string beyond the int
                // range throws NumberFormatException.
                return number.contains(".") ? (Object) Double.valueOf(number) : (Object) Integer.valueOf(number);
            }
            // Any other first character is read as a name. A character such as '+' reads no name
            // and then fails as an unknown name because no '(' follows it.
            String name = name(start);
            skipSpaces();
            if (position >= text.length() || text.charAt(position) != '(') {
                throw new IllegalArgumentException("Unknown name: " + name);
            }
            position++;
            List<Object> args = new ArrayList<Object>();
            skipSpaces();
            // "F()" runs the function with an empty argument array.
            if (position < text.length() && text.charAt(position) == ')') {
                position++;
            } else {
                do {
                    args.add(expression());
                    skipSpaces();
                } while (position < text.length() && text.charAt(position++) == ',');
                if (text.charAt(position - 1) != ')') {
                    throw new IllegalArgumentException("Missing ) in " + text);
                }
            }
            // The name is upper-cased, so days360 and DAYS360 load the same class,
            // com.fr.function.DAYS360. The class needs an accessible no-argument constructor. Each
            // call makes a new instance. A missing class, or one that is not a Function, makes
            // eval throw.
            Function function = (Function) Class.forName(FUNCTION_PACKAGE + name.toUpperCase()).getDeclaredConstructor().newInstance();
            function.setCalculator(Calculator.this);
            return function.run(args.toArray());
        }

        private String name(int start) {
            // Reads letters, digits and underscores from the current position; start marks the
            // first character, so for "$end" the returned name is "end".
            while (position < text.length() && (Character.isLetterOrDigit(text.charAt(position)) || text.charAt(position) == '_')) {
                position++;
            }
            return text.substring(start, position);
        }
    }
}
