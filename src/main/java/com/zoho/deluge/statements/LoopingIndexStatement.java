/*
 * Runs a loop body once for each integer from startIndex inclusive to endIndex exclusive,
 * assigning each value to the loop variable as a Long. Both bounds default to 0, so a subclass
 * must call the setters before execute or no iteration happens. For example, start 2 and end 5 run
 * the body with 2, 3 and 4, and an end at or below the start runs nothing. Continue and break
 * exceptions from the body skip ahead or end the loop.
 */
package com.zoho.deluge.statements;

import com.zoho.deluge.statement.exceptions.BreakException;
import com.zoho.deluge.statement.exceptions.ContinueException;

import java.util.logging.Logger;

import org.antlr.runtime.tree.CommonTree;

public class LoopingIndexStatement extends BlockStatement
{
	int startIndex = 0;
	int endIndex = 0;
	private static final Logger LOGGER = Logger.getLogger(LoopingIndexStatement.class.getName());

	protected LoopingIndexStatement(CommonTree statementTree)
	{
		super(statementTree);
	}
	protected LoopingIndexStatement(CommonTree statementTree,String variableName)
	{
		super(statementTree, variableName);
	}

	protected void setEndIndex(int endIndex)
	{
		this.endIndex=endIndex;

	}
	protected void setStartIndex(int startIndex) 
	{
		this.startIndex = startIndex;
		
	}
	@Override
	public void execute()
	{
		CommonTree exprTree = (CommonTree)(statementTree.getChild(0).getChild(1));
		for (int i = startIndex; i <endIndex; i++)
		{
			
			try
			{
				this.updateValue(new Long(i+""));
				this.processTransaction();
				
			}
			catch(ContinueException e)
			{
				continue;
			}
			catch(BreakException e)
			{
				break;
			}
			

		}
		super.execute();
	}
}
