/*
 * Stand-in for the native Lua engine's HTTP post: the engine sends it; here it only logs.
 */
package com.lanveria.engine.made;

public class AppHttpPost {
	public void Execute() {
		System.out.println("AppHttpPost.Execute: the engine's HTTP post is not part of this project");
	}
}
