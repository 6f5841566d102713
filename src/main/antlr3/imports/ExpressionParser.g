parser grammar ExpressionParser;

options {
	output = AST;
	ASTLabelType = CommonTree;
}

// Shape-only nodes: their types are never tested, so they are left unpinned (numbered above Deluge.tokens).
tokens {
	ITER;
	DOEXPR;
	FIELDS;
	VIEWREF;
	REPREF;
	HTML_TEXT;
	LIST_TYPE_NAME;
	MAP_STRING_TYPE;
}

@members {
	// The first syntax error is thrown, never recovered from.
	protected Object recoverFromMismatchedToken(IntStream input, int ttype, BitSet follow) throws RecognitionException {
		throw new MismatchedTokenException(ttype, input);
	}

	public Object recoverFromMismatchedSet(IntStream input, RecognitionException e, BitSet follow) throws RecognitionException {
		throw e;
	}

	// Context words (clause labels, sort, range, date units, ...) are plain identifiers matched by text.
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

	// Page state lives in ApplicationParser; its predicates can be hoisted into decisions here.
	boolean isInPage() {
		return gApplicationParser.isInPage();
	}

	boolean isNumberLeaf(Object tree) {
		CommonTree t = (CommonTree) tree;
		return t.getChildCount() == 0 && (t.getType() == INTEGER || t.getType() == DECIMAL);
	}
}

@rulecatch {
	catch (RecognitionException re) {
		throw re;
	}
}

// ---- page text -------------------------------------------------------------------------------

// Re-parses the inside of a quoted page literal (WorkflowAdaptor): text with scriptlets, then the
// closing quote. One node whose token range covers the text; WorkflowAdaptor rebuilds the text from it.
inlineHtmlExpr
	: (a+=inlineItem)+
		-> {$a.size() == 1}? $a+
		-> ^(HTML_TEXT $a+)
	;

// any token the lexer makes outside page mode, except the page delimiters
inlineItem
	: scriptlet
	| IF | ELSE | FOR | EACH | IN | NOT_KW | BREAK | CONTINUE | RETURN | TRY | CATCH | INFO | INSERT | DELETE
	| SENDMAIL | SEND_SMS | PUSH_NOTIFY | SHARE | TERMINATE | INVOKEURL | INVOKE_INTEGRATION | INPUT | BOOLEAN | NULL
	| MINUS | COMPONENT_ID | INTEGER | DECIMAL | STRING | DATE | LINE_COMMENT | BLOCK_COMMENT | DIVIDE
	| LE | GE | EQ | NOT_EQUALS | LT | GT | ASSIGN | AND | OR | NOT | PLUS | MULTIPLY | MODULO
	| SEMI | COMMA | DOT | COLON | LPAREN | RPAREN | LBRACK | RBRACK | LBRACE | RBRACE | IDENTIFIER | ANYCHAR
	;

// A run of page text (a page script's lexer marks it); quoted parts become STRING/DATE nodes.
// WorkflowAdaptor rebuilds a run's text from its token range and children, so whitespace around the
// run becomes children of its own at both ends.
pageRun
@after {
	CommonTree run = (CommonTree) retval.tree;
	int start = run.getTokenStartIndex(), stop = run.getTokenStopIndex(), first = start, last = stop;
	while (first > 0 && input.get(first - 1).getChannel() == HIDDEN) first--;
	while (last + 1 < input.size() && input.get(last + 1).getChannel() == HIDDEN) last++;
	if (first < start || last > stop) {
		CommonTree text = (CommonTree) adaptor.create(HTML_TEXT, "HTML_TEXT");
		if (first < start) text.addChild((CommonTree) adaptor.create(input.get(first)));
		if (run.getType() == HTML_TEXT) text.addChildren(run.getChildren()); else text.addChild(run);
		if (last > stop) text.addChild((CommonTree) adaptor.create(input.get(last)));
		text.setTokenStartIndex(first);
		text.setTokenStopIndex(last);
		retval.tree = text;
	}
}
	: ({true}?=> a+=pageItem)+
		-> {$a.size() == 1}? $a+
		-> ^(HTML_TEXT $a+)
	;

