/*
 * Base runner for for-each loops. A subclass calls one setCollection overload and then execute.
 * Execute pulls each element, assigns it to the loop variable, records the current key or index in
 * a CollectionHolder, runs the body and handles continue and break. It then clears the iteration
 * state so the same statement object can run again. Maps are iterated by key but yield their
 * values. Entity mode turns primary keys into single-record ValueObjects. setValue writes an
 * assigned value back into the source list or map.
 */
package com.zoho.deluge.statements;

import com.zoho.deluge.livedata.CollectionHolder;
import com.zoho.deluge.livedata.ValueObject;
import com.zoho.deluge.statement.exceptions.BreakException;
import com.zoho.deluge.statement.exceptions.ContinueException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.antlr.runtime.tree.CommonTree;

public class LoopingStatement extends BlockStatement{

	/**
	 * This is the source list or map, kept for map value lookups and for write-back in setValue.
	 */
	private Object originalElement=null;
	private Iterator collection = null;
	private ValueObject parentObj=null;
	private boolean isEntity=false;
	/**
	 * This holds the current list index or map key, and stays 0 when iterating a bare iterator.
	 */
	private Object eleIndexOrKey=null;
	private CollectionHolder holderClass=null;
	private boolean isMap=false;

	public LoopingStatement(CommonTree statementTree){
		super(statementTree);
	}

	public LoopingStatement(CommonTree statementTree,String variableName){
		super(statementTree,variableName);
	}

	protected void setCollection(Map map){
		this.originalElement=map;
		isMap=true;
		setCollection(map.keySet().iterator(),null,false);
	}

	protected void setCollection(Iterator collection){
		setCollection(collection,null,false);
	}

	protected void setCollection(List<?> iteratorObject){
		setCollection(iteratorObject,null,false);
	}

	protected void setCollection(List<?> iteratorObject,ValueObject parentObj, boolean isEntity){
		this.originalElement=iteratorObject;
		setCollection(iteratorObject.iterator(),parentObj,isEntity);
	}
	protected void setCollection(Iterator collection, ValueObject parentObj, boolean isEntity){
		this.collection=collection;
		this.parentObj=parentObj;
		this.isEntity=isEntity;
		// Each setCollection call creates a new holder bound to this statement.
		this.holderClass=CollectionHolder.getInstance(this);
	}

	protected boolean hasElements()
	{
		if(this.collection != null && this.collection.hasNext())
			return true;
		if(this.collection != null && this.collection.hasNext())
			return true;
		else
			return false;
	}

	protected Object getNextElement(){
		// For a list the index goes 0, 1, 2 across iterations: this sets 0 on the first call, and
		// updateKey raises it after each element.
		eleIndexOrKey=this.eleIndexOrKey==null ? 0 : this.eleIndexOrKey;
		if(isEntity){
			Long pk=(Long)this.collection.next();
			// A dynamic entity whose record for this key is not yet loaded is fetched before the
			// wrapper is built.
			if(this.parentObj.isDynamicEntity() && !parentObj.isFetched(pk))
				this.parentObj.fetchDynamicEntity();
			ValueObject valObj=new ValueObject(this.parentObj.getReferenceForm());
			List<Long> pks=new ArrayList<Long>();
			pks.add(pk);
			valObj.setPKs(pks);
			valObj.setNViewComponent(this.parentObj.getNViewComponent());
			List<Object> lookupValues = getExprEvaluator().getLookupFieldValues(valObj);
			valObj.setLookupFieldValues(lookupValues);
			return valObj;
		}else{
			if(isMap){
				// The map key is advanced before the lookup, so the holder and setValue both see
				// the key of the value returned.
				this.eleIndexOrKey=this.collection.next();
				return ((Map) originalElement).get(this.eleIndexOrKey);
			}
			
			return this.collection.next();
		}
	}

	private void updateKey(){
		if(originalElement!=null && originalElement instanceof List)
			this.eleIndexOrKey=this.eleIndexOrKey==null ? 0 : (Integer)this.eleIndexOrKey+1;
		holderClass.setKey(this.eleIndexOrKey);
	}

	
	
	public void setValue(Object value)
	{
		getWFResult().getValueObject(getVariableName()).setValue(value);
		if(!(value instanceof ValueObject))
		{
			if(this.originalElement instanceof List)
				((List)this.originalElement).set((Integer) this.eleIndexOrKey, value);
			else if(this.originalElement instanceof Map)
				((Map)this.originalElement).put(this.eleIndexOrKey, value);
		}
	}

	
	@Override
	public void execute(){
		while(this.hasElements()){
			try{
				Object value=getNextElement();
				updateValue(value, !isEntity ? holderClass : null);
				holderClass.updateKeyValue(this.eleIndexOrKey, value);
				processTransaction();
				// updateKey runs on every exit from the body, including continue and break, so
				// indexes stay aligned with elements.
				updateKey();
			}catch(ContinueException e){
				updateKey();
				continue;
			}catch (BreakException e){
				updateKey();
				break;
			}

		}
		this.eleIndexOrKey=null;
		this.collection=null;
		this.originalElement=null;
		this.holderClass=null;
		this.isMap=false;
		super.execute();
	}


	public void loopContinue(){

	}

	public void terminateLoop(){
		// Swapping in an empty iterator makes the next hasElements check fail, but the current
		// body pass still finishes.
		this.collection=Collections.emptyList().iterator();
		this.parentObj=null;
	}

	@Override
	public boolean isLoopingStatement(){
		return true;
	}

}
