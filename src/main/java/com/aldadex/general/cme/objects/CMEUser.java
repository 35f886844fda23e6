package com.aldadex.general.cme.objects;

/**
 * The logged-in CME portal user, read and written with Gson; the field names are the JSON keys.
 */
public class CMEUser {

	private String username;
	private String password;
	private String client;
	private String firstName;
	private String lastName;

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public String getClient() {
		return client;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}
}
