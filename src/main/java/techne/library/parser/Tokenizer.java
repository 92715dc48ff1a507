/*
 * Splits an expression string into tokens, one at a time, and always holds one token of lookahead.
 * The constructor and each get() call getNext(), which reads from a ParserBase cursor, classifies
 * the next token and stores its text and TokenType in token and type. peek() and peekType() expose
 * that current token without consuming it, and a null token means the input is exhausted. Save
 * points push the current token, type and cursor position onto a stack. A caller can try a parse
 * path and then either restore that state with rollbackSavePoint() or drop it with
 * clearSavePoint(); each of the two pops one entry, so the calls nest like brackets.
 */
package techne.library.parser;

import java.util.Stack;

import techne.ArrayLib;

public class Tokenizer {

    /**
     * States of the getNext state machine: Return ends the loop, and each other state names the
     * part of a token to read next.
     */
    private static final class State {

        public static final int Identifier     = 0;
        public static final int NumberIntPart  = 1;
        public static final int NumberFracPart = 2;
        public static final int DecimalChar    = 3;
        public static final int CompOp         = 4;
        public static final int ExprOp         = 5;
        public static final int Delimited      = 6;
        public static final int Return         = 7;
    }

    /**
     * A word found in this list gets TokenType.Reserved; NULL is not listed here and is checked
     * separately with equalsIgnoreCase.
     */
    private static final String[] reservedIdentifiers = new String[] { "AND", "OR", "NOT", "BETWEEN", "IN", "IS" };
    private static final char leftParentheses         = '(';
    private static final char rightParentheses        = ')';
    /**
     * An identifier must start with a character from alphaSet and may continue with
     * alphanumericSet. So col1 is one identifier, while 1col becomes the number 1 followed by the
     * identifier col.
     */
    private static final String alphaSet              = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ_";
    private static final String numericSet            = "1234567890";
    private static final String alphanumericSet       = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ_1234567890";
    /**
     * A run of these characters is read greedily and then checked, so <> and >= are single tokens,
     * but =< raises SyntaxException.
     */
    private static final String compareSet            = "=<>";
    /**
     * Each operator character is its own token, so -- yields two - tokens.
     */
    private static final String exprOpSet             = "+-*/";
    /**
     * The two delimiter sets are matched by position: a delimited token opened by the character at
     * index i of leftDelimiterSet is closed by the character at index i of rightDelimiterSet.
     */
    private final String leftDelimiterSet;
    private final String rightDelimiterSet;
    /**
     * Separates the integer digits from the fraction digits; a token may also start with it, as in
     * .5 when decimalChar is '.'.
     */
    private final char decimalChar;
    private ParserBase parser           = null;
    /**
     * Text of the current lookahead token; it is null once the input is exhausted, and type is
     * then null as well.
     */
    private String token                = null;
    private TokenType type              = null;
    private final Stack<SavePoint> savePoints;

    /**
     * Reads the first token right away, so peek() is valid as soon as the constructor returns, and
     * a syntax error in the first token is thrown from here.
     */
    public Tokenizer(String stream, char decimalChar, String leftDelimiterSet, String rightDelimiterSet) {
        super();

        if (stream == null)
            throw new IllegalArgumentException();
        this.parser = new ParserBase(stream);
        this.savePoints = new Stack<SavePoint>();
        this.decimalChar = decimalChar;
        this.leftDelimiterSet = leftDelimiterSet;
        this.rightDelimiterSet = rightDelimiterSet;

        this.getNext();
    }

    public String peek() {
        return this.token;
    }

    public TokenType peekType() {
        return this.type;
    }

    /**
     * Returns the current token and advances. At the end of input it throws
     * EndOfExpressionException instead of returning null, so code that accepts the end must test
     * isFinished() first.
     */
    public String get() {
        String current = this.peek();
        if (current == null)
            throw new EndOfExpressionException();
        this.getNext();
        return current;
    }

    public boolean isFinished() {
        return this.peek() == null;
    }

    /**
     * Drops the newest save point and keeps the current position, committing the tokens read since
     * it was taken; with none pending it throws IllegalStateException.
     */
    public void clearSavePoint() {
        if (this.savePoints.isEmpty())
            throw new IllegalStateException("rollback() executado antes de savePoint().");
        this.savePoints.pop();
    }

    public boolean hasSavePoint() {
        return !this.savePoints.isEmpty();
    }

