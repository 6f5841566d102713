parser grammar ExpressionParser;

options {
	output = AST;
	ASTLabelType = CommonTree;
}

inlineHtmlExpr : expression EOF! ;

expression : STRING | IDENTIFIER ;
