lexer grammar ExpressionLexer;

options {
	tokenVocab = Deluge;
}

@header {
package com.zoho.workengine.parser.grammar;
}

@members {
	// Open '(' and '[' not yet closed. A comment inside them is hidden; at depth 0 it is a statement.
	int depth = 0;
	// First lexical error, kept for ParserUtil; the lexer itself recovers.
	public RecognitionException firstError = null;

	public void reportError(RecognitionException e) {
		if(firstError == null) {
			firstError = e;
		}
	}

	// Set for page scripts: page text between the delimiters comes out as HTML_TOKEN, HTML_STRING and
	// HTML_DATE, so the parser tells it from script. An optional "htmlpage name(...)" header is script.
	public boolean page = false;
	// 0 before the first token, 1 page header, 2 page text, 3 inside a code block or scriptlet
	int pageState = 0;

	public Token nextToken() {
		Token t = super.nextToken();
		int type = t.getType();
		if(!page || type == EOF || t.getChannel() != DEFAULT_TOKEN_CHANNEL) {
			return t;
		}
		if(pageState == 0) {
			pageState = type == IDENTIFIER && t.getText().equalsIgnoreCase("htmlpage") ? 1 : 2;
		}
		if(pageState == 1) {
			pageState = type == RPAREN && depth == 0 ? 2 : 1;
		}
		else if(pageState == 3) {
			pageState = type == SCRIPTLET_END ? 2 : 3;
		}
		else if(type == SCRIPTLET_START || type == CODE_START) {
			pageState = 3;
		}
		else {
			t.setType(type == STRING ? HTML_STRING : type == DATE ? HTML_DATE : HTML_TOKEN);
		}
		return t;
	}
}

// Keywords are written in lower case: ANTLRCaseInSensitiveStringStream folds LA() to lower case.
IF : 'if' ;
ELSE : 'else' ;
FOR : 'for' ;
EACH : 'each' ;
IN : 'in' ;
NOT_KW : 'not' ;
BREAK : 'break' ;
CONTINUE : 'continue' ;
RETURN : 'return' ;
TRY : 'try' ;
CATCH : 'catch' ;
INFO : 'info' ;
INSERT : 'insert' ;
DELETE : 'delete' ;
SENDMAIL : 'sendmail' ;
SEND_SMS : 'sendsms' ;
PUSH_NOTIFY : 'pushnotify' ;
SHARE : 'share' ;
TERMINATE : 'terminate' ;
INVOKEURL : 'invokeurl' ;
INVOKE_INTEGRATION : 'invokeintegration' ;
INPUT : 'input' ;
BOOLEAN : 'true' | 'false' ;
NULL : 'null' ;

// "-|-123-|-" is a component id; the node text keeps the digits only.
MINUS
	: ('-|-' '0'..'9')=> '-|-' d=DIGITS '-|-' { setText($d.text); $type = COMPONENT_ID; }
	| '-'
	;

INTEGER : DIGITS ( ('.' '0'..'9')=> '.' DIGITS { $type = DECIMAL; } )? ;

fragment DIGITS : ('0'..'9')+ ;

// Text and date literals keep their quotes and escapes. An unclosed quote is a lone ANYCHAR.
STRING
	: ('"' ('\\' . | ~('"' | '\\'))* '"')=> '"' ('\\' . | ~('"' | '\\'))* '"'
	| '"' { $type = ANYCHAR; }
	;

DATE
	: ('\'' ('\\' . | ~('\'' | '\\' | '\n'))* '\'')=> '\'' ('\\' . | ~('\'' | '\\' | '\n'))* '\''
	| '\'' { $type = ANYCHAR; }
	;

// A comment ends before "<%", so page text such as http://x/<%= id %> keeps its scriptlet.
LINE_COMMENT : '//' ({input.LA(2) != 0x25}?=> '<' | ~('\n' | '\r' | '<'))* { if(depth > 0) $channel = HIDDEN; } ;

BLOCK_COMMENT
	: ('/*' (options {greedy=false;} : .)* '*/')=> '/*' (options {greedy=false;} : .)* '*/' { if(depth > 0) $channel = HIDDEN; }
	| '/' { $type = DIVIDE; }
	;

SCRIPTLET_START : '<%=' { depth = 0; } ;
CODE_START : '<%' { depth = 0; } ;
SCRIPTLET_END : '%>' { depth = 0; } ;
LE : '<=' ;
GE : '>=' ;
EQ : '==' ;
NOT_EQUALS : '!=' ;
LT : '<' ;
GT : '>' ;
ASSIGN : '=' ;
AND : '&&' ;
OR : '||' ;
NOT : '!' ;
PLUS : '+' ;
MULTIPLY : '*' ;
MODULO : '%' ;
SEMI : ';' ;
COMMA : ',' ;
DOT : '.' ;
COLON : ':' ;
LPAREN : '(' { depth++; } ;
RPAREN : ')' { if(depth > 0) depth--; } ;
LBRACK : '[' { depth++; } ;
RBRACK : ']' { if(depth > 0) depth--; } ;
LBRACE : '{' ;
RBRACE : '}' ;

IDENTIFIER : LETTER (LETTER | '0'..'9')* ;

fragment LETTER : 'a'..'z' | '_' | '\u00c0'..'\ufffe' ;

// Kept on the hidden channel: page text is rebuilt from every token of a range.
WS : (' ' | '\t' | '\r' | '\n' | '\u000c')+ { $channel = HIDDEN; } ;

ANYCHAR : . ;
