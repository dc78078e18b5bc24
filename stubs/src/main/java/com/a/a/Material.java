// Stand-in for the missing 3D engine: an object's material (unused).
package com.a.a;

public class Material {
}