pageItem
	: scriptlet
	| HTML_TOKEN
	| s=HTML_STRING -> STRING[$s]
	| d=HTML_DATE -> DATE[$d]
	;

scriptlet : s=SCRIPTLET_START expression SCRIPTLET_END -> ^(SCRIPTLET[$s, "SCRIPTLET"] expression) ;

// ---- expressions -----------------------------------------------------------------------------

expression : orExpr ;

orExpr : andExpr (OR^ andExpr)* ;

andExpr : notExpr (AND^ notExpr)* ;

// ! sits below the relational level: !a == b is !(a == b).
notExpr
	: NOT^ notExpr
	| relExpr
	;

relExpr
	: (additive -> additive)
		( op=relOp r=additive -> ^($op $relExpr $r)
		| (IN dateQualifier dateCount? dateUnit)=> i=IN q=dateQualifier (c=dateCount)? u=dateUnit
			-> ^(DATE_CRITERIA[$i, "DATE_CRITERIA"] $q $u ^(ARGUMENTS[$i, "ARGUMENTS"] ^(DATE_FIELD[$i, "DATE_FIELD"] $relExpr) ^(DATE_COUNT[$i, "DATE_COUNT"] $c)?))
		| (IN dateCount dateUnit dateSuffix)=> i=IN c=dateCount u=dateUnit s=dateSuffix
			-> ^(DATE_CRITERIA[$i, "DATE_CRITERIA"] $s $u ^(ARGUMENTS[$i, "ARGUMENTS"] ^(DATE_FIELD[$i, "DATE_FIELD"] $relExpr) ^(DATE_COUNT[$i, "DATE_COUNT"] $c)))
		| i=IN r=additive -> ^(IN[$i, "in"] $relExpr $r)
		| n=NOT_KW IN r=additive -> ^(NOT_IN[$n, "not in"] $relExpr $r)
		)?
	;

relOp : EQ | NOT_EQUALS | LT | GT | LE | GE ;

dateQualifier : {isWord(1, "last") || isWord(1, "next") || isWord(1, "this")}? IDENTIFIER ;

dateCount : INTEGER | {!isDateUnit(1)}? IDENTIFIER ;

dateUnit : {isDateUnit(1)}? IDENTIFIER ;

dateSuffix : {isWord(1, "ago")}? t=IDENTIFIER -> DATE_SUFFIX[$t] ;

additive : multiplicative ((PLUS^ | MINUS^) multiplicative)* ;

multiplicative : unary ((MULTIPLY^ | DIVIDE^ | MODULO^) unary)* ;

// -5 is a signed constant (WorkflowAdaptor folds it into one literal); -x is 0 - x.
unary
	: m=MINUS p=postfix
		-> {isNumberLeaf($p.tree)}? ^(SIGNED_CONSTANT[$m, "SIGNED_CONSTANT"] $m $p)
		-> ^($m INTEGER[$m, "0"] $p)
	| postfix
	;

// Method calls on any receiver: the receiver becomes the first child of the function-name node.
postfix
	: (primary -> primary)
		( DOT n=callName a=arguments -> ^(FUNCTION ^(CALL $n $postfix $a)) )*
	;

primary
	: literal
	| LPAREN! expression RPAREN!
	| collectionLiteral
	| insertRecord
	| (sdpPrefix? INVOKEURL)=> invokeUrl
	| invokeIntegration
	| i=IF arguments -> ^(FUNCTION[$i, "FUNCTION"] ^(CALL[$i, "CALL"] IDENTIFIER[$i] arguments))
	| identExpr
	;

literal : STRING | DATE | INTEGER | DECIMAL | BOOLEAN | NULL ;

name : IDENTIFIER | COMPONENT_ID ;

