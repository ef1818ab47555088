/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.renvanix.entity;

public class Bean {

}
