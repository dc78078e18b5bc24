// Stand-in for the missing 3D engine: a scratch transform of Object3D (unused).
package com.a.a;

public class Transform {
}
