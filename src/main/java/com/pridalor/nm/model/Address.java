/*
 * Plain holder for address parts and a type string, all starting null.
 */
package com.pridalor.nm.model;

public class Address {

       public String street = null;
       public String city = null;
       public String state = null;
       public String zipCode = null;
       public String country = null;
       public String type = null;

}
