/*
 * Declares an empty public class with no fields or methods.
 */
package edu.garvenex.connectorLayer.utils;

public class Utils {}
