/*
 * Base for response parsers: subclasses fill a bean in parseJson, and parseFlag starts as
 * PARSE_SUCCEED and changes only through setParseFlag.
 */
package com.talralin.rm.parse;

public abstract class Parse2Bean {

    public static final int PARSE_SUCCEED = 1;
    public static final int PARSE_FAILURE = 0;

    protected int parseFlag;

    public Parse2Bean() {
        this.parseFlag = PARSE_SUCCEED;
    }

    public int getParseFlag() {
        return parseFlag;
    }

    public void setParseFlag(int parseFlag) {
        this.parseFlag = parseFlag;
    }

    public abstract void parseJson(String respStr);

}
