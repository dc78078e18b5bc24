// Stand-in for the missing 3D engine: the model loader, reading the placeholder text format.
package com.a.a;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class ModelLoader {

	// Lines "v x y z", "t u v" (one per vertex, same order) and "f a b c" (0-based vertex
	// indices, (v[b]-v[a])x(v[c]-v[a]) pointing outward); blank lines and # comments are skipped.
	// The stream is left open.
	public static Object3D load(InputStream in) {
		ArrayList<Float> verts = new ArrayList<>(), tex = new ArrayList<>();
		ArrayList<Integer> faces = new ArrayList<>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		try {
			for (String line; (line = reader.readLine()) != null; ) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#"))
					continue;
				String[] p = line.split("\\s+");
				if (p[0].equals("v") && p.length == 4) {
					for (int i = 1; i < 4; i++)
						verts.add(Float.parseFloat(p[i]));
				} else if (p[0].equals("t") && p.length == 3) {
					tex.add(Float.parseFloat(p[1]));
					tex.add(Float.parseFloat(p[2]));
				} else if (p[0].equals("f") && p.length == 4) {
					for (int i = 1; i < 4; i++)
						faces.add(Integer.parseInt(p[i]));
				}
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}

		float[] vertices = new float[verts.size()];
		for (int i = 0; i < vertices.length; i++)
			vertices[i] = verts.get(i);
		float[] texCoords = tex.isEmpty() ? null : new float[tex.size()];
		for (int i = 0; texCoords != null && i < texCoords.length; i++)
			texCoords[i] = tex.get(i);
		int[] indices = new int[faces.size()];
		for (int i = 0; i < indices.length; i++)
			indices[i] = faces.get(i);
		return new Object3D(vertices, texCoords, indices, -1);
	}
}
