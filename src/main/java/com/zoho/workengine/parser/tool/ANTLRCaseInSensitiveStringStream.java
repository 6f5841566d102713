package com.zoho.workengine.parser.tool;

import org.antlr.runtime.ANTLRStringStream;
import org.antlr.runtime.CharStream;

/**
 * Character stream for the lexer: lookahead is folded to lower case, so keywords match in any case,
 * while token texts keep the case of the source.
 */
public class ANTLRCaseInSensitiveStringStream extends ANTLRStringStream
{
	public ANTLRCaseInSensitiveStringStream(String input)
	{
		super(input);
	}

	@Override
	public int LA(int i)
	{
		int c = super.LA(i);
		return c == CharStream.EOF ? c : Character.toLowerCase(c);
	}
}
