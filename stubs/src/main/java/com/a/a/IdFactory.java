// Stand-in for the missing 3D engine: boxed ids.
package com.a.a;

public class IdFactory {

	public static Integer getInteger(int id) {
		return id;
	}
}
