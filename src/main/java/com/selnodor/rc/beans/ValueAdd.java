/*
 * Mutable bean holding two int values around a name string; the constructor sets all three
 * together, and getters and setters read or replace each one alone.
 */
package com.selnodor.rc.beans;

public class ValueAdd {
	private int iv_icon;
	private String tv_name;
	private int iv_xiala;
	@Override
	public String toString() {
		return "ValueAdd [iv_icon=" + iv_icon + ", tv_name=" + tv_name + ", iv_xiala=" + iv_xiala + "]";
	}
	/**
	 * The super() call only runs Object's constructor, and with no empty constructor every
	 * instance needs all three values.
	 */
	public ValueAdd(int iv_icon, String tv_name, int iv_xiala) {
		super();
		this.iv_icon = iv_icon;
		this.tv_name = tv_name;
		this.iv_xiala = iv_xiala;
	}
	public int getIv_icon() {
		return iv_icon;
	}
	public void setIv_icon(int iv_icon) {
		this.iv_icon = iv_icon;
	}
	public String getTv_name() {
		return tv_name;
	}
	public void setTv_name(String tv_name) {
		this.tv_name = tv_name;
	}
	public int getIv_xiala() {
		return iv_xiala;
	}
	public void setIv_xiala(int iv_xiala) {
		this.iv_xiala = iv_xiala;
	}
}