// A called method's name may be a keyword: c.insert(..), l.delete(..).
callName
	: name
	| d=DELETE -> IDENTIFIER[$d]
	| i=INSERT -> IDENTIFIER[$i]
	;

// A bare word whose text is read (HTTP method, format, language, ...).
word
	: IDENTIFIER
	| d=DELETE -> IDENTIFIER[$d]
	| i=INSERT -> IDENTIFIER[$i]
	;

collectionLiteral
	: b=LBRACE
		( k=expression
			( c=COLON v=expression (COMMA kv+=keyValue)* RBRACE
				-> ^(MAP_LITERAL[$b, "MAP_LITERAL"] ^(KEY_VALUE[$c, "KEY_VALUE"] $k $v) $kv*)
			| (COMMA e+=expression)* RBRACE -> ^(LIST_LITERAL[$b, "LIST_LITERAL"] $k $e*)
			)
		| RBRACE -> LIST_LITERAL[$b, "LIST_LITERAL"]
		)
	;

keyValue : k=expression c=COLON v=expression -> ^(KEY_VALUE[$c, "KEY_VALUE"] $k $v) ;

arguments : p=LPAREN (argument (COMMA argument)*)? RPAREN -> ^(ARGUMENTS[$p, "ARGUMENTS"] argument*) ;

// f(k: v) passes a KEY_VALUE (Collection(a, k: v)).
argument
	: k=expression
		( c=COLON v=expression -> ^(KEY_VALUE[$c, "KEY_VALUE"] $k $v)
		| -> $k
		)
	;


identExpr
	: (name LPAREN)=> callOrConstructor
	| ({isWord(1, "list") || isWord(1, "map")}? IDENTIFIER COLON name LPAREN)=> typedConstructor
	| (head (DOT name)+ DOT {isWord(1, "getall")}? IDENTIFIER LPAREN RPAREN)=> fieldPath
	| (head (DOT name)* DOT callName LPAREN)=> prefixedCall
	| (name (DOT name)? LBRACK)=> fetch
	| (head DOT name)=> fieldPath
	| name
	;

callOrConstructor
	: {isWord(1, "list")}?=> l=IDENTIFIER LPAREN expression? RPAREN
		-> ^(LIST_DECLARE[$l, "LIST_DECLARE"] LIST_TYPE_NAME[$l] expression?)
	| {isWord(1, "map")}?=> m=IDENTIFIER LPAREN expression? RPAREN
		-> ^(MAP_DECLARE[$m, "MAP_DECLARE"] ^(MAP_TYPE[$m] expression?))
	| {isWord(1, "collection")}?=> c=IDENTIFIER arguments
		-> ^(COLLECTION[$c, "COLLECTION"] arguments)
	| n=name arguments -> ^(FUNCTION[$n.start, "FUNCTION"] ^(CALL[$n.start, "CALL"] $n arguments))
	;

// List:T(x) keeps "List:T" as the type node's text; Map:String(x) gets a type node other than MAP_TYPE.
typedConstructor
	: {isWord(1, "list")}?=> l=IDENTIFIER COLON t=name LPAREN expression? RPAREN
		-> ^(LIST_DECLARE[$l, "LIST_DECLARE"] LIST_TYPE_NAME[$l, $l.text + ":" + $t.text] expression?)
	| m=IDENTIFIER COLON t=name LPAREN expression? RPAREN
		-> ^(MAP_DECLARE[$m, "MAP_DECLARE"] ^(MAP_STRING_TYPE[$m, $m.text + ":" + $t.text] expression?))
	;

head : name | INPUT ;

// a.f(), a.b.f(), a.b.c.f(): APPNAME holds the first name and a NAMESPACE of the rest (dots kept).
prefixedCall
	: h=head DOT ((name DOT)=> ns=namespace DOT)? f=callName a=arguments
		-> ^(FUNCTION[$f.start, "FUNCTION"] ^(CALL[$f.start, "CALL"] $f ^(APPNAME[$h.start] $h $ns?) $a))
	;

