/*
 * Holds a phone contact and converts it into React Native bridge structures. createContact is the
 * only way outside the class to set fields, because the setters are private. It replaces null
 * strings with "" and null arrays with a one-element array holding "". asWritableMap emits
 * snake_case keys, and asWritableArray applies it to each contact in list order.
 */
package com.lanravo.model;

import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;

import java.util.ArrayList;

public class Contact {

    private String fullName;
    private String firstName;
    private String lastName;
    private String contactId;
    private String[] phoneNumbers;
    private String[] emails;
    
    public WritableMap asWritableMap() {
        WritableMap map = new WritableNativeMap();
        // A Contact made with the implicit default constructor has null fields, and these null
        // checks turn them into "" on the bridge.
        map.putString("full_name", fullName != null ? fullName : "");
        map.putString("first_name", firstName != null ? firstName : "");
        map.putString("last_name", lastName != null ? lastName : "");
        map.putString("contact_id", contactId != null ? contactId : "");

        // A null array omits the key entirely, and null entries inside an array are skipped. An
        // array that createContact built from null still yields [""], one empty string.
        if (phoneNumbers != null) {
            WritableArray writablePhoneNumbers = new WritableNativeArray();
            for (String phoneNumber : phoneNumbers) {
                if (phoneNumber != null) {
                    writablePhoneNumbers.pushString(phoneNumber);
                }
            }
            map.putArray("phone_numbers", writablePhoneNumbers);
        }

        if (emails != null) {
            WritableArray writableEmails = new WritableNativeArray();
            for (String email : emails) {
                if (email != null) {
                    writableEmails.pushString(email);
                }
            }
            map.putArray("emails", writableEmails);
        }

        return map;
    }

    /**
     * Each contact becomes one map, in list order. A null list, or a null element, throws
     * NullPointerException.
     */
    public static WritableArray asWritableArray(ArrayList<Contact> contacts) {
        WritableArray array = new WritableNativeArray();
        for (Contact contact : contacts) {
            array.pushMap(contact.asWritableMap());
        }

        return array;
    }

    public static Contact createContact(String fullName,
                                        String firstName,
                                        String lastName,
                                        String[] phoneNumbers,
                                        String[] emails,
                                        String contactId) {
        Contact contact = new Contact();

        contact.setFullName(fullName);
        contact.setFirstName(firstName);
        contact.setLastName(lastName);
        contact.setPhoneNumbers(phoneNumbers);
        contact.setEmails(emails);
        contact.setContactId(contactId);

        return contact;
    }

    public String getContactId() {
        return contactId;
    }

    /**
     * The given arrays and strings are stored as passed, and the getters return those same array
     * references.
     */
    private void setContactId(String contactId) {
        if (contactId != null) {
            this.contactId = contactId;
        } else {
            this.contactId = "";
        }
    }

    public String[] getEmails() {
        return emails;
    }

    /**
     * Example: setEmails(null) stores {""}, so asWritableMap later emits "emails": [""], not an
     * empty array.
     */
    private void setEmails(String[] emails) {
        if (emails != null) {
            this.emails = emails;
        } else {
            this.emails = new String[1];
            this.emails[0] = "";
        }
    }

    public String getFirstName() {
        return firstName;
    }

    private void setFirstName(String firstName) {
        if (firstName != null) {
            this.firstName = firstName;
        } else {
            this.firstName = "";
        }
    }

    public String getFullName() {
        return fullName;
    }

    private void setFullName(String fullName) {
        if (fullName != null) {
            this.fullName = fullName;
        } else {
            this.fullName = "";
        }
    }

    public String getLastName() {
        return lastName;
    }

    private void setLastName(String lastName) {
        if (lastName != null) {
            this.lastName = lastName;
        } else {
            this.lastName = "";
        }
    }

    public String[] getPhoneNumbers() {
        return phoneNumbers;
    }

    private void setPhoneNumbers(String[] phoneNumbers) {
        if (phoneNumbers != null) {
            this.phoneNumbers = phoneNumbers;
        } else {
            this.phoneNumbers = new String[1];
            this.phoneNumbers[0] = "";
        }
    }
}
