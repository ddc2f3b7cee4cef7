/*
 * Model with one method, verificationVersion, which takes a result string and returns nothing.
 */
package com.brimeto.shuidikt.model;

public class SchoolModel {

    public void verificationVersion(String asyncResult) {

    }
}
