parser grammar ApplicationParser;

options {
	output = AST;
	ASTLabelType = CommonTree;
	tokenVocab = Deluge;
}

import ExpressionParser;

// Shape-only nodes: their types are never tested, so they are left unpinned (numbered above Deluge.tokens).
tokens {
	FUNCTION_SCRIPT;
	FUNCDEF;
	PAGE_SCRIPT;
	PAGE;
	PAGEDEF;
}

@header {
package com.zoho.workengine.parser.grammar;
}

@members {
	// Page scripts only: page text and the code-block delimiters are statements there.
	boolean inPage = false;

	// Used by predicates, which may be hoisted into the imported grammar's decisions.
	boolean isInPage() {
		return inPage;
	}

	// The first syntax error is thrown, never recovered from.
	protected Object recoverFromMismatchedToken(IntStream input, int ttype, BitSet follow) throws RecognitionException {
		throw new MismatchedTokenException(ttype, input);
	}

	public Object recoverFromMismatchedSet(IntStream input, RecognitionException e, BitSet follow) throws RecognitionException {
		throw e;
	}

	// Also defined in ExpressionParser: predicates of imported rules may be hoisted into these rules.
	boolean isWord(int k, String word) {
		Token t = input.LT(k);
		return t.getType() == IDENTIFIER && t.getText().equalsIgnoreCase(word);
	}

	boolean isLabel(String word) {
		return isWord(1, word) && input.LA(2) == COLON;
	}

	boolean isDateUnit(int k) {
		Token t = input.LT(k);
		return t.getType() == IDENTIFIER && t.getText().toLowerCase().matches("(day|week|month|year)s?");
	}

	// A call used as a statement becomes TASK over the function-name node.
	boolean isTaskExpression(Object tree) {
		int type = ((CommonTree) tree).getType();
		return type == FUNCTION || type == INSERT || type == INVOKEURL || type == INVOKE_INTEGRATION;
	}
}

@rulecatch {
	catch (RecognitionException re) {
		throw re;
	}
}

// ---- entry rules (ParserUtil) ----------------------------------------------------------------

workflow : statement* EOF -> ^(STATEMENTS["STATEMENTS"] statement*) ;

// [type] [ns.]name(type a, type b = default) { ... }
functionScript : comment* functionDefinition comment* EOF -> ^(FUNCTION_SCRIPT functionDefinition) ;

functionDefinition
	: rt=typeName ((name DOT)=> ns=namespace DOT)? n=name LPAREN (p+=param (COMMA p+=param)*)? RPAREN block
		-> ^(FUNCDEF[$n.start] $ns? ^(PARAMS["PARAMS"] $p*) ^(RETURNTYPE[$n.start, "RETURNTYPE"] $rt) block)
	;

param : t=typeName n=name (ASSIGN d=expression)? -> ^(PARAM[$n.start, "PARAM"] $t $n $d?) ;

// string, int, List:String, a form name, or a component id
typeName
	: t=name
		( COLON s=name -> IDENTIFIER[$t.start, $t.text + ":" + $s.text]
		| -> $t
		)
	;

// [htmlpage name(params)] then page text, with <% statements %> and <%= expression %> in it.
// ParserUtil sets the lexer's page mode for this rule.
pageScript
@init {
	inPage = true;
}
	: ({isWord(1, "htmlpage")}?=> IDENTIFIER n=name LPAREN (p+=param (COMMA p+=param)*)? RPAREN)?
		statement* EOF
		-> {n != null}? ^(PAGE_SCRIPT ^(PAGE ^(PAGEDEF[$n.start] ^(PARAMS["PARAMS"] $p*) ^(STATEMENTS["STATEMENTS"] statement*))))
		-> ^(PAGE_SCRIPT ^(PAGE ^(PAGEDEF ^(STATEMENTS["STATEMENTS"] statement*))))
	;

criteria : expression EOF -> ^(CRITERIA["CRITERIA"] expression) ;

// ---- statements ------------------------------------------------------------------------------

statement
	: {isInPage()}?=> r=pageRun -> ^(HTML_EXPR[$r.start, "HTML_EXPR"] $r)
	| {isInPage()}?=> CODE_START ->
	| {isInPage()}?=> SCRIPTLET_END ->
	| plainStatement
	;

block : b=LBRACE statement* RBRACE -> ^(STATEMENTS[$b, "STATEMENTS"] statement*) ;