    /**
     * The lookahead token is captured along with the position because the parser cursor is already
     * past it, and restoring the position alone would lose that token.
     */
    public void savePoint() {
        savePoints.push(this.new SavePoint());
    }

    public void rollbackSavePoint() {
        if (this.savePoints.isEmpty())
            throw new IllegalStateException("rollback() executado antes de savePoint().");
        SavePoint savePoint = this.savePoints.pop();
        this.token = savePoint.getToken();
        this.type = savePoint.getType();
        // Token and type are restored directly rather than read again, and the cursor goes back to
        // where it stood just after that token was read.
        this.parser.setPosition(savePoint.getPosition());
    }

    /**
     * Classifies the next token by its first character after skipping spaces, then runs a state
     * machine until State.Return. Parentheses, unknown characters and end of input are settled
     * before the loop. For example, with decimalChar '.', the text 12.5 >= x yields 12.5 as
     * Number, >= as Comparsion and x as Identifier.
     */
    private void getNext() {
        this.token = "";
        this.type = null;
        int nextState;
        char last;

        parser.skipSpaces();

        // Order matters here: a decimalChar or delimiter that also belongs to an earlier set is
        // claimed by the earlier branch.
        if (this.parser.isFinished())
            nextState = State.Return;
        else if (this.parser.isPeek(Tokenizer.alphaSet))
            nextState = State.Identifier;
        else if (this.parser.isPeek(Tokenizer.numericSet))
            nextState = State.NumberIntPart;
        else if (this.parser.isPeek(Tokenizer.compareSet))
            nextState = State.CompOp;
        else if (this.parser.isPeek(Tokenizer.exprOpSet))
            nextState = State.ExprOp;
        else if (this.parser.isPeek(this.leftDelimiterSet))
            nextState = State.Delimited;
        else if (this.parser.peek() == this.decimalChar)
            nextState = State.DecimalChar;
        else if (this.parser.peek() == Tokenizer.leftParentheses) {
            this.type = TokenType.LeftParentheses;
            this.token += this.parser.get();
            nextState = State.Return;
        }

        else if (this.parser.peek() == Tokenizer.rightParentheses) {
            this.type = TokenType.RightParentheses;
            this.token += this.parser.get();
            nextState = State.Return;
        } else {
            // Any other character becomes a one-character UnknownChar token rather than an error,
            // and the caller decides what to do with it.
            this.token += this.parser.get();
            this.type = TokenType.UnknownChar;
            nextState = State.Return;
        }

        while (nextState != State.Return) {
            switch (nextState) {
                case State.Identifier:
                    // On the first pass these checks always succeed, because the dispatch above
                    // has already seen a matching character.
                    if (this.parser.isFinished())
                        throw new EndOfExpressionException();
                    if (!this.parser.isPeek(Tokenizer.alphaSet))
                        throw new SyntaxException();

                    do {
                        this.token += this.parser.get();
                    } while (!this.parser.isFinished() && this.parser.isPeek(Tokenizer.alphanumericSet));

                    // Reserved words take precedence over the NULL check, and NULL is matched
                    // ignoring case, so null and Null also become TokenType.Null.
                    if (ArrayLib.find(this.token, Tokenizer.reservedIdentifiers, true) >= 0)
                        this.type = TokenType.Reserved;
                    else if (this.token.equalsIgnoreCase("NULL"))
                        this.type = TokenType.Null;
                    else
                        this.type = TokenType.Identifier;
                    nextState = State.Return;
                    break;
                case State.NumberIntPart:
                    if (this.parser.isFinished())
                        throw new EndOfExpressionException();
                    if (!this.parser.isPeek(Tokenizer.numericSet))
                        throw new SyntaxException();

                    do {
                        this.token += this.parser.get();
                    } while (!this.parser.isFinished() && this.parser.isPeek(Tokenizer.numericSet));
                    this.type = TokenType.Number;

                    // A decimalChar straight after the digits continues the same token, and type
                    // is already Number. For 3.14: NumberIntPart reads 3, DecimalChar gives 3.,
                    // and NumberFracPart gives 3.14.
                    if (!this.parser.isFinished() && this.parser.peek() == this.decimalChar)
                        nextState = State.DecimalChar;
                    else
                        nextState = State.Return;
                    break;
                case State.NumberFracPart:
                    if (this.parser.isFinished())
                        throw new EndOfExpressionException();
                    if (!this.parser.isPeek(Tokenizer.numericSet))
                        throw new SyntaxException();

                    do {
                        this.token += this.parser.get();
                    } while (!this.parser.isFinished() && this.parser.isPeek(Tokenizer.numericSet));
                    this.type = TokenType.Number;
                    nextState = State.Return;
                    break;
                case State.Delimited:
                    if (this.parser.isFinished())
                        throw new EndOfExpressionException();
                    char leftDelimiter = this.parser.peek();
                    int pos = this.leftDelimiterSet.indexOf(leftDelimiter);
                    // The index of the opening character in leftDelimiterSet selects the closing
                    // character. Both delimiters stay in the token text, so [my col] is returned
                    // as [my col].
                    char rightDelimiter = this.rightDelimiterSet.charAt(pos);

                    // The first character copied is the opening delimiter itself, so an opener
                    // that equals its closer, such as a quote, does not end the token at once.
                    // Reaching the end of input before the closer raises EndOfExpressionException.
                    do {
                        last = this.parser.get();
                        this.token += last;
                        if (this.parser.isFinished())
                            throw new EndOfExpressionException();
                    } while (this.parser.peek() != rightDelimiter);
                    this.token += this.parser.get();
                    this.type = TokenType.Delimited;

                    nextState = State.Return;
                    break;
                case State.DecimalChar:
                    this.token += this.parser.get();
                    if (this.parser.isFinished())
                        throw new EndOfExpressionException();
                    // type is null only when the token began with decimalChar. If a digit follows,
                    // the token becomes a fraction such as .5; otherwise the lone character is
                    // returned as UnknownChar. After integer digits a fraction digit is required,
                    // so 3. followed by a letter raises SyntaxException.
                    if (this.type == null)
                        if (this.parser.isPeek(Tokenizer.numericSet)) {
                            this.type = TokenType.Number;
                            nextState = State.NumberFracPart;
                        } else {
                            this.type = TokenType.UnknownChar;
                            nextState = State.Return;
                        }
                    else if (this.type == TokenType.Number)
                        if (this.parser.isPeek(Tokenizer.numericSet))
                            nextState = State.NumberFracPart;
                        else
                            throw new SyntaxException();
                    else
                        throw new IllegalStateException();
                    break;
                case State.CompOp:
                    if (this.parser.isFinished())
                        throw new EndOfExpressionException();
                    if (!this.parser.isPeek(Tokenizer.compareSet))
                        throw new SyntaxException();

                    do {
                        this.token += this.parser.get();
                    } while (!this.parser.isFinished() && this.parser.isPeek(Tokenizer.compareSet));
                    // Only these six spellings are accepted; other runs such as == or >< raise
                    // SyntaxException.
                    if (this.token.equals("=") || this.token.equals("<") || this.token.equals(">") || this.token.equals("<=") || this.token.equals(">=")
                            || this.token.equals("<>"))
                        this.type = TokenType.Comparsion;
                    else
                        throw new SyntaxException();

                    nextState = State.Return;
                    break;
                case State.ExprOp:
                    if (this.parser.isFinished())
                        throw new EndOfExpressionException();
                    if (!this.parser.isPeek(Tokenizer.exprOpSet))
                        throw new SyntaxException();

                    this.token += this.parser.get();
                    if (this.token.equals("+") || this.token.equals("-") || this.token.equals("*") || this.token.equals("/"))
                        this.type = TokenType.Operation;
                    else
                        throw new SyntaxException();

                    nextState = State.Return;
                    break;
            }
        }

        // Only the end-of-input path leaves the token empty, and turning it into null is what
        // makes isFinished() report true.
        if (this.token.length() == 0)
            this.token = null;
    }

    /**
     * Captures the outer tokenizer's token, type and parser position when constructed, for
     * rollbackSavePoint to put back.
     */
    private class SavePoint {

        private int savePosition    = 0;
        private String saveToken    = null;
        private TokenType saveType  = null;

        public SavePoint() {
            this.saveToken = Tokenizer.this.token;
            this.saveType = Tokenizer.this.type;
            this.savePosition = Tokenizer.this.parser.getPosition();
        }

        public int getPosition() {
            return this.savePosition;
        }

        public String getToken() {
            return this.saveToken;
        }

        public TokenType getType() {
            return this.saveType;
        }

        @Override
        public String toString() {
            return "[" + this.saveToken + ", " + this.savePosition + "]";
        }
    }
}
