/*
 * Declares an empty class that holds no constants or members.
 */
package com.brimerel.optimization.base;

public class Constants {
}
