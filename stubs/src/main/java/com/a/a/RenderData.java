// Stand-in for the missing 3D engine: renderer data of an Object3D (unused).
package com.a.a;

public class RenderData {
}
