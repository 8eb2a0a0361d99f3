/*
 * Model class with no fields and only a public no-argument constructor.
 */
package com.brasavel.ThirdPartyLogin.sina.openapi.models;

/**
 * 微博隐私设置
 */
public class Privacy {
    public Privacy() {

    }
}
