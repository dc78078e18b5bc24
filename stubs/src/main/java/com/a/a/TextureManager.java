// Stand-in for the missing 3D engine: the texture registry (name -> id -> Texture); memory management is left out.
package com.a.a;

import com.lannonia.engine.Texture;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TextureManager {

	private static final TextureManager instance = new TextureManager();

	private final HashMap<String, Integer> ids = new HashMap<>();
	private final ArrayList<Texture> textures = new ArrayList<>();

	public static TextureManager getInstance() {
		return instance;
	}

	public synchronized void addTexture(String name, Texture texture) {
		ids.put(name, textures.size());
		textures.add(texture);
	}

	// keeps the id
	public synchronized void replaceTexture(String name, Texture texture) {
		textures.set(ids.get(name), texture);
	}

	public synchronized boolean containsTexture(String name) {
		return ids.containsKey(name);
	}

	public synchronized Texture getTexture(String name) {
		Integer id = ids.get(name);
		return id == null ? null : textures.get(id);
	}

	public synchronized Texture getTexture(int id) {
		return textures.get(id);
	}

	public synchronized int getTextureId(String name) {
		Integer id = ids.get(name);
		return id == null ? -1 : id;
	}

	public void setVirtualizer(TextureVirtualizer virtualizer) {
	}

	public void unloadTexture(Settings2 buffer, Texture texture) {
	}

	public boolean isVirtualized(String name) {
		return false;
	}

	public void virtualize(List<?> names) {
	}

	public void devirtualize(List<?> names) {
	}
}
