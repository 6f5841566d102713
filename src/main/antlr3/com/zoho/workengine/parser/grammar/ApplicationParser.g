parser grammar ApplicationParser;

options {
	output = AST;
	ASTLabelType = CommonTree;
	tokenVocab = Deluge;
}

import ExpressionParser;

tokens {
	STATEMENTS;
}

@header {
package com.zoho.workengine.parser.grammar;
}

workflow : expression* EOF -> ^(STATEMENTS expression*) ;
