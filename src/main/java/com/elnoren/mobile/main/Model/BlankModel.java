/*
 * Class with no fields or methods, used only as a type.
 */
package com.elnoren.mobile.main.Model;

public class BlankModel {

}