namespace : name ((DOT name DOT)=> DOT name)* -> ^(NAMESPACE name (DOT name)*) ;

// a.b, input.a.b, ... (flat), with .getAll() as a GET_ALL child.
fieldPath
	: h=head ({!(isWord(2, "getall") && input.LA(3) == LPAREN)}?=> DOT s+=name)+ (DOT g=getAll)?
		-> ^(FETCH_ENDLESS_VALUE[$h.start, "FETCH_ENDLESS_VALUE"] ^($h $s+) $g?)
	;

getAll : {isWord(1, "getall")}? t=IDENTIFIER LPAREN RPAREN -> GET_ALL[$t, "GET_ALL"] ;

// Form[criteria sort by f desc range from a to b], then .Field, .Field.getAll() or .aggregate(Field).
fetch
	: fp=formPath b=LBRACK (c=expression)? (sr=sortRange)? RBRACK
		( (DOT IDENTIFIER LPAREN)=> DOT ag=IDENTIFIER aa=arguments
			-> ^(AGGREGATE[$ag, "AGGREGATE"] ^(AGGREGATE_FUNCTION[$ag] ^(DOEXPR[$b, "DOEXPR"] $fp ^(CRITERIA[$b, "CRITERIA"] $c)?) $aa $sr?))
		| (DOT name)=> DOT f=name ({isWord(2, "getall")}?=> DOT g=getAll)?
			-> ^(FETCH_RECORD_FIELD[$b, "FETCH_RECORD_FIELD"] ^(DOEXPR[$b, "DOEXPR"] $fp ^(CRITERIA[$b, "CRITERIA"] $c)?) $f $sr? $g?)
		| -> ^(FETCH[$b, "FETCH"] ^(DOEXPR[$b, "DOEXPR"] $fp ^(CRITERIA[$b, "CRITERIA"] $c)?) $sr?)
		)
	;

// Form, or app.Form as ^(app Form).
formPath
	: (name DOT)=> a=name DOT f=name -> ^($a $f)
	| name
	;

sortRange
	: sortBy rangeClause? -> ^(SORT_RANGE sortBy rangeClause?)
	| rangeClause -> ^(SORT_RANGE rangeClause)
	;

sortBy
	: {isWord(1, "sort") && isWord(2, "by")}?=> s=IDENTIFIER IDENTIFIER sortField (COMMA sortField)*
		-> ^(SORT_BY[$s, "SORT_BY"] sortField+)
	;

sortField : f=name ({isWord(1, "asc") || isWord(1, "desc")}?=> d=IDENTIFIER)? -> ^($f $d?) ;

rangeClause
	: {isWord(1, "range") && isWord(2, "from")}?=> r=IDENTIFIER fr=IDENTIFIER a=expression ({isWord(1, "to")}?=> t=IDENTIFIER b=expression)?
		-> ^(RANGE[$r, "RANGE"] ^(FROM[$fr, "FROM"] $a) ^(TO[$t, "TO"] $b)?)
	;

// insert into Form [ F1 = e1  Grp.Sub = e2 ] (no separator between fields)
insertRecord
	: INSERT {isWord(1, "into")}? IDENTIFIER fp=formPath b=LBRACK insertField* RBRACK
		-> ^(INSERT $fp ^(FIELDS[$b, "FIELDS"] insertField*))
	;

insertField : f=fieldName ASSIGN^ expression ;

fieldName
	: (name DOT)=> a=name DOT b=name -> ^($a $b)
	| name
	;

