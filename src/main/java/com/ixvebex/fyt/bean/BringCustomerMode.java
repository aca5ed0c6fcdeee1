/*
 * Serializable pair of a text field k and an integer field v, held in lists by FytList, with no
 * checks in either setter.
 */
package com.ixvebex.fyt.bean;

import java.io.Serializable;

/**
 * 带客方式Javabean，k为名称，v为值
 */
public class BringCustomerMode implements Serializable {

	private static final long serialVersionUID = 1L;

	private String k;

	private int v;

	public String getK() {
		return k;
	}

	public void setK(String k) {
		this.k = k;
	}

	public int getV() {
		return v;
	}

	public void setV(int v) {
		this.v = v;
	}
}