plainStatement
	: ifStatement
	| forStatement
	| tryStatement
	| BREAK^ SEMI!
	| CONTINUE^ SEMI!
	| RETURN^ expression? SEMI!
	| INFO expression SEMI -> ^(CLIENT_TASK[$INFO, "CLIENT_TASK"] ^(DEBUGGER[$INFO, "DEBUGGER"] INFO expression))
	| deleteStatement
	| sendMail
	| sendSms
	| pushNotify
	| shareStatement
	| TERMINATE^ SEMI!
	| comment
	| (name LBRACK (RBRACK SEMI | name COLON))=> customStatement
	| (target ASSIGN)=> assignment
	| e=postfix {isTaskExpression($e.tree)}? SEMI
		-> {((CommonTree) $e.tree).getType() == FUNCTION}? ^(TASK["TASK"] {((CommonTree) $e.tree).getChild(0)})
		-> $e
	;

comment : LINE_COMMENT | BLOCK_COMMENT ;

assignment : t=target ASSIGN e=expression SEMI -> ^(ASSIGNMENT["ASSIGNMENT"] ^(ASSIGN $t $e)) ;

// x, input.f, input.sub.f, rec.f
target
	: (head DOT)=> h=head (DOT s+=name)+ -> ^(FETCH_ENDLESS_VALUE[$h.start, "FETCH_ENDLESS_VALUE"] ^($h $s+))
	| name
	;

ifStatement
	: IF LPAREN expression RPAREN block ((comment* ELSE IF)=> elseIf)* ((comment* ELSE)=> elseBranch)?
		-> ^(IF expression block elseIf* elseBranch?)
	;

// comments just before else are dropped
elseIf : comment* e=ELSE IF LPAREN expression RPAREN block -> ^(ELSE_IF[$e, "ELSE_IF"] expression block) ;

elseBranch : comment* ELSE block -> ^(ELSE block) ;

forStatement
	: f=FOR EACH
		( {isWord(1, "index") && input.LA(2) != IN}?=> IDENTIFIER v=name IN e=expression b=block
			-> ^(FOR_EACH_INDEX[$f, "FOR_EACH_INDEX"] ^(ITER[$f, "ITER"] $v $e) $b)
		| v=name IN e=expression b=block
			-> ^(FOR_EACH[$f, "FOR_EACH"] ^(ITER[$f, "ITER"] $v $e) $b)
		)
	;

tryStatement
	: TRY t=block comment* CATCH LPAREN v=name RPAREN c=block
		-> ^(TRY_CATCH[$TRY, "TRY_CATCH"] ^(TRY $t) ^(CATCH ^(CATCH_VARIABLE[$CATCH, "CATCH_VARIABLE"] $v) ^(CATCH_BLOCK[$CATCH, "CATCH_BLOCK"] $c)))
	;

// delete from Form[criteria];
deleteStatement
	: DELETE {isWord(1, "from")}? IDENTIFIER fp=formPath b=LBRACK (c=expression)? RBRACK SEMI
		-> ^(DELETE ^(DOEXPR[$b, "DOEXPR"] $fp ^(CRITERIA[$b, "CRITERIA"] $c)?))
	;

// name [ key: value ... ];
customStatement
	: n=name LBRACK customParam* RBRACK SEMI -> ^(CUSTOM_STATEMENT[$n.start, "CUSTOM_STATEMENT"] $n customParam*)
	;

customParam : k=name c=COLON v=expression -> ^(KEY_VALUE[$c, "KEY_VALUE"] $k $v) ;

// ---- mail, sms, push, share ------------------------------------------------------------------

sendMail
	: k=SENDMAIL LBRACK
		( f+=fromClause | t+=toClause | cc+=ccClause | bcc+=bccClause | rt+=replyToClause | lg+=languageClause
		| s+=subjectClause | m+=messageClause | ct+=contentTypeClause | at+=attachmentsClause )*
		RBRACK SEMI
		-> ^($k $f* $t* $cc* $bcc* $rt* $lg* ^(MESSAGE[$k, "MESSAGE"] $s* $m* $ct*)? $at*)
	;

sendSms
	: k=SEND_SMS LBRACK (t+=toClause | m+=messageClause | c+=connectionClause)* RBRACK SEMI
		-> ^($k $t* ^(MESSAGE[$k, "MESSAGE"] $m*)? $c*)
	;

