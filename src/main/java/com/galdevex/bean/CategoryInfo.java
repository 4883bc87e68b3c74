/*
 * Plain holder of a category id and name, with getters and setters and no checks.
 */
package com.galdevex.bean;

/**
 * 服务类别 (a row of classAll).
 */
public class CategoryInfo {
	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
