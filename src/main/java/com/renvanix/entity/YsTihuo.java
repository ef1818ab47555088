/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.renvanix.entity;

public class YsTihuo {
}