pushNotify
	: k=PUSH_NOTIFY LBRACK (t+=toClause | m+=messageClause | v+=viewClause)* RBRACK SEMI
		-> ^($k $t* ^(MESSAGE[$k, "MESSAGE"] $m*)? $v*)
	;

fromClause : {isLabel("from")}?=> l=IDENTIFIER COLON expression -> ^(FROM[$l, "FROM"] expression) ;

toClause : {isLabel("to")}?=> l=IDENTIFIER COLON expression (COMMA expression)* -> ^(TO[$l, "TO"] expression+) ;

ccClause : {isLabel("cc")}?=> l=IDENTIFIER COLON expression (COMMA expression)* -> ^(CC[$l, "CC"] expression+) ;

bccClause : {isLabel("bcc")}?=> l=IDENTIFIER COLON expression (COMMA expression)* -> ^(BCC[$l, "BCC"] expression+) ;

replyToClause : {isLabel("reply_to")}?=> l=IDENTIFIER COLON expression (COMMA expression)* -> ^(REPLY_TO[$l, "REPLY_TO"] expression+) ;

languageClause : {isLabel("language")}?=> l=IDENTIFIER COLON word -> ^(LANGUAGE[$l, "LANGUAGE"] word) ;

subjectClause : {isLabel("subject")}?=> l=IDENTIFIER COLON expression -> ^(SUBJECT[$l, "SUBJECT"] expression) ;

messageClause : {isLabel("message")}?=> IDENTIFIER COLON expression -> expression ;

// content_type: plain text trim: yes
contentTypeClause
	: {isLabel("content_type")}?=> l=IDENTIFIER COLON a=word ({input.LA(1) == IDENTIFIER && input.LA(2) != COLON}?=> b=word)? ({isLabel("trim")}?=> r=IDENTIFIER COLON w=word)?
		-> ^(MAIL_CONTENT_TYPE[$l, "MAIL_CONTENT_TYPE"] $a $b? ^(TRIM[$r, "TRIM"] $w)?)
	;

attachmentsClause : {isLabel("attachments")}?=> l=IDENTIFIER COLON attachment (COMMA attachment)* -> ^(ATTACHMENTS[$l, "ATTACHMENTS"] attachment+) ;

// view: V[criteria] as PDF, report: R as CSV, template: T as PDF for record, file: expression
attachment
	: {isLabel("view")}?=> l=IDENTIFIER COLON v=name (LBRACK c=expression RBRACK)? f=format?
		-> ^(VIEW_ATTACHMENT[$l, "VIEW_ATTACHMENT"] ^(VIEWREF[$l, "VIEWREF"] $v ^(CRITERIA[$l, "CRITERIA"] $c)?) $f?)
	| {isLabel("report")}?=> l=IDENTIFIER COLON r=name f=format?
		-> ^(REPORT_ATTACHMENT[$l, "REPORT_ATTACHMENT"] ^(REPREF[$l, "REPREF"] $r) $f?)
	| {isLabel("template")}?=> l=IDENTIFIER COLON t=name (f=format (k=FOR e=expression)?)?
		-> ^(TEMPLATE_ATTACHMENT[$l, "TEMPLATE_ATTACHMENT"] $t $f? $k? $e?)
	| {isLabel("file")}?=> l=IDENTIFIER COLON e=expression f=format?
		-> ^(FILE_ATTACHMENT[$l, "FILE_ATTACHMENT"] $e $f?)
	;

format : {isWord(1, "as")}?=> IDENTIFIER word -> word ;

viewClause : {isLabel("view")}?=> l=IDENTIFIER COLON expression -> ^(PUSH_VIEW[$l, "PUSH_VIEW"] expression) ;

// share form "-|-12-|-" to "a@b.com";  share application to list;
shareStatement
	: SHARE k=shareKind ({!isWord(1, "to")}?=> c=shareComponent)? {isWord(1, "to")}? IDENTIFIER e=expression SEMI
		-> ^(SHARE ^($k $c? $e))
	;

shareKind
	: {isWord(1, "application") || isWord(1, "section") || isWord(1, "form") || isWord(1, "view") || isWord(1, "report")}? t=IDENTIFIER
		-> IDENTIFIER[$t, $t.text.toLowerCase()]
	;

shareComponent : STRING | name ;
