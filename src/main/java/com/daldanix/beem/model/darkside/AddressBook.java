/*
 * One lettered section of the address book as Jackson binds it, skipping unknown keys; users stays
 * null if its key is absent, and toString then prints "null" for it.
 */
package com.daldanix.beem.model.darkside;

import java.util.Arrays;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/*
 "letter": [string] - The letter this group of users is listed under
 "users": [array] - Array of user objects
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class AddressBook {

	private String letter;
	private User[] users;

	public String getLetter() {
		return letter;
	}

	public void setLetter(String letter) {
		this.letter = letter;
	}

	public User[] getUsers() {
		return users;
	}

	public void setUsers(User[] users) {
		this.users = users;
	}

	@Override
	public String toString() {
		return "AddressBook [letter=" + letter + ", users="
				+ Arrays.toString(users) + "]";
	}

}