// invokeurl [ url: ... type: GET ... ]; the zoho.sdp.invokeurl spelling adds INVOKEURL_VARIANT.
invokeUrl
	: (v=sdpPrefix)? k=INVOKEURL b=LBRACK (c+=urlContentClause | o+=invokeUrlClause)* RBRACK
		-> {v != null}? ^($k ^(INVOKEURL_BLOCK[$b, "INVOKEURL_BLOCK"] ^(URL_CONTENT[$b, "URL_CONTENT"] $c*) $o*) INVOKEURL_VARIANT[$b, "INVOKEURL_VARIANT"])
		-> ^($k ^(INVOKEURL_BLOCK[$b, "INVOKEURL_BLOCK"] ^(URL_CONTENT[$b, "URL_CONTENT"] $c*) $o*))
	;

sdpPrefix : {isWord(1, "zoho") && isWord(3, "sdp")}? IDENTIFIER DOT IDENTIFIER DOT ;

invokeIntegration
	: k=INVOKE_INTEGRATION b=LBRACK (c+=urlContentClause | o+=integrationClause)* RBRACK
		-> ^($k ^(INTEGRATION_BLOCK[$b, "INTEGRATION_BLOCK"] ^(URL_CONTENT[$b, "URL_CONTENT"] $c*) $o*))
	;

urlContentClause
	: {isLabel("url")}?=> l=IDENTIFIER COLON expression -> ^(URL[$l, "URL"] expression)
	| {isLabel("service")}?=> l=IDENTIFIER COLON expression -> ^(SERVICE[$l, "SERVICE"] expression)
	| {isLabel("path")}?=> l=IDENTIFIER COLON expression -> ^(PATH[$l, "PATH"] expression)
	;

invokeUrlClause
	: methodClause
	| connectionClause
	| responseFormatClause
	| {isLabel("parameters")}?=> l=IDENTIFIER COLON expression -> ^(PARAMETERS[$l, "PARAMETERS"] expression)
	| {isLabel("headers")}?=> l=IDENTIFIER COLON expression -> ^(HEADERS[$l, "HEADERS"] expression)
	| {isLabel("content_type")}?=> l=IDENTIFIER COLON expression -> ^(REQUEST_CONTENT_TYPE[$l, "REQUEST_CONTENT_TYPE"] expression)
	| {isLabel("files")}?=> l=IDENTIFIER COLON expression -> ^(FILES[$l, "FILES"] expression)
	| {isLabel("detailed")}?=> l=IDENTIFIER COLON expression -> ^(DETAILED[$l, "DETAILED"] expression)
	| {isLabel("user_access")}?=> l=IDENTIFIER COLON expression -> ^(USER_ACCESS[$l, "USER_ACCESS"] expression)
	| {isLabel("response_decoding")}?=> l=IDENTIFIER COLON expression -> ^(RESPONSE_DECODING[$l, "RESPONSE_DECODING"] expression)
	;

integrationClause
	: methodClause
	| connectionClause
	| responseFormatClause
	| {isLabel("parameters")}?=> l=IDENTIFIER COLON expression -> ^(PARAMETERS[$l, "PARAMETERS"] expression)
	| {isLabel("headers")}?=> l=IDENTIFIER COLON expression -> ^(HEADERS[$l, "HEADERS"] expression)
	| {isLabel("body_type")}?=> l=IDENTIFIER COLON word -> ^(BODY_TYPE[$l, "BODY_TYPE"] word)
	| {isLabel("body")}?=> l=IDENTIFIER COLON expression -> ^(BODY[$l, "BODY"] expression)
	| {isLabel("user_access")}?=> l=IDENTIFIER COLON expression -> ^(USER_ACCESS[$l, "USER_ACCESS"] expression)
	;

methodClause : {isLabel("type")}?=> l=IDENTIFIER COLON word -> ^(METHOD[$l, "METHOD"] word) ;

responseFormatClause : {isLabel("response_format")}?=> l=IDENTIFIER COLON word -> ^(RESPONSE_FORMAT[$l, "RESPONSE_FORMAT"] word) ;

connectionClause : {isLabel("connection")}?=> l=IDENTIFIER COLON expression -> ^(CONNECTION[$l, "CONNECTION"] expression) ;
