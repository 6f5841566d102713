package com.zoho.deluge.tree;

import org.antlr.runtime.Token;
import org.antlr.runtime.tree.CommonTree;
import org.antlr.runtime.tree.Tree;

/**
 * The node class of every parse tree (WorkflowAdaptor creates it). Its text is its toString().
 */
public class BasicCommonTree extends CommonTree
{
	public BasicCommonTree()
	{
	}

	public BasicCommonTree(Token payload)
	{
		super(payload);
	}

	/**
	 * Copies the node's token and token range, not its children.
	 */
	public BasicCommonTree(BasicCommonTree node)
	{
		super(node);
	}

	@Override
	public Tree dupNode()
	{
		return new BasicCommonTree(this);
	}
}
