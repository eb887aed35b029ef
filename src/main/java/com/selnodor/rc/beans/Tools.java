/*
 * Holds an int image value paired with a tool name as a mutable bean with getters, setters and a
 * toString for logging.
 */
package com.selnodor.rc.beans;

public class Tools {
	private int w_img;
	private String tool_name;
	public int getW_img() {
		return w_img;
	}
	public void setW_img(int w_img) {
		this.w_img = w_img;
	}
	public String getTool_name() {
		return tool_name;
	}
	public void setTool_name(String tool_name) {
		this.tool_name = tool_name;
	}
	/**
	 * There is no empty constructor, so both values must be supplied when a Tools is created.
	 */
	public Tools(int w_img, String tool_name) {
		this.w_img = w_img;
		this.tool_name = tool_name;
	}
	@Override
	public String toString() {
		return "Tools [w_img=" + w_img + ", tool_name=" + tool_name + "]";
	}
}
