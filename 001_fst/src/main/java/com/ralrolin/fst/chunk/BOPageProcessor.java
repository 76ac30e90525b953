/*
 * Declares an empty public class in the chunk package, without members.
 */
package com.ralrolin.fst.chunk;

public class BOPageProcessor{
}
