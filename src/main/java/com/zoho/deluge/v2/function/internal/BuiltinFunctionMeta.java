package com.zoho.deluge.v2.function.internal;

/**
 * Loads the built-in function definitions into BuiltinFuncitonEngine.
 */
public class BuiltinFunctionMeta {

	/**
	 * Registers each definition through BuiltinFuncitonEngine.loadFunctionDetail. Runs in the
	 * engine's static initializer, so it throws no checked exception.
	 */
	public static void loadBuiltinMeta() {
		throw new UnsupportedOperationException("[functions]");
	}
}
