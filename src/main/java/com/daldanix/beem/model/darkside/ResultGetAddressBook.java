/*
 * Wraps the array of AddressBook entries found under result_get_addressbook in a JSON reply.
 */
package com.daldanix.beem.model.darkside;

import java.util.Arrays;

public class ResultGetAddressBook {

	private AddressBook[] result_get_addressbook;

	public AddressBook[] getResult_get_addressbook() {
		return result_get_addressbook;
	}

	public void setResult_get_addressbook(AddressBook[] result_get_addressbook) {
		this.result_get_addressbook = result_get_addressbook;
	}

	@Override
	public String toString() {
		return "ResultGetAddressBook [result_get_addressbook="
				+ Arrays.toString(result_get_addressbook) + "]";
	}
	
	
}
