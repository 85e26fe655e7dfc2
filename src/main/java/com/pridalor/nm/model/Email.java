/*
 * Holder for an address string and a type string, both null.
 */
package com.pridalor.nm.model;

public class Email {

       public String address = null;
       public String type = null;

}
