/*
 * A checked exception whose getError returns its text. The no-argument form supplies a default
 * wrong-thread message but leaves getMessage null.
 */
package com.lanveria.lordland.fb;

class IllegalThreadException extends Exception {
	private static final long serialVersionUID = 5014653039158031528L;
	private String mistake;

	public IllegalThreadException() {
		super();
		mistake = "can't call this function by current thread";
	}

	public IllegalThreadException(String err) {
		super(err);
		mistake = err;
	}

	public String getError() {
		return mistake;
	}
}
