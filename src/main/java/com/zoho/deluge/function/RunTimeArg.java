package com.zoho.deluge.function;

import com.zoho.deluge.DataTypes.DelugeType;

import java.util.ArrayList;
import java.util.List;

/**
 * The evaluated arguments of one function call, by position: each argument's type and value, and
 * the argument count. Setting a position past the end fills the gap with nulls.
 */
public class RunTimeArg {

	private List<DelugeType> argTypes = new ArrayList<>();
	private List<Object> argValues = new ArrayList<>();
	private int totalArg = 0;

	public void addArgType(int index, DelugeType argType) {
		set(argTypes, index, argType);
	}

	public void addArgValue(int index, Object argValue) {
		set(argValues, index, argValue);
	}

	private static <E> void set(List<E> list, int index, E element) {
		while (list.size() <= index) {
			list.add(null);
		}
		list.set(index, element);
	}

	public DelugeType getArgType(int index) {
		return index < argTypes.size() ? argTypes.get(index) : null;
	}

	public Object getArgValue(int index) {
		return index < argValues.size() ? argValues.get(index) : null;
	}

	public List<DelugeType> getArgsTypes() {
		return argTypes;
	}

	public Object[] getArgsValues() {
		return argValues.toArray();
	}

	public List<Object> getArgsValuesAsList() {
		return argValues;
	}

	public int getTotalArg() {
		return totalArg;
	}

	public void setTotalArg(int totalArg) {
		this.totalArg = totalArg;
	}
}
