lexer grammar ExpressionLexer;

options {
	tokenVocab = Deluge;
}

@header {
package com.zoho.workengine.parser.grammar;
}

STRING : '"' (~'"')* '"' ;
IDENTIFIER : ('a'..'z' | '_') ('a'..'z' | '0'..'9' | '_')* ;
WS : (' ' | '\t' | '\r' | '\n')+ { $channel = HIDDEN; } ;
