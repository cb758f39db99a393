/*
 * Stand-in for the native Lua engine's patch merge (a native diff tool): it only logs.
 */
package com.lanveria.engine.patchupdate;

public class ApkMerge {
	public void Execute() {
		System.out.println("ApkMerge.Execute: the engine's patch merge is not part of this project");
	}
}
