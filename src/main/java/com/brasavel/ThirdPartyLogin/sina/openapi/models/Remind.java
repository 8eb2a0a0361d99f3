/*
 * Model class with no fields and only a public no-argument constructor.
 */
package com.brasavel.ThirdPartyLogin.sina.openapi.models;

public class Remind {
    public Remind() {

    }
}
